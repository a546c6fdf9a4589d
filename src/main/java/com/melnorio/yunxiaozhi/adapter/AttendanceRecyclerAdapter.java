/*
 * Shows each row of an attendance cursor as one list item, filling course name, teacher, zhouci,
 * jieci, date and reason from columns 2 to 7. The cursor is passed to the constructor and is never
 * replaced, so the row count is fixed by that cursor. onBindViewHolder moves the cursor to the
 * requested position before reading, and the view holder caches the six text views it writes to.
 */
package com.melnorio.yunxiaozhi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;

/**
 * 出勤记录的Adapter
 */
public class AttendanceRecyclerAdapter extends RecyclerView.Adapter<AttendanceRecyclerAdapter.AttendanceViewHolder> {

    Context mContext;
    /**
     * The adapter never closes or replaces this cursor, so it must stay open while the list is
     * shown; getItemCount and every bind read from it.
     */
    Cursor cursor;

    public AttendanceRecyclerAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.cursor = cursor;
    }

    @Override
    public AttendanceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.attendance_item, parent, false);
        return new AttendanceViewHolder(view);
    }

    @Override
    public void onBindViewHolder(AttendanceViewHolder holder, int position) {
        // All rows share this one cursor, so it has to be moved to the row before any column is
        // read. The column indexes are fixed, so a different column order in the query shifts
        // every field.
        cursor.moveToPosition(position);
        holder.courseName.setText(cursor.getString(2));
        holder.courseTeacher.setText(cursor.getString(3));
        holder.courseZhouci.setText(cursor.getString(4));
        holder.courseJieci.setText(cursor.getString(5));
        holder.courseDate.setText(cursor.getString(6));
        holder.courseReason.setText(cursor.getString(7));
        // Only a reason that equals "旷课" exactly turns red; any other is black again, as a reused
        // row may be red.
        if (cursor.getString(7).equals("旷课")) {
            holder.courseReason.setTextColor(mContext.getResources().getColor(R.color.red_600));
        } else {
            holder.courseReason.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }
    }

    @Override
    public int getItemCount() {
        // One item per cursor row, with no upper limit.
        return cursor.getCount();
    }

    class AttendanceViewHolder extends RecyclerView.ViewHolder {

        /**
         * Found once per inflated view and reused on every rebind.
         */
        TextView courseName, courseTeacher, courseZhouci, courseJieci, courseDate, courseReason;

        public AttendanceViewHolder(View v) {
            super(v);
            courseName = v.findViewById(R.id.course_name);
            courseTeacher = v.findViewById(R.id.course_teacher);
            courseZhouci = v.findViewById(R.id.course_zhouci);
            courseJieci = v.findViewById(R.id.course_jieci);
            courseDate = v.findViewById(R.id.course_date);
            courseReason = v.findViewById(R.id.course_reason);
        }

    }
}
