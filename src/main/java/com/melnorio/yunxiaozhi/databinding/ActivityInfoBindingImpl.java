package com.melnorio.yunxiaozhi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melnorio.yunxiaozhi.R;

/**
 * Binds the views of the default layout/activity_info (root tag layout/activity_info_0) to the
 * fields of ActivityInfoBinding. There are no variables or observed fields, so rebinding only
 * resets the dirty flag.
 */
public class ActivityInfoBindingImpl extends ActivityInfoBinding  {

    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Each view id maps to a slot in the bindings array. Slot 0 holds the root, so ids are
        // numbered from 1 and must stay below the count passed to mapBindings.
        sViewsWithIds = new android.util.SparseIntArray();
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

    public ActivityInfoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 34 is the root plus the 33 ids above. A new id needs this count raised, or its slot
        // falls outside the array.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 34, sIncludes, sViewsWithIds));
    }
    private ActivityInfoBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional. A slot cast to a type other than the one the layout gives that
        // view throws ClassCastException here. 0 observable fields are tracked.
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
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Drops the root's tag once the views have been mapped.
        this.rootLayout.setTag(null);
        // Stores this binding on the root so DataBindingUtil.getBinding(root) returns it.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                // All bits are set before this first runs, so a rebind is pending from
                // construction on. After this only bit 0 is used, and nonzero means pending.
                mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        // Guarded by the same lock as the writes in invalidateAll and executeBindings.
        synchronized(this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            // With no observed fields, no change ever asks for a rebind.
            case 0 :
                return false;
        }
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Accepts any id and reports success without storing the value.
        boolean variableSet = true;
            return variableSet;
    }

    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized(this) {
            // Reads and clears in one locked step. Clearing is the only effect, so
            // hasPendingBindings turns false.
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
