/*
 * Checks the alias provider's service key/value table through the content resolver. A fresh
 * application already holds default rows, for example mcc "-1" and api_timeout "10000". An update
 * changes only an existing key's row and reports how many rows it changed. Inserting a new row is
 * refused with an exception.
 */
package com.orange.phone.business.alias.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AliasServiceProviderTest {
    /**
     * Every query and update here goes to this one service table.
     */
    private final Uri uri = Uri.parse("content://com.orange.labs.dialler.alias/service");

    private String value(ContentResolver resolver, String key) {
        // Selects the value column of the row with this key; the args fill the "?" placeholder.
        try (Cursor cursor = resolver.query(uri, new String[]{"value"}, "key=?", new String[]{key}, null)) {
            // Fails the test when no row has this key, rather than returning null.
            assertTrue(cursor.moveToFirst());
            return cursor.getString(0);
        }
    }

    @Test
    public void serviceTableHoldsDefaultsAndKeepsUpdates() {
        ContentResolver resolver = ApplicationProvider.getApplicationContext().getContentResolver();
        assertEquals("-1", value(resolver, "mcc"));
        assertEquals("10000", value(resolver, "api_timeout"));

        ContentValues values = new ContentValues();
        values.put("value", "208");
        // One row changed, proving "mcc" exists and the update matched only that key.
        assertEquals(1, resolver.update(uri, values, "key=?", new String[]{"mcc"}));
        assertEquals("208", value(resolver, "mcc"));
        // Only the keys that the defaults create exist: an unknown key updates nothing.
        assertEquals(0, resolver.update(uri, values, "key=?", new String[]{"unknown"}));
    }

    @Test(expected = UnsupportedOperationException.class)
    public void rowsCannotBeAdded() {
        ContentValues values = new ContentValues();
        values.put("key", "new");
        // The insert must throw, so the expected exception makes the test pass.
        ApplicationProvider.getApplicationContext().getContentResolver().insert(uri, values);
    }
}
