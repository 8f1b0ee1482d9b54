/*
 * An AppCompatSpinner whose touch handling is reduced to a tap: down events are consumed here, and
 * the up event opens the spinner through performClick.
 */
package com.talmevio.englishalphabet;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSpinner;

public class NoScrollSpinnerView extends AppCompatSpinner {
    private Context context;

    public NoScrollSpinnerView(Context context) {
        super(context);
        this.context = context;
    }

    public NoScrollSpinnerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    public NoScrollSpinnerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning true on ACTION_DOWN keeps the rest of the gesture coming to this view, but the
        // base class never sees the press. On ACTION_UP, performClick runs before the base class
        // handles the event.
        if (event.getAction() == MotionEvent.ACTION_UP)
            performClick();
        else if (event.getAction() == MotionEvent.ACTION_DOWN)
            return true;

        return super.onTouchEvent(event);
    }
}
