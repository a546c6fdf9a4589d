/*
 * Lists yct numbers from a cursor, using column 1 of each row, and reports a tapped number to the
 * YctAdapterOnClickHandler. swapCursor sets the cursor and redraws the list; with a null cursor no
 * rows are shown. A tap passes the text already shown in the row instead of reading the cursor
 * again.
 */
package com.melnorio.yunxiaozhi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.R;

public class YctAccountAdapter extends RecyclerView.Adapter<YctAccountAdapter.YctAccountHolder> {

    private Context mContext;
    private Cursor mCursor;
    private YctAdapterOnClickHandler mYctAdapterOnClickHandler;

    public interface YctAdapterOnClickHandler {
        void onClick(String yctNum);
    }

    public YctAccountAdapter(Context context, YctAdapterOnClickHandler yctAdapterOnClickHandler) {
        this.mContext = context;
        this.mYctAdapterOnClickHandler = yctAdapterOnClickHandler;
    }

    @NonNull
    @Override
    public YctAccountHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater
                .from(mContext)
                .inflate(R.layout.yct_list_item, parent, false);
        view.setFocusable(true);
        return new YctAccountHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull YctAccountHolder holder, int position) {
        // A null or closed cursor leaves the row's text as it was.
        if (mCursor == null || mCursor.isClosed()) return;
        mCursor.moveToPosition(position);
        holder.yctNum.setText(mCursor.getString(1));
    }

    @Override
    public int getItemCount() {
        if (mCursor == null) {
            return 0;
        }
        return mCursor.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        // Returns the default type, so every row uses the yct_list_item layout.
        return super.getItemViewType(position);
    }

    /**
     * Keeps the cursor as given and rebinds every row; the previous cursor is not closed here.
     */
    public void swapCursor(Cursor cursor) {
        this.mCursor = cursor;
        notifyDataSetChanged();
    }

    public class YctAccountHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {
        public TextView yctNum;

        YctAccountHolder(View view) {
            super(view);
            yctNum = view.findViewById(R.id.yct_num);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The number comes from the TextView, so it is whatever the last bind wrote into this
            // row.
            mYctAdapterOnClickHandler.onClick(yctNum.getText().toString());
        }
    }
}
