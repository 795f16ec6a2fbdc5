/*
 * Incoming-call control panel with two layouts. The two-button bar has answer and reject buttons
 * that are slid toward the centre. The three-button bar serves a second call with hang up and
 * answer, hold and answer, and reject. Above the bar sits an optional reject-message header that
 * can be dragged up to reveal a message list. This view holds all shared state (resting positions,
 * heights, drag flags, arrow timers), and the helper listeners and runnables read and write it
 * directly, reporting outcomes through GlowPadListener. In simple mode the header, message list
 * and layout tracking are not built.
 */
package com.orange.incallui.widget.glowpad;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialog.IndexClickListener;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.TextDirectionUtils;

import java.util.ArrayList;
import java.util.List;

public class ODGlowPadView extends LinearLayout {

    private static final String TAG = ODGlowPadView.class.getSimpleName();

    /**
     * Number and name of the waiting call, set by setWaitingCall. showAnswerChoices needs both
     * this number and activeNumber before it offers its dialog.
     */
    private String waitingNumber;
    private String waitingName;

    TextView messageText;
    private Activity activity;
    GlowPadListener callListener;

    private Dialog2 dialog;

    private View messageLayout;
    private ListView messageList;

    private View acceptRejectLayout;

    private View twoButtonLayout;
    ImageView answerButton;
    ImageView rejectButton;
    ImageView rightArrow1;
    ImageView rightArrow2;
    ImageView rightArrow3;
    ImageView leftArrow1;
    ImageView leftArrow2;
    ImageView leftArrow3;

    private View threeButtonLayout;

    /**
     * Number of the call already in progress, set by showSecondCallBanner and read by the
     * hang-up-and-answer listener.
     */
    String activeNumber;
    private String activeName;
    TextView slideText;

    /**
     * expanded picks the height onMeasure applies. slideCompleted blocks further slide handling
     * once answer or reject has fired. dragging suspends that height snapping while the header is
     * being dragged.
     */
    boolean expanded = false;
    boolean slideCompleted = false;
    boolean dragging = false;
    Handler handler = new Handler();
    /**
     * fullHeight is the display height minus the status bar. reducedHeight is the collapsed
     * height, which the layout listener later raises to fit the header and buttons.
     */
    int fullHeight = 0;
    int reducedHeight = 0;

    /**
     * Resting x positions of the slide buttons, captured on layout. While answerStartX is +0.0f
     * the drags and restoreSliders treat the positions as not yet known.
     */
    float rejectStartX;
    float answerStartX = 0;
    float answerTouchOffset;
    float rejectTouchOffset;
    /**
     * Halfway between the two resting positions: the point each button must reach to complete its
     * slide.
     */
    float midX;
    /**
     * Resting y of the message list, captured once it is non-zero. The list is then shifted up by
     * however much the pad is shorter than fullHeight, so it slides in as the pad grows.
     */
    private float messageListBaseY = 0;
    /**
     * True while an arrow chain is scheduled, so showArrows never starts a second, overlapping
     * chain.
     */
    private boolean arrowsAnimating = false;
    private MessageAdapter messageAdapter;
    /**
     * Half the height range; header drags longer than this flip expanded on release.
     */
    float dragThreshold;
    float dragStartY;
    float lastDragY;

    boolean simpleMode;

    /**
     * Dims a three-button item while it is pressed and restores it on any other action. Returning
     * false lets the click listener still receive the tap.
     */
    private OnTouchListener dimOnTouchListener = (v, e) -> {
        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            v.setAlpha(0.6f);
        }
        else {
            v.setAlpha(1);
        }
        return false;
    };

    /**
     * Arrow steps, each posted 250 ms after the previous one on handler. resumeArrows clears the
     * flag and calls showArrows, so the reveal loops until stopArrowAnimation.
     */
    private Runnable showFirstArrows = new ShowFirstArrowsRunnable(this);

    Runnable showSecondArrows = new ShowSecondArrowsRunnable(this);

    Runnable showThirdArrows = new ShowThirdArrowsRunnable(this);
    Runnable resumeArrows = () -> {
        arrowsAnimating = false;
        showArrows();
    };

    private OnTouchListener rejectMessageDragListener = new RejectMessageDragListener(this);

    private OnTouchListener answerDragListener = new AnswerDragListener(this);

    private OnTouchListener rejectDragListener = new RejectDragListener(this);

    private AdapterView.OnItemClickListener messageClickListener = new MessageItemClickListener(this);

    private OnClickListener hangupAnswerListener = new HangupAnswerListener(this);

    private OnClickListener holdAnswerListener = new HoldAnswerListener(this);

    private OnClickListener rejectClickListener = new RejectClickListener(this);

    public ODGlowPadView(Context context) {
        this(context, null, 0);
    }

    public ODGlowPadView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * simpleMode is read before initViews, which depends on it to skip building the header and
     * list.
     */
    public ODGlowPadView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        simpleMode = UserSettingsManager.getInstance().isAccessibleCallScreen();
        initViews(context);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        if (!simpleMode) {
            // Places the list just below the header, sized to fullHeight - reducedHeight, the
            // space the pad gains when expanded.
            int messageLayoutHeight = messageLayout.getHeight();
            messageList.layout(l, messageLayoutHeight, r, messageLayoutHeight + fullHeight - reducedHeight);

            // Resting positions are re-captured only when the bounds changed. Buttons at 40 and
            // 440 give midX 240; fullHeight 1800 and reducedHeight 300 give dragThreshold 750.
            if (changed) {
                answerStartX = answerButton.getX();
                rejectStartX = rejectButton.getX();
                midX = (answerStartX + rejectStartX) / 2;
                dragThreshold = (fullHeight - reducedHeight) / 2.0f;
            }
            // Repeats on each layout until the list reports a non-zero y.
            if (Float.floatToRawIntBits(messageListBaseY) == 0) {
                //triggered on first show
                messageListBaseY = messageList.getY();
                messageList.getLayoutParams().height = fullHeight - reducedHeight;
                if (Float.floatToRawIntBits(messageListBaseY) != 0) {
                    messageList.setY(messageListBaseY - fullHeight + getLayoutParams().height);
                }
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // Outside a drag, the height is forced to the snap target; during a drag,
        // RejectMessageDragListener sets it. Either way the list offset is refreshed, so collapsed
        // at 300 of 1800 the list sits 1500 px above its base.
        if (!dragging) {
            if (expanded) {
                getLayoutParams().height = fullHeight;
            }
            else {
                getLayoutParams().height = reducedHeight;
            }
        }
        if (Float.floatToRawIntBits(messageListBaseY) != 0) {
            messageList.setY(messageListBaseY - fullHeight + getLayoutParams().height);
        }
    }

    public boolean isDialogShowing() {
        return dialog != null && dialog.isShowing();
    }

    /**
     * Clearing the reference makes isDialogShowing false and lets a later showAnswerChoices build
     * a new dialog.
     */
    private void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }
    /**
     * With animation on, hides all six arrows and starts the stepped reveal after 250 ms. With
     * animation off, shows all six at once. Does nothing in simple mode.
     */
    final void showArrows() {
        if (!simpleMode) {
            if (DialerPreferences.getInstance().isAnimationEnabled()) {
                if (!arrowsAnimating) {
                    arrowsAnimating = true;

                    rightArrow1.setVisibility(INVISIBLE);
                    rightArrow2.setVisibility(INVISIBLE);
                    rightArrow3.setVisibility(INVISIBLE);

                    leftArrow1.setVisibility(INVISIBLE);
                    leftArrow2.setVisibility(INVISIBLE);
                    leftArrow3.setVisibility(INVISIBLE);

                    handler.postDelayed(showFirstArrows, 250);
                }
            }
            else {
                rightArrow1.setVisibility(VISIBLE);
                rightArrow2.setVisibility(VISIBLE);
                rightArrow3.setVisibility(VISIBLE);

                leftArrow1.setVisibility(VISIBLE);
                leftArrow2.setVisibility(VISIBLE);
                leftArrow3.setVisibility(VISIBLE);
            }
        }
    }

    /**
     * Removes every pending step, including resumeArrows, so the chain cannot restart, then hides
     * the arrows. Each slide calls this on touch down.
     */
    final void stopArrowAnimation() {
        if (arrowsAnimating) {
            arrowsAnimating = false;
            handler.removeCallbacks(showFirstArrows);
            handler.removeCallbacks(showSecondArrows);
            handler.removeCallbacks(showThirdArrows);
            handler.removeCallbacks(resumeArrows);

            rightArrow1.setVisibility(INVISIBLE);
            rightArrow2.setVisibility(INVISIBLE);
            rightArrow3.setVisibility(INVISIBLE);

            leftArrow1.setVisibility(INVISIBLE);
            leftArrow2.setVisibility(INVISIBLE);
            leftArrow3.setVisibility(INVISIBLE);
        }
    }

    /**
     * When both an active and a waiting number are known, a non-cancelable dialog asks which call
     * to end. Otherwise it goes straight to hold and answer.
     */
    final void showAnswerChoices() {
        if (!TextUtils.isEmpty(activeNumber) && !TextUtils.isEmpty(waitingNumber)) {
            String forName1 = activeName;
            String forName2 = waitingName;
            // Names that are phone numbers are normalized for display before they go into the
            // labels.
            if (TextDirectionUtils.isPhoneNumber(forName1)) {
                forName1 = PhoneNumberFormatter.normalizeDisplayNumber(forName1);
            }
            if (TextDirectionUtils.isPhoneNumber(forName2)) {
                forName2 = PhoneNumberFormatter.normalizeDisplayNumber(forName2);
            }

            List choices = new ArrayList(3);
            choices.add(getContext().getString(
                    R.string.receiveCallScreen_end_call, forName1));
            choices.add(getContext().getString(
                    R.string.receiveCallScreen_end_call, forName2));
            choices.add(getContext().getString(R.string.receiveCallScreen_end_calls));

            DialogBuilder builder = new DialogBuilder(activity);
            builder.setTitle(R.string.receiveCallScreen_answer_call);
            builder.setCancelable(false, null);
            // Indices 0 and 1 pass the number named in the matching label, and index 2 passes both
            // numbers. Any other index falls back to hold and answer.
            builder.setItems(choices, (IndexClickListener) choice -> {
                switch (choice) {
                    case 0:
                        callListener.answerEndingCalls(activeNumber, null);
                        break;
                    case 1:
                        callListener.answerEndingCalls(waitingNumber, null);
                        break;
                    case 2:
                        callListener.answerEndingCalls(activeNumber, waitingNumber);
                        break;
                    default:
                        callListener.holdAndAnswer();
                        break;
                }
            });
            dialog = builder.build();
            dialog.show();
        }
        else {
            callListener.holdAndAnswer();
        }
    }

    /**
     * Setting slideCompleted stops the reject drag from moving further and keeps its release from
     * sliding the button back.
     */
    final void rejectCall2() {
        callListener.rejectCall();
        slideCompleted = true;
    }

    /**
     * Closes any choice dialog and stops the arrow chain; it does not move the buttons, which
     * restoreSliders does.
     */
    public void reset() {
        dismissDialog();
        stopArrowAnimation();
    }

    /**
     * Runs only after layout has captured resting positions. It returns both buttons, collapses
     * the pad and restarts the arrows so the slides work again.
     */
    public void restoreSliders() {
        if (Float.floatToRawIntBits(answerStartX) != 0) {
            slideCompleted = false;
            expanded = false;
            answerButton.setX(answerStartX);
            rejectButton.setX(rejectStartX);
            showArrows();
        }
    }

    /**
     * Stores the waiting call and shows the two-button slide bar.
     */
    public void setWaitingCall(String number, String waitingName) {
        this.waitingNumber = number;
        this.waitingName = waitingName;
        twoButtonLayout.setVisibility(VISIBLE);
        threeButtonLayout.setVisibility(GONE);
    }

    /**
     * Stores the active call, swaps to the three-button bar and logs that the second-call banner
     * was displayed.
     */
    public void showSecondCallBanner(String activeNumber, String waitingName) {
        this.activeNumber = activeNumber;
        activeName = waitingName;
        twoButtonLayout.setVisibility(GONE);
        threeButtonLayout.setVisibility(VISIBLE);
        Analytics.getInstance().trackEvent(getContext(), CoreTag.Event.SECOND_CALL_BANNER_DISPLAYED);
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    protected void setCallListener(GlowPadListener callListener) {
        this.callListener = callListener;
    }

    /**
     * null hides the header; any other list is shown and handed to the adapter. Ignored in simple
     * mode, where the header does not exist.
     */
    public void setRejectMessages(List rejectMessages) {
        if (!simpleMode) {
            if (rejectMessages != null) {
                messageLayout.setVisibility(VISIBLE);
                messageAdapter.setItems(rejectMessages);
            }
            else {
                messageLayout.setVisibility(GONE);
            }
        }
    }

    private void initViews(Context context) {

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.od_glow_pad, this);

        if (!simpleMode) {
            messageLayout = findViewById(R.id.reject_message_layout);
            messageLayout.setVisibility(GONE);
            messageLayout.setOnTouchListener(rejectMessageDragListener);
            messageText = findViewById(R.id.reject_message_text);
            messageList = findViewById(R.id.reject_message_list);
            messageAdapter = new MessageAdapter();
            messageList.setAdapter(messageAdapter);
            messageList.setOnItemClickListener(messageClickListener);

            acceptRejectLayout = findViewById(R.id.acceptRejectLayout);
            // When the header or the button row changes size, reducedHeight becomes the larger of
            // the fixed bar height and their combined height. For example, a 120 px header over a
            // 200 px row, against a 250 px minimum, gives 320.
            acceptRejectLayout.addOnLayoutChangeListener((v, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom) -> {
                        int buttonHeight = (int) getResources().getDimension(R.dimen.glowpad_reduced_height);
                        int height1 = messageLayout.getHeight() + acceptRejectLayout.getHeight();
                        /*
                    skip layout passes where nothing has been measured yet
                     */
                        if (height1 > 0 && reducedHeight != Math.max(buttonHeight, height1)) {
                            // The pad and both children are asked to lay out again so the new
                            // collapsed height and the list offset take effect.
                            reducedHeight = Math.max(buttonHeight, height1);
                            getLayoutParams().height = reducedHeight;
                            requestLayout();
                            messageLayout.requestLayout();
                            acceptRejectLayout.requestLayout();
                        }
                    }
            );
        }

        twoButtonLayout = findViewById(R.id.od_glow_pad_2_buttons);
        twoButtonLayout.setVisibility(VISIBLE);

        answerButton = findViewById(R.id.answer_button);
        answerButton.setOnTouchListener(answerDragListener);
        // Keyboard path: Enter, on release, opens the same choices as completing the slide.
        answerButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_UP) {
                showAnswerChoices();
            }
            return false;
        });

        rejectButton = findViewById(R.id.reject_button);
        rejectButton.setOnTouchListener(rejectDragListener);
        // Enter rejects directly without the slide.
        rejectButton.setOnKeyListener((v, keyCode, event) -> {
            if (keyCode == KeyEvent.KEYCODE_ENTER) {
                rejectCall2();
            }
            return false;
        });

        rightArrow1 = findViewById(R.id.arrow_right_1);
        rightArrow2 = findViewById(R.id.arrow_right_2);
        rightArrow3 = findViewById(R.id.arrow_right_3);
        leftArrow1 = findViewById(R.id.arrow_left_1);
        leftArrow2 = findViewById(R.id.arrow_left_2);
        leftArrow3 = findViewById(R.id.arrow_left_3);

        // Starts the arrow hints in the constructor; showArrows does nothing in simple mode.
        showArrows();

        threeButtonLayout = findViewById(R.id.od_glow_pad_3_buttons);
        threeButtonLayout.setVisibility(GONE);

        View hangupAnswerButton = findViewById(R.id.hangup_answer_3_button);
        hangupAnswerButton.setOnClickListener(hangupAnswerListener);
        hangupAnswerButton.setOnTouchListener(dimOnTouchListener);

        View holdAnswerButton = findViewById(R.id.pause_answer_3_button);
        holdAnswerButton.setOnClickListener(holdAnswerListener);
        holdAnswerButton.setOnTouchListener(dimOnTouchListener);

        View rejectButton = findViewById(R.id.reject_3_button);
        rejectButton.setOnClickListener(rejectClickListener);
        rejectButton.setOnTouchListener(dimOnTouchListener);

        slideText = findViewById(R.id.od_glow_pad_slide_text);

        //get total height
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point size = new Point();
        wm.getDefaultDisplay().getSize(size);
        // The status bar height is looked up by its platform resource name; if it is not found, 0
        // is used and fullHeight is the whole display height.
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        resourceId = resourceId > 0 ? getResources().getDimensionPixelSize(resourceId) : 0;

        // For example, a 1920 px display with a 63 px status bar gives fullHeight 1857.
        fullHeight = size.y - resourceId;
        reducedHeight = (int) getResources().getDimension(R.dimen.glowpad_reduced_height);

    }
}
