// Stand-in for com.yinglan.scrolllayout.ScrollLayout: a panel whose content is either open in place or
// slid out below its bottom edge (exit); it starts in exit. The listener hears progress and the end state.
// While open, a drag down that no list under the finger can take moves the panel with the finger; on
// release past a third of its height it exits, otherwise it goes back open.
package com.yinglan.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class ScrollLayout extends FrameLayout {

    public enum Status {
        EXPANDED, CLOSED, EXIT
    }

    public interface OnScrollChangedListener {
        void onScrollProgressChanged(float currentProgress);

        void onScrollFinished(Status currentStatus);

        void onChildScroll(int top);
    }

    private Status currentStatus = Status.EXIT;
    private OnScrollChangedListener listener;
    private final int touchSlop = ViewConfiguration.get(getContext()).getScaledTouchSlop();
    private float downY;
    private boolean dragging;

    public ScrollLayout(Context context) {
        super(context);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        this.listener = listener;
    }

    public Status getCurrentStatus() {
        return currentStatus;
    }

    public void setToOpen() {
        moveTo(Status.EXPANDED);
    }

    public void setToExit() {
        moveTo(Status.EXIT);
    }

    private void moveTo(Status status) {
        currentStatus = status;
        scrollTo(0, status == Status.EXIT ? -getHeight() : 0);
        if (listener != null) listener.onScrollFinished(status);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (currentStatus == Status.EXIT) return false;
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
            dragging = false;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && !dragging) {
            dragging = ev.getY() - downY > touchSlop && !canScrollUp(this, ev.getX(), ev.getY());
        }
        return dragging;
    }

    /** Whether a view under the point, inside the group, can still scroll its content down to its top. */
    private static boolean canScrollUp(ViewGroup group, float x, float y) {
        for (int i = group.getChildCount() - 1; i >= 0; i--) {
            View child = group.getChildAt(i);
            float cx = x + group.getScrollX() - child.getLeft(), cy = y + group.getScrollY() - child.getTop();
            if (child.getVisibility() != VISIBLE || cx < 0 || cy < 0 || cx >= child.getWidth() || cy >= child.getHeight())
                continue;
            if (child.canScrollVertically(-1) || child instanceof ViewGroup && canScrollUp((ViewGroup) child, cx, cy))
                return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (currentStatus == Status.EXIT) return false;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - downY;
                if (!dragging) dragging = dy > touchSlop;
                if (dragging) scrollTo(0, -(int) Math.max(0, Math.min(getHeight(), dy)));
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (dragging) moveTo(-getScrollY() > getHeight() / 3 ? Status.EXIT : Status.EXPANDED);
                dragging = false;
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        scrollTo(0, currentStatus == Status.EXIT ? -h : 0);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (listener != null && getHeight() > 0) listener.onScrollProgressChanged(1f + (float) t / getHeight());
    }
}
