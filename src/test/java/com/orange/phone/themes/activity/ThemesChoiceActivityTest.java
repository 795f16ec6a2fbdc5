/*
 * Robolectric tests that take a theme from the theme service's offer to the screens opened after
 * it. In the first test the theme files are written by hand under files/themes/<id>. In the other
 * two a zip is fetched from a local NumberInfoServer. Each test offers the theme through
 * offerTheme before building ThemesChoiceActivity, so the built lists already contain it. Picking
 * the theme must set the SphereManager tint and finish the activity, and freshly built activities
 * must then draw the theme's colours. The server field and the TemporaryFolder are per-test state,
 * and the server is stopped after each test.
 */
package com.orange.phone.themes.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.TestApp;
import com.orange.phone.multiservice.server.NumberInfoServer;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.share.ShareAppUtils;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.themes.widget.ThemedTextView;
import com.orange.phone.widget.ODPopup;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * The theme choice screen: a theme installed or downloaded from the theme server is chosen and
 * its colours reach the screens opened after it.
 */
@RunWith(RobolectricTestRunner.class)
public class ThemesChoiceActivityTest {

    /**
     * Two colours with different values, so each assertion shows which entry was read:
     * toolbarBackground must reach the toolbar as 0xFF123456 and cbg_05 must reach the popup
     * background as 0xFF654321.
     */
    private static final String COLORS = "<resources><color name=\"toolbarBackground\">#FF123456</color>"
            + "<color name=\"cbg_05\">#FF654321</color></resources>";

    /**
     * Holds the "images" folder with the theme zips and the server's data.json, and is emptied
     * after each test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Set only by startServer, so it stays null in the test that needs no download and stopServer
     * then does nothing.
     */
    private NumberInfoServer server;

    /**
     * Runs after every test, also a failing one, so no server outlives its test.
     */
    @After
    public void stopServer() {
        if (server != null) {
            server.stop();
        }
    }

    @Test
    public void chosenThemeColoursTheScreensOpenedAfter() throws Exception {
        Application app = TestApp.afterFirstUse();
        // The base URL is never needed here, because the theme is installed by hand in the lines
        // below.
        offerTheme(5, "https://127.0.0.1:9/");
        // This is the layout a download leaves behind: the second test finds colors_orange under
        // themes/7 after fetching values/colors_orange.xml.
        File dir = new File(app.getFilesDir(), "themes/5");
        // mkdirs returns false if the folder already exists, so this also proves the test starts
        // with no theme 5 on disk.
        assertTrue(dir.mkdirs());
        Files.write(new File(dir, "colors_orange").toPath(), COLORS.getBytes(StandardCharsets.UTF_8));
        ThemePreferences.getInstance().setThemeInstalled(5, true);

        ThemesChoiceActivity activity = Robolectric.buildActivity(ThemesChoiceActivity.class).setup().get();
        RecyclerView local = localList(activity);
        // Ocean is the second of the two local rows; the content of the first row is not checked.
        assertEquals(2, local.getChildCount());
        TextView name = local.getChildAt(1).findViewById(R.id.themes_name);
        assertEquals("Ocean", name.getText().toString());

        local.getChildAt(1).performClick();
        // Lets the work posted by the click run before the tint and finishing are checked.
        idle();
        assertEquals(5, SphereManager.getInstance().getTint());
        assertTrue(activity.isFinishing());
        // The main screen is restarted, and opens the theme screen again over it.
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(DialtactsActivity.class.getName(), restart.getComponent().getClassName());
        // The restart intent names the theme screen class, so the main screen can open it again
        // over itself.
        assertEquals(ThemesChoiceActivity.class, restart.getSerializableExtra("EXTRA_CLASS_TO_RESTART"));

        // A newly built activity must read the chosen colours from themes/5: the toolbar takes
        // toolbarBackground, and the category names are ThemedTextViews.
        ThemesChoiceActivity again = Robolectric.buildActivity(ThemesChoiceActivity.class).setup().get();
        assertEquals(0xFF123456, ((ColorDrawable) again.findViewById(R.id.toolbar).getBackground()).getColor());
        assertTrue(((RecyclerView) again.findViewById(R.id.themes_recyclerview)).getChildAt(0)
                .findViewById(R.id.themes_choice_themeCategoryName) instanceof ThemedTextView);
        ShareAppUtils.showSharePopup(app);
        // The share popup is built from the intent that showSharePopup started on the application,
        // so its background shows the theme's cbg_05.
        Activity popup = Robolectric.buildActivity(ODPopup.class, shadowOf(app).getNextStartedActivity()).setup().get();
        assertEquals(0xFF654321, ((ColorDrawable) popup.findViewById(R.id.popupBackground).getBackground()).getColor());
    }

    @Test
    public void themeDownloadedFromTheServerIsInstalledAndApplied() throws Exception {
        Application app = TestApp.afterFirstUse();
        // The zip holds one colour file and one unrelated file. After install, only colors_orange
        // may remain: the values/ folder and the .xml suffix are dropped, readme is not kept and
        // the downloaded zipfile.zip is deleted.
        File images = folder.newFolder("images");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(images, "7.zip")))) {
            zip.putNextEntry(new ZipEntry("values/colors_orange.xml"));
            zip.write(COLORS.getBytes(StandardCharsets.UTF_8));
            zip.putNextEntry(new ZipEntry("readme.txt"));
            zip.write("skipped".getBytes(StandardCharsets.UTF_8));
        }
        startServer();
        // offerTheme's downloadUrl "7.zip" is joined to this base, so the file is requested under
        // the server's /images/ path.
        offerTheme(7, "https://" + server.getAddress() + "/images/");

        ThemesChoiceActivity activity = Robolectric.buildActivity(ThemesChoiceActivity.class).setup().get();
        // Child 3 of the outer list holds the downloadable themes, and child 1 holds the installed
        // ones.
        RecyclerView downloadable = (RecyclerView) list(activity).getChildAt(3);
        downloadable.getChildAt(0).findViewById(R.id.themes_download_button).performClick();
        // The download runs on its own thread, so the test polls the installed flag instead of
        // only idling.
        waitFor(() -> ThemePreferences.getInstance().isThemeInstalled(7));

        assertTrue(new File(app.getFilesDir(), "themes/7/colors_orange").isFile());
        assertFalse(new File(app.getFilesDir(), "themes/7/readme").exists());
        assertFalse(new File(app.getFilesDir(), "themes/7/zipfile.zip").exists());
        // After install a preview dialog opens, and the theme is applied only when its positive
        // button is pressed.
        AlertDialog preview = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(preview.isShowing());
        preview.findViewById(R.id.popup_positive).performClick();
        idle();
        assertEquals(7, SphereManager.getInstance().getTint());
        assertTrue(activity.isFinishing());
        ThemesChoiceActivity again = Robolectric.buildActivity(ThemesChoiceActivity.class).setup().get();
        assertEquals(0xFF123456, ((ColorDrawable) again.findViewById(R.id.toolbar).getBackground()).getColor());
    }

    @Test
    public void failedDownloadShowsAnErrorAndLeavesNoTheme() throws Exception {
        Application app = TestApp.afterFirstUse();
        // The images folder stays empty, so 8.zip cannot be fetched and the download must fail.
        folder.newFolder("images");
        startServer();
        offerTheme(8, "https://" + server.getAddress() + "/images/");

        ThemesChoiceActivity activity = Robolectric.buildActivity(ThemesChoiceActivity.class).setup().get();
        RecyclerView downloadable = (RecyclerView) list(activity).getChildAt(3);
        downloadable.getChildAt(0).findViewById(R.id.themes_download_button).performClick();
        // An empty downloadingThemesIds marks the end of the download attempt, whether it
        // succeeded or failed.
        waitFor(() -> activity.downloadingThemesIds.isEmpty());

        AlertDialog error = (AlertDialog) ShadowDialog.getLatestDialog();
        // A failed fetch is reported with the no-network message.
        assertEquals(app.getString(R.string.themes_download_error_no_network),
                ((TextView) error.findViewById(R.id.bodyText)).getText().toString());
        assertFalse(ThemePreferences.getInstance().isThemeInstalled(8));
        // No partial themes/8 folder may be left behind.
        assertFalse(new File(app.getFilesDir(), "themes/8").exists());
    }

    /** The theme service of the multiservice config offers one theme, its files under baseUrl. */
    private static void offerTheme(int id, String baseUrl) throws Exception {
        // One file description serves both densities; size, thumbnail and the empty preview list
        // are only enough for the offer to parse.
        String files = "{\"baseUrl\":\"" + baseUrl + "\",\"size\":10,\"thumbnail\":\"t.png\",\"downloadUrl\":\"" + id
                + ".zip\",\"previewPicturesList\":[]}";
        MultiServiceConfig.getInstance().themeService.parseJson(new JSONObject("{\"available\":[{\"id\":" + id
                + ",\"name\":\"Ocean\",\"release\":1,\"mdpi\":" + files + ",\"xxxhdpi\":" + files + "}]}"));
    }

    private void startServer() throws Exception {
        File data = folder.newFile("data.json");
        Files.write(data.toPath(), "{}".getBytes(StandardCharsets.UTF_8));
        // data.json only needs to be valid JSON; these tests read no numbers from it.
        server = NumberInfoServer.start("FR", data.toPath());
        server.trustCertificate();
    }

    private static RecyclerView list(Activity activity) {
        // Idles first, so the RecyclerView has laid out its rows before the caller reads its
        // children.
        idle();
        return activity.findViewById(R.id.themes_recyclerview);
    }

    private static RecyclerView localList(Activity activity) {
        return (RecyclerView) list(activity).getChildAt(1);
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the download, on its own thread, has reported. */
    private static void waitFor(BooleanSupplier condition) {
        // At most 400 rounds of 50 ms, about 20 seconds, before "timed out". Idling after each
        // sleep runs whatever the download thread posted to the main looper, which is what lets
        // the condition become true.
        for (int wait = 0; !condition.getAsBoolean(); wait++) {
            assertTrue("timed out", wait < 400);
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupt fails the test instead of being swallowed.
                throw new AssertionError(e);
            }
            idle();
        }
    }
}
