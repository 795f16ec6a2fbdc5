/*
 * Animates the contact card header as its sheet grows or shrinks. onProgressChanged, which
 * overrides SheetHeaderView, receives a progress and the new height. It scales the name between
 * two style text sizes, fades the avatar and secondary views by progress, and re-anchors the
 * actions bar by height band. Text sizes and typeface are read once in the constructor from the
 * Text05 and Title00 styles. setName only stores the name, which is applied on the next progress
 * change, and ellipsizing happens only on the first update that has a non-empty name.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import support.ui.text.style.font.FontResolver;

import com.orange.labs.dialler.R;
import com.orange.phone.util.ColorUtils;

public class ContactCardHeaderView extends SheetHeaderView {
	/**
	 * Pixel size from Text05, or -1 if the style lacks textSize; this is the size at progress 0.
	 */
	private final int smallTextSize;
	/**
	 * Pixel size from Title00, or -1 if missing; this is the size at progress 1.
	 */
	private final int largeTextSize;
	private final int spacing = getResources().getDimensionPixelSize(R.dimen.common_space);
    private final int bottomMargin = getResources().getDimensionPixelOffset(R.dimen.sheet_bottom_margin);
	/**
	 * The height bands in onProgressChanged are 40% and 60% of this value.
	 */
	private final int maxHeaderHeight =
			getContext()
					.getResources()
					.getDimensionPixelOffset(R.dimen.contact_card_item_header_max_height);
	private final Typeface typeface;
	private String name;
	/**
	 * Becomes true once and is never reset, so names set later are not ellipsized again.
	 */
	private boolean nameEllipsized = false;
	private FloatListener listener;

	/**
	 * The listener gets each progress value before any view is updated.
	 */
	public void setListener(FloatListener listener) {
		this.listener = listener;
	}

	public ContactCardHeaderView(Context context) {
		this(context, null, 0);
	}

	public ContactCardHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ContactCardHeaderView(Context context, AttributeSet attrs, int defStyle) {
		this(context, attrs, defStyle, 0);
	}

	private ContactCardHeaderView(Context context, AttributeSet attrs, int defStyle, int defRes) {
		super(context, attrs, defStyle, defRes);

		int[] attributes = {android.R.attr.textSize};

		// The first array is recycled before the variable is reused for Title00; the finally block
		// recycles whichever array the variable holds last.
		TypedArray textCardTypedArray = context.obtainStyledAttributes(R.style.Text05, attributes);
		try {
			smallTextSize = textCardTypedArray.getDimensionPixelSize(0, -1);
			textCardTypedArray.recycle();
			textCardTypedArray =
                    context.obtainStyledAttributes(R.style.Title00, attributes);
			largeTextSize = textCardTypedArray.getDimensionPixelSize(0, -1);
			// This typeface is used with largeTextSize to measure the name for ellipsizing.
			typeface = FontResolver.resolveTypeface(context, R.style.Text05);
		} finally {
			textCardTypedArray.recycle();
		}
	}

	@Override
	protected void onProgressChanged(float progress, int newHeight) {
		if (listener != null) {
			listener.onFloatChanged(progress);
		}

		final ImageView avatarImage = findViewById(R.id.contact_card_avatar);
		final ImageView avatarBackground = findViewById(R.id.contact_card_avatar_background);
		final TextView name = findViewById(R.id.contact_name);
		final TextView businessCategory = findViewById(R.id.business_category);
		final ImageView reverseDirectoryProviderIcon =
		        findViewById(R.id.contact_card_reverse_directory_provider_icon);
		final TextView cardInfo = findViewById(R.id.contact_card_secondary_text);
		final ImageView cardImage = findViewById(R.id.contact_card_secondary_image);
		final ImageView reverseImage = findViewById(R.id.contact_card_reverse_directory_image);
		final LinearLayout actionsBar = findViewById(R.id.contactNameLayout);
        final ConstraintLayout callButtonLayout = findViewById(R.id.contact_card_buttons_layout);

		if (!nameEllipsized && !TextUtils.isEmpty(this.name)) {
			// Ellipsize the name once, with the large text size, the first time a non-empty name is shown.
			final TextPaint namePaint = new TextPaint();
			namePaint.setTypeface(typeface);
			namePaint.setTextSize(largeTextSize);

			name.setText(TextUtils.ellipsize(this.name, namePaint, name.getWidth(), TextUtils.TruncateAt.END));
			nameEllipsized = true;
		}

		// This interpolates linearly in pixels. For example, small 14, large 28 and progress 0.5
		// give 21.
		final float finalTextSize = smallTextSize + (largeTextSize - smallTextSize) * progress;

        final ConstraintSet constraintSet = new ConstraintSet();
        // For example, with a max height of 500: up to 200 the name is one line and the bar ends
        // at the reminder button's start. Up to 300 it is still one line, but the bar ends at the
        // parent's end with spacing. Above 300 the name may take two lines.
        if (newHeight <= maxHeaderHeight * 0.4) {
			name.setMaxLines(1);
			constraintSet.connect(actionsBar.getId(),
					ConstraintSet.END,
					R.id.call_reminder_bouncing_button,
					ConstraintSet.START,
                    0);
		} else if (newHeight <= maxHeaderHeight * 0.6){
			name.setMaxLines(1);
			constraintSet.connect(actionsBar.getId(),
					ConstraintSet.END,
					ConstraintLayout.LayoutParams.PARENT_ID,
					ConstraintSet.END,
					spacing);
		} else {
			name.setMaxLines(2);
			constraintSet.connect(actionsBar.getId(),
					ConstraintSet.END,
                    ConstraintLayout.LayoutParams.PARENT_ID,
					ConstraintSet.END,
					spacing);
		}

		// MATCH_CONSTRAINT lets the bar's width follow its start and end connections.
		constraintSet.constrainWidth(actionsBar.getId(), ConstraintSet.MATCH_CONSTRAINT);
		constraintSet.constrainHeight(actionsBar.getId(), ConstraintSet.WRAP_CONTENT);
        constraintSet.connect(actionsBar.getId(), ConstraintSet.START, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.START, spacing);
        constraintSet.connect(actionsBar.getId(), ConstraintSet.BOTTOM, ConstraintLayout.LayoutParams.PARENT_ID, ConstraintSet.BOTTOM, 0);
        constraintSet.applyTo(callButtonLayout);

		name.setTextSize(TypedValue.COMPLEX_UNIT_PX, finalTextSize);
		name.setText(this.name);
		avatarImage.setAlpha(progress);
		final TypedValue alpha = new TypedValue();
		getResources().getValue(R.dimen.contact_photo_background_alpha, alpha, true);
		// The background alpha from the dimen is scaled by progress. For example, 0.5 × 0.4 gives
		// 0.2.
		avatarBackground.setAlpha(alpha.getFloat() * progress);
		cardInfo.setAlpha(progress);
		cardImage.setAlpha(progress);
		reverseImage.setAlpha(progress);
		reverseDirectoryProviderIcon.setAlpha(progress);
		// The business category keeps the name's default colour but takes its alpha from progress.
		businessCategory.setTextColor(
		        ColorUtils.withAlpha(name.getTextColors().getDefaultColor(), progress));
		// The bottom padding goes from spacing at progress 0 to bottomMargin at progress 1. For
		// example, with spacing 16 and margin 32, progress 0.5 gives 24. The top padding stays at
		// spacing/2.
		actionsBar.setPadding(
		        0, spacing / 2, 0, (int) (progress * (bottomMargin - spacing) + spacing));
	}

    /**
     * Only stores the name; the views show it on the next onProgressChanged.
     */
    public void setName(final String name) {
        this.name = name;
    }
}
