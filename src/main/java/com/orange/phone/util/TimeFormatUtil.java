/*
 * Date and time helpers. Timestamps become locale-formatted strings whose detail shrinks with age:
 * formatRecentTime steps from relative spans through today, yesterday and weekday labels to full
 * dates, formatShortDate reuses its 364-day threshold, and formatThemeExpiry calls it directly.
 * createDateInfo parses a phone number, takes its region code and resolves one time zone from the
 * static COUNTRY_TIME_ZONES table through getTimeZoneForCountry, producing the DateInfo that later
 * formats the local time there. The remaining helpers count calendar days between two instants and
 * shift a timestamp by the device's current offset.
 */
package com.orange.phone.util;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.orange.labs.dialler.R;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.themes.activity.Theme;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

public class TimeFormatUtil {

    /**
     * returns the number of days between the 2 times passed as parameters.
     * If the 2 times are the same, the method returns 0.
     */
    public static int daysBetween(Time time, long now, long oldTime) {
        // The Time object is used only to get the UTC offset in effect at each instant, so each
        // Julian day is computed in that Time's zone even when daylight saving differs between the
        // two; the caller's Time is left set to oldTime.
        time.set(now);
        int nowJulianDay = Time.getJulianDay(now, time.gmtoff);
        time.set(oldTime);
        // Argument order does not matter because of abs. Example: now at 00:30 and oldTime at
        // 23:30 the previous evening are one hour apart but fall on consecutive Julian days,
        // giving 1; two instants in the same local day give 0.
        return Math.abs(Time.getJulianDay(oldTime, time.gmtoff) - nowJulianDay);
    }

    /**
     * Formats a date or a time according to the local conventions
     */
    public static String formatShortDate(final Context context, final long when) {
        String formattedTime;
        // The difference is not clamped, so a future timestamp counts as recent. Example: 30 days
        // ago gives date with time; 400 days ago exceeds 364 × 86,400,000 ms and gives the date
        // with its year instead of a time.
        if (System.currentTimeMillis() - when < 364 * DateUtils.DAY_IN_MILLIS) {
            formattedTime = DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        } else {
            formattedTime = DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        }
        return formattedTime;
    }


    /**
     * Formats the month and year of a date according to the local conventions
     */
    public static String formatFullDate(final Context context, final long when) {
        // FORMAT_NO_MONTH_DAY removes the day of the month, so every instant within one month
        // formats to the same string.
        return DateUtils.formatDateTime(context, when, DateUtils.FORMAT_NO_MONTH_DAY | DateUtils.FORMAT_SHOW_YEAR);
    }


    /**
     *  Check if we are yesterday. We don't check if we are more than 1 day ago
     */
    private static boolean isYesterday(final long timeInMillis) {
        // A new Time uses the device's default time zone, so the comparison is made in local
        // calendar terms.
        final Time targetTime = new Time();
        targetTime.set(timeInMillis);
        // Only the calendar fields of the target are kept; the same Time object is then reused for
        // the reference instant.
        final int targetJulianDay = targetTime.monthDay;
        final int targetMonth = targetTime.month;
        final int targetYear = targetTime.year;

        int currentJulianDay;
        int currentMonth;
        int currentYear;

        // The reference is exactly 24 hours before now, so the result is true only when the
        // target's day, month and year equal that instant's. Example: at 10:00 on the 15th, a call
        // at 22:00 on the 14th of the same month matches, while one on the 13th does not.
        targetTime.set(System.currentTimeMillis() - 86400000L);

        currentJulianDay = targetTime.monthDay;
        currentMonth = targetTime.month;
        currentYear = targetTime.year;

        return ((targetJulianDay == currentJulianDay) && (targetMonth == currentMonth) && (targetYear == currentYear));
    }


    public static DateInfo createDateInfo(MultiServiceAccount multiServiceAccount, String userPhoneCountryCode) {

        // A DateInfo is returned even when the number cannot be parsed, with its fields left null.
        DateInfo dateInfo = new DateInfo();

        // Search Number Country
        String numberCountryCode;
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        // userPhoneCountryCode is the default region used for numbers written without an
        // international prefix; a number with a leading plus sign is resolved from its own calling
        // code. Example: a number starting with +33 resolves to FR.
        try {
            // Parse the number and look up its region
            numberCountryCode = phoneUtil.getRegionCodeForNumber(phoneUtil.parse(multiServiceAccount.getNumber(), userPhoneCountryCode));

            if (numberCountryCode != null) {
                dateInfo.countryCode = numberCountryCode;
                // A Locale built with only a country gives that country's name in the device's
                // display language.
                Locale l = new Locale("", dateInfo.countryCode);
                dateInfo.countryName = l.getDisplayName();
                // The zone can still be null when the region is missing from COUNTRY_TIME_ZONES,
                // which keeps DateInfo.hasForeignTimeZone false and makes formatLocalTime return
                // null.
                final TimeZone timezone = getTimeZoneForCountry(dateInfo.countryCode);
                dateInfo.timeZone = timezone;
            }
        } catch (NumberParseException e) {
            // Unparsable number: the info stays empty
        }

        return dateInfo;
    }

    /**
     * Raw map from two-letter region codes to a time zone ID. Each region maps to exactly one ID,
     * so a country using several zones is shown with just that one, and regions with no entry,
     * such as US and CA, get no time zone.
     */
    private static final Map COUNTRY_TIME_ZONES = new HashMap();

    static {
        // Filled once during class initialization; nothing else in this class writes to the map,
        // so later lookups only read it.
        COUNTRY_TIME_ZONES.put("AD", "Europe/Andorra");
        COUNTRY_TIME_ZONES.put("AE", "Asia/Dubai");
        COUNTRY_TIME_ZONES.put("AF", "Asia/Kabul");
        COUNTRY_TIME_ZONES.put("AG", "America/Antigua");
        COUNTRY_TIME_ZONES.put("AI", "America/Anguilla");
        COUNTRY_TIME_ZONES.put("AL", "Europe/Tirane");
        COUNTRY_TIME_ZONES.put("AM", "Asia/Yerevan");
        COUNTRY_TIME_ZONES.put("AO", "Africa/Luanda");
        COUNTRY_TIME_ZONES.put("AR", "America/Buenos_Aires");
        COUNTRY_TIME_ZONES.put("AS", "Pacific/Pago_Pago");
        COUNTRY_TIME_ZONES.put("AT", "Europe/Vienna");
        COUNTRY_TIME_ZONES.put("AW", "America/Aruba");
        COUNTRY_TIME_ZONES.put("AX", "Europe/Mariehamn");
        COUNTRY_TIME_ZONES.put("AZ", "Asia/Baku");
        COUNTRY_TIME_ZONES.put("BA", "Europe/Sarajevo");
        COUNTRY_TIME_ZONES.put("BB", "America/Barbados");
        COUNTRY_TIME_ZONES.put("BD", "Asia/Dhaka");
        COUNTRY_TIME_ZONES.put("BE", "Europe/Brussels");
        COUNTRY_TIME_ZONES.put("BF", "Africa/Ouagadougou");
        COUNTRY_TIME_ZONES.put("BG", "Europe/Sofia");
        COUNTRY_TIME_ZONES.put("BH", "Asia/Bahrain");
        COUNTRY_TIME_ZONES.put("BI", "Africa/Bujumbura");
        COUNTRY_TIME_ZONES.put("BJ", "Africa/Porto-Novo");
        COUNTRY_TIME_ZONES.put("BL", "America/St_Barthelemy");
        COUNTRY_TIME_ZONES.put("BM", "Atlantic/Bermuda");
        COUNTRY_TIME_ZONES.put("BN", "Asia/Brunei");
        COUNTRY_TIME_ZONES.put("BO", "America/La_Paz");
        COUNTRY_TIME_ZONES.put("BQ", "America/Kralendijk");
        COUNTRY_TIME_ZONES.put("BS", "America/Nassau");
        COUNTRY_TIME_ZONES.put("BT", "Asia/Thimphu");
        COUNTRY_TIME_ZONES.put("BW", "Africa/Gaborone");
        COUNTRY_TIME_ZONES.put("BY", "Europe/Minsk");
        COUNTRY_TIME_ZONES.put("BZ", "America/Belize");
        COUNTRY_TIME_ZONES.put("CC", "Indian/Cocos");
        COUNTRY_TIME_ZONES.put("CF", "Africa/Bangui");
        COUNTRY_TIME_ZONES.put("CG", "Africa/Brazzaville");
        COUNTRY_TIME_ZONES.put("CH", "Europe/Zurich");
        COUNTRY_TIME_ZONES.put("CI", "Africa/Abidjan");
        COUNTRY_TIME_ZONES.put("CK", "Pacific/Rarotonga");
        COUNTRY_TIME_ZONES.put("CM", "Africa/Douala");
        COUNTRY_TIME_ZONES.put("CN", "Asia/Shanghai");
        COUNTRY_TIME_ZONES.put("CO", "America/Bogota");
        COUNTRY_TIME_ZONES.put("CR", "America/Costa_Rica");
        COUNTRY_TIME_ZONES.put("CU", "Cuba");
        COUNTRY_TIME_ZONES.put("CV", "Atlantic/Cape_Verde");
        COUNTRY_TIME_ZONES.put("CW", "America/Curacao");
        COUNTRY_TIME_ZONES.put("CX", "Indian/Christmas");
        COUNTRY_TIME_ZONES.put("CY", "Asia/Nicosia");
        COUNTRY_TIME_ZONES.put("CZ", "Europe/Prague");
        COUNTRY_TIME_ZONES.put("DE", "Europe/Berlin");
        COUNTRY_TIME_ZONES.put("DJ", "Africa/Djibouti");
        COUNTRY_TIME_ZONES.put("DK", "Europe/Copenhagen");
        COUNTRY_TIME_ZONES.put("DM", "America/Dominica");
        COUNTRY_TIME_ZONES.put("DO", "America/Santo_Domingo");
        COUNTRY_TIME_ZONES.put("DZ", "Africa/Algiers");
        COUNTRY_TIME_ZONES.put("EC", "America/Guayaquil");
        COUNTRY_TIME_ZONES.put("EE", "Europe/Tallinn");
        COUNTRY_TIME_ZONES.put("EG", "Africa/Cairo");
        COUNTRY_TIME_ZONES.put("EH", "Africa/El_Aaiun");
        COUNTRY_TIME_ZONES.put("ER", "Africa/Asmara");
        COUNTRY_TIME_ZONES.put("ES", "Europe/Madrid");
        COUNTRY_TIME_ZONES.put("ET", "Africa/Addis_Ababa");
        COUNTRY_TIME_ZONES.put("FI", "Europe/Helsinki");
        COUNTRY_TIME_ZONES.put("FJ", "Pacific/Fiji");
        COUNTRY_TIME_ZONES.put("FK", "Atlantic/Stanley");
        COUNTRY_TIME_ZONES.put("FO", "Atlantic/Faroe");
        COUNTRY_TIME_ZONES.put("FR", "Europe/Paris");
        COUNTRY_TIME_ZONES.put("GA", "Africa/Libreville");
        COUNTRY_TIME_ZONES.put("GB", "Europe/London");
        COUNTRY_TIME_ZONES.put("GD", "America/Grenada");
        COUNTRY_TIME_ZONES.put("GE", "Asia/Tbilisi");
        COUNTRY_TIME_ZONES.put("GF", "America/Cayenne");
        COUNTRY_TIME_ZONES.put("GG", "Europe/Guernsey");
        COUNTRY_TIME_ZONES.put("GH", "Africa/Accra");
        COUNTRY_TIME_ZONES.put("GI", "Europe/Gibraltar");
        COUNTRY_TIME_ZONES.put("GM", "Africa/Banjul");
        COUNTRY_TIME_ZONES.put("GN", "Africa/Conakry");
        COUNTRY_TIME_ZONES.put("GP", "America/Guadeloupe");
        COUNTRY_TIME_ZONES.put("GQ", "Africa/Malabo");
        COUNTRY_TIME_ZONES.put("GR", "Europe/Athens");
        COUNTRY_TIME_ZONES.put("GT", "America/Guatemala");
        COUNTRY_TIME_ZONES.put("GU", "Pacific/Guam");
        COUNTRY_TIME_ZONES.put("GW", "Africa/Bissau");
        COUNTRY_TIME_ZONES.put("GY", "America/Guyana");
        COUNTRY_TIME_ZONES.put("HK", "Asia/Hong_Kong");
        COUNTRY_TIME_ZONES.put("HN", "America/Tegucigalpa");
        COUNTRY_TIME_ZONES.put("HR", "Europe/Zagreb");
        COUNTRY_TIME_ZONES.put("HT", "America/Port-au-Prince");
        COUNTRY_TIME_ZONES.put("HU", "Europe/Budapest");
        COUNTRY_TIME_ZONES.put("IE", "Europe/Dublin");
        COUNTRY_TIME_ZONES.put("IL", "Asia/Jerusalem");
        COUNTRY_TIME_ZONES.put("IM", "Europe/Isle_of_Man");
        COUNTRY_TIME_ZONES.put("IN", "Asia/Calcutta");
        COUNTRY_TIME_ZONES.put("IO", "Indian/Chagos");
        COUNTRY_TIME_ZONES.put("IQ", "Asia/Baghdad");
        COUNTRY_TIME_ZONES.put("IR", "Asia/Tehran");
        COUNTRY_TIME_ZONES.put("IS", "Atlantic/Reykjavik");
        COUNTRY_TIME_ZONES.put("IT", "Europe/Rome");
        COUNTRY_TIME_ZONES.put("JE", "Europe/Jersey");
        COUNTRY_TIME_ZONES.put("JM", "America/Jamaica");
        COUNTRY_TIME_ZONES.put("JO", "Asia/Amman");
        COUNTRY_TIME_ZONES.put("JP", "Asia/Tokyo");
        COUNTRY_TIME_ZONES.put("KE", "Africa/Nairobi");
        COUNTRY_TIME_ZONES.put("KG", "Asia/Bishkek");
        COUNTRY_TIME_ZONES.put("KH", "Asia/Phnom_Penh");
        COUNTRY_TIME_ZONES.put("KI", "Pacific/Enderbury");
        COUNTRY_TIME_ZONES.put("KM", "Indian/Comoro");
        COUNTRY_TIME_ZONES.put("KP", "Asia/Pyongyang");
        COUNTRY_TIME_ZONES.put("KR", "Asia/Seoul");
        COUNTRY_TIME_ZONES.put("KW", "Asia/Kuwait");
        COUNTRY_TIME_ZONES.put("KY", "America/Cayman");
        COUNTRY_TIME_ZONES.put("LA", "Asia/Vientiane");
        COUNTRY_TIME_ZONES.put("LB", "Asia/Beirut");
        COUNTRY_TIME_ZONES.put("LC", "America/St_Lucia");
        COUNTRY_TIME_ZONES.put("LI", "Europe/Vaduz");
        COUNTRY_TIME_ZONES.put("LK", "Asia/Colombo");
        COUNTRY_TIME_ZONES.put("LR", "Africa/Monrovia");
        COUNTRY_TIME_ZONES.put("LS", "Africa/Maseru");
        COUNTRY_TIME_ZONES.put("LT", "Europe/Vilnius");
        COUNTRY_TIME_ZONES.put("LU", "Europe/Luxembourg");
        COUNTRY_TIME_ZONES.put("LV", "Europe/Riga");
        COUNTRY_TIME_ZONES.put("LY", "Africa/Tripoli");
        COUNTRY_TIME_ZONES.put("MA", "Africa/Casablanca");
        COUNTRY_TIME_ZONES.put("MC", "Europe/Monaco");
        COUNTRY_TIME_ZONES.put("MD", "Europe/Chisinau");
        COUNTRY_TIME_ZONES.put("ME", "Europe/Podgorica");
        COUNTRY_TIME_ZONES.put("MF", "America/Marigot");
        COUNTRY_TIME_ZONES.put("MG", "Indian/Antananarivo");
        COUNTRY_TIME_ZONES.put("MH", "Pacific/Kwajalein");
        COUNTRY_TIME_ZONES.put("MK", "Europe/Skopje");
        COUNTRY_TIME_ZONES.put("ML", "Africa/Bamako");
        COUNTRY_TIME_ZONES.put("MM", "Asia/Rangoon");
        COUNTRY_TIME_ZONES.put("MN", "Asia/Choibalsan");
        COUNTRY_TIME_ZONES.put("MO", "Asia/Macao");
        COUNTRY_TIME_ZONES.put("MP", "Pacific/Saipan");
        COUNTRY_TIME_ZONES.put("MQ", "America/Martinique");
        COUNTRY_TIME_ZONES.put("MR", "Africa/Nouakchott");
        COUNTRY_TIME_ZONES.put("MS", "America/Montserrat");
        COUNTRY_TIME_ZONES.put("MT", "Europe/Malta");
        COUNTRY_TIME_ZONES.put("MU", "Indian/Mauritius");
        COUNTRY_TIME_ZONES.put("MW", "Africa/Blantyre");
        COUNTRY_TIME_ZONES.put("MY", "Asia/Kuala_Lumpur");
        COUNTRY_TIME_ZONES.put("MZ", "Africa/Maputo");
        COUNTRY_TIME_ZONES.put("NA", "Africa/Windhoek");
        COUNTRY_TIME_ZONES.put("NC", "Pacific/Noumea");
        COUNTRY_TIME_ZONES.put("NE", "Africa/Niamey");
        COUNTRY_TIME_ZONES.put("NF", "Pacific/Norfolk");
        COUNTRY_TIME_ZONES.put("NG", "Africa/Lagos");
        COUNTRY_TIME_ZONES.put("NI", "America/Managua");
        COUNTRY_TIME_ZONES.put("NL", "Europe/Amsterdam");
        COUNTRY_TIME_ZONES.put("NO", "Europe/Oslo");
        COUNTRY_TIME_ZONES.put("NP", "Asia/Kathmandu");
        COUNTRY_TIME_ZONES.put("NR", "Pacific/Nauru");
        COUNTRY_TIME_ZONES.put("NU", "Pacific/Niue");
        COUNTRY_TIME_ZONES.put("NZ", "Pacific/Auckland");
        COUNTRY_TIME_ZONES.put("OM", "Asia/Muscat");
        COUNTRY_TIME_ZONES.put("PA", "America/Panama");
        COUNTRY_TIME_ZONES.put("PE", "America/Lima");
        COUNTRY_TIME_ZONES.put("PF", "Pacific/Marquesas");
        COUNTRY_TIME_ZONES.put("PG", "Pacific/Bougainville");
        COUNTRY_TIME_ZONES.put("PH", "Asia/Manila");
        COUNTRY_TIME_ZONES.put("PK", "Asia/Karachi");
        COUNTRY_TIME_ZONES.put("PL", "Europe/Warsaw");
        COUNTRY_TIME_ZONES.put("PM", "America/Miquelon");
        COUNTRY_TIME_ZONES.put("PR", "America/Puerto_Rico");
        COUNTRY_TIME_ZONES.put("PS", "Asia/Gaza");
        COUNTRY_TIME_ZONES.put("PT", "Europe/Lisbon");
        COUNTRY_TIME_ZONES.put("PW", "Pacific/Palau");
        COUNTRY_TIME_ZONES.put("PY", "America/Asuncion");
        COUNTRY_TIME_ZONES.put("QA", "Asia/Qatar");
        COUNTRY_TIME_ZONES.put("RE", "Indian/Reunion");
        COUNTRY_TIME_ZONES.put("RO", "Europe/Bucharest");
        COUNTRY_TIME_ZONES.put("RS", "Europe/Belgrade");
        COUNTRY_TIME_ZONES.put("RW", "Africa/Kigali");
        COUNTRY_TIME_ZONES.put("SA", "Asia/Riyadh");
        COUNTRY_TIME_ZONES.put("SB", "Pacific/Guadalcanal");
        COUNTRY_TIME_ZONES.put("SC", "Indian/Mahe");
        COUNTRY_TIME_ZONES.put("SD", "Africa/Khartoum");
        COUNTRY_TIME_ZONES.put("SE", "Europe/Stockholm");
        COUNTRY_TIME_ZONES.put("SG", "Asia/Singapore");
        COUNTRY_TIME_ZONES.put("SH", "Atlantic/St_Helena");
        COUNTRY_TIME_ZONES.put("SI", "Europe/Ljubljana");
        COUNTRY_TIME_ZONES.put("SJ", "Arctic/Longyearbyen");
        COUNTRY_TIME_ZONES.put("SK", "Europe/Bratislava");
        COUNTRY_TIME_ZONES.put("SL", "Africa/Freetown");
        COUNTRY_TIME_ZONES.put("SM", "Europe/San_Marino");
        COUNTRY_TIME_ZONES.put("SN", "Africa/Dakar");
        COUNTRY_TIME_ZONES.put("SO", "Africa/Mogadishu");
        COUNTRY_TIME_ZONES.put("SR", "America/Paramaribo");
        COUNTRY_TIME_ZONES.put("SS", "Africa/Juba");
        COUNTRY_TIME_ZONES.put("ST", "Africa/Sao_Tome");
        COUNTRY_TIME_ZONES.put("SV", "America/El_Salvador");
        COUNTRY_TIME_ZONES.put("SX", "America/Lower_Princes");
        COUNTRY_TIME_ZONES.put("SY", "Asia/Damascus");
        COUNTRY_TIME_ZONES.put("SZ", "Africa/Mbabane");
        COUNTRY_TIME_ZONES.put("TC", "America/Grand_Turk");
        COUNTRY_TIME_ZONES.put("TD", "Africa/Ndjamena");
        COUNTRY_TIME_ZONES.put("TG", "Africa/Lome");
        COUNTRY_TIME_ZONES.put("TH", "Asia/Bangkok");
        COUNTRY_TIME_ZONES.put("TK", "Pacific/Fakaofo");
        COUNTRY_TIME_ZONES.put("TL", "Asia/Dili");
        COUNTRY_TIME_ZONES.put("TN", "Africa/Tunis");
        COUNTRY_TIME_ZONES.put("TO", "Pacific/Tongatapu");
        COUNTRY_TIME_ZONES.put("TR", "Asia/Istanbul");
        COUNTRY_TIME_ZONES.put("TT", "America/Port_of_Spain");
        COUNTRY_TIME_ZONES.put("TV", "Pacific/Funafuti");
        COUNTRY_TIME_ZONES.put("TW", "Asia/Taipei");
        COUNTRY_TIME_ZONES.put("TZ", "Africa/Dar_es_Salaam");
        COUNTRY_TIME_ZONES.put("UA", "Europe/Kiev");
        COUNTRY_TIME_ZONES.put("UG", "Africa/Kampala");
        COUNTRY_TIME_ZONES.put("UY", "America/Montevideo");
        COUNTRY_TIME_ZONES.put("UZ", "Asia/Samarkand");
        COUNTRY_TIME_ZONES.put("VC", "America/St_Vincent");
        COUNTRY_TIME_ZONES.put("VE", "America/Caracas");
        COUNTRY_TIME_ZONES.put("VG", "America/Tortola");
        COUNTRY_TIME_ZONES.put("VI", "America/St_Thomas");
        COUNTRY_TIME_ZONES.put("VN", "Asia/Saigon");
        COUNTRY_TIME_ZONES.put("VU", "Pacific/Efate");
        COUNTRY_TIME_ZONES.put("WF", "Pacific/Wallis");
        COUNTRY_TIME_ZONES.put("WS", "Pacific/Apia");
        COUNTRY_TIME_ZONES.put("YE", "Asia/Aden");
        COUNTRY_TIME_ZONES.put("YT", "Indian/Mayotte");
        COUNTRY_TIME_ZONES.put("ZA", "Africa/Johannesburg");
        COUNTRY_TIME_ZONES.put("ZM", "Africa/Lusaka");
        COUNTRY_TIME_ZONES.put("ZW", "Africa/Harare");
    }

    /**
     * A null or unknown code finds no entry and yields null; HashMap accepts a null key, so no
     * exception is thrown. An ID that TimeZone does not recognize would come back as GMT rather
     * than null. Example: FR gives Europe/Paris, US gives null.
     */
    private static TimeZone getTimeZoneForCountry(final String countryCode) {
        TimeZone timezone = null;
        String timezoneID = (String) COUNTRY_TIME_ZONES.get(countryCode);
        if (timezoneID != null) {
            timezone = TimeZone.getTimeZone(timezoneID);
        }
        return timezone;
    }

    /**
     * Formats a date or a time according to the local conventions, for recents
     */
    public static String formatRecentTime(final Context context, final long when) {

        // now is read once so every branch compares against the same instant.
        final long now = System.currentTimeMillis();
        long timeElapsed = now - when;
        // 3,600,000 ms, the same value as DateUtils.HOUR_IN_MILLIS.
        final long HOUR_IN_MILLIS = 60 * 60 * 1000;

        String formatedString;
        // Elapsed time is not clamped, so any future timestamp also lands here and gets a relative
        // string. Example: 5 minutes ago gives a relative phrase in minutes; minResolution 0 lets
        // spans down to seconds show.
        if (timeElapsed < HOUR_IN_MILLIS) {
            formatedString = DateUtils.getRelativeTimeSpanString(when, now, 0L).toString();
        } else if (DateUtils.isToday(when)) {
            // Reached for entries from earlier today that are over an hour old; this branch comes
            // before the weekday one, so such entries always get the today label.
            formatedString = context.getString(R.string.recents_today_category) + ' ' + DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME);
        } else if (isYesterday(when)) {
            // Reached for entries on yesterday's calendar date, per isYesterday; only the time is
            // added since the label gives the day. Example: at 09:00, a call at 21:00 the previous
            // evening lands here although only 12 hours passed.
            formatedString = context.getString(R.string.recents_yesterday_category) + ' ' + DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_TIME);
        }
        // 7 days
        else if (timeElapsed < 604800000) {
            // 604,800,000 ms is 7 × 86,400,000; older entries within a week show weekday and time.
            // Example: 3 days ago at 14:00 gives its weekday with 14:00.
            formatedString = DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_WEEKDAY | DateUtils.FORMAT_SHOW_TIME);
        }
        // 364 days
        else if (timeElapsed < 364 * DateUtils.DAY_IN_MILLIS) {
            // From 7 to 364 days old: date and time without year, matching the recent branch of
            // formatShortDate.
            formatedString = DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_TIME);
        } else
            formatedString = DateUtils.formatDateTime(context, when, DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_SHOW_YEAR);
        // Entries 364 days old or more get the date with its year and no time, as in
        // formatShortDate.
        return formatedString;
    }

    public static String formatThemeExpiry(final Context context, Theme theme) {
        // The empty string is the result whenever the end date cannot be parsed.
        String returnString = "";

        // Parse date
        try {
            // The pattern expects year-month-day, a literal T, hours, minutes, seconds,
            // milliseconds and a literal Z, and the formatter is built fresh on each call.
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

            Date date = format.parse(theme.getEndDate());
            long endMillis = date.getTime();
            // An end date still in the future gives a negative elapsed time in formatRecentTime,
            // which always takes its under-an-hour branch, so it is shown as a relative span.
            // Example: an expiry three days ahead gives a relative phrase in days.
            String formatedDate = formatRecentTime(context, endMillis);

            // The formatted text fills the placeholder of the themes_available_until_date string
            // resource.
            returnString = context.getString(R.string.themes_available_until_date, formatedDate);
        } catch (ParseException e) {
            // Unparsable date: return an empty string
        }

        return returnString;
    }

    /**
     * The offset is the default zone's offset at the current instant, including daylight saving,
     * not at joinSmsTime, so a time from another season is shifted by today's offset. Example: on
     * a device at UTC+2 the value grows by 7,200,000 ms.
     */
    public static long applyLocalOffset(final long joinSmsTime) {
        final TimeZone timeZone = TimeZone.getDefault();
        long timeWithOffset = joinSmsTime;

        int offset = 0;
        if (timeZone != null) {
            offset = timeZone.getOffset(new Date().getTime());
            timeWithOffset += offset;
        }

        return timeWithOffset;
    }
}
