/*
 * A custom view that keeps a list of call types and sizes itself from their icons. Each
 * addCallType or setShowVideo call grows the stored width by the icon's intrinsic width plus a
 * margin, and raises the height to the tallest icon. onMeasure requests that size, and onDraw lays
 * the same icons out left to right from x 0, with the video icon last. Callers clear, then add
 * types, then set the video flag, as CallLogEntryBinder does.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.provider.CallLog;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws one icon per call type, side by side, for the calls a row stands for.
 */
public class CallTypeIconsView extends View {
    /**
     * Initial capacity 3 matches the most icons a row draws.
     */
    private final List<Integer> callTypes = new ArrayList<>(3);
    private final CallTypeIcons icons;
    private final int iconMargin;
    private boolean showVideo;
    /**
     * The desired size, grown as icons are added and reset to zero by clearCallTypes.
     */
    private int width;
    private int height;

    public CallTypeIconsView(Context context) {
        this(context, null);
    }

    public CallTypeIconsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        icons = new CallTypeIcons(context);
        // 2 dp in pixels, rounded: 4 at density 2.0, 5 at density 2.625.
        iconMargin = Math.round(2 * context.getResources().getDisplayMetrics().density);
    }

    public void clearCallTypes() {
        callTypes.clear();
        width = 0;
        height = 0;
        invalidate();
    }

    public void addCallType(int callType) {
        callTypes.add(callType);
        Drawable drawable = getCallTypeDrawable(callType);
        // Example: three 24 px icons with a 4 px margin give width 84, because the margin after
        // the last icon is counted too.
        width += drawable.getIntrinsicWidth() + iconMargin;
        height = Math.max(height, drawable.getIntrinsicHeight());
        invalidate();
    }

    /**
     * Adds the video icon after the call type icons.
     */
    public void setShowVideo(boolean showVideo) {
        this.showVideo = showVideo;
        if (showVideo) {
            width += icons.videoCallIcon.getIntrinsicWidth() + iconMargin;
            height = Math.max(height, icons.videoCallIcon.getIntrinsicHeight());
        }
        invalidate();
    }

    public int getCount() {
        return callTypes.size();
    }

    public int getCallType(int index) {
        return callTypes.get(index);
    }

    /**
     * Types 11 and 12 are Wi-Fi incoming and outgoing calls; rejected, blocked and the types 10
     * and 14 the app writes for blocked calls share the blocked icon.
     */
    private Drawable getCallTypeDrawable(int callType) {
        switch (callType) {
            case CallLog.Calls.INCOMING_TYPE:
            case CallLog.Calls.ANSWERED_EXTERNALLY_TYPE:
                return icons.inCallIcon;
            case CallLog.Calls.OUTGOING_TYPE:
                return icons.outCallIcon;
            case CallLog.Calls.VOICEMAIL_TYPE:
                return icons.voicemailIcon;
            case CallLog.Calls.REJECTED_TYPE:
            case CallLog.Calls.BLOCKED_TYPE:
            case 10:
            case 14:
                return icons.blockedCallIcon;
            case 11:
                return icons.vowifiInIcon;
            case 12:
                return icons.vowifiOutIcon;
            // Every other type, missed calls included, gets the missed icon.
            default:
                return icons.missedCallIcon;
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // resolveSize uses the spec's size for EXACTLY, the smaller of the two for AT_MOST, and
        // the stored size as is for UNSPECIFIED.
        setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int left = 0;
        for (Integer callType : callTypes) {
            left = drawIcon(canvas, getCallTypeDrawable(callType), left);
        }
        if (showVideo) {
            drawIcon(canvas, icons.videoCallIcon, left);
        }
    }

    private int drawIcon(Canvas canvas, Drawable drawable, int left) {
        int right = left + drawable.getIntrinsicWidth();
        // Each icon is drawn at its intrinsic size from the top edge; the returned x already
        // includes the margin before the next icon.
        drawable.setBounds(left, 0, right, drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return right + iconMargin;
    }
}
