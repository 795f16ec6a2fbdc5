package com.orange.phone.contact.contactcard;

/**
 * Single item for the card list
 */
class ContactCardItem {
    /**
     * Type of the item
     */
    final int type;
    /**
     * Data associated with this item (can be null for item without data)
     */
    final Object data;
    /**
     * Unique Id of this item
     */
    final long id;


    ContactCardItem(ContactCardAdapter2 parent, int type, Object data) {
        this.data = data;
        this.type = type;
        // The id comes from the data's hash, so equal data gives equal ids; items without data use
        // their type, so two such items of one type share an id.
        id = (data != null) ? data.hashCode() : type;
    }

}
