/*
 * Lists news titles and dates from a cursor, showing no more rows than the size given to the
 * constructor. swapCursor sets the cursor and redraws the list, and until then the list is empty.
 * Binding moves the single cursor to each row and reads column 3 as the title and column 4 as the
 * date. A tap moves the cursor again and passes columns 2 and 1 to the NewsAdapterOnClickHandler.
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

public class NewsAdapter extends RecyclerView.Adapter<NewsAdapter.NewsAdapterViewHolder> {

    Context mContext;
    Cursor mCursor;
    /**
     * Upper limit on the rows shown. A cursor with more rows is cut to this many.
     */
    int size;
    private final NewsAdapterOnClickHandler mClickHandler;

    public NewsAdapter(Context context, NewsAdapterOnClickHandler newsAdapterOnClickHandler, int size) {
        mContext = context;
        mClickHandler = newsAdapterOnClickHandler;
        this.size = size;
    }

    @Override
    public NewsAdapterViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.news_list_item, parent, false);
        view.setFocusable(true);
        return new NewsAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull NewsAdapterViewHolder holder, int position) {
        // With no cursor yet, the row is left unbound; getItemCount returns 0 then.
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            holder.textTitle.setText(mCursor.getString(3));
            holder.textDate.setText(mCursor.getString(4));
        }
    }

    @Override
    public int getItemCount() {
        if (mCursor == null) {
            return 0;
        } else if (mCursor.getCount() >= size) {
            return size;
        } else {
            return mCursor.getCount();
        }
    }

    class NewsAdapterViewHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        TextView textTitle, textDate;

        NewsAdapterViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.new_item_title);
            textDate = view.findViewById(R.id.new_item_date);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // Moves the shared cursor before reading. Column 2 is passed as the url and column 1 as
            // the type.
            mCursor.moveToPosition(adapterPosition);
            mClickHandler.onClick(mCursor.getString(2), mCursor.getString(1));
        }
    }

    /**
     * Keeps the cursor as given and rebinds everything; the previous cursor is not closed here.
     */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }

    public interface NewsAdapterOnClickHandler {
        void onClick(String url, String type);
    }
}
