/*
 * Binds one layout variant of the info screen to the view fields declared by ActivityInfoBinding.
 * The static table gives each view id a slot in a 34-slot array, and mapBindings fills that array
 * from the inflated tree. The private constructor casts each slot to its view type and passes the
 * views to the superclass in the order its parameters expect. The layout has no variables or
 * observed fields, so the dirty flag records only whether a rebind is pending: invalidateAll sets
 * it and executeBindings clears it.
 */
package com.melnorio.yunxiaozhi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melnorio.yunxiaozhi.R;

public class ActivityInfoBindingSw400dpImpl extends ActivityInfoBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array, using slots 1 to 33; slot 0 is left
        // for the root view, which is found by its layout tag rather than by id.
        sViewsWithIds = new android.util.SparseIntArray();
        // Example: R.id.my_toolbar goes to slot 1, and the private constructor later casts that
        // slot to Toolbar.
        sViewsWithIds.put(R.id.my_toolbar, 1);
        sViewsWithIds.put(R.id.set_avatar, 2);
        sViewsWithIds.put(R.id.imageAvatar, 3);
        sViewsWithIds.put(R.id.img_click_1, 4);
        sViewsWithIds.put(R.id.set_name, 5);
        sViewsWithIds.put(R.id.id_name, 6);
        sViewsWithIds.put(R.id.content_name, 7);
        sViewsWithIds.put(R.id.img_click_2, 8);
        sViewsWithIds.put(R.id.stu_information, 9);
        sViewsWithIds.put(R.id.stu_info, 10);
        sViewsWithIds.put(R.id.title_stu_info, 11);
        sViewsWithIds.put(R.id.stu_name, 12);
        sViewsWithIds.put(R.id.title_stu_name, 13);
        sViewsWithIds.put(R.id.content_stu_name, 14);
        sViewsWithIds.put(R.id.stu_sex, 15);
        sViewsWithIds.put(R.id.title_stu_sex, 16);
        sViewsWithIds.put(R.id.content_stu_sex, 17);
        sViewsWithIds.put(R.id.stu_birth, 18);
        sViewsWithIds.put(R.id.title_stu_birth, 19);
        sViewsWithIds.put(R.id.content_stu_birth, 20);
        sViewsWithIds.put(R.id.stu_department, 21);
        sViewsWithIds.put(R.id.title_stu_department, 22);
        sViewsWithIds.put(R.id.content_stu_department, 23);
        sViewsWithIds.put(R.id.stu_major, 24);
        sViewsWithIds.put(R.id.title_stu_major, 25);
        sViewsWithIds.put(R.id.content_stu_major, 26);
        sViewsWithIds.put(R.id.stu_class, 27);
        sViewsWithIds.put(R.id.title_stu_class, 28);
        sViewsWithIds.put(R.id.content_stu_class, 29);
        sViewsWithIds.put(R.id.stu_teacher, 30);
        sViewsWithIds.put(R.id.title_stu_teacher, 31);
        sViewsWithIds.put(R.id.content_stu_teacher, 32);
        sViewsWithIds.put(R.id.space, 33);
    }
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;

    public ActivityInfoBindingSw400dpImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 34 is the highest slot (33) plus one; a new id mapped past 33 would need this size
        // raised, or its slot would not exist.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private ActivityInfoBindingSw400dpImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // The 0 tells the superclass this binding observes no fields. Each cast must match the
        // view type in the layout, and the argument order must match the superclass constructor,
        // or construction fails with ClassCastException or a view lands in the wrong field; for
        // example, slot 3 must be a CircleImageView.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[7]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[29]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[26]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[32]
            , (android.widget.TextView) bindings[6]
            , (de.hdodenhof.circleimageview.CircleImageView) bindings[3]
            , (android.widget.ImageView) bindings[4]
            , (android.widget.ImageView) bindings[8]
            , (android.support.v7.widget.Toolbar) bindings[1]
            , (android.support.v7.widget.CardView) bindings[2]
            , (android.support.v7.widget.CardView) bindings[5]
            , (android.widget.TextView) bindings[33]
            , (android.support.constraint.ConstraintLayout) bindings[18]
            , (android.support.constraint.ConstraintLayout) bindings[27]
            , (android.support.constraint.ConstraintLayout) bindings[21]
            , (android.support.constraint.ConstraintLayout) bindings[10]
            , (android.support.v7.widget.CardView) bindings[9]
            , (android.support.constraint.ConstraintLayout) bindings[24]
            , (android.support.constraint.ConstraintLayout) bindings[12]
            , (android.support.constraint.ConstraintLayout) bindings[15]
            , (android.support.constraint.ConstraintLayout) bindings[30]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[28]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[25]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[31]
            );
        // Slot 0 always holds the layout's root view.
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the layout tag that mapBindings used to find the root, so the view's tag is free
        // for the app's own use.
        this.rootLayout.setTag(null);
        // Records this binding on the root view so it can later be looked up from the view.
        setRootTag(root);
        // Marks the binding dirty so one binding pass is scheduled right after construction.
        invalidateAll();
    }

    /**
     * Narrows the flags to the single bit 0x1 under the lock, then asks the framework to schedule
     * executeBindings.
     */
    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True from construction or invalidateAll until executeBindings resets the flag to 0.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * No observed field ids exist here, so every change report returns false and never triggers a
     * rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0 :
                return false;
        }
        return false;
    }

    /**
     * No variables are declared, so this keeps nothing and returns true for any id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        boolean variableSet = true;
            return variableSet;
    }

    /**
     * Copies and zeroes the flags under the lock so that a concurrent invalidateAll is not lost;
     * the layout has no expressions, so nothing else is done with the copy.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
