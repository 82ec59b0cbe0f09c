/*
 * Gives typed, final access to the price, quantity and title TextViews and the ImageView of the
 * row_riepilogo_articolo layout. Its inflate overloads pass R.layout.row_riepilogo_articolo to
 * ViewDataBinding.inflateInternal, and its bind overloads pass it to the base bind. The app's
 * mapper then checks the root's layout/row_riepilogo_articolo_0 tag and builds
 * RowRiepilogoArticoloBindingImpl. Overloads without a component use DataBindingUtil's default
 * one.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import it.jalnenix.foreveritalia.R;

/**
 * Binding for the row_riepilogo_articolo layout, exposing the four views that carry ids in it.
 */
public abstract class RowRiepilogoArticoloBinding extends ViewDataBinding {
  @NonNull
  public final TextView fieldPrice;

  @NonNull
  public final TextView fieldQuantita;

  @NonNull
  public final TextView fieldTitle;

  @NonNull
  public final ImageView imageView13;

  /**
   * RowRiepilogoArticoloBindingImpl supplies these from bindings[1] to bindings[4] in this order,
   * so parameter order and slot numbers must change together.
   */
  protected RowRiepilogoArticoloBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView fieldPrice, TextView fieldQuantita, TextView fieldTitle, ImageView imageView13) {
    super(_bindingComponent, _root, _localFieldCount);
    this.fieldPrice = fieldPrice;
    this.fieldQuantita = fieldQuantita;
    this.fieldTitle = fieldTitle;
    this.imageView13 = imageView13;
  }

  @NonNull
  public static RowRiepilogoArticoloBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // With attachToRoot true the inflated root is added to the parent; with false it only takes
    // layout params from it.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowRiepilogoArticoloBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<RowRiepilogoArticoloBinding>inflateInternal(inflater, R.layout.row_riepilogo_articolo, root, attachToRoot, component);
  }

  @NonNull
  public static RowRiepilogoArticoloBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowRiepilogoArticoloBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the root's layout_ attributes are not applied and it is not attached.
    return ViewDataBinding.<RowRiepilogoArticoloBinding>inflateInternal(inflater, R.layout.row_riepilogo_articolo, null, false, component);
  }

  public static RowRiepilogoArticoloBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowRiepilogoArticoloBinding bind(@NonNull View view, @Nullable Object component) {
    // Returns the binding that the mapper built. A view not tagged layout/row_riepilogo_articolo_0
    // makes the mapper throw.
    return (RowRiepilogoArticoloBinding)bind(component, view, R.layout.row_riepilogo_articolo);
  }
}
