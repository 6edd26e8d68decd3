/*
 * Holds at most one child, the page at the current position, rebuilt through the adapter whenever
 * setSelection runs. Swipes, the timer task and setAdapter all change pages through setSelection,
 * which also pushes the position to the indicator. The Handler uses the main looper, so the timer
 * changes views on the UI thread. Touches pause the timer and release restarts it while autoFlow
 * is on; detaching from the window stops it.
 */
package com.zenmetro.kameng.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.Adapter;
import android.widget.AdapterView;

/**
 * Banner pager. Shows one page at a time from the adapter, whose getCount() is huge, so only the
 * current page is ever built. A swipe moves one page; a tap reports an item click; startAutoFlow
 * moves to the next page every timeSpan ms.
 */
public class ViewFlow extends AdapterView<Adapter> {

    private Adapter adapter;
    private CircleFlowIndicator indicator;
    private View currentView;
    private int current;
    private int sideBuffer; // number of real pages, for the indicator
    private long timeSpan = 3000;
    private boolean autoFlow;
    private float downX;
    private final int touchSlop;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable flowTask = new Runnable() {
        @Override
        public void run() {
            // Advances one page and reposts itself, so the flow continues until its callbacks are
            // removed.
            setSelection(current + 1);
            handler.postDelayed(this, timeSpan);
        }
    };

    public ViewFlow(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setFlowIndicator(CircleFlowIndicator indicator) {
        this.indicator = indicator;
        updateIndicator();
    }

    public void setTimeSpan(long timeSpan) {
        this.timeSpan = timeSpan;
    }

    /**
     * Sets the dot count handed to the indicator; with 3 dots, position 5 lights dot 5 % 3 = 2.
     */
    public void setmSideBuffer(int sideBuffer) {
        this.sideBuffer = sideBuffer;
        updateIndicator();
    }

    public void startAutoFlow() {
        autoFlow = true;
        // Removing first keeps a single chain of the task; otherwise each call would add another
        // chain and pages would advance faster.
        handler.removeCallbacks(flowTask);
        handler.postDelayed(flowTask, timeSpan);
    }

    @Override
    public Adapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(Adapter adapter) {
        this.adapter = adapter;
        currentView = null;
        setSelection(0);
    }

    @Override
    public View getSelectedView() {
        return currentView;
    }

    @Override
    public void setSelection(int position) {
        // Negative positions clamp to 0, and a position at or past getCount() leaves the view
        // empty. The previous page goes to the adapter as convertView so it can be reused.
        current = Math.max(0, position);
        View convertView = currentView;
        removeAllViewsInLayout();
        currentView = null;
        if (adapter != null && current < adapter.getCount()) {
            currentView = adapter.getView(current, convertView, this);
            LayoutParams lp = currentView.getLayoutParams();
            if (lp == null) lp = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            // Added without a layout request per add; the requestLayout call below covers it.
            addViewInLayout(currentView, -1, lp, true);
        }
        updateIndicator();
        requestLayout();
        invalidate();
    }

    private void updateIndicator() {
        if (indicator != null) indicator.show(sideBuffer, current);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (currentView != null) {
            // The page always fills the pager exactly, whatever its own layout params ask for.
            currentView.measure(MeasureSpec.makeMeasureSpec(getMeasuredWidth(), MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(getMeasuredHeight(), MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (currentView != null) currentView.layout(0, 0, right - left, bottom - top);
    }

    // Every touch is the pager's: the page's own views must not take the tap.
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return true;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                // Pauses the timer while the finger is down so the page does not change under it.
                handler.removeCallbacks(flowTask);
                break;
            case MotionEvent.ACTION_MOVE:
                // Once past the slop, a parent such as a scrolling list can no longer take over
                // this gesture.
                if (Math.abs(ev.getX() - downX) > touchSlop) getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_UP:
                float dx = ev.getX() - downX;
                if (Math.abs(dx) > touchSlop) {
                    // A move to the left (dx < 0) shows the next page and a move to the right the
                    // previous one; at 0, a right swipe stays at 0 through the clamp.
                    setSelection(dx < 0 ? current + 1 : current - 1);
                } else if (currentView != null) {
                    // A movement within the slop counts as a tap on the current page.
                    performItemClick(currentView, current, adapter.getItemId(current));
                }
                if (autoFlow) startAutoFlow();
                break;
            case MotionEvent.ACTION_CANCEL:
                if (autoFlow) startAutoFlow();
                break;
        }
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (autoFlow) startAutoFlow();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Stops the timer so the Handler keeps no pending task for a detached view; autoFlow stays
        // set, so reattaching restarts it.
        handler.removeCallbacks(flowTask);
    }
}
