/*
 * Binds the blocked list's header row. It wires the block-number and block-country rows to
 * listeners supplied by the activity, and keeps the block-other-countries switch in step with
 * UserSettingsManager. On Nougat and later, when the current user may block numbers, it also shows
 * a link to the system's own blocked-numbers screen.
 */
package com.orange.phone.settings.block;

import android.annotation.SuppressLint;
import android.content.Context;
import android.provider.BlockedNumberContract;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.Switch;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;
import com.orange.phone.widget.LinkifiedTextView;

/**
 * Recycler header for Blocked numbers list
 * (correspond to layout blocked_list_activity_header)
 */

class BlockedListHeaderHolder extends RecyclerView.ViewHolder {

    /**
     * Held so the container click handler can read and flip its state.
     */
    private Switch blockOtherCountriesSwitch;

    /**
     * @param itemView the item's main view
     * @param blockNumberListener the listener for block number click
     * @param blockCountryListener the listener for block country click 
     */
    BlockedListHeaderHolder(View itemView,
                            View.OnClickListener blockNumberListener,
                            View.OnClickListener blockCountryListener) {
        super(itemView);
        Context context = itemView.getContext();
        // canCurrentUserBlockNumbers is only evaluated after the version check, since
        // BlockedNumberContract does not exist before Nougat.
        if (AppHelper.isNougatOrLater()
            && BlockedNumberContract.canCurrentUserBlockNumbers(context)) {

            final LinkifiedTextView linkifiedTextView = itemView.findViewById(R.id.blockedList_nougatNativeListShortcut);
            setupNougatShortcut(context, linkifiedTextView);
        }
        itemView.findViewById(R.id.blockedList_blockNumber).setOnClickListener(blockNumberListener);
        itemView.findViewById(R.id.blockedList_blockCountry).setOnClickListener(blockCountryListener);
        blockOtherCountriesSwitch = itemView.findViewById(R.id.blockedList_block_other_countries_switch);
        // The switch shows the setting as read when the holder is created; nothing in this holder
        // refreshes it later.
        blockOtherCountriesSwitch.setChecked(UserSettingsManager.getInstance().isBlockCallsFromOtherCountries());

        // the whole container toggles the switch
        itemView.findViewById(R.id.blockedList_block_other_countries_container).setOnClickListener(v -> {
            // The new state is taken from the switch rather than from the settings. It is then
            // written to UserSettingsManager and tracked as a block or unblock event.
            boolean isChecked = !blockOtherCountriesSwitch.isChecked();
            blockOtherCountriesSwitch.setChecked(isChecked);
            UserSettingsManager.getInstance().setBlockCallsFromOtherCountries(isChecked);
            Analytics.getInstance().trackEvent(blockOtherCountriesSwitch.getContext(), isChecked ?
                    CoreTag.Event.BLOCKLIST_BLOCK_OTHER_COUNTRIES :
                    CoreTag.Event.BLOCKLIST_UNBLOCK_OTHER_COUNTRIES);
        });
    }

    /**
     * NewApi is suppressed because createManageBlockedNumbersIntent requires Nougat; the only
     * caller checks the version first.
     */
    @SuppressLint("NewApi")
    private void setupNougatShortcut(Context context, LinkifiedTextView linkifiedTextView) {
        final String clickHere = context.getString(R.string.settingsCallBlocking_blockList_nougatNativeListShorcut_clickHere);
        final String message = context.getString(R.string.settingsCallBlocking_blockList_nougatNativeListShorcut_summary, context.getString(R.string.app_alternative_name));
        linkifiedTextView.setTextAndLinkWithUnderlines(message, clickHere, R.color.cfont_01);

        linkifiedTextView.setOnClickListener(v -> {
            TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);

            // Without a TelecomManager the click does nothing.
            if (telecomManager != null) {
                ActivityHelper.startActivitySafe(context, telecomManager.createManageBlockedNumbersIntent());
            }

        });

        // The shortcut is only made visible here; on older versions, or for users who cannot block
        // numbers, it keeps its layout visibility.
        linkifiedTextView.setVisibility(View.VISIBLE);
    }

}
