/*
 * Drives the quick-response settings screen under Robolectric. It edits the first response through
 * the screen's text dialog and empties the second one. It then reads the list back from
 * QuickResponseManager and from UserSettingsManager. A copy of the list is taken before any edit
 * so that the later reads can be compared with it.
 */
package com.orange.phone.settings.quickresp;

import static com.orange.phone.settings.SettingsViews.tap;
import static com.orange.phone.settings.SettingsViews.tapInDialog;
import static com.orange.phone.settings.SettingsViews.typeInDialog;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;

import com.orange.phone.StartTest;
import com.orange.phone.TestApp;
import com.orange.phone.messageslist.MessageItem;
import com.orange.phone.settings.UserSettingsManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/**
 * The quick responses offered when rejecting a call are edited in their settings screen.
 */
@RunWith(RobolectricTestRunner.class)
public class QuickResponseActivityTest {

    /**
     * Needs at least three default responses, because the third one's text is read after the
     * second is removed.
     */
    @Test
    public void anEditedResponseIsKeptAndAnEmptiedOneRemoved() throws Exception {
        Application app = TestApp.afterFirstUse();
        Activity screen = StartTest.start(new Intent(app, QuickResponseActivity.class));
        List<MessageItem> before = new ArrayList<>(QuickResponseManager.getInstance(app).getResponses());
        String second = before.get(1).getText();

        tap(screen, before.get(0).getText());
        typeInDialog("Back in five minutes");
        tapInDialog("OK");
        tap(screen, second);
        // An empty text sent through the same dialog removes the response instead of saving a
        // blank one.
        typeInDialog("");
        tapInDialog("OK");

        // What the answer screen offers.
        List<MessageItem> responses = QuickResponseManager.getInstance(app).getResponses();
        // With three responses before, for example, two remain: the edited first one at index 0
        // and the former third one, moved up to index 1.
        assertEquals(before.size() - 1, responses.size());
        assertEquals("Back in five minutes", responses.get(0).getText());
        assertEquals(before.get(2).getText(), responses.get(1).getText());
        // The ranks close up behind the removed one, and the list is stored as shown.
        List<MessageItem> stored = UserSettingsManager.getInstance().getQuickResponses();
        for (int i = 0; i < responses.size(); i++) {
            // Ranks follow list positions, so after the removal they run 0, 1, … with no gap.
            assertEquals(i, responses.get(i).getRank());
            assertEquals(responses.get(i).getText(), stored.get(i).getText());
        }
    }
}
