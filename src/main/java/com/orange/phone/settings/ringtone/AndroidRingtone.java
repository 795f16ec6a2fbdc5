package com.orange.phone.settings.ringtone;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.orange.labs.dialler.R;
import com.orange.phone.util.VersionUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Model class containing some metadata from Android Middleware.
 */
public class AndroidRingtone {
    /**
     * Id of a {@link MediaStore.Audio} file ringtone.
     */
    private int mediaId;

    /**
     * Path where the file is stored.
     */
    private final String relativePath;

    /**
     * Title of the file.
     */
    private final String title;

    /**
     * Display Name of the file.
     */
    private final String displayName;

    /**
     * MIME type of the file.
     */
    private final String mimeType;

    /**
     * Artist of the audio file.
     */
    private final String artist;

    /**
     * Timestamp when it was added to the system.
     */
    private final int dateAdded;

    /**
     * Flag is Ringtone or not.
     */
    private final boolean isRingtone;

    /**
     * Flag is Notification or not.
     */
    private final boolean isNotification;

    /**
     * Flag is alarm or not.
     */
    private final boolean isAlarm;

    /**
     * Flag is music or not.
     */
    private final boolean isMusic;

    /**
     * Constructor.
     *
     * @param mediaId        Id of a {@link MediaStore.Audio} file ringtone
     * @param relativePath   its location
     * @param title          its name
     * @param displayName    the display name
     * @param mimeType       the MIME type
     * @param artist         the artist name
     * @param dateAdded      Timestamp when it was added to the system
     * @param isRingtone     {@code boolean} ringtone
     * @param isNotification {@code boolean} notification
     * @param isAlarm        {@code boolean} alarm
     * @param isMusic        {@code boolean} music
     */
    private AndroidRingtone(int mediaId, String relativePath, String title, String displayName, String mimeType,
                            String artist, int dateAdded, boolean isRingtone, boolean isNotification,
                            boolean isAlarm, boolean isMusic) {
        this.mediaId = mediaId;
        this.relativePath = relativePath;
        this.title = title;
        this.displayName = displayName;
        this.mimeType = mimeType;
        this.artist = artist;
        this.dateAdded = dateAdded;
        this.isRingtone = isRingtone;
        this.isNotification = isNotification;
        this.isAlarm = isAlarm;
        this.isMusic = isMusic;
    }

    /**
     * @return the Uri from mediaId.
     */
    Uri getUri() {
        // The id is appended to the external audio collection, so the Uri is only meaningful for
        // rows read from that collection.
        return ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, mediaId);
    }

    @Override
    public String toString() {
        return "AndroidRingtone{" +
                "Id=" + mediaId +
                ", Title='" + title + '\'' +
                ", RelativePath='" + relativePath + '\'' +
                ", DisplayName='" + displayName + '\'' +
                ", MimeType='" + mimeType + '\'' +
                ", Artist='" + artist + '\'' +
                ", DateAdded=" + dateAdded +
                ", Ringtone=" + isRingtone +
                ", Notification=" + isNotification +
                ", Alarm=" + isAlarm +
                ", Music=" + isMusic +
                '}';
    }

    /**
     * Finds an existing ringtone in the {@link MediaStore} by its title.
     * <p>
     * It queries the external audio collection for a record with the matching {@code title}.
     *
     * @param contentResolver The resolver to query the MediaStore.
     * @param title           The name of the ringtone to find.
     * @return An {@link AndroidRingtone} object if found; {@code null} otherwise.
     */
    private static AndroidRingtone findByTitle(ContentResolver contentResolver, String title) {
        // Every row and column of the external audio collection is fetched; the title is matched
        // in Java afterwards, so cost grows with the size of the whole audio library.
        try (Cursor resultCursor = contentResolver.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                null,
                null,
                null,
                null)) {
            if (resultCursor != null) {
                try {
                    int id = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media._ID);

                    // From Android Q the row carries RELATIVE_PATH; before that only the absolute
                    // DATA path exists, so the field holds different kinds of path depending on
                    // the platform.
                    final int relativePath;
                    if (VersionUtils.isAtLeastQ()) {
                        // On Q and later the relative path is used, which never includes the file
                        // name.
                        relativePath = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.RELATIVE_PATH);
                    } else {
                        relativePath = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                    }
                    int displayName = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DISPLAY_NAME);
                    int cursorTitle = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.TITLE);
                    int mimeType = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.MIME_TYPE);
                    int artist = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.ARTIST);
                    int dateAdded = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.DATE_ADDED);
                    int isRingtone = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_RINGTONE);
                    int isNotification = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_NOTIFICATION);
                    int isAlarm = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_ALARM);
                    int isMusic = resultCursor.getColumnIndexOrThrow(MediaStore.Audio.Media.IS_MUSIC);
                    List<AndroidRingtone> androidRingtones = new ArrayList<>();

                    // Flags are stored as integers, and only the value 1 is read as true.
                    while (resultCursor.moveToNext()) {
                        AndroidRingtone androidRingtone = new AndroidRingtone(resultCursor.getInt(id),
                                resultCursor.getString(relativePath),
                                resultCursor.getString(cursorTitle),
                                resultCursor.getString(displayName),
                                resultCursor.getString(mimeType),
                                resultCursor.getString(artist),
                                resultCursor.getInt(dateAdded),
                                resultCursor.getInt(isRingtone) == 1,
                                resultCursor.getInt(isNotification) == 1,
                                resultCursor.getInt(isAlarm) == 1,
                                resultCursor.getInt(isMusic) == 1
                        );
                        androidRingtones.add(androidRingtone);
                    }
                    // The first row whose title equals the requested one exactly, case included,
                    // wins; later duplicates are ignored.
                    for (AndroidRingtone androidRingtone : androidRingtones) {
                        // A row with a null title would throw here, because equals is called on
                        // the stored title.
                        if (androidRingtone.title.equals(title)) {
                            return androidRingtone;
                        }
                    }
                } catch (IllegalArgumentException e) {
                    // A required column is missing: treat as not found
                }
            }
        }
        // Reached when the cursor is null, a column is missing or no title matches; callers then
        // insert a new row.
        return null;
    }

    /**
     * Builds the {@link ContentValues} required to insert a ringtone in the {@link MediaStore}.
     * <p>
     * This function populates the metadata fields (title, artist, date, etc.) and ensures the
     * audio is correctly flagged as a Ringtone for the system.
     *
     * @param context      The {@link Context} to retrieve localized resources.
     * @param fileName     The name of the local .mp3 resource.
     * @param relativePath (Before Android Q) The parent directory of the file.
     * @return A populated {@link ContentValues} object.
     */
    private static ContentValues createValues(Context context, String fileName, String relativePath) {
        final ContentValues values = new ContentValues();
        final long currentTimeMillis = System.currentTimeMillis();

        // On Q and later the MediaStore chooses the file location inside the Ringtones directory;
        // before that the caller's folder decides the absolute path.
        if (VersionUtils.isAtLeastQ()) {
            values.put(MediaStore.Audio.Media.RELATIVE_PATH, Environment.DIRECTORY_RINGTONES);
        } else {
            // For example, folder "/x/Ringtones" and name "bell" give "/x/Ringtones/bell.mp3";
            // this must match the path built in findOrInsertUri.
            values.put(MediaStore.Audio.Media.DATA, relativePath + "/" + fileName + ".mp3");
        }

        values.put(MediaStore.Audio.Media.TITLE, fileName);
        values.put(MediaStore.Audio.Media.DISPLAY_NAME, fileName);
        // DATE_ADDED is stored in seconds, so the milliseconds are divided by 1000.
        values.put(MediaStore.Audio.Media.DATE_ADDED, (int) (currentTimeMillis / 1000));
        values.put(MediaStore.Audio.Media.MIME_TYPE, "audio/mpeg");
        values.put(MediaStore.Audio.Media.ARTIST, context.getString(R.string.app_alternative_name));
        // The entry is flagged both as ringtone and as notification, and never as alarm or music.
        values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
        values.put(MediaStore.Audio.Media.IS_NOTIFICATION, true);
        values.put(MediaStore.Audio.Media.IS_ALARM, false);
        values.put(MediaStore.Audio.Media.IS_MUSIC, false);

        return values;

    }

    /**
     * Inserts or updates a ringtone in the {@link MediaStore} using a bundled raw resource.
     * <p>
     * Used on Android 10+ (Scoped Storage). If a ringtone with the same title already exists,
     * its content is overwritten; otherwise, a new entry is created.
     *
     * @param context The {@link Context} to access the content resolver and resources.
     * @param title   The title of the ringtone.
     * @param resId   The resource ID of the .mp3 file in the {@code res/raw} directory.
     * @return The {@link Uri} of the registered ringtone, or {@code null} if the operation failed.
     */
    static Uri saveToMediaStore(Context context, String title, int resId) {
        final ContentResolver contentResolver = context.getContentResolver();

        AndroidRingtone existingRingtone = findByTitle(contentResolver, title);

        Uri contentUri;

        // The values are built even when an existing row is reused; in that case only the stream
        // content is replaced and the metadata is left as it is.
        ContentValues values = createValues(context, title, null);

        if (existingRingtone == null) {
            contentUri = contentResolver.insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, values);
        } else {
            // Writing to an existing row may throw RecoverableSecurityException if the row is
            // owned by another app; that is left to the caller.
            contentUri = existingRingtone.getUri();
        }
        if (contentUri != null) {
            try (InputStream input = context.getResources().openRawResource(resId);
                 OutputStream out = contentResolver.openOutputStream(contentUri)) {

                if (out != null) {
                    // The raw resource is copied in 1 KB chunks until read returns -1.
                    byte[] buffer = new byte[1024];
                    int read;
                    while ((read = input.read(buffer)) != -1) {
                        out.write(buffer, 0, read);
                    }
                    // The Uri is returned only after the whole copy finished; a null stream or an
                    // IOException gives null.
                    return contentUri;
                }

            } catch (IOException e) {
                // Copy failed: fall through and report failure
            }
        }

        return null;
    }

    /**
     * Searches the {@link MediaStore} for a ringtone file matching the exact path provided,
     * and registers it if none is found.
     *
     * @param context      The application {@link Context}.
     * @param parentFolder The directory path where the file must reside.
     * @param ringtoneFile The physical {@link File} object to register.
     * @param collection   The content URI collection to search within.
     * @param newTitle     The final title to use if the file needs to be registered.
     * @return The {@link Uri} of the file, whether it was found or newly created.
     */
    static Uri findOrInsertUri(
            Context context,
            String parentFolder,
            File ringtoneFile,
            Uri collection,
            String newTitle) {

        final ContentResolver contentResolver = context.getContentResolver();
        // The lookup path is rebuilt from the folder and title instead of taken from the File, so
        // both must describe the same location.
        final String filePath = parentFolder + "/" + newTitle + ".mp3";

        final String selection = MediaStore.Audio.Media.DATA + "=?";
        final String[] selectionArgs = new String[]{filePath};

        final Uri fileUri;

        try (Cursor cursorOptions = contentResolver.query(collection,
                new String[]{MediaStore.Audio.Media._ID},
                selection,
                selectionArgs,
                null)) {
            if (cursorOptions != null && cursorOptions.moveToFirst()) {
                final int colIdx = cursorOptions.getColumnIndex(MediaStore.Audio.Media._ID);
                // The id is appended as a path segment to the collection that was searched.
                fileUri = Uri.withAppendedPath(collection, cursorOptions.getString(colIdx));
            } else {
                ContentValues values = createValues(context, newTitle, parentFolder);

                // The insert collection comes from the file path, which can differ from the
                // searched collection.
                Uri audioUri = MediaStore.Audio.Media.getContentUriForPath(ringtoneFile.getAbsolutePath());
                fileUri = contentResolver.insert(audioUri, values);
            }
        }
        // May be null when the insert fails.
        return fileUri;
    }

}
