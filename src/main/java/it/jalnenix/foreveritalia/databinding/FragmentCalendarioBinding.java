/*
 * Exposes the views of the fragment_calendario layout, including a CompactCalendarView, as final
 * typed fields, and offers static inflate and bind factories for that layout. The four inflate
 * overloads reduce to two calls of ViewDataBinding.inflateInternal, one with a caller-chosen
 * parent and one with no parent. The bind pair wraps an existing view through ViewDataBinding.bind
 * with R.layout.fragment_calendario. The fields are assigned only in the constructor, which a
 * library-chosen subclass calls.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;
import androidx.recyclerview.widget.RecyclerView;

import com.github.sundeepk.compactcalendarview.CompactCalendarView;

import it.jalnenix.foreveritalia.R;

public abstract class FragmentCalendarioBinding extends ViewDataBinding {
  @NonNull
  public final CompactCalendarView calendarView;

  @NonNull
  public final ProgressBar pbLoading;

  @NonNull
  public final RecyclerView reciclerView;

  @NonNull
  public final TextView textView17;

  @NonNull
  public final TextView textViewEmpty;

  @NonNull
  public final TextView txtMeseAnno;

  protected FragmentCalendarioBinding(Object _bindingComponent, View _root, int _localFieldCount,
      CompactCalendarView calendarView, ProgressBar pbLoading, RecyclerView reciclerView,
      TextView textView17, TextView textViewEmpty, TextView txtMeseAnno) {
    // The local field count is the number of observables this binding tracks; the subclass passes
    // 0.
    super(_bindingComponent, _root, _localFieldCount);
    this.calendarView = calendarView;
    this.pbLoading = pbLoading;
    this.reciclerView = reciclerView;
    this.textView17 = textView17;
    this.textViewEmpty = textViewEmpty;
    this.txtMeseAnno = txtMeseAnno;
  }

  @NonNull
  public static FragmentCalendarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Uses the default component so that callers never deal with component objects; the deprecated
    // four-argument overload does the real work.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCalendarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentCalendarioBinding>inflateInternal(inflater, R.layout.fragment_calendario, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentCalendarioBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentCalendarioBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates detached: the parent is null and attachToRoot is false, so the root's layout
    // parameters are not resolved against any container.
    return ViewDataBinding.<FragmentCalendarioBinding>inflateInternal(inflater, R.layout.fragment_calendario, null, false, component);
  }

  public static FragmentCalendarioBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentCalendarioBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the general binding returned for R.layout.fragment_calendario down to this layout's
    // type.
    return (FragmentCalendarioBinding)bind(component, view, R.layout.fragment_calendario);
  }
}
