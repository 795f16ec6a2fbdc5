/*
 * Drives ContactCardActivity the way a user would. The static openContactCard methods only ask the
 * host activity to start the card. Each test then builds the card from the intent the host's
 * shadow recorded and idles the main looper so the card's loads reach its list. row() finds a list
 * row by its text. Results are read from intents the card starts, from the shadow TelecomManager's
 * outgoing calls, from TestContacts tables, and from BlockManager.
 */
package com.orange.phone.contact.contactcard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.CommonDataKinds.Website;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.contact.ContactUpdateService;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.q0.IdRes;
import com.orange.phone.util.BlockManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ContactCardActivityTest {
    private Application app;
    private TestContacts contacts;
    /**
     * Plain activity that launches the cards; its shadow records every intent it starts, in order.
     */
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
        // Opening a card must report success, and it leaves exactly the intent that is read on the
        // next line.
        assertTrue(ContactCardActivity.openContactCard(host, contacts.lookupUri(contactId)));
        Intent intent = shadowOf(host).getNextStartedActivity();
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class, intent).setup().get();
        // Idling after setup lets the card's posted loads finish, so its list rows exist before a
        // test looks for them.
        shadowOf(Looper.getMainLooper()).idle();
        return card;
    }

    /** The row of the card's list that shows this text (the screen's row when it is on screen). */
    private View row(ContactCardActivity card, String text) {
        ListView list = card.findViewById(R.id.list);
        list.measure(0, 0);
        // Measuring and laying out the list at 1080 by 2000 makes the ListView create child views
        // for the rows that fit on screen.
        list.layout(0, 0, 1080, 2000);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows that fit on screen are taken from the laid-out children, so their click
            // handlers are the real ones. Rows further down are built fresh by the adapter with no
            // view to reuse.
            View row = i < list.getChildCount() ? list.getChildAt(i) : list.getAdapter().getView(i, null, list);
            ArrayList<View> found = new ArrayList<>();
            row.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            if (!found.isEmpty()) {
                return row;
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
        // The primary image on a number's row places the call. Idling lets the request reach
        // TelecomManager, whose shadow then records it with a tel: address.
        row.findViewById(R.id.contactCardPrimaryImage).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        assertEquals("tel:0612345678", shadowOf(telecom).getAllOutgoingCalls().get(0).address.toString());
    }

    @Test
    public void messageIconOpensMessaging() {
        ContactCardActivity card = open(contacts.addContact("Alice Martin", "0612345678"));
        // The secondary image on the same row sends an SMSTO intent for that number instead of
        // calling it.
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
        // The edit intent carries the plain contact URI built from the id, not the lookup URI the
        // card was opened with.
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(id)), edit.getData());
    }

    @Test
    public void favouriteButtonStarsTheContact() {
        long id = contacts.addContact("Alice Martin", "0612345678");
        ContactCardActivity card = open(id);
        View favourite = card.findViewById(R.id.contact_card_title_favorite_button);
        // The favourite button is shown for a saved contact.
        assertEquals(View.VISIBLE, favourite.getVisibility());

        favourite.performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // TestContacts.read returns the column as a string; starred becomes "1" once the click has
        // been processed.
        assertEquals("1", contacts.read("contacts", "starred", "_id = " + id));
        // The button's content description also switches to the activated text, so the screen
        // state follows the stored state.
        assertEquals(card.getString(R.string.favorite_contentDescription_activated), favourite.getContentDescription());
    }

    @Test
    public void unknownNumberIsBlockedAfterConfirmation() {
        // A number with no contact opens through openContactCardForNumber, which builds a card for
        // the bare number.
        assertTrue(ContactCardActivity.openContactCardForNumber(host, "0698765432"));
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // Tapping the block row first shows a confirmation dialog; only its positive button blocks
        // the number.
        row(card, card.getString(R.string.contactCard_block_caller_menuOptions)).performClick();
        card.dialog.findViewById(R.id.popup_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Blocked status is looked up on the normalized form of the number, as the rest of the app
        // stores it.
        assertTrue(BlockManager.getInstance(app).isNumberBlocked(
                NumberInfoManager.getInstance(app).getNormalizedNumber("0698765432")));
    }

    @Test
    public void deleteFromTheMenuRemovesTheContact() throws Exception {
        long id = contacts.addContact("Alice Martin", "0612345678");
        ContactCardActivity card = open(id);

        // optionsMenu is private, so it is read by reflection. performIdentifierAction then runs
        // the delete item as if it had been picked from the menu.
        java.lang.reflect.Field menu = ContactCardActivity.class.getDeclaredField("optionsMenu");
        menu.setAccessible(true);
        ((androidx.appcompat.widget.PopupMenu) menu.get(card)).getMenu()
                .performIdentifierAction(R.id.call_sheet_options_delete, 0);
        card.dialog.findViewById(R.id.popup_positive).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // read returns null when no row matches, so the contact row is gone.
        assertNull(contacts.read("contacts", "_id", "_id = " + id));
        // After deleting, the card finishes itself.
        assertTrue(card.isFinishing());
    }

    @Test
    public void numberMenuMakesANumberTheDefaultOne() {
        long id = contacts.addContact("Alice Martin", "0612345678", "0145678900");
        ContactCardActivity card = open(id);

        // A long click on the second number's row opens the card's popup menu for that number.
        row(card, "0145678900").performLongClick();
        card.popupMenu.getMenu().performIdentifierAction(R.id.contact_card_set_default_number_menu, 0);

        // The card asks the contact update service to write the choice.
        Intent update = shadowOf(card).getNextStartedService();
        assertEquals(ContactUpdateService.class.getName(), update.getComponent().getClassName());
        // The service is built from the recorded intent and given one start command, with start id
        // 1.
        Robolectric.buildService(ContactUpdateService.class, update).create().startCommand(0, 1);
        // Only the service's own worker thread has work to do.
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("IntentService[ContactUpdateService]")) {
                shadowOf(looper).idle();
            }
        }
        // The chosen number becomes super primary ("1") and the other number is left at "0".
        assertEquals("1", contacts.read("data", "is_super_primary", "data1 = '0145678900'"));
        assertEquals("0", contacts.read("data", "is_super_primary", "data1 = '0612345678'"));
    }

    @Test
    public void detailsOfTheContactAreShownAndOpened() {
        long id = contacts.addContact("Alice Martin", "0612345678");
        contacts.addData(id, Email.CONTENT_ITEM_TYPE, "alice@example.com", String.valueOf(Email.TYPE_WORK));
        contacts.addData(id, StructuredPostal.CONTENT_ITEM_TYPE, "1 rue de la Paix, Paris",
                String.valueOf(StructuredPostal.TYPE_HOME));
        contacts.addData(id, Website.CONTENT_ITEM_TYPE, "www.example.com");
        contacts.addData(id, Organization.CONTENT_ITEM_TYPE, "Example Corp", null, null, "Engineer");
        contacts.addGroup("Family", id);
        ContactCardActivity card = open(id);
        // The "more" row expands the contact's extra details. idleFor runs main-looper tasks
        // posted up to one second ahead, so a delayed expansion has finished.
        row(card, card.getString(R.string.contactCard_info_collapsor_more)).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // These calls fail unless the organization, job title and group rows are shown.
        row(card, "Example Corp");
        row(card, "Engineer");
        row(card, "Family");

        // Tapping the email row opens a mailto: URI whose scheme-specific part is the bare
        // address.
        row(card, "alice@example.com").performClick();
        Uri mail = shadowOf(card).getNextStartedActivity().getData();
        assertEquals("mailto", mail.getScheme());
        assertEquals("alice@example.com", mail.getSchemeSpecificPart());
        row(card, "www.example.com").performClick();
        Intent site = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, site.getAction());
        assertEquals(Uri.parse("http://www.example.com"), site.getData());
        // With no navigation app, the address opens in a map.
        row(card, "1 rue de la Paix, Paris").performClick();
        // No navigation app is registered here, so the address opens as a geo: URI.
        assertEquals("geo", shadowOf(card).getNextStartedActivity().getData().getScheme());
    }

    @Test
    public void unknownNumberIsSavedAsANewContact() {
        // The device's contacts app creates contacts.
        ComponentName editor = new ComponentName("com.android.contacts", "Editor");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(editor);
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(editor, filter);
        assertTrue(ContactCardActivity.openContactCardForNumber(host, "0698765432"));
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();

        // For an unknown number the contact button shows a dialog of choices; the first choice's
        // row is tapped to create a new contact.
        card.findViewById(R.id.contact_card_title_contact_button).performClick();
        ListView choices = card.dialog.findViewById(IdRes.listView);
        choices.getAdapter().getView(0, null, choices).findViewById(IdRes.itemRow).performClick();

        Intent insert = shadowOf(card).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSERT, insert.getAction());
        // The insert intent's DATA extra is a list of ContentValues; its first entry holds the
        // phone number.
        ContentValues phone = insert.<ContentValues>getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA).get(0);
        assertEquals("0698765432", phone.getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }
}
