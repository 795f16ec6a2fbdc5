/*
 * Column names, in order, for reading stored external profile rows.
 */
package com.orange.phone.database;

interface ExternalProfileColumns {
	public static final String[] PROJECTION = {
			"id",
			"phone_number",
			"name",
			"contact_uri"
	};
}
