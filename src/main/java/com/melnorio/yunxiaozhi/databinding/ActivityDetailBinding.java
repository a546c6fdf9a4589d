/*
 * Declares typed references to the course-detail screen's views, twenty-three in all, so callers
 * reach each label, value and icon as a field. The class is abstract: a concrete subclass supplies
 * every view to the protected constructor, which stores each one once in a final field. The static
 * inflate and bind factories obtain the binding through DataBindingUtil or ViewDataBinding's own
 * bind for R.layout.activity_detail, then cast the result back to this type.
 */
package com.melnorio.yunxiaozhi.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.DataBindingUtil;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;

public abstract class ActivityDetailBinding extends ViewDataBinding {
    @NonNull
    public final TextView courseAddress;
    @NonNull
    public final TextView courseCategory;
    @NonNull
    public final TextView courseCredit;
    @NonNull
    public final TextView courseMethod;
    @NonNull
    public final TextView courseName;
    @NonNull
    public final TextView courseSection;
    @NonNull
    public final TextView courseTeacher;
    @NonNull
    public final TextView courseWeek;
    @NonNull
    public final ImageView imageAddress;
    @NonNull
    public final ImageView imageCategory;
    @NonNull
    public final ImageView imageCredit;
    @NonNull
    public final ImageView imageMethod;
    @NonNull
    public final ImageView imageSection;
    @NonNull
    public final ImageView imageTeacher;
    @NonNull
    public final ImageView imageWeek;
    @NonNull
    public final Toolbar myToolbar;
    @NonNull
    public final TextView titleAddress;
    @NonNull
    public final TextView titleCourseCategory;
    @NonNull
    public final TextView titleCourseCredit;
    @NonNull
    public final TextView titleCourseMethod;
    @NonNull
    public final TextView titleSection;
    @NonNull
    public final TextView titleTeacher;
    @NonNull
    public final TextView titleWeek;

    /**
     * localFieldCount goes straight to ViewDataBinding. The views arrive already looked up, so
     * this constructor only assigns them, and it relies on the subclass passing each view in the
     * matching parameter position.
     */
    protected ActivityDetailBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount, TextView courseAddress, TextView courseCategory, TextView courseCredit, TextView courseMethod, TextView courseName, TextView courseSection, TextView courseTeacher, TextView courseWeek, ImageView imageAddress, ImageView imageCategory, ImageView imageCredit, ImageView imageMethod, ImageView imageSection, ImageView imageTeacher, ImageView imageWeek, Toolbar myToolbar, TextView titleAddress, TextView titleCourseCategory, TextView titleCourseCredit, TextView titleCourseMethod, TextView titleSection, TextView titleTeacher, TextView titleWeek) {
        super(bindingComponent, root, localFieldCount);
        this.courseAddress = courseAddress;
        this.courseCategory = courseCategory;
        this.courseCredit = courseCredit;
        this.courseMethod = courseMethod;
        this.courseName = courseName;
        this.courseSection = courseSection;
        this.courseTeacher = courseTeacher;
        this.courseWeek = courseWeek;
        this.imageAddress = imageAddress;
        this.imageCategory = imageCategory;
        this.imageCredit = imageCredit;
        this.imageMethod = imageMethod;
        this.imageSection = imageSection;
        this.imageTeacher = imageTeacher;
        this.imageWeek = imageWeek;
        this.myToolbar = myToolbar;
        this.titleAddress = titleAddress;
        this.titleCourseCategory = titleCourseCategory;
        this.titleCourseCredit = titleCourseCredit;
        this.titleCourseMethod = titleCourseMethod;
        this.titleSection = titleSection;
        this.titleTeacher = titleTeacher;
        this.titleWeek = titleWeek;
    }

    @NonNull
    public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot) {
        // The overloads without a component fall back to DataBindingUtil's default component.
        return inflate(inflater, root, attachToRoot, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDetailBinding bind(@NonNull View view) {
        return bind(view, DataBindingUtil.getDefaultComponent());
    }

    @NonNull
    public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup root, boolean attachToRoot, @Nullable DataBindingComponent bindingComponent) {
        // With a parent, attachToRoot decides whether the new view is added to root. The cast
        // relies on DataBindingUtil returning the binding for this layout.
        return (ActivityDetailBinding) DataBindingUtil.inflate(inflater, R.layout.activity_detail, root, attachToRoot, bindingComponent);
    }

    @NonNull
    public static ActivityDetailBinding inflate(@NonNull LayoutInflater inflater, @Nullable DataBindingComponent bindingComponent) {
        // Inflates with no parent and does not attach, so the caller has to add the returned root
        // view itself.
        return (ActivityDetailBinding) DataBindingUtil.inflate(inflater, R.layout.activity_detail, null, false, bindingComponent);
    }

    @NonNull
    public static ActivityDetailBinding bind(@NonNull View view, @Nullable DataBindingComponent bindingComponent) {
        // Passes the layout id so the library can pick the activity_detail binding for the given
        // view; the result is cast back to this type.
        return (ActivityDetailBinding) bind(bindingComponent, view, R.layout.activity_detail);
    }
}
