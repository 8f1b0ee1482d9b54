package com.talmevio.englishalphabet;

import android.content.Context;

/**
 * Screen size and dp conversion for dialogs and grid cells.
 */
public class MyDensityUtil {

    // Screen height in pixels
    public int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }

    // dp to pixels, rounded
    public int dip2px(Context context, float dpValue) {
        return (int) (dpValue * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
