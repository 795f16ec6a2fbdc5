/*
 * Runs the dial pad screen: key presses type into a digits field and play DTMF tones, each text
 * change refreshes the search fragment, the more menu, the tutorial hint and the SMS and delete
 * buttons, and the call buttons turn the digits into a call through InitiateCallUtil. onCreate
 * wires the views, picks one call button or two per-SIM buttons through usesDualSimUi, and passes
 * the launching intent to onNewIntent, which can fill the digits from a tel: URI or a
 * NUMBER_TO_DIAL extra. The tone generator lives from onStart to onStop, and every use of it is
 * synchronized on toneLock. onResume starts a contact lookup whose result is kept in
 * pendingNumber, and a call press on empty digits copies that value into the field. The dialpad
 * slides out when the list scrolls and back in from its own button, and back finishes the screen
 * only once the digits are empty or the pad is already hidden.
 */
package com.orange.phone.dialpad;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.telecom.PhoneAccountHandle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.FragmentActivity;

import lib.contacts.common.util.CountryIsoUtil;
import lib.phone.common.core.util.DigitsViewHelper;
import lib.phone.common.core.util.SplitTimer;

import com.orange.labs.dialler.R;
import com.orange.phone.SpecialCharSequenceMgr;
import com.orange.phone.TransactionSafeActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.dialog.VoicemailDialogFragment;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.list.search.ODDialpadSearchFragment;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.SecretMenuActivity;
import com.orange.phone.settings.dualsim.DualSimManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.themes.ThemedContextWrapper;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.CallCallback;
import com.orange.phone.util.CallRestrictions;
import com.orange.phone.util.ContactPhoneUtils;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.SphereRegistrar;
import com.orange.phone.util.StringUtils;
import com.orange.phone.widget.FabAnimator;
import com.orange.phone.widget.dialpad.DialpadView;

import java.util.ArrayList;
import java.util.List;

/**
 * Acts as the click, long-click, key, text and popup-menu listener for its own views, so onClick
 * and onLongClick dispatch on the view id.
 */
public class DialpadActivity extends TransactionSafeActivity implements View.OnClickListener, View.OnLongClickListener,
        View.OnKeyListener, TextWatcher, PopupMenu.OnMenuItemClickListener {

    /**
     * Volume given to the ToneGenerator on the DTMF stream; the system-stream path in onStart
     * computes its own volume instead.
     */
    private static final int TONE_RELATIVE_VOLUME = 80;

    /**
     * Extra put by startWithNumber and read by readNumberFromIntent; its string replaces the whole
     * content of the digits field.
     */
    private static final String NUMBER_TO_DIAL_EXTRA = "NUMBER_TO_DIAL";
    /**
     * Extra holding a Uri; only a tel: scheme fills the digits, and only on a fresh start or while
     * dialIntentPending is set.
     */
    private static final String PHONE_URI_EXTRA = "PHONE_URI_EXTRA";
    /**
     * Boolean extra that makes onNewIntent open the emergency numbers; it is removed once handled,
     * so it acts once per intent.
     */
    private static final String SHOULD_GO_TO_EMERGENCY_EXTRA = "SHOULD_GO_TO_EMERGENCY";

    /**
     * For this action handleIntentAction only makes the digits visible and reads no number.
     */
    private static final String DIAL_INTENT_ACTION = "com.orange.phone.action.DIAL";

    /**
     * Finishes the screen on any broadcast matching the filter registered in onCreate, which
     * covers Wi-Fi state changes and the contact-card call-started action; it is unregistered in
     * onDestroy.
     */
    private BroadcastReceiver stateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The last Wi-Fi state, handed over at registration, is no change.
            if (!isInitialStickyBroadcast()) {
                finish();
            }
        }
    };

    private static final Tag.Activity ACTIVITY_TAG = CoreTag.Activity.DIALPAD;

    private static final String TAG = DialpadActivity.class.getSimpleName();

    /**
     * Key code sent for the hash key; pressDigitKey maps it to tone 11.
     */
    private static final int DIAL_KEY_ID_HASH = 18;

    /**
     * playKeyTone passes this value straight to startTone as a tone, without the key-code mapping
     * of pressDigitKey.
     */
    private static final int DIAL_KEY_ID_CALL = 26;
    /**
     * Bundle key under which dialNumber reports a number starting with # or * to analytics.
     */
    private static final String PARAM_PAYLOAD = "code";
    /**
     * Key code for the star key; pressDigitKey maps it to tone 10.
     */
    private static final int DIAL_KEY_ID_STAR = 17;

    /**
     * Key code for key 0; pressDigitKey maps it to tone 0.
     */
    private static final int DIAL_KEY_ID_0 = 7;

    /**
     * Key code for key 1; pressDigitKey maps it to tone 1.
     */
    private static final int DIAL_KEY_ID_1 = 8;

    /**
     * Sent by a long press on key 0; it lies outside the tone mapping of pressDigitKey, so it
     * plays no tone and only goes to the digits field as a key-down.
     */
    private static final int DIAL_KEY_ID_OFFLINE_VOICEMAIL = 81;

    /**
     * Sent by the delete button; it plays no tone and is passed to the digits field's onKeyDown.
     */
    private static final int DIAL_KEY_ID_DELETE = 67;

    // Short code that opens the secret menu
    private static final String SECRET_MENU_SHORTCUT = "**##54266233##**";

    /**
     * True only from a fresh onCreate (no saved state) to the end of the first onResume; while it
     * is set, handleIntentUri accepts a tel: URI.
     */
    private boolean freshStart = false;

    /**
     * When set, onStop clears the digits once and resets this flag.
     */
    boolean clearDigitsOnStop;

    private DialpadView dialpadView;

    // view that holds the whole dialpad
    View dialpadContainer;

    private EditText digits;

    private ImageButton fabButton;

    private ImageButton fabSim1Button;

    private ImageButton fabSim2Button;

    private ImageView moreButton;

    private LinearLayout sendMessageButton;

    private PopupMenu moreMenu;

    private PopupMenu simPopupMenu;

    private View deleteButton;

    private TextView longClickTutorial;

    /**
     * Tracks whether the dialpad is shown. showDialpad and hideDialpad return early when it
     * already has the requested value, and handleBackAction reads it.
     */
    private boolean dialpadVisible = true;

    /**
     * Animates the single call button; it is created only when the dual-SIM layout is not used.
     */
    FabAnimator fabController;

    /**
     * Animates the first SIM button; it is created only in the dual-SIM layout.
     */
    FabAnimator fabSim1Controller;

    /**
     * Animates the second SIM button; it is created only in the dual-SIM layout.
     */
    FabAnimator fabSim2Controller;

    /**
     * Wraps the button that brings the dialpad back; it is created in both layouts.
     */
    FabAnimator dialpadFabController;

    // Fragment managing the callLog filtering
    ODDialpadSearchFragment searchFragment;

    /**
     * Set to true when the digits field has been filled from the tel: URI of an intent.
     * While it is set, {@link #afterTextChanged(Editable)} does not handle special codes.
     */
    private boolean digitsFilledByIntent;

    /** Whether the user default dtmf tone is enabled or not*/
    private boolean dtmfToneEnabled;
    /** Generator for the DTMF key tones. */
    private ToneGenerator toneGenerator;

    /**
     * Guards toneGenerator, which onStart creates, onStop releases, and startTone and stopTone
     * use.
     */
    private final Object toneLock = new Object();

    /**
     * Country ISO read once in onCreate; formatAndSetNumber uses it to format numbers taken from
     * tel: URIs.
     */
    private String countryCode;

    /** The length of DTMF tones in milliSecs */
    private static final int TONE_LENGTH_MS = 150;

    /**
     * Runs the contact lookup that each onResume starts.
     */
    private final LookupRunner lookupRunner = new LookupRunner();

    /**
     * Result of the latest lookup. It is cleared at each lookup start and in onPause, and
     * onCallPressed copies it into the digits when a call is pressed with empty digits.
     */
    private String pendingNumber = "";

    /**
     * Lets handleIntentUri accept a tel: URI after the fresh start is over; handleIntentAction
     * resets it once a URI has been used.
     */
    private boolean dialIntentPending = false;

    /**
     * Account taken from the launching intent's phone-account extra. When it is set, usesDualSimUi
     * returns false and updateFabIcon may use its slot for the button background.
     */
    private PhoneAccountHandle phoneAccountHandle;

    /**
     * {@inheritDoc}
     */
    @Override
    protected Tag.Activity getTrackingTag() {
        return ACTIVITY_TAG;
    }

    /**
     * Clearing the editable fires afterTextChanged, which resets the delete button, the hint and
     * the SMS button; nothing happens before onCreate has found the field.
     */
    public void clearDigits() {
        if (digits != null) {
            digits.getText().clear();
        }
    }

    /**
     * Returns 0 before onCreate has looked up the container, and the measured height is also 0
     * until a layout pass has run.
     */
    public int getDialpadHeight() {
        if (dialpadContainer == null) {
            return 0;
        }
        return dialpadContainer.getMeasuredHeight();
    }

    /**
     * The number reaches the field through onNewIntent and readNumberFromIntent when the new
     * activity handles its intent.
     */
    public static void startWithNumber(Context context, String number) {
        Intent intent = new Intent(context, DialpadActivity.class);
        intent.putExtra(NUMBER_TO_DIAL_EXTRA, number);
        ActivityHelper.startActivitySafe(context, intent);
    }

    /**
     * Look up the view and populate fields.
     *
     * Called only once when the activity is created.
     */
    @Override
    @SuppressLint("RestrictedApi")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps the soft keyboard hidden, because digits come from the on-screen keys.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.dialpad_layout);
        View root = findViewById(R.id.dialpad_root);
        root.setFitsSystemWindows(true);
        longClickTutorial = (TextView)findViewById(R.id.dialpad_long_click_tutorial);
        sendMessageButton = (LinearLayout) findViewById(R.id.dialpad_sms_button);
        sendMessageButton.setOnClickListener((View.OnClickListener) view -> {
                    Analytics.getInstance().trackEvent(DialpadActivity.this,
                            CoreTag.Event.SEND_MESSAGE_FROM_DIALPAD_BUTTON);
                    sendMessage();
                });

        searchFragment = (ODDialpadSearchFragment) getSupportFragmentManager()
                .findFragmentById(R.id.dialpad_search_fragment);
        // Scrolling the result list hides the dialpad and the long-click tutorial.
        searchFragment.setScrollCallback(() -> {
                    hideDialpad();
                    hideTutorial();
                });

        dialpadView = (DialpadView) findViewById(R.id.dialpad_view);
        dialpadContainer = findViewById(R.id.dialpad_container);

        dialpadView.setInputEnabled(true);

        digits = dialpadView.getDigits();

        digits.setKeyListener(DialpadKeyListener.INSTANCE);

        digits.setOnClickListener(this);
        digits.setOnKeyListener(this);
        digits.setOnLongClickListener(this);
        // The activity watches its own field; afterTextChanged drives the rest of the screen.
        digits.addTextChangedListener(this);
        digits.setElegantTextHeight(false);

        digits.setTextColor(getColor(R.color.cfont_01));

        DigitsViewHelper.configure(this, digits);

        // Check for the presence of the keypad
        View oneButton = findViewById(R.id.dialpad_key_1);
        if (oneButton != null) {
            setupDialpadKeyListeners(dialpadView);
        }

        // Delete button
        deleteButton = dialpadView.getDeleteButton();
        if (deleteButton != null) {
            deleteButton.setOnClickListener(this);
            deleteButton.setOnLongClickListener(this);
        }

        // The cursor stays hidden until the field is clicked or long-clicked, and pressDigitKey
        // hides it again when it sits at the end of the text.
        digits.setCursorVisible(false);


        final View fabContainer = findViewById(R.id.dialpad_floating_action_button_container);
        final View dualFabContainer = findViewById(R.id.dialpad_dual_floating_action_button_container);

        // Must be read before usesDualSimUi, which picks the dual layout only when no account came
        // with the intent.
        phoneAccountHandle = readPhoneAccountFromIntent();

        // The single layout shows one call button; the dual layout shows one button per SIM slot,
        // each with its own container and animator.
        if (!usesDualSimUi()) {
             fabContainer.setVisibility(View.VISIBLE);
             dualFabContainer.setVisibility(View.GONE);
            fabButton = (ImageButton) findViewById(R.id.dialpad_floating_action_button);
            fabButton.setOnClickListener(this);
            fabController = new FabAnimator(this, fabContainer, fabButton);
            fabController.showAnimated(500);
        } else {
            final Context multiServiceCtx = getApplicationContext();
            fabContainer.setVisibility(View.GONE);
            dualFabContainer.setVisibility(View.VISIBLE);

            final View dualFabContainer1 = findViewById(R.id.dialpad_dual_floating_action_button_container1);
            fabSim1Button = (ImageButton) findViewById(R.id.dialpad_dual_floating_action_buttonSim1);
            fabSim1Button.setOnClickListener(this);
            fabSim1Controller = new FabAnimator(this, dualFabContainer1, fabSim1Button);
            fabSim1Controller.showAnimated(500);
            // Each SIM container gets the background tinted for its slot; a null drawable keeps
            // the layout's own background.
            Drawable bg1 = getSimBackground(multiServiceCtx, "sim_1");
            if (bg1 != null) {
                dualFabContainer1.setBackground(bg1);
            }

            final View dualFabContainer2 = findViewById(R.id.dialpad_dual_floating_action_button_container2);
            fabSim2Button = (ImageButton) findViewById(R.id.dialpad_dual_floating_action_buttonSim2);
            fabSim2Button.setOnClickListener(this);
            fabSim2Controller = new FabAnimator(this, dualFabContainer2, fabSim2Button);
            fabSim2Controller.showAnimated(500);
            Drawable bg2 = getSimBackground(multiServiceCtx, "sim_2");
            if (bg2 != null) {
                dualFabContainer2.setBackground(bg2);
            }
        }

        View fabDialpadContainer = findViewById(R.id.dialpad_fab_dialpad_container);
        ImageButton fabDialpad = (ImageButton) findViewById(R.id.dialpad_fab_dialpad);
        fabDialpad.setOnClickListener(this);
        // The dialpad button controller is created here but not shown, since the pad starts
        // visible.
        dialpadFabController = new FabAnimator(this, fabDialpadContainer, fabDialpad);

        LinearLayout dialpadCloseButton = (LinearLayout) findViewById(R.id.dialpad_close_button);
        dialpadCloseButton.setOnClickListener((View.OnClickListener) view -> handleBackAction());

        // Set before onNewIntent, so a tel: URI is honoured on a fresh launch but not when the
        // activity is rebuilt from saved state.
        freshStart = savedInstanceState == null;

        countryCode = CountryIsoUtil.getCurrentCountryIso(this);

        if (savedInstanceState != null) {
            // Restores the flag saved in onSaveInstanceState, so special codes in an intent-filled
            // number stay unhandled after recreation.
            digitsFilledByIntent = savedInstanceState.getBoolean("pref_digits_filled_by_intent");
        }
        // The launching intent goes through the same code as later intents.
        onNewIntent(getIntent());

        // Create this locally, so it won't be recreated after every configuration change.
        ContextThemeWrapper contextWrapper = new ContextThemeWrapper(this, R.style.CallSheetPopupMenu);
        // canSendMessage is false in the dual-SIM layout, so setupFabMenu runs only when fabButton
        // exists.
        if (canSendMessage()) setupFabMenu(contextWrapper);
        setupMoreMenu(contextWrapper);

        // Registering after the views are built; the sticky Wi-Fi state delivered at once is
        // skipped by the receiver.
        IntentFilter filter = new IntentFilter("android.net.wifi.WIFI_STATE_CHANGED");
        filter.addAction("com.orange.labs.dialler.ACTION_CALL_STARTED_FROM_CONTACT_CARD");
        registerReceiver(stateReceiver, filter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (stateReceiver != null) {
            unregisterReceiver(stateReceiver);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        long start = System.currentTimeMillis();
        // Builds the generator once per start. A RuntimeException from the constructor leaves it
        // null, and startTone then does nothing.
        synchronized (toneLock) {
            if (toneGenerator == null) {
                try {
                    if (DeviceUtil.useSystemStreamForDtmf()) {
                        AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
                        if (audioManager != null) {
                            int volume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
                            // The system stream volume is scaled by 3, so a stream volume of 5
                            // gives 15.
                            toneGenerator = new ToneGenerator(AudioManager.STREAM_SYSTEM, volume * 3);
                        }
                    } else {
                        toneGenerator = new ToneGenerator(AudioManager.STREAM_DTMF, TONE_RELATIVE_VOLUME);
                    }
                } catch (RuntimeException e) {
                    String msg = "Exception caught while creating local tone generator: " + e;
                    toneGenerator = null;
                }
            }
        }
        long elapsed = System.currentTimeMillis() - start;
        if (elapsed > 50L) {
            String msg = "Time for ToneGenerator creation: " + elapsed;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        SplitTimer timer = SplitTimer.start("Dialpad.onResume");
        startContactLookup();
        timer.addSplit("qloc");
        // Runs before freshStart is cleared, so the first resume of a fresh launch can still take
        // a tel: URI.
        handleIntentAction(this);
        // The setting defaults to 1, so a missing value counts as tones enabled.
        dtmfToneEnabled = Settings.System.getInt(getContentResolver(),
                Settings.System.DTMF_TONE_WHEN_DIALING, 1) == 1;
        timer.addSplit("dtwd");
        timer.addSplit("hptc");
        timer.addSplit("fdin");
        timer.addSplit("hnt");
        updateDeleteButton();
        timer.addSplit("bes");
        timer.dumpIfSlow(TAG, 50);
        freshStart = false;
        // The call button icons are refreshed on every resume.
        updateFabIcon();
    }

    @Override
    public void onPause() {
        super.onPause();
        stopTone();
        // Drops the lookup result so an old value cannot be pasted; the next onResume starts a new
        // lookup.
        pendingNumber = "";
        SpecialCharSequenceMgr.cleanup();
    }

    /**
     * True when there are several spheres or SphereManager is ready, and never in the dual-SIM
     * layout; it gates the SIM menu and the tutorial hint.
     */
    private boolean canSendMessage() {
        return (SphereManager.getInstance().hasMultipleSpheres() ||
                SphereManager.getInstance().isReady()) && !usesDualSimUi();
    }

    /**
     * True when at least one activity handles the configure-voicemail action; the result is passed
     * to the voicemail dialog.
     */
    private boolean isVoicemailConfigurable() {
        Intent voicemailIntent = new Intent("android.telephony.action.CONFIGURE_VOICEMAIL");
        List<ResolveInfo> list =
                getPackageManager().queryIntentActivities(voicemailIntent, PackageManager.MATCH_DEFAULT_ONLY);
        return list.size() > 0;
    }

    /**
     * Only an Enter key-down on the digits field is consumed. It dials with the single call button
     * id, so dialNumber uses the intent's account or the current sphere's accounts.
     */
    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // If the user just hit the enter button, place a call
        if (v.getId() == R.id.digits && keyCode == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN) {
            dialFromKey(R.id.dialpad_floating_action_button);
            return true;
        }
        return false;
    }

    @Override
    public void onSaveInstanceState(Bundle out) {
        super.onSaveInstanceState(out);
        // Saved so onCreate can restore it after recreation.
        out.putBoolean("pref_digits_filled_by_intent", digitsFilledByIntent);
    }

    @Override
    public void afterTextChanged(Editable input) {
        // Special codes are checked only when the text was not filled from a tel: URI. A handled
        // code clears the field, which re-enters this method with empty text and resets
        // digitsFilledByIntent.
        if (!digitsFilledByIntent && SpecialCharSequenceMgr.handleCode(this, input.toString(), digits)) {
            digits.getText().clear();
        }
        // Read after the possible clear, so the rest works on the current text.
        String text = digits.getText().toString();
        if (isDigitsEmpty()) {
            digitsFilledByIntent = false;
            digits.setCursorVisible(false);
            showMoreButton(false);
        } else if (EmergencyNumbers.isEmergencyNumber(this,text)) {
            showMoreButton(false);

        } else {
            // The anonymous-call and send-message items follow the current service state on each
            // edit.
            if (moreMenu != null) {
                ServiceBase anonymousService = MultiServiceConfig.getInstance().anonymousService;
                moreMenu.getMenu().findItem(R.id.anonymous_call).setVisible(anonymousService.isEnabled());
                moreMenu.getMenu().findItem(R.id.send_message)
                        .setVisible(SphereManager.getInstance().isEnabled());
            }
            showMoreButton(true);
        }

        if (searchFragment != null) {
            // The search fragment gets the raw text through setQuery2 and the
            // SpamTableManager-normalized text through setQuery.
            String normalizeInputCallLogNumber = SpamTableManager.normalize(text, SpamTableManager.DIALPAD_FORMAT);
            searchFragment.setQuery2(text);
            searchFragment.setQuery(normalizeInputCallLogNumber);
        }
        // The hint and the SMS and delete buttons are refreshed after every edit, including
        // clears.
        updateTutorialVisibility();
        updateSmsButtonVisibility();

        updateDeleteButton();
    }

    @Override
    public void beforeTextChanged(CharSequence input, int start, int count, int after) {}

    @Override
    public void onTextChanged(CharSequence input, int start, int before, int changeCount) {}

    /**
     * As a convenience, we handle newIntent() events the same way that
     * onCreate() does, since most of the same work needs to happen.
     */
    @Override
    protected void onNewIntent(Intent newIntent) {
        super.onNewIntent(newIntent);
        if (newIntent == null) {
            return;
        }
        setIntent(newIntent);
        // handleIntentUri runs before readNumberFromIntent, so when an intent carries both extras
        // the NUMBER_TO_DIAL string ends up in the field.
        Bundle newExtras = newIntent.getExtras();
        if (newExtras != null) {
            handleIntentUri(newExtras);
            readNumberFromIntent();
        }
        // Open the emergency numbers when the intent asks for it.
        if (newIntent.getBooleanExtra(SHOULD_GO_TO_EMERGENCY_EXTRA, false)) {
            // Removing the extra before acting keeps a second pass over the same intent from
            // reopening the list.
            newIntent.removeExtra(SHOULD_GO_TO_EMERGENCY_EXTRA);
            if (searchFragment != null) {
                searchFragment.openEmergencyNumbers();
            }
        }
    }

    /**
     * setText fires afterTextChanged. This path does not set digitsFilledByIntent, so special
     * codes in the number are checked unless the flag is already set.
     */
    private void readNumberFromIntent() {
        Bundle args = getIntent().getExtras();
        if (args != null && args.containsKey(NUMBER_TO_DIAL_EXTRA)) {
            String digitString = args.getString(NUMBER_TO_DIAL_EXTRA);
            digits.setText(digitString);
        }
    }

    private CallCallback createCallCallback() {
        return new DialpadCallCallback(this);
    }

    /**
     * Keeps the previous handle when the intent or its extras are missing, and returns the field
     * it also updates.
     */
    private PhoneAccountHandle readPhoneAccountFromIntent() {
        Intent i = getIntent();
        if (i != null) {
            Bundle args = i.getExtras();
            if (args != null) {
                phoneAccountHandle = (PhoneAccountHandle) args.getParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE");
            }
        }
        return phoneAccountHandle;
    }

    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
    }

    /**
     * Reached from dialNumber when the digits are empty. A CDMA phone with a call in progress gets
     * a flash. Otherwise a pending lookup result is pasted into the field with the cursor at the
     * end, and no call is placed. With nothing pending only a tone plays.
     */
    private void onCallPressed() {
        if (isCdmaPhone() && isCallInProgress()) {
            // Add an empty URI because CallIntent requires a tel: URI
            // but what we really want to do is manufacture a flash hook.
            Intent intent = createEmptyFlashIntent();
            startActivity(intent);
        } else if (!TextUtils.isEmpty(pendingNumber)) {
            digits.setText(pendingNumber);
            digits.setSelection(digits.getText().length());
        } else {
            // CALL button clicked, but no number has been input, so do nothing.
            playKeyTone(DIAL_KEY_ID_CALL);
        }
    }

    /**
     * With digits on a visible pad, back hides the pad first, so a second back finishes. Back with
     * empty digits or a hidden pad finishes at once with the slide-out.
     */
    private void handleBackAction() {
        final boolean emptyNumber = digits.getText().length() <= 0;
        if (emptyNumber || !dialpadVisible) {
            finishWithAnimation(true);
        } else {
            hideDialpad();
            hideTutorial();
        }
    }

    /**
     * With an account that has a voicemail number, placeCall either shows the restricted dialog or
     * calls. Without one, the voicemail dialog appears only when calls are not restricted, so a
     * restricted user with no voicemail gets nothing.
     */
    private void handleVoicemailDial() {
        if (hasCallableAccount()) {
            placeCall(this, CallRestrictions.isRestricted(this));
        } else if (!CallRestrictions.isRestricted(this)) {
            VoicemailDialogFragment.show(getSupportFragmentManager(), isVoicemailConfigurable());
        }
    }

    private boolean isDigitsEmpty() {
        return digits.length() == 0;
    }

    private boolean hasDigitsView() {
        return digits != null;
    }

    /**
     * A SecurityException leaves the state idle, so the phone then counts as not in a call.
     */
    private boolean isCallInProgress() {
        int callState = TelephonyManager.CALL_STATE_IDLE;
        try {
            callState = getTelephonyManager().getCallState();
        } catch (SecurityException e) {
            // Ignore
        }
        return callState != TelephonyManager.CALL_STATE_IDLE;
    }

    /**
     * True as soon as one call-capable account has a voicemail number; no accounts or a
     * SecurityException give false.
     */
    private boolean hasCallableAccount() {
        try {
            List<PhoneAccountHandle> phoneAccounts = CallLogUtils.getCallCapableAccounts(this);
            for (PhoneAccountHandle handle : phoneAccounts) {
                if (ContactPhoneUtils.hasVoicemailNumber(this, handle)) {
                    return true;
                }
            }
        } catch (SecurityException e) {
            // Ignore
        }
        return false;
    }

    /**
     * Builds the call intent from an empty Uri and adds the flash extra; onCallPressed uses it
     * only for CDMA while a call is active.
     */
    private Intent createEmptyFlashIntent() {
        Intent intent = StringUtils.createCallIntent(Uri.parse(""), null);
        intent.putExtra("com.android.phone.extra.SEND_EMPTY_FLASH", true);
        return intent;
    }

    /**
     * The current digits are handed to StringUtils to build the SMS intent.
     */
    private void sendMessage() {
        ActivityHelper.startActivitySafe(this, StringUtils.createSmsIntent(digits.getText()));
    }

    private boolean isCdmaPhone() {
        return ((TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE)).getPhoneType() ==
                TelephonyManager.PHONE_TYPE_CDMA;
    }

    /**
     * Without contacts permission nothing is started and pendingNumber stays empty. The callback
     * ignores results arriving after the activity is finishing or destroyed; otherwise it stores
     * the result and refreshes the delete button.
     */
    private void startContactLookup() {
        pendingNumber = "";
        if (!PermissionUtils.hasContactsPermission(this)) {
            return;
        }

        LookupCallback callback = new LookupCallback(this, name -> {
            if(isFinishing() || isDestroyed()) return;
            pendingNumber = name;
            updateDeleteButton();
        });
        lookupRunner.execute(callback);
    }

    /**
     * Two call buttons appear only when no account came with the intent, SphereManager is ready,
     * one SIM per sphere is not in use, and no alias is selected.
     */
    private boolean usesDualSimUi() {
        // even if we have two account in current sphere if only one has been selected we must show
        // the layout with single fab
        return phoneAccountHandle == null
                && SphereManager.getInstance().isReady()
                && !DualSimManager.getInstance(this).isUsingOneSimPerSphere()
                && !SphereManager.getInstance().isAliasSelected();
    }

    /**
     * Shows the whole dialpad view when there is one, and the digits field alone otherwise;
     * without a digits field it does nothing.
     */
    private void showDigitsView() {
        if (!hasDigitsView()) {
            return;
        }
        if (null != dialpadView) {
            dialpadView.setVisibility(View.VISIBLE);
        } else {
            digits.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Portrait slides in from the bottom; landscape slides in from the left in RTL layouts and
     * from the right otherwise. Fill-after keeps the container where the animation ends.
     */
    private void showDialpad() {
        if (dialpadVisible) {
            return;
        }
        dialpadVisible = true;
        Animation anim;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
        } else {
            if (ActivityHelper.isRtlLayout()) {
                anim = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_in_left);
            } else {
                anim = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_in_right);
            }
        }

        anim.setFillAfter(true);
        anim.setAnimationListener(new ShowDialpadListener(this));

        dialpadContainer.startAnimation(anim);
    }

    private void hideDialpad() {
        // The pad stays in place while the emergency header is shown. Before sliding out, the
        // search fragment is stretched to the full screen height in portrait or the full width in
        // landscape.
        if (!dialpadVisible || searchFragment.isEmergencyHeaderShown() ) {
            return;
        }
        dialpadVisible = false;
        Animation anim;
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            searchFragment.setHeightToScreen();
            anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
        } else {
            searchFragment.setWidthToScreen();
            if (ActivityHelper.isRtlLayout()) {
                anim = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_out_left);
            } else {
                anim = AnimationUtils.loadAnimation(this, R.anim.dialpad_slide_out_right);
            }
        }

        anim.setFillAfter(true);
        anim.setAnimationListener(new HideDialpadListener(this));

        dialpadContainer.startAnimation(anim);
    }

    /**
     * Used by the anonymous-call menu item; passes pressFab as true to dialNumber.
     */
    private void dialFromButton(int id) {
        dialNumber(true, id);
    }

    /**
     * Used by the call buttons and the Enter key; passes pressFab as false to dialNumber.
     */
    private void dialFromKey(int id) {
        dialNumber(false, id);
    }

    /**
     * In the dual layout each SIM button takes its slot's icon with the active flag false, and
     * nothing else changes. In the single layout an intent account matching the first or second
     * account handle selects that slot for the background and icon. Any other case uses the
     * current sphere's id and active flag.
     */
    final void updateFabIcon() {
        String sphereAlias2 = null;
        String currentSim = null;

        if (usesDualSimUi()) {
            fabSim1Button.setImageResource(SphereManager.getSphereType(this, "sim_1", false));
            fabSim2Button.setImageResource(SphereManager.getSphereType(this, "sim_2", false));
            return;
        }

        boolean subIsActive = false;
        if (phoneAccountHandle != null) {
            // check if phone account correspond to sim1 or sim2
            if (phoneAccountHandle.equals(CallLogUtils.getFirstAccountHandle(this))) {
                currentSim = "sim_1";
                fabButton.setBackground(getSimBackground(getApplicationContext(), currentSim));
            } else if (phoneAccountHandle.equals(CallLogUtils.getSecondAccountHandle(this))) {
                currentSim = "sim_2";
                fabButton.setBackground(getSimBackground(getApplicationContext(), currentSim));
            }
            sphereAlias2 = currentSim;
        }

        if (sphereAlias2 == null) {
            // the phone account does not directly correspond to a slot so we use the active sphere logo
            final Sphere currentSphere = SphereManager.getInstance().getCurrentSphere();
            sphereAlias2 = currentSphere.getId2();
            subIsActive = currentSphere.isActive();
        }

        fabButton.setImageResource(SphereManager.getSphereType(this, sphereAlias2, subIsActive));
    }

    /**
     * Plays the DTMF tone of the pressed key and types the key into the digits field.
     * @param keyCode the code of the key pressed.
     */
    private void pressDigitKey(int keyCode) {
        switch (keyCode) {
            case 7:
                startTone(0, TONE_LENGTH_MS);
                break;
            case 8:
                startTone(1, TONE_LENGTH_MS);
                break;
            case 9:
                startTone(2, TONE_LENGTH_MS);
                break;
            case 10:
                startTone(3, TONE_LENGTH_MS);
                break;
            case 11:
                startTone(4, TONE_LENGTH_MS);
                break;
            case 12:
                startTone(5, TONE_LENGTH_MS);
                break;
            case 13:
                startTone(6, TONE_LENGTH_MS);
                break;
            case 14:
                startTone(7, TONE_LENGTH_MS);
                break;
            case 15:
                startTone(8, TONE_LENGTH_MS);
                break;
            case 16:
                startTone(9, TONE_LENGTH_MS);
                break;
            case 17:
                startTone(10, TONE_LENGTH_MS);
                break;
            case 18:
                startTone(11, TONE_LENGTH_MS);
                break;
            default:
                break;
        }

        // The key code is replayed as a key-down on the field, so it goes through the field's key
        // listener and fires afterTextChanged when the text changes.
        KeyEvent event = new KeyEvent(KeyEvent.ACTION_DOWN, keyCode);
        digits.onKeyDown(keyCode, event);

        // If the cursor is at the end of the text we hide it.
        final int length = digits.length();
        if (length == digits.getSelectionStart() && length == digits.getSelectionEnd()) {
            digits.setCursorVisible(false);
        }
    }

    private void updateDeleteButton() {
        // Enabled exactly when the field has text.
        boolean enabled = !isDigitsEmpty();
        deleteButton.setEnabled(enabled);
    }

    /**
     * The key code is used as the tone value directly, unlike in pressDigitKey.
     */
    private void playKeyTone(int keyCode) {
        startTone(keyCode, 150);
    }

    /**
     * Play a tone unless tones are disabled, a call is in progress or the ringer is silent or vibrating.
     * @param keyCode the {@link ToneGenerator} tone to play
     * @param duration the duration of the tone in milliseconds
     */
    private void startTone(int keyCode, int duration) {
        // if local tone playback is disabled, just return.
        if (!dtmfToneEnabled || isCallInProgress()) {
            return;
        }

        int ringerMode = ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).getRingerMode();
        if (ringerMode == AudioManager.RINGER_MODE_SILENT || ringerMode == AudioManager.RINGER_MODE_VIBRATE) {
            return;
        }

        // A null generator, outside onStart to onStop or after a failed creation, turns the call
        // into a no-op.
        synchronized(toneLock) {
            if (toneGenerator == null) {
                String msg = "playTone: mToneGenerator == null, tone: " + keyCode;
                return;
            }
            toneGenerator.startTone(keyCode,duration);//play with specfic duration
        }
    }

    /**
     * Does nothing when tones are disabled; otherwise it stops any running tone under toneLock.
     */
    private void stopTone() {
        if (!dtmfToneEnabled) {
            return;
        }

        synchronized(toneLock) {
            if (toneGenerator == null) {
                return;
            }
            toneGenerator.stopTone();
        }
    }

    /**
     * Create the SIM selection menu shown on a long click on the call button
     */
    @SuppressLint("RestrictedApi")
    private void setupFabMenu(ContextThemeWrapper contextWrapper){
        // The first item is the bold title, added before the sphere items.
        simPopupMenu = new PopupMenu(contextWrapper, fabButton);
        String simPopupMenuTitle = getString(R.string.generic_selectPhone_popup_title);
        SpannableString simPopupMenuTitleSpannable = new SpannableString(simPopupMenuTitle);
        simPopupMenuTitleSpannable.setSpan(new StyleSpan(Typeface.BOLD), 0, simPopupMenuTitle.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        simPopupMenu.getMenu().add(simPopupMenuTitleSpannable);
        // A long press shows the menu only when digits are entered, and then stores that the
        // tutorial should no longer appear. It consumes the press even when the digits are empty.
        fabButton.setOnLongClickListener((view) -> {
            if ( !TextUtils.isEmpty(digits.getText().toString())) {
                DialerPreferences.getInstance().setShouldDisplayDialpadLongPressTutorial(false);
                hideTutorial();
                simPopupMenu.show();
            }
            return true;
        });
        ((MenuBuilder)simPopupMenu.getMenu()).setOptionalIconsVisible(true);
        SphereRegistrar.addSphereMenuItems(getApplicationContext(), simPopupMenu);

        // Selecting an item calls the digits through the sphere matching the item id.
        simPopupMenu.setOnMenuItemClickListener(item -> {
            boolean result = SphereRegistrar.callSphereByHash(this,digits.getText().toString(),item.getItemId(),createCallCallback());
            return result;
        });
    }

    @SuppressLint("RestrictedApi")
    private void setupMoreMenu(ContextThemeWrapper contextWrapper) {
        // The menu is anchored on the digits field and handled by onMenuItemClick;
        // afterTextChanged sets which items are visible.
        moreMenu = new PopupMenu(contextWrapper, digits);
        moreMenu.inflate(R.menu.dialpad_more_menu);
        Menu menu = moreMenu.getMenu();
        ((MenuBuilder)menu).setOptionalIconsVisible(true);
        int color = getColor(R.color.cfont_02);
        menu.findItem(R.id.add_comma).getIcon().setTint(color);
        menu.findItem(R.id.send_message).getIcon().setTint(color);
        menu.findItem(R.id.anonymous_call).getIcon().setTint(color);
        moreMenu.setOnMenuItemClickListener(this);
        moreButton = (ImageView) findViewById(R.id.moreButton);
        moreButton.setOnClickListener((View.OnClickListener)view -> {
            moreMenu.show();
        });
    }

    private void showMoreButton(boolean showMoreButton) {
        if (moreButton != null) {
            moreButton.setVisibility(showMoreButton ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * The drawable comes from the activity, but its tint comes from a context themed with the
     * sphere index found for profileId, so each slot gets its own brand color.
     */
    private Drawable getSimBackground(Context ctx, String profileId) {
        Context c = new ThemedContextWrapper(ctx,
                SphereManager.getInstance().findIndex(profileId));
        Drawable bg = getDrawable(R.drawable.od_dialpad_fab_background);
        if (bg != null) {
            bg.setTint(c.getColor(R.color.cbrand_02));
        }
        return bg;
    }

    private boolean handleIntentUri(Bundle action) {
        // Accepts a Uri only on a fresh start or while dialIntentPending is set. A null bundle, a
        // missing Uri or another scheme returns false.
        if (! freshStart && ! dialIntentPending) {
            return false;
        }
        Uri uri = action == null
            ? null
            : (Uri) action.get(PHONE_URI_EXTRA);
        if (uri != null && "tel".equals(uri.getScheme())) {
            // Set before dialing, so afterTextChanged does not run special codes contained in the
            // URI.
            digitsFilledByIntent = true;
            dialUri(uri);
            return true;
        }
        return false;
    }

    public void dialUri(Uri uri) {
        // Non-ASCII digits become ASCII and keypad letters become digits, so tel:1-800-ABC gives
        // 1-800-222 before formatting for countryCode.
        String number = PhoneNumberUtils.replaceUnicodeDigits(uri.getSchemeSpecificPart());
        number = PhoneNumberUtils.convertKeypadLettersToDigits(number);
        formatAndSetNumber(number);
    }

    private void handleIntentAction(FragmentActivity a) {
        Intent intent = a.getIntent();
        // The DIAL action only shows the digits. Otherwise a tel: URI that was used shows them and
        // ends any pending dial intent.
        if (DIAL_INTENT_ACTION.equals(intent.getAction())) {
            showDigitsView();
        } else if (handleIntentUri(intent.getExtras())) {
            showDigitsView();
            dialIntentPending = false;
        }
    }

    /**
     * finish comes first. Then overridePendingTransition sets no enter animation and an exit slide
     * matching the layout side, or no exit animation when animate is false.
     */
    public void finishWithAnimation(boolean animate) {
        hideTutorial();
        finish();
        int transition = 0;
        if (animate) {
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                if (ActivityHelper.isRtlLayout()) {
                    transition = R.anim.dialpad_slide_out_left;
                } else {
                    transition = R.anim.dialpad_slide_out_right;
                }
            } else {
                transition =  R.anim.slide_out_bottom;
            }
        }
        overridePendingTransition(0, transition);
    }

    /**
     * With showDialog the restricted-call dialog appears and nothing is dialed; otherwise the
     * default account places the call.
     */
    public void placeCall(Context context, boolean showDialog) {
        if (showDialog) {
            InitiateCallUtil.showRestrictedDialog(this);
        } else {
            InitiateCallUtil.callWithDefaultAccount(context, createCallCallback());
        }
    }

    /**
     * Empty digits go to onCallPressed and voicemail numbers to handleVoicemailDial; anything else
     * is tracked for analytics and placed. The intent's phone-account extra chooses the account
     * when present. Otherwise the button decides: the SIM buttons use the first or second account
     * handle, and other ids use the current sphere's accounts.
     */
    private void dialNumber(boolean pressFab, int buttonId) {
        if (isDigitsEmpty()) {
            onCallPressed();
            return;
        }

        String number = digits.getText().toString();
        if (ContactPhoneUtils.isVoicemailNumber(this, number)) {
            handleVoicemailDial();
            return;
        }

        // #31# is tracked as an anonymous call; other numbers starting with # or * are sent to
        // analytics in full under PARAM_PAYLOAD.
        if (number.startsWith("#31#")) {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.ANONYMOUS_OUTGOING_CALL,
                    SphereBundles.newBundle());
        } else if (number.startsWith("#") || number.startsWith("*")) {
            Bundle b = new Bundle();
            b.putString(PARAM_PAYLOAD, number);
            Analytics.getInstance().trackEvent(this, CoreTag.Event.USSD_from_keyboard, b);
        }

        // Every number that gets this far is also counted as a dialpad call.
        Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.CALL_FROM_DIALPAD,
                SphereBundles.newBundle());
        // check if we were called from another application
        Bundle args = getIntent().getExtras();
        PhoneAccountHandle accountForExternalApp = null;
        boolean isEmergencyNumber = EmergencyNumbers.isEmergencyNumber(this, number);
        if (args != null) {
            accountForExternalApp =
                    (PhoneAccountHandle) args.getParcelable("android.telecom.extra.PHONE_ACCOUNT_HANDLE");
        }
        String msg = "handleDial number=" + number + " accountForExternalApp=" + accountForExternalApp;

        // The account from the intent takes priority over whichever button was pressed.
        if (accountForExternalApp != null) {
            InitiateCallUtil.placeCallWithHandle(this, accountForExternalApp, pressFab, number, createCallCallback());
            if( isEmergencyNumber) {
                Analytics.getInstance().trackEvent(this,
                        CoreTag.Event.EMERGENCY_NUMBER_CALLED_FROM_DIALPAD,
                        CoreTag.getEmergencyCallTagExtras(this, number, accountForExternalApp)
                );
            }
        } else {
            switch (buttonId) {
                case R.id.dialpad_dual_floating_action_buttonSim1: {
                    PhoneAccountHandle sim1AccountHandle = CallLogUtils.getFirstAccountHandle(this);
                    if ( isEmergencyNumber) {
                        Analytics.getInstance().trackEvent(this,
                                CoreTag.Event.EMERGENCY_NUMBER_CALLED_FROM_DIALPAD,
                                CoreTag.getEmergencyCallTagExtras(this, number, sim1AccountHandle)
                        );
                    }
                    InitiateCallUtil.placeCallFromDialer(this, number, pressFab, toAccountList(sim1AccountHandle), createCallCallback());
                    break;
                }
                case R.id.dialpad_dual_floating_action_buttonSim2: {
                    PhoneAccountHandle sim2AccountHandle = CallLogUtils.getSecondAccountHandle(this);
                    if ( isEmergencyNumber) {
                        Analytics.getInstance().trackEvent(this,
                                CoreTag.Event.EMERGENCY_NUMBER_CALLED_FROM_DIALPAD,
                                CoreTag.getEmergencyCallTagExtras(this, number, sim2AccountHandle)
                        );
                    }
                    InitiateCallUtil.placeCallFromDialer(this, number, pressFab, toAccountList(sim2AccountHandle), createCallCallback());
                    break;
                }
                default: {
                    if ( isEmergencyNumber) {
                        List<PhoneAccountHandle> phoneAccountHandleList = SphereManager.getInstance()
                                .getCurrentSphere().getAccounts();
                        PhoneAccountHandle phoneAccountHandle;
                        // For analytics, an emergency call is tagged with an account only when the
                        // current sphere has exactly one. With none or several it is tagged with
                        // null.
                        if (phoneAccountHandleList.size() != 1) {
                            phoneAccountHandle = null;
                        } else {
                            phoneAccountHandle = phoneAccountHandleList.get(0);
                        }
                        Analytics.getInstance().trackEvent(this,
                                CoreTag.Event.EMERGENCY_NUMBER_CALLED_FROM_DIALPAD,
                                CoreTag.getEmergencyCallTagExtras(this, number, phoneAccountHandle)
                        );
                    }
                    InitiateCallUtil.placeCallFromDialer(this, number, pressFab, SphereManager.getInstance().getCurrentSphere().getAccounts(), createCallCallback());
                }
            }
        }
    }

    /**
     * Wraps a found handle in a one-element list; a null handle falls back to all accounts of the
     * current sphere.
     */
    private List toAccountList(PhoneAccountHandle handle) {
        List list;
        if (handle != null) {
            list = new ArrayList();
            list.add(handle);
        } else {
            list = SphereManager.getInstance().getCurrentSphere().getAccounts();
        }
        return list;
    }

    private void hideTutorial() {
        // Looks the view up again and fades it out only when it is visible. The SMS button is
        // refreshed in every case, because it stays hidden while the tutorial shows.
        TextView tutorialView = ((TextView)findViewById(R.id.dialpad_long_click_tutorial));
        if (tutorialView.getVisibility() == View.VISIBLE) {
            tutorialView.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_out));
            tutorialView.setVisibility(View.GONE);
        }
        updateSmsButtonVisibility();
    }

    private void updateTutorialVisibility() {
        // The hint needs digits, canSendMessage and the stored preference. It fades in only when
        // not already visible, and any failed condition hides it.
        if(!TextUtils.isEmpty(digits.getText().toString())
                && canSendMessage() && DialerPreferences.getInstance().shouldDisplayDialpadLongPressTutorial()) {
            if (longClickTutorial.getVisibility() != View.VISIBLE) {
                longClickTutorial.startAnimation(AnimationUtils.loadAnimation(this, R.anim.fade_in));
                longClickTutorial.setVisibility(View.VISIBLE);
            }
        } else {
            hideTutorial();
        }
    }

    /**
     * SMS button is displayed only when digits are entered, the long click tutorial is hidden
     * and sms sending is enabled.
     */
    private void updateSmsButtonVisibility() {
        boolean textVisible = !TextUtils.isEmpty(digits.getText().toString());
        boolean isTutorialCurrentlyShown = (longClickTutorial.getVisibility() == View.VISIBLE);
        // Uses the same SphereManager.isEnabled check that shows the send_message menu item.
        boolean canSendSms = SphereManager.getInstance().isEnabled();
        boolean showSmsButton = textVisible && !isTutorialCurrentlyShown && canSendSms;
        sendMessageButton.setVisibility(showSmsButton ? View.VISIBLE : View.GONE);

    }

    @Override
    public void onStop() {
        super.onStop();

        // Releases the generator so the next onStart builds a new one; until then startTone does
        // nothing.
        synchronized (toneLock) {
            if (toneGenerator != null) {
                toneGenerator.release();
                toneGenerator = null;
            }
        }

        // One-shot: the flag is reset before the digits are cleared.
        if (clearDigitsOnStop) {
            clearDigitsOnStop = false;
            clearDigits();
        }
    }

    @Override
    public void onClick(View view) {
        // Digit keys become key codes for pressDigitKey, call buttons dial, the dialpad button
        // brings the pad back, and any other id is reported through Log.wtf.
        int id = view.getId();
        switch (id) {
            case R.id.dialpad_key_star: {
                pressDigitKey(DIAL_KEY_ID_STAR);
                break;
            }
            case R.id.dialpad_key_hash: {
                pressDigitKey(DIAL_KEY_ID_HASH);
                break;
            }
            case R.id.dialpad_floating_action_button:
            case R.id.dialpad_dual_floating_action_buttonSim1:
            case R.id.dialpad_dual_floating_action_buttonSim2: {
                // short code
                if( SECRET_MENU_SHORTCUT.equals(digits.getText().toString())){
                    Intent i= (new Intent(this, SecretMenuActivity.class));
                    startActivity(i);
                    break;
                }

                view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                // The button id is passed on so dialNumber can pick the account of that SIM.
                dialFromKey(id);
                break;
            }
            case R.id.dialpad_fab_dialpad: {
                showDialpad();
                updateTutorialVisibility();
                updateSmsButtonVisibility();
                break;
            }
            // Keys 0 to 9 send key codes 7 to 16 in order, so key 5 sends 12.
            case R.id.dialpad_key_0: {
                pressDigitKey(DIAL_KEY_ID_0);
                break;
            }
            case R.id.dialpad_key_1: {
                pressDigitKey(DIAL_KEY_ID_1);
                break;
            }
            case R.id.dialpad_key_2: {
                pressDigitKey(9);
                break;
            }
            case R.id.dialpad_key_3: {
                pressDigitKey(10);
                break;
            }
            case R.id.dialpad_key_4: {
                pressDigitKey(11);
                break;
            }
            case R.id.dialpad_key_5: {
                pressDigitKey(12);
                break;
            }
            case R.id.dialpad_key_6: {
                pressDigitKey(13);
                break;
            }
            case R.id.dialpad_key_7: {
                pressDigitKey(14);
                break;
            }
            case R.id.dialpad_key_8: {
                pressDigitKey(15);
                break;
            }
            case R.id.dialpad_key_9: {
                pressDigitKey(16);
                break;
            }
            case R.id.deleteButton: {
                pressDigitKey(DIAL_KEY_ID_DELETE);
                break;
            }
            case R.id.digits: {
                digits.setCursorVisible(true);
                break;
            }
            default: {
                Log.wtf(TAG, "Unexpected onClick() event from: " + view);
                break;
            }
        }
    }

    private void setupDialpadKeyListeners(View frameLayout) {

        // Every key id from the dialpad view gets click handling; only keys 1 and 0 also get
        // long-click handling.
        int[] keyIds = dialpadView.getKeyIds();
        for (int keyId : keyIds) {
            frameLayout.findViewById(keyId).setOnClickListener(this);
        }

        frameLayout.findViewById(R.id.dialpad_key_1).setOnLongClickListener(this);
        frameLayout.findViewById(R.id.dialpad_key_0).setOnLongClickListener(this);
    }

    private void formatAndSetNumber(String number) {
        String formattedNumber = PhoneNumberUtils.formatNumber(
        number,
            null /* phoneNumberE164 */,
            countryCode);

        // When formatting yields null or empty, the field is left untouched. Otherwise the whole
        // text is replaced, so repeated calls do not append, and afterTextChanged is also called
        // directly.
        if (!TextUtils.isEmpty(formattedNumber)) {
            Editable digits = this.digits.getText();
            digits.replace(0, digits.length(), formattedNumber);
            afterTextChanged(digits);
        }
    }

    @Override
    @SuppressLint("MissingPermission")
    public boolean onLongClick(View view) {
        final Editable digits = this.digits.getText();
        final int id = view.getId();
        // Returns true where the long press is fully handled; false leaves the event unconsumed.
        switch (id) {
            case R.id.deleteButton: {
                // Clears the whole field at once, which fires afterTextChanged.
                digits.clear();
                return true;
            }
            case R.id.dialpad_key_1: {
                // A long press on 1 dials voicemail only when the field is empty or holds just
                // "1"; otherwise the press is not consumed.
                if (isDigitsEmpty() || TextUtils.equals(this.digits.getText(), "1")) {
                    handleVoicemailDial();
                    return true;
                }
                return false;
            }
            case R.id.dialpad_key_0: {
                // Sends DIAL_KEY_ID_OFFLINE_VOICEMAIL, which plays no tone, then stops any tone
                // still playing.
                pressDigitKey(DIAL_KEY_ID_OFFLINE_VOICEMAIL);
                stopTone();
                return true;
            }
            case R.id.digits: {
                // Shows the cursor but returns false, so the field's own long-press handling still
                // runs.
                this.digits.setCursorVisible(true);
                return false;
            }
        }
        return false;
    }

    @Override
    public boolean onMenuItemClick(MenuItem item) {
        // The three items handled here are independent of the call that follows for every item.
        if (item.getItemId() == R.id.anonymous_call) {
            Analytics.getInstance().trackEvent(getApplicationContext(),
                    CoreTag.Event.ANONYMOUS_OUTGOING_CALL, SphereBundles.newBundle());
            dialFromButton(R.id.dialpad_floating_action_button);
        } else if (item.getItemId() == R.id.add_comma) {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.ADD_A_COMMA_CLICK);
            Editable editable = digits.getText();
            // The comma goes in at the selection start, so "123|45" becomes "123,45".
            int cursor = digits.getSelectionStart();
            editable.insert(cursor, ",");
        } else if (item.getItemId() == R.id.send_message) {
            Analytics.getInstance().trackEvent(this, CoreTag.Event.SEND_MESSAGE_FROM_DIALPAD_MENU);
            sendMessage();
        }
        // Every item, including the ones above, is then passed to callAccountByHash with the
        // digits and item id, and its result is returned.
        return SphereRegistrar.callAccountByHash(this,digits.getText().toString(),item.getItemId(),createCallCallback());
    }

}
