/*
 * Holds typed references to every view of the activity_info layout that has an id, so callers
 * reach views without findViewById. A concrete subclass finds the views and passes them all to the
 * protected constructor. The constructor stores each in a final field and hands the binding
 * component, root and observable-field count to ViewDataBinding. The parameter list follows the
 * fields in alphabetical order. A view added to or removed from the layout must change the field,
 * the parameter at its sorted place, the assignment and the subclass call together.
 */
package com.melnorio.yunxiaozhi.databinding;

import android.databinding.DataBindingComponent;
import android.databinding.ViewDataBinding;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.CardView;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * This is abstract: DataBindingUtil picks the concrete binding for R.layout.activity_info by the
 * root's tag, and that class passes in views that are already looked up.
 */
public abstract class ActivityInfoBinding extends ViewDataBinding {
    /**
     * The content* TextViews hold values next to the title* TextViews that label them.
     */
    @NonNull
    public final TextView contentName;
    @NonNull
    public final TextView contentStuBirth;
    @NonNull
    public final TextView contentStuClass;
    @NonNull
    public final TextView contentStuDepartment;
    @NonNull
    public final TextView contentStuMajor;
    @NonNull
    public final TextView contentStuName;
    @NonNull
    public final TextView contentStuSex;
    @NonNull
    public final TextView contentStuTeacher;
    /**
     * idName is a TextView.
     */
    @NonNull
    public final TextView idName;
    /**
     * A CircleImageView from the hdodenhof library, which clips its image to a circle.
     */
    @NonNull
    public final CircleImageView imageAvatar;
    /**
     * The two imgClick ImageViews are plain ImageViews with no binding logic here.
     */
    @NonNull
    public final ImageView imgClick1;
    @NonNull
    public final ImageView imgClick2;
    /**
     * The toolbar views are the support-library Toolbar, so the activity can pass it to
     * setSupportActionBar.
     */
    @NonNull
    public final Toolbar myToolbar;
    /**
     * setAvatar and setName are CardViews, not setter methods, despite their names.
     */
    @NonNull
    public final CardView setAvatar;
    @NonNull
    public final CardView setName;
    /**
     * Typed as TextView even though it is named space.
     */
    @NonNull
    public final TextView space;
    /**
     * The stu* fields are ConstraintLayout rows, apart from stuInformation, which is a CardView.
     */
    @NonNull
    public final ConstraintLayout stuBirth;
    @NonNull
    public final ConstraintLayout stuClass;
    @NonNull
    public final ConstraintLayout stuDepartment;
    @NonNull
    public final ConstraintLayout stuInfo;
    @NonNull
    public final CardView stuInformation;
    @NonNull
    public final ConstraintLayout stuMajor;
    @NonNull
    public final ConstraintLayout stuName;
    @NonNull
    public final ConstraintLayout stuSex;
    @NonNull
    public final ConstraintLayout stuTeacher;
    /**
     * Each title* TextView matches the content* view of the same suffix, plus titleStuInfo for the
     * stuInfo group.
     */
    @NonNull
    public final TextView titleStuBirth;
    @NonNull
    public final TextView titleStuClass;
    @NonNull
    public final TextView titleStuDepartment;
    @NonNull
    public final TextView titleStuInfo;
    @NonNull
    public final TextView titleStuMajor;
    @NonNull
    public final TextView titleStuName;
    @NonNull
    public final TextView titleStuSex;
    @NonNull
    public final TextView titleStuTeacher;

    /**
     * The view parameters must arrive in this exact order, since each one is stored into the field
     * of the same name with no lookup.
     */
    protected ActivityInfoBinding(@Nullable DataBindingComponent bindingComponent, @Nullable View root, int localFieldCount, TextView contentName, TextView contentStuBirth, TextView contentStuClass, TextView contentStuDepartment, TextView contentStuMajor, TextView contentStuName, TextView contentStuSex, TextView contentStuTeacher, TextView idName, CircleImageView imageAvatar, ImageView imgClick1, ImageView imgClick2, Toolbar myToolbar, CardView setAvatar, CardView setName, TextView space, ConstraintLayout stuBirth, ConstraintLayout stuClass, ConstraintLayout stuDepartment, ConstraintLayout stuInfo, CardView stuInformation, ConstraintLayout stuMajor, ConstraintLayout stuName, ConstraintLayout stuSex, ConstraintLayout stuTeacher, TextView titleStuBirth, TextView titleStuClass, TextView titleStuDepartment, TextView titleStuInfo, TextView titleStuMajor, TextView titleStuName, TextView titleStuSex, TextView titleStuTeacher) {
        // ViewDataBinding sizes its table of observed fields by localFieldCount, so the subclass
        // must pass the number it tracks.
        super(bindingComponent, root, localFieldCount);
        // Every field is final and set once here with no null check. A null view reaches callers
        // as null despite the @NonNull on the field.
        this.contentName = contentName;
        this.contentStuBirth = contentStuBirth;
        this.contentStuClass = contentStuClass;
        this.contentStuDepartment = contentStuDepartment;
        this.contentStuMajor = contentStuMajor;
        this.contentStuName = contentStuName;
        this.contentStuSex = contentStuSex;
        this.contentStuTeacher = contentStuTeacher;
        this.idName = idName;
        this.imageAvatar = imageAvatar;
        this.imgClick1 = imgClick1;
        this.imgClick2 = imgClick2;
        this.myToolbar = myToolbar;
        this.setAvatar = setAvatar;
        this.setName = setName;
        this.space = space;
        this.stuBirth = stuBirth;
        this.stuClass = stuClass;
        this.stuDepartment = stuDepartment;
        this.stuInfo = stuInfo;
        this.stuInformation = stuInformation;
        this.stuMajor = stuMajor;
        this.stuName = stuName;
        this.stuSex = stuSex;
        this.stuTeacher = stuTeacher;
        this.titleStuBirth = titleStuBirth;
        this.titleStuClass = titleStuClass;
        this.titleStuDepartment = titleStuDepartment;
        this.titleStuInfo = titleStuInfo;
        this.titleStuMajor = titleStuMajor;
        this.titleStuName = titleStuName;
        this.titleStuSex = titleStuSex;
        this.titleStuTeacher = titleStuTeacher;
    }
}
