package com.melnorio.yunxiaozhi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding for layout-sw400dp/activity_detail (root tag layout-sw400dp/activity_detail_0). That variant
 * holds the same ids as layout/activity_detail, so the views are mapped the same way.
 */
public class ActivityDetailBindingSw400dpImpl extends ActivityDetailBindingImpl {

    public ActivityDetailBindingSw400dpImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
