/*
 * Splits its padded height into 27 equal cells, one per entry of INDEXES. Touches map a y position
 * to a cell, and onDraw lays out the letters with the same cells, so touch and drawing stay
 * aligned. The selected field links them: onTouchEvent sets it and redraws, and onDraw enlarges
 * and recolours that letter.
 */
package com.garridex.xiaoshi.widget.indexsidebar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.garridex.xiaoshi.R;

/**
 * 右侧的字母索引条 A-Z 和 #：按住或滑过某个字母时通知监听器，被选中的字母放大并换色。
 */
public class IndexAnimSideBar extends View {

    private static final String[] INDEXES = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M",
            "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    public interface OnSelectIndexItemListener {
        void onSelectIndexItem(String index);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private final int normalColor;
    private final int selectedColor;
    private OnSelectIndexItemListener listener;
    /**
     * Index into INDEXES of the highlighted letter; -1 means none.
     */
    private int selected = -1;

    public IndexAnimSideBar(Context context) {
        this(context, null);
    }

    public IndexAnimSideBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IndexAnimSideBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12, getResources().getDisplayMetrics());
        normalColor = ContextCompat.getColor(context, R.color.g_index_text);
        selectedColor = ContextCompat.getColor(context, R.color.mastercolor);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setOnSelectIndexItemListener(OnSelectIndexItemListener listener) {
        this.listener = listener;
    }

    /** The index under a y position of this view. */
    private String indexAt(float y) {
        int h = getHeight() - getPaddingTop() - getPaddingBottom();
        // Before layout there is no height, so A is returned.
        if (h <= 0) {
            return INDEXES[0];
        }
        // With 540 px of content and y = 100, 100 * 27 / 540 = 5, which gives F; positions above
        // or below the bar clamp to A or #.
        int i = (int) ((y - getPaddingTop()) * INDEXES.length / h);
        return INDEXES[Math.max(0, Math.min(INDEXES.length - 1, i))];
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                String index = indexAt(event.getY());
                // Looks the letter back up to find its cell index.
                int i = java.util.Arrays.asList(INDEXES).indexOf(index);
                // The listener hears each letter once as the finger slides, not on every move
                // event.
                if (i != selected) {
                    selected = i;
                    invalidate();
                    if (listener != null) {
                        listener.onSelectIndexItem(index);
                    }
                }
                // Returning true on DOWN keeps the later MOVE and UP events coming to this view.
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Lifting the finger clears the highlight without notifying the listener.
                selected = -1;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float cell = (getHeight() - getPaddingTop() - getPaddingBottom()) / (float) INDEXES.length;
        for (int i = 0; i < INDEXES.length; i++) {
            boolean on = i == selected;
            paint.setColor(on ? selectedColor : normalColor);
            // The size is set before ascent() and descent() are read, so each letter is centred
            // for its own size.
            paint.setTextSize(on ? textSize * 1.6f : textSize);
            // ascent is negative, so this puts the middle of the glyph at the middle of the cell.
            float baseline = getPaddingTop() + cell * i + (cell - paint.ascent() - paint.descent()) / 2;
            // 选中的字母向左移出，像被手指拨出来
            canvas.drawText(INDEXES[i], getWidth() / 2f - (on ? getWidth() / 3f : 0), baseline, paint);
        }
    }
}
