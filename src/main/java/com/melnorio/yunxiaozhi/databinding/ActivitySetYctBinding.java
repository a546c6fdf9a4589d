/*
 * Holds typed references to the views of the set-yct screen layout and creates them either from an
 * inflater or from an existing view. The inflate overloads without a component fall back to
 * DataBindingUtil's default component. The parentless inflate path goes through bind, which
 * rejects any root not tagged as this layout. The constructor fills a 16-slot array from the view
 * tree, copies each slot into a public final field, and sets the dirty flag, which executeBindings
 * later clears under the same lock. Because the layout has no variables or observed fields,
 * binding passes change no views.
 */
package com.melnorio.yunxiaozhi.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v4.widget.NestedScrollView;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.util.SparseIntArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;

public class ActivitySetYctBinding extends ViewDataBinding {
    @Nullable
    private static final ViewDataBinding.IncludedLayouts sIncludes = null;
    @Nullable
    private static final SparseIntArray sViewsWithIds = new SparseIntArray();

    static {
        sViewsWithIds.put(R.id.my_toolbar, 1);
        // Example: R.id.query_content maps to slot 2, which the constructor casts to
        // ConstraintLayout for queryContent.
        sViewsWithIds.put(R.id.query_content, 2);
        sViewsWithIds.put(R.id.yct_scroll, 3);
        sViewsWithIds.put(R.id.content_yct_list, 4);
        sViewsWithIds.put(R.id.addYctButton, 5);
        sViewsWithIds.put(R.id.query_progress, 6);
        sViewsWithIds.put(R.id.result_content, 7);
        sViewsWithIds.put(R.id.yct_title_num, 8);
        sViewsWithIds.put(R.id.yct_result_num, 9);
        sViewsWithIds.put(R.id.yct_title_money, 10);
        sViewsWithIds.put(R.id.yct_result_money, 11);
        sViewsWithIds.put(R.id.yct_title_amount, 12);
        sViewsWithIds.put(R.id.yct_result_amount, 13);
        sViewsWithIds.put(R.id.yct_title_time, 14);
        sViewsWithIds.put(R.id.yct_result_time, 15);
    }

    @NonNull
    public final Button addYctButton;
    @NonNull
    public final ConstraintLayout allView;
    @NonNull
    public final RecyclerView contentYctList;
    @NonNull
    public final Toolbar myToolbar;
    @NonNull
    public final ConstraintLayout queryContent;
    @NonNull
    public final ProgressBar queryProgress;
    @NonNull
    public final ConstraintLayout resultContent;
    @NonNull
    public final TextView yctResultAmount;
    @NonNull
    public final TextView yctResultMoney;
    @NonNull
    public final TextView yctResultNum;
    @NonNull
    public final TextView yctResultTime;
    @NonNull
    public final NestedScrollView yctScroll;
    @NonNull
    public final TextView yctTitleAmount;
    @NonNull
    public final TextView yctTitleMoney;
    @NonNull
    public final TextView yctTitleNum;
    @NonNull
    public final TextView yctTitleTime;
    // dirty flag
    private long mDirtyFlags = -1;

    public ActivitySetYctBinding(@NonNull DataBindingComponent bindingComponent, @NonNull View root) {
        // Passes 0 observable fields to the superclass; onFieldChange has none to handle.
        super(bindingComponent, root, 0);
        // 16 is one past the highest slot index, 15; a larger slot number added to the table needs
        // a larger array.
        final Object[] bindings = ViewDataBinding.mapBindings(bindingComponent, root, 16, sIncludes, sViewsWithIds);
        this.addYctButton = (Button) bindings[5];
        // The root ConstraintLayout is always in slot 0.
        this.allView = (ConstraintLayout) bindings[0];
        // Clears the marker tag used to find the root, so the tag can be reused.
        this.allView.setTag(null);
        // Every cast must agree with the element type in the layout; a mismatch throws
        // ClassCastException while the binding is built.
        this.contentYctList = (RecyclerView) bindings[4];
        this.myToolbar = (Toolbar) bindings[1];
        this.queryContent = (ConstraintLayout) bindings[2];
        this.queryProgress = (ProgressBar) bindings[6];
        this.resultContent = (ConstraintLayout) bindings[7];
        this.yctResultAmount = (TextView) bindings[13];
        this.yctResultMoney = (TextView) bindings[11];
        this.yctResultNum = (TextView) bindings[9];
        this.yctResultTime = (TextView) bindings[15];
        this.yctScroll = (NestedScrollView) bindings[3];
        this.yctTitleAmount = (TextView) bindings[12];
        this.yctTitleMoney = (TextView) bindings[10];
        this.yctTitleNum = (TextView) bindings[8];
        this.yctTitleTime = (TextView) bindings[14];
        // Ties this binding to the root view so it can be fetched from that view afterwards.
        setRootTag(root);
        // Leaves the binding pending so a first executeBindings pass is scheduled.
        invalidateAll();
    }

    /**
     * Sets the flags to 0x1 while holding the lock, then calls requestRebind after releasing it.
     */
    @Override
    public void invalidateAll() {
        synchronized (this) {
            mDirtyFlags = 0x1L;
        }
        requestRebind();
    }

    /**
     * Reports whether the flags are nonzero, which holds from construction or invalidateAll until
     * executeBindings runs.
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
     * No variables belong to this layout; any id is answered with true and the value is dropped.
     */
    @Override
    public boolean setVariable(int variableId, @Nullable Object variable) {
        final boolean variableSet = true;
        return variableSet;
    }

    /**
     * Swaps the flags to 0 under the lock so an invalidation arriving at the same moment is not
     * overwritten; there are no view expressions to evaluate afterwards.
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
     * Every localFieldId yields false, because no observable fields are registered.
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
     * Delegates with the default component; with attachToRoot true the new view is added to the
     * given parent.
     */
    @NonNull
    public static ActivitySetYctBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    /**
     * DataBindingUtil inflates activity_set_yct and creates the matching binding, which is cast
     * back to this class.
     */
    @NonNull
    public static ActivitySetYctBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        return (ActivitySetYctBinding) DataBindingUtil.inflate(inflater, R.layout.activity_set_yct, root, attachToRoot, bindingComponent);
    }

    /**
     * Shorthand that supplies the default component to the parentless inflate.
     */
    @NonNull
    public static ActivitySetYctBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    /**
     * Inflates with no parent and without attaching, so XML layout params on the root are ignored;
     * bind then validates the tag.
     */
    @NonNull
    public static ActivitySetYctBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        return bind(inflater.inflate(R.layout.activity_set_yct, null, false), bindingComponent);
    }

    /**
     * Binds an already inflated view with the default component.
     */
    @NonNull
    public static ActivitySetYctBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivitySetYctBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Only a root tagged for this layout's first variant is accepted; any other tag, or null,
        // throws RuntimeException with the tag that was found.
        if (!"layout/activity_set_yct_0".equals(view.getTag())) {
            throw new RuntimeException("view tag isn't correct on view:" + view.getTag());
        }
        // Construction maps the tree and schedules the first binding pass.
        return new ActivitySetYctBinding(bindingComponent, view);
    }
}
