/*
 * Works in three passes over the same headers map. getItemOffsets opens a gap of the bar height
 * above each header row, onDraw paints a bar into each such gap beneath the rows, and onDrawOver
 * paints the floating bar above everything at the list top. The floating bar's letter comes from
 * groupOf, which needs the map's keys inserted in ascending order.
 */
package com.garridex.xiaoshi.widget.indexsidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.View;

import com.garridex.xiaoshi.R;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 分组标题栏：每组第一行上方画出该组的首字母；列表顶部始终浮着当前组的标题栏，下一组的标题到达时把它顶上去。
 * headers 是 位置 -> 首字母，由调用方维护（同一个对象，之后的改动直接生效）。
 */
public class FloatingBarItemDecoration extends RecyclerView.ItemDecoration {

    private final LinkedHashMap<Integer, String> headers;
    /**
     * Bar height, 28dp in pixels; padding is the text's left inset.
     */
    private final int height;
    private final int padding;
    private final Paint background = new Paint();
    private final Paint text = new Paint(Paint.ANTI_ALIAS_FLAG);

    public FloatingBarItemDecoration(Context context, LinkedHashMap<Integer, String> headers) {
        this.headers = headers;
        height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 28, context.getResources().getDisplayMetrics());
        padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 15, context.getResources().getDisplayMetrics());
        background.setColor(ContextCompat.getColor(context, R.color.g_index_bar));
        text.setColor(ContextCompat.getColor(context, R.color.g_index_text));
        text.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 14, context.getResources().getDisplayMetrics()));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        // Rows not in headers get no gap, including a view whose adapter position is unknown (-1).
        outRect.top = headers.containsKey(position) ? height : 0;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            int position = parent.getChildAdapterPosition(child);
            if (headers.containsKey(position)) {
                // The bar fills the gap that getItemOffsets reserved above the row.
                draw(c, parent, child.getTop() - height, headers.get(position));
            }
        }
    }

    @Override
    public void onDrawOver(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A LinearLayoutManager is needed to find the first visible row, and with no headers there
        // is nothing to float.
        if (!(parent.getLayoutManager() instanceof LinearLayoutManager) || headers.isEmpty()) {
            return;
        }
        int first = ((LinearLayoutManager) parent.getLayoutManager()).findFirstVisibleItemPosition();
        if (first == RecyclerView.NO_POSITION) {
            return;
        }
        String initial = groupOf(first);
        if (initial == null) {
            return;
        }
        // Without a following header, the bar stays pinned at 0.
        int top = 0;
        View firstView = parent.findViewHolderForAdapterPosition(first) == null ? null
                : parent.findViewHolderForAdapterPosition(first).itemView;
        // 下一组的第一行顶上来时，浮动栏跟着上移
        if (firstView != null && headers.containsKey(first + 1) && firstView.getBottom() < height) {
            // With a height of 84 px and the first row's bottom at 50, top is -34, so the bar's
            // bottom meets the next header's bar at 50.
            top = firstView.getBottom() - height;
        }
        draw(c, parent, top, initial);
    }

    /** The initial of the group that holds position. */
    private String groupOf(int position) {
        String initial = null;
        for (Map.Entry<Integer, String> e : headers.entrySet()) {
            // Keeps the last matching entry in iteration order: with {0: A, 3: B}, position 4
            // gives B and position 2 gives A. The result is null when no key is at most position.
            if (e.getKey() <= position) {
                initial = e.getValue();
            }
        }
        return initial;
    }

    private void draw(Canvas c, RecyclerView parent, int top, String initial) {
        c.drawRect(parent.getPaddingLeft(), top, parent.getWidth() - parent.getPaddingRight(), top + height, background);
        Paint.FontMetrics fm = text.getFontMetrics();
        // fm.top is negative, so this centres the text's top-to-bottom extent within the bar.
        float baseline = top + (height - fm.bottom - fm.top) / 2;
        c.drawText(initial, parent.getPaddingLeft() + padding, baseline, text);
    }
}
