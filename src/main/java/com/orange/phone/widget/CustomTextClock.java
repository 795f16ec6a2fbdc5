/*
 * Text clock that shows its time inside a format supplied by the caller, together with one extra
 * argument, in a fixed text color.
 */
package com.orange.phone.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextClock;

import com.orange.labs.dialler.R;

@SuppressLint("AppCompatCustomView")
public class CustomTextClock extends TextClock {
  private String format;
  private String formatArgument;

  public CustomTextClock(Context context) {
    this(context, null);
  }

  public CustomTextClock(Context context, AttributeSet attrs) {
    super(context, attrs);
    applyTextColor();
  }

  private void applyTextColor() {
    setTextColor(getContext().getColor(R.color.cfont_03));
  }

  /**
   * The format receives formatArgument first and the clock text second; for example "%1$s %2$s"
   * with "Home" and "10:42" shows "Home 10:42".
   */
  public void setFormat(String format, String formatArgument) {
    this.format = format;
    this.formatArgument = formatArgument;
  }

  @Override
  public void setText(CharSequence text, BufferType type) {
    // Wrap the clock text with the custom format, or show nothing without a format
    CharSequence localText = "";
    if (!TextUtils.isEmpty(format)) {
      localText = String.format(format, formatArgument, text);
      if (!TextUtils.isEmpty(localText)) {
        // Trimming drops spaces left at the edges, for example when the argument is empty.
        localText = localText.toString().trim();
      }
    }
    super.setText(localText, type);
  }
}
