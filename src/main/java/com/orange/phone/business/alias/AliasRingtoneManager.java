/*
 * Keeps the alias ringtone URI, persisted through AliasProvider, and can install it as the device
 * default ringtone and later put back the previous default. applyRingtone saves the current
 * default before replacing it, so restoreRingtone has something to restore only after an apply
 * that passed its checks.
 */
package com.orange.phone.business.alias;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.util.PermissionUtils;

public class AliasRingtoneManager {
    private final Context context;
    private Uri previousRingtoneUri;
    private final AliasProvider preferences;
    private Uri ringtoneUri;

    AliasRingtoneManager(Context context, AliasProvider aliasProvider) {
        this.context = context;
        this.preferences = aliasProvider;
        // Starts from the persisted value, which may be null, and in that case applyRingtone does
        // nothing.
        this.ringtoneUri = aliasProvider.getProRingtone();
    }

    private boolean canSetRingtone() {
        return Settings.System.canWrite(this.context) && PermissionUtils.hasRingtonePermission(this.context);
    }

    /**
     * Stores and persists the new URI and, when it resolves to a Ringtone, records its title in
     * analytics; the device default changes only on the next applyRingtone.
     */
    public void setRingtoneUri(Uri uri) {
        this.ringtoneUri = uri;
        this.preferences.setProRingtone(uri);
        Uri uri2 = this.ringtoneUri;
        if (uri2 != null) {
            Ringtone ringtone = RingtoneManager.getRingtone(this.context, uri2);
            if (ringtone != null) {
                Bundle bundle = new Bundle();
                bundle.putString("ringtone", ringtone.getTitle(this.context));
                Analytics.getInstance().trackEvent(this.context, AliasEventTags.ringtoneChanged, bundle);
            }
        }
    }

    public Uri getRingtoneUri() {
        return this.ringtoneUri;
    }

    /**
     * Does nothing until applyRingtone has saved a previous URI; the saved value is kept, so
     * calling it again restores the same URI again.
     */
    void restoreRingtone() {
        if (this.previousRingtoneUri != null) {
            RingtoneManager.setActualDefaultRingtoneUri(this.context, 1, this.previousRingtoneUri);
        }
    }

    void applyRingtone() {
        // Needs both the write-settings grant and the ringtone permission; without them, or
        // without a URI, the default is left as it is.
        if (!canSetRingtone() || this.ringtoneUri == null) {
            return;
        }
        // Call apply once per restore, because a second apply would save the alias URI itself as
        // the previous default.
        this.previousRingtoneUri = RingtoneManager.getActualDefaultRingtoneUri(this.context, 1);
        RingtoneManager.setActualDefaultRingtoneUri(this.context, 1, this.ringtoneUri);
    }
}
