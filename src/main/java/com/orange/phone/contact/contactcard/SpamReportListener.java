/*
 * Handles the choice of a spam report type on the contact card. It sends a report for the
 * adapter's last number, enables the erase review menu and opens the block dialog that follows a
 * report. That dialog is kept on the adapter as premiumDialog.
 */
package com.orange.phone.contact.contactcard;

import android.text.TextUtils;

import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.spam.SpamTypes;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.spam.widget.CallSpamReportView;
import com.orange.phone.spam.widget.ReportSelectionListener;
import com.orange.phone.util.SimInfo;

class SpamReportListener implements ReportSelectionListener {
	final ContactCardAdapter owner;

	SpamReportListener(ContactCardAdapter owner) {
		this.owner = owner;
	}

	@Override
	public void onReportSelected(CallSpamReportView callSpamReportView, int callType) {
		String lastNumber = owner.lastNumber;
		// Refreshing is cleared even when there is no number to report.
		owner.refreshing = false;

		// Without a last number nothing is reported and no dialog opens.
		if(!TextUtils.isEmpty(lastNumber)) {

			MultiServiceAccount account = NumberInfoManager.getInstance(callSpamReportView.getContext()).getNormalizedNumber(lastNumber);
			SimInfo simInfo = new SimInfo(owner.activity);
            SpamApi.startSpamReport(owner.activity, account, true, SpamTypes.getTypeName(callType), simInfo,
					"FROM_CONTACT_CARD");

			owner.activity.enableEraseReviewMenu(true);

			owner.premiumDialog = BlockingDialogs.blockAfterReport(owner.activity, callType, lastNumber, owner.infoListener);
		}
	}
}
