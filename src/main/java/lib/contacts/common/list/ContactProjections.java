package lib.contacts.common.list;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Columns read for the contacts of the favourites (speeddial.favorites.FavoritesAdapter reads
 * them by position).
 */
public final class ContactProjections {

    public static final String[] COLUMNS_PHONE_ONLY = {
            Phone._ID,
            Phone.DISPLAY_NAME_PRIMARY,
            Phone.TIMES_CONTACTED,
            Phone.PHOTO_URI,
            Phone.LOOKUP_KEY,
            Phone.NUMBER,
            Phone.TYPE,
            Phone.LABEL,
            Phone.STARRED,
            Phone.PINNED,
            Phone.CONTACT_ID
    };

    private ContactProjections() {
    }
}
