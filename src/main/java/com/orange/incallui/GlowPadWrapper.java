/*
 * Adapts the glow-pad answer widget's gesture callbacks to an AnswerListener. Once inflation
 * finishes, the wrapper registers itself as the widget's call listener. Each action is then passed
 * straight to the matching listener method: answering while ending calls, rejecting, rejecting
 * with a message, holding and answering, or ending all calls.
 */
package com.orange.incallui;

import android.content.Context;
import android.util.AttributeSet;

import com.orange.incallui.widget.glowpad.GlowPadListener;
import com.orange.incallui.widget.glowpad.ODGlowPadView;

public class GlowPadWrapper extends ODGlowPadView implements GlowPadListener {

    private static final String TAG = GlowPadWrapper.class.getSimpleName();

    private AnswerListener listener;

    public GlowPadWrapper(Context context, AttributeSet attrs) {
        super(context, attrs);
        String text = "class created " + this;
    }

    public GlowPadWrapper(Context context) {
        super(context);
        String text = "class created " + this + " ";
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Registration happens after super.onFinishInflate, so the widget has finished its own
        // inflation setup first.
        setCallListener(this);
    }

    /**
     * This must be set before any gesture fires, because every callback dereferences listener
     * without a null check.
     */
    public void setListener(AnswerListener a_listener) {
        this.listener = a_listener;
    }

    @Override
    public void answerEndingCalls(String tag, String target) {
        listener.onAnswerEndingCalls(tag, target);
    }

    @Override
    public void rejectCall() {
        listener.onDecline(getContext());
    }

    @Override
    public void rejectWithMessage(String message) {
        listener.onDeclineWithMessage(message);
    }

    @Override
    public void holdAndAnswer() {
        listener.onHoldAndAnswer();
    }

    @Override
    public void endAllCalls() {
        listener.onEndAllCalls();
    }

}
