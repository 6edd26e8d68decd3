/*
 * setHomeItems builds one TextView per item, and a single routine lays them out in rows. onMeasure
 * runs arrange without placing children, to learn the height; onLayout runs it again and places
 * them, so both passes break rows at the same points. The 8dp spacing serves as the gap between
 * tags and rows and, halved, as each tag's padding.
 */
package com.zenmetro.kameng.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmetro.kameng.model.ReplyItem;

import java.util.List;

/**
 * Flow layout of tags: one TextView per item, left to right, wrapping to a new row when the width
 * runs out. A click reports the item's index in the list given to setHomeItems.
 */
public class MultipleTextViewGroup extends ViewGroup {

    public interface OnTextItemClickListener {
        void onItemClick(View view, int position);
    }

    private OnTextItemClickListener listener;
    private final int spacing;

    public MultipleTextViewGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        spacing = (int) (8 * getResources().getDisplayMetrics().density);
    }

    public void setOnMultipleTVItemClickListener(OnTextItemClickListener listener) {
        this.listener = listener;
    }

    public void setHomeItems(List<ReplyItem> items) {
        // Each call replaces all tags, so calling it twice does not duplicate them.
        removeAllViews();
        for (int i = 0; i < items.size(); i++) {
            // Captured per tag so a click reports the index in this list. The listener is read at
            // click time, so it can also be set after setHomeItems.
            final int position = i;
            TextView textView = new TextView(getContext());
            textView.setText(items.get(i).getLabel());
            int color;
            try {
                color = Color.parseColor(items.get(i).getColour());
            } catch (RuntimeException e) { // null, empty or malformed colour
                color = Color.GRAY;
            }
            textView.setTextColor(color);
            textView.setPadding(spacing / 2, spacing / 2, spacing / 2, spacing / 2);
            textView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) listener.onItemClick(v, position);
                }
            });
            addView(textView);
        }
    }

    // Places the children in rows within width; lays them out when layout is set. Returns the height.
    private int arrange(int width, boolean layout) {
        int x = getPaddingLeft(), y = getPaddingTop(), rowHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
            // Wraps only when a tag already sits in the row, so a tag wider than the row starts a
            // row instead of leaving an empty one. Example: width 300, no padding, spacing 16 and
            // tags 120 wide. The first tag goes at x=0, the second at 136 (ending at 256, which
            // fits), and the third would end at 392 > 300, so it wraps.
            if (x > getPaddingLeft() && x + w > width - getPaddingRight()) {
                x = getPaddingLeft();
                y += rowHeight + spacing;
                rowHeight = 0;
            }
            if (layout) child.layout(x, y, x + w, y + h);
            x += w + spacing;
            rowHeight = Math.max(rowHeight, h);
        }
        return y + rowHeight + getPaddingBottom();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children get the given width limit and unbounded height, so each tag takes its natural
        // height.
        measureChildren(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
        int width = MeasureSpec.getSize(widthMeasureSpec);
        setMeasuredDimension(width, resolveSize(arrange(width, false), heightMeasureSpec));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        arrange(r - l, true);
    }
}
