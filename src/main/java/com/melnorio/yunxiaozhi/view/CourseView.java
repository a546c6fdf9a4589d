/*
 * Draws one course as a rounded, clickable block placed by absolute margins in a timetable
 * RelativeLayout. The owner builds it, fills the week mask with setShowWeekNumber, lays it out
 * with initView and then calls showView for the current week. initView must come before a visible
 * showView, because initView creates the background that showView recolours. setThisWeek only
 * stores the week, so showView must be called again after it.
 */
package com.melnorio.yunxiaozhi.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.support.v7.widget.AppCompatTextView;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.activity.DetailActivity;
import com.melnorio.yunxiaozhi.data.ClassScheduleContract;
import com.melnorio.yunxiaozhi.utilities.ColorUtils;
import com.melnorio.yunxiaozhi.utilities.PixelUtild;

@SuppressLint("ViewConstructor")
public class CourseView extends AppCompatTextView {
    Activity activity;
    int startSection, session, week, danshuang, width, height, thisWeek, id;
    ShapeDrawable backgroundDrawable;
    String text, name;
    boolean[] showWeekNumber;


    public CourseView(Activity activity, int startSection, int session, int week, String text,
                      int danshuang, int thisWeek, int id, String name, int width, int height) {   //动态添加组件时，在构造函数中调用父类构造函数
        super(activity);
        this.activity = activity;
        this.startSection = startSection;
        this.session = session;
        this.week = week;
        this.text = text;
        this.danshuang = danshuang;
        this.thisWeek = thisWeek; // the first week is 1
        this.id = id;
        this.name = name;
        this.width = width;
        this.height = height;
        // One flag per week: index 0 is week 1, so only weeks 1 to 20 fit, and any other week in
        // setShowWeekNumber or thisWeek throws an index error.
        showWeekNumber = new boolean[20];

    }

    public void setThisWeek(int thisWeek) {
        this.thisWeek = thisWeek;
    }

    public void initView() {
        // The block is six pixels narrower and eight shorter than its cells, which leaves gaps
        // between blocks; it spans session rows.
        this.setWidth(width - 6);
        this.setHeight(height * session - 8);
        RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The left margin works out to width*(week-1)+3: with width 100 and week 3 it is 97*2+9 =
        // 203. The top margin with startSection 2 and height 50 is 108.
        relativeLayout.setMargins((width - 3) * (week - 1) + week * 3, startSection
                * height + 8, 0, 0);
        this.setLayoutParams(relativeLayout);
        backgroundDrawable = new ShapeDrawable(new RoundRectShape(new float[]{10, 10, 10, 10, 10, 10, 10, 10}, null,
                null));
        this.setBackgroundDrawable(backgroundDrawable);
        this.setTextSize(11);

        this.setText(text);
        this.setPadding(PixelUtild.dip2px(activity, 4), PixelUtild.dip2px(activity, 4), PixelUtild.dip2px(activity, 2),
                0);
        this.setTextColor(activity.getResources().getColor(R.color.colorPrimary));
        this.setAlpha(0.95f);
        // Opens the detail screen with a URI built from the stored course id.
        this.setOnClickListener(view -> {
            Intent intent = new Intent(activity, DetailActivity.class);
            intent.setData(ClassScheduleContract.CourseEntry.buildCourseUriWithId(id));
            activity.startActivity(intent);
        });
    }

    public void showView() {
        // Only weeks flagged by setShowWeekNumber show, coloured by ColorUtils from the course
        // name.
        if (showWeekNumber[thisWeek - 1]) {
            this.setVisibility(View.VISIBLE);
            backgroundDrawable.getPaint().setColor(ColorUtils.getColor(activity, name));
        } else {
            this.setVisibility(View.INVISIBLE);
        }
    }

    public void unShowView() {
        this.setVisibility(View.INVISIBLE);
    }

    public void setShowWeekNumber(String weekNumber) {

        Log.d("setShowWeekNumber", weekNumber);
        // Accepts comma-separated items that are either one week or an inclusive range a-b. Each
        // number goes straight to parseInt, so spaces or other text throw NumberFormatException,
        // and the mask is never cleared first.
        if (weekNumber.contains(",")) {
            for (String s : weekNumber.split(",")) {
                if (s.contains("-")) {
                    String[] arr = s.split("-");
                    int i, j;
                    i = Integer.parseInt(arr[0]) - 1;
                    j = Integer.parseInt(arr[1]);
                    while (i < j) {
                        // In a range, danshuang 0 keeps every week, 1 keeps odd weeks and 2 keeps
                        // even weeks; the remaining weeks are written false.
                        showWeekNumber[i] = ((i + 1) % 2 == 1 && danshuang == 1) || ((i + 1) % 2 == 0 && danshuang == 2) || danshuang == 0;
                        i++;
                    }
                } else {
                    // A single week is flagged whatever danshuang is, so "1-5,8" with danshuang 1
                    // flags weeks 1, 3, 5 and 8.
                    showWeekNumber[Integer.parseInt(s) - 1] = true;
                }
            }
        } else if (weekNumber.contains("-")) {
            String[] arr = weekNumber.split("-");
            int i, j;
            i = Integer.parseInt(arr[0]) - 1;
            j = Integer.parseInt(arr[1]);
            while (i < j) {
                showWeekNumber[i] = ((i + 1) % 2 == 1 && danshuang == 1) || ((i + 1) % 2 == 0 && danshuang == 2) || danshuang == 0;
                i++;
            }
        } else {
            showWeekNumber[Integer.parseInt(weekNumber) - 1] = true;
        }
    }
}
