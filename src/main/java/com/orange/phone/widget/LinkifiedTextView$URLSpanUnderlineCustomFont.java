/*
 * The same styled link span as its parent, except that it turns the underline back on after the
 * parent's updateDrawState has switched it off.
 */
package com.orange.phone.widget;

import android.text.TextPaint;

class LinkifiedTextView$URLSpanUnderlineCustomFont extends LinkifiedTextView$URLSpanNoUnderlineCustomFont {
    LinkifiedTextView$URLSpanUnderlineCustomFont(LinkifiedTextView textView, String url) {
        super(textView, url);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        super.updateDrawState(ds);
        ds.setUnderlineText(true);
    }
}
