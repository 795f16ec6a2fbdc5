/*
 * Stand-in for the platform contacts library's RawContact (outside code that no registry
 * serves): one raw contact of a contact with its data rows.
 */
package com.android.contacts.common.model;

import com.android.contacts.common.model.dataitem.DataItem;

import java.util.ArrayList;
import java.util.List;

public class RawContact {
    private final long id;
    private final List<DataItem> dataItems = new ArrayList<>();

    public RawContact(long id) {
        this.id = id;
    }

    public long getId() {
        return id;
    }

    public List<DataItem> getDataItems() {
        return dataItems;
    }

    void addDataItem(DataItem item) {
        dataItems.add(item);
    }
}
