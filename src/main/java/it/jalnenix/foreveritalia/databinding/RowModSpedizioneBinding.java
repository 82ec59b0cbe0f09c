/*
 * Exposes the six views with ids in the row_mod_spedizione layout: a LinearLayout container, four
 * TextViews and an ImageView, along with static inflate and bind entry points. Each entry point
 * hands R.layout.row_mod_spedizione to the base library, which inflates or takes the view and has
 * the app's mapper build RowModSpedizioneBindingImpl from the root. Callers then read and write
 * the views through these final fields, because the layout binds no data itself.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import it.jalnenix.foreveritalia.R;

/**
 * Binding for the row_mod_spedizione layout, exposing the six views that carry ids in it.
 */
public abstract class RowModSpedizioneBinding extends ViewDataBinding {
  @NonNull
  public final LinearLayout container;

  @NonNull
  public final TextView fieldAddress;

  @NonNull
  public final TextView fieldEmail;

  @NonNull
  public final ImageView fieldFav;

  @NonNull
  public final TextView fieldName;

  @NonNull
  public final TextView fieldPhone;

  /**
   * Parameters are in alphabetical order by field name and must match the casts in
   * RowModSpedizioneBindingImpl, which pass bindings[1] to bindings[6] in this order. Swapping two
   * TextViews would hand over the wrong view; moving the ImageView slot would fail a cast.
   */
  protected RowModSpedizioneBinding(Object _bindingComponent, View _root, int _localFieldCount,
      LinearLayout container, TextView fieldAddress, TextView fieldEmail, ImageView fieldFav,
      TextView fieldName, TextView fieldPhone) {
    super(_bindingComponent, _root, _localFieldCount);
    this.container = container;
    this.fieldAddress = fieldAddress;
    this.fieldEmail = fieldEmail;
    this.fieldFav = fieldFav;
    this.fieldName = fieldName;
    this.fieldPhone = fieldPhone;
  }

  @NonNull
  public static RowModSpedizioneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // The default component comes from DataBindingUtil and is null unless one was set.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowModSpedizioneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // Always inflates R.layout.row_mod_spedizione, so the mapper's factory for that id builds the
    // result.
    return ViewDataBinding.<RowModSpedizioneBinding>inflateInternal(inflater, R.layout.row_mod_spedizione, root, attachToRoot, component);
  }

  @NonNull
  public static RowModSpedizioneBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowModSpedizioneBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Null parent and false: the root gets no layout params from a parent and is not attached.
    return ViewDataBinding.<RowModSpedizioneBinding>inflateInternal(inflater, R.layout.row_mod_spedizione, null, false, component);
  }

  public static RowModSpedizioneBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowModSpedizioneBinding bind(@NonNull View view, @Nullable Object component) {
    // The view must be the root tagged layout/row_mod_spedizione_0. Otherwise the mapper throws
    // before the cast.
    return (RowModSpedizioneBinding)bind(component, view, R.layout.row_mod_spedizione);
  }
}
