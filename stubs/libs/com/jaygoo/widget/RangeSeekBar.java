// Stand-in for com.jaygoo.widget.RangeSeekBar (2.x): a bar with a left and a right thumb between min
// and max. A touch moves the nearer thumb (start, changes with isFromUser true, stop); setProgress
// reports the change with isFromUser false. With rsb_mode="single" it has only the left thumb, which a
// touch moves, and the right value stays at max.
package com.jaygoo.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class RangeSeekBar extends View {
    private float min = 0, max = 100, left = 0, right = 100;
    private boolean touchLeft, single;
    private OnRangeChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius = 10 * getResources().getDisplayMetrics().density;

    public RangeSeekBar(Context context) {
        super(context);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RangeSeekBar);
        // Only rsb_mode is read here, with 1 meaning single. The library also reads its colour,
        // thumb and other rsb_ attributes, which this stub ignores, and onDraw uses fixed colours
        // and sizes.
        single = a.getInt(R.styleable.RangeSeekBar_rsb_mode, 2) == 1;
        a.recycle();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener listener) {
        this.listener = listener;
    }

    /**
     * No check on the bounds here, whereas the library throws IllegalArgumentException when max is
     * not above min.
     */
    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        left = clamp(left);
        right = clamp(right);
        invalidate();
    }

    public void setProgress(float value) {
        setProgress(value, max);
    }

    public void setProgress(float leftValue, float rightValue) {
        left = clamp(single ? leftValue : Math.min(leftValue, rightValue));
        right = single ? max : clamp(Math.max(leftValue, rightValue));
        invalidate();
        if (listener != null) listener.onRangeChanged(this, left, right, false);
    }

    public SeekBarState[] getRangeSeekBarState() {
        SeekBarState l = new SeekBarState(), r = new SeekBarState();
        l.value = left;
        r.value = right;
        return new SeekBarState[]{l, r};
    }

    private float clamp(float v) {
        return Math.max(min, Math.min(max, v));
    }

    private float xOf(float v) {
        return radius + (getWidth() - 2 * radius) * (max == min ? 0 : (v - min) / (max - min));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (4 * radius), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float y = getHeight() / 2f;
        paint.setStrokeWidth(radius / 3);
        paint.setColor(Color.LTGRAY);
        canvas.drawLine(radius, y, getWidth() - radius, y, paint);
        paint.setColor(Color.rgb(0x33, 0x99, 0xff));
        canvas.drawLine(xOf(single ? min : left), y, xOf(single ? left : right), y, paint);
        canvas.drawCircle(xOf(left), y, radius, paint);
        if (!single) canvas.drawCircle(xOf(right), y, radius, paint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float width = getWidth() - 2 * radius;
        float v = clamp(min + (width > 0 ? (event.getX() - radius) / width : 0) * (max - min));
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                touchLeft = single || Math.abs(v - left) <= Math.abs(v - right);
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                if (listener != null) listener.onStartTrackingTouch(this, touchLeft);
            case MotionEvent.ACTION_MOVE:
                if (touchLeft) left = Math.min(v, right);
                else right = Math.max(v, left);
                invalidate();
                if (listener != null) listener.onRangeChanged(this, left, right, true);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (listener != null) listener.onStopTrackingTouch(this, touchLeft);
                break;
        }
        return true;
    }
}
