/*
 * Builds one code-entry screen for both the mobile and the landline checks. onCreate reads the
 * phone, the contact and the ActivityHolder texts from the intent, connects the code input to the
 * four digit boxes through AliasAuthenticateNumberWatcher, and sets up the progress dialog.
 * Subclasses supply sending, cancelling and error display through the abstract methods, and each
 * result callback should start with isClosing. Resend and change-number both go back a step
 * through restartStep, while the back key, the navigation button and the field's own back key
 * cancel and close the screen.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.theme.OdbActivity;
import com.orange.phone.contact.ContactId;
import com.orange.phone.resources.StringResourceIds;

/**
 * Screen where the user types the four-digit code sent for a number: the user's mobile (OTP) or
 * the landline becoming the alias (PIN). The texts of the screen come with the intent, see
 * addScreenExtras; the subclass sends the code and handles the answer.
 */
@SuppressLint("MissingSuperCall")
public abstract class AliasAuthenticateNumberActivity extends OdbActivity {

    /**
     * Key of the ActivityHolder extra. onCreate reads it without a null check, so every starter
     * must call addScreenExtras.
     */
    private static final String EXTRA_SCREEN = "screen";

    protected String phone;
    protected ContactId contact;
    protected AliasProvider aliasProvider;

    protected EditText codeInput;
    /**
     * Boxes that show the code one digit each. The typing goes to codeInput, which takes focus
     * when the row of boxes is tapped.
     */
    final TextView[] otpDigits = new TextView[4];
    protected View codeLayout;
    protected TextView errorView;
    private View digitsLayout;
    private View validateButton;

    protected abstract void cancelValidation();

    /**
     * Forgets the finished validation task, so that a new code may be sent.
     */
    protected abstract void resetTask();

    protected abstract void goToPreviousStep();

    protected abstract void validateCode();

    protected abstract void hideErrorView();

    /**
     * Puts the texts of the code screen in the intent that starts it. An infoId of -1 shows no
     * information line.
     */
    protected static void addScreenExtras(Intent intent, String description, int titleId, int hintId, int headerId,
                                          int infoId, int resendId, int notReceivedId, int changeNumberId) {
        intent.putExtra(EXTRA_SCREEN, new ActivityHolder(description, titleId, hintId, headerId, infoId, resendId,
                notReceivedId, changeNumberId));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        initLayoutDefault(savedInstanceState, R.layout.alias_authenticate_number);

        Intent intent = getIntent();
        phone = intent.getStringExtra("phone");
        contact = intent.getParcelableExtra("contact");
        aliasProvider = AliasProvider.getInstance(this);
        ActivityHolder screen = intent.getParcelableExtra(EXTRA_SCREEN);

        // The title action, the code field's back listener, the back key and the navigation button
        // all lead to onCancel.
        showTitleResWithAction(screen.titleId, this::onCancel);
        ((ImageView) findViewById(R.id.codeHeader)).setImageResource(screen.headerId);
        ((TextView) findViewById(R.id.codeDescription)).setText(screen.description);
        TextView info = findViewById(R.id.codeInfo);
        // -1 hides the information line instead of looking up a resource.
        if (screen.infoId == -1) {
            info.setVisibility(View.GONE);
        } else {
            info.setText(screen.infoId);
        }
        ((TextView) findViewById(R.id.codeNotReceived)).setText(screen.notReceivedId);
        TextView resend = findViewById(R.id.codeResend);
        resend.setText(screen.resendId);
        resend.setOnClickListener(v -> restartStep());
        TextView changeNumber = findViewById(R.id.codeChangeNumber);
        changeNumber.setText(screen.changeNumberId);
        changeNumber.setOnClickListener(v -> restartStep());

        codeLayout = findViewById(R.id.codeErrorLayout);
        errorView = findViewById(R.id.codeError);
        digitsLayout = findViewById(R.id.codeDigits);
        otpDigits[0] = findViewById(R.id.codeDigit1);
        otpDigits[1] = findViewById(R.id.codeDigit2);
        otpDigits[2] = findViewById(R.id.codeDigit3);
        otpDigits[3] = findViewById(R.id.codeDigit4);
        AliasPinCodeEditText pinCodeInput = findViewById(R.id.codeInput);
        // The custom field reports its back key here, so the screen cancels the same way as with
        // the system back key.
        pinCodeInput.setBackListener(this::onCancel);
        codeInput = pinCodeInput;
        codeInput.setHint(screen.hintId);
        // Every text change goes to the watcher, which holds a reference to this activity.
        codeInput.addTextChangedListener(new AliasAuthenticateNumberWatcher(this));
        digitsLayout.setOnClickListener(v -> codeInput.requestFocus());

        validateButton = findViewById(R.id.validateButton);
        validateButton.setOnClickListener(v -> validateCode());
        // Validation starts disabled because no code has been typed yet; it stays off until
        // setValidateEnabled(true) is called.
        setValidateEnabled(false);

        // Cancelling the progress dialog closes it and stops the validation in progress.
        showProgressDialog(StringResourceIds.validatingCodeMessage, dialog -> {
            dismissDialog();
            cancelValidation();
        });
    }

    /**
     * Runs first in every result callback: it closes the progress dialog and forgets the finished
     * task. True means the screen is going away and must not be touched.
     */
    protected boolean isClosing() {
        // The dialog is closed and the task forgotten even when the screen is finishing, so
        // neither outlives it.
        dismissDialog();
        resetTask();
        return isFinishing() || isDestroyed();
    }

    protected void setLoadingMessage(int messageId) {
        setDialogMessage(messageId);
    }

    protected void showLoading() {
        showDialog();
    }

    void setValidateEnabled(boolean enabled) {
        validateButton.setEnabled(enabled);
        // Focusability follows the enabled state, so focus navigation skips a disabled button.
        validateButton.setFocusable(enabled);
    }

    void resetOtpDigits() {
        for (TextView digit : otpDigits) {
            digit.setText("");
        }
    }

    void clearErrorState() {
        hideErrorView();
    }

    /**
     * The digit boxes are read out one digit at a time.
     */
    void buildAndPrepareOTPInfo(String otp) {
        // For example, "1234" gives the description "1 2 3 4".
        digitsLayout.setContentDescription(TextUtils.join(" ", otp.split("")));
    }

    /**
     * Leaves the code screen for the previous step, where a new code can be asked for.
     */
    private void restartStep() {
        // Cancelling first keeps a running validation from answering after the screen has moved
        // on. goToPreviousStep runs before finish, while the activity is still alive.
        cancelValidation();
        hideKeyboard(codeInput);
        goToPreviousStep();
        finish();
    }

    /**
     * Unlike restartStep, this does not return to the previous step; the screen just closes.
     */
    protected void onCancel() {
        cancelValidation();
        hideKeyboard(codeInput);
        finish();
    }

    @Override
    public void onNavigationClicked() {
        onCancel();
    }

    @Override
    public void onBackPressed() {
        onCancel();
    }

    /**
     * The texts of one code screen, handed over in the starting intent.
     */
    static class ActivityHolder implements Parcelable {

        public static final Creator<ActivityHolder> CREATOR = new ActivityHolderCreator();

        final String description;
        final int titleId;
        final int hintId;
        final int headerId;
        final int infoId;
        final int resendId;
        final int notReceivedId;
        final int changeNumberId;

        ActivityHolder(String description, int titleId, int hintId, int headerId, int infoId, int resendId,
                       int notReceivedId, int changeNumberId) {
            this.description = description;
            this.titleId = titleId;
            this.hintId = hintId;
            this.headerId = headerId;
            this.infoId = infoId;
            this.resendId = resendId;
            this.notReceivedId = notReceivedId;
            this.changeNumberId = changeNumberId;
        }

        /**
         * Reads the fields in exactly the order writeToParcel writes them. Changing one order
         * without the other would mix up the texts.
         */
        ActivityHolder(Parcel in) {
            description = in.readString();
            titleId = in.readInt();
            hintId = in.readInt();
            headerId = in.readInt();
            infoId = in.readInt();
            resendId = in.readInt();
            notReceivedId = in.readInt();
            changeNumberId = in.readInt();
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(description);
            dest.writeInt(titleId);
            dest.writeInt(hintId);
            dest.writeInt(headerId);
            dest.writeInt(infoId);
            dest.writeInt(resendId);
            dest.writeInt(notReceivedId);
            dest.writeInt(changeNumberId);
        }
    }
}
