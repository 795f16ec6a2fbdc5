package com.orange.phone.database;

/**
 * Column names of the premium number table, in stored order. increment_cost and type are listed
 * here but not read by the legacy migration.
 */
public interface PremiumNumberColumns {
    /* nom des colonnes de la table premium number*/
    String[] columnNames = {"id", "phone_number", "last_update_time", "is_premium", "is_for_france", "tariff", "editor", "category", "color", "op_call_charged", "prices_slices", "prices_per_slice", "fixed_fee_slices", "fixed_fees_per_slice", "increment_cost", "type", "currency"};
}
