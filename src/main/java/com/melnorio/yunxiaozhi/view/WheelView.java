package com.melnorio.yunxiaozhi.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melnorio.yunxiaozhi.utilities.PixelUtild;

import java.util.ArrayList;
import java.util.List;

/**
 * A scrolling picker: a column of rows with `offset` blank rows above and below the items. When a
 * scroll ends it snaps to the nearest row and reports it. The reported index counts the blank rows,
 * so item i is reported as i + offset.
 */
public class WheelView extends ScrollView {
    private LinearLayout views;
    private List<String> items = new ArrayList<>();
    private int offset = 1;
    private int itemHeight;
    private int selectedIndex;
    private boolean touching;
    private OnWheelViewListener onWheelViewListener;

    // Runs once the scroll has been still for 100 ms: snaps to a row, or reports the row it is on.
    private final Runnable scrollerTask = () -> {
        int y = getScrollY(), remainder = y % itemHeight, divided = y / itemHeight;
        if (remainder != 0) {
            smoothScrollTo(0, (remainder > itemHeight / 2 ? divided + 1 : divided) * itemHeight);
            return;
        }
        selectedIndex = divided + offset;
        onSelectedCallBack();
    };

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setVerticalScrollBarEnabled(false);
        itemHeight = PixelUtild.dip2px(context, 40);
        views = new LinearLayout(context);
        views.setOrientation(LinearLayout.VERTICAL);
        addView(views);
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }

    public void setItems(List<String> list) {
        items.clear();
        for (int i = 0; i < offset; i++) items.add("");
        items.addAll(list);
        for (int i = 0; i < offset; i++) items.add("");
        views.removeAllViews();
        for (String item : items) {
            TextView tv = new TextView(getContext());
            tv.setText(item);
            tv.setTextSize(16);
            tv.setGravity(Gravity.CENTER);
            views.addView(tv, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, itemHeight));
        }
        selectedIndex = offset;
        refreshItemView(0);
    }

    public void setSeletion(int position) {
        selectedIndex = position + offset;
        // Posted: the rows have a height only after layout, and a listener set right after this
        // call still hears the selection.
        post(() -> {
            scrollTo(0, position * itemHeight);
            onSelectedCallBack();
        });
    }

    public void setOnWheelViewListener(OnWheelViewListener onWheelViewListener) {
        this.onWheelViewListener = onWheelViewListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(itemHeight * (offset * 2 + 1), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        refreshItemView(t);
        if (!touching) {
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 100);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        int action = ev.getAction();
        touching = action != MotionEvent.ACTION_UP && action != MotionEvent.ACTION_CANCEL;
        if (!touching) {
            removeCallbacks(scrollerTask);
            postDelayed(scrollerTask, 100);
        }
        return super.onTouchEvent(ev);
    }

    // The row in the middle of the window is drawn dark, the others grey.
    private void refreshItemView(int y) {
        int position = (y + itemHeight / 2) / itemHeight + offset;
        for (int i = 0; i < views.getChildCount(); i++) {
            ((TextView) views.getChildAt(i)).setTextColor(i == position ? Color.parseColor("#0288ce") : Color.parseColor("#bbbbbb"));
        }
    }

    private void onSelectedCallBack() {
        if (onWheelViewListener != null) {
            onWheelViewListener.onSelected(selectedIndex, items.get(selectedIndex));
        }
    }

    public interface OnWheelViewListener {
        void onSelected(int selectedIndex, String item);
    }
}
