/*
 * Holds typed references to the views of the score screen layout and creates them from an inflater
 * or an already inflated view. Each inflate overload reaches either DataBindingUtil or bind. bind
 * checks the root's layout tag before running the constructor. The constructor maps the tree into
 * a 13-slot array, fills the public fields, and marks the binding dirty. No variables or observed
 * fields exist, so the dirty flag only records whether executeBindings has run since the last
 * invalidation.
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

public class ActivityScoreBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        // Example: R.id.my_toolbar gets slot 1, which the constructor casts to Toolbar for
        // myToolbar.
        sViewsWithIds.put(R.id.my_toolbar, 1);
        sViewsWithIds.put(R.id.query_progress, 2);
        sViewsWithIds.put(R.id.select_semester, 3);
        sViewsWithIds.put(R.id.pick_semester, 4);
        sViewsWithIds.put(R.id.drop, 5);
        sViewsWithIds.put(R.id.title_score, 6);
        sViewsWithIds.put(R.id.course_name, 7);
        sViewsWithIds.put(R.id.course_score, 8);
        sViewsWithIds.put(R.id.course_xuefen, 9);
        sViewsWithIds.put(R.id.course_jidian, 10);
        sViewsWithIds.put(R.id.scroll_view, 11);
        sViewsWithIds.put(R.id.rv, 12);
    }

    @NonNull
    public final ConstraintLayout allView;
    @NonNull
    public final TextView courseJidian;
    @NonNull
    public final TextView courseName;
    @NonNull
    public final TextView courseScore;
    @NonNull
    public final TextView courseXuefen;
    @NonNull
    public final ImageView drop;
    @NonNull
    public final Toolbar myToolbar;
    @NonNull
    public final TextView pickSemester;
    @NonNull
    public final ProgressBar queryProgress;
    @NonNull
    public final RecyclerView rv;
    @NonNull
    public final ScrollView scrollView;
    @NonNull
    public final ConstraintLayout selectSemester;
    @NonNull
    public final LinearLayout titleScore;
    // dirty flag
    private long mDirtyFlags = -1;

    public ActivityScoreBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // The 0 means no observable fields are tracked, which matches onFieldChange handling
        // nothing.
        super(bindingComponent, root, 0);
        // 13 slots cover indices 0 to 12; adding an id with slot 13 would require raising this
        // size.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 13, sIncludes, sViewsWithIds);
        // Slot 0 is the root ConstraintLayout; its tag is then cleared because it was only needed
        // to locate the root.
        this.allView = (ConstraintLayout) bindings[0];
        this.allView.setTag(null);
        // Each cast must match the view class in the layout, or construction throws
        // ClassCastException.
        this.courseJidian = (TextView) bindings[10];
        this.courseName = (TextView) bindings[7];
        this.courseScore = (TextView) bindings[8];
        this.courseXuefen = (TextView) bindings[9];
        this.drop = (ImageView) bindings[5];
        this.myToolbar = (Toolbar) bindings[1];
        this.pickSemester = (TextView) bindings[4];
        this.queryProgress = (ProgressBar) bindings[2];
        this.rv = (RecyclerView) bindings[12];
        this.scrollView = (ScrollView) bindings[11];
        this.selectSemester = (ConstraintLayout) bindings[3];
        this.titleScore = (LinearLayout) bindings[6];
        // Stores this binding on the root view so it can be retrieved from the view later.
        setRootTag(root);
        // Schedules the first binding pass.
        invalidateAll();
    }

    /**
     * Resets the flags to the single bit 0x1 under the lock, then requests that executeBindings be
     * scheduled.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * True until executeBindings zeroes the flags.
     */
    @Override
    public boolean hasPendingBindings() {
        synchronized (this) {
            if (mDirtyFlags != 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * The layout declares no variables, so nothing is stored and true is returned for every id.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        final boolean variableSet = true;
        return variableSet;
    }

    /**
     * Takes and clears the flags under the lock; with no expressions there is nothing else to
     * apply.
     */
    @Override
    protected void executeBindings() {
        long dirtyFlags = 0;
        synchronized (this) {
            dirtyFlags = mDirtyFlags;
            mDirtyFlags = 0;
        }
    }

    /**
     * No observed fields exist, so every change report returns false and causes no rebind.
     */
    @Override
    protected boolean onFieldChange(int localFieldId, Object object, int fieldId) {
        switch (localFieldId) {
            case 0:
                return false;
        }
        return false;
    }

    /**
     * Uses the app-wide default component; the parent supplies layout params, and attachToRoot
     * decides whether the view is added to it.
     */
    @NonNull
    public static ActivityScoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil inflates the score layout and returns its binding, which is cast to this
     * class.
     */
    @NonNull
    public static ActivityScoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivityScoreBinding) DataBindingUtil.inflate(inflater, R.layout.activity_score, root, attachToRoot, bindingComponent);
    }

    /**
     * Uses the default component and inflates with no parent.
     */
    @NonNull
    public static ActivityScoreBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with a null parent, so the root's layout params from XML are not applied, and the
     * view is not attached; bind then checks the tag.
     */
    @NonNull
    public static ActivityScoreBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_score, null, false), bindingComponent);
    }

    /**
     * Wraps an existing view using the default component.
     */
    @NonNull
    public static ActivityScoreBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityScoreBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // The root must carry the tag of this layout's first variant; a null tag or a tag from
        // another layout throws RuntimeException, for example a view inflated from the set-yct
        // layout.
        if (!"layout/activity_score_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        return new ActivityScoreBinding(bindingComponent, view);
    }
}
