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
 * Binding for the row_spedizione layout, exposing the three views that carry ids in it.
 */
public abstract class RowSpedizioneBinding extends ViewDataBinding {
  @NonNull
  public final TextView indirizzo;

  @NonNull
  public final TextView nome;

  @NonNull
  public final ImageView predefinitoCheck;

  protected RowSpedizioneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      TextView indirizzo, TextView nome, ImageView predefinitoCheck) {
    super(_bindingComponent, _root, _localFieldCount);
    this.indirizzo = indirizzo;
    this.nome = nome;
    this.predefinitoCheck = predefinitoCheck;
  }

  /**
   * Inflates with the app-wide default component, if one was set.
   */
  @NonNull
  public static RowSpedizioneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.row_spedizione, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static RowSpedizioneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here, so the result is always a RowSpedizioneBinding for row_spedizione.
    return ViewDataBinding.<RowSpedizioneBinding>inflateInternal(inflater, R.layout.row_spedizione, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no layout params are taken from one and nothing is attached.
   */
  @NonNull
  public static RowSpedizioneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.row_spedizione, null, false, component)
   */
  @NonNull
  @Deprecated
  public static RowSpedizioneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RowSpedizioneBinding>inflateInternal(inflater, R.layout.row_spedizione, null, false, component);
  }

  /**
   * The view must be the root of an inflated row_spedizione layout for the cast below to hold.
   */
  public static RowSpedizioneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static RowSpedizioneBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binder which generated class to build for this view.
    return (RowSpedizioneBinding)bind(component, view, R.layout.row_spedizione);
  }
}
