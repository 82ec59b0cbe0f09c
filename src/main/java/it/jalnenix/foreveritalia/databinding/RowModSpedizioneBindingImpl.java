/*
 * Concrete binding for row_mod_spedizione, created by the app's mapper. Its constructor maps the
 * views by id into slots 1 to 6, passes them to the base class, and schedules one pass. With no
 * variables and no observed fields, the dirty flag only records that a pass is pending, and
 * executeBindings clears it.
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
public class RowModSpedizioneBindingImpl extends RowModSpedizioneBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds = new android.util.SparseIntArray();
    static {
        // Slots follow the base constructor's parameter order. Adding an id view means giving it a
        // slot here, raising the count in the constructor, and adding a matching cast below.
        sViewsWithIds.put(R.id.container, 1);
        sViewsWithIds.put(R.id.fieldAddress, 2);
        sViewsWithIds.put(R.id.fieldEmail, 3);
        sViewsWithIds.put(R.id.fieldFav, 4);
        sViewsWithIds.put(R.id.fieldName, 5);
        sViewsWithIds.put(R.id.fieldPhone, 6);
    }
    // views
    @NonNull
    private final android.widget.FrameLayout mboundView0;

    public RowModSpedizioneBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // Seven slots: the FrameLayout root plus the six id views. The count must be larger than
        // the highest slot in sViewsWithIds, or mapBindings has no place to put that view.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 7, sIncludes, sViewsWithIds));
    }
    private RowModSpedizioneBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        super(bindingComponent, root, 0
            , (android.widget.LinearLayout) bindings[1]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[6]
            );
        this.mboundView0 = (android.widget.FrameLayout) bindings[0];
        // Drops the layout tag from the root once the mapper has matched it.
        this.mboundView0.setTag(null);
        setRootTag(root);
        // Overwrites the all-ones initial value with 0x1 and requests the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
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
            // Every id comes back as accepted, but nothing is stored.
            return variableSet;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Clearing under the same lock that invalidateAll uses keeps hasPendingBindings
            // consistent across threads.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
