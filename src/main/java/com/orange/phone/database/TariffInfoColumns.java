/*
 * Fixed, ordered column names for tariff data: premium and region flags, tariff, editor, category,
 * colour, price and fee slices, and currency.
 */
package com.orange.phone.database;

public interface TariffInfoColumns {
	String[] PROJECTION = {
			"id",
			"phone_number",
			"last_update_time",
			"is_premium",
			"is_for_france",
			"tariff",
			"editor",
			"category",
			"color",
			"op_call_charged",
			"prices_slices",
			"prices_per_slice",
			"fixed_fee_slices",
			"fixed_fees_per_slice",
			"currency"
	};

}
