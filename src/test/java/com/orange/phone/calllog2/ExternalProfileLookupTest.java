/*
 * Checks that a caller found in a contacts directory other than the device's own yields an
 * external profile, and that opening that profile starts a contact card. Each test installs fresh
 * test contacts and makes AsyncTask work run on the calling thread. lookUp normalizes the number
 * through NumberInfoManager and passes it, with the contact id from MccContactIdFactory, to
 * ExternalProfileLookup.findExternalProfile. nextCard then waits for the card the host activity
 * starts, because that request comes from a loading thread rather than straight from the call.
 */
package com.orange.phone.calllog2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.util.BlockManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
public class ExternalProfileLookupTest {
    private Application app;
    private TestContacts contacts;

    @Before
    public void setUp() {
        app = TestApp.afterFirstUse();
        contacts = TestContacts.install();
        // AsyncTask bodies now run inline, so a lookup or card load has finished by the time the
        // next line of the test runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
    }

    private ExternalProfileInfo lookUp(String number) {
        // The number is normalized first, so the lookup sees the same MultiServiceAccount the rest
        // of the app stores for this number.
        MultiServiceAccount account = NumberInfoManager.getInstance(app).getNormalizedNumber(number);
        return ExternalProfileLookup.findExternalProfile(app, account,
                MccContactIdFactory.getInstance(app).lookupContactId(number));
    }

    /** The card the activity asks for on its loading thread. */
    private Intent nextCard(Activity host) throws InterruptedException {
        // Polls up to 100 times, 50 ms apart, so about five seconds in all. Each pass idles the
        // main looper so results posted back from the loading thread are delivered before the
        // host's started intents are read.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(host).getNextStartedActivity();
            if (intent != null) {
                return intent;
            }
            Thread.sleep(50);
        }
        // Reached only when no intent appeared in any of the 100 passes.
        throw new AssertionError("no card was opened");
    }

    @Test
    public void callerOfAnExchangeDirectoryOpensItsProfileCard() throws Exception {
        // Directory id 5 is registered under the exchange account type, and the contact is added
        // inside that directory rather than the device's own.
        contacts.addDirectory(5, "com.android.exchange", "Work");
        contacts.addContact(5, "Bob Office", "+33145678900");

        ExternalProfileInfo profile = lookUp("+33145678900");
        assertEquals("Bob Office", profile.getName());
        // The profile's contact URI carries its directory as a query parameter, so the card can
        // load the contact from directory 5.
        assertEquals("5", profile.getContactUri().getQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY));

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        assertTrue(ContactCardActivity.openContactCardFromExternalProfile(host, profile.getContactUri(), "+33145678900"));
        ContactCardActivity card = Robolectric.buildActivity(ContactCardActivity.class, nextCard(host)).setup().get();

        assertEquals("Bob Office", ((TextView) card.findViewById(R.id.contact_name)).getText().toString());
        TextView category = card.findViewById(R.id.business_category);
        assertEquals(card.getString(R.string.category_external_profile), category.getText().toString());
        // A directory's contact is not edited from the card, and its numbers now name the profile.
        assertEquals(View.GONE, card.findViewById(R.id.contact_card_title_contact_button).getVisibility());
        // Opening the card has stored profile info for the normalized number in BlockManager.
        assertTrue(BlockManager.getInstance(app).hasProfileInfo(NumberInfoManager.getInstance(app).getNormalizedNumber("+33145678900")));
    }

    @Test
    public void onlyOtherDirectoriesThanTheDevicesAreSearched() {
        // The contact is added without a directory id, so it lives in the device's own directory,
        // and lookUp returns null for it.
        contacts.addContact("Alice Martin", "0612345678");
        assertNull(lookUp("0612345678"));
    }

    @Test
    public void profileWithoutDataFallsBackOnTheNumbersCard() throws Exception {
        contacts.addDirectory(5, "com.android.exchange", "Work");
        // The directory contact is given no number or other data.
        long id = contacts.addContact(5, "Gone");
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The URI is built by hand with directory=5. Because the contact has no data, the card
        // falls back to a card for the given number, carried as a ContactInfo extra.
        ContactCardActivity.openContactCardFromExternalProfile(host,
                contacts.lookupUri(id).buildUpon().appendQueryParameter("directory", "5").build(), "0145678900");

        Intent intent = nextCard(host);
        assertEquals("0145678900", ((com.orange.phone.contact.ContactInfo) intent.getParcelableExtra("contactInfo")).phoneNumber);
    }
}
