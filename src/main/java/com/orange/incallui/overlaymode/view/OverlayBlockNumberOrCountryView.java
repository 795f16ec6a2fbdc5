/*
 * Shows the post-call blocking panel of the overlay. After inflation the view finds its child rows
 * and attaches click handlers. updateForNumber then uses the number, its blocked state and the
 * typeNumber code to pick which row to show, hides the whole panel when none applies, and reports
 * that choice through listener.onCallEnded. Each click handler blocks the number through
 * BlockingDialogs and swaps its row for a confirmation; the malicious and telemarketing rows also
 * turn on the matching automatic-blocking setting, and the country row adds a country block. The
 * number and region fields set by updateForNumber are shared with these handlers, so
 * updateForNumber must run before any click.
 */
package com.orange.incallui.overlaymode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.database.BlockedHelper;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.PhoneRegionUtils;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.VersionUtils;

import java.util.ArrayList;

public class OverlayBlockNumberOrCountryView extends LinearLayout {
    private LinearLayout blockNumberLayout;
    private LinearLayout blockNumberConfirmation;
    private LinearLayout secondaryBlockConfirmation;
    private TextView confirmationText;
    private LinearLayout maliciousNumbersLayout;
    private LinearLayout telemarketingNumbersLayout;
    private LinearLayout countryLayout;

    /**
     * Raw number from the last updateForNumber call; the click handlers read it, so it is null
     * until that call.
     */
    private String number;
    /**
     * Holds the value returned by SimOperatorUtils.getRegionOfNumber, not a normalized number; it
     * feeds the country check, the country block list and the region name in the country
     * confirmation.
     */
    private String normalizedNumber;

    public OverlayBlockNumberOrCountryView (Context context) {
        this(context, null);
    }

    public OverlayBlockNumberOrCountryView (Context context, AttributeSet attrs) {
        this(context, attrs, -1);
    }

    public OverlayBlockNumberOrCountryView(Context context, AttributeSet attrs, int defStyleRes) {
        super(context, attrs, defStyleRes);
    }

    /**
     * Runs once the XML children exist, so the lookups here succeed; updateForNumber and the
     * handlers rely on these fields and would hit null views if used before inflation finishes.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        blockNumberLayout = findViewById(R.id.overlay_call_view_block_number);
        blockNumberConfirmation = findViewById(R.id.overlay_call_view_block_number_confirmation);
        secondaryBlockConfirmation = findViewById(R.id.overlay_call_view_secondary_block_confirmation);
        confirmationText = findViewById(R.id.overlay_call_view_secondary_block_confirmation_text);
        maliciousNumbersLayout = findViewById(R.id.overlay_call_view_block_malicious_numbers);
        telemarketingNumbersLayout = findViewById(R.id.overlay_call_view_block_telemarketing_numbers);
        countryLayout = findViewById(R.id.overlay_call_view_block_country);

        blockNumberLayout.setOnClickListener(blockNumberClickListener);
        maliciousNumbersLayout.setOnClickListener(maliciousClickListener);
        telemarketingNumbersLayout.setOnClickListener(telemarketingClickListener);
        countryLayout.setOnClickListener(countryClickListener);
    }

    public void updateForNumber(String number, boolean canBlockCountry, int typeNumber, OverlayEventListener listener) {
        this.number = number;

        // A null number or an unsupported OS version leaves nothing to block, so the panel hides
        // and the listener is told false.
        if (number == null || VersionUtils.isUnsupportedVersion()) {
            setVisibility(View.GONE);
            listener.onCallEnded(false);
        } else {
            normalizedNumber = SimOperatorUtils.getRegionOfNumber(this.number);

            // Clears any confirmation left by an earlier click before the rows are chosen again.
            blockNumberConfirmation.setVisibility(View.GONE);
            secondaryBlockConfirmation.setVisibility(View.GONE);

            NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(getContext());
            boolean visible = true;

            // Code 2 hides the panel the same way as a null number.
            if (typeNumber == 2) {
                setVisibility(View.GONE);
                listener.onCallEnded(false);
            } else {

                // The block row is offered only when the normalized number is not already blocked.
                boolean blocked = BlockManager.getInstance(getContext()).isNumberBlocked(numberInfoManager.getNormalizedNumber(number));

                boolean blockNumber = !blocked;
                blockNumberLayout.setVisibility(blockNumber ? View.VISIBLE : View.GONE);

                // Country mode hides both report rows, and the panel stays visible if either the
                // number or the country can still be blocked; for example, an already blocked
                // number in an unblocked country gives visible = false || true = true.
                if (canBlockCountry) {
                    BlockManager blockManager = BlockManager.getInstance(getContext());
                    // This local shadows the field: it only decides between the MCC-aware
                    // shouldBlockCountry check and a plain isCountryBlocked lookup, while the
                    // region field is what both receive.
                    String normalizedNumber = SimOperatorUtils.normalizeNumber(number);
                    boolean blockCountry;

                    if (normalizedNumber != null) {
                        blockCountry = blockManager.shouldBlockCountry(this.normalizedNumber, SimOperatorUtils.isSubscriptionMcc(getContext(), normalizedNumber));
                    } else {
                        blockCountry = blockManager.isCountryBlocked(this.normalizedNumber);
                    }
                    countryLayout.setVisibility(!blockCountry ? View.VISIBLE : View.GONE);
                    maliciousNumbersLayout.setVisibility(GONE);
                    telemarketingNumbersLayout.setVisibility(GONE);
                    visible = blockNumber || !blockCountry;
                } else if (typeNumber == 0) {
                    boolean isAutoBlock = UserSettingsManager.getInstance().isAutomaticallyBlockMyMaliciousReports();
                    telemarketingNumbersLayout.setVisibility(GONE);
                    countryLayout.setVisibility(GONE);
                    if (!isAutoBlock) {
                        maliciousNumbersLayout.setVisibility(View.VISIBLE);
                    } else {
                        maliciousNumbersLayout.setVisibility(GONE);
                        showMaliciousConfirmation();
                    }
                } else if (typeNumber == 1) {
                    boolean isAutoBlock = UserSettingsManager.getInstance().isAutomaticallyBlockMyTelemarketingReports();
                    maliciousNumbersLayout.setVisibility(GONE);
                    countryLayout.setVisibility(GONE);
                    if (!isAutoBlock) {
                        telemarketingNumbersLayout.setVisibility(View.VISIBLE);
                    } else {
                        telemarketingNumbersLayout.setVisibility(GONE);
                        showTelemarketingConfirmation();
                    }
                } else {
                    // Any other code without country blocking shows only the block row, so the
                    // panel hides when the number is already blocked.
                    visible = blockNumber;
                }

                setVisibility(visible ? View.VISIBLE : View.GONE);
                // Every branch of updateForNumber calls the listener exactly once, passing whether
                // the panel is shown.
                listener.onCallEnded(visible);
            }
        }
    }

    /**
     * Hides both block-number states and shows the shared secondary confirmation with the
     * telemarketing text; showMaliciousConfirmation differs only in the string.
     */
    private void showTelemarketingConfirmation() {
        blockNumberLayout.setVisibility(View.GONE);
        blockNumberConfirmation.setVisibility(View.GONE);
        confirmationText.setText(R.string.overlay_block_telemarketing_numbers_confirmation);
        secondaryBlockConfirmation.setVisibility(View.VISIBLE);
    }

    private void showMaliciousConfirmation() {
        blockNumberLayout.setVisibility(View.GONE);
        blockNumberConfirmation.setVisibility(View.GONE);
        confirmationText.setText(R.string.overlay_block_malicious_numbers_confirmation);
        secondaryBlockConfirmation.setVisibility(View.VISIBLE);
    }

    /**
     * Blocks with a manual cause and swaps the row for its own confirmation; a click before
     * updateForNumber does nothing because number is still null.
     */
    private View.OnClickListener blockNumberClickListener = view -> {
        if (number != null) {
            BlockingDialogs.blockNumber(getContext(), number, BlockedHelper.BlockedCause.MANUAL, null);

            blockNumberLayout.setVisibility(View.GONE);
            blockNumberConfirmation.setVisibility(View.VISIBLE);
        }
    };

    /**
     * Turns on automatic blocking of malicious reports, so later updateForNumber calls with code 0
     * go straight to the confirmation, then also blocks the current number.
     */
    private View.OnClickListener maliciousClickListener = view -> {
        UserSettingsManager.getInstance().setAutomaticallyBlockMyMaliciousReports(true);

        maliciousNumbersLayout.setVisibility(GONE);

        if (number != null) {
            BlockingDialogs.blockNumber(getContext(), number, BlockedHelper.BlockedCause.MANUAL, null);
        }

        showMaliciousConfirmation();
    };

    /**
     * Same sequence as the malicious handler, using the telemarketing setting and text.
     */
    private View.OnClickListener telemarketingClickListener = view -> {
        UserSettingsManager.getInstance().setAutomaticallyBlockMyTelemarketingReports(true);

        telemarketingNumbersLayout.setVisibility(GONE);

        if (number != null) {
            BlockingDialogs.blockNumber(getContext(), number, BlockedHelper.BlockedCause.MANUAL, null);
        }

        showTelemarketingConfirmation();
    };

    /**
     * Blocks the number, adds its region to the country block list as a one-element list, then
     * hides every block row and shows a confirmation naming the region through
     * PhoneRegionUtils.getRegionDisplayName.
     */
    private View.OnClickListener countryClickListener = view -> {
        BlockingDialogs.blockNumber(getContext(), number, BlockedHelper.BlockedCause.MANUAL, null);

        ArrayList<String> numbers = new ArrayList<>();
        numbers.add(normalizedNumber);

        BlockingDialogs.updateCountryBlocks(getContext(), numbers, null);

        countryLayout.setVisibility(View.GONE);
        blockNumberLayout.setVisibility(View.GONE);
        blockNumberConfirmation.setVisibility(View.GONE);

        confirmationText.setText(getContext().getString(R.string.overlay_block_country_confirmation, PhoneRegionUtils.getRegionDisplayName(normalizedNumber)));
        secondaryBlockConfirmation.setVisibility(View.VISIBLE);
    };
}
