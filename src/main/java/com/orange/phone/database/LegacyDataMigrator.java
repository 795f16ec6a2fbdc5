/*
 * Moves rows from the old spam_table, reverse_directory_table and premium_number_table into the
 * newer per-number stores during a schema upgrade. migrateLegacyData reads each table into a map
 * keyed by raw phone number, normalizes each key through NumberInfoManager, saves the value
 * through the matching DAO, and then pushes it into NumberInfoManager. The readers swallow
 * SQLiteException and return what they collected, so a missing table yields an empty map and no
 * writes. Spam and reverse directory rows are deleted after reading; premium rows are only read.
 * Bracketed, comma-separated text columns are parsed back into int and double arrays.
 */
package com.orange.phone.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.text.TextUtils;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.spam.SpamCategory;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

class LegacyDataMigrator {
    // Recopie les anciennes données spam, annuaire inversé et numéros surtaxés dans les nouveaux stockages
    static void migrateLegacyData(SQLiteDatabase database, Context appContext) {
        // Spam runs first, then reverse directory, then premium numbers; each phase reads its
        // whole table and closes the cursor before any DAO write happens.
        Map<String, SpamStatus> spamEntries = readSpamEntries(appContext, database);
        String spamCountMessage = "Spam statuses count : " + spamEntries.size();
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(appContext);
        SpamDao spamDao = SpamDao.getInstance();
        for (Map.Entry<String, SpamStatus> spamEntry : spamEntries.entrySet()) {
            String phoneNumber = spamEntry.getKey();
            MultiServiceAccount multiServiceAccount = numberInfoManager.getNormalizedNumber(phoneNumber);
            spamDao.saveSpamStatus(appContext, multiServiceAccount, spamEntry.getValue());
            numberInfoManager.setSpamStatus(multiServiceAccount, spamEntry.getValue());
            String savedSpamMessage = "Saved spam entry : " + spamEntry.getValue();
        }
        Map<String, ReverseDirectoryInfo> reverseDirectoryMap = readReverseDirectory(database);
        String reverseCountMessage = "Reverse info count : " + reverseDirectoryMap.size();
        ReverseDirectoryDao reverseDirectoryDao = ReverseDirectoryDao.getInstance();
        // Reverse directory entries follow the same order as spam: normalize the raw key, save
        // through the DAO, then set it on NumberInfoManager.
        for (Map.Entry<String, ReverseDirectoryInfo> reverseEntry : reverseDirectoryMap.entrySet()) {
            ReverseDirectoryInfo reverseDirectoryInfo = reverseEntry.getValue();
            MultiServiceAccount multiServiceAccount = numberInfoManager.getNormalizedNumber(reverseEntry.getKey());
            reverseDirectoryDao.saveReverseDirectoryInfo(appContext, multiServiceAccount, reverseDirectoryInfo);
            numberInfoManager.setReverseDirectoryInfo(multiServiceAccount, reverseDirectoryInfo);
            String savedReverseMessage = "Saved reverse info entry : " + reverseDirectoryInfo;
        }
        Map<String, PremiumNumberInfo> premiumNumbers = readPremiumNumbers(database);
        String premiumCountMessage = "Premium number count : " + premiumNumbers.size();
        PremiumNumberDao premiumNumberDao = PremiumNumberDao.getInstance();
        for (Map.Entry<String, PremiumNumberInfo> premiumEntry : premiumNumbers.entrySet()) {
            String phoneNumber = premiumEntry.getKey();
            MultiServiceAccount multiServiceAccount = numberInfoManager.getNormalizedNumber(phoneNumber);
            // parsePremiumCursor maps rows with an empty tariff to null, so those numbers are
            // skipped here and nothing is stored for them.
            if (premiumEntry.getValue() != null) {
                premiumNumberDao.savePremiumNumber(appContext, multiServiceAccount, (PremiumNumberInfo) premiumEntry.getValue());
                numberInfoManager.setPremiumNumberInfo2(multiServiceAccount, (PremiumNumberInfo) premiumEntry.getValue());
                String savedPremiumMessage = "Saved premium number entry : " + premiumEntry.getValue();
            }
        }
    }

    /**
     * Builds one ReverseDirectoryInfo per row; integer flag columns become booleans by comparison
     * with 1, so any other stored value gives false.
     */
    private static Map<String, ReverseDirectoryInfo> readReverseDirectory(SQLiteDatabase database) {
        Map<String, ReverseDirectoryInfo> reverseInfos = new HashMap<>();
        try {
            // Only the ReverseLookupColumns projection is fetched; if a name looked up below is
            // absent, getColumnIndexOrThrow throws IllegalArgumentException, which the
            // SQLiteException handler does not catch.
            try (Cursor query = database.query("reverse_directory_table", ReverseLookupColumns.PROJECTION, null, null, null, null, null)) {
                if (query != null) {
                    int nameIndex = query.getColumnIndexOrThrow("name");
                    int streetIndex = query.getColumnIndexOrThrow("street");
                    int zipCodeIndex = query.getColumnIndexOrThrow("zip_code");
                    int cityIndex = query.getColumnIndexOrThrow("city");
                    int categoryIndex = query.getColumnIndexOrThrow("category");
                    int normalizedCategoryIndex = query.getColumnIndexOrThrow("normalized_category");
                    int providerIndex = query.getColumnIndexOrThrow("provider");
                    int providerIconUrlIndex = query.getColumnIndexOrThrow("provider_icon_url");
                    int isBusinessIndex = query.getColumnIndexOrThrow("is_business");
                    int isPersonIndex = query.getColumnIndexOrThrow("is_person");
                    int isCallerPresentationIndex = query.getColumnIndexOrThrow("is_caller_presentation");
                    int lastUpdateTimeIndex = query.getColumnIndexOrThrow("last_update_time");
                    int phoneNumberIndex = query.getColumnIndexOrThrow("phone_number");
                    // Text columns are copied as read, and last_update_time is read as a long into
                    // the timestamp.
                    while (query.moveToNext()) {
                        ReverseDirectoryInfo reverseDirectoryInfo = new ReverseDirectoryInfo();
                        reverseDirectoryInfo.setName(query.getString(nameIndex));
                        reverseDirectoryInfo.setStreet(query.getString(streetIndex));
                        reverseDirectoryInfo.setZipCode(query.getString(zipCodeIndex));
                        reverseDirectoryInfo.setCity(query.getString(cityIndex));
                        reverseDirectoryInfo.setCategory(query.getString(categoryIndex));
                        reverseDirectoryInfo.setNormalizedCategory(query.getString(normalizedCategoryIndex));
                        reverseDirectoryInfo.setProvider(query.getString(providerIndex));
                        reverseDirectoryInfo.setIconUrl(query.getString(providerIconUrlIndex));
                        reverseDirectoryInfo.setBusiness(query.getInt(isBusinessIndex) == 1);
                        reverseDirectoryInfo.setPerson(query.getInt(isPersonIndex) == 1);
                        reverseDirectoryInfo.setStopSecret(query.getInt(isCallerPresentationIndex) == 1);
                        reverseDirectoryInfo.setTimestamp(query.getLong(lastUpdateTimeIndex));
                        // Keyed by the raw phone_number, so when two rows share a number the later
                        // row replaces the earlier one.
                        reverseInfos.put(query.getString(phoneNumberIndex), reverseDirectoryInfo);
                    }
                }
            }
            // The table is emptied only after the cursor has closed; if the query or the delete
            // throws SQLiteException, the map built so far is still returned and the rows stay.
            database.delete("reverse_directory_table", null, null);
        } catch (SQLiteException e) {
            // on renvoie les entrées déjà lues
        }
        return reverseInfos;
    }

    /**
     * Reads every spam row through buildSpamEntry, passing column indexes looked up once before
     * the loop, and clears the table after the loop.
     */
    private static Map<String, SpamStatus> readSpamEntries(Context appContext, SQLiteDatabase database) {
        HashMap<String, SpamStatus> spamStatuses = new HashMap<>();
        try {
            try (Cursor query = database.query("spam_table", SpamInfoColumns.PROJECTION, null, null, null, null, null)) {
                if (query != null) {
                    int userChoiceIndex = query.getColumnIndexOrThrow("is_user_choice");
                    int spamIndex = query.getColumnIndexOrThrow("is_spam");
                    int mainSpamTimeIndex = query.getColumnIndexOrThrow("main_spam_time");
                    int positiveIndex = query.getColumnIndexOrThrow("positive_votes");
                    int negativeIndex = query.getColumnIndexOrThrow("negative_votes");
                    int positive33700Index = query.getColumnIndexOrThrow("positive_33700_votes");
                    int positiveTopAppelantIndex = query.getColumnIndexOrThrow("positive_top_appelant");
                    int positiveStopSecretIndex = query.getColumnIndexOrThrow("positive_stop_secret");
                    int lastUpdateTimeIndex = query.getColumnIndexOrThrow("last_update_time");
                    int categoryScamIndex = query.getColumnIndexOrThrow("category_scam");
                    int categoryAcceptableIndex = query.getColumnIndexOrThrow("category_acceptable");
                    int categoryTelemarketingIndex = query.getColumnIndexOrThrow("category_telemarketing");
                    int phoneNumberIndex = query.getColumnIndexOrThrow("phone_number");
                    while (query.moveToNext()) {
                        String phoneNumber = query.getString(phoneNumberIndex);
                        spamStatuses.put(phoneNumber, buildSpamEntry(appContext, phoneNumber, query, userChoiceIndex, spamIndex, mainSpamTimeIndex, positiveIndex, negativeIndex, positive33700Index, positiveTopAppelantIndex, positiveStopSecretIndex, lastUpdateTimeIndex, categoryScamIndex, categoryAcceptableIndex, categoryTelemarketingIndex));
                    }
                    // Inside the null check, so the table is cleared only when a cursor was
                    // obtained and fully read; an exception during the loop skips the delete.
                    database.delete("spam_table", null, null);
                }
            }
        } catch (SQLiteException e) {
            // on renvoie les entrées déjà lues
        }
        return spamStatuses;
    }

    /**
     * Parses text like "[3, 10, 60]": both brackets are removed and the rest is split on a comma
     * plus a space, giving {3, 10, 60}. Empty text or the literal "null" yields null. A part that
     * is not an integer becomes 0, so "[5, x]" gives {5, 0}, and "[]" leaves one empty part and
     * gives {0}.
     */
    private static int[] parseIntArray(String arrayString) {
        int[] values;
        if (TextUtils.isEmpty(arrayString) || arrayString.equals("null")) {
            return null;
        }
        String withoutBracket = arrayString.replace("[", "");
        String[] parts = withoutBracket.replace("]", "").split(", ");
        values = new int[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Integer.parseInt(parts[i]);
            } catch (NumberFormatException e) {
                values[i] = 0;
            }
        }
        return values;
    }

    /**
     * Copies counters and flags from the current cursor row into a SpamStatus built for the
     * normalized number; the caller must already have moved the cursor onto a row.
     */
    private static SpamStatus buildSpamEntry(Context context, String phoneNumber, Cursor cursor, int userChoiceIndex, int spamIndex, int mainSpamTimeIndex, int positiveIndex, int negativeIndex, int positive33700Index, int positiveTopAppelantIndex, int positiveStopSecretIndex, int lastUpdateTimeIndex, int categoryScamIndex, int categoryAcceptableIndex, int categoryTelemarketingIndex) {
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
        SpamStatus spamStatus = new SpamStatus(context, numberInfoManager.getNormalizedNumber(phoneNumber));
        spamStatus.isSpam = cursor.getInt(spamIndex) == 1;
        spamStatus.userChoice = cursor.getInt(userChoiceIndex) == 1;
        spamStatus.mainSpamType = cursor.getString(mainSpamTimeIndex);
        spamStatus.positive = cursor.getInt(positiveIndex);
        spamStatus.negative = cursor.getInt(negativeIndex);
        spamStatus.positive33700 = cursor.getInt(positive33700Index);
        spamStatus.positiveTopAppelant = cursor.getInt(positiveTopAppelantIndex);
        spamStatus.positiveStopSecret = cursor.getInt(positiveStopSecretIndex);
        spamStatus.lastUpdateTime = cursor.getLong(lastUpdateTimeIndex);
        // Only strictly positive ratios become SpamCategory entries, in the order scam,
        // telemarketing, acceptable, mapped to TYPE_NAMES indexes 0, 1 and 2. Example: scam 0.7,
        // acceptable 0.0 and telemarketing 0.3 give two entries, TYPE_NAMES[0] with 0.7 then
        // TYPE_NAMES[1] with 0.3.
        float spamRatio = cursor.getFloat(categoryScamIndex);
        float acceptableRatio = cursor.getFloat(categoryAcceptableIndex);
        float telemarketingRatio = cursor.getFloat(categoryTelemarketingIndex);
        ArrayList<SpamCategory> categoriesList = new ArrayList<>();
        if (spamRatio > 0.0f) {
            SpamCategory spamCategory1 = new SpamCategory();
            spamCategory1.ratio = spamRatio;
            spamCategory1.category = SpamTypes.TYPE_NAMES[0];
            categoriesList.add(spamCategory1);
        }
        if (telemarketingRatio > 0.0f) {
            SpamCategory spamCategory2 = new SpamCategory();
            spamCategory2.ratio = telemarketingRatio;
            spamCategory2.category = SpamTypes.TYPE_NAMES[1];
            categoriesList.add(spamCategory2);
        }
        if (acceptableRatio > 0.0f) {
            SpamCategory spamCategory3 = new SpamCategory();
            spamCategory3.ratio = acceptableRatio;
            spamCategory3.category = SpamTypes.TYPE_NAMES[2];
            categoriesList.add(spamCategory3);
        }
        // When all three ratios are zero or below, spamTypesRepartition keeps whatever the
        // SpamStatus constructor set rather than an empty list.
        if (!categoriesList.isEmpty()) {
            spamStatus.spamTypesRepartition = categoriesList;
        }
        return spamStatus;
    }

    /**
     * Any SQLiteException, such as a missing premium_number_table, turns into an empty map; rows
     * in the table are left in place.
     */
    private static Map<String, PremiumNumberInfo> readPremiumNumbers(SQLiteDatabase database) {
        try {
            try (Cursor query = database.query("premium_number_table", TariffInfoColumns.PROJECTION, null, null, null, null, null)) {
                // Returning from inside the try-with-resources still closes the cursor after
                // parsePremiumCursor has finished with it.
                return query == null ? new HashMap<>() : parsePremiumCursor(query);
            }
        } catch (SQLiteException e) {
            // on renvoie une table vide
        }
        return new HashMap<>();
    }

    /**
     * Turns each cursor row into a PremiumNumberInfo keyed by phone_number; a later row with the
     * same number replaces an earlier one, and a row with an empty tariff is stored as a null
     * value.
     */
    private static Map<String, PremiumNumberInfo> parsePremiumCursor(Cursor premiumNumberCursor) {
        Map<String, PremiumNumberInfo> premiumNumberMap = new HashMap<>();
        int isForFranceIndex = premiumNumberCursor.getColumnIndexOrThrow("is_for_france");
        int isPremiumIndex = premiumNumberCursor.getColumnIndexOrThrow("is_premium");
        int lastUpdateTimeIndex = premiumNumberCursor.getColumnIndexOrThrow("last_update_time");
        int tariffIndex = premiumNumberCursor.getColumnIndexOrThrow("tariff");
        int editorIndex = premiumNumberCursor.getColumnIndexOrThrow("editor");
        int categoryIndex = premiumNumberCursor.getColumnIndexOrThrow("category");
        int colorIndex = premiumNumberCursor.getColumnIndexOrThrow("color");
        int opCallChargedIndex = premiumNumberCursor.getColumnIndexOrThrow("op_call_charged");
        int phoneNumberIndex = premiumNumberCursor.getColumnIndexOrThrow("phone_number");
        while (premiumNumberCursor.moveToNext()) {
            PremiumNumberInfo premiumNumberInfo = new PremiumNumberInfo();
            // Flags are true only for the stored value 1; last_update_time goes into creationTime
            // and op_call_charged is read as a double.
            premiumNumberInfo.isForFrance = premiumNumberCursor.getInt(isForFranceIndex) == 1;
            premiumNumberInfo.isPremium = premiumNumberCursor.getInt(isPremiumIndex) == 1;
            premiumNumberInfo.creationTime = premiumNumberCursor.getLong(lastUpdateTimeIndex);
            premiumNumberInfo.tariff = premiumNumberCursor.getString(tariffIndex);
            premiumNumberInfo.editor = premiumNumberCursor.getString(editorIndex);
            premiumNumberInfo.category = premiumNumberCursor.getString(categoryIndex);
            premiumNumberInfo.tariffColor = premiumNumberCursor.getString(colorIndex);
            premiumNumberInfo.operatorCallCharged = premiumNumberCursor.getDouble(opCallChargedIndex);
            // Array columns are decoded only when non-empty, so an empty or NULL cell leaves that
            // field as the new object set it.
            String perMinSlices = premiumNumberCursor.getString(premiumNumberCursor.getColumnIndexOrThrow("prices_slices"));
            if (!TextUtils.isEmpty(perMinSlices)) {
                premiumNumberInfo.perMinSlices = parseIntArray(perMinSlices);
            }
            String perMinPrices = premiumNumberCursor.getString(premiumNumberCursor.getColumnIndexOrThrow("prices_per_slice"));
            if (!TextUtils.isEmpty(perMinPrices)) {
                premiumNumberInfo.perMinPrices = parseDoubleArray(perMinPrices);
                // If the per-minute prices parse to an empty array or start with -1.0, the
                // per-minute slice boundaries are cleared while the prices are kept; for example,
                // "[-1.0]" gives perMinPrices {-1.0} and perMinSlices null.
                if (premiumNumberInfo.perMinPrices != null && (premiumNumberInfo.perMinPrices.length == 0 || premiumNumberInfo.perMinPrices[0] == -1.0d)) {
                    premiumNumberInfo.perMinSlices = null;
                }
            }
            String fixedFeeSlices = premiumNumberCursor.getString(premiumNumberCursor.getColumnIndexOrThrow("fixed_fee_slices"));
            if (!TextUtils.isEmpty(fixedFeeSlices)) {
                premiumNumberInfo.fixedFeeSlices = parseIntArray(fixedFeeSlices);
            }
            String fixedFeePrices = premiumNumberCursor.getString(premiumNumberCursor.getColumnIndexOrThrow("fixed_fees_per_slice"));
            if (!TextUtils.isEmpty(fixedFeePrices)) {
                premiumNumberInfo.fixedFeePrices = parseDoubleArray(fixedFeePrices);
                // Here the same test clears the fixed-fee prices array itself and leaves
                // fixedFeeSlices as parsed.
                if (premiumNumberInfo.fixedFeePrices != null && (premiumNumberInfo.fixedFeePrices.length == 0 || premiumNumberInfo.fixedFeePrices[0] == -1.0d)) {
                    premiumNumberInfo.fixedFeePrices = null;
                }
            }
            premiumNumberInfo.currency = premiumNumberCursor.getString(premiumNumberCursor.getColumnIndexOrThrow("currency"));
            // Tested after all fields are filled, so a row without a tariff still takes its phone
            // number key, with null as the value.
            if (TextUtils.isEmpty(premiumNumberInfo.tariff)) {
                premiumNumberInfo = null;
            }
            premiumNumberMap.put(premiumNumberCursor.getString(phoneNumberIndex), premiumNumberInfo);
        }
        return premiumNumberMap;
    }

    /**
     * Uses the same bracket stripping and comma-plus-space split as parseIntArray, with
     * unparseable parts becoming 0.0; "[0.5, 1.2]" gives {0.5, 1.2}.
     */
    private static double[] parseDoubleArray(String arrayString) {
        double[] values;
        if (TextUtils.isEmpty(arrayString) || arrayString.equals("null")) {
            return null;
        }
        String withoutBracket = arrayString.replace("[", "");
        String[] parts = withoutBracket.replace("]", "").split(", ");
        values = new double[parts.length];
        for (int i = 0; i < parts.length; i++) {
            try {
                values[i] = Double.parseDouble(parts[i]);
            } catch (NumberFormatException e) {
                values[i] = 0.0d;
            }
        }
        return values;
    }
}
