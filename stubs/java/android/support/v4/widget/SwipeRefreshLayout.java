// Stand-in for the support library's SwipeRefreshLayout: a FrameLayout; pulling its content down from the top refreshes.
package android.support.v4.widget;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

public class SwipeRefreshLayout extends FrameLayout {
    public interface OnRefreshListener {
        void onRefresh();
    }

    private OnRefreshListener listener;
    private ProgressBar spinner;
    private int color;
    private float downY;
    private final int slop;

    public SwipeRefreshLayout(Context context) {
        this(context, null);
    }

    public SwipeRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setColorSchemeColors(int... colors) {
        // Only the first colour is kept, whereas the support library's spinner cycles through all
        // the given colours.
        color = colors.length > 0 ? colors[0] : 0;
        if (spinner != null && color != 0) spinner.setIndeterminateTintList(ColorStateList.valueOf(color));
    }

    public void setRefreshing(boolean refreshing) {
        if (spinner == null && refreshing) {
            spinner = new ProgressBar(getContext());
            addView(spinner, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_HORIZONTAL | Gravity.TOP));
            setColorSchemeColors(color);
        }
        if (spinner != null) spinner.setVisibility(refreshing ? VISIBLE : GONE);
    }

    private boolean refreshing() {
        return spinner != null && spinner.getVisibility() == VISIBLE;
    }

    private boolean canPull(float y) {
        if (!isEnabled() || listener == null || refreshing() || y - downY < slop) return false;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != spinner && child.canScrollVertically(-1)) return false;
        }
        return true;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) downY = ev.getY();
        return ev.getActionMasked() == MotionEvent.ACTION_MOVE && canPull(ev.getY());
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Refreshes on lift only when the finger is at least four slops below the touch-down
        // point, e.g. 32 px for an 8 px slop. The support library's layout triggers instead on a
        // pull past its own distance.
        if (ev.getActionMasked() == MotionEvent.ACTION_UP && canPull(ev.getY() - 3 * slop)) {
            setRefreshing(true);
            listener.onRefresh();
        }
        return isEnabled();
    }
}
