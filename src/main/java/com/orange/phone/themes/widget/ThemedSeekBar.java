/*
 * A seek bar whose look is built in code. A 2dp track line in the track color sits under a 2dp
 * progress line in the progress color, and the progress line is clipped horizontally from the
 * start edge. The thumb is tinted with the same progress color and mirrors in right-to-left
 * layouts. init builds all of this after the superclass constructor and then applies the themed
 * background.
 */
package com.orange.phone.themes.widget;

import android.content.Context;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;

import androidx.appcompat.widget.AppCompatSeekBar;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.q0.DrawableRes;
import com.orange.phone.util.ThemeUtils;

public class ThemedSeekBar extends AppCompatSeekBar {
  public ThemedSeekBar(Context context) {
    this(context, null);
  }

  private void init(AttributeSet attrs) {
    Drawable d;
    // Both widths are 2dp converted to pixels and truncated by the int cast. For example, density
    // 3.0 gives 6px, and density 2.625 gives 5.25, which becomes 5px.
    int strokeWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                                                      getContext().getResources().getDisplayMetrics());
    int progressWidth = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 2,
                                                      getContext().getResources().getDisplayMetrics());

    GradientDrawable bgShape = new GradientDrawable();
    bgShape.setShape(GradientDrawable.LINE);
    bgShape.setStroke(progressWidth, getContext().getColor(ColorRes.trackStrokeColor));

    GradientDrawable progressLineShape = new GradientDrawable();
    progressLineShape.setShape(GradientDrawable.LINE);
    progressLineShape.setStroke(strokeWidth, getContext().getColor(ColorRes.seekBarProgressColor));

    Drawable[] progress = new Drawable[2];
    progress[0] = bgShape;
    // The clip drawable shows only the share of the line that matches its level, so the visible
    // progress grows from the start side.
    progress[1] = new ClipDrawable(progressLineShape, Gravity.START, ClipDrawable.HORIZONTAL);
    LayerDrawable layerDrawable = new LayerDrawable(progress);
    // These two ids let the progress bar find the track layer and the progress layer inside the
    // layer drawable.
    layerDrawable.setId(0, android.R.id.background);
    layerDrawable.setId(1, android.R.id.progress);

    ThemeUtils.setBaseDrawable(this, layerDrawable);

    // mutate gives this view its own drawable state, so the tint does not reach other users of the
    // same resource.
    d = getContext().getDrawable(DrawableRes.thumbDrawable).mutate();
    d.setTint(getContext().getColor(ColorRes.seekBarProgressColor));
    d.setAutoMirrored(true);
    setThumb(d);

    ThemeUtils.applyBackground(this, attrs);
  }

  public ThemedSeekBar(Context context, AttributeSet attrs) {
    this(context, attrs, android.R.attr.seekBarStyle);
  }

  public ThemedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
      super(context, attrs, defStyleAttr);
      init(attrs);
  }
}
