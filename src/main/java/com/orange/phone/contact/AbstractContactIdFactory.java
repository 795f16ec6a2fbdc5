/*
 * Turns raw phone-number strings into ContactId objects using libphonenumber, relative to a
 * default region and calling code taken from a static table keyed by mobile country code.
 * lookupContactId is the entry point. It makes sure initDefaults has run, answers from a
 * process-wide LRU cache keyed by the raw string, and otherwise parses with the default region,
 * builds the ContactId through toContactId and caches it. Subclasses only supply
 * resolveCountryCode, which initDefaults uses unless a fake SIM network in the dialer settings
 * overrides it. The static helpers translate between table keys, region codes and calling codes by
 * scanning the same table.
 */
package com.orange.phone.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.ShortNumberInfo;
import com.orange.phone.settings.FakeDialerSettings;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

/**
 * Instances share the static table and cache, but each keeps its own defaultRegion and
 * defaultCallingCode. These stay null until initDefaults or applyCountryCode finds a table entry.
 */
public abstract class AbstractContactIdFactory {

  /**
   * In each value, element 0 is the region code passed to libphonenumber for parsing and
   * formatting, and element 1 is the calling code text used for "+" prefixes and by
   * countryCodeForCallingCode. A TreeMap iterates in ascending key order, which decides which
   * entry wins in the reverse lookups below when several keys share a value.
   */
  private static final Map regionsByCountryCode = new TreeMap<Integer, String[]>() {
    {
        put(Integer.valueOf(202), new String[]{"GR", "30"});
        put(Integer.valueOf(204), new String[]{"NL", "31", "0"});
        put(Integer.valueOf(206), new String[]{"BE", "32", "0"});
        put(Integer.valueOf(208), new String[]{"FR", "33", "0"});
        put(Integer.valueOf(212), new String[]{"MC", "377"});
        put(Integer.valueOf(213), new String[]{"AD", "376"});
        put(Integer.valueOf(214), new String[]{"ES", "34"});
        put(Integer.valueOf(216), new String[]{"HU", "36", "06"});
        put(Integer.valueOf(218), new String[]{"BA", "387", "0"});
        put(Integer.valueOf(219), new String[]{"HR", "385", "0"});
        put(Integer.valueOf(220), new String[]{"RS", "381", "0"});
        put(Integer.valueOf(222), new String[]{"IT", "39"});
        put(Integer.valueOf(225), new String[]{"VA", "379"});
        put(Integer.valueOf(226), new String[]{"RO", "40", "0"});
        put(Integer.valueOf(228), new String[]{"CH", "41", "0"});
        put(Integer.valueOf(230), new String[]{"CZ", "420", "0"});
        put(Integer.valueOf(231), new String[]{"SK", "421", "0"});
        put(Integer.valueOf(232), new String[]{"AT", "43", "0"});
        put(Integer.valueOf(234), new String[]{"GB", "44", "0"});
        // Two keys map to GB. countryCodeForRegion("GB") returns 234, the lower one, because the
        // scan runs in key order.
        put(Integer.valueOf(235), new String[]{"GB", "44", "0"});
        put(Integer.valueOf(238), new String[]{"DK", "45"});
        put(Integer.valueOf(240), new String[]{"SE", "46", "0"});
        put(Integer.valueOf(242), new String[]{"NO", "47"});
        put(Integer.valueOf(244), new String[]{"FI", "358", "0"});
        put(Integer.valueOf(246), new String[]{"LT", "370", "8"});
        put(Integer.valueOf(247), new String[]{"LV", "371"});
        put(Integer.valueOf(248), new String[]{"EE", "372"});
        put(Integer.valueOf(250), new String[]{"RU", "7", "8"});
        put(Integer.valueOf(255), new String[]{"UA", "380", "0"});
        put(Integer.valueOf(257), new String[]{"BY", "375", "8"});
        put(Integer.valueOf(259), new String[]{"MD", "373", "0"});
        put(Integer.valueOf(260), new String[]{"PL", "48"});
        put(Integer.valueOf(262), new String[]{"DE", "49", "0"});
        put(Integer.valueOf(266), new String[]{"GI", "350"});
        put(Integer.valueOf(268), new String[]{"PT", "351"});
        put(Integer.valueOf(270), new String[]{"LU", "352"});
        put(Integer.valueOf(272), new String[]{"IE", "353", "0"});
        put(Integer.valueOf(274), new String[]{"IS", "354"});
        put(Integer.valueOf(276), new String[]{"AL", "355", "0"});
        put(Integer.valueOf(278), new String[]{"MT", "356"});
        put(Integer.valueOf(280), new String[]{"CY", "357"});
        put(Integer.valueOf(282), new String[]{"GE", "995", "8"});
        put(Integer.valueOf(283), new String[]{"AM", "374", "0"});
        put(Integer.valueOf(284), new String[]{"BG", "359", "0"});
        put(Integer.valueOf(286), new String[]{"TR", "90", "0"});
        put(Integer.valueOf(288), new String[]{"FO", "298"});
        // GE also appears under 282, so a reverse lookup for "GE" or 995 stops there and never
        // returns 289.
        put(Integer.valueOf(289), new String[]{"GE", "995", "8"});
        put(Integer.valueOf(290), new String[]{"GL", "299"});
        put(Integer.valueOf(292), new String[]{"SM", "378"});
        put(Integer.valueOf(293), new String[]{"SI", "386"});
        put(Integer.valueOf(294), new String[]{"MK", "389", "0"});
        put(Integer.valueOf(295), new String[]{"LI", "423"});
        put(Integer.valueOf(297), new String[]{"ME", "382", "0"});
        // Both 302 and the US keys from 310 carry calling code "1", so
        // countryCodeForCallingCode(1) stops at 302, the first in key order.
        put(Integer.valueOf(302), new String[]{"CA", "1", "1"});
        put(Integer.valueOf(308), new String[]{"PM", "508"});
        put(Integer.valueOf(310), new String[]{"US", "1", "1"});
        put(Integer.valueOf(311), new String[]{"US", "1", "1"});
        put(Integer.valueOf(312), new String[]{"US", "1", "1"});
        put(Integer.valueOf(313), new String[]{"US", "1", "1"});
        put(Integer.valueOf(314), new String[]{"US", "1", "1"});
        put(Integer.valueOf(315), new String[]{"US", "1", "1"});
        put(Integer.valueOf(316), new String[]{"US", "1", "1"});
        put(Integer.valueOf(330), new String[]{"PR", "1-787", "1"});
        put(Integer.valueOf(332), new String[]{"VI", "1-340", "1"});
        put(Integer.valueOf(334), new String[]{"MX", "52", "01"});
        put(Integer.valueOf(338), new String[]{"JM", "1-876", "1"});
        put(Integer.valueOf(340), new String[]{"GP", "590", "0"});
        put(Integer.valueOf(342), new String[]{"BB", "1-246", "1"});
        put(Integer.valueOf(344), new String[]{"AG", "1-268", "1"});
        put(Integer.valueOf(346), new String[]{"KY", "1-345", "1"});
        put(Integer.valueOf(348), new String[]{"VG", "1-284", "1"});
        put(Integer.valueOf(350), new String[]{"BM", "1-441", "1"});
        put(Integer.valueOf(352), new String[]{"GD", "1-473", "1"});
        put(Integer.valueOf(354), new String[]{"MS", "1-664", "1"});
        put(Integer.valueOf(356), new String[]{"KN", "1-869", "1"});
        put(Integer.valueOf(358), new String[]{"LC", "1-758", "1"});
        put(Integer.valueOf(360), new String[]{"VC", "1-784", "1"});
        put(Integer.valueOf(362), new String[]{"AI", "1-264", "1"});
        put(Integer.valueOf(363), new String[]{"AW", "297"});
        put(Integer.valueOf(364), new String[]{"BS", "1-242", "1"});
        put(Integer.valueOf(365), new String[]{"AI", "1-264", "1"});
        put(Integer.valueOf(366), new String[]{"DM", "1-767", "1"});
        put(Integer.valueOf(368), new String[]{"CU", "53", "0"});
        put(Integer.valueOf(370), new String[]{"DO", "1-809", "1"});
        put(Integer.valueOf(372), new String[]{"HT", "509"});
        put(Integer.valueOf(374), new String[]{"TT", "1-868", "1"});
        put(Integer.valueOf(376), new String[]{"TC", "1-649", "1"});
        put(Integer.valueOf(400), new String[]{"AZ", "994", "0"});
        put(Integer.valueOf(401), new String[]{"KZ", "7-7", "8"});
        put(Integer.valueOf(402), new String[]{"BT", "975"});
        put(Integer.valueOf(404), new String[]{"IN", "91", "0"});
        put(Integer.valueOf(405), new String[]{"IN", "91", "0"});
        put(Integer.valueOf(410), new String[]{"PK", "92", "0"});
        put(Integer.valueOf(412), new String[]{"AF", "93", "0"});
        put(Integer.valueOf(413), new String[]{"LK", "94", "0"});
        put(Integer.valueOf(414), new String[]{"MM", "95"});
        put(Integer.valueOf(415), new String[]{"LB", "961", "0"});
        put(Integer.valueOf(416), new String[]{"JO", "962", "0"});
        put(Integer.valueOf(417), new String[]{"SY", "963", "0"});
        put(Integer.valueOf(418), new String[]{"IQ", "964"});
        put(Integer.valueOf(419), new String[]{"KW", "965"});
        put(Integer.valueOf(420), new String[]{"SA", "966", "0"});
        put(Integer.valueOf(421), new String[]{"YE", "967", "0"});
        put(Integer.valueOf(422), new String[]{"OM", "968"});
        put(Integer.valueOf(423), new String[]{"PS", "970"});
        put(Integer.valueOf(424), new String[]{"AE", "971", "0"});
        put(Integer.valueOf(425), new String[]{"IL", "972", "0"});
        put(Integer.valueOf(426), new String[]{"BH", "973"});
        put(Integer.valueOf(427), new String[]{"QA", "974"});
        put(Integer.valueOf(428), new String[]{"MN", "976", "0"});
        put(Integer.valueOf(429), new String[]{"NP", "977", "0"});
        put(Integer.valueOf(430), new String[]{"AE", "971", "0"});
        put(Integer.valueOf(431), new String[]{"AE", "971", "0"});
        put(Integer.valueOf(432), new String[]{"IR", "98", "0"});
        put(Integer.valueOf(434), new String[]{"UZ", "998", "8"});
        put(Integer.valueOf(436), new String[]{"TJ", "992", "8"});
        put(Integer.valueOf(437), new String[]{"KG", "996", "0"});
        put(Integer.valueOf(438), new String[]{"TM", "993", "8"});
        put(Integer.valueOf(440), new String[]{"JP", "81", "0"});
        put(Integer.valueOf(441), new String[]{"JP", "81", "0"});
        put(Integer.valueOf(450), new String[]{"KR", "82", "0"});
        put(Integer.valueOf(452), new String[]{"VN", "84", "0"});
        put(Integer.valueOf(454), new String[]{"HK", "852"});
        put(Integer.valueOf(455), new String[]{"MO", "853"});
        put(Integer.valueOf(456), new String[]{"KH", "855", "0"});
        put(Integer.valueOf(457), new String[]{"LA", "856"});
        put(Integer.valueOf(460), new String[]{"CN", "86", "0"});
        put(Integer.valueOf(461), new String[]{"CN", "86", "0"});
        put(Integer.valueOf(466), new String[]{"TW", "886", "0"});
        put(Integer.valueOf(467), new String[]{"KP", "850"});
        put(Integer.valueOf(470), new String[]{"BD", "880", "0"});
        put(Integer.valueOf(472), new String[]{"MV", "960"});
        put(Integer.valueOf(502), new String[]{"MY", "60", "0"});
        put(Integer.valueOf(505), new String[]{"AU", "61", "0"});
        put(Integer.valueOf(510), new String[]{"ID", "62", "0"});
        put(Integer.valueOf(514), new String[]{"TL", "670"});
        put(Integer.valueOf(515), new String[]{"PH", "63", "0"});
        put(Integer.valueOf(520), new String[]{"TH", "66", "0"});
        put(Integer.valueOf(525), new String[]{"SG", "65"});
        put(Integer.valueOf(528), new String[]{"BN", "673"});
        put(Integer.valueOf(530), new String[]{"NZ", "64", "0"});
        put(Integer.valueOf(534), new String[]{"MP", "1-670", "1"});
        put(Integer.valueOf(535), new String[]{"GU", "1-671", "1"});
        put(Integer.valueOf(536), new String[]{"NR", "674"});
        put(Integer.valueOf(537), new String[]{"PG", "675"});
        put(Integer.valueOf(539), new String[]{"TO", "676"});
        put(Integer.valueOf(540), new String[]{"SB", "677"});
        put(Integer.valueOf(541), new String[]{"VU", "678"});
        put(Integer.valueOf(542), new String[]{"FJ", "679"});
        put(Integer.valueOf(543), new String[]{"WF", "681"});
        put(Integer.valueOf(544), new String[]{"AS", "1-684", "1"});
        put(Integer.valueOf(545), new String[]{"KI", "686"});
        put(Integer.valueOf(546), new String[]{"NC", "687"});
        put(Integer.valueOf(547), new String[]{"PF", "689"});
        put(Integer.valueOf(548), new String[]{"CK", "682"});
        put(Integer.valueOf(549), new String[]{"WS", "685"});
        put(Integer.valueOf(550), new String[]{"FM", "691", "1"});
        put(Integer.valueOf(551), new String[]{"MH", "692", "1"});
        put(Integer.valueOf(552), new String[]{"PW", "680"});
        put(Integer.valueOf(602), new String[]{"EG", "20", "0"});
        put(Integer.valueOf(603), new String[]{"DZ", "213", "0"});
        put(Integer.valueOf(604), new String[]{"MA", "212", "0"});
        put(Integer.valueOf(605), new String[]{"TN", "216"});
        put(Integer.valueOf(606), new String[]{"LY", "218", "0"});
        put(Integer.valueOf(607), new String[]{"GM", "220"});
        put(Integer.valueOf(608), new String[]{"SN", "221"});
        put(Integer.valueOf(609), new String[]{"MR", "222"});
        put(Integer.valueOf(610), new String[]{"ML", "223"});
        put(Integer.valueOf(611), new String[]{"GN", "224"});
        put(Integer.valueOf(612), new String[]{"CI", "225"});
        put(Integer.valueOf(613), new String[]{"BF", "226"});
        put(Integer.valueOf(614), new String[]{"NE", "227"});
        put(Integer.valueOf(615), new String[]{"TG", "228"});
        put(Integer.valueOf(616), new String[]{"BJ", "229"});
        put(Integer.valueOf(617), new String[]{"MU", "230"});
        put(Integer.valueOf(618), new String[]{"LR", "231"});
        put(Integer.valueOf(619), new String[]{"SL", "232", "0"});
        put(Integer.valueOf(620), new String[]{"GH", "233", "0"});
        put(Integer.valueOf(621), new String[]{"NG", "234", "0"});
        put(Integer.valueOf(622), new String[]{"TD", "235"});
        put(Integer.valueOf(623), new String[]{"CF", "236"});
        put(Integer.valueOf(624), new String[]{"CM", "237"});
        put(Integer.valueOf(625), new String[]{"CV", "238"});
        put(Integer.valueOf(626), new String[]{"ST", "239"});
        put(Integer.valueOf(627), new String[]{"GQ", "240"});
        put(Integer.valueOf(628), new String[]{"GA", "241"});
        put(Integer.valueOf(629), new String[]{"CG", "242"});
        put(Integer.valueOf(630), new String[]{"CG", "242"});
        put(Integer.valueOf(631), new String[]{"AO", "244", "0"});
        put(Integer.valueOf(632), new String[]{"GW", "245"});
        put(Integer.valueOf(633), new String[]{"SC", "248"});
        put(Integer.valueOf(634), new String[]{"SD", "249", "0"});
        put(Integer.valueOf(635), new String[]{"RW", "250"});
        put(Integer.valueOf(636), new String[]{"ET", "251", "0"});
        put(Integer.valueOf(637), new String[]{"SO", "252"});
        put(Integer.valueOf(638), new String[]{"DJ", "253"});
        put(Integer.valueOf(639), new String[]{"KE", "254", "0"});
        put(Integer.valueOf(640), new String[]{"TZ", "255", "0"});
        put(Integer.valueOf(641), new String[]{"UG", "256", "0"});
        put(Integer.valueOf(642), new String[]{"BI", "257"});
        put(Integer.valueOf(643), new String[]{"MZ", "258"});
        put(Integer.valueOf(645), new String[]{"ZM", "260", "0"});
        put(Integer.valueOf(646), new String[]{"MG", "261"});
        put(Integer.valueOf(647), new String[]{"RE", "262", "0"});
        put(Integer.valueOf(648), new String[]{"ZW", "263", "0"});
        put(Integer.valueOf(649), new String[]{"NA", "264", "0"});
        put(Integer.valueOf(650), new String[]{"MW", "265"});
        put(Integer.valueOf(651), new String[]{"LS", "266"});
        put(Integer.valueOf(652), new String[]{"BW", "267"});
        put(Integer.valueOf(653), new String[]{"SZ", "268"});
        put(Integer.valueOf(654), new String[]{"KM", "269"});
        put(Integer.valueOf(655), new String[]{"ZA", "27", "0"});
        put(Integer.valueOf(657), new String[]{"ER", "291", "0"});
        put(Integer.valueOf(702), new String[]{"BZ", "501"});
        put(Integer.valueOf(704), new String[]{"GT", "502"});
        put(Integer.valueOf(706), new String[]{"SV", "503"});
        put(Integer.valueOf(708), new String[]{"HN", "504"});
        put(Integer.valueOf(710), new String[]{"NI", "505"});
        put(Integer.valueOf(712), new String[]{"CR", "506"});
        put(Integer.valueOf(714), new String[]{"PA", "507"});
        put(Integer.valueOf(716), new String[]{"PE", "51", "0"});
        put(Integer.valueOf(722), new String[]{"AR", "54", "0"});
        put(Integer.valueOf(724), new String[]{"BR", "55", "0"});
        put(Integer.valueOf(730), new String[]{"CL", "56", "0"});
        put(Integer.valueOf(732), new String[]{"CO", "57", "09"});
        put(Integer.valueOf(734), new String[]{"VE", "58", "0"});
        put(Integer.valueOf(736), new String[]{"BO", "591", "0"});
        put(Integer.valueOf(738), new String[]{"GY", "592"});
        put(Integer.valueOf(740), new String[]{"EC", "593"});
        put(Integer.valueOf(742), new String[]{"GF", "594", "0"});
        put(Integer.valueOf(744), new String[]{"PY", "595", "0"});
        put(Integer.valueOf(746), new String[]{"SR", "597", "0"});
        put(Integer.valueOf(748), new String[]{"UY", "598", "0"});
        put(Integer.valueOf(750), new String[]{"FK", "500"});
    }
  };
  /**
   * Process-wide cache shared by all factory instances, mapping the raw input string to a
   * ContactIdEntry. Entries are not given a size, so LruCache counts each as 1 and keeps at most
   * 4048 before evicting the least recently used. It is cleared only in the fake-network branch of
   * initDefaults; applyCountryCode leaves existing entries in place.
   */
  private static final LruCache cache = new LruCache(4048);

  private final Context context;
  /**
   * libphonenumber singletons. ShortNumberInfo lets numbers that are not valid full numbers still
   * be accepted when they are valid short numbers.
   */
  private final PhoneNumberUtil phoneUtil;
  private final ShortNumberInfo carrierUtil;

  /**
   * Calling code text from element 1 of the table, e.g. "33". It is null until a table entry is
   * applied, and the getters below treat null as the trigger to run initDefaults.
   */
  private String defaultCallingCode;
  /**
   * Region code from element 0, e.g. "FR". It is the default region for parsing and for
   * out-of-country formatting, and lookupContactId re-runs initDefaults while it is null.
   */
  private String defaultRegion;

  /**
   * Supplies the table key used when no fake network applies. A key missing from the table leaves
   * the defaults unchanged.
   */
  protected abstract int resolveCountryCode(Context context);

  /**
   * The constructor is package-private, so subclasses must live in this package. Defaults are not
   * resolved here but on first use.
   */
  AbstractContactIdFactory(Context context) {
    this.context = context;
    this.phoneUtil = PhoneNumberUtil.getInstance();
    this.carrierUtil = ShortNumberInfo.getInstance();
  }

  /**
   * Formats in the number's own national format, e.g. +33 1 23 45 67 89 becomes "01 23 45 67 89".
   */
  private String nationalFormat(PhoneNumber phoneNumber) {
    return phoneUtil.format(phoneNumber, PhoneNumberFormat.NATIONAL);
  }

  /**
   * Returns "+" followed by the number's country calling code when it is a valid full number or,
   * failing that, a valid short number; any other number gives null. For a parsed +33 1 23 45 67
   * 89 this is "+33".
   */
  private String plusCallingCode(PhoneNumber phoneNumber) {
    if (!phoneUtil.isValidNumber(phoneNumber)) {
      if (carrierUtil.isValidShortNumber(phoneNumber)) {
        return "+" + Integer.toString(phoneNumber.getCountryCode());
      }
      return null;
    }
    return "+" + Integer.toString(phoneNumber.getCountryCode());
  }

  /**
   * Sets both defaults together when the key is in the table. An unknown key keeps the previous
   * values, which may still be null, so getCallingCode, isForeign and lookupContactId call
   * initDefaults again on their next use.
   */
  public void applyCountryCode(int countryCode) {
    String[] value = (String[]) regionsByCountryCode.get(countryCode);
    if (value != null) {
      defaultRegion = value[0];
      defaultCallingCode = value[1];
    }
  }

  /**
   * When fake SIM identity is enabled and its network string has exactly five characters, the
   * first three are used as the table key. For example, "20801" gives 208, so region "FR" and
   * calling code "33". Otherwise, or when that prefix is not a number or not in the table, the
   * subclass's resolveCountryCode decides.
   */
  public void initDefaults() {
    FakeDialerSettings settings = FakeDialerSettings.getInstance();
    if (settings.isFakeSimIdEnabled()) {
      String mccmnc = settings.getFakeNetworkMccMnc();
      if (mccmnc.length() == 5) {
        String strMcc = mccmnc.substring(0, 3);

        try {
          // Integer.valueOf throws NumberFormatException for non-digits, and a key missing from
          // the table makes value null so value[0] throws NullPointerException. Both are
          // RuntimeExceptions caught below, so either case falls through to resolveCountryCode.
          int mCC = Integer.valueOf(strMcc);

          String[] value = (String[]) regionsByCountryCode.get(mCC);

          defaultRegion = value[0];
          defaultCallingCode = value[1];

          // Cached results were parsed with the previous default region, so they are dropped once
          // the fake network sets a new one.
          cache.evictAll();
          return;
        } catch (RuntimeException e) {
          // invalid or unknown MCC: fall back to the resolved country code
        }
      }
    }
    applyCountryCode(resolveCountryCode(context));
  }

  /**
   * Reverse lookup that scans the table in ascending key order and returns the first key whose
   * region code equals region exactly, case included. For example, "GB" gives 234 and "GE" gives
   * 282. No match, including a null region, gives 208.
   */
  static int countryCodeForRegion(String region) {
    Iterator iterator = regionsByCountryCode.entrySet().iterator();
    do {
      if (!iterator.hasNext()) {
        // 208 => France
        return 208;
      }
      Map.Entry entry = (Map.Entry) iterator.next();
      if (((String[]) entry.getValue())[0].equals(region)) {
        return ((Integer) entry.getKey()).intValue();
      }
    } while (true);
  }

  /**
   * A number that is not a valid full number but is a valid short number gets its national digits
   * as the key, true as the second argument, and its national format as both text forms. A valid
   * number gets its E.164 form, e.g. "+33123456789", false, and its national and international
   * formats. Anything else gives null, which lookupContactId returns without caching.
   */
  private ContactId toContactId(PhoneNumber phoneNumber) {
    if (!phoneUtil.isValidNumber(phoneNumber)) {
      if (carrierUtil.isValidShortNumber(phoneNumber)) {
        String value = nationalFormat(phoneNumber);
        return new ContactId(Long.toString(phoneNumber.getNationalNumber()), true, phoneNumber.getCountryCode(), value, value, phoneUtil.getNumberType(phoneNumber));
      }
      return null;
    }

    String callableNumber = phoneUtil.format(phoneNumber, PhoneNumberFormat.E164);
    if (callableNumber == null) {
      return null;
    }

    return new ContactId(callableNumber, false, phoneNumber.getCountryCode(), nationalFormat(phoneNumber), internationalFormat(phoneNumber), phoneUtil.getNumberType(phoneNumber));
  }

  /**
   * Same first-match scan as countryCodeForRegion, but on element 1 compared with the plain
   * decimal text of callingCode. For example, 1 gives 302 before any US key, 44 gives 234, and an
   * unlisted code gives 208.
   */
  public static int countryCodeForCallingCode(int callingCode) {
    String strCallingCode = String.valueOf(callingCode);
    Iterator iterator = regionsByCountryCode.entrySet().iterator();
    do {
      if (!iterator.hasNext()) {
        // 208 => France
        return 208;
      }
      Map.Entry entry = (Map.Entry) iterator.next();
      if (((String[]) entry.getValue())[1].equals(strCallingCode)) {
        return ((Integer) entry.getKey()).intValue();
      }
    } while (true);
  }

  /**
   * Formats in international format, e.g. "+33 1 23 45 67 89".
   */
  private String internationalFormat(PhoneNumber phoneNumber) {
    return phoneUtil.format(phoneNumber, PhoneNumberFormat.INTERNATIONAL);
  }

  /**
   * Defaults are resolved before the null check, so even a null argument can trigger initDefaults.
   * Parsing uses defaultRegion, so a number without "+" is read as a number of that region:
   * "0123456789" with "FR" becomes +33 1 23 45 67 89. Only non-null results are cached, so inputs
   * that give null are parsed again on every call. A NumberParseException also yields null.
   */
  public ContactId lookupContactId(String callableNumber) {
    PhoneNumber phoneNumber;
    if (defaultRegion == null) {
      initDefaults();
    }

    if (callableNumber == null) {
      return null;
    }

    ContactId contactId = null;
    ContactIdEntry cachedContactIdEntry = (ContactIdEntry) cache.get(callableNumber);
    if (cachedContactIdEntry != null)
      contactId = cachedContactIdEntry.getContactId();

    // Entries are stored only with a non-null ContactId, so any cache hit returns here.
    if (contactId != null) {
      return contactId;
    }

    try {
      phoneNumber = this.phoneUtil.parse(callableNumber, this.defaultRegion);
      contactId = toContactId(phoneNumber);

      if (contactId == null) {
        return null;
      }

      // Short numbers are not valid full numbers, so formatForRegion falls back to the raw input
      // for them.
      String displayNumber = formatForRegion(callableNumber, phoneNumber);
      String prefix = plusCallingCode(phoneNumber);

      cache.put(callableNumber, new ContactIdEntry(this, contactId, displayNumber, prefix));

      return contactId;
    } catch (NumberParseException e) {
    }

    return null;
  }

  /**
   * Looks up by table key and gives the empty string rather than null for an unknown key. For
   * example, 208 gives "FR" and 999 gives "".
   */
  public static String regionForCountryCode(int callingCode) {
    String[] value = (String[]) regionsByCountryCode.get(callingCode);
    if (value == null || value.length == 0) {
      return "";
    } else {
      return value[0];
    }
  }

  /**
   * Replaces every ordinary space with U+00A0, so a formatted number such as "01 23 45 67 89" is
   * not wrapped across lines. Null and empty input are returned unchanged.
   */
  public static String toNonBreaking(String value) {
    if (!TextUtils.isEmpty(value))
    {
      value = value.replace(' ', '\u00a0');
    }

    return value;
  }

  /**
   * A valid number is formatted as dialled from defaultRegion: in national format when it belongs
   * to that region, otherwise with that region's international dialling prefix. Any other number
   * is returned as the raw input.
   */
  private String formatForRegion(String callableNumber, PhoneNumber phone) {
    return phoneUtil.isValidNumber(phone) ? phoneUtil.formatOutOfCountryCallingNumber(phone, defaultRegion) : callableNumber;
  }

  /**
   * True only when contactId.isValid() is false and its string form does not start with "+"
   * followed by the default calling code. With calling code "33", "+4420..." counts as foreign
   * while "+331..." does not. Defaults are resolved first because this may be the first call on
   * the factory.
   */
  private boolean isForeign(ContactId contactId) {
    if (defaultCallingCode == null) {
      initDefaults();
    }
    return !contactId.isValid() && !contactId.toString().startsWith("+" + defaultCallingCode);
  }

  /**
   * Resolves defaults on first use. It can still return null when the resolved key is not in the
   * table.
   */
  public String getCallingCode() {
    if (defaultCallingCode == null) {
      initDefaults();
    }
    return defaultCallingCode;
  }

  /**
   * Foreign ids show contactId.getRegion() and all others show contactId.getName(). With nbsp set,
   * spaces in either become non-breaking through toNonBreaking.
   */
  public String getDisplayNumber(ContactId contactId, boolean nbsp) {
    String value;
    if (isForeign(contactId)) {
      value = contactId.getRegion();
      if (nbsp) {
        value = toNonBreaking(value);
      }
      return value;
    } else {
      value = contactId.getName();
      if (nbsp) {
        value = toNonBreaking(value);
      }
      return value;
    }
  }
}
