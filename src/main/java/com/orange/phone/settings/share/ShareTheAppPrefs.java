/*
 * Keeps the persistent state that decides when to offer the share-the-app popup. It holds a count
 * of spam identifications, two thresholds and a flag for whether the popup was seen. One instance
 * is created lazily and reads all four values from the "ShareTheApp" preference store into fields.
 * Each setter writes to storage first and then updates its field. shouldShowPopup combines the
 * seen flag, the spam count and a count read from ReverseDirectorySettings.
 */
package com.orange.phone.settings.share;

import android.content.Context;

import com.orange.phone.reversedirectory.ReverseDirectorySettings;
import com.orange.phone.settings.PreferenceStore;

public class ShareTheAppPrefs extends PreferenceStore {
    /**
     * Created by the first getInstance call and never replaced, so the context passed to later
     * calls is ignored.
     */
    static private ShareTheAppPrefs instance = null;
    private int spamIdentifiedCount;
    private int maxSpamIdentifiedCountBeforeSharing;
    private int maxReverseDirectoryIdentificationBeforeSharing;
    private boolean hasSeenPopup;

    /**
     * Entry point to manipulate preferences
     */
    private ShareTheAppPrefs(Context context) {
        super(context);
        // Defaults when nothing is stored: a count of 0, and thresholds of 3 for both spam and
        // reverse-directory identifications.
        spamIdentifiedCount = readInteger("CurrentSpamIdentifiedCount", 0);
        maxSpamIdentifiedCountBeforeSharing = readInteger("MaxSpamIdentifiedCountBeforeSharing", 3);
        maxReverseDirectoryIdentificationBeforeSharing = readInteger("PARAM_MAX_SUCCESSFUL_REVERSE_DIRECTORY_IDENTIFICATION_COUNT_BEFORE_SHARING", 3);
        hasSeenPopup = readBoolean("HasSeenPopup", false);
    }

    public static ShareTheAppPrefs getInstance(Context context) {
        if (null == instance) {
            instance = new ShareTheAppPrefs(context);
        }
        return instance;
    }

    @Override
    protected String getPrefsName() {
        return "ShareTheApp";
    }

    /**
     * True only when the popup is unseen and both counts have reached their thresholds. For
     * example, with default thresholds, a spam count of 3 and 3 successful reverse-directory
     * identifications give true, while a spam count of 2 gives false.
     */
    public boolean shouldShowPopup(Context context) {
        return !hasSeenPopup() && hasSeenEnoughReverseDirectoryIdentification(context) && hasSeenEnoughSpamIdentification();
    }

    public int getMaxReverseDirectoryIdentificationBeforeSharing() {
        return maxReverseDirectoryIdentificationBeforeSharing;
    }

    public int getMaxSpamIdentifiedCountBeforeSharing() {
        return maxSpamIdentifiedCountBeforeSharing;
    }

    public int getSpamIdentifiedCount() {
        return spamIdentifiedCount;
    }

    /**
     * The identification count is read from ReverseDirectorySettings on each call rather than
     * cached here. The comparison uses >=, so reaching the threshold exactly is enough.
     */
    public boolean hasSeenEnoughReverseDirectoryIdentification(Context context) {
        int identifiedCount = ReverseDirectorySettings.getInstance(context).getSuccessfulIdentificationCount();
        return identifiedCount >= getMaxReverseDirectoryIdentificationBeforeSharing();
    }

    public boolean hasSeenEnoughSpamIdentification() {
        return spamIdentifiedCount >= maxSpamIdentifiedCountBeforeSharing;
    }

    public boolean hasSeenPopup() {
        return hasSeenPopup;
    }

    /**
     * After an app update the popup may be offered again, once enough new identifications are
     * seen.
     */
    public void reset() {
        // Only the spam count and the seen flag are cleared; the thresholds and the
        // reverse-directory count are left unchanged.
        setSpamIdentifiedCount(0);
        setHasSeenPopup(false);
    }

    public void setMaxReverseDirectoryIdentificationCountBeforeSharing(int count) {
        // Stored under the same key the constructor reads, so the new threshold survives a
        // restart.
        writeInteger("PARAM_MAX_SUCCESSFUL_REVERSE_DIRECTORY_IDENTIFICATION_COUNT_BEFORE_SHARING", count);
        maxReverseDirectoryIdentificationBeforeSharing = count;
    }

    public void setMaxSpamIdentifiedCountBeforeSharing(int count) {
        writeInteger("MaxSpamIdentifiedCountBeforeSharing", count);
        maxSpamIdentifiedCountBeforeSharing = count;
    }

    public void setSpamIdentifiedCount(int count) {
        writeInteger("CurrentSpamIdentifiedCount", count);
        spamIdentifiedCount = count;
    }

    public void setHasSeenPopup(boolean hasSeen) {
        writeBoolean("HasSeenPopup", hasSeen);
        hasSeenPopup = hasSeen;
    }

    /**
     * Read-modify-write through the setter, so every increment is saved to storage at once.
     */
    public void incrementSpamIdentifiedCount() {
        setSpamIdentifiedCount(getSpamIdentifiedCount() + 1);
    }
}
