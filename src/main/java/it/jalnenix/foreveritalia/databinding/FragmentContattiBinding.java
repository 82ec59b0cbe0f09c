/*
 * Declares the typed view fields of the fragment_contatti layout and one observable String
 * variable, name, that the subclass turns into the greeting text. Callers obtain an instance
 * through the inflate or bind factories. Those factories all route through
 * ViewDataBinding.inflateInternal or ViewDataBinding.bind with R.layout.fragment_contatti, and the
 * library supplies the concrete subclass. The subclass fills every final field in a single
 * constructor call. Callers then push a value through setName, which the subclass implements.
 * getName returns the value held in mName.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.databinding.Bindable;
import androidx.databinding.DataBindingUtil;
import androidx.databinding.ViewDataBinding;

import it.jalnenix.foreveritalia.R;

public abstract class FragmentContattiBinding extends ViewDataBinding {
  @NonNull
  public final ImageButton amministrazioneMail;

  @NonNull
  public final ImageButton amministrazionePhone;

  @NonNull
  public final ImageButton assistenzaWebMail;

  @NonNull
  public final ImageButton assistenzaWebPhone;

  @NonNull
  public final ImageButton clientiEmail;

  @NonNull
  public final ImageButton clientiPhone;

  @NonNull
  public final ImageButton eventiMail;

  @NonNull
  public final ImageButton eventiPhone;

  /**
   * Despite its name, this is a ConstraintLayout; the subclass fills it from slot 0, the layout
   * root.
   */
  @NonNull
  public final ConstraintLayout frameLayout2;

  /**
   * Unlike frameLayout2, this one really is a FrameLayout; the subclass takes it from slot 2.
   */
  @NonNull
  public final FrameLayout frameLayout3;

  @NonNull
  public final ImageView imageView9;

  @NonNull
  public final ImageButton informazioneMail;

  @NonNull
  public final ImageButton informazionePhone;

  @NonNull
  public final LinearLayout linearLayout5;

  @NonNull
  public final ImageButton managerMail;

  @NonNull
  public final ImageButton managerPhone;

  @NonNull
  public final ImageButton ordiniEmail;

  @NonNull
  public final ImageButton ordiniInfo1;

  @NonNull
  public final ImageButton ordiniInfo2;

  @NonNull
  public final ImageButton ordiniInfo3;

  @NonNull
  public final ImageButton ordiniInfo4;

  @NonNull
  public final ImageButton ordiniInfo5;

  @NonNull
  public final ImageButton ordiniInfo6;

  @NonNull
  public final ImageButton ordiniInfo7;

  @NonNull
  public final ImageButton ordiniInfo8;

  @NonNull
  public final ImageButton ordiniInfo9;

  @NonNull
  public final ImageButton ordiniPhone;

  @NonNull
  public final ImageButton qualifichePhone;

  @NonNull
  public final ImageButton qualificheWeb;

  @NonNull
  public final ScrollView scrollView2;

  @NonNull
  public final ImageButton sponsorMail;

  @NonNull
  public final ImageButton sponsorPhone;

  /**
   * This is the only view the subclass writes to: it receives the greeting built from mName.
   */
  @NonNull
  public final TextView textView31;

  @NonNull
  public final TextView textView32;

  @NonNull
  public final TextView textView33;

  /**
   * Typed as a plain View, so callers get only View methods on it unless they cast.
   */
  @NonNull
  public final View txtOrdiniTelefonici;

  @Bindable
  protected String mName;

  protected FragmentContattiBinding(Object _bindingComponent, View _root, int _localFieldCount,
      ImageButton amministrazioneMail, ImageButton amministrazionePhone,
      ImageButton assistenzaWebMail, ImageButton assistenzaWebPhone, ImageButton clientiEmail,
      ImageButton clientiPhone, ImageButton eventiMail, ImageButton eventiPhone,
      ConstraintLayout frameLayout2, FrameLayout frameLayout3, ImageView imageView9,
      ImageButton informazioneMail, ImageButton informazionePhone, LinearLayout linearLayout5,
      ImageButton managerMail, ImageButton managerPhone, ImageButton ordiniEmail,
      ImageButton ordiniInfo1, ImageButton ordiniInfo2, ImageButton ordiniInfo3,
      ImageButton ordiniInfo4, ImageButton ordiniInfo5, ImageButton ordiniInfo6,
      ImageButton ordiniInfo7, ImageButton ordiniInfo8, ImageButton ordiniInfo9,
      ImageButton ordiniPhone, ImageButton qualifichePhone, ImageButton qualificheWeb,
      ScrollView scrollView2, ImageButton sponsorMail, ImageButton sponsorPhone,
      TextView textView31, TextView textView32, TextView textView33, View txtOrdiniTelefonici) {
    // The subclass passes 0 here because name is a plain String field, not an observable object.
    super(_bindingComponent, _root, _localFieldCount);
    this.amministrazioneMail = amministrazioneMail;
    this.amministrazionePhone = amministrazionePhone;
    this.assistenzaWebMail = assistenzaWebMail;
    this.assistenzaWebPhone = assistenzaWebPhone;
    this.clientiEmail = clientiEmail;
    this.clientiPhone = clientiPhone;
    this.eventiMail = eventiMail;
    this.eventiPhone = eventiPhone;
    this.frameLayout2 = frameLayout2;
    this.frameLayout3 = frameLayout3;
    this.imageView9 = imageView9;
    this.informazioneMail = informazioneMail;
    this.informazionePhone = informazionePhone;
    this.linearLayout5 = linearLayout5;
    this.managerMail = managerMail;
    this.managerPhone = managerPhone;
    this.ordiniEmail = ordiniEmail;
    this.ordiniInfo1 = ordiniInfo1;
    this.ordiniInfo2 = ordiniInfo2;
    this.ordiniInfo3 = ordiniInfo3;
    this.ordiniInfo4 = ordiniInfo4;
    this.ordiniInfo5 = ordiniInfo5;
    this.ordiniInfo6 = ordiniInfo6;
    this.ordiniInfo7 = ordiniInfo7;
    this.ordiniInfo8 = ordiniInfo8;
    this.ordiniInfo9 = ordiniInfo9;
    this.ordiniPhone = ordiniPhone;
    this.qualifichePhone = qualifichePhone;
    this.qualificheWeb = qualificheWeb;
    this.scrollView2 = scrollView2;
    this.sponsorMail = sponsorMail;
    this.sponsorPhone = sponsorPhone;
    this.textView31 = textView31;
    this.textView32 = textView32;
    this.textView33 = textView33;
    this.txtOrdiniTelefonici = txtOrdiniTelefonici;
  }

  /**
   * Left abstract so that the subclass can set its dirty bit and request a rebind along with
   * storing the value.
   */
  public abstract void setName(@Nullable String name);

  @Nullable
  public String getName() {
    // Returns whatever setName last stored; this is null before any call, and the greeting then
    // has no name in it.
    return mName;
  }

  @NonNull
  public static FragmentContattiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot) {
    // Fills in the default component; the deprecated overload below performs the inflation.
    return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContattiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup root, boolean attachToRoot, @Nullable Object component) {
    return ViewDataBinding.<FragmentContattiBinding>inflateInternal(inflater, R.layout.fragment_contatti, root, attachToRoot, component);
  }

  @NonNull
  public static FragmentContattiBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, DataBindingUtil.getDefaultComponent());
  }

  @NonNull
  @Deprecated
  public static FragmentContattiBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable Object component) {
    // Inflates with no parent and without attaching, so the caller decides where the root goes.
    return ViewDataBinding.<FragmentContattiBinding>inflateInternal(inflater, R.layout.fragment_contatti, null, false, component);
  }

  public static FragmentContattiBinding bind(@NonNull View view) {
    return bind(view, DataBindingUtil.getDefaultComponent());
  }

  @Deprecated
  public static FragmentContattiBinding bind(@NonNull View view, @Nullable Object component) {
    // Casts the general result that the library returns for R.layout.fragment_contatti.
    return (FragmentContattiBinding)bind(component, view, R.layout.fragment_contatti);
  }
}
