/*
 * Declares the public face of the row_evento binding: the two buttons with ids, the bindable
 * calendario value, and the inflate and bind entry points. RowEventoBindingImpl implements
 * setCalendario, which stores into mCalendario and schedules a rebind, while getCalendario reads
 * that same field back. Every inflate overload passes R.layout.row_evento to
 * ViewDataBinding.inflateInternal, so the mapper checks the layout/row_evento_0 tag and builds the
 * Impl.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import it.jalnenix.foreveritalia.R;
import it.jalnenix.foreveritalia.servercomm.models.Calendario;

/**
 * Binding for the row_evento layout: the two link buttons that carry ids and one bindable
 * Calendario, calendario, whose date, place and text fill the row.
 */
public abstract class RowEventoBinding extends ViewDataBinding {
  @NonNull
  public final Button buttonIdv;

  @NonNull
  public final Button buttonPub;

  /**
   * Written by the subclass's setCalendario and null until a value is set. Changes to it are
   * reported to property callbacks under id 1.
   */
  @Bindable
  protected Calendario mCalendario;

  protected RowEventoBinding(Object _bindingComponent, View _root, int _localFieldCount,
      Button buttonIdv, Button buttonPub) {
    super(_bindingComponent, _root, _localFieldCount);
    this.buttonIdv = buttonIdv;
    this.buttonPub = buttonPub;
  }

  /**
   * RowEventoBindingImpl's version stores the value, sets dirty bit 0x1 and requests a rebind, so
   * the texts change on the next pass rather than at once.
   */
  public abstract void setCalendario(@Nullable Calendario calendario);

  @Nullable
  public Calendario getCalendario() {
    // Returns whatever was last set, including null. It does not read anything back from the
    // views.
    return mCalendario;
  }

  @NonNull
  public static RowEventoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowEventoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The parent supplies layout params, and attachToRoot decides whether the inflated row is also
    // added to it.
    return ViewDataBinding.<RowEventoBinding>inflateInternal(inflater, R.layout.row_evento, root, attachToRoot, component);
  }

  @NonNull
  public static RowEventoBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static RowEventoBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // No parent is given, so the row is inflated detached.
    return ViewDataBinding.<RowEventoBinding>inflateInternal(inflater, R.layout.row_evento, null, false, component);
  }

  public static RowEventoBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static RowEventoBinding bind(@NonNull View view, @Nullable Object component) {
    // If the view's tag is not layout/row_evento_0, the mapper throws, so a wrong view fails
    // before the cast.
    return (RowEventoBinding)bind(component, view, R.layout.row_evento);
  }
}
