/*
 * Gives typed access to the RecyclerView and ProgressBar of the fragment_voucher layout, and
 * provides the static ways to obtain one. Every inflate overload ends in
 * ViewDataBinding.inflateInternal with R.layout.fragment_voucher, and every bind overload ends in
 * the base bind with the same id. In both cases the app's DataBinderMapperImpl builds the concrete
 * FragmentVoucherBindingImpl from the root view. The overloads without a component pass
 * DataBindingUtil.getDefaultComponent(), which is null unless one was set.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import it.jalnenix.foreveritalia.R;

/**
 * Binding for the fragment_voucher layout, exposing the two views that carry ids in it.
 */
public abstract class FragmentVoucherBinding extends ViewDataBinding {
  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ProgressBar spinner;

  /**
   * FragmentVoucherBindingImpl calls this with the views that mapBindings placed in slots 1 and 2.
   * The base constructor takes the component, the root and the number of observed fields.
   */
  protected FragmentVoucherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      RecyclerView recyclerView, ProgressBar spinner) {
    super(_bindingComponent, _root, _localFieldCount);
    this.recyclerView = recyclerView;
    this.spinner = spinner;
  }

  @NonNull
  public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    // With a non-null parent the root takes its layout params from it; attachToRoot decides
    // whether the root is also added to that parent.
    return ViewDataBinding.<FragmentVoucherBinding>inflateInternal(inflater, R.layout.fragment_voucher, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Passes a null parent and false, so the tree is inflated unattached and the root's layout_
    // attributes are not applied.
    return ViewDataBinding.<FragmentVoucherBinding>inflateInternal(inflater, R.layout.fragment_voucher, null, false, component);
  }

  public static FragmentVoucherBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentVoucherBinding bind(@NonNull View view, @Nullable Object component) {
    // The cast holds because the mapper builds FragmentVoucherBindingImpl for
    // R.layout.fragment_voucher. A root whose tag is not layout/fragment_voucher_0 makes the
    // mapper throw before the cast is reached.
    return (FragmentVoucherBinding)bind(component, view, R.layout.fragment_voucher);
  }
}
