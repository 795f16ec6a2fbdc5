package com.orange.incallui;

import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.drawable.LayerDrawable;
import android.telecom.CallAudioState;
import android.util.AttributeSet;
import android.util.Log;
import android.util.SparseIntArray;
import android.view.ContextThemeWrapper;
import android.view.HapticFeedbackConstants;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.orange.labs.dialler.R;
import com.orange.phone.util.UserUnlockUtils;

/**
 * Call Button Layout :
 * shows the in-call buttons; buttons beyond the maximum count
 * are moved into an overflow popup menu.
 */
public class CallButtonLayout extends LinearLayout implements InCallView,
    androidx.appcompat.widget.PopupMenu.OnMenuItemClickListener,
    androidx.appcompat.widget.PopupMenu.OnDismissListener,
    View.OnClickListener
{
    private static final String logTag = CallButtonLayout.class.getSimpleName();

    //state of button
    static final int BUTTON_STATE_ENABLED = 1;
    static final int BUTTON_STATE_DISABLED = 2;
    static final int BUTTON_STATE_OVERFLOW = 3;


    /**
     * Keyed by button index 0 to 5, the same indexes getButtonView() maps to views. Every index
     * starts DISABLED, so nothing shows until setButtonEnabled() marks it enabled and dismiss()
     * runs.
     */
    private SparseIntArray buttonStates =
        //buttons count
        new SparseIntArray(6);
    //maximum number of showable buttons.
    private int maxButtons;

    private ImageButton audioButton;
    private ImageButton muteButton;
    private ImageButton dialpadButton;
    private ImageButton holdButton;
    private ImageButton addButton;
    private ImageButton overflowButton;
    private ImageButton manageVideoCallButton;

    // Constants for Drawable.setAlpha()
    private static final int HIDDEN = 0;
    private static final int VISIBLE = 255;

    private InCallActivity inCallActivity;

    // Last audio route passed to setButtonState()
    private int lastAudioRoute = 0;

    // Overflow menus
    private androidx.appcompat.widget.PopupMenu overflowMenu;
    private androidx.appcompat.widget.PopupMenu audioModeMenu;

    private boolean audioMenuShowing;

    private boolean buttonsEnabled;

    private CallButtonPresenter presenter = null;


    public CallButtonLayout(Context context) {
        super(context);
        initialize();
    }

    public CallButtonLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public CallButtonLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize(){
        //create presenter
        presenter = createPresenter();

        //init button states
        for (int i =0; i< 6; i++){
            buttonStates.put(i, BUTTON_STATE_DISABLED);
        }
    }


    /**
     * Enable or disable focusable/importantForAccessibility for all buttons.
     */
    public void setButtonsFocusable(boolean focusable) {
        int importantForAccessibility = focusable ? View.IMPORTANT_FOR_ACCESSIBILITY_YES
            : View.IMPORTANT_FOR_ACCESSIBILITY_NO;
        audioButton.setFocusable(focusable);
        audioButton.setImportantForAccessibility(importantForAccessibility);
        muteButton.setFocusable(focusable);
        muteButton.setImportantForAccessibility(importantForAccessibility);
        dialpadButton.setFocusable(focusable);
        dialpadButton.setImportantForAccessibility(importantForAccessibility);
        holdButton.setFocusable(focusable);
        holdButton.setImportantForAccessibility(importantForAccessibility);
        addButton.setFocusable(focusable);
        addButton.setImportantForAccessibility(importantForAccessibility);
        overflowButton.setFocusable(focusable);
        overflowButton.setImportantForAccessibility(importantForAccessibility);
        manageVideoCallButton.setFocusable(focusable);
        manageVideoCallButton.setImportantForAccessibility(importantForAccessibility);
    }

    /**
     * Lays out the buttons according to their states; the buttons that do not
     * fit are moved into the overflow menu.
     */
    @Override
    public void dismiss() {
        // add buttons
        androidx.appcompat.widget.PopupMenu overflowPopupMenu = null;

        // -1 and null mean no shown button is waiting to be moved into the overflow menu.
        int lastShownButtonId = -1;
        View lastShownButtonView = null;
        int buttonAdded = 0;

        // showable buttons
        for (int i = 0; i < 6; i++) {
            int buttonState = buttonStates.get(i);
            View buttonView = getButtonView(i);
            //if the view of this button exists
            if (buttonView != null) {
                // Reads the state recorded by setButtonEnabled(). OVERFLOW entries left by an
                // earlier pass match neither branch, so their visibility is left untouched.
                if (buttonState == BUTTON_STATE_ENABLED) {
                    //if button is enabled(visible), add it
                    buttonAdded++;
                    //if button count is within maximum
                    if (buttonAdded <= maxButtons) {
                        //add the button to layout

                        ((LinearLayout) buttonView.getParent()).setVisibility(View.VISIBLE);
                        lastShownButtonId = i;
                        lastShownButtonView = buttonView;
                    }
                    //if button count exceeds max, add to overflow menu
                    else {
                        //initialize overflow menu if not
                        if (overflowPopupMenu == null) {
                            overflowPopupMenu = createOverflowMenu();
                        }

                        //the last shown button also goes to the overflow menu
                        if (lastShownButtonView != null) {
                            addToOverflow(lastShownButtonId, lastShownButtonView, overflowPopupMenu);
                            lastShownButtonId = -1;
                            lastShownButtonView = null;
                        }
                        // From here the button's state is OVERFLOW, which later passes neither
                        // show nor hide. It stays that way until setButtonEnabled() records
                        // ENABLED or DISABLED for it again.
                        addToOverflow(i, buttonView, overflowPopupMenu);
                    }
                }
                //hide button if not added
                else if (buttonState == BUTTON_STATE_DISABLED) {
                    ((LinearLayout) buttonView.getParent()).setVisibility(View.GONE);
                }
            }
        }

        // set visibility of the overflow button
        ((LinearLayout) overflowButton.getParent()).setVisibility(overflowPopupMenu == null ? View.GONE : View.VISIBLE);

        // overflowMenu is replaced only when this pass built a new menu. Otherwise the previous
        // menu stays referenced while the overflow button is GONE.
        if (overflowPopupMenu != null) {
            overflowMenu = overflowPopupMenu;
            overflowMenu.setOnMenuItemClickListener(new CallButtonMenuListener(this));
        }
    }

    /**
     * Adds the buttons to the overflow menu.
     *
     * @param buttonId ID of the button to be added
     * @param buttonView Button view
     * @param overflowPopupMenu Overflow menu
     */
    private void addToOverflow(int buttonId, View buttonView, androidx.appcompat.widget.PopupMenu overflowPopupMenu) {
        // Hides the button's container, with the word under it, as dismiss() does.
        ((LinearLayout) buttonView.getParent()).setVisibility(View.GONE);
        // add to overflow
        overflowPopupMenu.getMenu().add(0, buttonId, 0, buttonView.getContentDescription());
        buttonStates.put(buttonId, BUTTON_STATE_OVERFLOW);
    }

    /**
     * Creates the presenter used by this layout.
     */
    public CallButtonPresenter createPresenter(){
        return new CallButtonPresenter();
    }

    @Override
    public void updateUi() {
        updateAudioButtonState();
        refreshAudioMenu();
    }

    @Override
    public void setMuted(boolean on) {
        if (muteButton.isSelected() != on) {
            muteButton.setSelected(on);
        }
    }

    @Override
    public void setSpeakerOn(boolean on) {
        // This drives the hold button's selected state and spoken description, and only when the
        // value actually changes.
        if(holdButton.isSelected() != on){
            holdButton.setSelected(on);

            holdButton.setContentDescription(
                getContext().getString(on ?
                R.string.onscreenHoldText_selected_contentDescription :
                R.string.onscreenHoldText_unselected_contentDescription)
            );
        }
    }
    @Override
    public void setMuteEnabled(boolean enabled) {
        //this button is used for opening/closing dialpad
        dialpadButton.setSelected(enabled);
        if(inCallActivity != null) {
            inCallActivity.setDialpadVisible(enabled);
        }

    }

    @Override
    public void setButtonState(int audioState) {
        updateAudioButtonState();
        // Also, if a menu is open, make sure it stays up-to-date.
        refreshAudioMenu();

        // Update the description of the audio button iff. the state has changed
        if(lastAudioRoute != audioState){
            updateAudioButtonDescription(audioState);
            lastAudioRoute = audioState;
        }
    }

    public void detachPresenter() {
        //detach Activity
        inCallActivity = null;
        //detach self from presenter
        presenter.detachView(this);

    }

    /**
     * True while the audio route menu is up.
     */
    public boolean isMenuOpen() {
        return audioMenuShowing;
    }

    public boolean isInCallActivityShowing() {
        // Returns false once detachPresenter() has cleared the activity.
        if (inCallActivity != null) {
            return inCallActivity.isStarted();
        }
        return false;
    }

    @Override
    public void setEnabled(boolean enabled){
        this.buttonsEnabled = enabled;
        audioButton.setEnabled(enabled);
        muteButton.setEnabled(enabled);
        dialpadButton.setEnabled(enabled);
        holdButton.setEnabled(enabled);
        addButton.setEnabled(enabled);
        overflowButton.setEnabled(enabled);
        manageVideoCallButton.setEnabled(enabled);
    }

    /**
     * Updates the audio button so that the appriopriate visual layers
     * are visible based on the current audio route.
     */
    private void updateAudioButtonState() {

        boolean bluetoothSupported = isRouteSupported(CallAudioState.ROUTE_BLUETOOTH);
        boolean speakerSupported = isRouteSupported(CallAudioState.ROUTE_SPEAKER);
        boolean speakerphoneOn = false; // true if the speaker is the main receiver
        boolean audioButtonUsable = false; // true if the audio button can be clicked
        boolean shouldShowUpgradeIcon = false; // true if the audio menu is available
        boolean bluetoothButtonShown = false;
        boolean earpieceRoute = false;
        boolean speakerButtonShown = false;

        // With bluetooth, the button opens a menu, so it is never drawn as selected and shows the
        // more-indicator.
        if(bluetoothSupported){
            // Update desired layers: bluetooth
            if (isCurrentRoute(CallAudioState.ROUTE_BLUETOOTH)) {
                // Bluetooth is active.
                bluetoothButtonShown = true;
            } else if (isCurrentRoute(CallAudioState.ROUTE_SPEAKER)) {
                // Speaker
                speakerphoneOn = true;
            } else {
                earpieceRoute = true;
            }
            audioButton.setSelected(false);
            audioButtonUsable = true;
            shouldShowUpgradeIcon = true;
        }
        else if(speakerSupported){
            // Only speaker route supported
            boolean isSpeaker = isCurrentRoute(CallAudioState.ROUTE_SPEAKER);
            audioButton.setSelected(isSpeaker);
            speakerphoneOn = true;
            audioButtonUsable = true;
            speakerButtonShown = true;
        }
        else {
            //only earpiece route supported
            audioButton.setSelected(false);
            speakerphoneOn = true;
            speakerButtonShown = true;
        }
        // Both conditions apply, so a layout disabled by setEnabled(false) keeps the audio button
        // disabled here as well.
        audioButton.setEnabled(audioButtonUsable && buttonsEnabled);

        // The audio button's drawable must be a LayerDrawable whose audio_main layer is itself a
        // LayerDrawable. Anything else fails the cast.
        LayerDrawable layers = (LayerDrawable)((LayerDrawable)audioButton.getDrawable())
            .findDrawableByLayerId(R.id.audio_main);

        String message = "'layers' drawable: " + layers;

        //update the layers drawable
        layers.findDrawableByLayerId(R.id.speakerItem)
            .setAlpha(speakerButtonShown ? VISIBLE : HIDDEN);
        layers.findDrawableByLayerId(R.id.moreIndicatorItem)
            .setAlpha(shouldShowUpgradeIcon ? VISIBLE : HIDDEN);
        layers.findDrawableByLayerId(R.id.bluetoothItem)
            .setAlpha(bluetoothButtonShown ? VISIBLE : HIDDEN);
        layers.findDrawableByLayerId(R.id.handsetItem)
            .setAlpha(earpieceRoute ? VISIBLE : HIDDEN);
        // Shown only in the bluetooth case while the speaker is the current route. The other two
        // cases draw speakerItem instead.
        layers.findDrawableByLayerId(R.id.speakerphoneItem)
            .setAlpha(speakerphoneOn && !speakerButtonShown ? VISIBLE : HIDDEN);
    }

    /**
     * Check if the supplied audio route is supported.
     */
    private boolean isRouteSupported(int route) {
        // True only when every bit of route is in the mask. Example: mask EARPIECE|SPEAKER (1|8 =
        // 9) with BLUETOOTH (2) gives 9 & 2 = 0, so false.
        return (route == (getPresenter().getAudioRouteMask() & route));
    }

    /**
     * Check if the supplied audio route is the current one.
     */
    private boolean isCurrentRoute(int route) {
        return route == getPresenter().getAudioRoute();
    }


    /**
     * Updates the audio button content description depending on the
     * current audio state.
     *
     * @param state Current audio state
     */
    private void updateAudioButtonDescription(int state){
        int stringId = R.string.callScreen_speaker_btn_contentDescription;
        // Without bluetooth, the description is always the speaker text, whatever the state. With
        // bluetooth, an unlisted state keeps the current description.
        if(isRouteSupported(CallAudioState.ROUTE_BLUETOOTH)) {
            switch (state) {
                case CallAudioState.ROUTE_BLUETOOTH:
                    stringId = R.string.callScreen_bluetooth_btn_contentDescription;
                    break;
                case CallAudioState.ROUTE_SPEAKER:
                    stringId = R.string.callScreen_speaker_btn_contentDescription;
                    break;
                case CallAudioState.ROUTE_WIRED_HEADSET:
                    stringId = R.string.callScreen_wiredHeadset_btn_contentDescription;
                    break;
                case CallAudioState.ROUTE_EARPIECE:
                    stringId = R.string.callScreen_handsetEarpiece_btn_contentDescription;
                    break;
                default:
                    //do not change description
                    stringId = 0;
                    break;
            }

        }
        if (stringId != 0) {
            audioButton.setContentDescription(
                getResources().getString(stringId));
        }
    }

    /**
     * Button Clicked Listener
     * The onClick handler for all the buttons in the Call Button Layout.
     */
    @Override
    public void onClick(final View view) {
        final int id = view.getId();

        String message = "onClick(View " + view + ", id " + id + ")...";

        switch (id) {
            case R.id.audioButton:
                onAudioButtonClicked();
                break;

            case R.id.addButton:
                getPresenter().addCall();
                break;

            case R.id.muteButton: {
                // The selected state mirrors the current state, so the inverse is requested.
                getPresenter().mute(!muteButton.isSelected());
                break;
            }
            case R.id.holdButton:
                getPresenter().hold(!holdButton.isSelected());
                break;
            case R.id.dialpadButton: {
                getPresenter().setDialpad(!dialpadButton.isSelected());
                break;
            }
            case R.id.overflowButton:
                // The overflow menu stays null until dismiss() has moved at least one button into
                // it.
                if(overflowMenu != null) {
                    overflowMenu.show();
                }
                break;

            case R.id.manageVideoCallConferenceButton:
                onManageVideoCallClicked();
                break;

            default:
                Log.wtf(logTag, "onClick: unexpected");
                // Unknown ids return before the haptic feedback below.
                return;
        }

        //send haptic feedback when button is pressed
        view.performHapticFeedback(
            HapticFeedbackConstants.VIRTUAL_KEY,
            HapticFeedbackConstants.FLAG_IGNORE_GLOBAL_SETTING);
    }


    /**
     * Shows the audio menu when bluetooth is supported, otherwise toggles the speaker.
     */
    private void onAudioButtonClicked() {
        String message = "onAudioButtonClicked: " +
            CallAudioState.audioRouteToString(getPresenter().getAudioRouteMask());

        // The route menu is offered only when bluetooth is among the supported routes. Otherwise
        // the button just toggles the speaker.
        if (isRouteSupported(CallAudioState.ROUTE_BLUETOOTH)) {
            showAudioMenu();
        } else {
            getPresenter().toggleSpeaker();
        }
    }


    private void onManageVideoCallClicked(){
        InCallPresenter.getInstance().notifyActivityFinishing(true);
    }

    /**
     * Recreates the audio menu if it is currently showing.
     */
    private void refreshAudioMenu(){
        if(audioModeMenu != null && audioMenuShowing){
            // The menu is rebuilt rather than updated, so its items reflect the current route
            // mask.
            audioModeMenu.dismiss();


            showAudioMenu();

        }
    }

    /**
     * ON Menu Item click listener
     * Listens to audio menu item click
     */
    @Override
    public boolean onMenuItemClick(MenuItem menuItem) {
        String message = "- onMenuItemClick: " + menuItem;
        message += "  id: " + menuItem.getItemId();
        message += "  title: '" + menuItem.getTitle() + "'";

        int newAudioRoute;
        //do the right action based on the clicked view id
        switch (menuItem.getItemId()) {
            case R.id.audio_mode_speaker:
                newAudioRoute = CallAudioState.ROUTE_SPEAKER;
                break;
            case R.id.audio_mode_earpiece:
            // Earpiece and wired headset both request the combined route, and unknown ids fall
            // back to it too.
            case R.id.audio_mode_wired_headset:
                newAudioRoute = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
                break;
            case R.id.audio_mode_bluetooth:
                newAudioRoute = CallAudioState.ROUTE_BLUETOOTH;
                break;
            default:
                message = "onMenuItemClick:  unexpected View ID " + menuItem.getItemId()
                    + " (MenuItem = '" + menuItem + "')";
                newAudioRoute = CallAudioState.ROUTE_WIRED_OR_EARPIECE;
                break;
        }

        // Cleared before the route change so that refreshAudioMenu() does not reopen the menu
        // after a choice.
        audioMenuShowing = false;
        getPresenter().setAudioRoute(newAudioRoute);

        return true;
    }

    /**
     * ON Menu Dismiss Listener
     * Listens to Audio Menu dismiss event
     */
    @Override
    public void onDismiss(androidx.appcompat.widget.PopupMenu menu) {
        //log just for debugging
        String message = "- onDismiss: " + menu;
        audioMenuShowing = false;
        // Redraws the audio button layers after the route menu closes.
        updateAudioButtonState();
    }


    @Override
    public void setButtonEnabled(int buttonId, boolean enabled){
        // Only records the state. Views change at the next dismiss().
        buttonStates.put(buttonId, enabled ? BUTTON_STATE_ENABLED : BUTTON_STATE_DISABLED);
    }

    @Override
    public void setButtonChecked(int buttonId, boolean checked) {
        View buttonView = getButtonView(buttonId);
        if (buttonView != null) {
            buttonView.setSelected(checked);
        }
    }

    @Override
    public void setButtonViewEnabled(int buttonId, boolean enabled){
        View buttonView = getButtonView(buttonId);
        if (buttonView != null) {
            buttonView.setEnabled(enabled);
        }
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        //set the button count
        maxButtons = getResources().getInteger(R.integer.call_card_max_buttons);

        // Look up the various UI elements.
        audioButton = (ImageButton) findViewById(R.id.audioButton);
        muteButton = (ImageButton) findViewById(R.id.muteButton);
        dialpadButton = (ImageButton) findViewById(R.id.dialpadButton);
        holdButton = (ImageButton) findViewById(R.id.holdButton);
        addButton = (ImageButton) findViewById(R.id.addButton);
        // While the user is locked, the add button is hidden on the view itself. dismiss() only
        // changes its parent container.
        if(!UserUnlockUtils.isUserUnlocked2(getContext())) {
            addButton.setVisibility(View.GONE);
        }
        overflowButton = (ImageButton) findViewById(R.id.overflowButton);
        manageVideoCallButton = (ImageButton) findViewById(R.id.manageVideoCallConferenceButton);

        // Hook up button click listeners; clicks are handled in onClick().
        audioButton.setOnClickListener(this);
        muteButton.setOnClickListener(this);
        dialpadButton.setOnClickListener(this);
        holdButton.setOnClickListener(this);
        addButton.setOnClickListener(this);
        overflowButton.setOnClickListener(this);
        manageVideoCallButton.setOnClickListener(this);

        //initialize presenter
        presenter.attachInCallView(this);
        presenter.onViewAttached();

        //update audio button layer so its ui is correct
        updateAudioButtonState();
    }


    private androidx.appcompat.widget.PopupMenu createOverflowMenu(){
        // getContext() must be a ContextWrapper. Its base context is themed with the popup menu
        // style.
        Context wrapper = new ContextThemeWrapper(
            ((ContextWrapper)getContext()).getBaseContext(),
            R.style.InCallPopupMenuStyle);
        return new androidx.appcompat.widget.PopupMenu(wrapper, overflowButton);
    }

    /**
     * The presenter used by this layout.
     */
    public CallButtonPresenter getPresenter(){
        return presenter;
    }

    /**
     * Shows the audio mode popup.
     * This is used only when bluetooth is supported
     */
    private void showAudioMenu() {
        // Needs setInCallActivity() beforehand, because the activity is the menu's base context.
        ContextThemeWrapper wrapper = new ContextThemeWrapper(inCallActivity, R.style.Theme_InCallScreen);

        // A new menu is built on every call. The listeners feed onMenuItemClick() and onDismiss().
        audioModeMenu = new androidx.appcompat.widget.PopupMenu(wrapper, audioButton);
        audioModeMenu.inflate(R.menu.incall_audio_mode_menu);
        audioModeMenu.setOnMenuItemClickListener(this);
        audioModeMenu.setOnDismissListener(this);

        //hide or disable menu items based on the supported routes
        Menu audioMenu = audioModeMenu.getMenu();

        audioMenu.findItem(R.id.audio_mode_speaker).setEnabled(isRouteSupported(CallAudioState.ROUTE_SPEAKER));

        //if wired headset is connected, hide earpiece item and show wired headset item
        MenuItem earPiece = audioMenu.findItem(R.id.audio_mode_earpiece);
        MenuItem wireHeadset = audioMenu.findItem(R.id.audio_mode_wired_headset);
        boolean wiredHeadsetConnected = isRouteSupported(CallAudioState.ROUTE_WIRED_HEADSET);
        // Exactly one of earpiece and wired headset is visible and enabled.
        earPiece.setVisible(!wiredHeadsetConnected);
        earPiece.setEnabled(!wiredHeadsetConnected);
        wireHeadset.setVisible(wiredHeadsetConnected);
        wireHeadset.setEnabled(wiredHeadsetConnected);

        audioMenu.findItem(R.id.audio_mode_bluetooth).setEnabled(isRouteSupported(CallAudioState.ROUTE_BLUETOOTH));

        //show popup menu after proper initialization
        audioModeMenu.show();
        // Set after show(), which refreshAudioMenu() relies on to know a menu is up.
        audioMenuShowing = true;
    }


    public void setInCallActivity(InCallActivity mInCallActivity) {
        this.inCallActivity = mInCallActivity;
    }

    /**
     * The overflow button has no index, so it can never be moved into the overflow menu itself.
     */
    View getButtonView(int buttonId) {
        switch (buttonId) {
            case 0:
                return audioButton;
            case 1:
                return muteButton;
            case 2:
                return dialpadButton;
            case 3:
                return holdButton;
            case 4:
                return addButton;
            case 5:
                return manageVideoCallButton;
            default:
                return null;
        }
    }
}
