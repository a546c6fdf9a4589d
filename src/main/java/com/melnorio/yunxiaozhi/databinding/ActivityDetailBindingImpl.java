/*
 * The constructor is the only place views are found: mapBindings walks the inflated tree once and
 * fills slots by the id table, the superclass receives those views by position, and invalidateAll
 * then schedules a first rebind. Every read and write of mDirtyFlags happens under this object's
 * lock, since a rebind request and the scheduled executeBindings can come from different calls.
 */
package com.melnorio.yunxiaozhi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

import com.melnorio.yunxiaozhi.R;

/**
 * Binds the views of layout/activity_detail (root tag layout/activity_detail_0) to the fields of
 * ActivityDetailBinding. There are no variables or observed fields, so rebinding only resets the
 * dirty flag. The sw400dp variants map the same ids.
 */
public class ActivityDetailBindingImpl extends ActivityDetailBinding  {

    /**
     * Null because the layout has no included layouts to map.
     */
    @Nullable
    private static final android.databinding.ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final android.util.SparseIntArray sViewsWithIds;
    static {
        sIncludes = null;
        // Maps each view id to its slot in the bindings array; slot 0 is the root, so ids take 1
        // to 23.
        sViewsWithIds = new android.util.SparseIntArray();
        // For example, R.id.course_name gets slot 2, and bindings[2] becomes the fifth view passed
        // to the superclass.
        sViewsWithIds.put(R.id.my_toolbar, 1);
        sViewsWithIds.put(R.id.course_name, 2);
        sViewsWithIds.put(R.id.image_section, 3);
        sViewsWithIds.put(R.id.title_section, 4);
        sViewsWithIds.put(R.id.course_section, 5);
        sViewsWithIds.put(R.id.image_week, 6);
        sViewsWithIds.put(R.id.title_week, 7);
        sViewsWithIds.put(R.id.course_week, 8);
        sViewsWithIds.put(R.id.image_address, 9);
        sViewsWithIds.put(R.id.title_address, 10);
        sViewsWithIds.put(R.id.course_address, 11);
        sViewsWithIds.put(R.id.image_teacher, 12);
        sViewsWithIds.put(R.id.title_teacher, 13);
        sViewsWithIds.put(R.id.course_teacher, 14);
        sViewsWithIds.put(R.id.image_credit, 15);
        sViewsWithIds.put(R.id.title_course_credit, 16);
        sViewsWithIds.put(R.id.course_credit, 17);
        sViewsWithIds.put(R.id.image_category, 18);
        sViewsWithIds.put(R.id.title_course_category, 19);
        sViewsWithIds.put(R.id.course_category, 20);
        sViewsWithIds.put(R.id.image_method, 21);
        sViewsWithIds.put(R.id.title_course_method, 22);
        sViewsWithIds.put(R.id.course_method, 23);
    }
    /**
     * The root view, taken from slot 0; it is the only view this class keeps itself.
     */
    @NonNull
    private final android.support.constraint.ConstraintLayout rootLayout;

    public ActivityDetailBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        // 24 is the root plus the 23 ids above.
        this(bindingComponent, root, mapBindings(bindingComponent, root, 24, sIncludes, sViewsWithIds));
    }
    private ActivityDetailBindingImpl(android.databinding.DataBindingComponent bindingComponent, View root, Object[] bindings) {
        // Arguments are positional, in the order of ActivityDetailBinding's fields. 0 observable
        // fields are tracked.
        super(bindingComponent, root, 0
            , (android.widget.TextView) bindings[11]
            , (android.widget.TextView) bindings[20]
            , (android.widget.TextView) bindings[17]
            , (android.widget.TextView) bindings[23]
            , (android.widget.TextView) bindings[2]
            , (android.widget.TextView) bindings[5]
            , (android.widget.TextView) bindings[14]
            , (android.widget.TextView) bindings[8]
            , (android.widget.ImageView) bindings[9]
            , (android.widget.ImageView) bindings[18]
            , (android.widget.ImageView) bindings[15]
            , (android.widget.ImageView) bindings[21]
            , (android.widget.ImageView) bindings[3]
            , (android.widget.ImageView) bindings[12]
            , (android.widget.ImageView) bindings[6]
            , (android.support.v7.widget.Toolbar) bindings[1]
            , (android.widget.TextView) bindings[10]
            , (android.widget.TextView) bindings[19]
            , (android.widget.TextView) bindings[16]
            , (android.widget.TextView) bindings[22]
            , (android.widget.TextView) bindings[4]
            , (android.widget.TextView) bindings[13]
            , (android.widget.TextView) bindings[7]
            );
        // The cast holds only while the layout's root is a ConstraintLayout.
        this.rootLayout = (android.support.constraint.ConstraintLayout) bindings[0];
        // Clears the layout tag that mapBindings used to recognise the root, so it is not left on
        // the view.
        this.rootLayout.setTag(null);
        // Records this binding on the root view so it can be looked up from the view later.
        setRootTag(root);
        // Sets the dirty flag to 1, so hasPendingBindings is true until the first executeBindings
        // clears it.
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized(this) {
                mDirtyFlags = 0x1L;
        }
        // Schedules executeBindings instead of running it at once.
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized(this) {
            // Any nonzero value, the initial all-ones or the 1 set by invalidateAll, counts as
            // pending.
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        // With 0 observable fields given to the superclass, no change is ever reported.
        return false;
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable)  {
        // Returns true for every variableId, though nothing is stored.
        return true;
    }

    @Override
    protected void executeBindings() {
        synchronized(this) {
            // Nothing is bound: clearing the flag is the only effect.
            mDirtyFlags = 0;
        }
    }
    // dirty flag
    private  long mDirtyFlags = 0xffffffffffffffffL;
}
