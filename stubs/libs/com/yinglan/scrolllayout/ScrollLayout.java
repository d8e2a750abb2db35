// Stand-in for com.yinglan.scrolllayout.ScrollLayout: a panel whose content is either open in place or
// slid out below its bottom edge (exit); it starts in exit. The listener hears progress and the end state.
package com.yinglan.scrolllayout;

import android.content.Context;
import android.util.AttributeSet;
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
