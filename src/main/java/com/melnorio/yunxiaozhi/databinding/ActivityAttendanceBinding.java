/*
 * Binds the attendance screen's layout to typed view references, so callers reach each view as a
 * field instead of looking it up by id. The constructor maps the inflated tree once and stores
 * fourteen views plus the root. The layout declares no variables or observable fields, so the
 * dirty-flag cycle of invalidateAll, hasPendingBindings and executeBindings only sets and clears a
 * flag and never touches a view. Instances come from the inflate and bind factories, and bind
 * refuses any view that is not tagged as this layout's root.
 */
package com.melnorio.yunxiaozhi.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;

public class ActivityAttendanceBinding extends ViewDataBinding {
    /**
     * No included layouts. The id table below maps each R.id to its slot in the bindings array
     * that mapBindings fills.
     */
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes;
    @Nullable
    private static final SparseIntArray sViewsWithIds;
    @NonNull
    public final ConstraintLayout allView;
    @NonNull
    public final TextView courseDate;
    @NonNull
    public final TextView courseJieci;
    @NonNull
    public final TextView courseName;
    @NonNull
    public final TextView courseReason;
    @NonNull
    public final TextView courseTeacher;
    @NonNull
    public final TextView courseZhouci;
    @NonNull
    public final ImageView drop;
    @NonNull
    public final Toolbar myToolbar;
    @NonNull
    public final TextView pickSemester;
    @NonNull
    public final ProgressBar queryProgress;
    @NonNull
    public final RecyclerView rvAttendance;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ConstraintLayout selectSemester;
    @NonNull
    public final LinearLayout titleAttendance;
    /**
     * A nonzero value means a rebind is pending; executeBindings resets it under the same lock.
     */
    private long mDirtyFlags;

    public ActivityAttendanceBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Zero local fields, because nothing in this layout is observed.
        super(bindingComponent, root, 0);
        this.mDirtyFlags = -1L;
        // Fifteen slots: index 0 is the root, found by its tag, and slots 1 to 14 come from
        // sViewsWithIds, so each cast below must match the view type at that id.
        Object[] bindings = mapBindings(bindingComponent, root, 15, sIncludes, sViewsWithIds);
        this.allView = (ConstraintLayout) bindings[0];
        // Clears the layout tag that bind checked, now that the root has been matched.
        this.allView.setTag(null);
        this.courseDate = (TextView) bindings[11];
        this.courseJieci = (TextView) bindings[10];
        this.courseName = (TextView) bindings[7];
        this.courseReason = (TextView) bindings[12];
        this.courseTeacher = (TextView) bindings[8];
        this.courseZhouci = (TextView) bindings[9];
        this.drop = (ImageView) bindings[5];
        this.myToolbar = (Toolbar) bindings[1];
        this.pickSemester = (TextView) bindings[4];
        this.queryProgress = (ProgressBar) bindings[2];
        this.rvAttendance = (RecyclerView) bindings[14];
        this.scrollView = (ScrollView) bindings[13];
        this.selectSemester = (ConstraintLayout) bindings[3];
        this.titleAttendance = (LinearLayout) bindings[6];
        // Attaches this binding to the root view; invalidateAll then schedules the first, empty,
        // binding pass.
        setRootTag(root);
        invalidateAll();
    }

    @Override
    public void invalidateAll() {
        synchronized (this) {
            // 1 is the only flag value this binding sets; any nonzero value counts as pending.
            this.mDirtyFlags = 1L;
        }
        requestRebind();
    }

    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            return this.mDirtyFlags != 0L;
        }
    }

    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        // The layout has no variables, so every id is reported as accepted and the value is
        // dropped.
        return true;
    }

    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        return false;
    }

    @Override
    protected void executeBindings() {
        synchronized (this) {
            // The flags are only read and reset; with no variables there is nothing to push into
            // the views.
            long dirtyFlags = this.mDirtyFlags;
            this.mDirtyFlags = 0L;
        }
    }

    @NonNull
    public static ActivityAttendanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAttendanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityAttendanceBinding) DataBindingUtil.inflate(inflater, R.layout.activity_attendance, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityAttendanceBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAttendanceBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // With no parent, this inflates directly and then goes through bind, so the inflated root
        // must carry the layout tag checked there.
        View root = inflater.inflate(R.layout.activity_attendance, null, false);
        return bind(root, bindingComponent);
    }

    @NonNull
    public static ActivityAttendanceBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityAttendanceBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout is accepted; any other view, including an untagged
        // one, throws with the tag it found.
        if ("layout/activity_attendance_0".equals(view.getTag())) {
            return new ActivityAttendanceBinding(bindingComponent, view);
        }
        throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
    }

    static {
        sIncludes = null;
        // Indices 1 to 14 line up with the bindings slots read in the constructor, so changing one
        // side means changing the other.
        sViewsWithIds = new SparseIntArray();
        sViewsWithIds.put(R.id.my_toolbar, 1);
        sViewsWithIds.put(R.id.query_progress, 2);
        sViewsWithIds.put(R.id.select_semester, 3);
        sViewsWithIds.put(R.id.pick_semester, 4);
        sViewsWithIds.put(R.id.drop, 5);
        sViewsWithIds.put(R.id.title_attendance, 6);
        sViewsWithIds.put(R.id.course_name, 7);
        sViewsWithIds.put(R.id.course_teacher, 8);
        sViewsWithIds.put(R.id.course_zhouci, 9);
        sViewsWithIds.put(R.id.course_jieci, 10);
        sViewsWithIds.put(R.id.course_date, 11);
        sViewsWithIds.put(R.id.course_reason, 12);
        sViewsWithIds.put(R.id.scroll_view, 13);
        sViewsWithIds.put(R.id.rv_attendance, 14);
    }
}
