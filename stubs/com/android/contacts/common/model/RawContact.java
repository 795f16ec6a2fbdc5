/*
 * Stand-in for the platform contacts library's raw contact model (not served by any registry):
 * the data rows (phones, mails, addresses, ...) of one account's copy of a contact.
 */
package com.android.contacts.common.model;

import com.android.contacts.common.model.dataitem.DataItem;

import java.util.ArrayList;
import java.util.List;

public class RawContact {
    private final long id;
    private final List<DataItem> dataItems = new ArrayList<>();

    RawContact(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public List<DataItem> getDataItems() {
        return dataItems;
    }
}
