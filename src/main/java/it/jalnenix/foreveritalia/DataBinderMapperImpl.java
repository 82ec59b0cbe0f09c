package it.jalnenix.foreveritalia;

import android.util.SparseArray;
import android.view.View;

import androidx.databinding.DataBinderMapper;
import androidx.databinding.DataBindingComponent;
import androidx.databinding.ViewDataBinding;

import java.util.HashMap;

import it.jalnenix.foreveritalia.databinding.ActivityVoucherBindingImpl;
import it.jalnenix.foreveritalia.databinding.FragmentCalendarioBindingImpl;
import it.jalnenix.foreveritalia.databinding.FragmentContattiBindingImpl;
import it.jalnenix.foreveritalia.databinding.FragmentVoucherBindingImpl;
import it.jalnenix.foreveritalia.databinding.RowEventoBindingImpl;
import it.jalnenix.foreveritalia.databinding.RowModSpedizioneBindingImpl;
import it.jalnenix.foreveritalia.databinding.RowRiepilogoArticoloBindingImpl;
import it.jalnenix.foreveritalia.databinding.RowSpedizioneBindingImpl;
import it.jalnenix.foreveritalia.databinding.RowVoucherBindingImpl;

/**
 * Written by hand in place of the mapper the data-binding compiler generates: it maps each layout
 * that has a binding class to that class. The layout's root must carry the tag
 * "layout/&lt;name&gt;_0" and each bound view "binding_N".
 */
public class DataBinderMapperImpl extends DataBinderMapper {

  /** Builds a layout's binding from its inflated root view. */
  interface Factory {
    ViewDataBinding create(DataBindingComponent component, View root);
  }

  private static final SparseArray<Factory> BINDINGS = new SparseArray<>();
  private static final HashMap<String, Integer> LAYOUT_TAGS = new HashMap<>();
  private static final SparseArray<String> BR_NAMES = new SparseArray<>();

  private static void add(int layoutId, String name, Factory factory) {
    BINDINGS.put(layoutId, factory);
    LAYOUT_TAGS.put("layout/" + name + "_0", layoutId);
  }

  static {
    // One line per layout with a binding class.
    add(R.layout.activity_voucher, "activity_voucher", ActivityVoucherBindingImpl::new);
    add(R.layout.fragment_calendario, "fragment_calendario", FragmentCalendarioBindingImpl::new);
    add(R.layout.fragment_contatti, "fragment_contatti", FragmentContattiBindingImpl::new);
    add(R.layout.row_mod_spedizione, "row_mod_spedizione", RowModSpedizioneBindingImpl::new);
    add(R.layout.row_riepilogo_articolo, "row_riepilogo_articolo", RowRiepilogoArticoloBindingImpl::new);
    add(R.layout.row_voucher, "row_voucher", RowVoucherBindingImpl::new);
    add(R.layout.row_evento, "row_evento", RowEventoBindingImpl::new);
    add(R.layout.fragment_voucher, "fragment_voucher", FragmentVoucherBindingImpl::new);
    add(R.layout.row_spedizione, "row_spedizione", RowSpedizioneBindingImpl::new);

    // Variable ids the bindings use in setVariable (FragmentContattiBindingImpl: name is 2; RowEventoBindingImpl: calendario is 1).
    BR_NAMES.put(0, "_all");
    BR_NAMES.put(1, "calendario");
    BR_NAMES.put(2, "name");
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View view, int layoutId) {
    Factory factory = BINDINGS.get(layoutId);
    if (factory == null) {
      return null;
    }
    Object tag = view.getTag();
    if (tag == null) {
      throw new RuntimeException("view must have a tag");
    }
    Integer tagged = LAYOUT_TAGS.get(tag.toString());
    if (tagged == null || tagged != layoutId) {
      throw new IllegalArgumentException("The tag for this layout is invalid. Received: " + tag);
    }
    return factory.create(component, view);
  }

  @Override
  public ViewDataBinding getDataBinder(DataBindingComponent component, View[] views, int layoutId) {
    // No mapped layout has a <merge> root.
    return null;
  }

  @Override
  public int getLayoutId(String tag) {
    Integer id = tag == null ? null : LAYOUT_TAGS.get(tag);
    return id == null ? 0 : id;
  }

  @Override
  public String convertBrIdToString(int localId) {
    return BR_NAMES.get(localId);
  }
}
