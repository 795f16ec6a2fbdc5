/*
 * Read-only view of an Alias call's state flags and timing values, and of its contact, which is
 * resolved through a Context.
 */
package com.orange.phone.business.alias.prefs;

import android.content.Context;

import com.orange.phone.contact.ContactId;

/**
 * Details of an Alias call.
 */
public interface AliasCallInfo {

  boolean isPending();

  boolean isSuppressed();

  boolean isEnabled();

  long getWindow();

  long getLastTime();

  ContactId resolveContact(Context ctx);
}
