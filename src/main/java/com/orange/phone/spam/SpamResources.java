/*
 * Maps spam statuses and spam type names to icons, badges and localized texts for display. The
 * icon and badge lookups compare against SpamTypes.TYPE_NAMES at indices 0 to 2. getCategoryName
 * relies on the resource array communityReport_category_choices being in the same order as
 * TYPE_NAMES. buildSpamDescription and getRecentsLabel pick a string by SpamTypeEnum and by
 * whether the review was the user's own choice.
 */
package com.orange.phone.spam;

import android.content.Context;

import com.orange.labs.dialler.R;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.util.NetworkUtils;

public final class SpamResources {


	public static boolean isServiceActive() {
		ServiceBase antispamService = MultiServiceConfig.getInstance().antispamService;
		// Returns false when no antispam service is configured, without touching it.
		boolean enabled = antispamService != null && antispamService.isEnabled();
		return enabled;
	}


	// ICON
	public static int getCategoryIcon(final String spamType) {

		// malicious
		if (SpamTypes.TYPE_NAMES[0].equals(spamType)) {
			return R.drawable.ic_malicious;
		}

		// telemarketing
		if (SpamTypes.TYPE_NAMES[1].equals(spamType)) {
			return R.drawable.ic_telemarketing;
		}

		// acceptable
		if (SpamTypes.TYPE_NAMES[2].equals(spamType)) {
			return R.drawable.ic_approved;
		}

		// other
		return -1;
	}


	// SPAM DESCRIPTION
	public static String getCategoryName(final Context context, final SpamStatus spamStatus) {

		// A null status yields a null name.
		if (spamStatus == null) {
			return null;
		}

		final String[] categoryNames = getCategoryChoices(context);
		final SpamTypeEnum spamType = spamStatus.getSpamType();
		final String spamTypeName = spamType.name();
		// The index links the two arrays: if the enum name equals TYPE_NAMES[1], the second string
		// of the resource array is returned.
		for (int i = 0; i< SpamTypes.TYPE_NAMES.length; i++) {
			if (spamTypeName.equals(SpamTypes.TYPE_NAMES[i])) {
				return categoryNames[i];
			}
		}

		// Returned for any type name not in TYPE_NAMES, for example when the type is UNKNOWN or
		// ERROR.
		return null;
	}

	public static String getSpamStatusText(final Context context, final SpamStatus spamStatus) {
		// The short form: an ERROR status gives an empty string.
		return buildSpamDescription(false, context, spamStatus);
	}


	// CATEGORY
	private static String[] getCategoryChoices(final Context context) {

		return context.getResources().getStringArray(R.array.communityReport_category_choices);
	}

	/**
	 * Same index order as getCategoryIcon, but returns the smaller badge drawables used in lists.
	 */
	public static int getCategoryBadge(final String spamType) {

		// malicious
		if (SpamTypes.TYPE_NAMES[0].equals(spamType)) {
			return R.drawable.ic_recent_badge_spam;
		}

		// telemarketing
		if (SpamTypes.TYPE_NAMES[1].equals(spamType)) {
			return R.drawable.ic_recent_badge_tmarket;
		}

		// acceptable
		if (SpamTypes.TYPE_NAMES[2].equals(spamType)) {
			return R.drawable.ic_recent_badge_accepted;
		}

		// other
		return -1;
	}


	// SPAM DESCRIPTION
	public static String getSpamDetailText(final Context context, final SpamStatus spamStatus) {
		// The full form: an ERROR status explains whether data is off or the server timed out.
		return buildSpamDescription(true, context, spamStatus);
	}

	private static String buildSpamDescription(final boolean isFullDetails, final Context context, final SpamStatus spamStatus) {
		final String text;

		// category
		final String categoryName = getCategoryName(context, spamStatus);

		// reviewed
		final boolean userChoice = spamStatus.userChoice;

		SpamTypeEnum spamTypeEnum = spamStatus.getSpamType();
		// userChoice separates the user's own review, shown with the category name, from a
		// community verdict, shown with a fixed text.
		switch (spamTypeEnum)
		{
			case SCAM: {
				// 1 review of spam
				if (userChoice) {
					// categoryName can be null when the enum name is not in TYPE_NAMES.
					text = context.getString(R.string.communityReport_userReportedAs, categoryName);
					// community review of spam
				} else {
					text = context.getString(R.string.communityReport_potentiallyScam);
				}
				break;
			}
			case TELEMARKETING: {
				// 1 review of telemarketing
				if (userChoice) {
					text = context.getString(R.string.communityReport_userReportedAs, categoryName);
					// community review of telemarketing
				} else {
					text = context.getString(R.string.communityReport_potentiallyTelemarketing);
				}
				break;
			}
			case ACCEPTABLE: {
				// 1 review of acceptable
				if (userChoice) {
					text = context.getString(R.string.communityReport_userReportedAs, categoryName);
					// community review of acceptable
				} else {
					text = context.getString(R.string.communityReport_potentiallyAcceptable);
				}
				break;
			}
			case UNKNOWN: {
				// UNKNOWN uses the same text whether or not the user reviewed the number.
				text = context.getString(R.string.communityReport_noInfoSoPotentiallyAcceptable);
				break;
			}
			case ERROR:
				// Short text is empty; full details checks the network at call time to choose the
				// message.
				if (!isFullDetails) {
					text = "";
				} else if (!NetworkUtils.isNetworkConnected(context)) {
					text = context.getString(R.string.communityReport_noDataPleaseActivateYourData);
				} else {
					text = context.getString(R.string.communityReport_noInfoBecauseServerTimeout);
				}
				break;
			// Any other enum value gives an empty string.
			default:
			{
				text = "";
				break;
			}
		}

		return text;
	}

	/**
	 * Returns the label shown in the recents list, using the same type and userChoice split as
	 * buildSpamDescription.
	 */
	public static String getRecentsLabel(final Context context, final SpamStatus spamStatus) {
		final String text;

		// reviewed
		final boolean userChoice = spamStatus.userChoice;

		SpamTypeEnum spamTypeEnum = spamStatus.getSpamType();
		switch (spamTypeEnum)
		{
			case SCAM: {
				// 1 review of spam
				if (userChoice) {
					text = context.getString(R.string.recents_user_review_malicious);
					// community review of spam
				} else {
					text = context.getString(R.string.recents_community_malicious_report);
				}
				break;
			}
			case TELEMARKETING: {
				// 1 review of telemarketing
				if (userChoice) {
					text = context.getString(R.string.recents_user_review_telemarketing);
					// community review of telemarketing
				} else {
					text = context.getString(R.string.recents_community_telemarketing_report);
				}
				break;
			}
			case ACCEPTABLE: {
				// 1 review of acceptable
				if (userChoice) {
					text = context.getString(R.string.recents_user_review_acceptable);
					// community review of acceptable
				} else {
					text = context.getString(R.string.recents_community_acceptable_report);
				}
				break;
			}
			// UNKNOWN and ERROR both fall here and give an empty label.
			default:
			{
				text = "";
				break;
			}
		}

		return text;
	}
}
