/*
 * Shows each row of a score cursor as course name, score, xuefen and jidian, taken from columns 3
 * to 6. The cursor is passed to the constructor once and sets the row count. Each bind moves the
 * cursor to its position first, and a score below 60 is drawn in red.
 */
package com.melnorio.yunxiaozhi.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;

/**
 * 成绩Adapter
 */
public class ScoreRecyclerAdapter extends RecyclerView.Adapter<ScoreRecyclerAdapter.ScoreViewHolder> {

    Context mContext;
    /**
     * Never replaced or closed here, so it must stay open while the list is shown.
     */
    Cursor cursor;

    public ScoreRecyclerAdapter(Context context, Cursor cursor) {
        this.mContext = context;
        this.cursor = cursor;
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.score_item, parent, false);
        return new ScoreViewHolder(view);
    }

    /**
     * ResourceAsColor is suppressed for this method; the colors are resolved through
     * getResources().getColor before they are set.
     */
    @Override
    @SuppressLint("ResourceAsColor")
    public void onBindViewHolder(ScoreViewHolder holder, int position) {
        // The cursor is shared by all rows, so it must point at this row before the columns are
        // read.
        cursor.moveToPosition(position);
        holder.courseName.setText(cursor.getString(3));
        holder.courseScore.setText(cursor.getString(4));
        // The score column must hold a numeric string, because it is parsed as a double. A value
        // below 60.0, such as 59.5, turns red; any other is black again, as a reused row may be red.
        if (Double.parseDouble(cursor.getString(4)) < 60.0) {
            holder.courseScore.setTextColor(mContext.getResources().getColor(R.color.red_600));
        } else {
            holder.courseScore.setTextColor(mContext.getResources().getColor(android.R.color.black));
        }
        // Xuefen and jidian are shown exactly as stored, with no parsing.
        holder.courseXuefen.setText(cursor.getString(5));
        holder.courseJidian.setText(cursor.getString(6));
    }

    @Override
    public int getItemCount() {
        // One item per cursor row, with no cap.
        return cursor.getCount();
    }

    class ScoreViewHolder extends RecyclerView.ViewHolder {
        TextView courseName, courseScore, courseXuefen, courseJidian;

        public ScoreViewHolder(View v) {
            super(v);
            courseName = v.findViewById(R.id.course_name);
            courseScore = v.findViewById(R.id.course_score);
            courseXuefen = v.findViewById(R.id.course_xuefen);
            courseJidian = v.findViewById(R.id.course_jidian);
        }
    }
}
