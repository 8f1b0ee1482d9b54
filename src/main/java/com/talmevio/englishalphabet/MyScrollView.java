/*
 * A ScrollView that stops its ancestors from intercepting touches, so it can scroll while nested
 * inside another scrolling container.
 */
package com.talmevio.englishalphabet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ScrollView;

public class MyScrollView extends ScrollView {
    public MyScrollView(Context context) {
        this(context, null);
    }

    public MyScrollView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public MyScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //请求父视图不拦截触摸事件
        getParent().requestDisallowInterceptTouchEvent(true);
        // The request to the parent is made on every intercept check, but this view still decides
        // through the standard ScrollView logic.
        return super.onInterceptTouchEvent(ev);
    }
}
