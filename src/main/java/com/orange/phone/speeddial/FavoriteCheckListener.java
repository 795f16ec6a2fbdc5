/*
 * Callback pair reporting a contact entry being checked or unchecked as a favorite.
 */
package com.orange.phone.speeddial;

import com.orange.phone.list.ContactEntry;

public interface FavoriteCheckListener {
    void onFavoriteChecked(ContactEntry entry);

    void onFavoriteUnchecked(ContactEntry entry);
}
