/*
 * Fixed, ordered column names for spam information: number, spam and user-choice flags, vote
 * counts, categories and last update time.
 */
package com.orange.phone.database;

interface SpamInfoColumns {
	String[] PROJECTION = {
			"id",
			"phone_number",
			"is_spam",
			"is_user_choice",
			"main_spam_time",
			"positive_votes",
			"negative_votes",
			"positive_33700_votes",
			"positive_top_appelant",
			"positive_stop_secret",
			"category_telemarketing",
			"category_scam",
			"category_acceptable",
			"last_update_time"
	};
	
}
