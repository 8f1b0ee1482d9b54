package com.talmevio.englishalphabet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * ProgressBar that draws "progress/max" in red, centered on the bar.
 */
public class MyProgress extends ProgressBar {

    // Constructor used when the view is created from code
    public MyProgress(Context context)
    {
        super(context);
        initText();
    }

    // Constructor used when the view is declared in an xml layout
    public MyProgress(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        initText();
    }

    public MyProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initText();
    }

    // Text size of 32 pixels
    private static final int TEXT_SIZE = 32;

    // The "progress/max" text drawn on the bar
    private String text;

    // A Paint object which will be used by drawText
    // method to draw the text in the center of progress bar.
    private Paint mPaint;

    /**
     * The text is updated before the base call so the redraw it triggers shows the new value.
     */
    public synchronized void setProgress(int progress)
    {

        // Update the text shown on the bar
        setText(progress);

        super.setProgress(progress);
    }

    // Sets the text from the current progress value
    private void setText()
    {
        setText(getProgress());
    }

    // This method displays current/total inside the
    // progress bar on Canvas
 
    private void setText(int progress)
    {
        // For example, progress 3 with max 10 gives "3/10".
        text = "" + progress + "/" + getMax();
    }

    // Anti-aliased red text of TEXT_SIZE
    private void initText()
    {
        this.mPaint = new Paint();
        this.mPaint.setAntiAlias(true);
        this.mPaint.setColor(Color.RED);
        // TEXT_SIZE is in raw pixels, so the text looks smaller on denser screens.
        this.mPaint.setTextSize(TEXT_SIZE);
    }

    // Draws the text centered on the progress bar
    protected synchronized void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        // Bounding rectangle of the text, used to center it
        Rect rect = new Rect();
        this.mPaint.getTextBounds(text, 0,
                text.length(), rect);

        // A call to draw text
        canvas.drawText(text, this.getWidth() / 2
                        - rect.centerX(),
                this.getHeight() / 2
                        - rect.centerY(),
                this.mPaint);
    }
}
