/*
 * Fills the three TextViews of row_evento from a Calendario and exposes its two buttons. Both
 * setCalendario and invalidateAll set a dirty bit and request a rebind. The later executeBindings
 * pass takes and clears the bits under the lock, reads the current calendario, and writes date,
 * place and text together. setVariable routes the generic id 1 to setCalendario, so callers can
 * set the value either way.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import it.jalnenix.foreveritalia.R;
import it.jalnenix.foreveritalia.servercomm.models.Calendario;

/**
 * Binds calendario's Data, Dove and Testo into the views tagged binding_1..3. Dirty bit 0x1 is
 * calendario and bit 0x2 is a full invalidate.
 */
public class RowEventoBindingImpl extends RowEventoBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        // The buttons take slots 4 and 5 because slot 0 is the root and slots 1 to 3 belong to the
        // views tagged binding_1 to binding_3.
        sViewsWithIds = new android.util.SparseIntArray();
        sViewsWithIds.put(R.id.buttonIdv, 4);
        sViewsWithIds.put(R.id.buttonPub, 5);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;
    @NonNull
    private final android.widget.TextView mboundView1;
    @NonNull
    private final android.widget.TextView mboundView2;
    @NonNull
    private final android.widget.TextView mboundView3;

    public RowEventoBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Six slots: the root, the three tagged TextViews and the two buttons.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 6, sIncludes, sViewsWithIds));
    }
    private RowEventoBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.Button) bindings[4]
            , (android.widget.Button) bindings[5]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        // Each setTag(null) removes the tag that placed the view in its slot: the layout tag on
        // the root and the binding_N tags on the TextViews.
        this.mboundView0.setTag(null);
        this.mboundView1 = (android.widget.TextView) bindings[1];
        this.mboundView1.setTag(null);
        this.mboundView2 = (android.widget.TextView) bindings[2];
        this.mboundView2.setTag(null);
        this.mboundView3 = (android.widget.TextView) bindings[3];
        this.mboundView3.setTag(null);
        setRootTag(root);
        // Leaves only bit 0x2 set, so the first pass binds all three texts from whatever
        // calendario holds at that moment, possibly null.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Keeping this bit apart from the calendario bit records a full refresh even when
                // no new value was set.
                mDirtyFlags = 0x2L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
        // BR.calendario is 1 (BR ids follow the variable names' order: _all, calendario, name).
        if (1 == variableId) {
            setCalendario((Calendario) variable);
        }
        else {
            // Returning false tells the caller the id is not one this layout declares.
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setCalendario(@Nullable Calendario Calendario) {
        this.mCalendario = Calendario;
        synchronized(this) {
            // Or-ing keeps any pending invalidate bit. For example, 0x2 becomes 0x3, and a single
            // pass then covers both.
            mDirtyFlags |= 0x1L;
        }
        // Property callbacks learn of the change here. The TextViews change only once
        // executeBindings runs.
        notifyPropertyChanged(1);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Taking and clearing the flags together means a setCalendario that arrives during the
            // pass sets a fresh bit and requests another pass, so it is not lost.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // Read once, after the lock is released, so all three texts come from the same object even
        // if the field is replaced meanwhile.
        Calendario calendario = mCalendario;
        java.lang.String calendarioData = null;
        java.lang.String calendarioDove = null;
        java.lang.String calendarioTesto = null;
        // The mask 0x3 covers both bits, so either a new calendario or a full invalidate
        // recomputes the texts. With neither bit set, nothing is read or written.
        if ((dirtyFlags & 0x3L) != 0) {
                // A null calendario leaves the three texts null, as the compiler's null-safe
                // expressions do.
                if (calendario != null) {
                    calendarioData = calendario.getData();
                    calendarioDove = calendario.getDove();
                    calendarioTesto = calendario.getTesto();
                }
        }
        if ((dirtyFlags & 0x3L) != 0) {
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView1, calendarioData);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView2, calendarioDove);
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.mboundView3, calendarioTesto);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Returns false unconditionally; the base constructor got zero local fields, so nothing is
        // observed.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): calendario
        flag 1 (0x2L): null
    flag mapping end*/
}
