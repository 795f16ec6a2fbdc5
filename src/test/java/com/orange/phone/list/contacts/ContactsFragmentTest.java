/*
 * Checks that the contacts tab lists only contacts with a number, sorted by name, with a letter
 * header on the first row of each letter, and that tapping a row opens that contact. The fragment
 * is added to a small host activity that records every contact it is asked to open, so the test
 * can check which one the tap chose.
 */
package com.orange.phone.list.contacts;

import static org.junit.Assert.assertEquals;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {

    /** Stands for the lists screen, which opens the card of the contact tapped. */
    public static class Host extends FragmentActivity implements ContactsActionListener {
        /**
         * Filled by onPhotoClick in call order, so the first entry is the first contact the
         * fragment asked to open.
         */
        final List<Uri> opened = new ArrayList<>();

        @Override
        public void onPhotoClick(ImageView view, Uri uri, long contactId) {
            opened.add(uri);
        }
    }

    @Test
    public void listShowsTheCallableContactsByLetterAndOpensOne() throws InterruptedException {
        TestApp.afterFirstUse();
        TestContacts contacts = TestContacts.install();
        long bob = contacts.addContact("Bob Durand", "0612345678");
        contacts.addContact("Alice Leroy", "0698765432");
        contacts.addContact("Anna Petit", "0145678900");
        contacts.addContact("Chloe Mail");

        Host host = Robolectric.buildActivity(Host.class).setup().get();
        // commitNow attaches the fragment and creates its view before the next line, so the
        // recycler view can be found right after the contacts load.
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new ContactsFragment()).commitNow();
        // The contacts load in the background.
        TestApp.waitForLoads();
        RecyclerView list = host.findViewById(R.id.recycler_view);
        // A fixed measure and layout makes the RecyclerView create its row views; without it
        // getChildCount stays at zero under Robolectric.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 2000);

        // A contact without a number is left out, as the display setting says by default.
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            TextView header = row.findViewById(R.id.contact_header);
            // The header is shown only on the first row of a letter, and "-" stands for a row
            // without one; Anna Petit comes after Alice Leroy under the same A, so her row reads
            // "- Anna Petit".
            rows.add((header.getVisibility() == View.VISIBLE ? header.getText() : "-") + " "
                    + ((TextView) row.findViewById(R.id.contact_name)).getText());
        }
        assertEquals(List.of("A Alice Leroy", "- Anna Petit", "B Bob Durand"), rows);

        // The rows are Alice, Anna, Bob, so child 2 is Bob's row and its click must hand over
        // Bob's lookup URI.
        list.getChildAt(2).performClick();
        assertEquals(contacts.lookupUri(bob), host.opened.get(0));
    }
}
