package com.orange.phone.contact;

import android.content.Context;
import android.text.TextUtils;
import android.util.LruCache;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil$PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber$PhoneNumber;
import com.orange.phone.settings.FakeDialerSettings;

import java.util.Iterator;
import java.util.Map;

public abstract class AbstractContactIdFactory {

  private static final Map regionsByCountryCode = new AbstractContactIdFabric$1();
  /**
   * Shared by every factory instance; keyed by the raw input string, so differently formatted
   * forms of one number occupy separate entries.
   */
  private static final LruCache cache = new LruCache(4048);

  private final Context context;
  private final com.google.i18n.phonenumbers.i phoneUtil;
  private final com.google.i18n.phonenumbers.j carrierUtil;

  private String defaultCallingCode;
  private String defaultRegion;

  protected abstract int resolveCountryCode(Context context);

  AbstractContactIdFactory(Context context) {
    this.context = context;
    this.phoneUtil = com.google.i18n.phonenumbers.i.b();
    this.carrierUtil = com.google.i18n.phonenumbers.j.a();
  }

  private String nationalFormat(Phonenumber$PhoneNumber phoneNumber) {
    return phoneUtil.a(phoneNumber, PhoneNumberUtil$PhoneNumberFormat.NATIONAL);
  }

  private String plusCallingCode(Phonenumber$PhoneNumber phoneNumber) {
    if (!phoneUtil.d(phoneNumber)) {
      if (carrierUtil.b(phoneNumber)) {
        return "+" + Integer.toString(phoneNumber.b());
      }
      return null;
    }
    return "+" + Integer.toString(phoneNumber.b());
  }

  public void applyCountryCode(int countryCode) {
    String[] value = (String[]) regionsByCountryCode.get(countryCode);
    if (value != null) {
      defaultRegion = value[0];
      defaultCallingCode = value[1];
    }
  }

  public void initDefaults() {
    FakeDialerSettings settings = FakeDialerSettings.getInstance();
    if (settings.isFakeSimIdEnabled()) {
      String mccmnc = settings.getFakeNetworkMccMnc();
      // An MCC/MNC pair is expected as exactly five digits; the first three are the MCC.
      if (mccmnc.length() == 5) {
        String strMcc = mccmnc.substring(0, 3);

        try {
          int mCC = Integer.valueOf(strMcc);

          String[] value = (String[]) regionsByCountryCode.get(mCC);

          // An unknown MCC yields a null array here; the resulting exception is caught below and
          // falls through to the resolved country code.
          defaultRegion = value[0];
          defaultCallingCode = value[1];

          // Cached ids were built under the previous region, so they are dropped when a fake
          // region applies.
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
   * Linear scan matching the region code in slot 0; no match returns 208.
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

  private ContactId toContactId(Phonenumber$PhoneNumber phoneNumber) {
    // Numbers the util rejects are still accepted if carrierUtil accepts them, keyed by the bare
    // national number and using the national format for both display forms.
    if (!phoneUtil.d(phoneNumber)) {
      if (carrierUtil.b(phoneNumber)) {
        String value = nationalFormat(phoneNumber);
        return new ContactId(Long.toString(phoneNumber.getNationalNumber()), true, phoneNumber.b(), value, value, phoneUtil.b(phoneNumber));
      }
      return null;
    }

    String callableNumber = phoneUtil.a(phoneNumber, PhoneNumberUtil$PhoneNumberFormat.E164);
    if (callableNumber == null) {
      return null;
    }

    return new ContactId(callableNumber, false, phoneNumber.b(), nationalFormat(phoneNumber), internationalFormat(phoneNumber), phoneUtil.b(phoneNumber));
  }

  /**
   * Compares the calling code as a string against slot 1; the first matching entry wins when
   * several countries share a code.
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

  private String internationalFormat(Phonenumber$PhoneNumber phoneNumber) {
    return phoneUtil.a(phoneNumber, PhoneNumberUtil$PhoneNumberFormat.INTERNATIONAL);
  }

  public ContactId lookupContactId(String callableNumber) {
    Phonenumber$PhoneNumber phoneNumber;
    // Defaults are resolved lazily on first lookup.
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

    if (contactId != null) {
      return contactId;
    }

    try {
      // Parse errors return null and are never cached, so the same bad input is reparsed on each
      // call.
      phoneNumber = this.phoneUtil.b(callableNumber, this.defaultRegion);
      contactId = toContactId(phoneNumber);

      if (contactId == null) {
        return null;
      }

      String displayNumber = formatForRegion(callableNumber, phoneNumber);
      String prefix = plusCallingCode(phoneNumber);

      cache.put(callableNumber, new ContactIdEntry(this, contactId, displayNumber, prefix));

      return contactId;
    } catch (NumberParseException e) {
    }

    return null;
  }

  public static String regionForCountryCode(int callingCode) {
    String[] value = (String[]) regionsByCountryCode.get(callingCode);
    if (value == null || value.length == 0) {
      return "";
    } else {
      return value[0];
    }
  }

  public static String toNonBreaking(String value) {
    if (!TextUtils.isEmpty(value))
    {
      value = value.replace(' ', '\u00a0');
    }

    return value;
  }

  private String formatForRegion(String callableNumber, Phonenumber$PhoneNumber phone) {
    return phoneUtil.d(phone) ? phoneUtil.a(phone, defaultRegion) : callableNumber;
  }

  private boolean isForeign(ContactId contactId) {
    if (defaultCallingCode == null) {
      initDefaults();
    }
    // Foreign means the id is not valid and its string form lacks "+" plus the home calling code.
    return !contactId.isValid() && !contactId.toString().startsWith("+" + defaultCallingCode);
  }

  public String getCallingCode() {
    if (defaultCallingCode == null) {
      initDefaults();
    }
    return defaultCallingCode;
  }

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
