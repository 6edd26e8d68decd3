/*
 * Helpers for the shop's job tests that stand in for a user's hand: tapping inside list rows,
 * switching main tabs, swiping, and waiting on toasts that later toasts may already have replaced.
 */
package com.zenmetro.kameng;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.shadows.ShadowToast;

/** Taps and gestures shared by the shop's job tests (home, catalogue, product, buying, favourites). */
public abstract class ShopTest extends AppTest {

    /** Taps the view with the given id inside the index-th row (or tile) of a list. */
    protected static void tapRow(View list, int index, int id) {
        // getChildAt counts only laid-out children; an id of 0 taps the row itself.
        View row = ((ViewGroup) list).getChildAt(index);
        (id == 0 ? row : row.findViewById(id)).performClick();
    }

    /** Waits until the toast has been shown, whatever came after it. */
    protected static void waitShown(String text) {
        try {
            // Searches every toast shown since the last reset, not just the latest one; on timeout
            // the error names the last toast.
            waitUntil("toast " + text, () -> ShadowToast.showedToast(text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " (last: " + toast() + ")");
        }
    }

    /** Taps the i-th tab of MainActivity's tab bar. */
    protected static void tab(MainActivity main, int i) {
        ((ViewGroup) main.findViewById(R.id.mainTabLayout)).getChildAt(i).performClick();
    }

    /** A finger going down at y0, moving to y1 and lifting there. */
    protected static void swipe(View view, float x0, float y0, float x1, float y1) {
        // The events are 50 ms apart with one move at the midpoint, so the gesture has both a
        // speed and two steps.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, (x0 + x1) / 2, (y0 + y1) / 2, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_MOVE, x1, y1, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 150, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}
