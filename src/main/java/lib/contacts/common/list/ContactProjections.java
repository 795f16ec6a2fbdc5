package lib.contacts.common.list;

import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Columns read for the contacts of the favourites (speeddial.favorites.FavoritesAdapter reads
 * them by position), in the order of the favourites cursor (favorites.FavoritesCursors).
 */
public final class ContactProjections {

    public static final String[] COLUMNS_PHONE_ONLY = {
            Phone._ID,
            Phone.DISPLAY_NAME_PRIMARY,
            Phone.STARRED,
            Phone.PHOTO_URI,
            Phone.LOOKUP_KEY,
            Phone.NUMBER,
            Phone.TYPE,
            Phone.LABEL,
            Phone.IS_SUPER_PRIMARY,
            Phone.PINNED,
            Phone.CONTACT_ID
    };

    private ContactProjections() {
    }
}
