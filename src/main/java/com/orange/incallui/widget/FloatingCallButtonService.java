/*
 * Runs a draggable call bubble drawn over other apps while calls exist. onCreate inflates the
 * bubble hidden, starts the calling-icon animation, restores the saved position and adds the
 * bubble to the window with a touch listener. onStartCommand shows it, registers a call list
 * listener and loads the primary call's avatar. The listener stops the service once the call list
 * is empty, and onDestroy then stops the animation, removes the window and unregisters. The icon
 * cycle, touch and listener helpers reach directly into this class's package-visible fields.
 */
package com.orange.incallui.widget;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.orange.incallui.Call2;
import com.orange.incallui.CallListListener;
import com.orange.incallui.CallManager;
import com.orange.labs.dialler.R;
import com.orange.phone.contact.ContactCallHandler;
import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.settings.DialerPreferences;
import com.orange.incallui.widget.utils.FloatingCallPrefs;

public class FloatingCallButtonService extends Service {

    final static String TAG = FloatingCallButtonService.class.getSimpleName();

    /**
     * Shared with the touch listener, which repositions the bubble through this window manager on
     * each move.
     */
    View floatingView;
    WindowManager windowManager;
    private ImageView avatarView;

    /**
     * Persists the bubble's window offset; read in onCreate and written on each touch release.
     */
    FloatingCallPrefs positionStore;

    /**
     * The four calling icons that the cycle steps light one at a time, each step hiding the icon
     * lit before it.
     */
    ImageView callingIcon0;
    ImageView callingIcon1;
    ImageView callingIcon2;
    ImageView callingIcon3;
    /**
     * Created while the service is constructed and bound to that thread's looper; it runs the
     * animation steps.
     */
    Handler handler = new Handler();
    private CallManager callManager;
    /**
     * Replaced on every start command and sent by the touch listener when the bubble is tapped.
     */
    PendingIntent pendingIntent;

    private final CallListListener callListener = new FloatingCallListListener(this);

    /**
     * The four steps post one another every 250 ms in a loop, one to two to three to four and back
     * to one, so removing all four in stopIconAnimation is what ends the loop.
     */
    Runnable cycleStepOne = new IconCycleStepOne(this);

    Runnable cycleStepTwo = new IconCycleStepTwo(this);

    Runnable cycleStepThree = new IconCycleStepThree(this);

    Runnable cycleStepFour = new IconCycleStepFour(this);

    @Override
    public void onCreate() {
        super.onCreate();

        // inflate and configure view
        floatingView = LayoutInflater.from(this).inflate(R.layout.floating_widget, null);
        // Kept invisible until onStartCommand, so the bubble is not seen before a start request
        // arrives.
        floatingView.setVisibility(View.INVISIBLE);
        avatarView = floatingView.findViewById(R.id.iv_avatar);
        callingIcon0 = floatingView.findViewById(R.id.ic_float_calling0);
        callingIcon1 = floatingView.findViewById(R.id.ic_float_calling1);
        callingIcon2 = floatingView.findViewById(R.id.ic_float_calling2);
        callingIcon3 = floatingView.findViewById(R.id.ic_float_calling3);

        startIconAnimation();

        callManager = CallManager.getInstance();
        positionStore = new FloatingCallPrefs(this);

        // floating view configuration
        int flag;
        // Android O and later require TYPE_APPLICATION_OVERLAY for windows drawn over other apps;
        // older releases use TYPE_PHONE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            flag = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            flag = WindowManager.LayoutParams.TYPE_PHONE;
        }

        // FLAG_NOT_FOCUSABLE leaves key input with the app beneath; the window wraps the bubble's
        // size and supports a translucent background.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                flag,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                PixelFormat.TRANSLUCENT
        );

        // x and y are measured from the top and start edges, matching the clamping against 0 in
        // the touch listener.
        params.gravity = Gravity.TOP | Gravity.START;

        Point position = positionStore.getPosition();
        params.x = position.x;
        params.y = position.y;

        // add the view to the window.
        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        windowManager.addView(floatingView, params);

        // Floating action listener
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // The metrics are captured once here and kept by the listener, so the drag bounds do not
        // follow later display changes.
        windowManager.getDefaultDisplay().getMetrics(displayMetrics);
        floatingView.setOnTouchListener(
                new FloatingTouchListener(this, params, displayMetrics));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopIconAnimation();

        // if view is attached to the window, remove it.
        if (floatingView != null)
            windowManager.removeView(floatingView);

        // callManager is first assigned in onCreate, so this removal runs even when onStartCommand
        // never ran.
        if (callManager != null)
            callManager.removeListener(callListener);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Can run more than once per service instance; each run adds the listener again and reloads
     * the avatar of the current primary call.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Null when the intent or the extra is absent; a tap then only closes the bubble.
        pendingIntent = intent != null ? intent.getParcelableExtra("pendingIntent") : null;

        floatingView.setVisibility(View.VISIBLE);

        this.callManager = CallManager.getInstance();
        callManager.addListener(callListener);
        Call2 primary = callManager.getPrimaryCall();

        if (primary != null)
            showCall(primary);

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * With animations disabled all four icons are shown at once and nothing is posted; otherwise
     * all start hidden and step one runs after 250 ms.
     */
    private void startIconAnimation() {
        if (DialerPreferences.getInstance().isAnimationEnabled()) {
            callingIcon0.setVisibility(View.INVISIBLE);
            callingIcon1.setVisibility(View.INVISIBLE);
            callingIcon2.setVisibility(View.INVISIBLE);
            callingIcon3.setVisibility(View.INVISIBLE);

            // start from first icon
            handler.postDelayed(cycleStepOne, 250);
        } else {
            callingIcon0.setVisibility(View.VISIBLE);
            callingIcon1.setVisibility(View.VISIBLE);
            callingIcon2.setVisibility(View.VISIBLE);
            callingIcon3.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Removes every step because any one of them may be the pending callback, then hides all
     * icons.
     */
    private void stopIconAnimation() {
        handler.removeCallbacks(cycleStepOne);
        handler.removeCallbacks(cycleStepTwo);
        handler.removeCallbacks(cycleStepThree);
        handler.removeCallbacks(cycleStepFour);

        callingIcon0.setVisibility(View.INVISIBLE);
        callingIcon1.setVisibility(View.INVISIBLE);
        callingIcon2.setVisibility(View.INVISIBLE);
        callingIcon3.setVisibility(View.INVISIBLE);
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, FloatingCallButtonService.class);
    }

    /**
     * Uses cached contact data when available and loads it otherwise, then builds the avatar on a
     * background task.
     */
    private void showCall(Call2 call) {
        ContactDisplayData contactDisplayData = ContactCallHandler.getInstance(this).getContactInfo(call);
        if (contactDisplayData == null) {
            contactDisplayData = ContactCallHandler.loadContactInfo(this, call);
        }
        new FloatingAvatarLoader(this, avatarView).execute(contactDisplayData);
    }
}
