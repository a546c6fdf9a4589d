package com.melnorio.yunxiaozhi.databinding;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.View;

/**
 * Binding for the default layout/activity_info (root tag layout/activity_info_0). That layout holds
 * the same ids as layout-v21/activity_info, so the views are mapped the same way.
 */
public class ActivityInfoBindingImpl extends ActivityInfoBindingV21Impl {

    public ActivityInfoBindingImpl(@Nullable android.databinding.DataBindingComponent bindingComponent, @NonNull View root) {
        super(bindingComponent, root);
    }
}
