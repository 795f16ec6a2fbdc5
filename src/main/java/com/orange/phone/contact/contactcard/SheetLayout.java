package com.orange.phone.contact.contactcard;

import androidx.core.view.MotionEventCompat;
import androidx.core.view.ViewCompat;
import androidx.customview.widget.ViewDragHelper;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ScrollView;

import com.orange.labs.dialler.R;

/**
 * A bottom sheet holding exactly one child, which slides between hidden, peek and expanded tops.
 * Vertical moves go either to the header, to the inner scrolling view, or to the drag.
 */
public class SheetLayout extends FrameLayout implements View.OnClickListener {

	private static final String TAG = SheetLayout.class.getSimpleName();

	ViewDragHelper dragHelper;

	View contentView;
	private View scrollTarget;
	private SheetHeaderView headerView;
	private float lastTouchY;

	int peekTop   = 0;
	int expandedTop; // TOP of CallCardPanel when visible at maximum height
	int hiddenTop;

	// Current top of the dragged content view.
	int sheetTop;

	private boolean contentScrolled = false;

	private int peekViewId;
	private int scrollTargetId;
	private int headerViewId;

	ContactCardCallback settleListener;
	SheetHideListener collapseListener;

	private float touchSlop;
	int dragState;

	public SheetLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public SheetLayout(Context context) {
		super(context, null);
	}

	public SheetLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		// Read styled attributes
		if (attrs != null) {
			TypedArray a =
					context.obtainStyledAttributes(attrs, R.styleable.SheetLayout, 0, 0);

			peekViewId = a.getResourceId(1, 0);
			scrollTargetId = a.getResourceId(2, 0);
			headerViewId = a.getResourceId(0, 0);

			a.recycle();

			// Figure touch slop
			DisplayMetrics dm = new DisplayMetrics();
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			wm.getDefaultDisplay().getMetrics(dm);
			// The touch slop is derived from screen density. For example, 500 ydpi gives a slop of
			// 2 pixels.
			touchSlop = dm.ydpi / 250;
		}
	}


	private int getScrollOffset() {
		if (scrollTarget == null) {
			return 0;
		}

		if (scrollTarget instanceof ScrollView) {
			ScrollView scroller = (ScrollView) scrollTarget;
			return scroller.getScrollY();

		} else if (scrollTarget instanceof ListView) {
			ListView scroller = (ListView) scrollTarget;
			// Estimates the scroll offset from the first visible row's height. This is exact only
			// when all rows are the same height.
			if (scroller.getChildCount() > 0) {
				ListAdapter adapter = scroller.getAdapter();
				if (adapter == null) {
					return 0;
				}
				// Get the height of the first cell in the ListView to find the overall height of each cell
				// (this will only be correct if all of the cells are the same height)
				View firstChild = scroller.getChildAt(0);
				int firstCellHeight = firstChild.getHeight();
				// Get the position of the first cell in the listView
				int firstCellPosition = scroller.getFirstVisiblePosition();
				// Multiplying this positions number by the cell height to get the approximate
				// overall height of all cells before it
				int distanceOfPrevCellsFromTop = firstCellPosition * firstCellHeight;
				// How far is the first cell already scrolled off of the top of the screen?
				int theFirstElemScrollYTop = firstChild.getTop();
				// Add the already showing first cell's 'overflow' amount to the sum of all the cells
				// that aren't showing before the first one
				return distanceOfPrevCellsFromTop - theFirstElemScrollYTop;
			} else {
				return 0;
			}
		}

		return 0;
	}

	private boolean isSheetShown() {
		return sheetTop < hiddenTop;
	}

	private boolean isTouchOnContent(MotionEvent ev) {
		int[] viewLocation = new int[2];
		contentView.getLocationOnScreen(viewLocation);
		final int bottomY = viewLocation[1] + contentView.getMeasuredHeight();
		final int topY = viewLocation[1];
		int y = (int) ev.getRawY();
		return y > topY && y < bottomY;
	}

	/**
	 * Slides the sheet to its peek position.
     */
	public void peek() {
		if (dragHelper.smoothSlideViewTo(contentView, 0, peekTop)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/**
	 * Hide the sheet. The collapse listener is notified when it is
	 * hidden.
	 */
	public void hide() {
		if (dragHelper.smoothSlideViewTo(contentView, 0, hiddenTop)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}


	/**
	 * Expand the sheet fully.
	 */
	public void expand() {
		// Settle into view
		if (dragHelper.smoothSlideViewTo(contentView, 0, expandedTop)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
		// Generate a no-op touch event to reset handling
		long downTime = SystemClock.uptimeMillis();
		// The synthetic down and move events reset lastTouchY and contentScrolled after a
		// programmatic expand.
		dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, 0, hiddenTop, 0));
		dispatchTouchEvent(MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_MOVE, 0, 0, 0));
	}


	@Override
	protected void onFinishInflate() {
		// The content view, drag and layout logic all assume a single child.
		if (getChildCount() != 1) {
			throw new IllegalStateException("CallSheetLayout must contain only one child!");
		}

        contentView = getChildAt(0);
		// Without a scroll target id, the content view itself is used as the scroll target.
		scrollTarget = scrollTargetId > 0 ? findViewById(scrollTargetId) : contentView;
		headerView = headerViewId > 0 ? (SheetHeaderView) findViewById(headerViewId) : null;

		dragHelper = ViewDragHelper.create(this, 1f, new SheetDragCallback(this));

        setOnClickListener(this);
		super.onFinishInflate();
	}


	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);

		// The layout is recomputed only while the sheet is hidden, so an open sheet keeps its
		// place through relayouts.
		if (!isSheetShown()) {
			hiddenTop = getHeight();
			expandedTop = hiddenTop - contentView.getHeight();

			// Calculate peek height
			View peekTopView = findViewById(peekViewId);
			// The peek position is used only when the peek view's bottom fits inside this layout.
			// Otherwise the previous peekTop is kept, initially 0.
			if (peekTopView != null && getBottomInSheet(peekTopView) <= getBottom()) {
				peekTop = hiddenTop - getBottomInSheet(peekTopView);
			}

			// Set the call card to the bottom of the screen.
			FrameLayout.LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
			int top = hiddenTop;
			int left = lp.leftMargin + getPaddingLeft();
			int right = left + contentView.getMeasuredWidth();
			int bottom = top + contentView.getMeasuredHeight();
			contentView.layout(left, top, right, bottom);
		}
	}

	private int getBottomInSheet(View child) {
		// Adds up the tops of ancestors up to this layout. A child that is not a descendant walks
		// to the root and fails the cast.
		return child.getBottom() + getTopInSheet((View)child.getParent());
	}

	private int getTopInSheet(View child) {
		if (child.getParent() == this) {
			return child.getTop();
		} else {
			return child.getTop() + getTopInSheet((View)child.getParent());
		}
	}

	public void setCollapseListener(SheetHideListener listener) {
		collapseListener = listener;
	}

	public void setSettleListener(ContactCardCallback listener) {
		settleListener = listener;
	}

	@Override
	public void computeScroll() {
		if (dragHelper.continueSettling(true)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	@Override
	public void onClick(View v) {
		// Hide the sheet
		if (dragHelper.smoothSlideViewTo(contentView, 0, hiddenTop)) {
			ViewCompat.postInvalidateOnAnimation(this);
		}
	}

	/*
	 * Determine whether the view should capture all touch events.
	 */
	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// While the inner content is scrolling, the drag is cancelled and events are left to the
		// child.
		if (contentScrolled) {
			dragHelper.cancel();
			return false;
		}

		int action = MotionEventCompat.getActionMasked(ev);
		// State 1: the content view is being dragged
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
				&& dragState == 1) {
			// Trigger position update
			dragHelper.processTouchEvent(ev);
			return true;
		}
		return dragHelper.shouldInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		try {
		// Malformed pointer data from the drag helper raises these exceptions. They are swallowed
		// so that the touch is simply dropped.
		dragHelper.processTouchEvent(ev);
		// Intercept touch events that occur inside the content view and send them to the
		// call sheet for processing. Pass the rest of the events to other views
		return (!isTouchOnContent(ev) && !super.onTouchEvent(ev)) ? false : true;
		}
		catch (IllegalArgumentException | ArrayIndexOutOfBoundsException e) {
			// Invalid touch events are ignored
			return false;
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		int action = MotionEventCompat.getActionMasked(ev);
		float y = ev.getY();

		switch (action) {
			case MotionEvent.ACTION_DOWN:
				contentScrolled = false;
				lastTouchY = y;
				break;

			case MotionEvent.ACTION_MOVE:
				float dY = y - lastTouchY;
				lastTouchY = y;

				// A finger moving down more than the slop scrolls the content back first. Only
				// when it is at the top does the header resize or the sheet drag.
				if (dY > touchSlop) {
					// Scrolled up (down swipe)
					if (getScrollOffset() > 0) {
						// Not scrolled to top
						// Consume event with content view
						contentScrolled = true;
						return super.dispatchTouchEvent(ev);

					} else if (contentScrolled){
						// Swipe started during pan
						// Send cancel event to content view
						MotionEvent evCopy = MotionEvent.obtain(ev);
						evCopy.setAction(MotionEvent.ACTION_CANCEL);
						super.dispatchTouchEvent(evCopy);
						evCopy.recycle();
						// Send down event to self
						ev.setAction(MotionEvent.ACTION_DOWN);
					}
					contentScrolled = false;

					// Expand header if possible
					if (headerView.resizeBy(dY)) {
						return true;
					} else {
						return this.onTouchEvent(ev);
					}
				} else if (dY < -touchSlop) {
					// Scrolled down (up swipe)
					if (sheetTop > expandedTop) {
						// Not fully expanded
						contentScrolled = false;
						return this.onTouchEvent(ev);

					} else if (headerView.resizeBy(dY)) {
						// Expand/collapse header
						return true;

					} else {
						// Scroll
						contentScrolled = true;
						return super.dispatchTouchEvent(ev);
					}
				} else {
					// Process other touch events normally
					return super.dispatchTouchEvent(ev);
				}

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (contentScrolled) {
					dragHelper.cancel();
				}
		}

		return super.dispatchTouchEvent(ev);
	}
}
