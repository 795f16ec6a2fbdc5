package com.orange.phone.contact.contactcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.BlockManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactCardActivityTest {
    private Application app;
    private TestContacts contacts;
    private Activity host;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        contacts = TestContacts.install();
        host = Robolectric.buildActivity(Activity.class).setup().get();
        // Background work runs at once, as a device would run it before the next screen update.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    /** Opens the card as the contacts list does, and starts the activity it asks for. */
    private ContactCardActivity open(long contactId) {
        assertTrue(ContactCardActivity.openContactCard(host, contacts.lookupUri(contactId)));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    /** The row of the card's list that shows this text. */
    private View row(ContactCardActivity card, String text) {
        ListView list = card.findViewById(R.id.list);
        list.measure(0, 0);
        list.layout(0, 0, 1080, 4000);
        for (int i = 0; i < list.getChildCount(); i++) {
            ArrayList<View> found = new ArrayList<>();
            list.getChildAt(i).findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row shows " + text);
    }

    @Test
    public void cardOfSavedContactShowsItAndCalls() {
        long id = contacts.addContact("Alice Martin", "0612345678");
        ContactCardActivity card = open(id);

        assertEquals("Alice Martin", ((TextView) card.findViewById(R.id.contact_name)).getText().toString());
        View row = row(card, "0612345678");
        row.findViewById(R.id.contactCardPrimaryImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        assertEquals("tel:0612345678", shadowOf(telecom).getAllOutgoingCalls().get(0).address.toString());
    }

    @Test
    public void messageIconOpensMessaging() {
        ContactCardActivity card = open(contacts.addContact("Alice Martin", "0612345678"));
        row(card, "0612345678").findViewById(R.id.contactCardSecondaryImage).performClick();

        Intent sms = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        assertEquals("smsto:0612345678", sms.getData().toString());
    }

    @Test
    public void editButtonOpensTheContactsEditor() {
        // The device's contacts app edits contacts.
        ComponentName editor = new ComponentName("com.android.contacts", "Editor");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(editor);
        IntentFilter filter = new IntentFilter(Intent.ACTION_EDIT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(editor, filter);
        long id = contacts.addContact("Alice Martin", "0612345678");
        ContactCardActivity card = open(id);

        card.findViewById(R.id.contact_card_title_contact_button).performClick();

        Intent edit = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_EDIT, edit.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id)), edit.getData());
    }

    @Test
    public void favouriteButtonStarsTheContact() {
        long id = contacts.addContact("Alice Martin", "0612345678");
        ContactCardActivity card = open(id);
        View favourite = card.findViewById(R.id.contact_card_title_favorite_button);
        assertEquals(View.VISIBLE, favourite.getVisibility());

        favourite.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("1", contacts.read("contacts", "starred", "_id = " + id));
        assertEquals(card.getString(R.string.favorite_contentDescription_activated), favourite.getContentDescription());
    }

    @Test
    public void unknownNumberIsBlockedAfterConfirmation() {
        assertTrue(ContactCardActivity.openContactCardForNumber(host, "0698765432"));
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        row(card, card.getString(R.string.contactCard_block_caller_menuOptions)).performClick();
        card.dialog.findViewById(R.id.popup_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(BlockManager.getInstance(app).isNumberBlocked(
                NumberInfoManager.getInstance(app).getNormalizedNumber("0698765432")));
    }

    @Test
    public void deleteFromTheMenuRemovesTheContact() throws Exception {
        long id = contacts.addContact("Alice Martin", "0612345678");
        ContactCardActivity card = open(id);

        java.lang.reflect.Field menu = ContactCardActivity.class.getDeclaredField("optionsMenu");
        menu.setAccessible(true);
        ((androidx.appcompat.widget.PopupMenu) menu.get(card)).getMenu()
                .performIdentifierAction(R.id.call_sheet_options_delete, 0);
        card.dialog.findViewById(R.id.popup_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(contacts.read("contacts", "_id", "_id = " + id));
        assertTrue(card.isFinishing());
    }
}
