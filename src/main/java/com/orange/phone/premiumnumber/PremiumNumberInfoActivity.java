package com.orange.phone.premiumnumber;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.android.contacts.common.format.TextHighlighter;
import com.orange.labs.dialler.R;
import com.orange.phone.ODNoThemedActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.util.CallCallback;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.widget.ExtraPremiumView;

/**
 * An activity showing premium number information before calling it,
 * with a call button and a cancel button.
 * Note: this activity requires some parameters to be functional
 */
public class PremiumNumberInfoActivity extends ODNoThemedActivity {

    private static final String TAG = PremiumNumberInfoActivity.class.getSimpleName();

    /**
     * Static, so a later start replaces the callback of an activity still on screen, and it holds
     * a reference after the activity closes.
     */
    static CallCallback callback;

    String callNumber;

    private PremiumNumberInfo premiumNumberInfo;

    PhoneAccountHandle phoneAccountHandle;

    private View.OnClickListener callClickListener = new PremiumNumberCallListener(this);

    private View.OnClickListener cancelClickListener = view ->
            finish();


    /**
     * The first matching case wins: satellite, extra cost, green, grey, then the raw tariff.
     */
    private void updatePriceText() {
        SpannableString priceText = null;

        // Use CFont06 style for the no additional cost text
        TextHighlighter spanCfont06Formater = new TextHighlighter(this, R.style.List, getColor(R.color.cfont_06));

        if (premiumNumberInfo.isSatellite()) {
            final TextView tvTitle = (TextView) findViewById(R.id.premium_number_title);
            tvTitle.setText(R.string.premiumNumbers_satellite_title_popup);
            priceText = new SpannableString(getString(R.string.callScreen_additionalCost_satellite));
            // The separate additional-cost line is hidden whenever the price text already says it
            // all.
            findViewById(R.id.premium_number_additional_cost).setVisibility(View.GONE);
        } else if (premiumNumberInfo.isExtraCost()) {
            priceText = new SpannableString(getString(PremiumNumberUtils.getTypeLabelRes(premiumNumberInfo)));
            findViewById(R.id.premium_number_additional_cost).setVisibility(View.GONE);
        } else if (premiumNumberInfo.isGreen()) {
            priceText = new SpannableString(getString(R.string.callScreen_additionalCost_free));
            findViewById(R.id.premium_number_additional_cost).setVisibility(View.GONE);
        } else if (premiumNumberInfo.isGrey()) {
            priceText = new SpannableString(getString(R.string.callScreen_additionalCost_none));
            // Only the no-extra-cost text gets the CFont06 span, over the whole string.
            spanCfont06Formater.highlight(priceText, 0, priceText.length());
        } else if (!TextUtils.isEmpty(premiumNumberInfo.tariff)) {
            priceText = new SpannableString(premiumNumberInfo.tariff);
        }

        if (priceText != null) {
            final TextView tvPriceDesc = (TextView) findViewById(R.id.premium_number_price);
            tvPriceDesc.setText(priceText);
        } else {
            // When nothing matches, the price view keeps its layout text and the message is not
            // shown.
            final String message = "Could not find a suitable pricing formatting for " +
                            PremiumNumberInfoActivity.this.premiumNumberInfo;
        }
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.PREMIUM_NUMBER;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_premium_number_information_activity);
        Intent newIntent = getIntent();
        this.callNumber = newIntent.getStringExtra("EXTRA_CALL_NUMBER");
        // Assumed non-null; updatePriceText dereferences it without a check.
        this.premiumNumberInfo = newIntent.getParcelableExtra("EXTRA_PREMIUM_NUMBER_INFO");
        this.phoneAccountHandle = newIntent.getParcelableExtra("EXTRA_PHONE_ACCOUNT_HANDLE");
        boolean isInSpam = newIntent.getBooleanExtra("EXTRA_PREMIUM_NUMBER_IS_SPAM", false);
        boolean isInAddressBook = newIntent.getBooleanExtra("EXTRA_PREMIUM_NUMBER_IS_IN_ADDRESS_BOOK", false);

        TextView tvNumber = findViewById(R.id.premium_number_number);
        tvNumber.setText(callNumber);

        findViewById(R.id.premium_number_call_btn).setOnClickListener(this.callClickListener);
        findViewById(R.id.premium_number_cancel_btn).setOnClickListener(this.cancelClickListener);
        ExtraPremiumView spamView = findViewById(R.id.premium_number_premium_spam);
        // The extra-cost warning needs a SIM account and is shown only while roaming on it.
        spamView.showExtraCost(phoneAccountHandle != null && SimOperatorUtils.isRoamingForHandle(this, phoneAccountHandle));
        // A number already in the address book is never flagged as possible spam.
        spamView.showPotentiallySpam(!isInAddressBook && isInSpam);

        updatePriceText();

        // Event tag taken from the number info, sent once per creation.
        Analytics.getInstance().trackEvent(this, PremiumNumberUtils.getTagEvent(premiumNumberInfo));
    }

    /**
     * Start this activity.
     *
     * @param context           context used to start this activity
     * @param callNumber        call number to show
     * @param premiumNumberInfo premium number information, will be used to know if call is free or not
     * @param isInSpam          used to know if call number is from spam or not
     * @param isInAddressBook   true if phone number is in address book (display name is known)
     * @param phoneAccountHandle is the SIM account for a call
     * @param callback          called at the end of the activity if the call was started
     */
    public static void start(
            Context context, final String callNumber,
            final PremiumNumberInfo premiumNumberInfo, final boolean isInSpam,
            final boolean isInAddressBook, final PhoneAccountHandle phoneAccountHandle,
            CallCallback callback) {
        Intent intent = new Intent(context, PremiumNumberInfoActivity.class);
        intent.putExtra("EXTRA_CALL_NUMBER", callNumber);
        intent.putExtra("EXTRA_PREMIUM_NUMBER_INFO", premiumNumberInfo);
        intent.putExtra("EXTRA_PREMIUM_NUMBER_IS_SPAM", isInSpam);
        intent.putExtra("EXTRA_PHONE_ACCOUNT_HANDLE", phoneAccountHandle);
        intent.putExtra("EXTRA_PREMIUM_NUMBER_IS_IN_ADDRESS_BOOK", isInAddressBook);
        // Stored statically because a callback cannot travel as an intent extra.
        PremiumNumberInfoActivity.callback = callback;
        // NEW_TASK lets this start from a non-activity context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
