/*
 * Settings screen where the user makes either one of four bundled ringtones or a device ringtone
 * the default phone ringtone. Bundled tones live in a static map keyed by display title. The
 * current default's title is checked against those keys to decide whether a bundled row (through
 * RingtoneAdapter) or the device row shows as selected. copyRingtone copies a bundled tone and is
 * reached from onActivityResult with the copy request code, or from a granted permission request
 * whose code equals an item's id. The device row restores the last non-bundled title saved in this
 * activity's preferences, "see list" opens the system ringtone picker, and onResume closes the
 * screen when the app cannot write system settings.
 */
package com.orange.phone.settings.ringtone;

import android.Manifest;
import android.app.Application;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.firstuse.FirstUsePermissionExplanationActivity;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.RingtoneSummaryHelper;
import com.orange.phone.util.PermissionUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class RingtoneActivity extends ODActivity {

    static final String TAG = RingtoneActivity.class.getSimpleName();

    static final String[] storagePermissions = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    /**
     * Registry of bundled ringtones keyed by display title. A bundled tone shows as selected only
     * when the title the system reports for the default ringtone equals its key.
     */
    private static Map ringtoneMap = new HashMap();


    static {
        // Filled once when the class loads; a second put with the same name would replace the
        // earlier item. HashMap iteration order is unspecified, so the adapter's row order need
        // not match this order.
        RingtoneItem r = new RingtoneItem("Orange Sunset", R.raw.sunset);
        ringtoneMap.put(r.getName(), r);
        r = new RingtoneItem("Orange Promise", R.raw.promise);
        ringtoneMap.put(r.getName(), r);
        r = new RingtoneItem("Orange Foreword", R.raw.foreword);
        ringtoneMap.put(r.getName(), r);
        r = new RingtoneItem("Orange Garden", R.raw.garden);
        ringtoneMap.put(r.getName(), r);
    }
    /**
     * One player shared by all previews: created in onCreate, reset before each preview, stopped
     * in onPause and released in onDestroy.
     */
    MediaPlayer mediaPlayer;
    private ImageView newPictureIcon;
    private ImageView deviceCheckIcon;
    private SharedPreferences preferences;
    private RingtoneAdapter adapter;
    /**
     * Given to the adapter so that row actions call back into this activity.
     */
    private RingtoneActionListener selectionListener = new RingtoneActionHandler(this);

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SETTINGS_RINGTONE_LIST;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        String resultMessage = "onActivityResult requestCode=" + requestCode + " resultCode=" + resultCode + " data=" + data;
        // Picker result. The picked URI becomes the default; it is null when data is missing or
        // silent was chosen. The title is then re-read from the system, so the saved title and the
        // selection match what the system reports.
        if (requestCode == RingtonePickerResult.REQUEST_CODE
                && resultCode == RESULT_OK) {
            Uri uri = null;
            if (data != null) {
                uri = data.getParcelableExtra(
                        RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            }
            String pickedMessage = "uri picked " + uri;
            Application app = getApplication();
            setDefaultRingtone(app, uri);
            String newRingtoneTitle = getDefaultRingtoneTitle(app);
            // Saved as the last device title, which the device row restores later.
            saveRingtoneTitle(newRingtoneTitle);
            updateSelection(newRingtoneTitle);
            // update play button
            if (adapter != null) {
                adapter.selectByName(newRingtoneTitle);
            }
        } else if (requestCode == CopyRingtoneResult.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            String name = data.getStringExtra(CopyRingtoneResult.KEY_RINGTONE_NAME);
            RingtoneItem ri = null;
            if (name != null) {
                ri = (RingtoneItem) ringtoneMap.get(name);
            }
            if (ri != null) {
                copyRingtone(getApplication(), ri);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mediaPlayer = new MediaPlayer();
        Context applicationContext = getApplicationContext();
        AccessibilityManager accMgr = (AccessibilityManager) applicationContext.getSystemService(Context.ACCESSIBILITY_SERVICE);
        // Announces the screen title to accessibility services, but only when they are enabled.
        if (accMgr != null &&  accMgr.isEnabled()) {
            AccessibilityEvent event =
                    AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
            CharSequence message = getString(R.string.settingsSound_ringtone_title);
            event.getText().add(message);

            accMgr.sendAccessibilityEvent(event);
        }
        // Activity-private preferences that hold the last device ringtone title under
        // "last_ringtone_title".
        preferences = getPreferences(MODE_PRIVATE);
        setContentView(R.layout.ringtone_activity);
        findViewById(R.id.toolbar).setElevation(0);
        String title = getResources().getString(R.string.settingsSound_ringtone_title);
        showTitle(title);

        TextView dialerTitle = findViewById(R.id.settings_sound_dialer_title);
        dialerTitle.setText(getString(R.string.settingsSound_ringtone_dialer_title, getString(R.string.app_alternative_name)));
        dialerTitle.setVisibility(View.VISIBLE);

        // The ArrayList constructor copies the map's values, so the adapter gets its own list.
        adapter = new RingtoneAdapter(this, new ArrayList(ringtoneMap.values()), selectionListener);
        ListView lv = findViewById(R.id.orangeRingtoneList);
        lv.setAdapter(adapter);

        // Called after setAdapter, because fitListToContent returns early without an adapter.
        fitListToContent(lv);
        findViewById(R.id.orangeRingtoneListDivider).setVisibility(View.VISIBLE);

        newPictureIcon = findViewById(R.id.ringtone_activity_new_picture);
        // Hidden once the ringtone-listened flag is set; markNewPictureSeen sets the flag and
        // hides the icon.
        newPictureIcon.setVisibility(DialerPreferences.getInstance().isRingtoneListened() ? View.GONE : View.VISIBLE);

        deviceCheckIcon = findViewById(R.id.ringtoneDeviceCheck);
        findViewById(R.id.soundSettingsSeeList).setOnClickListener(seeListClickListener);
        findViewById(R.id.deviceRingtoneActionZone).setOnClickListener(deviceRingtoneClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mediaPlayer != null) {
            mediaPlayer.release();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen stops any preview and clears the adapter's selection; onResume
        // selects again from the current default.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (adapter != null) {
            adapter.clearSelection();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Context applicationContext = getApplicationContext();
        // With storage granted, the request code identifies the bundled item whose getId equals
        // it, and that item's copy goes ahead. A code that matches no item does nothing.
        if (PermissionUtils.hasStoragePermission(applicationContext)) {
            Iterator iter = ringtoneMap.values().iterator();
            while (iter.hasNext()) {
                RingtoneItem ri = (RingtoneItem) iter.next();
                if (ri.getId() == requestCode) {
                    copyRingtone(applicationContext, ri);
                    break;
                }
            }
        } else {
            // update play button
            if (adapter != null) {
                adapter.selectByName(null);
            }
            // Only a permanent denial shows the popup that points to system settings; the releaser
            // it returns is kept in resourceReleaser.
            if (PermissionUtils.isPermanentlyDenied(this, permissions, grantResults)) {
                resourceReleaser = FirstUsePermissionExplanationActivity.showSettingsPopup(this, new SpannableString(getString(R.string.permission_pop_up_storage, getString(R.string.app_alternative_name))));
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        Context applicationContext = getApplicationContext();
        // if we don't have WRITE_SETTINGS permission finish the activity
        if (!Settings.System.canWrite(applicationContext)) {
            // This screen writes the default ringtone through setActualDefaultRingtoneUri, which
            // needs this permission, so the check runs on every resume.
            finish();
            return;
        }

        // An empty title (no Ringtone resolved) is never a map key, so it is saved and the device
        // row shows as selected.
        String ringtoneTitle = getDefaultRingtoneTitle(applicationContext);
        // strange case, someone changed manually ringtone settings
        // remember it as the last device ringtone
        if (!ringtoneMap.containsKey(ringtoneTitle)) {
            saveRingtoneTitle(ringtoneTitle);
        }
        showDeviceRingtoneName(ringtoneTitle);
        updateSelection(ringtoneTitle);
    }

    /**
     * Returns null until a title has been saved.
     */
    private String getSavedRingtoneTitle() {
        SharedPreferences prefs = getPreferences(MODE_PRIVATE);
        return prefs.getString("last_ringtone_title", null);
    }

    /**
     * Acts only on the first call that sets the flag; later calls do nothing. It needs
     * newPictureIcon, so it must not run before onCreate.
     */
    final void markNewPictureSeen() {
        DialerPreferences preferences = DialerPreferences.getInstance();
        if (!preferences.isRingtoneListened()) {
            preferences.setRingtoneListened(true);
            newPictureIcon.setVisibility(View.GONE);
        }
    }

    /**
     * commit blocks until the value is written, unlike apply.
     */
    private void saveRingtoneTitle(String title) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("last_ringtone_title", title);
        editor.commit();
    }

    /**
     * Exactly one choice is marked. A bundled title ticks its row, clears the device check and
     * marks the new picture seen. Any other title, including empty or null (containsKey is false
     * for both), ticks the device row and passes an empty name, which matches no bundled key.
     */
    void updateSelection(String title) {
        if (ringtoneMap.containsKey(title)) {
            deviceCheckIcon.setImageDrawable(getDrawable(R.drawable.ic_select_empty));
            deviceCheckIcon.setContentDescription(getString(R.string.unselected_contentDescription));
            markNewPictureSeen();
            if (adapter != null) {
                adapter.selectByName(title);
            }
        } else {
            deviceCheckIcon.setImageDrawable(getDrawable(R.drawable.ic_select_selected));
            deviceCheckIcon.setContentDescription(getString(R.string.selected_contentDescription));
            if (adapter != null) {
                adapter.selectByName("");
            }
        }
    }

    private void showDeviceRingtoneName(String title) {
        TextView tw = findViewById(R.id.soundSettingsDeviceRingtoneName);
        tw.setText(title);
    }

    /**
     * Scans the system ringtone cursor for the first row whose title (column 1) equals the saved
     * title. Column 2 holds the base content URI and column 0 the row id, so a base ending in
     * /media with id 42 becomes .../media/42. With no saved title or no match the default is left
     * as is, and updateSelection still applies the saved title.
     */
    private View.OnClickListener deviceRingtoneClickListener = v -> {
        Context applicationContext = getApplicationContext();
        RingtoneManager rm = new RingtoneManager(applicationContext);
        try (Cursor cursor = rm.getCursor()) {
            // On an empty cursor moveToFirst fails and isAfterLast is true, so the loop body never
            // runs; try-with-resources closes the cursor.
            cursor.moveToFirst();
            String lastTitle = getSavedRingtoneTitle();
            while (!cursor.isAfterLast()) {
                if (!TextUtils.isEmpty(lastTitle)
                        && (lastTitle.equals(cursor.getString(1)))) {
                    long id = cursor.getLong(0);
                    Uri deviceRingtoneUri = ContentUris.withAppendedId(Uri.parse(cursor.getString(2)), id);
                    RingtoneManager.setActualDefaultRingtoneUri(applicationContext,
                            RingtoneManager.TYPE_RINGTONE,
                            deviceRingtoneUri);
                    break;
                }
                cursor.moveToNext();
            }
            updateSelection(lastTitle);
        }
    };

    /**
     * Opens the system picker with the current default preselected; the result returns through
     * onActivityResult with RingtonePickerResult.REQUEST_CODE.
     */
    private View.OnClickListener seeListClickListener = v -> {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        Uri curRingtone = RingtoneSummaryHelper.getDefaultRingtoneUri(RingtoneActivity.this, RingtoneManager.TYPE_RINGTONE);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, curRingtone);
        startActivityForResult(intent, RingtonePickerResult.REQUEST_CODE);
    };

    /**
     * Holds the item's name under the key that onActivityResult reads back for a copy request.
     */
    static Bundle createResultBundle(RingtoneItem ringtone) {
        Bundle resultBundle = new Bundle();
        resultBundle.putString(RingtoneActivity.CopyRingtoneResult.KEY_RINGTONE_NAME, ringtone.getName());
        return resultBundle;
    }

    /**
     * -1 until a preview has prepared and started; it is not reset when playback completes.
     */
    int playingResId = -1;

    /**
     * Plays a raw resource through an android.resource URI built from the package name and id.
     * reset lets the single player take a new source even while it is playing. Preparation is
     * asynchronous, so the button switches to pause only when playback starts, and back to listen
     * when it completes.
     */
    void playPreview(final int resId, final TextView playButton) {

        try {
            String str = "android.resource://" + getPackageName() + "/" + resId;
            Uri uri = Uri.parse(str);
            mediaPlayer.reset();
            mediaPlayer.setDataSource(getApplicationContext(), uri);
            mediaPlayer.setOnPreparedListener(mp -> {
                mp.start();
                playingResId = resId;
                // change text button
                playButton.setText(getResources().getString(R.string.settingsSound_ringtone_pause));
            });
            mediaPlayer.setOnCompletionListener(mp -> {
                // change text button
                playButton.setText(R.string.settingsSound_ringtone_listen);
            });
            mediaPlayer.prepareAsync();
        } catch (IOException exp) {
            // the preview is not played if the resource cannot be read
        }
    }

    /**
     * Copies a raw resource to directory/filename, replacing any existing file, and returns that
     * File whether or not the copy succeeded.
     */
    static File copyRawResource(Context context, String directory, String filename, int resId) {

        File newfile = new File(directory, filename);
        InputStream in = null;
        OutputStream out = null;

        try {
            in = context.getResources().openRawResource(resId);
            String newfilePath = "newfile path " + newfile.getAbsolutePath();
            out = new FileOutputStream(newfile);

            byte[] buff = new byte[in.available()];
            in.read(buff);
            out.write(buff);
        } catch (IOException ioe) {
            // the file is returned even if the copy failed
        } finally {
            // Output is closed before input; failures while closing are ignored.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException ioe) {
            }
        }
        return newfile;
    }

    void copyRingtone(final Context applicationContext, final RingtoneItem ringtone) {
        // The handler is built for this activity and item, and the task runs with this activity as
        // its argument.
        RingtoneSaveHandler handler = new RingtoneSaveHandler(this, applicationContext, ringtone);
        RingtoneSaveTask task = new RingtoneSaveTask(ringtone, handler);
        task.execute(this);
    }

    private void setDefaultRingtone(Context context, Uri uri) {
        RingtoneManager.setActualDefaultRingtoneUri(context,
                RingtoneManager.TYPE_RINGTONE,
                uri);
    }

    /**
     * Sets the list height to the sum of the measured row heights plus the dividers between rows.
     * Four rows of 100px with a 2px divider give 400 + 2 × 3 = 406. Each getView call gets the
     * previous row view as its convertView.
     */
    private void fitListToContent(final ListView list) {
        ListAdapter adapter = list.getAdapter();
        if (adapter == null) {
            return;
        }
        int desiredWidth = View.MeasureSpec.makeMeasureSpec(list.getWidth(), View.MeasureSpec.UNSPECIFIED);
        int totalHeight = 0;
        View view = null;
        for (int i = 0; i < adapter.getCount(); i++) {
            view = adapter.getView(i, view, list);
            if (i == 0) {
                view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
            }

            view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);
            totalHeight += view.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = list.getLayoutParams();
        params.height = totalHeight + (list.getDividerHeight() * (adapter.getCount() - 1));
        list.setLayoutParams(params);
    }

    /**
     * Returns "" rather than null when no Ringtone resolves, so the result can serve as a map key
     * and as TextView text.
     */
    static String getDefaultRingtoneTitle(Context context) {
        Ringtone currentRingtone = RingtoneManager.getRingtone(context, RingtoneSummaryHelper.getDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE));
        return currentRingtone == null ? "" : currentRingtone.getTitle(context);
    }

    /**
     * Request code and extra key for a copy request. The code differs from RingtonePickerResult's,
     * so onActivityResult can tell the two apart.
     */
    public static class CopyRingtoneResult {

        public static final int REQUEST_CODE = 2;

        public static final String KEY_RINGTONE_NAME = "RINGTONE_SELECTED_NAME";

    }

    /**
     * Request code for the system ringtone picker launched from the "see list" row.
     */
    public static class RingtonePickerResult {

        public static final int REQUEST_CODE = 1;

    }

}
