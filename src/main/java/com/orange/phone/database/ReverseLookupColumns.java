/*
 * Fixed, ordered column names for reverse lookup records: number, address, category flags,
 * provider and update time.
 */
package com.orange.phone.database;

public interface ReverseLookupColumns {
	String[] PROJECTION = {
			"id",
			"phone_number",
			"name",
			"street",
			"zip_code",
			"city",
			"category",
			"normalized_category",
			"is_business",
			"is_person",
			"is_caller_presentation",
			"provider",
			"provider_icon_url",
			"last_update_time"
	};
}
