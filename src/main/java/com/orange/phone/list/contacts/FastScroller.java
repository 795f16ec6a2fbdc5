/*
 * Turns a drag on the side handle into list positions. onTouchEvent starts a drag at or right of
 * the handle's left edge, and scrollTo maps the finger's height to an adapter position and moves
 * the handle and bubble with it. setUp must supply the adapter and layout manager first; until
 * then, or while the list is empty, touches get RelativeLayout's default handling.
 */
package com.orange.phone.list.contacts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.orange.labs.dialler.R;

/**
 * The handle at the side of the contacts list: dragging it scrolls the list and shows the
 * letter of the section reached in a bubble.
 */
public class FastScroller extends RelativeLayout {

    private TextView bubble;
    private View handle;
    private ContactsAdapter adapter;
    private LinearLayoutManager layoutManager;
    private boolean dragging;

    public FastScroller(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        bubble = (TextView) findViewById(R.id.fast_scroller_bubble);
        handle = findViewById(R.id.fast_scroller_handle);
    }

    void setUp(ContactsAdapter adapter, LinearLayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
        setVisibility(View.VISIBLE);
    }

    boolean isDragging() {
        return dragging;
    }

    void setBubbleText(String text) {
        bubble.setText(text);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (adapter == null || adapter.getItemCount() == 0) {
            return super.onTouchEvent(event);
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Only a touch on the handle's column starts a drag.
                if (event.getX() < handle.getLeft()) {
                    // Returning false on ACTION_DOWN declines the whole gesture, so the moves that
                    // follow are not delivered to this view.
                    return false;
                }
                dragging = true;
                bubble.setVisibility(View.VISIBLE);
                // fall through: the list follows the finger from the first touch
            case MotionEvent.ACTION_MOVE:
                scrollTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragging = false;
                bubble.setVisibility(View.INVISIBLE);
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    private void scrollTo(float y) {
        // The fraction is y over the height, clamped to 0..1. Example: height 1000 and 200 items,
        // y 500 gives position 100; y 1000 gives 200, held at 199 by the min below.
        float fraction = Math.max(0f, Math.min(1f, y / getHeight()));
        int count = adapter.getItemCount();
        int position = Math.min(count - 1, (int) (fraction * count));
        layoutManager.scrollToPositionWithOffset(position, 0);
        // Centres the handle on the finger, kept between 0 and the height minus the handle's
        // height; the bubble is then centred on the handle's top edge and never placed above 0.
        handle.setY(Math.min(getHeight() - handle.getHeight(), Math.max(0f, y - handle.getHeight() / 2f)));
        bubble.setY(Math.max(0f, handle.getY() - bubble.getHeight() / 2f));
        setBubbleText(adapter.getSectionLabel(position));
    }
}
