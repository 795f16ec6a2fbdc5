/*
 * Walks the news screen and the two screens it leads to, following each step through the intents
 * the app starts instead of real navigation. Each screen is built by Robolectric from the intent
 * the previous one started, so extras travel as they would on a device. The what's-new test also
 * checks that the "new" marker on the news screen is cleared once the screen is resumed, and the
 * did-you-know test follows a slide's summary back to the main screen and then on to the settings
 * screen.
 */
package com.orange.phone.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.TestApp;
import com.orange.phone.news.didyouknow.DidYouKnowActivity;
import com.orange.phone.news.didyouknow.DidYouKnowSlideShowActivity;
import com.orange.phone.news.whatsnew.WhatsNewActivity;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.DialerSettingsActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/**
 * The news screen, what's new and did-you-know, from the main screen's menu.
 */
@RunWith(RobolectricTestRunner.class)
public class NewsTest {

    /**
     * JUnit makes a new instance for each test, so every test starts from the state
     * TestApp.afterFirstUse sets up.
     */
    private final Application app = TestApp.afterFirstUse();

    /**
     * Takes the oldest intent the application started that the test has not yet read, so calls
     * must come in the same order as the screens were started. It fails if that intent targets
     * another class, then builds and resumes the activity with that very intent.
     */
    private <T extends Activity> T open(Class<T> type) {
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** The title the screen's bar shows. */
    private static String title(Activity activity) {
        // The title is looked up from the decor view, since the toolbar is part of the window and
        // not of the activity's content view.
        return text(activity.getWindow().getDecorView(), R.id.toolbarTitle);
    }

    @Test
    public void whatsNewListsTheVersionsAndClearsTheMarker() {
        // Setting the flag before the activity is built is what makes the marker visible on
        // creation.
        DialerPreferences.getInstance().setShouldDisplayWhatsNewIcon(true);
        ActivityController<OrangeNewsActivity> news = Robolectric.buildActivity(OrangeNewsActivity.class).setup();
        String appName = app.getString(R.string.app_alternative_name);
        assertEquals(app.getString(R.string.mainNav_orangeNews_menuOptions, appName), title(news.get()));
        View marker = news.get().findViewById(R.id.orange_news_whats_new_new_icon);
        assertEquals(View.VISIBLE, marker.getVisibility());
        news.get().findViewById(R.id.orange_news_whats_new).performClick();

        WhatsNewActivity whatsNew = open(WhatsNewActivity.class);
        assertEquals(app.getString(R.string.mainNav_whatIsNew_menuOptions), title(whatsNew));
        // The highlight's title is in the dark text of the app's titles, on the light window.
        TextView highlight = whatsNew.findViewById(R.id.whats_new_great_news_title);
        assertEquals(app.getString(R.string.whatsnew_great_news_zoom_favorites_title), highlight.getText().toString());
        assertEquals(app.getColor(R.color.cfont_01), highlight.getCurrentTextColor());
        ViewGroup versions = whatsNew.findViewById(R.id.whats_new_content_container);
        // The first child of the container is the latest version's heading, built from the format
        // string with "2.1"; the next child is a bullet line starting with "• ".
        assertEquals(app.getString(R.string.whatsnew_latest_version_title, "2.1"), ((TextView) versions.getChildAt(0)).getText().toString());
        assertTrue(((TextView) versions.getChildAt(1)).getText().toString().startsWith("\u2022 "));
        // Pausing and resuming runs the news screen's resume again, which hides the same marker
        // view held above now that what's new has been opened.
        news.pause().resume();
        assertEquals(View.GONE, marker.getVisibility());
    }

    @Test
    public void didYouKnowSlideLeadsToItsSetting() {
        OrangeNewsActivity news = Robolectric.buildActivity(OrangeNewsActivity.class).setup().get();
        news.findViewById(R.id.orange_news_did_you_know).performClick();
        DidYouKnowActivity didYouKnow = open(DidYouKnowActivity.class);
        assertEquals(app.getString(R.string.orange_news_did_you_know_title), title(didYouKnow));
        ViewGroup items = didYouKnow.findViewById(R.id.did_you_know_content_container);
        // The second item is the floating call button, second slide of the slide show.
        assertEquals(app.getString(R.string.did_you_know_floating_call_btn_title), text(items.getChildAt(1), R.id.did_you_know_item_title));
        items.getChildAt(1).performClick();

        DidYouKnowSlideShowActivity slides = open(DidYouKnowSlideShowActivity.class);
        ViewPager pager = slides.findViewById(R.id.did_you_know_pager);
        // The slide show opens on index 1, the position of the item tapped in the did-you-know
        // list.
        assertEquals(1, pager.getCurrentItem());
        // Running the main looper lets the pager attach its page fragments so their views exist.
        ShadowLooper.idleMainLooper();
        // The pager keeps neighbouring pages as fragments too, so the page is found by its title
        // instead of by position.
        View page = ((androidx.fragment.app.FragmentActivity) slides).getSupportFragmentManager().getFragments().stream()
                .map(androidx.fragment.app.Fragment::getView)
                .filter(v -> app.getString(R.string.did_you_know_floating_call_btn_title).equals(text(v, R.id.slideshow_title)))
                .findFirst().get();
        page.findViewById(R.id.slideshow_summary).performClick();
        // Tapping the summary closes the slide show after starting the main screen.
        assertTrue(slides.isFinishing());

        Intent main = shadowOf(app).getNextStartedActivity();
        assertEquals(DialtactsActivity.class.getName(), main.getComponent().getClassName());
        // Building the main screen from that intent makes it start its own activities; the loop
        // skips every started intent until the settings screen.
        Robolectric.buildActivity(DialtactsActivity.class, main).setup();
        Intent settings = shadowOf(app).getNextStartedActivity();
        while (settings != null && !DialerSettingsActivity.class.getName().equals(settings.getComponent().getClassName())) {
            settings = shadowOf(app).getNextStartedActivity();
        }
        // The extra asks the settings screen for the floating call button's option.
        assertTrue(settings.getBooleanExtra("floating_call_btn", false));
    }
}
