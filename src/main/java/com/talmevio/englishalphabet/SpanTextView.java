/*
 * Makes ranges of its text tappable. Each call copies the current text with its spans into a new
 * SpannableString, adds one clickable span and sets the result back, so links pile up until
 * clearAllSpan replaces the text with plain characters. A tap reports the range's text, its start
 * and the data given for it.
 */
package com.talmevio.englishalphabet;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

/**
 * TextView whose ranges can be made tappable links, each in its own colour and carrying its own
 * data; the selected one is underlined on a highlight.
 */
public class SpanTextView extends TextView {
    private onTextLinkClickListener listener;

    public interface onTextLinkClickListener {
        void onTextLinkClick(View textView, String clickText, int start, String extraData);
    }

    public SpanTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Clickable spans receive taps only when a link movement method is set.
        setMovementMethod(LinkMovementMethod.getInstance());
    }

    public void setOnTextLinkClickListener(onTextLinkClickListener listener) {
        this.listener = listener;
    }

    public void clearAllSpan() {
        // toString drops every span, so all links and highlights go at once.
        setText(getText().toString());
    }

    public void setSpanTextLink(final int start, final int end, final String extraData, final boolean selected, final int color) {
        // Copying keeps the earlier spans. start and end must lie within the text, or setSpan
        // throws.
        final SpannableString text = new SpannableString(getText());
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onTextLinkClick(widget, text.subSequence(start, end).toString(), start, extraData);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(color);
                ds.setUnderlineText(selected);
                if (selected) ds.bgColor = Color.rgb(0xff, 0xf5, 0x9d);
            }
        }, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        setText(text);
    }
}
