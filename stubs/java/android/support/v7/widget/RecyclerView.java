// Stand-in for the support library's RecyclerView: a ViewGroup that creates and binds a holder per item, lays them out
// in a column or in rows of N (from its layout manager), measures every row and scrolls vertically.
package android.support.v7.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public class RecyclerView extends ViewGroup {
    public static final int SCROLL_STATE_IDLE = 0;
    private static final int SCROLL_STATE_DRAGGING = 1;

    public abstract static class Adapter<VH extends ViewHolder> {
        private final List<RecyclerView> hosts = new ArrayList<>();

        public abstract int getItemCount();

        public int getItemViewType(int position) {
            return 0;
        }

        public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

        public abstract void onBindViewHolder(VH holder, int position);

        public final void notifyDataSetChanged() {
            // Rebinds synchronously, whereas the support library's RecyclerView waits for the next
            // layout pass.
            for (RecyclerView host : new ArrayList<>(hosts)) host.populate(-1);
        }

    }

    public abstract static class ViewHolder {
        public final View itemView;
        private int type;
        private final Rect frame = new Rect();

        public ViewHolder(View itemView) {
            this.itemView = itemView;
        }
    }

    public static class OnScrollListener {
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        }

        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        }
    }

    public abstract static class ItemDecoration {
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        }

        public void onDraw(Canvas c, RecyclerView parent) {
        }
    }

    public abstract static class LayoutManager {
        int spans = 1;
        int lastVisible = -1;
    }

    private Adapter adapter;
    private LayoutManager layout;
    private final List<ViewHolder> holders = new ArrayList<>();
    private final List<Integer> rowTops = new ArrayList<>();
    private final List<OnScrollListener> scrollListeners = new ArrayList<>();
    private final List<ItemDecoration> decorations = new ArrayList<>();
    private boolean populating, repopulate, dragging;
    private int contentHeight;
    private float lastY, downY;
    private final int slop;

    public RecyclerView(Context context) {
        this(context, null);
    }

    public RecyclerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RecyclerView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);
        slop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setLayoutManager(LayoutManager layout) {
        this.layout = layout;
        populate(-1);
    }

    public void setAdapter(Adapter adapter) {
        if (this.adapter != null) this.adapter.hosts.remove(this);
        this.adapter = adapter;
        if (adapter != null) adapter.hosts.add(this);
        for (ViewHolder holder : holders) if (holder != null) removeView(holder.itemView);
        holders.clear();
        super.scrollTo(0, 0);
        populate(-1);
    }

    public void addOnScrollListener(OnScrollListener listener) {
        scrollListeners.add(listener);
    }

    public void addItemDecoration(ItemDecoration decoration) {
        decorations.add(decoration);
        requestLayout();
        invalidate();
    }

    // Creates (when missing or of another view type) and binds the holder of each item, or only of item `only`.
    @SuppressWarnings("unchecked")
    private void populate(int only) {
        // Every item gets its own view and bind here, so getChildCount counts all items; the
        // support library's RecyclerView creates views only for items on screen and recycles them.
        if (populating) {
            repopulate = true;
            return;
        }
        populating = true;
        do {
            repopulate = false;
            int count = adapter == null || layout == null ? 0 : adapter.getItemCount();
            int index = 0;
            for (int i = 0; i < count; i++) {
                ViewHolder holder = i < holders.size() ? holders.get(i) : null;
                int type = adapter.getItemViewType(i);
                boolean fresh = holder == null || holder.type != type;
                if (fresh && holder != null) removeView(holder.itemView);
                if (fresh) holder = adapter.onCreateViewHolder(this, type);
                if (i < holders.size()) holders.set(i, holder); else holders.add(holder);
                if (holder == null) continue;
                if (fresh) {
                    holder.type = type;
                    addView(holder.itemView, index);
                }
                if (fresh || only < 0 || only == i) adapter.onBindViewHolder(holder, i);
                index++;
            }
            while (holders.size() > count) {
                ViewHolder holder = holders.remove(holders.size() - 1);
                if (holder != null) removeView(holder.itemView);
            }
        } while (repopulate);
        populating = false;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthSpec);
        int spans = layout == null ? 1 : layout.spans;
        int cell = (width - getPaddingLeft() - getPaddingRight()) / spans;
        Rect offsets = new Rect();
        int top = getPaddingTop(), rowHeight = 0;
        rowTops.clear();
        for (int i = 0; i < holders.size(); i++) {
            if (i % spans == 0) {
                top += rowHeight;
                rowHeight = 0;
                rowTops.add(top);
            }
            ViewHolder holder = holders.get(i);
            if (holder == null) continue;
            View child = holder.itemView;
            offsets.setEmpty();
            for (ItemDecoration decoration : decorations) {
                Rect more = new Rect();
                decoration.getItemOffsets(more, child, this);
                offsets.left += more.left;
                offsets.top += more.top;
                offsets.right += more.right;
                offsets.bottom += more.bottom;
            }
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(cell, MeasureSpec.EXACTLY),
                            offsets.left + offsets.right + lp.leftMargin + lp.rightMargin, lp.width),
                    getChildMeasureSpec(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED), 0, lp.height));
            int left = getPaddingLeft() + (i % spans) * cell + offsets.left + lp.leftMargin;
            int childTop = top + offsets.top + lp.topMargin;
            holder.frame.set(left, childTop, left + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            rowHeight = Math.max(rowHeight, child.getMeasuredHeight() + offsets.top + offsets.bottom + lp.topMargin + lp.bottomMargin);
        }
        contentHeight = top + rowHeight + getPaddingBottom();
        int height = MeasureSpec.getSize(heightSpec);
        switch (MeasureSpec.getMode(heightSpec)) {
            case MeasureSpec.AT_MOST: height = Math.min(height, contentHeight); break;
            case MeasureSpec.UNSPECIFIED: height = contentHeight; break;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (ViewHolder holder : holders) {
            if (holder != null) holder.itemView.layout(holder.frame.left, holder.frame.top, holder.frame.right, holder.frame.bottom);
        }
        if (getScrollY() > maxScroll()) super.scrollTo(0, maxScroll());
        scrolled(0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (ItemDecoration decoration : decorations) decoration.onDraw(canvas, this);
    }

    @Override
    protected boolean checkLayoutParams(ViewGroup.LayoutParams p) {
        return p instanceof MarginLayoutParams;
    }

    @Override
    protected ViewGroup.LayoutParams generateDefaultLayoutParams() {
        return new MarginLayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
    }

    @Override
    public ViewGroup.LayoutParams generateLayoutParams(AttributeSet attrs) {
        return new MarginLayoutParams(getContext(), attrs);
    }

    @Override
    protected ViewGroup.LayoutParams generateLayoutParams(ViewGroup.LayoutParams p) {
        return new MarginLayoutParams(p);
    }

    @Override
    protected int computeVerticalScrollRange() {
        return contentHeight;
    }

    private int maxScroll() {
        return Math.max(0, contentHeight - getHeight());
    }

    // Moves the content; tells the listeners of the move and of a new last visible position.
    private void move(int dy) {
        if (isLayoutRequested() && getWidth() > 0) {
            measure(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY));
            layout(getLeft(), getTop(), getRight(), getBottom());
        }
        int y = Math.max(0, Math.min(getScrollY() + dy, maxScroll()));
        dy = y - getScrollY();
        if (dy != 0) super.scrollTo(0, y);
        scrolled(dy);
    }

    private void scrolled(int dy) {
        if (layout == null) return;
        int last = -1;
        for (int i = 0; i < holders.size(); i++) {
            int row = i / layout.spans;
            if (row < rowTops.size() && rowTops.get(row) < getScrollY() + getHeight()) last = i;
        }
        if (dy == 0 && last == layout.lastVisible) return;
        layout.lastVisible = last;
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrolled(this, 0, dy);
    }

    private void state(int state) {
        for (OnScrollListener listener : new ArrayList<>(scrollListeners)) listener.onScrollStateChanged(this, state);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Scrolls to the offset and reports idle, whereas the support library's scrollTo only logs
        // a warning and leaves the list in place.
        move(y - getScrollY());
        state(SCROLL_STATE_IDLE);
    }

    @Override
    public void scrollBy(int x, int y) {
        move(y);
        // Also reports the idle state, which the support library's scrollBy does not do.
        state(SCROLL_STATE_IDLE);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        return drag(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        drag(ev);
        return true;
    }

    private boolean drag(MotionEvent ev) {
        float y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downY = lastY = y;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!dragging && Math.abs(y - downY) > slop) {
                    dragging = true;
                    lastY = y;
                    state(SCROLL_STATE_DRAGGING);
                }
                if (dragging) {
                    move((int) (lastY - y));
                    lastY = y;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Stops as soon as the finger lifts, whereas the support library's RecyclerView
                // can fling and settle first.
                if (dragging) {
                    dragging = false;
                    state(SCROLL_STATE_IDLE);
                }
                break;
        }
        return dragging;
    }
}
