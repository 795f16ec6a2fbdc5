package com.orange.phone.premiumnumber;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODNoThemedActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.util.CallCallback;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.widget.ExtraPremiumView;

/**
 * Activity showing information about an SVA number before calling it,
 * with a call button and a cancel button.
 */
public class SVAInfoActivity extends ODNoThemedActivity {

    /**
     * Static and shared across instances; the last start call wins.
     */
    static CallCallback callback;

    String callNumber;

    private PremiumNumberInfo premiumNumberInfo;

    PhoneAccountHandle phoneAccountHandle;

    private View.OnClickListener callClickListener = new SvaInfoClickListener(this);

    private View.OnClickListener cancelClickListener = view -> finish();

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SVA;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.od_sva_information_activity);
        Intent newIntent = getIntent();
        this.callNumber = newIntent.getStringExtra("EXTRA_CALL_NUMBER");
        this.premiumNumberInfo = newIntent.getParcelableExtra("EXTRA_SVA_INFO");
        this.phoneAccountHandle = newIntent.getParcelableExtra("EXTRA_PHONE_ACCOUNT_HANDLE");
        boolean isInSpam = newIntent.getBooleanExtra("EXTRA_SVA_IS_SPAM", false);
        boolean isInAddressBook = newIntent.getBooleanExtra("EXTRA_SVA_IS_IN_ADDRESS_BOOK", false);

        TextView tvNumber = (TextView) findViewById(R.id.sva_number);
        tvNumber.setText(this.callNumber);

        TextView tvPriceDesc = (TextView) findViewById(R.id.sva_price);
        // The raw tariff string is shown with no satellite or colour special cases.
        tvPriceDesc.setText(this.premiumNumberInfo.tariff);

        findViewById(R.id.sva_call_btn).setOnClickListener(this.callClickListener);

        findViewById(R.id.sva_cancel_btn).setOnClickListener(this.cancelClickListener);

        ExtraPremiumView spamView = findViewById(R.id.sva_premium_spam);
        spamView.showExtraCost(phoneAccountHandle != null && SimOperatorUtils.isRoamingForHandle(this, phoneAccountHandle));
        spamView.showPotentiallySpam(!isInAddressBook && isInSpam);

        // Colours come from the same badge colour used in the list view.
        applyTariffColor();

        // Grey and green numbers get the special-number title instead of the default one.
        if (premiumNumberInfo.isGreyOrGreen()) {
            final TextView tvTitle = (TextView) findViewById(R.id.sva_premiumNumbers_title_popup);
            tvTitle.setText(R.string.premiumNumbers_title_popup_special_number);
        }
        Analytics.getInstance().trackEvent(this, PremiumNumberUtils.getTagEvent(this.premiumNumberInfo));
    }

    /**
     * Start this activity.
     *
     * @param context           context used to start this activity
     * @param callNumber        call number to show
     * @param premiumNumberInfo premium number information, will be used to know
     *                          if call is free or not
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
        Intent intent = new Intent(context, SVAInfoActivity.class);
        intent.putExtra("EXTRA_CALL_NUMBER", callNumber);
        intent.putExtra("EXTRA_SVA_INFO", premiumNumberInfo);
        intent.putExtra("EXTRA_SVA_IS_SPAM", isInSpam);
        intent.putExtra("EXTRA_PHONE_ACCOUNT_HANDLE", phoneAccountHandle);
        intent.putExtra("EXTRA_SVA_IS_IN_ADDRESS_BOOK", isInAddressBook);
        SVAInfoActivity.callback = callback;
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    private void applyTariffColor() {

        final int color = PremiumNumberUtils.getBadgeColor(premiumNumberInfo);

        // getBadgeColor returns a colour resource id, used both as a background resource and
        // through getColor.
        findViewById(R.id.sva_information_header).setBackgroundResource(color);

        final TextView tvNumber = (TextView) findViewById(R.id.sva_number);
        tvNumber.setTextColor(getColor(color));

        findViewById(R.id.sva_tariff_background).setBackgroundResource(color);

        View container = findViewById(R.id.sva_container);
        Drawable background = container.getBackground();
        // mutate keeps the tint from spreading to other users of the same drawable.
        background.mutate().setTint(getColor(color));
        container.setBackground(background);
    }
}
