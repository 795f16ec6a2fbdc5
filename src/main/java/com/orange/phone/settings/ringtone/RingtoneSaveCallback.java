package com.orange.phone.settings.ringtone;

import android.app.RecoverableSecurityException;

/**
 * The methods are called on the main thread from onPostExecute.
 */
interface RingtoneSaveCallback {

    /**
     * Called when the copy succeeds.
     * @param newName the name selected
     */
    void onSaved(String newName);

    /**
     * Android imposes an OS-level security prompt. Requires a payload
     * to re-trigger the same operation after a successful grant.
     * @param item the item selected
     * @param securityException the exception
     */
    void onPermissionRequired(RingtoneItem item, RecoverableSecurityException securityException );
}
