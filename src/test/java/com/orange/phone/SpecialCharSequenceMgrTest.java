package com.orange.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.telecom.TelecomManager;
import android.telephony.TelephonyManager;
import android.widget.EditText;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.dialpad.DialpadActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The special sequences typed on the dialpad: device id, SIM phonebook entry, PIN MMI. */
@RunWith(RobolectricTestRunner.class)
public class SpecialCharSequenceMgrTest {

    private Application app;
    private EditText digits;

    @Before
    public void setUp() throws Exception {
        app = TestApp.afterFirstUse();
        Activity activity = StartTest.start(new Intent(app, DialpadActivity.class));
        digits = activity.findViewById(R.id.digits);
    }

    @Test
    public void deviceIdCodeShowsImei() {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(0, "354000000000001");
        digits.setText("*#06#");
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("354000000000001", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertEquals("", digits.getText().toString());
    }

    /** The SIM phonebook's second entry. */
    public static class Adn extends ContentProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(new String[] {"name", "number"});
            cursor.addRow(new Object[] {"Ann", "0611111111"});
            cursor.addRow(new Object[] {"Bob", "0622222222"});
            return cursor;
        }

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The field is cleared once the code has run; the entry is put in it when the SIM answers. */
    @Test
    public void simPhonebookEntryFillsTheField() {
        Robolectric.setupContentProvider(Adn.class, "icc");
        assertTrue(SpecialCharSequenceMgr.handleCode(digits.getContext(), "2#", digits));
        assertEquals("0622222222", digits.getText().toString());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void pinChangeGoesToTelecomOnlyForTheDefaultDialer() {
        TelecomManager telecom = (TelecomManager) app.getSystemService(Context.TELECOM_SERVICE);
        shadowOf(telecom).setHandleMmiValue(true);
        digits.setText("**04*1234*5678*5678#");
        assertEquals("**04*1234*5678*5678#", digits.getText().toString());
        shadowOf(telecom).setDefaultDialerPackage(app.getPackageName());
        digits.setText("**04*1234*5678*5678#");
        assertEquals("", digits.getText().toString());
    }
}
