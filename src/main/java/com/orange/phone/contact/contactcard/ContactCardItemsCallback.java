/*
 * Callback that hands back the items loaded for one contact id.
 */
package com.orange.phone.contact.contactcard;

import java.util.ArrayList;

interface ContactCardItemsCallback {
    void onItemsLoaded(String contactId, ArrayList result);
}
