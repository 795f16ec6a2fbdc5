/*
 * Factory whose default country never changes. The constructor argument is matched once against
 * the table's region codes, and resolveCountryCode returns that key, or 208 when nothing matches.
 */
package com.orange.phone.contact;

import android.content.Context;

public class FixedContactIdFactory extends AbstractContactIdFactory {

  private final int countryCode;

  public FixedContactIdFactory(Context context, String mccmnc) {
    super(context);
    countryCode = countryCodeForRegion(mccmnc);
  }

  @Override
  protected int resolveCountryCode(Context context) {
    return countryCode;
  }
}
