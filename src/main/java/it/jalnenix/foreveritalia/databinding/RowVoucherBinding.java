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
 * Binding for the row_voucher layout, exposing the four views that carry ids in it.
 */
public abstract class RowVoucherBinding extends ViewDataBinding {
  @NonNull
  public final ImageView icon;

  @NonNull
  public final TextView txtDesc;

  @NonNull
  public final TextView txtTitle;

  @NonNull
  public final TextView txtVoucher;

  protected RowVoucherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageView icon, TextView txtDesc, TextView txtTitle, TextView txtVoucher) {
    super(_bindingComponent, _root, _localFieldCount);
    this.icon = icon;
    this.txtDesc = txtDesc;
    this.txtTitle = txtTitle;
    this.txtVoucher = txtVoucher;
  }

  /**
   * Inflates with the app-wide default component, if one was set.
   */
  @NonNull
  public static RowVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.row_voucher, root, attachToRoot, component)
   */
  @NonNull
  @Deprecated
  public static RowVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // The layout id is fixed here, so the result is always a RowVoucherBinding for row_voucher.
    return ViewDataBinding.<RowVoucherBinding>inflateInternal(inflater, R.layout.row_voucher, root, attachToRoot, component);
  }

  /**
   * Inflates without a parent, so no layout params are taken from one and nothing is attached.
   */
  @NonNull
  public static RowVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.inflate(inflater, R.layout.row_voucher, null, false, component)
   */
  @NonNull
  @Deprecated
  public static RowVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    return ViewDataBinding.<RowVoucherBinding>inflateInternal(inflater, R.layout.row_voucher, null, false, component);
  }

  /**
   * The view must be the root of an inflated row_voucher layout for the cast below to hold.
   */
  public static RowVoucherBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  /**
   * This method receives DataBindingComponent instance as type Object instead of
   * type DataBindingComponent.
   * @Deprecated Use DataBindingUtil.bind(view, component)
   */
  @Deprecated
  public static RowVoucherBinding bind(@NonNull View view, @Nullable Object component) {
    // The layout id tells the binder which generated class to build for this view.
    return (RowVoucherBinding)bind(component, view, R.layout.row_voucher);
  }
}
