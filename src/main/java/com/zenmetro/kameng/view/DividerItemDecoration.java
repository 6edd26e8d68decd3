/*
 * Reads the theme's list divider once and works out its thickness for the chosen orientation. It
 * then reserves that much space after each child and draws the drawable into it. With no themed
 * divider, nothing is reserved or drawn.
 */
package com.zenmetro.kameng.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The theme's list divider (android.R.attr.listDivider) under each item for
 * LinearLayout.VERTICAL, at the right of each item for HORIZONTAL.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private final Drawable divider;
    private final int orientation;
    private final int size; // line thickness: the drawable's own, at least 1px

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(new int[]{android.R.attr.listDivider});
        divider = a.getDrawable(0);
        // Recycled at once, since the drawable has already been taken out.
        a.recycle();
        this.orientation = orientation;
        // Only the axis across the line matters: height for vertical lists, width for horizontal
        // ones.
        int own = divider == null ? 0 : orientation == LinearLayout.VERTICAL ? divider.getIntrinsicHeight() : divider.getIntrinsicWidth();
        // A drawable with no intrinsic size reports -1, so size becomes 1; a 2px-high divider in
        // vertical mode gives 2.
        size = Math.max(1, own);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        if (divider == null) outRect.set(0, 0, 0, 0);
        else if (orientation == LinearLayout.VERTICAL) outRect.set(0, 0, 0, size);
        else outRect.set(0, 0, size, 0);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        if (divider == null) return;
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            if (orientation == LinearLayout.VERTICAL) {
                divider.setBounds(parent.getPaddingLeft(), child.getBottom(),
                        parent.getWidth() - parent.getPaddingRight(), child.getBottom() + size);
            } else {
                divider.setBounds(child.getRight(), parent.getPaddingTop(),
                        child.getRight() + size, parent.getHeight() - parent.getPaddingBottom());
            }
            divider.draw(c);
        }
    }
}
