/*
 * Loads the call log entries for a contact's phone numbers off the main thread, then pushes the
 * first entry into the adapter. The adapter receives the selected and pending number, the spam and
 * profile state, the review menu state and a refresh. When the log is empty, a placeholder entry
 * is built from the first phone number so the spam state is still applied.
 */
package com.orange.phone.contact.contactcard;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.BlockManager;

import java.util.List;

final class LoadCallDataTask extends AsyncTask<List<PhoneData>, Void, List<CallData>> {
	final ContactCardAdapter owner;

	/**
	 * The first phone number, captured in the background and used only when no call log entry
	 * comes back.
	 */
	private String number;

    LoadCallDataTask(ContactCardAdapter owner) {
		this.owner = owner;
	}

	/**
	 * Returns the first log entry, a placeholder built from number when the list is null or empty,
	 * or null when there is no number either; the model always receives the raw list, null
	 * included.
	 */
	private CallData resolveCallData(List<CallData> result) {
		if(null != result && result.size() > 0) {
			owner.selectedNumber = result.get(0).getNumber();
			owner.activity.setPendingNumber(owner.selectedNumber);
		}

		owner.itemModel.setCallData(result);

		if(null != result && !result.isEmpty()) {
			return result.get(0);
		} else {
			if(!TextUtils.isEmpty(number)) {
				return new CallData(number, -1, System.currentTimeMillis(), -1, null, number, null, 0);
			} else {
				return null;
			}
		}
	}

	@Override
	protected List<CallData> doInBackground(List<PhoneData>... params) {
		List<PhoneData> items = params[0];
		// An empty list leaves number null, so an empty log later yields no call data.
		if(!items.isEmpty()) {
			PhoneData data = items.get(0);
			if(null != data) {
				this.number = data.getDisplayName();
			}
		}
        return (List<CallData>)ContactCardLoader.getCallLogEntries(owner.activity, params[0]);
	}


    @Override
    protected void onPostExecute(List<CallData> callDatas) {
        onCallDataLoaded(callDatas);
    }

	private void applyCallData(CallData callData) {
		NumberInfoManager nim = NumberInfoManager.getInstance(owner.activity);
		MultiServiceAccount account = nim.getNormalizedNumber(callData.getNumber());
		// The spam helper gets the call data, its spam status and whether a profile exists for the
		// normalized account before the model reads it.
		owner.spamHelper.setCallData(callData);
		owner.spamHelper.setSpamStatus(nim.getSpamStatus(account));

		if(null != BlockManager.getInstance(owner.activity).findProfileInfo(account)) {
			owner.spamHelper.setExternalProfile(true);
		} else {
			owner.spamHelper.setExternalProfile(false);
		}

		owner.lastNumber = callData.getNumber();
		owner.itemModel.setSpamInfo(owner.spamHelper);

		owner.activity.enableEraseReviewMenu(owner.spamHelper.hasReview());

		// Editable cards set the pending number again after the spam state is updated.
		if(owner.editable) {
			owner.activity.setPendingNumber(owner.selectedNumber);
		}
	}

	protected void onCallDataLoaded(List<CallData> callDataList) {
		CallData callData = resolveCallData(callDataList);
		if(null != callData) {
			applyCallData(callData);
		}
		// The model and list are refreshed even when no call data was resolved.
		owner.itemModel.refresh();
		owner.notifyDataSetChanged();
	}

}
