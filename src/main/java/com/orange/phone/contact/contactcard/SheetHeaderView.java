package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;

import com.orange.labs.dialler.R;

/**
 * A header whose height can be dragged between min and max heights read from attributes.
 * Subclasses react to the resulting 0 to 1 progress.
 */
public abstract class SheetHeaderView extends RelativeLayout {
	private int minHeight;
	private int maxHeight;

	public SheetHeaderView(Context context) {
		this(context, null);
	}

	public SheetHeaderView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SheetHeaderView(Context context, AttributeSet attrs, int defStyleAttr) {
		this(context, attrs, defStyleAttr, 0);
	}

	SheetHeaderView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		// Read styled attributes
		if (attrs != null) {
			final TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.SheetHeaderView, 0, 0);

			try {
				// Index 1 of the styleable holds the min height and index 0 holds the max height.
				final int minHeightId = a.getResourceId(1, 0);
				minHeight = getResources().getDimensionPixelSize(minHeightId);

				final int maxHeightId = a.getResourceId(0, 0);
				maxHeight = getResources().getDimensionPixelSize(maxHeightId);

			} finally {
				a.recycle();
			}
		}
	}


	/**
	 * Resizes only while the enclosing sheet is fully at its top. Returns true when the drag was
	 * used for resizing.
	 */
	public boolean resizeBy(float deltaY) {
		if (!isSheetAtTop()) {
			return false;
		}

		ViewGroup.LayoutParams layoutParams = getLayoutParams();
		int initialHeight = layoutParams.height;
		int newHeight = initialHeight + (int) deltaY;

		// Expand up to maxHeight
		if (deltaY > 0 && getHeight() < maxHeight) {
			// The stored height is clamped, but the unclamped newHeight goes on to progress. For
			// example, with min 100 and max 300, newHeight 350 gives height 300 and progress 1.
			layoutParams.height = (newHeight < maxHeight) ? newHeight : maxHeight;
			applyHeight(layoutParams, newHeight);
			return true;

		} else if (deltaY < 0 && getHeight() > minHeight) {
			// Shrink down to minHeight
			layoutParams.height = (newHeight > minHeight) ? newHeight : minHeight;
			applyHeight(layoutParams, newHeight);
			return true;
		}

		return false;
	}
	
	/*
	 * Applies buffered layout parameters to this view.
	 */
	private void applyHeight(ViewGroup.LayoutParams layoutParams, int newHeight) {
		// Equal min and max heights divide by zero here, which gives NaN or infinity.
		float progress = (float) (newHeight - minHeight) / (maxHeight - minHeight);
		// A NaN progress passes this clamp unchanged.
		progress = (progress <= 0) ? 0 : (progress >= 1) ? 1 : progress;
		setLayoutParams(layoutParams);
		onProgressChanged(progress, newHeight);
	}

	protected abstract void onProgressChanged(float progress, int height);

	/*
	 * Checks the position of the CallSheet to see if it is fully expanded, used
	 * for the resizeBy method to avoid expanding the header view while the sheet
	 * is in a middle position (not completely expanded, not completely collapsed).
	 */
	private boolean isSheetAtTop() {
		ViewParent current = getParent();
		// Walks up the ancestors to the nearest SheetLayout. With none, the method returns false.
		while (current != null && !(current instanceof SheetLayout)) {
			current = current.getParent();
		}

		// Cast to android.view.View because only its top and layout params are needed
		if (current != null) {
			View sheet = (View) current;
			int top = ((RelativeLayout.LayoutParams) sheet.getLayoutParams()).topMargin;
			return sheet.getTop() == top;

		} else {
			return false;
		}
	}
}
