/*
 * Shows at most four news rows from a cursor, each with a title, a date and an image loaded by
 * Glide. The cursor arrives through swapCursor, which redraws the list, and until then no rows are
 * shown. Binding and clicking both move this one cursor to a row and read fixed columns: 3 is the
 * title, 4 the date and 5 the image address. Taps go to the NewsAdapterOnClickHandler given to the
 * constructor.
 */
package com.melnorio.yunxiaozhi.adapter;

import android.content.Context;
import android.database.Cursor;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.melnorio.yunxiaozhi.R;

/**
 * 带有图片的new
 */
public class NewWithImageAdapter extends RecyclerView.Adapter<NewWithImageAdapter.NewsWithImageAdapterViewHolder> {

    Context mContext;
    Cursor mCursor;
    /**
     * Set once in the constructor and called on every tap.
     */
    private final NewsAdapterOnClickHandler mClickHandler;

    @Override
    public NewsWithImageAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext)
                .inflate(R.layout.image_new_list, parent, false);
        view.setFocusable(true);
        return new NewsWithImageAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsWithImageAdapterViewHolder holder, int position) {
        // Without a cursor there is nothing to bind; getItemCount returns 0 in that case anyway.
        if (mCursor != null) {
            mCursor.moveToPosition(position);
            holder.textTitle.setText(mCursor.getString(3));
            holder.textDate.setText(mCursor.getString(4));
            // A null column 5 loads the bundled default_img, so a reused view gets a fresh image
            // rather than keeping the picture of its last row.
            if (mCursor.getString(5) != null) {
                Glide.with(mContext).load(mCursor.getString(5)).into(holder.imageNews);
            } else {
                Glide.with(mContext).load(R.drawable.default_img).into(holder.imageNews);
            }
        }
    }

    @Override
    public int getItemCount() {
        // Caps the count at 4, so 10 rows show 4 and 3 rows show 3.
        if (mCursor == null) {
            return 0;
        } else if (mCursor.getCount() <= 4) {
            return mCursor.getCount();
        }
        return 4;
    }

    class NewsWithImageAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView textTitle, textDate;
        ImageView imageNews;

        public NewsWithImageAdapterViewHolder(View view) {
            super(view);
            textTitle = view.findViewById(R.id.new_item_title);
            textDate = view.findViewById(R.id.new_item_date);
            imageNews = view.findViewById(R.id.imageNew);
            view.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition();
            // The shared cursor must be moved to the tapped row first. Column 2 is passed as the
            // url and column 1 as the type.
            mCursor.moveToPosition(adapterPosition);
            mClickHandler.onClick(mCursor.getString(2), mCursor.getString(1));
        }
    }

    public interface NewsAdapterOnClickHandler {
        void onClick(String url, String type);
    }

    public NewWithImageAdapter(Context context, NewsAdapterOnClickHandler newsAdapterOnClickHandler) {
        mContext = context;
        mClickHandler = newsAdapterOnClickHandler;
    }

    /**
     * Keeps the cursor as given; the previous one is not closed here.
     */
    public void swapCursor(Cursor cursor) {
        mCursor = cursor;
        notifyDataSetChanged();
    }
}
