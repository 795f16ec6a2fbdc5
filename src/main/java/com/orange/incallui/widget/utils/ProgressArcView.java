/*
 * Draws a circular gauge with three layers: a full track ring, a progress arc coloured from the
 * view's status attribute, and the percentage as centred text. setProgress clamps the value to
 * 0–100 and starts a one-second animation. Each frame moves animatedPercent from 0 up to that
 * value and redraws. dispatchDraw uses animatedPercent for both the arc sweep and the label. The
 * ring's diameter comes from the screen width, is fixed at construction, and becomes the measured
 * height. The animator is cancelled when the view is detached.
 */
package com.orange.incallui.widget.utils;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.TextView;

import support.ui.text.style.font.FontResolver;

import com.orange.labs.dialler.R;
import com.orange.phone.StyleableAttrs;

public class ProgressArcView extends FrameLayout {

    private Paint progressPaint;
    private Paint trackPaint;
    private int statusColor;
    private int trackColor;
    private float strokeWidth;
    private float padding;
    /**
     * Clamped target percentage, 0 to 100, set only by setProgress.
     */
    private int progress;
    /**
     * Side length of the square the rings are drawn in, in pixels; it is also the measured height.
     */
    private float arcSize;
    private ValueAnimator animator;
    /**
     * Value actually drawn; it starts at 100, so the ring shows full and the label shows 100 until
     * setProgress is first called.
     */
    private int animatedPercent = 100;
    private TextPaint textPaint;

    public ProgressArcView(Context context) {
        this(context, null);
    }

    public ProgressArcView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ProgressArcView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(
                attrs, StyleableAttrs.PROGRESS_ARC_VIEW, 0, 0);

        try {
            // Index 0 is the status attribute, compared against localised type names. When it is
            // null or matches none of them, statusColor stays 0, a fully transparent colour, so
            // the progress arc is invisible.
            String status = typedArray.getString(0);
            if (status != null) {
                if (status.equals(context.getString(R.string.malicious_type))) {
                    statusColor = context.getColor(R.color.cbg_08);
                } else if (status.equals(context.getString(R.string.telemarketing_type))) {
                    statusColor = context.getColor(R.color.cbg_10);
                } else if (status.equals(context.getString(R.string.acceptable_type))) {
                    statusColor = context.getColor(R.color.cbg_09);
                }
            }
            trackColor = getContext().getColor(R.color.cbg_04);
        } finally {
            // Recycled in finally, so the TypedArray is released even if a colour lookup throws.
            typedArray.recycle();
        }

        float density = getResources().getDisplayMetrics().density;
        // Thickness and inset resources are integer dp values, scaled to pixels by the display
        // density.
        strokeWidth = density * getResources().getInteger(R.integer.circleThickness);
        padding = density * getResources().getInteger(R.integer.circleDelta);

        Display display = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Diameter is two stroke widths plus 15% of the display width. For example, a 4 px stroke
        // on a 1080 px wide display gives 8 + 162 = 170 px.
        arcSize = (float) (strokeWidth * 2 + 0.15 * size.x);

        // This TextView is never attached; it only resolves the Text12 appearance's size and
        // typeface so they can be copied into textPaint.
        TextView textView = new TextView(getContext());
        textView.setTextAppearance(R.style.Text12);
        textView.setTypeface(FontResolver.resolveTypeface(context, R.style.Text12));

        textPaint = new TextPaint();
        textPaint.setColor(context.getColor(R.color.cfont_02));
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(textView.getTextSize());
        textPaint.setTypeface(textView.getTypeface());
        textPaint.setAntiAlias(true);

        // Needs statusColor, trackColor and strokeWidth, so it must run after they are set above.
        initPaints();
    }

    private void initPaints() {
        progressPaint = new ProgressArcPaint(this);
        progressPaint.setColor(statusColor);
        progressPaint.setStrokeWidth(strokeWidth);

        trackPaint = new TrackArcPaint(this);
        trackPaint.setColor(trackColor);
        trackPaint.setStrokeWidth(strokeWidth);
    }

    private void startAnimation() {
        // Any running animation is dropped first, so two animators never write animatedPercent at
        // the same time.
        cancelAnimation();

        animator = ValueAnimator.ofInt(0, 100);
        animator.addUpdateListener(animation -> {
            // The cast applies to the animated value before the multiplication, and the
            // multiply-then-divide order keeps integer precision. For example, frame value 50 with
            // progress 80 gives 50 * 80 / 100 = 40.
            animatedPercent = (int) animation.getAnimatedValue() * progress / 100;
            invalidate();
        });
        animator.setInterpolator(new AccelerateDecelerateInterpolator());
        animator.setDuration(1000);
        animator.start();
    }

    private void cancelAnimation() {
        if (animator != null) {
            animator.cancel();
            animator = null;
        }
    }

    /**
     * Out-of-range input is clamped: -5 becomes 0 and 130 becomes 100. Every call restarts the
     * animation from 0, even when the value has not changed.
     */
    public void setProgress(int percent) {
        if (percent < 0) {
            progress = 0;
        } else {
            if (percent > 100) {
                progress = 100;
            } else {
                progress = percent;
            }
        }

        startAnimation();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);

        // Centres the square drawing area on the longer side. For example, a 300 x 170 view gives
        // left = (300 - 170) / 2 = 65 and top = 0.
        int left = 0;
        int top = 0;
        if (getWidth() > getHeight()) {
            left = (getWidth() - getHeight()) / 2;
        } else {
            top = (getHeight() - getWidth()) / 2;
        }

        // Both rings use the same bounds, inset by padding on every side, so the stroke stays
        // inside the arcSize square.
        canvas.drawArc(left + padding, top + padding,
                left + arcSize - padding, top + arcSize - padding,
                0, 360, false, trackPaint);

        // Canvas angles run clockwise from three o'clock, so 270 starts the arc at the top. A
        // value of 25% sweeps 0.25 * 360 = 90 degrees.
        canvas.drawArc(left + padding, top + padding,
                left + arcSize - padding, top + arcSize - padding,
                270, (animatedPercent / 100.0f) * 360,
                false, progressPaint);

        int xPos = (canvas.getWidth() / 2);
        // The baseline is shifted down by half of (ascent + descent). Because ascent is negative,
        // this centres the glyphs vertically on the canvas middle.
        int yPos = (int) ((canvas.getHeight() / 2.0f) - ((textPaint.descent() + textPaint.ascent()) / 2.0f));

        canvas.drawText(getResources().getString(R.string.communityReport_call_percentage, animatedPercent),
                xPos, yPos, textPaint);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Stops pending frame updates, so the listener no longer calls invalidate on a detached
        // view.
        cancelAnimation();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Width is taken as the parent offers it, and height is always arcSize, whatever the
        // height spec says.
        setMeasuredDimension(View.MeasureSpec.getSize(widthMeasureSpec), (int) arcSize);
    }
}
