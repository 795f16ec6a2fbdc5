/*
 * Robolectric tests of the favourites grid on the main screen's first tab: its order, a tile's
 * call and card buttons, drag to reorder or unstar, and the zoom toggle. setUp stars two test
 * contacts with pinned ranks, makes AsyncTasks run inline, starts DialtactsActivity and waits for
 * the background load. Each test then reads the tiles straight from the grid view through
 * favourites() and names(). Tests that change the favourites set off a reload, which the @After
 * method waits out so it cannot spill into the next test.
 */
package com.orange.phone.speeddial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract;
import android.telecom.TelecomManager;
import android.view.DragEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.TestContacts;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.util.SphereRegistrar;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.DragEventBuilder;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.util.ArrayList;
import java.util.List;

/** The favourites of the main screen's first tab: the starred contacts, in their pinned order. */
@RunWith(RobolectricTestRunner.class)
public class SpeedDialTest {

    private Application app;
    private TestContacts contacts;
    /**
     * Contact ids returned by favourite(), used in the "_id = " selections that read the provider
     * back.
     */
    private long alice;
    private long bob;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        app = TestApp.afterFirstUse();
        TestApp.withSim();
        SphereRegistrar.registerIfPermitted(app);
        contacts = TestContacts.install();
        // Tasks the app starts as AsyncTasks run on the calling thread, so they have finished when
        // the call that started them returns.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Bob is added first but pinned 2 and Alice pinned 1, so the expected order Alice, Bob
        // shows the grid sorts by pinned rank, not by insertion order.
        bob = favourite("Bob", "0622222222", 2);
        alice = favourite("Alice", "0611111111", 1);
        activity = StartTest.start(new Intent(app, DialtactsActivity.class));
        // The favourites load in the background.
        TestApp.waitForLoads();
    }

    /** What the test changed loads again: that load ends with the test. */
    @After
    public void loadsEnd() throws InterruptedException {
        TestApp.waitForLoads();
    }

    /**
     * Adds the contact through TestContacts, then sets starred to 1 and pinned to the given rank
     * on that one contact row, and returns its id.
     */
    private long favourite(String name, String number, int pinned) {
        long id = contacts.addContact(name, number);
        ContentValues values = new ContentValues();
        values.put("starred", 1);
        values.put("pinned", pinned);
        app.getContentResolver().update(ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, id), values, null, null);
        return id;
    }

    private ViewGroup favourites() {
        return activity.findViewById(R.id.speed_dial_favorites);
    }

    /**
     * Child order is layout order, so the list gives the tile names as they appear on screen.
     */
    private List<String> names() {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < favourites().getChildCount(); i++) {
            names.add(((TextView) favourites().getChildAt(i).findViewById(R.id.speed_dial_favorites_name)).getText().toString());
        }
        return names;
    }

    @Test
    public void tileCallsAndOpensTheCard() {
        assertEquals(List.of("Alice", "Bob"), names());
        // Once the order is checked, child 1 is Bob, so a click on his image is expected to dial
        // his number.
        favourites().getChildAt(1).findViewById(R.id.speed_dial_favorites_image_layout).performClick();
        // Runs the work the click posted to the main thread before the telecom shadow is read.
        shadowOf(Looper.getMainLooper()).idle();
        TelecomManager telecom = app.getSystemService(TelecomManager.class);
        // The outgoing address is a tel: URI; its scheme-specific part is the bare number.
        assertEquals("0622222222", shadowOf(telecom).getLastOutgoingCall().address.getSchemeSpecificPart());

        // Child 0 is Alice; her secondary button opens her contact card.
        favourites().getChildAt(0).findViewById(R.id.speed_dial_favorites_secondary_button).performClick();
        Intent card = shadowOf(app).getNextStartedActivity();
        // Other activities may already sit in the started queue, so it is read until the contact
        // card appears; if the queue runs out, card becomes null and the test fails.
        while (card != null && !ContactCardActivity.class.getName().equals(card.getComponent().getClassName())) {
            card = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(ContactCardActivity.class.getName(), card.getComponent().getClassName());
    }

    /** Drags the first tile, as a long press does, onto the given view, and drops it. */
    private void drag(int targetId) throws InterruptedException {
        View grid = favourites();
        View tile = favourites().getChildAt(0);
        // Drag events are dispatched to the grid, not to the tile, and every event carries the
        // same local-state string; the start point is 5 px inside the first tile.
        grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(DragEvent.ACTION_DRAG_STARTED)
                .setX(tile.getLeft() + 5).setY(tile.getTop() + 5).setLocalState("DRAG_FAVORITES_VIEWHOLDER").build());
        shadowOf(Looper.getMainLooper()).idle();
        // Drag coordinates are relative to the grid, so the target's screen position minus the
        // grid's plus 5 px is used: a grid at (0, 200) and a target at (300, 200) give x 305, y 5.
        int[] from = new int[2];
        grid.getLocationOnScreen(from);
        int[] to = new int[2];
        activity.findViewById(targetId).getLocationOnScreen(to);
        // A location event then a drop, both at the same point over the target.
        for (int action : new int[] {DragEvent.ACTION_DRAG_LOCATION, DragEvent.ACTION_DROP}) {
            grid.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(action).setX(to[0] - from[0] + 5)
                    .setY(to[1] - from[1] + 5).setLocalState("DRAG_FAVORITES_VIEWHOLDER").build());
        }
        // The changed favourites load again.
        TestApp.waitForLoads();
    }

    @Test
    public void dragOntoAnotherTileReorders() throws InterruptedException {
        // The tile has no id of its own; a generated one lets drag() find it with findViewById.
        favourites().getChildAt(1).setId(View.generateViewId());
        drag(favourites().getChildAt(1).getId());
        assertEquals(List.of("Bob", "Alice"), names());
        // The drop swaps the pinned ranks in the provider: Bob now 1, Alice 2.
        assertEquals("1", contacts.read("contacts", "pinned", "_id = " + bob));
        assertEquals("2", contacts.read("contacts", "pinned", "_id = " + alice));
    }

    @Test
    public void dragOntoTheRemoveTargetUnstars() throws InterruptedException {
        // Dropping Alice on the remove-mode view of the action bar unstars her and leaves Bob
        // alone.
        drag(R.id.actionBarRemoveMode);
        assertEquals(List.of("Bob"), names());
        assertEquals("0", contacts.read("contacts", "starred", "_id = " + alice));
    }

    @Test
    public void zoomSwitchesTheTilesBetweenMediumAndLarge() {
        // Both sizes are read as pixels, as the layout params hold them.
        int medium = app.getResources().getDimensionPixelSize(R.dimen.favorite_card_medium_size);
        int large = app.getResources().getDimensionPixelSize(R.dimen.favorite_card_big_size);
        // The grid starts medium with 3 columns; each click on the zoom header toggles to large
        // with 2 columns and back.
        assertTiles(medium, 3);
        activity.findViewById(R.id.speed_dial_favorites_header_zoom_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTiles(large, 2);
        activity.findViewById(R.id.speed_dial_favorites_header_zoom_container).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTiles(medium, 3);
    }

    /**
     * Checks the first tile's card width and the span count of the grid's GridLayoutManager, so
     * the favourites view must be a RecyclerView.
     */
    private void assertTiles(int width, int columns) {
        assertEquals(width, favourites().getChildAt(0).findViewById(R.id.speed_dial_favorites_card).getLayoutParams().width);
        assertEquals(columns, ((GridLayoutManager) ((RecyclerView) favourites()).getLayoutManager()).getSpanCount());
    }
}
