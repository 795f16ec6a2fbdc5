package com.orange.phone.database;

/**
 * Column names of spam_table; the schema in SpamDao.createTable must match.
 */
interface SpamTableColumns {

    String[] columns = new String[]{
            "id", "phone_number", "is_spam", "is_user_choice", "main_spam_time", "positive_votes", "negative_votes",
            "positive_33700_votes", "positive_top_appelant", "positive_stop_secret", "category_telemarketing", "category_scam", "category_acceptable",
            "last_update_time"
    };

}
