/*
 * List row for a blocked number tagged with the cause of its block; BlockedListAdapter turns that
 * cause into a caption under the number.
 */
package com.orange.phone.settings.block;

import com.orange.labs.dialler.R;
import com.orange.phone.database.BlockedHelper;

class BlockedCauseItem extends BlockedItem {

    private BlockedHelper.BlockedCause cause;

    /**
     * The spam info of this item is null.
     * @param number the blocked number
     * @param cause  the cause of the block
     */
    BlockedCauseItem(String number, BlockedHelper.BlockedCause cause) {
        super(number, null);
        this.cause = cause;
    }

    /**
     * Maps the five listed causes to their caption strings. Any other cause, such as MANUAL,
     * yields -1, which BlockedListAdapter reads as hiding the caption. Example: TELEMARKETING_USER
     * gives the user-telemarketing string, MANUAL gives -1.
     */
    int getCauseStringRes() {
        int blockedCauseResId = -1;

        switch (cause) {
            case COUNTRY:
                blockedCauseResId = R.string.settingsCallBlocking_blockList_countryBlockedNumber;
                break;
            case MALICIOUS_COMMUNITY:
                blockedCauseResId = R.string.settingsCallBlocking_blockList_maliciousCommunityBlockedNumber;
                break;
            case TELEMARKETING_COMMUNITY:
                blockedCauseResId = R.string.settingsCallBlocking_blockList_telemarketingCommunityBlockedNumber;
                break;
            case MALICIOUS_USER:
                blockedCauseResId = R.string.settingsCallBlocking_blockList_maliciousUserBlockedNumber;
                break;
            case TELEMARKETING_USER:
                blockedCauseResId = R.string.settingsCallBlocking_blockList_telemarketingUserBlockedNumber;
                break;
        }
        return blockedCauseResId;
    }
}
