/*
 * Shows today's courses from a Vector of TodayViewBean, one item each with section, name and
 * address. The list starts empty because the vector stays null until swapData hands one in, which
 * also redraws the whole list. A tap reads the bean at the holder's adapter position and passes
 * its id to the CourseAdapterOnClickHandler given to the constructor.
 */
package com.melnorio.yunxiaozhi.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;
import com.melnorio.yunxiaozhi.bean.TodayViewBean;

import java.util.Vector;

/**
 * 今天课程表
 */
public class CourseTodayAdapter extends RecyclerView.Adapter<CourseTodayAdapter.CourseTodayAdapterViewHolder> {

    Context mContext;
    private final CourseAdapterOnClickHandler mClickHandler;
    /**
     * Null until the first swapData. The vector is kept as given, so changes the caller makes to
     * it show only after the next notify.
     */
    Vector<TodayViewBean> todayViewBeen;

    public CourseTodayAdapter(Context context, CourseAdapterOnClickHandler courseAdapterOnClickHandler) {
        this.mContext = context;
        this.mClickHandler = courseAdapterOnClickHandler;
    }

    @Override
    public CourseTodayAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.course_list_item, parent, false);
        view.setFocusable(true);
        return new CourseTodayAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(CourseTodayAdapterViewHolder holder, int position) {
        holder.textSection.setText(todayViewBeen.get(position).getSection());
        holder.textName.setText(todayViewBeen.get(position).getName());
        holder.textAddress.setText(todayViewBeen.get(position).getAddress());
    }

    @Override
    public int getItemCount() {
        // A null vector before the first swapData counts as no rows.
        if (todayViewBeen == null) return 0;
        return todayViewBeen.size();
    }

    public void swapData(Vector<TodayViewBean> todayViewBeen) {
        this.todayViewBeen = todayViewBeen;
        // Everything is rebound, because no per-item change is tracked.
        notifyDataSetChanged();
    }

    class CourseTodayAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textSection, textName, textAddress;

        public CourseTodayAdapterViewHolder(View view) {
            super(view);
            textSection = view.findViewById(R.id.courseItemSection);
            textName = view.findViewById(R.id.courseItemName);
            textAddress = view.findViewById(R.id.courseItemAddress);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Uses the position the adapter holds for this row now, so the id belongs to the bean
            // at that index in the current vector.
            int adapterPosition = getAdapterPosition();
            mClickHandler.onClick(todayViewBeen.get(adapterPosition).getId());
        }
    }

    public interface CourseAdapterOnClickHandler {
        /**
         * Receives the id of the tapped bean.
         */
        void onClick(long id);
    }
}
