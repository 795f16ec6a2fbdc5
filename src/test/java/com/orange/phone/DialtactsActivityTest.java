package com.orange.phone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.orange.labs.dialler.R;
import com.orange.phone.dialpad.DialpadActivity;
import com.orange.phone.list.search.GlobalSearchFragment;
import com.orange.phone.settings.DialerSettingsActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/**
 * The main screen after first use: its tabs and lists, the dial button, the search and the
 * overflow menu.
 */
@RunWith(RobolectricTestRunner.class)
public class DialtactsActivityTest {

    private Application app;
    private Activity activity;

    @Before
    public void start() throws Exception {
        app = TestApp.afterFirstUse();
        activity = StartTest.start(new Intent(app, DialtactsActivity.class));
        ShadowLooper.idleMainLooper();
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    private static List<String> texts(View view, List<String> into) {
        if (view.getVisibility() == View.VISIBLE) {
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                into.add(((TextView) view).getText().toString());
            }
            if (view.getContentDescription() != null) {
                into.add(view.getContentDescription().toString());
            }
            for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), into);
            }
        }
        return into;
    }

    @Test
    public void showsTheTabsAndTheirLists() {
        assertEquals(DialtactsActivity.class, activity.getClass());
        assertFalse(activity.isFinishing());
        List<String> shown = texts(activity.findViewById(R.id.lists_pager_header), new ArrayList<>());
        assertTrue(shown.toString(), shown.containsAll(List.of("Favourites", "Recent calls", "Contacts")));
        ViewPager pager = activity.findViewById(R.id.lists_pager);
        ViewGroup tabs = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.lists_pager_header)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(1, pager.getCurrentItem());
        assertTrue(texts(activity.findViewById(R.id.lists_pager), new ArrayList<>()).toString(),
                texts(activity.findViewById(R.id.lists_pager), new ArrayList<>()).contains("Your call history is empty"));
        // Nothing sends a user who went through first use back to it.
        for (Intent started; (started = nextStarted()) != null; ) {
            System.out.println("STARTED " + started);
            assertFalse(started.toString(), started.getComponent() != null
                    && started.getComponent().getClassName().contains("firstuse"));
        }
    }

    @Test
    public void dialButtonOpensTheDialpad() {
        while (nextStarted() != null) { }
        activity.findViewById(R.id.floating_action_button).performClick();
        Intent dialpad = nextStarted();
        assertEquals(DialpadActivity.class.getName(), dialpad.getComponent().getClassName());
    }

    @Test
    public void searchOpensTakesTheQueryAndCloses() {
        activity.findViewById(R.id.actionBarSearchButton).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBarSearchMode).getVisibility());
        GlobalSearchFragment search = (GlobalSearchFragment) ((FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag("search");
        assertNotNull(search);
        assertTrue(search.isVisible());
        EditText field = activity.findViewById(R.id.actionBarSearchView);
        field.setText("jean");
        ShadowLooper.idleMainLooper();
        System.out.println("SEARCH " + texts(search.getView(), new ArrayList<>()));
        activity.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, activity.findViewById(R.id.actionBarSearchMode).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.actionBarNormalMode).getVisibility());
        assertFalse(search.isVisible());
        assertEquals("", field.getText().toString());
    }

    @Test
    public void overflowMenuOpensItsDestinations() {
        while (nextStarted() != null) { }
        activity.findViewById(R.id.actionBarMenuAnchor).performClick();
        ShadowLooper.idleMainLooper();
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertNotNull(popup);
        ListView list = (ListView) popup.getContentView().findViewById(android.R.id.list) != null
                ? popup.getContentView().findViewById(android.R.id.list) : findList(popup.getContentView());
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            items.add(String.valueOf(((android.view.MenuItem) list.getAdapter().getItem(i)).getTitle()));
        }
        System.out.println("MENU " + items);
        int settings = items.indexOf(app.getString(R.string.menu_call_settings));
        list.performItemClick(list.getAdapter().getView(settings, null, list), settings, settings);
        assertEquals(DialerSettingsActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            ListView found = findList(((ViewGroup) view).getChildAt(i));
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
