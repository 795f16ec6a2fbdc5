/*
 * A text view that builds one HTML link from a text and a URL and colours the link. It then swaps
 * each URLSpan for a span that carries the view's own font and size, with or without underline.
 * Each setter calls setText with the parsed HTML, then setLinkTextColor, and ends with
 * stripUnderlines. stripUnderlines reads the text just set, so that order must hold. Two of the
 * three setters also open the URL in a VIEW intent when the view itself is clicked.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.URLSpan;
import android.util.AttributeSet;
import android.view.View;

import androidx.appcompat.widget.AppCompatTextView;

import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.ColorUtil;

public class LinkifiedTextView extends AppCompatTextView {
    /**
     * The style resource id from the layout attributes, or 0. The custom spans read it to choose
     * their text appearance.
     */
    int mStyle;

    public LinkifiedTextView(Context context) {
        this(context, null, 0);
    }

    public LinkifiedTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LinkifiedTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.mStyle = 0;
        if (attrs != null) {
            this.mStyle = attrs.getStyleAttribute();
        }
    }

    private void stripUnderlines(boolean noUnderline) {
        // The copy lets spans be removed and added whatever type getText() returns, and setText(s)
        // puts the copy back.
        Spannable s = new SpannableString(getText());
        URLSpan[] spans = (URLSpan[]) s.getSpans(0, s.length(), URLSpan.class);
        for (URLSpan span : spans) {
            int start = s.getSpanStart(span);
            int end = s.getSpanEnd(span);
            s.removeSpan(span);
            // The new span keeps the old range and URL, so only the drawing changes.
            s.setSpan(noUnderline ? new LinkifiedTextView$URLSpanNoUnderlineCustomFont(this, span.getURL()) : new LinkifiedTextView$URLSpanUnderlineCustomFont(this, span.getURL()), start, end, 0);
        }
        setText(s);
    }

    public void setTextAndLink(String text, final String url, int colorResId) {
        setText(Html.fromHtml(String.format("<a href=\"%s\">%s</a>", new Object[]{url, text})));
        setLinkTextColor(ColorUtil.createTextColorList(getContext(), colorResId));
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ActivityHelper.startActivitySafe(LinkifiedTextView.this.getContext(), new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
        });
        stripUnderlines(true);
    }

    public void setTextAndLinkWithUnderlines(String text, String linkTitle, int colorResId) {
        // The link title serves as both the href and the visible link text, and this setter adds
        // no click listener to the view.
        setText(Html.fromHtml(String.format("%s <a href=\"%s\">%s</a>", new Object[]{text, linkTitle, linkTitle})));
        setLinkTextColor(ColorUtil.createTextColorList(getContext(), colorResId));
        stripUnderlines(false);
    }

    public void setTwoLinesTextWithLinkAndUnderlines(String firstLineText, String secondLineText, final String url, int colorResId) {
        setText(Html.fromHtml(String.format("%s<br><a href=\"%s\">%s</a>", new Object[]{firstLineText, url, secondLineText})));
        // Unlike the other two setters, this one uses createSolidColorList for the link colour.
        setLinkTextColor(ColorUtil.createSolidColorList(getContext(), colorResId));
        setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                ActivityHelper.startActivitySafe(LinkifiedTextView.this.getContext(), new Intent("android.intent.action.VIEW", Uri.parse(url)));
            }
        });
        stripUnderlines(false);
    }
}
