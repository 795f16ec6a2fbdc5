/*
 * Drives dragging of a SheetLayout's content view through ViewDragHelper, reading and writing the
 * layout's package-visible fields. Positions are clamped to the layout, and every move updates
 * sheetTop. On release, it picks a resting top (hidden, peek or expanded) from velocity and
 * position. When dragging goes idle, the settle listener is called, and the collapse listener too
 * if the sheet rests at hiddenTop.
 */
package com.orange.phone.contact.contactcard;

import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import android.view.View;

class SheetDragCallback extends ViewDragHelper.Callback {
	final SheetLayout sheet;

	SheetDragCallback(SheetLayout layout) {
		sheet = layout;
	}

	@Override
	public boolean tryCaptureView(View child, int pointerId) {
		return sheet.contentView.equals(child);
	}

	@Override
	public int getViewVerticalDragRange(View child) {
		// Only the content view reports a drag range, equal to hiddenTop.
		return sheet.contentView.equals(child) ? sheet.hiddenTop : 0;
	}

	@Override
	public int clampViewPositionVertical(View child, int top, int dy) {
		final int topBound = sheet.getPaddingTop();
		final int bottomBound = sheet.getHeight();

		// Clamps between the top padding and the layout height. With padding 0 and height 1800, a
		// requested top of -40 becomes 0 and 2000 becomes 1800.
		return Math.min(Math.max(top, topBound), bottomBound);
	}

	@Override
	public void onViewPositionChanged(View changedView, int l, int t, int dx, int dy) {
		sheet.sheetTop = t;
	}

	@Override
	public void onViewDragStateChanged(int state) {
		// State 0: idle
		if (state == 0 &&
				sheet.sheetTop == sheet.hiddenTop &&
				sheet.collapseListener != null) {
			sheet.collapseListener.onHidden();
		}
		// The settle listener is called without a null check, so it must be set before any drag
		// ends.
		if (state == 0) {
			sheet.settleListener.onAction();
		}
		sheet.dragState = state;
	}

	@Override
	public void onViewReleased(View releasedChild, float xvel, float yvel) {
		// With peekTop 1200 and hiddenTop 1800, halfwayUp is 1500 and bottomSliver is 600. A
		// release with no vertical velocity at top 1600 hides the sheet, at 900 peeks, and at 400
		// expands.
		final int halfwayUp = sheet.peekTop + ((sheet.hiddenTop - sheet.peekTop) / 2);
		final int bottomSliver = sheet.peekTop / 2;
		int finalTop;
		// With hiddenTop 1800, any downward fling from a top of 360 or more hides the sheet before
		// the expanded-to-peek case is checked.
		if (yvel > 0 && sheet.sheetTop >= sheet.hiddenTop / 5) {
			// Swipe down below the upper fifth
			finalTop = sheet.hiddenTop;
		} else if (yvel > 0 && sheet.sheetTop < sheet.peekTop) {
			// Swipe down from expanded
			finalTop = sheet.peekTop;
		} else if (yvel < 0 && sheet.sheetTop >= sheet.peekTop) {
			// Swipe up from peek
			finalTop = sheet.peekTop;
		} else if (yvel < 0 && sheet.sheetTop < sheet.peekTop) {
			// Swipe up from expanded
			finalTop = sheet.expandedTop;
		} else if (sheet.sheetTop > halfwayUp) {
			finalTop = sheet.hiddenTop;
		} else if (sheet.sheetTop > bottomSliver) {
			finalTop = sheet.peekTop;
		} else {
			finalTop = sheet.expandedTop;
		}

		// Settle into view
		if (sheet.dragHelper.settleCapturedViewAt(0, finalTop)) {
			// The settle animation is continued frame by frame by SheetLayout.computeScroll after
			// this invalidate.
			ViewCompat.postInvalidateOnAnimation(sheet);
		}
	}
}
