/*
 * Draws a circular recording-progress ring from a MediaObject. Each redraw adds up the durations
 * of all its parts and sweeps an arc clockwise from twelve o'clock, in proportion to that total
 * over mMaxDuration. It can also write the elapsed whole seconds into an attached TextView.
 * Attaching to a window starts a Handler loop that invalidates the view and flips mActiveState
 * every 300 ms until the view is detached. setData and setMaxDuration must be called before any
 * progress appears.
 */
package com.garridex.xiaoshi.recorder.ui.record.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.SweepGradient;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.garridex.xiaoshi.R;
import com.yixia.camera.model.MediaObject;
import com.yixia.camera.util.DeviceUtils;

/**
 * 录制进度条<BR>
 * 会获取MediaObject监控进度
 */
public class CircleProgress extends View {

    /**
     * Message code for the 300 ms repaint-and-toggle loop.
     */
    private static final int HANDLER_INVALIDATE_ACTIVE = 0;

    /**
     * Message code that repaints and, while mProgressChanged is true, schedules an ACTIVE message
     * after 50 ms.
     */
    private static final int HANDLER_INVALIDATE_RECORDING = 1;

    private RectF mRectF;

    private Paint mProgressPaint;

    /**
     * Ring thickness in pixels; onDraw insets the arc rectangle by half of it.
     */
    private final int mCircleLineStrokeWidth = 8;

    private final int mTxtStrokeWidth = 2;

    /**
     * 最后视频结尾是否状态亮黄交替显示
     */
    private boolean mActiveState;

    /**
     * 是否刷新进度
     */
    private boolean mProgressChanged;

    /**
     * 多媒体对象
     */
    private MediaObject mMediaObject;

    /**
     * 最大长度
     */
    private int mMaxDuration;

    private boolean mStop;
    private int mVLineWidth;
    TextView time;


    public CircleProgress(Context context) {
        super(context);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        mRectF = new RectF();
        mProgressPaint = new Paint();
        mVLineWidth = DeviceUtils.dipToPX(getContext(), 1);
        mProgressPaint.setColor(getResources().getColor(R.color.mastercolor));
        mProgressPaint.setStyle(Paint.Style.FILL);

        mProgressPaint.setColor(Color.WHITE);
        mProgressPaint.setAntiAlias(true);
        mProgressPaint.setStrokeWidth(mCircleLineStrokeWidth);
        mProgressPaint.setStyle(Paint.Style.STROKE);
        // Orange, yellow, orange around a sweep gradient centred at pixel (4,4); the shader
        // replaces the solid colours set earlier, and the paint ends as an 8 px stroke.
        int[] colors = new int[]{Color.rgb(0xff, 0x9d, 0x3),
                Color.YELLOW, Color.rgb(0xff, 0x9d, 0x3)};
        SweepGradient shader = new SweepGradient(4f, 4f, colors, null);
        mProgressPaint.setShader(shader);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int startX = 0;
        int width = getWidth();
        int height = getHeight();
        if (width != height) {
            // Uses the smaller side so the circle fits, e.g. a 200x160 view draws in a 160x160
            // square.
            width = height = Math.min(width, height);
        }
        // A half-stroke inset of 4 px keeps the stroke inside the square; for 160 the rectangle
        // runs from 4 to 156.
        mRectF.left = 0 + mCircleLineStrokeWidth / 2;
        mRectF.top = 0 + mCircleLineStrokeWidth / 2;
        mRectF.right = width - mCircleLineStrokeWidth / 2;
        mRectF.bottom = height - mCircleLineStrokeWidth / 2;
        int duration = 0;
        if (mMediaObject != null && mMediaObject.getMedaParts() != null) {
            int maxDuration = mMaxDuration;
            // 自定义时长
            boolean outDuration = mMediaObject.getDuration() > mMaxDuration;
            // When the recorded total exceeds the limit, the total becomes the scale for startX;
            // the arc itself still uses mMaxDuration.
            if (outDuration) {
                maxDuration = mMediaObject.getDuration();
            }
            for (MediaObject.MediaPart part : mMediaObject.getMedaParts()) {
                // Cumulative width share, e.g. a 3000 ms part with maxDuration 10000 on width 160
                // adds 48.
                startX += (int) (1F * part.getDuration() / maxDuration * width);
                if (part.remove) {

                }
                duration += part.getDuration();
            }
        }
        // While the flashing state is on, startX is clamped so it stays one stroke width inside
        // the right edge.
        if (mActiveState && startX + mCircleLineStrokeWidth >= width) {
            startX = width - mCircleLineStrokeWidth;
        }
        // mMaxDuration must be positive for a finite sweep; 5000 ms of 10000 gives 180 degrees
        // starting from -90, the top of the circle.
        canvas.drawArc(mRectF, -90, 360 * (1F * duration / mMaxDuration), false, mProgressPaint);

        if (time != null) {
            // Integer division truncates, so 5999 ms shows "5".
            time.setText(duration / 1000 + "");
        }
    }

    public void settimeview(TextView time) {

        this.time = time;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Clears the stop flag so the loop keeps reposting after the view is reattached.
        mStop = false;
        // 循环刷新界面
        mHandler.sendEmptyMessage(HANDLER_INVALIDATE_ACTIVE);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mStop = true;
        // Drops the pending tick so no repaint is queued after detach.
        mHandler.removeMessages(HANDLER_INVALIDATE_ACTIVE);
    }

    /**
     * 设置多媒体对象
     *
     * @param mMediaObject
     */
    public void setData(MediaObject mMediaObject) {
        this.mMediaObject = mMediaObject;
    }

    public void setMaxDuration(int mMaxDuration) {
        this.mMaxDuration = mMaxDuration;
    }

    /**
     * 启动刷新进度
     */
    public void start() {
        // The flag is read only in the RECORDING branch of the handler.
        mProgressChanged = true;
    }

    /**
     * 停止刷新进度
     */
    public void stop() {
        mProgressChanged = false;
    }

    private Handler mHandler = new Handler() {
        @Override
        public void dispatchMessage(Message msg) {
            switch (msg.what) {
                case HANDLER_INVALIDATE_ACTIVE:
                    invalidate();
                    // Flips on every tick, about 3.3 times per second at the 300 ms delay.
                    mActiveState = !mActiveState;

                    // 如果当前停止中，则不再发送新的消息
                    if (!mStop) {
                        sendEmptyMessageDelayed(HANDLER_INVALIDATE_ACTIVE, 300);
                    }
                    break;
                case HANDLER_INVALIDATE_RECORDING:
                    invalidate();
                    if (mProgressChanged) {
                        sendEmptyMessageDelayed(HANDLER_INVALIDATE_ACTIVE, 50);
                    }
                    break;
            }
            super.dispatchMessage(msg);
        }
    };
}
