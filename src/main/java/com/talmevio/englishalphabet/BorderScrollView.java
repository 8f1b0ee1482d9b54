/*
 * Reports each scroll change that lands on an end of the content. The new top offset plus the
 * view's height is compared with the first child's height to find the bottom, and an offset of
 * zero marks the top.
 */
package com.talmevio.englishalphabet;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

/**
 * ScrollView that tells its listener when it is scrolled to the top or to the bottom.
 */
public class BorderScrollView extends ScrollView {
    private OnBorderListener onBorderListener;

    public interface OnBorderListener {
        void onBottom();

        void onTop();
    }

    public BorderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnBorderListener(OnBorderListener onBorderListener) {
        this.onBorderListener = onBorderListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onBorderListener == null || getChildCount() == 0) return;
        // The bottom is checked first, so content shorter than the view (t 0, height 800, child
        // 600) reports bottom rather than top.
        if (t + getHeight() >= getChildAt(0).getHeight()) {
            onBorderListener.onBottom();
        } else if (t == 0) {
            onBorderListener.onTop();
        }
    }
}
