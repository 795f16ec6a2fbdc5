/*
 * Blocks or unblocks one phone number on a background thread and reports the outcome to an
 * optional listener on the main thread. BlockingDialogs creates it for both manual and automatic
 * blocks and passes the cause that is stored with the number.
 */
package com.orange.phone.blocking;

import android.content.Context;
import android.os.AsyncTask;
import android.telephony.PhoneNumberUtils;

import com.orange.phone.database.BlockedHelper;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.BlockManager;

final class BlockNumberTask extends AsyncTask<Void, Void, Void> {

    final String number;
    final boolean block;
    final Context context;
    final BlockedHelper.BlockedCause cause;
    final BlockResultListener listener;

    BlockNumberTask(String number, boolean block, Context context, BlockedHelper.BlockedCause cause, BlockResultListener listener) {
        this.number = number;
        this.block = block;
        this.context = context;
        this.cause = cause;
        this.listener = listener;
    }

    @Override
    protected Void doInBackground(Void... params) {
        blockInBackground();
        return null;
    }

    private void blockInBackground() {
        // The raw number first loses its formatting characters through PhoneNumberUtils, and
        // NumberInfoManager then normalizes it, so a number typed with spaces and dashes is stored
        // under the same key as its plain digits.
        BlockManager.getInstance(context).setNumberBlocked(NumberInfoManager.getInstance(context).getNormalizedNumber(PhoneNumberUtils.normalizeNumber(number)),block, cause);
    }

    @Override
    protected void onPostExecute(Void isBlocked) {
        notifyResult(isBlocked);
    }

    /**
     * Echoes the requested block flag and cause back; it does not read them from storage.
     */
    protected void notifyResult(Void isBlocked) {
        if (listener != null) {
            listener.onBlockResult(block, cause);
        }
    }
}
