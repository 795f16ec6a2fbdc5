/*
 * Reacts to the result of a block request made from a contact card. After a successful block, the
 * activity swaps its block and unblock menus and marks the adapter's last number as blocked with
 * the given cause.
 */
package com.orange.phone.contact.contactcard;

import com.orange.phone.blocking.BlockResultListener;
import com.orange.phone.database.BlockedHelper;

class BlockedCauseListener implements BlockResultListener {
	final ContactCardAdapter owner;

	BlockedCauseListener(ContactCardAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onBlockResult(boolean success, BlockedHelper.BlockedCause blockedCause) {
		// On failure nothing changes, so the menus keep their previous state.
		if(success) {
			owner.activity.enableUnblockCallerMenu(true);
			owner.activity.enableBlockCallerMenu(false);
			owner.activity.changeNumberBlockedStatus(owner.lastNumber, true, blockedCause);
		}
	}
}
