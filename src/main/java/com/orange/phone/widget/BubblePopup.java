/*
 * Shows a text bubble in a PopupWindow dropped down from an anchor view and keeps it aimed at and
 * attached to that anchor. Each constructor builds a BubbleView variant and then calls setup,
 * which creates the popup and reads the screen height. showFor shows a bubble without a close
 * button that dismisses itself after a delay. attachListeners registers scroll, layout and draw
 * listeners that move the popup with the anchor and fade it as the anchor goes down the screen.
 * Both skip showing when the "AnimationIsEnabled" preference is false, and a failed show
 * unregisters the listeners and dismisses the popup.
 */
package com.orange.phone.widget;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.PopupWindow;

import androidx.core.widget.PopupWindowCompat;

public class BubblePopup {

    private BubbleView bubbleView;
    private Context context;
    private PopupWindow popupWindow;
    private View anchorView;
    private int screenHeight;
    /**
     * -1 means no draw pass has recorded the anchor's starting on-screen Y yet; computeAlpha
     * measures the fade from that value.
     */
    private float initialAnchorY = -1f;
    /**
     * Last anchor Y seen, shared by the scroll and draw listeners so that each updates the popup
     * only when the anchor has moved.
     */
    private float anchorY;

    public BubblePopup(Context context, View anchorView, String description, boolean rtl) {
        BubbleView bubbleView = new BubbleView(context, description);
        bubbleView.setRtl(rtl);
        setup(context, anchorView, bubbleView);
    }

    public BubblePopup(Context context, View anchorView, String description, int color) {
        BubbleView bubbleView = new BubbleView(context, description, color);
        setup(context, anchorView, bubbleView);

    }

    public void hide() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public void setClickListener(BubbleClickListener clickListener) {
        if (this.bubbleView != null) {
            bubbleView.setOnCloseListener(clickListener);
        }
    }

    public BubblePopup(Context context, View anchorView, String description, int color, int bgResourceId, int pinColorId,
            int outlineColorId) {
        BubbleView bubbleView = new BubbleView(context, description, pinColorId, color, bgResourceId, outlineColorId);
        setup(context, anchorView, bubbleView);
    }

    private void setup(Context context, View anchorView, BubbleView bubbleView) {
        this.anchorView = anchorView;
        // Only the application context is kept; it serves the shared preferences and the window
        // service, never the views.
        this.context = context.getApplicationContext();
        this.bubbleView = bubbleView;
        popupWindow = new PopupWindow(this.bubbleView, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        loadScreenHeight(this.context);
    }

    public void dismissPopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    private void alignBubble() {
        int anchorLoc[] = new int[2];
        anchorView.getLocationOnScreen(anchorLoc);
        // Passes the anchor's width and on-screen X so the bubble can place its tail relative to
        // the anchor.
        bubbleView.positionTail(anchorView.getWidth(), anchorLoc[0]);
    }

    public void setPopupAlpha(float alpha) {
        // Ignored while the popup is hidden or released, so the alpha is not remembered for a
        // later show.
        if (popupWindow != null && popupWindow.isShowing()) {
            bubbleView.setAlpha(alpha);
        }
    }

    /**
     * Shows the popup and dismisses it after the given duration.
     *
     * @param duration the time in milliseconds before the popup is dismissed
     */
    public void showFor(int duration) {
        if (anchorView == null) {
            return;
        }

        // Bubbles shown this way lose their close button and rely on the timer below or an
        // explicit dismissal.
        bubbleView.hideCloseButton();

        // Mode 0 is MODE_PRIVATE; a missing flag counts as enabled, so the popup shows by default.
        SharedPreferences prefs = context.getSharedPreferences("TheDialler", 0);
        if (prefs.getBoolean("AnimationIsEnabled", true)) {
            // The show is deferred to the anchor's UI-thread queue, and the fields are checked
            // again because dismissAndRelease may null the popup before the runnable runs.
            anchorView.post(() -> {
                if (popupWindow != null && anchorView != null) {
                    showPopupSafely(popupWindow, anchorView, 0, 0, Gravity.CENTER);
                }
            });
        }
        bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        // The timed dismissal is scheduled even when showing was skipped; isShowing is then false
        // and it does nothing. For example, showFor(3000) dismisses about 3000 ms after the call,
        // not after the posted show.
        anchorView.postDelayed(() -> {
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        }, duration);
    }

    /**
     * Compares the anchor's getY, its position inside its parent, with the shared anchorY and
     * refreshes the popup only when they differ.
     */
    private ViewTreeObserver.OnScrollChangedListener scrollListener = () -> {
        if (popupWindow != null && popupWindow.isShowing()) {
            if(anchorView.getY() != anchorY) {
                anchorY = anchorView.getY();
                popupWindow.update();
            }
        }
    };

    /**
     * Removes itself, so the tail is placed once per registration; both showFor and
     * attachListeners register it.
     */
    private ViewTreeObserver.OnGlobalLayoutListener layoutListener = () -> {
        alignBubble();
        bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
    };

    // Keeps the popup attached to the anchor while it moves on screen and fades it as the anchor goes down.
    private ViewTreeObserver.OnDrawListener drawListener = () -> {
        int anchorViewLocationOnScreen[] = new int[2];
        anchorView.getLocationOnScreen(anchorViewLocationOnScreen);

        // The first draw pass records the starting Y, which becomes the full-opacity reference for
        // computeAlpha.
        if (initialAnchorY == -1f) {
            initialAnchorY = anchorViewLocationOnScreen[1];
        }

        if (anchorY != anchorViewLocationOnScreen[1]) {
            anchorY = anchorViewLocationOnScreen[1];
            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.update(anchorView, 0, 0, bubbleView.getWidth(), bubbleView.getHeight());
                // When the popup has flipped above the anchor for lack of room below, the bubble
                // is made fully transparent instead of being faded.
                if (popupWindow.isAboveAnchor()) {
                    bubbleView.setAlpha(0f);
                } else {
                    bubbleView.setAlpha(computeAlpha());
                }
            }
        }
    };

    /**
     * Fades linearly from 1 at the starting Y to 0 at the screen bottom: with screenHeight 2000
     * and initialAnchorY 500, an anchor at 1250 gives 750 / 1500 = 0.5. At or above the starting
     * Y, the current alpha is kept.
     */
    private float computeAlpha() {
        float alpha;
        if (anchorY > initialAnchorY) {
            alpha = (screenHeight - anchorY) / (screenHeight - initialAnchorY);
        } else {
            alpha = bubbleView.getAlpha();
        }
        return alpha;
    }

    /**
     * All three listeners are in place before the posted show runs.
     */
    public void attachListeners() {
        anchorView.getViewTreeObserver().addOnScrollChangedListener(scrollListener);
        bubbleView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        anchorView.getViewTreeObserver().addOnDrawListener(drawListener);

        SharedPreferences prefs = context.getSharedPreferences("TheDialler", 0);
        if (prefs.getBoolean("AnimationIsEnabled", true)) {
            anchorView.post(() -> {
                if (popupWindow != null && anchorView != null) {
                    showPopupSafely(popupWindow, anchorView, 0, 0, Gravity.CENTER);
                }
            });
        }
    }

    public void dismissAndRelease() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
        // After this, every popupWindow null check fails, so showing, hiding, alpha changes and
        // listener updates stop touching the popup, and this instance cannot show again.
        popupWindow = null;
    }

    private void loadScreenHeight(Context context) {
        // Height in pixels from Display.getSize on the default display; computeAlpha treats it as
        // the bottom of the fade.
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        screenHeight = size.y;
    }

    private void showPopupSafely(PopupWindow popup, View anchorView, int xPos, int yPos, int dir) {
        // If showing throws a RuntimeException, the listeners are removed and the popup is
        // dismissed, so nothing keeps reacting to a popup that never appeared.
        try {
            PopupWindowCompat.showAsDropDown(popup, anchorView, xPos, yPos, dir);
        } catch (RuntimeException e) {
            bubbleView.getViewTreeObserver().removeOnGlobalLayoutListener(layoutListener);
            ViewTreeObserver anchorViewVTO = this.anchorView.getViewTreeObserver();
            anchorViewVTO.removeOnScrollChangedListener(scrollListener);
            anchorViewVTO.removeOnDrawListener(drawListener);
            hide();
        }
    }
}
