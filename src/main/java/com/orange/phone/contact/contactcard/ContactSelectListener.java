/*
 * Receives the string tagged on a clicked website row of ContactCardAdapter.
 */
package com.orange.phone.contact.contactcard;

interface ContactSelectListener {
  void onContactSelected(String lookupKey);
}
