/*
 * A link span that draws with the text size and typeface of the owning LinkifiedTextView's style,
 * and with no underline. When that view has no style, it uses ResColor.defaultTextAppearance
 * instead. Both values are read once in the constructor and reused on every draw.
 */
package com.orange.phone.widget;

import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.URLSpan;

import com.orange.phone.q0.ResColor;

import support.ui.text.style.font.FontResolver;

class LinkifiedTextView$URLSpanNoUnderlineCustomFont extends URLSpan {
    private int textSize;
    private Typeface typeface;

    LinkifiedTextView$URLSpanNoUnderlineCustomFont(LinkifiedTextView textView, String url) {
        super(url);
        int style;
        int[] tabAttr = {16842901};
        if (textView.mStyle > 0) {
            style = textView.mStyle;
        } else {
            style = ResColor.defaultTextAppearance;
        }
        TypedArray a = textView.getContext().obtainStyledAttributes(style, tabAttr);
        textSize = a.getDimensionPixelSize(0, -1);
        a.recycle();
        typeface = FontResolver.resolveTypeface(textView.getContext(), style);
        // Sets the owning view's highlight colour to its solid colour, as a side effect of
        // building each span.
        textView.setHighlightColor(textView.getSolidColor());
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super applies the link colour and underline first, and the three lines after it override
        // typeface, size and underline.
        super.updateDrawState(ds);
        ds.setTypeface(typeface);
        ds.setTextSize((float) textSize);
        ds.setUnderlineText(false);
    }
}
