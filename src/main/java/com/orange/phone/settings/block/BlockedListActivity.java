/*
 * Screen listing blocked countries and manually and automatically blocked numbers, built on
 * AbstractListActivity's refresh cycle. refreshList reads BlockedHelper and passes the rows to a
 * fresh BlockedListAdapter, together with the two header click listeners that open the add-number
 * dialog and the country picker. A separate sorted list of BlockedCountryItem feeds the picker. It
 * is rebuilt when the window attaches and whenever BlockManager loads or changes. The dialog field
 * holds the last dialog this screen opened, so onDestroy can dismiss it.
 */
package com.orange.phone.settings.block;

import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.blocking.BlockResultListener;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.database.BlockedEntry;
import com.orange.phone.database.BlockedHelper;
import com.orange.phone.dialog.CheckboxListener;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.multiservice.ChangeListener;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.BlockStateListener;
import com.orange.phone.util.PhoneRegionUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * List of blocked numbers
 */
public class BlockedListActivity extends AbstractListActivity {
    /**
     * Picker entries, rebuilt in place by reloadBlockedCountries and passed to the picker dialog
     * each time it opens.
     */
    private List items = new ArrayList<BlockedCountryItem>();

    private BlockedListAdapter adapter;

    /**
     * Last dialog opened by this screen. The add-number dialog and the picker reset it to null on
     * dismiss, so onDestroy only dismisses one still tracked.
     */
    private Dialog2 dialog;

    private List getCountryItems() {
        return items;
    }

    /**
     * Clears and refills the picker list with one item per supported region, each checked when
     * BlockManager reports it blocked, then sorts them in CheckableItem's natural order. It is
     * synchronized because it runs both from onAttachedToWindow and from BlockManager callbacks,
     * which BlockedListRefreshListener does not move to the UI thread.
     */
    synchronized final void reloadBlockedCountries() {
        List items = getCountryItems();
        items.clear();
        // parse the region list
        Set<String> supportedRegions = PhoneRegionUtils.getSupportedRegions();
        for (String regionCode : supportedRegions) {
            items.add(new BlockedCountryItem(this,
                    PhoneRegionUtils.getRegionDisplayName(regionCode),
                    regionCode,
                    PhoneRegionUtils.getCountryCodeForRegion(regionCode),
                    BlockManager.getInstance(this).isCountryBlocked(regionCode)));
        }
        Collections.sort(items);
    }

    private void clearDialog() {
        dialog = null;
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_BLOCK_LIST;
    }

    @Override
    protected void refreshList() {
        // Rows are ordered as the manual header, blocked countries, manual numbers, then the
        // automatic header and its numbers. Each header appears only when its section has entries.
        List<BlockedItem> items = new ArrayList<>();

        BlockedHelper blockedHelper = BlockedHelper.getInstance();

        List<BlockedEntry> manualBlockInfos = blockedHelper.getBlockedCountries(this);
        List<BlockedEntry> manualBlockedNumbers = blockedHelper.getManuallyBlockedNumbers(this);

        if (!manualBlockInfos.isEmpty() || !manualBlockedNumbers.isEmpty()) {
            // Manually blocked numbers header
            items.add(new LabelItem(getString(R.string.settingsCallBlocking_blockList_manuallyBlockedHeader)));
            // Add countries
            for (BlockedEntry blockedEntry : manualBlockInfos) {
                // For country entries the stored number holds a region code. libphonenumber turns
                // it into the calling code, e.g. "FR" becomes "33", and the adapter shows both on
                // the country row.
                String prefixString = blockedEntry.number;
                String codeString = Integer.toString(PhoneNumberUtil.getInstance().getCountryCodeForRegion(prefixString));
                items.add(new NumberLabelItem(codeString, prefixString));
            }
            // Add numbers
            for (BlockedEntry blockedEntry : manualBlockedNumbers) {
                String numberString = blockedEntry.number;
                items.add(new BlockedCauseItem(numberString, blockedEntry.cause));
            }
        }

        List<BlockedEntry> automaticBlockedNumbers = blockedHelper.getBlockedNumbers(this);
        if (!automaticBlockedNumbers.isEmpty()) {
            // Automatically blocked numbers header
            items.add(new LabelItem(getString(R.string.settingsCallBlocking_blockList_automaticallyBlockedHeader)));
            // Add numbers
            for (BlockedEntry blockedEntry : automaticBlockedNumbers) {
                String numberString = blockedEntry.number;
                items.add(new BlockedCauseItem(numberString, blockedEntry.cause));
            }
        }

        // A new adapter replaces the old one on every refresh, so onDestroy only reaches the
        // newest adapter's dialog.
        adapter = new BlockedListAdapter(BlockedListActivity.this, items, addNumberClickListener, blockCountryClickListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Callback called when the number input dialog has finished blocking a number
     */
    private final BlockResultListener blockCallback = (success, blockedCause) -> refreshList();

    /**
     * Click listener for add number row
     */
    private final View.OnClickListener addNumberClickListener = v -> {
        // Display input number popup
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        dialogBuilder.setTitle(R.string.settingsCallBlocking_blockList_addNumber_popup_title);
        dialogBuilder.setInputField(
                "",
                getString(R.string.settingsCallBlocking_blockList_addNumber_popup_hint),
                InputType.TYPE_CLASS_PHONE,
                text -> {
                    // Empty input closes without any action. The emergency check runs on the raw
                    // text first, so an emergency number is refused before format checks.
                    // Otherwise the normalized digits must be non-empty and a global phone number.
                    // The raw text, not the normalized one, is what gets blocked with cause
                    // MANUAL.
                    if (!TextUtils.isEmpty(text)) {
                        boolean isEmergency = EmergencyNumbers.isEmergencyNumber(BlockedListActivity.this, text);
                        String number = PhoneNumberUtils.normalizeNumber(text);

                        if (isEmergency) {
                            Toast.makeText(BlockedListActivity.this,
                                    R.string.settingsCallBlocking_blockList_addNumber_no_block_emergency,
                                    Toast.LENGTH_SHORT).show();
                        } else if (TextUtils.isEmpty(number) || !PhoneNumberUtils.isGlobalPhoneNumber(number)) {
                            Toast.makeText(BlockedListActivity.this,
                                    R.string.settingsCallBlocking_blockList_addNumber_wrong_format,
                                    Toast.LENGTH_SHORT).show();
                        } else {
                            // blockCallback refreshes the list once BlockingDialogs reports a
                            // result, whether or not blocking succeeded.
                            BlockingDialogs.blockNumber(BlockedListActivity.this, text, BlockedHelper.BlockedCause.MANUAL, blockCallback);
                            Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.BLOCK_NUMBER_USER_BLOCKED_LIST);
                        }
                    }
                },
                null
        );
        // Both buttons pass null listeners; the entered text is handled only through the
        // input-field callback above.
        dialogBuilder.setPositiveButton(R.string.btn_ok, null);
        dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        dialog = dialogBuilder.create();
        // Clearing the reference on dismiss keeps onDestroy from dismissing a dialog that is
        // already gone.
        dialog.setOnDismissListener(d -> clearDialog());
        dialog.show();
    };

    /**
     * Click listener for block country row
     */
    private final View.OnClickListener blockCountryClickListener = v -> {
        // While calls from all other countries are blocked, no per-country picker is offered and
        // only an informational dialog is shown. That dialog gets no dismiss listener, so the
        // dialog field keeps referencing it.
        if (UserSettingsManager.getInstance().isBlockCallsFromOtherCountries()) {
            dialog = BlockingDialogs.showBlockCountryInfoDialog(BlockedListActivity.this);
            dialog.show();
        } else {

            Analytics.getInstance().trackEvent(BlockedListActivity.this, CoreTag.Event.BLOCK_COUNTRY_USER_BLOCKED_LIST);

            DialogBuilder dialogBuilder = new DialogBuilder(this);
            // Not cancelable, so the picker closes only through its buttons.
            dialogBuilder.setCancelable(false);
            dialogBuilder.setTitle(R.string.settingsCallBlocking_blockList_popup_selection_of_country_text);

            dialogBuilder.setCheckableItems(getCountryItems(), (CheckboxListener) allItems -> {

                final Map<String, Boolean> currentBlockStates = BlockManager.getInstance(BlockedListActivity.this).getCountryBlockStates();
                final List<String> countriesToBlock = new ArrayList<>();
                final List<String> countriesToUnblock = new ArrayList<>();
                final ArrayList<String> checkedCountryCodes = new ArrayList<>();

                for (Object checkableItem : allItems) {
                    BlockedCountryItem countryItem = (BlockedCountryItem) checkableItem;
                    String countryCode = countryItem.getCountryCode();

                    // Compares the checked states against BlockManager's map. A country present in
                    // the map, whether true or false, that is now unchecked is unblocked. A
                    // checked country that is absent from the map or mapped to false is blocked. A
                    // checked country already mapped to true is left alone. Example: with map
                    // {FR=true}, FR unchecked and DE checked gives unblock [FR], block [DE] and
                    // checked [DE].
                    Boolean oldState = currentBlockStates.get(countryCode);
                    if (oldState != null && !countryItem.checked) {
                        // this country is currently blocked but should not be so now:
                        // prepare to unblock it
                        countriesToUnblock.add(countryCode);

                    } else if (countryItem.checked) {
                        // Every checked country is reported to analytics, including ones that were
                        // already blocked.
                        checkedCountryCodes.add(countryCode);

                        if (oldState == null || !oldState) {
                            // this country is currently not blocked but should now:
                            // prepare to block it
                            countriesToBlock.add(countryCode);
                        }
                    }
                }
                BlockingDialogs.updateCountryBlocks(BlockedListActivity.this, countriesToBlock, countriesToUnblock);
                Bundle args = new Bundle();
                args.putStringArrayList("country_codes", checkedCountryCodes);
                Analytics.getInstance().trackEvent(BlockedListActivity.this, CoreTag.Event.BLOCK_COUNTRY_USER_BLOCKED_LIST_CLICK_BLOCK_BUTTTON, args);
            });
            dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
            dialogBuilder.setPositiveButton(R.string.settingsCallBlocking_blockList_popup_block_button_text, null);
            dialog = dialogBuilder.create();
            dialog.setOnDismissListener(d -> clearDialog());
            dialog.show();
        }
    };

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Builds the picker list on attach; refreshListener2 rebuilds it after later BlockManager
        // loads and changes.
        reloadBlockedCountries();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // super.onCreate already registers the base refresh listeners. recyclerView must be
        // assigned here, before onResume calls refreshList.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blocked_list_activity);
        showTitleRes(R.string.settingsCallBlocking_blockList_title);
        recyclerView = findViewById(R.id.blockedList);
        recyclerView.setFocusable(false);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // These registrations are added on top of the base class's pair: the spam listener
        // refreshes the rows, and refreshListener2 rebuilds the picker list.
        NumberInfoManager.getInstance(BlockedListActivity.this).addListener(spamListListener);
        BlockManager.getInstance(BlockedListActivity.this).addListener(refreshListener2);
    }

    // called because add/remove called from NumberInfoManager
    private ChangeListener spamListListener = () -> runOnUiThread(this::refreshList);

    private BlockStateListener refreshListener2 = new BlockedListRefreshListener(BlockedListActivity.this);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        BlockManager.getInstance(this).removeListener(refreshListener2);
        NumberInfoManager.getInstance(this).removeListener(spamListListener);
        // Dismisses any dialogs still showing so none outlives the activity; adapter is null if
        // refreshList never ran.
        if (adapter != null) {
            adapter.dismissDialog();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }
}
