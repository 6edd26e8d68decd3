/*
 * Returns the screen width in pixels, caching it in a static field after the first read.
 */
package com.zenmetro.kameng.utils;

import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;

public class ScreenUtils {

    //得到屏幕宽度
    private static int screenWidth;

    public static int getScreenWidth(Context context) {
        // Zero means not yet read, so later changes in display width are never picked up.
        if (screenWidth == 0) {
            Resources resources = context.getResources();
            DisplayMetrics dm = resources.getDisplayMetrics();
            screenWidth = dm.widthPixels;
            return screenWidth;
        } else {
            return screenWidth;
        }
    }
}
