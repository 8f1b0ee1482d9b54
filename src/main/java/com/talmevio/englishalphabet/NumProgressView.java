/*
 * Draws a grey track, then a filled rectangle whose width is the view width times the clamped
 * progress, then the rounded percentage centred on top.
 */
package com.talmevio.englishalphabet;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Download progress bar: a filled part for progress 0..1 with its percentage drawn in the middle.
 */
public class NumProgressView extends View {
    private float progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public NumProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextSize(40);
        paint.setTextAlign(Paint.Align.CENTER);
    }

    public void setProgress(float progress) {
        // Clamping makes out-of-range values draw an empty or full bar; for example, 1.3 shows
        // 100%.
        this.progress = Math.max(0, Math.min(1, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        paint.setColor(Color.LTGRAY);
        canvas.drawRect(0, 0, getWidth(), getHeight(), paint);
        paint.setColor(Color.rgb(0x2e, 0x7d, 0x32));
        canvas.drawRect(0, 0, getWidth() * progress, getHeight(), paint);
        paint.setColor(Color.BLACK);
        // Ascent is negative, so subtracting ascent and descent centres the text's glyph box
        // vertically. For example, 0.456 rounds to 46%.
        canvas.drawText(Math.round(progress * 100) + "%", getWidth() / 2f,
                (getHeight() - paint.ascent() - paint.descent()) / 2, paint);
    }
}
