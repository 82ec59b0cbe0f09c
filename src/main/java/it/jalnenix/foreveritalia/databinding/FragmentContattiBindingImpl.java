/*
 * Binds the contact screen's views into FragmentContattiBinding and keeps the greeting in
 * textView31 in step with the name variable. Two dirty bits drive updates: 0x1 is set by setName
 * and 0x2 by invalidateAll, and each setter requests a rebind afterwards. executeBindings takes
 * and clears the bits under the lock, then rebuilds the greeting from mName if either bit was set.
 * setVariable lets generic callers set name by variable id 2, the same id setName announces
 * through notifyPropertyChanged.
 */
package it.jalnenix.foreveritalia.databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.databinding.ViewDataBinding;

import it.jalnenix.foreveritalia.R;

public class FragmentContattiBindingImpl extends FragmentContattiBinding  {

    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sViewsWithIds = new android.util.SparseIntArray();
        // Numbering starts at 2 because slot 0 is the root and slot 1 is textView31, which is not
        // listed by id; mapBindings finds it from the layout's tags instead.
        sViewsWithIds.put(R.id.frameLayout3, 2);
        sViewsWithIds.put(R.id.imageView9, 3);
        sViewsWithIds.put(R.id.textView32, 4);
        sViewsWithIds.put(R.id.scrollView2, 5);
        sViewsWithIds.put(R.id.linearLayout5, 6);
        sViewsWithIds.put(R.id.ordini_phone, 7);
        sViewsWithIds.put(R.id.ordini_email, 8);
        sViewsWithIds.put(R.id.ordini_info1, 9);
        sViewsWithIds.put(R.id.txtOrdiniTelefonici, 10);
        sViewsWithIds.put(R.id.clienti_phone, 11);
        sViewsWithIds.put(R.id.clienti_email, 12);
        sViewsWithIds.put(R.id.ordini_info2, 13);
        sViewsWithIds.put(R.id.assistenza_web_phone, 14);
        sViewsWithIds.put(R.id.assistenza_web_mail, 15);
        sViewsWithIds.put(R.id.ordini_info3, 16);
        sViewsWithIds.put(R.id.amministrazione_phone, 17);
        sViewsWithIds.put(R.id.amministrazione_mail, 18);
        sViewsWithIds.put(R.id.ordini_info4, 19);
        sViewsWithIds.put(R.id.informazione_phone, 20);
        sViewsWithIds.put(R.id.informazione_mail, 21);
        sViewsWithIds.put(R.id.ordini_info5, 22);
        sViewsWithIds.put(R.id.sponsor_phone, 23);
        sViewsWithIds.put(R.id.sponsor_mail, 24);
        sViewsWithIds.put(R.id.ordini_info6, 25);
        sViewsWithIds.put(R.id.eventi_phone, 26);
        sViewsWithIds.put(R.id.eventi_mail, 27);
        sViewsWithIds.put(R.id.ordini_info7, 28);
        sViewsWithIds.put(R.id.qualifiche_phone, 29);
        sViewsWithIds.put(R.id.qualifiche_web, 30);
        sViewsWithIds.put(R.id.ordini_info8, 31);
        sViewsWithIds.put(R.id.textView33, 32);
        sViewsWithIds.put(R.id.manager_phone, 33);
        sViewsWithIds.put(R.id.manager_mail, 34);
        sViewsWithIds.put(R.id.ordini_info9, 35);
    }

    public FragmentContattiBindingImpl(@Nullable androidx.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 36 slots cover root slot 0, tagged textView31 at slot 1, and ids 2 through 35.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 36, sIncludes, sViewsWithIds));
    }
    private FragmentContattiBindingImpl(androidx.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The arguments follow the parent's parameter order, not slot order. For example,
        // amministrazioneMail comes first but is taken from slot 18, and textView31 from slot 1.
        super(bindingComponent, root, 0
            , (android.widget.ImageButton) bindings[18]
            , (android.widget.ImageButton) bindings[17]
            , (android.widget.ImageButton) bindings[15]
            , (android.widget.ImageButton) bindings[14]
            , (android.widget.ImageButton) bindings[12]
            , (android.widget.ImageButton) bindings[11]
            , (android.widget.ImageButton) bindings[27]
            , (android.widget.ImageButton) bindings[26]
            , (androidx.constraintlayout.widget.ConstraintLayout) bindings[0]
            , (android.widget.FrameLayout) bindings[2]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageButton) bindings[21]
            , (android.widget.ImageButton) bindings[20]
            , (android.widget.LinearLayout) bindings[6]
            , (android.widget.ImageButton) bindings[34]
            , (android.widget.ImageButton) bindings[33]
            , (android.widget.ImageButton) bindings[8]
            , (android.widget.ImageButton) bindings[9]
            , (android.widget.ImageButton) bindings[13]
            , (android.widget.ImageButton) bindings[16]
            , (android.widget.ImageButton) bindings[19]
            , (android.widget.ImageButton) bindings[22]
            , (android.widget.ImageButton) bindings[25]
            , (android.widget.ImageButton) bindings[28]
            , (android.widget.ImageButton) bindings[31]
            , (android.widget.ImageButton) bindings[35]
            , (android.widget.ImageButton) bindings[7]
            , (android.widget.ImageButton) bindings[29]
            , (android.widget.ImageButton) bindings[30]
            , (android.widget.ScrollView) bindings[5]
            , (android.widget.ImageButton) bindings[24]
            , (android.widget.ImageButton) bindings[23]
            , (android.widget.TextView) bindings[1]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[32]
            , (android.view.View) bindings[10]
            );
        // Both views that took part in tag-based mapping, the root and textView31, have their tags
        // cleared before the root is tied to this binding.
        this.frameLayout2.setTag(null);
        this.textView31.setTag(null);
        setRootTag(root);
        // Field initializers have already set mDirtyFlags to all ones; invalidateAll narrows it to
        // 0x2, which still triggers the greeting on the first pass.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // Plain assignment drops any pending 0x1 bit. Nothing is lost because 0x2 alone
                // also rebuilds the text from mName.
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
        // Id 2 is the name variable, matching the id passed to notifyPropertyChanged in setName.
        // Any other id is rejected by returning false.
        if (2 == variableId) {
            setName((java.lang.String) variable);
        }
        else {
            variableSet = false;
        }
            return variableSet;
    }

    @Override
    public void setName(@Nullable java.lang.String Name) {
        this.mName = Name;
        synchronized(this) {
            // OR keeps a pending 0x2 from invalidateAll. For example, flags 0x2 become 0x3.
            mDirtyFlags |= 0x1L;
        }
        // Observers of property 2 are told about the change before the view update is scheduled.
        notifyPropertyChanged(2);
        super.requestRebind();
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // The flags are copied and zeroed together under the lock. A setName that arrives
            // after this point sets a fresh bit and its own rebind request, so it is not swallowed
            // by the current pass.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
        // mName is read outside the lock, so the pass uses whatever value is current at this
        // moment, even if it was stored after the flags were taken.
        java.lang.String name = mName;
        java.lang.String nameAndroidResourcesStringGoHelloNameFalseName = null;
        // The mask 0x3 covers both bits. After only setName the flags are 0x1, and 0x1 & 0x3 = 1,
        // so the greeting is rebuilt; after construction they are 0x2, which also passes.
        if ((dirtyFlags & 0x3L) != 0) {



                // For example, name "Anna" gives "Ciao, Anna. Come possiamo aiutarti?"; with no name
                // it is "Ciao. Come possiamo aiutarti?".
                nameAndroidResourcesStringGoHelloNameFalseName = "Ciao" + (name != null ? ", " + name : "") + ". Come possiamo aiutarti?";
        }
        if ((dirtyFlags & 0x3L) != 0) {

            // The same mask is checked again, so the text is written only when the greeting was
            // recomputed above.
            androidx.databinding.adapters.TextViewBindingAdapter.setText(this.textView31, nameAndroidResourcesStringGoHelloNameFalseName);
        }
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // This binding observes no fields (local field count 0), so no field change ever calls for
        // a rebind.
        return false;
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
    /* flag mapping
        flag 0 (0x1L): name
        flag 1 (0x2L): null
    flag mapping end*/
}
