/*
 * Concrete binding for row_riepilogo_articolo, built by the app's mapper from an inflated root.
 * mapBindings fills a five-slot array: slots 1 to 4 go to the base class, and slot 0, the
 * LinearLayout root, is kept here. invalidateAll then sets the one dirty bit, and the first
 * executeBindings pass clears it without touching any view.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import it.jalnenix.foreveritalia.R;

/**
 * The layout declares no variables or expressions, so binding only clears the dirty state.
 */
public class RowRiepilogoArticoloBindingImpl extends RowRiepilogoArticoloBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slot 0 is reserved for the root, so the id views start at 1.
        sViewsWithIds.put(R.id.fieldPrice, 1);
        sViewsWithIds.put(R.id.fieldQuantita, 2);
        sViewsWithIds.put(R.id.fieldTitle, 3);
        sViewsWithIds.put(R.id.imageView13, 4);
    }
    // views
    @NonNull
    private final android.widget.LinearLayout mboundView0;

    public RowRiepilogoArticoloBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Five slots: the root at 0 plus the four id views.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 5, sIncludes, sViewsWithIds));
    }
    private RowRiepilogoArticoloBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            );
        this.mboundView0 = (android.widget.LinearLayout) bindings[0];
        this.mboundView0.setTag(null);
        // Lets DataBindingUtil find this binding from the root view later.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // 0x1 is the only bit this class uses. hasPendingBindings reports true until
                // executeBindings resets it.
                mDirtyFlags = 0x1L;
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
            // Any id is accepted and nothing is kept.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // Nothing is observed, so no field change asks for a rebind.
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
