/*
 * Stand-in for the platform contacts library's text highlighter (outside code that no registry
 * serves): applies a text appearance, and optionally a colour, to a range of a Spannable.
 */
package com.android.contacts.common.format;

import android.content.Context;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.text.style.TextAppearanceSpan;

public class TextHighlighter {
    private final Context context;
    private final int styleResId;
    private final Integer color;

    public TextHighlighter(Context context, int styleResId) {
        this.context = context;
        this.styleResId = styleResId;
        this.color = null;
    }

    public TextHighlighter(Context context, int styleResId, int color) {
        this.context = context;
        this.styleResId = styleResId;
        this.color = color;
    }

    /** Styles the characters from start (inclusive) to end (exclusive); an empty or bad range is left alone. */
    public void highlight(Spannable text, int start, int end) {
        if (text == null || start < 0 || end > text.length() || start >= end) {
            return;
        }
        text.setSpan(new TextAppearanceSpan(context, styleResId), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (color != null) {
            text.setSpan(new ForegroundColorSpan(color), start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
    }
}
