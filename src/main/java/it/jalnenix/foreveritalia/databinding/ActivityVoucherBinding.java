/*
 * Holds typed references to the views of the activity_voucher layout and provides static factories
 * that either inflate that layout or wrap a view that is already inflated. Every inflate overload
 * ends in ViewDataBinding.inflateInternal with R.layout.activity_voucher, and both bind overloads
 * end in ViewDataBinding.bind with the same layout id. Which concrete subclass fills the fields is
 * therefore decided by the data binding library, not by this class. The fields are final and set
 * once in the constructor, so they point at the same views for the whole life of the binding.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import it.jalnenix.foreveritalia.R;

public abstract class ActivityVoucherBinding extends ViewDataBinding {
  @NonNull
  public final ConstraintLayout frameLayout;

  @NonNull
  public final ImageButton imageButton2;

  @NonNull
  public final RecyclerView recyclerView;

  @NonNull
  public final ProgressBar spinner;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textView8;

  protected ActivityVoucherBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ConstraintLayout frameLayout, ImageButton imageButton2, RecyclerView recyclerView,
      ProgressBar spinner, TextView textView17, TextView textView8) {
    // The third argument counts the observable fields this binding watches; the subclass passes 0
    // because this layout observes nothing.
    super(_bindingComponent, _root, _localFieldCount);
    this.frameLayout = frameLayout;
    this.imageButton2 = imageButton2;
    this.recyclerView = recyclerView;
    this.spinner = spinner;
    this.textView17 = textView17;
    this.textView8 = textView8;
  }

  @NonNull
  public static ActivityVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Supplies the application-wide default component and delegates to the deprecated overload,
    // which does the actual inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<ActivityVoucherBinding>inflateInternal(inflater, R.layout.activity_voucher, root, attachToRoot, component);
  }

  @NonNull
  public static ActivityVoucherBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static ActivityVoucherBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // With a null parent and attachToRoot false, the returned root has no parent, so the caller
    // must place it in a hierarchy itself, for example through setContentView.
    return ViewDataBinding.<ActivityVoucherBinding>inflateInternal(inflater, R.layout.activity_voucher, null, false, component);
  }

  public static ActivityVoucherBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static ActivityVoucherBinding bind(@NonNull View view, @Nullable Object component) {
    // The library call returns the general ViewDataBinding type for the given layout id, hence the
    // downcast.
    return (ActivityVoucherBinding)bind(component, view, R.layout.activity_voucher);
  }
}
