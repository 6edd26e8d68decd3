/*
 * Item decoration that reserves a one-pixel gap at the right and bottom of each child and fills
 * those gaps as the list draws, so it works with any layout manager.
 */
package com.zenmetro.kameng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 1px light grey lines at the right and bottom of every item, for grids and lists alike.
 */
public class DividerDecoration extends RecyclerView.ItemDecoration {

    private final Paint paint = new Paint();

    public DividerDecoration(Context context) {
        paint.setColor(Color.parseColor("#E5E5E5"));
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent) {
        outRect.set(0, 0, 1, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // The right line runs down to bottom+1 so it also fills the corner pixel where the two
            // lines meet.
            c.drawRect(child.getRight(), child.getTop(), child.getRight() + 1, child.getBottom() + 1, paint);
            c.drawRect(child.getLeft(), child.getBottom(), child.getRight(), child.getBottom() + 1, paint);
        }
    }
}
