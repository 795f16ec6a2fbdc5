/*
 * Robolectric tests of InteractionLauncher.startInteraction on a bare FragmentActivity host with
 * contacts from TestContacts. With several numbers, a PhoneChooserDialog fragment is shown and
 * nothing is called until a row is picked. A super-primary number is called at once, and a contact
 * with no number opens its card. AsyncTasks run inline and the main looper is idled, so the
 * contact lookup and the call finish before the checks.
 */
package com.orange.phone.interactions;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import androidx.fragment.app.FragmentActivity;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.contact.ContactUpdateService;
import com.orange.phone.contact.contactcard.ContactCardActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Calling a contact from the favourites or the search: which number is called. */
@RunWith(RobolectricTestRunner.class)
public class InteractionLauncherTest {
    private Application app;
    private TestContacts contacts;
    private FragmentActivity host;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        contacts = TestContacts.install();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    private String calledNumber() {
        // Idles first so that posted calls are placed, then returns the last outgoing call's
        // number, or null when none was placed.
        shadowOf(Looper.getMainLooper()).idle();
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        return shadowOf(telecom).getAllOutgoingCalls().isEmpty() ? null
                : shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart();
    }

    @Test
    public void severalNumbersAreOfferedAndTheChoiceCanBecomeTheDefault() {
        long id = contacts.addContact("Alice Martin", "0612345678", "0145678900");
        InteractionLauncher.startInteraction(host, contacts.lookupUri(id), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Null proves that nothing was called before a choice was made.
        assertNull(calledNumber());

        PhoneChooserDialog chooser = (PhoneChooserDialog) host.getSupportFragmentManager()
                .findFragmentByTag(PhoneChooserDialog.TAG);
        View content = chooser.dialog.getCustomView();
        ((CheckBox) content.findViewById(R.id.setPrimary)).setChecked(true);
        ListView list = content.findViewById(R.id.phonenumber_chooser_list);
        // The adapter builds row 1's view and the click goes to it. Row 1 must be the second
        // number passed to addContact, 0145678900.
        list.getAdapter().getView(1, null, list).performClick();

        assertEquals("0145678900", calledNumber());
        // With setPrimary checked, the choice is saved through ContactUpdateService, which is
        // started with the data row id of the chosen number.
        Intent update = shadowOf(host).getNextStartedService();
        assertEquals(ContactUpdateService.class.getName(), update.getComponent().getClassName());
        // The expected id is read from the data table by matching the number in data1.
        assertEquals(Long.parseLong(contacts.read("data", "_id", "data1 = '0145678900'")),
                update.getLongExtra("phone_number_data_id", -1));
    }

    @Test
    public void theDefaultNumberIsCalledAtOnce() {
        long id = contacts.addContact("Alice Martin", "0612345678", "0145678900");
        ContentValues values = new ContentValues();
        // Setting IS_SUPER_PRIMARY on that number's row makes it the default, so no chooser is
        // shown and the call is placed at once.
        values.put(ContactsContract.Data.IS_SUPER_PRIMARY, 1);
        app.getContentResolver().update(ContactsContract.Data.CONTENT_URI, values,
                ContactsContract.CommonDataKinds.Phone.NUMBER + " = ?", new String[] {"0145678900"});

        InteractionLauncher.startInteraction(host, contacts.lookupUri(id), null);

        assertEquals("0145678900", calledNumber());
    }

    @Test
    public void contactWithoutNumberOpensItsCard() {
        // No numbers are given after the name, so the contact has none to call.
        long id = contacts.addContact("Chloe Mail");
        InteractionLauncher.startInteraction(host, contacts.lookupUri(id), null);
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(calledNumber());
        assertEquals(ContactCardActivity.class.getName(),
                shadowOf(host).getNextStartedActivity().getComponent().getClassName());
    }
}
