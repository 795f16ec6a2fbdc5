/*
 * Names the reverse directory table and its seventeen columns. columns lists them in the same
 * order that ReverseDirectoryDao.createTable declares them and serves as the projection for that
 * class's queries.
 */
package com.orange.phone.database;

public interface ReverseDirectoryColumns {

    String TABLE_NAME = "reverse_directory_table";

    String ID = "id";
    String PHONE_NUMBER = "phone_number";
    String NAME = "name";
    String STREET = "street";
    String ZIP_CODE = "zip_code";
    String CITY = "city";
    String CATEGORY = "category";
    String NORMALIZED_CATEGORY = "normalized_category";
    /**
     * The three IS_ flags and MODIFIED_BY_USER are stored as 0 or 1.
     */
    String IS_BUSINESS = "is_business";
    String IS_PERSON = "is_person";
    /**
     * Holds the flag that ReverseDirectoryDao writes from isStopSecret and reads back with
     * setStopSecret.
     */
    String IS_CALLER_PRESENTATION = "is_caller_presentation";
    String PROVIDER = "provider";
    String PROVIDER_ICON_URL = "provider_icon_url";
    String LAST_UPDATE = "last_update_time";
    String MODIFIED_BY_USER = "modified_by_user";
    String SMALL_PROFILE_IMAGE_URL = "small_profile_image_url";
    String MEDIUM_PROFILE_IMAGE_URL = "medium_profile_image_url";

    String[] columns = new String[] {
      ID, PHONE_NUMBER, NAME, STREET, ZIP_CODE, CITY, CATEGORY, NORMALIZED_CATEGORY,
      IS_BUSINESS, IS_PERSON, IS_CALLER_PRESENTATION,
      PROVIDER, PROVIDER_ICON_URL,
      LAST_UPDATE, MODIFIED_BY_USER, SMALL_PROFILE_IMAGE_URL, MEDIUM_PROFILE_IMAGE_URL
    };
}
