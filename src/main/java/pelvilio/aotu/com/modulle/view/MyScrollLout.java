/*
 * A ScrollLayout subclass stops intercepting a touch gesture once the gesture's total horizontal
 * travel exceeds its total vertical travel, so horizontally scrolling children get the events.
 * Otherwise interception falls through to ScrollLayout. It also forwards each onScrollChanged call
 * to one optional listener.
 */
package pelvilio.aotu.com.modulle.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.yinglan.scrolllayout.ScrollLayout;

public class MyScrollLout extends ScrollLayout {

    /**
     * Distances are summed since the last ACTION_DOWN; xLast and yLast hold the previous pointer
     * position.
     */
    private float xDistance, yDistance, xLast, yLast;

    public MyScrollLout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Resetting on ACTION_DOWN makes each new gesture start its totals from zero.
                yDistance = xDistance = 0F;
                xLast = ev.getX();
                yLast = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                final float curX = ev.getX();
                final float curY = ev.getY();
                // Example: moves of (10, 2) and then (5, 4) give xDistance 15 and yDistance 6, so
                // the method returns false.
                xDistance += Math.abs(curX - xLast);
                yDistance += Math.abs(curY - yLast);
                xLast = curX;
                yLast = curY;
                // mostly horizontal movement is left to the children
                if (xDistance > yDistance) {
                    return false;
                }
        }
        // Reached for ACTION_DOWN, for moves where vertical travel is equal or greater, and for
        // every other action.
        return super.onInterceptTouchEvent(ev);
    }


    private MyScrollLout.OnScrollChangedListener mOnScrollChangedListener;

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // With no listener set, scroll changes are only handled by ScrollLayout.
        if (mOnScrollChangedListener != null) {
            mOnScrollChangedListener.onScrollChanged(this, l, t, oldl, oldt);
        }
    }
    public void setOnScrollChangedListener(OnScrollChangedListener listener) {
        mOnScrollChangedListener = listener;
    }


    public interface OnScrollChangedListener {
        void onScrollChanged(ScrollLayout scrollView, int x, int y, int oldx, int oldy);
    }
}
