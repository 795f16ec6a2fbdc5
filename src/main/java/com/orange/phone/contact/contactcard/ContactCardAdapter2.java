/*
 * Builds the ordered list of contact card entries from the lists and objects handed in by setData
 * and the other setters. Each entry is a ContactCardItem tagged with an integer type. Every setter
 * that calls rebuildItems replaces the items list wholesale. setSpamInfo, setCallData and
 * setShowExtra only store their value, so refresh() must follow them before the change shows. The
 * position-based accessors read from the latest built list. While expanded is true, entries
 * between the spam block and the call history are capped at LIMIT_DISPLAY_ITEM, and a type 3
 * toggle entry is appended when more exist.
 */
package com.orange.phone.contact.contactcard;

import com.orange.companion.CompanionPlugin;
import com.orange.phone.contact.external.ExternalProviderData;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.ShowSpamInContactCardConfig;
import com.orange.phone.spam.SpamStatus;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

/**
 * Builds the list of items shown in the contact card
 */
class ContactCardAdapter2 {

    /**
     * How many items to show before displaying the ShowMoreView
     */
    static final int LIMIT_DISPLAY_ITEM = 3;

    /**
     * When true and numbers is non-empty, a data-less type 17 entry is added after the call price
     * entry; it only takes effect on the next rebuild.
     */
    private boolean showExtra;

    /**
     * Data for the spam info
     */
    private ShowSpamInContactCardConfig spamInfo = null;

    /**
     * List of contact card items. Recreated using other lists when the underlying data change
     */
    private List items = new LinkedList();

    /**
     * Source data stored by setData, or by setCallData for calls; a null list leaves that category
     * out of the card.
     */
    private List calls;
    private List numbers;
    private List emails;
    private List websites;
    private List notes;
    private List localisations;
    private List iptels;
    private List dates;
    private List organizations;
    private List jobTitles;
    private List groups;
    private BlockCallerData blockCaller;

    private BlockCountryData blockCountry;
    
    /**
     * When non-null and numbers is non-empty, yields one type 20 entry after the phone and premium
     * entries.
     */
    private CheckCallPriceData mCallPriceData;

    /**
     * When true, only the first LIMIT_DISPLAY_ITEM items are shown
     */
    private boolean expanded = true;

    ContactCardAdapter2() {
    }

    /**
     * Fills a fresh local list and assigns it to items only at the end, so the accessors never see
     * a half-built list. counter counts every candidate in the capped section, whether it was
     * added or not, and decides whether the toggle entry appears.
     */
    private void rebuildItems() {
        List list = new LinkedList();
        int counter = 0;

        // Spam entries come first and are neither counted nor capped.
        if (spamInfo != null) {
            if (spamInfo.isSpamIdentifyNeeded()) {
                list.add(new ContactCardItem(this, 6, spamInfo.getSpamStatus()));
            }
            if (spamInfo.isSpamInContactCard()) {
                list.add(new ContactCardItem(this, 21, spamInfo.getSpamStatus()));
            }
            if (spamInfo.isSpamRecentCall()) {
                list.add(new ContactCardItem(this, 7, null));
            }
        }
        if (numbers != null) {
            // Sorts, in place, the same list object passed to setData, using PhoneData's natural
            // order, so the caller's list is reordered too.
            Collections.sort(numbers);
            for (int i = 0; i < numbers.size(); i++) {
                PhoneData phono = (PhoneData) numbers.get(i);
                // Example in capped mode with 5 numbers: the first three are added and counter
                // ends at 5.
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 0, phono));
                }
                counter++;
                // Once the cap is reached in capped mode, the premium lookup is skipped, so
                // premium entries after that point are neither added nor counted.
                if (expanded && counter >= LIMIT_DISPLAY_ITEM) {
                    continue;
                }
                if (MultiServiceConfig.getInstance().premiumNumberService.isEnabled()) {
                    PremiumNumberInfo premiumInfo = phono.getPremiumInfo();
                    // A premium entry needs a tariff or an extra cost, and it counts toward the
                    // cap like any other entry.
                    if ((premiumInfo != null) && (premiumInfo.hasTariff() || premiumInfo.isExtraCost())) {
                        list.add(new ContactCardItem(this, 8,
                                premiumInfo));
                        counter++;
                    }
                }
            }
            // The call price, extra, companion plugin and iptel entries all sit inside the numbers
            // block. The first three also need at least one number, while iptels only need numbers
            // to be non-null.
            if (!numbers.isEmpty() && mCallPriceData != null) {
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 20, mCallPriceData));
                }
                counter++;
            }
            if(showExtra && !numbers.isEmpty()){
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 17, null));
                }
                counter++;
            }
            if (!numbers.isEmpty() && CompanionPlugin.getCallSheetPlugins()!=null) {
                // Adds one type 13 entry per call sheet plugin, each wrapped in a new
                // CompanionAppData.
                for (CompanionPlugin plugin : (ArrayList<CompanionPlugin>) CompanionPlugin.getCallSheetPlugins()) {
                    if (!expanded || counter < LIMIT_DISPLAY_ITEM)
                        list.add(new ContactCardItem(this, 13, new CompanionAppData(plugin)));
                    counter++;
                }
            }
            if (iptels != null) {
                for (int i = 0; i < iptels.size(); i++) {
                    ExternalProviderData iptel = (ExternalProviderData) iptels.get(i);
                    if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                        list.add(new ContactCardItem(this, 9, iptel));
                    }
                    counter++;
                }
            }
        }
        // The remaining categories follow in a fixed order, each using the same
        // add-if-under-cap-then-count pattern.
        if (emails != null) {
            for (int i = 0; i < emails.size(); i++) {
                EmailData email = (EmailData) emails.get(i);
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 1, email));
                }
                counter++;
            }
        }
        if (localisations != null) {
            for (int i = 0; i < localisations.size(); i++) {
                LocationData localisation = (LocationData) localisations.get(i);
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 2,
                            localisation));
                }
                counter++;
            }
        }
        if (websites != null) {
            for (int i = 0; i < websites.size(); i++) {
                WebSiteData website = (WebSiteData) websites.get(i);
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 10, website));
                }
                counter++;
            }
        }
        if (notes != null) {
            for (int i = 0; i < notes.size(); i++) {
                NoteData note = (NoteData) notes.get(i);
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 11, note));
                }
                counter++;
            }
        }
        if (dates != null) {
            for (int i = 0; i < dates.size(); i++) {
                DateData dateData = (DateData) dates.get(i);
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 12, dateData));
                }
                counter++;
            }
        }
        if (organizations != null) {
            for (int i = 0; i < organizations.size(); i++) {
                OrganizationData organizationData = (OrganizationData) organizations.get(i);
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 14,
                            organizationData));
                }
                counter++;
            }
        }
        if (jobTitles != null) {
            for (int i = 0; i < jobTitles.size(); i++) {
                JobTitleData jobTitleData = (JobTitleData) jobTitles.get(i);
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 15,
                            jobTitleData));
                }
                counter++;
            }
        }
        if (groups != null) {
            for (int i = 0; i < groups.size(); i++) {
                GroupData groupData = (GroupData) groups.get(i);
                if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                    list.add(new ContactCardItem(this, 16, groupData));
                }
                counter++;
            }
        }

        // Block caller
        if (blockCaller != null) {
            if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                list.add(new ContactCardItem(this, 18, blockCaller));
            }
            counter++;
        }
        
        // Block country
        if (blockCountry != null) {
            if (!expanded || counter < LIMIT_DISPLAY_ITEM) {
                list.add(new ContactCardItem(this, 19, blockCountry));
            }
            counter++;
        }
        
        // Check if we need to add the toggle view
        if (counter > LIMIT_DISPLAY_ITEM) {
            list.add(new ContactCardItem(this, 3, null));
        }
        // Call history comes after the toggle and is never capped: a type 5 header, then one type
        // 4 entry per call. A null or empty list adds nothing.
        if (calls != null && calls.size() != 0) {
            list.add(new ContactCardItem(this, 5, null));
            for (int i = 0; i < calls.size(); i++) {
                CallData call = (CallData) calls.get(i);
                // Add the call item
                list.add(new ContactCardItem(this, 4, call));
            }
        }
        items = list;
    }

    /**
     * Stores the references as given and rebuilds; any argument may be null to omit that category.
     * calls, spamInfo and showExtra keep their earlier values.
     */
    void setData(List numbers, List iptels, List emails,
                 List webSites, List localisations,
                 List notes, List dates,
                 List organisations, List jobTitles, List groups,
                 BlockCallerData blockCallerData,
                 BlockCountryData blockCountryData,
                 CheckCallPriceData callPriceData) {
        this.numbers = numbers;
        this.emails = emails;
        this.websites = webSites;
        this.notes = notes;
        this.localisations = localisations;
        this.iptels = iptels;
        this.dates = dates;
        this.organizations = organisations;
        this.jobTitles = jobTitles;
        this.groups = groups;
        this.blockCaller = blockCallerData;
        this.blockCountry = blockCountryData;
        this.mCallPriceData = callPriceData;
        rebuildItems();
    }

    

    /**
     * Define which phone number will be the default associated with this contact.
     *
     * @param contactId The contact ID of the phone number to use
     */
    void setDefaultPhone(long contactId) {
        // numbers must already be set to a non-null list by setData. Marks the phone with this
        // contact id as recent, clears the flag on any other recent phone, then rebuilds.
        for (int i = 0; i < numbers.size(); i++) {
            PhoneData phone = (PhoneData) numbers.get(i);
            if (phone.getContactId() == contactId && !phone.isRecent()) {
                phone.setRecentFlag(true);
                numbers.set(i, phone);
            } else if (phone.isRecent()) {
                phone.setRecentFlag(false);
                numbers.set(i, phone);
            }
        }
        rebuildItems();
    }

    /**
     * Returns the recent flag of the first number whose contact id matches, or false when none
     * matches.
     */
    boolean isDefaultPhone(long contactId) {
        for (int i = 0; i < numbers.size(); i++) {
            PhoneData phone = (PhoneData) numbers.get(i);
            if (phone.getContactId() == contactId) {
                return phone.isRecent();
            }
        }
        return false;
    }

    void setShowExtra(boolean ifShow){
        this.showExtra=ifShow;
    }

    boolean isExpanded() {
        return expanded;
    }

    void refresh() {
        rebuildItems();
    }

    void toggleExpanded() {
        // Switches between the capped and the full list, and rebuilds so the switch is visible at
        // once.
        expanded = !expanded;
        rebuildItems();
    }

    int getItemType(int position) {
        // position indexes the last built items list; an out-of-range position throws from
        // List.get.
        return ((ContactCardItem) items.get(position)).type;
    }

    public int getCount() {
        return items.size();
    }

    public Object getItem(int position) {
        return ((ContactCardItem) items.get(position)).data;
    }

    public long getItemId(int position) {
        // The id is the data's hashCode, or the type for data-less entries such as the toggle or
        // the call header, so equal data objects share an id.
        return ((ContactCardItem) items.get(position)).id;
    }

    void setPhoneChecked(String displayName, boolean checked) {
        // Sets the blocked flag on every number whose display name matches exactly; numbers and
        // each display name must be non-null.
        for (int i = 0; i < numbers.size(); i++) {
            PhoneData phone = (PhoneData) numbers.get(i);
            if (phone.getDisplayName().equals(displayName)) {
                phone.setBlocked(checked);
                numbers.set(i, phone);
            }
        }
        rebuildItems();
    }

    void clearSpamInfo(){
        // Requires an earlier setSpamInfo call with a non-null value; clears the spam status, then
        // rebuilds.
        spamInfo.setSpamStatus((SpamStatus)null);
        rebuildItems();
    }

    void setSpamInfo(ShowSpamInContactCardConfig info) {
        // Does not rebuild; call refresh() afterwards for the spam entries to change.
        this.spamInfo = info;
    }

    void setCallData(List call) {
        // Does not rebuild either; the call history appears only after the next rebuild.
        this.calls = call;
    }

    void setBlockCaller(BlockCallerData blockCallerData) {
        this.blockCaller = blockCallerData;
        rebuildItems();
    }

    /**
     * Set block country data
     * 
     * @param blockCountryData block country data to set
     */
    void setBlockCountry(BlockCountryData blockCountryData) {
        this.blockCountry = blockCountryData;
        rebuildItems();
    }
    
}
