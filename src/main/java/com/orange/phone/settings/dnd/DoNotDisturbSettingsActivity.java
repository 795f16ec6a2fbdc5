/*
 * Settings screen for do-not-disturb, with an activation switch and a choice between rejecting
 * calls silently or with a selected SMS. A tap on the activation row goes through
 * DndSwitchClickListener, which may flip the switch. The switch listener then clears stored
 * DND-rejected calls, saves the new state, and refreshes the notification and action bar. When
 * turning off, it also reports how many calls were rejected since the last activation. Choosing to
 * reject with a message while no SMS is selected opens the list screen for a result.
 */
package com.orange.phone.settings.dnd;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.actionbar.SphereActionBarController;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.database.RejectedCallsHistoryDao;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.util.TimeFormatUtil;
import com.orange.phone.widget.SwitchView;

public class DoNotDisturbSettingsActivity extends ODActivity {

    private TextView stateText;
    /**
     * Package-visible so DndSwitchClickListener can read and flip it.
     */
    SwitchView activationSwitch;
    private TextView selectedMessageText;
    private RadioButton rejectWithoutMessageButton;
    private RadioButton rejectWithMessageButton;

    private View.OnClickListener stateClickListener = new DndSwitchClickListener(this);

    private CompoundButton.OnCheckedChangeListener switchListener = (compoundButton, on) -> {
        // Deletion comes first and its returned count is kept, so the popup reports the session
        // just ended and the next session starts from zero.
        int rejectedCallCount = RejectedCallsHistoryDao.getInstance().deleteDndCalls(this);

        DoNotDisturbManager.getInstance(this).setActivated(on);
        DoNotDisturbManager.getInstance(this).showActivationNotification(this);

        // Refresh the action bar state
        SphereActionBarController.sendUpdateBroadcast(LocalBroadcastManager.getInstance(this));
        applyActivationState(on);

        // The popup is skipped when DND was never activated, or when another dialog held in
        // resourceReleaser is still showing.
        if (!on && DoNotDisturbManager.getInstance(this).getLastActivationTimestamp() != -1) {
            if (this.resourceReleaser == null || !this.resourceReleaser.isShowing()) {
                // Counts of 0 and 1 use the singular title; for example, 1 gives the singular
                // title and 3 gives the plural one.
                int plural = (rejectedCallCount <= 1) ? R.string.settings_dnd_rejected_calls_count_popup_title_singular : R.string.settings_dnd_rejected_calls_count_popup_title_plurals;
                DialogBuilder builder = new DialogBuilder(this);
                builder.setTitle(getString(plural, rejectedCallCount));
                builder.setMessage(getString(R.string.settings_dnd_rejected_calls_count_popup_content
                        , TimeFormatUtil.formatShortDate(this
                                , DoNotDisturbManager.getInstance(this).getLastActivationTimestamp())));
                builder.setPositiveButton(R.string.btn_ok, null);
                this.resourceReleaser = builder.create();
                this.resourceReleaser.show();
            }
        }
    };

    private View.OnClickListener modifyMessagesListener = view -> {
        Intent i = new Intent(this, DoNotDisturbSMSListActivity.class);
        // Opens the list in edit mode without asking for a result, unlike openSmsListEditor, which
        // opens it for picking.
        i.putExtra("ExtraInEditMode", true);
        i.putExtra("ExtraComeFromBottom", true);
        startActivity(i);
    };

    private View.OnClickListener selectedMessageListener = view -> openSmsListEditor();

    private RadioGroup.OnCheckedChangeListener choiceListener = (radioGroup, checkedId) -> {
        switch (checkedId) {
            case R.id.dnd_reject_with_message_button:
                // With no SMS selected, the picker opens and the stored choice stays unchanged
                // until the picker returns RESULT_OK.
                if (TextUtils.isEmpty(DoNotDisturbManager.getInstance(this).getSelectedSms()))
                    openSmsListEditor();
                else
                    DoNotDisturbManager.getInstance(this).setRejectWithoutMessage(false);
                break;
            case R.id.dnd_reject_without_message_button: {
                DoNotDisturbManager.getInstance(this).setRejectWithoutMessage(true);
                // Clearing the selection means choosing to reject with a message later forces a
                // new pick.
                DoNotDisturbManager.getInstance(this).setSelectedSms(null);
                refreshSelectedMessage();
                break;
            }
        }
    };

    private void openSmsListEditor() {
        Intent i = new Intent(DoNotDisturbSettingsActivity.this, DoNotDisturbSMSListActivity.class);
        i.putExtra("ExtraInEditMode", false);
        i.putExtra("ExtraComeFromBottom", true);
        // The request code is matched in onActivityResult to recognise this request.
        startActivityForResult(i, 45613);
    }

    private void refreshSelectedMessage() {
        if (!TextUtils.isEmpty(DoNotDisturbManager.getInstance(this).getSelectedSms())) {
            selectedMessageText.setVisibility(View.VISIBLE);
            selectedMessageText.setText(DoNotDisturbManager.getInstance(this).getSelectedSms());
        } else {
            selectedMessageText.setVisibility(View.GONE);
        }
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_DO_NOT_DISTURB;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 45613) {
            // Success switches to sending the picked message; a cancel with nothing selected
            // checks the without-message button, which also runs choiceListener and stores that
            // choice.
            if (resultCode == Activity.RESULT_OK) {
                DoNotDisturbManager.getInstance(this).setRejectWithoutMessage(false);
                SphereActionBarController.sendUpdateBroadcast(LocalBroadcastManager.getInstance(this));
                refreshSelectedMessage();
            } else if (resultCode == Activity.RESULT_CANCELED &&
                    TextUtils.isEmpty(DoNotDisturbManager.getInstance(this).getSelectedSms())) {
                rejectWithoutMessageButton.setChecked(true);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.do_not_disturb_activity);
        showTitle(getString(R.string.settings_dnd_title));
        setToolbarBackgroundColor(getColor(R.color.cbg_dnd_header));
        setToolbarTextColor(getColor(R.color.cfont_13));

        // Remove toolbar elevation.
        this.findViewById(R.id.toolbar).setElevation(0f);

        // Set image visibility
        ImageView headerPicture = this.findViewById(R.id.dnd_header_picture_layout);
        // The header picture is shown only in portrait.
        headerPicture.setVisibility((getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) ? View.VISIBLE : View.GONE);

        RelativeLayout activationContainer = this.findViewById(R.id.dnd_activation_state_container);
        activationContainer.setOnClickListener(stateClickListener);
        stateText = this.findViewById(R.id.dnd_activation_state_text);

        activationSwitch = this.findViewById(R.id.dnd_activation_state_switch);
        // The stored state is applied before the listener is attached, so restoring it does not
        // trigger switchListener's side effects.
        boolean isDndActivated = DoNotDisturbManager.getInstance(this).isActivated();
        if (isDndActivated) {
            activationSwitch.setChecked(true);
        }
        activationSwitch.setOnCheckedChangeListener(switchListener);

        TextView modifyMessages = this.findViewById(R.id.dnd_modify_messages);
        modifyMessages.setOnClickListener(modifyMessagesListener);

        selectedMessageText = this.findViewById(R.id.dnd_selected_message);
        selectedMessageText.setOnClickListener(selectedMessageListener);

        RadioGroup radioGroup = this.findViewById(R.id.dnd_send_message_choice_group);
        // The group listener is attached before applyActivationState checks a button, so that
        // first check also runs choiceListener.
        radioGroup.setOnCheckedChangeListener(choiceListener);
        rejectWithoutMessageButton = this.findViewById(R.id.dnd_reject_without_message_button);
        rejectWithMessageButton = this.findViewById(R.id.dnd_reject_with_message_button);

        applyActivationState(isDndActivated);
    }

    private void applyActivationState(boolean activate) {
        float buttonAlpha;
        if (activate) {
            stateText.setText(R.string.settings_dnd_activation_activated);
            buttonAlpha = 1.0f;
        } else {
            stateText.setText(R.string.settings_dnd_activation_deactivated);
            // Disabled controls are dimmed to 0.6 from Android N onwards and to 0.9 before it.
            buttonAlpha = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? 0.6f : 0.9f;
        }

        rejectWithoutMessageButton.setEnabled(activate);
        rejectWithMessageButton.setEnabled(activate);
        selectedMessageText.setEnabled(activate);

        rejectWithMessageButton.setAlpha(buttonAlpha);
        rejectWithoutMessageButton.setAlpha(buttonAlpha);
        selectedMessageText.setAlpha(buttonAlpha);

        // The radio choice is reloaded from storage on every state change, and checking a button
        // passes through choiceListener.
        if (DoNotDisturbManager.getInstance(this).isRejectWithoutMessage()) {
            rejectWithoutMessageButton.setChecked(true);
        } else {
            rejectWithMessageButton.setChecked(true);
        }
        refreshSelectedMessage();
    }

}
