/*
 * Caches the rating-prompt counters and flags from the DiallerRatings store in fields, reading
 * them once in the constructor. Each setter writes to the store before updating its field. The
 * prompt is due only when the advanced service is reachable and enabled, has been seen at least
 * three times, the call count has reached the threshold (100 by default), and the dialog is
 * unseen. onAppUpdated resets only the call count and the seen flag.
 */
package com.orange.phone.settings.rating;

import android.content.Context;

import com.orange.phone.settings.PreferenceStore;

public class RatingPreferences extends PreferenceStore {
    private static final String PREFS_NAME = "DiallerRatings";
    private static final String PREFS_MAX_CALL_COUNT_BEFORE_RATING = "MaxCallCountBeforeRating";
    private static final String PREFS_CALL_COUNT = "CallCount";
    private static final String PREFS_YES_HASBEEN_CHOSEN = "YesHasBeenChosen";
    private static final String PREFS_NO_HASBEEN_CHOSEN = "NoHasBeenChosen";
    private static final String PREFS_HAS_SEEN_DIALOG = "hasSeenDialog";
    private static final String PREFS_SEEN_ADVANCED_SERVICE_COUNT =
	    "SeenAdvancedServiceCount";


    /**
     * Fields mirror the stored values; changes made to the store without these setters are not
     * picked up until a new instance is built.
     */
    private int maxCallCountBeforeRating;
    private int callCount;
    private boolean yesHasBeenChosen;
    private boolean noHasBeenChosen;
    private boolean hasSeenDialog;
    private int seenAdvancedServiceCount;

    private static RatingPreferences instance;

    @Override
    protected String getPrefsName() {
        return PREFS_NAME;
    }

    private RatingPreferences(Context context) {
        super(context);

        maxCallCountBeforeRating = readInteger(PREFS_MAX_CALL_COUNT_BEFORE_RATING, 100);
        callCount = readInteger(PREFS_CALL_COUNT, 0);
        yesHasBeenChosen = readBoolean(PREFS_YES_HASBEEN_CHOSEN, false);
        noHasBeenChosen = readBoolean(PREFS_NO_HASBEEN_CHOSEN, false);
        hasSeenDialog = readBoolean(PREFS_HAS_SEEN_DIALOG, false);
	seenAdvancedServiceCount = readInteger(PREFS_SEEN_ADVANCED_SERVICE_COUNT, 0);
    }

    private void incrementCallCount() {
        setCallCount(getCallCount() + 1);
    }

    /**
     * Built lazily with the application context, so the single instance holds no activity.
     */
    public static RatingPreferences getInstance(Context context) {
        if (instance == null) {
            instance = new RatingPreferences(context.getApplicationContext());
        }
        return instance;
    }

    public void onDismiss() {
    }

    /**
     * For example, 100 calls against the default threshold of 100, a seen count of 3 and an unseen
     * dialog give true. With a seen count of 2, or once the dialog is seen, it gives false.
     */
    private boolean shouldShowRating() {
	return (hasSeenAdvancedService()
			&& (getCallCount() >= getMaxCallCountBeforeRating())
			&& !isDialogSeen());
    }

    private boolean hasSeenAdvancedService() {
	return seenAdvancedServiceCount >= 3;
    }

    /**
     * **** public access ****
     */

    public boolean shouldRate(boolean isAdvancedServiceReachable, boolean advancedServiceEnabled) {
        // Both service flags are checked before the stored counters and flags.
        return (isAdvancedServiceReachable && advancedServiceEnabled) && shouldShowRating();
    }

    public boolean isDialogSeen() {
        return hasSeenDialog;
    }

    public void incrementSeenAdvancedServiceCount() {
	setSeenAdvancedServiceCount(seenAdvancedServiceCount + 1);
    }

    public boolean isNoChosen() {
        return noHasBeenChosen;
    }

    public boolean isYesChosen() {
        return yesHasBeenChosen;
    }

    public int getCallCount() {
        return callCount;
    }

    public int getMaxCallCountBeforeRating() {
        return maxCallCountBeforeRating;
    }

    public int getSeenAdvancedServiceCount() {
	return seenAdvancedServiceCount;
    }

    /**** setters & recording ****/
    public void setCallCount(int counter) {
        writeInteger(PREFS_CALL_COUNT, counter);
        this.callCount = counter;

    }

    public void setMaxCallCountBeforeRating(int maxCallCountBeforeRating) {
        writeInteger(PREFS_MAX_CALL_COUNT_BEFORE_RATING, maxCallCountBeforeRating);
        this.maxCallCountBeforeRating = maxCallCountBeforeRating;
    }

    public void setSeenAdvancedServiceCount(int seenAdvancedServiceCount) {
	writeInteger(PREFS_SEEN_ADVANCED_SERVICE_COUNT, seenAdvancedServiceCount);
	this.seenAdvancedServiceCount = seenAdvancedServiceCount;
    }

    /**
     * Adds one to the stored call count on each call.
     */
    public void recordCall() {
        incrementCallCount();
    }

    /**
     * After an app update the rating may be asked again, once enough calls are made with the new
     * version.
     */
    public void onAppUpdated() {
        // The threshold and the seen-advanced-service count are kept. So if the service was
        // already seen three times, only the call count must climb back to the threshold before
        // the prompt is due again.
        setCallCount(0);
        setHasSeenDialog(false);
    }

    public void setHasSeenDialog(boolean hasSeen) {
        writeBoolean(PREFS_HAS_SEEN_DIALOG, hasSeen);
        this.hasSeenDialog = hasSeen;
    }

}
