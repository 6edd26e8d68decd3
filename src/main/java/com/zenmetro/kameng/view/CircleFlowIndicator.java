/*
 * Draws a centred row of equal circles, filled for the current page and outlined for the rest.
 * ViewFlow pushes the dot count and position through show, which triggers a fresh measure and
 * redraw. Measuring sizes the view to fit the dots exactly, and drawing centres them in whatever
 * width the layout grants.
 */
package com.zenmetro.kameng.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots under the banner, one per real page; the current page's dot is filled.
 */
public class CircleFlowIndicator extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float radius;
    private final float gap;
    private int count;
    private int current;

    public CircleFlowIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        radius = 4 * density;
        gap = 8 * density;
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(density);
    }

    // Called by ViewFlow: count dots, the one at current % count filled.
    public void show(int count, int current) {
        this.count = count;
        this.current = current;
        requestLayout();
        invalidate();
    }

    private float dotsWidth() {
        return count > 0 ? count * 2 * radius + (count - 1) * gap : 0;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = (int) Math.ceil(dotsWidth()) + getPaddingLeft() + getPaddingRight();
        int height = (int) Math.ceil(2 * radius + paint.getStrokeWidth()) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (count <= 0) return;
        // Example at density 2: radius 8 and gap 16, so three dots span 3*16 + 2*16 = 80px. In a
        // 200px-wide view, the first centre is at (200-80)/2 + 8 = 68.
        float x = (getWidth() - dotsWidth()) / 2 + radius;
        float y = getHeight() / 2f;
        for (int i = 0; i < count; i++) {
            // The pager's position can exceed the dot count, so the modulus maps it back: position
            // 7 with 3 dots fills dot 1.
            paint.setStyle(i == current % count ? Paint.Style.FILL : Paint.Style.STROKE);
            canvas.drawCircle(x + i * (2 * radius + gap), y, radius, paint);
        }
    }
}
