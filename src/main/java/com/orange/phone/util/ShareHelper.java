/*
 * Builds ACTION_SEND chooser intents that hand a voicemail recording, a contact's vCard, a bare
 * phone number as a vCard, or plain text to another app. Voicemail audio and number vCards are
 * first copied into subfolders of the app cache and exposed through a FileProvider URI with a read
 * grant. Contact vCards are passed straight from the contacts provider URI. Every path starts its
 * chooser through ActivityHelper.startActivitySafe and reports failures with a short toast via
 * showToast.
 */
package com.orange.phone.util;

import android.content.ActivityNotFoundException;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.orange.labs.dialler.R;
import com.orange.phone.calllog.VoicemailInfo;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Helper to share information with an external app.
 */
public class ShareHelper {

  /**
   * Copies the recording behind voicemail.voicemailUri into cache/voicemail/voicemail.3gp and
   * shares it with a title plus the transcription when one exists; the single fixed file name
   * means each share replaces the previous copy.
   */
  public static void shareVoicemail(Context context,
                                    VoicemailInfo voicemail) {

    // The three handles are declared outside the try so the finally block can close whichever of
    // them were opened before a failure.
    AssetFileDescriptor assetFd = null;
    FileInputStream is = null;
    FileOutputStream fo = null;

    try {
      assetFd = context.getContentResolver()
          .openAssetFileDescriptor(Uri.parse(voicemail.voicemailUri), "r");
      is = assetFd.createInputStream();

      // Uses the application context's cache directory; if mkdirs cannot create it, createNewFile
      // throws IOException, which the catch turns into the failure toast.
      File cacheDirectory = new File(context.getApplicationContext().getCacheDir(), "voicemail");
      cacheDirectory.mkdirs();

      File destinationFile = new File(cacheDirectory, "voicemail.3gp");
      // An earlier copy is removed first so the new file starts empty, then createNewFile
      // recreates it.
      if (destinationFile.exists()) {
        destinationFile.delete();
      }
      destinationFile.createNewFile();

      fo = new FileOutputStream(destinationFile);

      // Copies in 1024-byte chunks until read returns -1 at end of stream or 0; a 2500-byte
      // recording is written as 1024, 1024 and 452 bytes.
      byte[] bytesbuff = new byte[1024];
      int readcount;
      while ((readcount = is.read(bytesbuff, 0, 1024)) > 0) {
        fo.write(bytesbuff, 0, readcount);
      }

      // The authority must match the FileProvider the app declares for these cache files, and this
      // cache path must be one it exposes, or getUriForFile throws IllegalArgumentException.
      Uri dataUri = FileProvider.getUriForFile(context.getApplicationContext(),
                              "com.orange.labs.dialler.fileprovider",
                              destinationFile);



      Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("text/plain");
      // The title is the display name and the formatted date joined by one space.
      intent.putExtra(Intent.EXTRA_TITLE,
                      voicemail.getDisplayName()
                      + " "
                      + voicemail.getDisplayDate(context));
      // The transcription is added only when present, so the title and audio stream are sent
      // either way.
      if (voicemail.transcription != null) {
        intent.putExtra(Intent.EXTRA_TEXT, voicemail.transcription);
      }
      intent.putExtra(Intent.EXTRA_STREAM, dataUri);
      // Grants the receiving app temporary read access to the content URI; setFlags replaces any
      // flags already on the intent.
      intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

      Intent chooserIntent = Intent.createChooser(intent, context
          .getString(R.string.voicemails_share_via));
      ActivityHelper.startActivitySafe(context, chooserIntent);
    } catch (IOException | ActivityNotFoundException e) {
      showToast(context, R.string.voicemails_share_failed);
    } finally {
      // Each close sits in its own try so a failing close cannot skip the ones after it.
      if (assetFd != null) {
        try {
          assetFd.close();
        } catch (IOException ignored) {}
      }
      if (fo != null) {
        try {
          fo.close();
        } catch (IOException ignored) {}
      }
      if (is != null) {
        try {
          is.close();
        } catch (IOException ignored) {}
      }
    }
  }

  /**
   * Share a vcard for a given contact lookup key.
   */
  public static void shareVcard(final Context context, final String contactLookupUri) {
    // A null context returns silently, since both the chooser title and the failure toast need it.
    if (context == null) {
      return;
    }

    // The lookup string is appended to the contacts vCard URI, so the receiving app reads the
    // vCard from the contacts provider without any file copy.
    Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, contactLookupUri);
    Intent intent = new Intent(Intent.ACTION_SEND);
    intent.setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE);
    intent.putExtra(Intent.EXTRA_STREAM, uri);
    final Intent share = Intent.createChooser(intent,
        context.getText(R.string.contactCard_share_appChooser));
    try {
      ActivityHelper.startActivitySafe(context, share);
    } catch (ActivityNotFoundException e) {
      showToast(context, R.string.contactCard_share_failed);
    }
  }

  /**
   * Share a number vCard
   */
  public static void shareNumberAsContact(final Context context,
                                          final String number) {
    // A temporary contact holding the number is created to export its vCard
    ContentValues values = new ContentValues();
    // Inserting empty ContentValues creates a bare raw contact; its id, parsed from the returned
    // URI, links the phone row inserted next.
    Uri rawContactUri =
        context.getContentResolver().insert(ContactsContract.RawContacts.CONTENT_URI,
            values);
    long rawContactId = ContentUris.parseId(rawContactUri);

    // The same ContentValues object is reused, now holding the raw contact id, the phone MIME type
    // and the number, to add one phone data row.
    values.put(ContactsContract.Data.RAW_CONTACT_ID, rawContactId);
    values.put(ContactsContract.Data.MIMETYPE,
        ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
    values.put(
        ContactsContract.CommonDataKinds.Phone.NUMBER,
        number
    );
    Uri dataUri = context.getContentResolver().insert(
        ContactsContract.Data.CONTENT_URI, values);
    // Querying the new data row for LOOKUP_KEY yields the key of the contact built from the
    // temporary raw contact, used both to fetch its vCard and to delete it at the end.
    Cursor cursor = context.getContentResolver().query(dataUri,
        new String[] {
            ContactsContract.Contacts.LOOKUP_KEY
        }, null, null, null);
    String lookupKey = null;
    try {
      // When the query returns no row, nothing is shared.
      if (cursor != null && cursor.moveToFirst()) {
        lookupKey = cursor.getString(0);

        Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_VCARD_URI, lookupKey);
        AssetFileDescriptor fd = null;
        FileInputStream in = null;
        FileOutputStream fo = null;
        byte[] buffer;
        try {
          fd = context.getContentResolver().openAssetFileDescriptor(uri, "r");
          in = fd.createInputStream();

          // getDeclaredLength returns UNKNOWN_LENGTH (-1) when the provider states no size;
          // casting -1 to int keeps it -1, so the comparison still matches.
          int size = (int) fd.getDeclaredLength();
          if (size == AssetFileDescriptor.UNKNOWN_LENGTH) {

            // Unknown length: the vCard is read to end of stream in 128-byte chunks into a growing
            // byte stream.
            byte[] chunk = new byte[128];
            ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
            int count;
            while ((count = in.read(chunk)) != -1) {
              byteStream.write(chunk, 0, count);
            }
            byteStream.flush();
            buffer = byteStream.toByteArray();

            byteStream.close();
          } else {
            // Known length: the buffer is sized to the declared length and filled with a single
            // read call.
            buffer = new byte[size];

            int bytesRead = in.read(buffer);
            String msg = "Read the VCard for " + bytesRead + " bytes";

          }

          // vCards go to cache/vcards named after the number, e.g. 0123456789.vcf, so sharing the
          // same number again overwrites that file.
          File cacheDirectory = new File(context.getApplicationContext().getCacheDir(), "vcards");
          cacheDirectory.mkdirs();

          String path = cacheDirectory + "/" + number + ".vcf";
          File destinationFile = new File(path);

          if (destinationFile.exists()) {
            destinationFile.delete();
          }
          // append=false also truncates any file left in place.
          fo = new FileOutputStream(destinationFile, false);
          fo.write(buffer);
          Uri fileUri = FileProvider.getUriForFile(context.getApplicationContext(),
                          "com.orange.labs.dialler.fileprovider",
                          destinationFile);

          // The chooser is built only when a file URI was obtained.
          if (fileUri != null) {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_SEND);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setType(ContactsContract.Contacts.CONTENT_VCARD_TYPE);
            intent.putExtra(Intent.EXTRA_STREAM, fileUri);
            final Intent share = Intent.createChooser(intent,
                context.getText(R.string.contactCard_share_appChooser));
            try {
              ActivityHelper.startActivitySafe(context, share);
            } catch (ActivityNotFoundException e) {
              showToast(context, R.string.contactCard_share_failed);
            }
          }
        } catch (IOException e) {
          showToast(context, R.string.contactCard_share_failed);
        } finally {
          if (fd != null) {
            try {
              fd.close();
            } catch (IOException ignored) {}
          }
          if (in != null) {
            try {
              in.close();
            } catch (IOException ignored) {}
          }
          if (fo != null) {
            try {
              fo.close();
            } catch (IOException ignored) {}
          }
        }
      }
    } finally {
      // The cursor is always closed here; the temporary contact is deleted only when this block
      // finishes without an uncaught exception.
      if (cursor != null) {
        cursor.close();
      }
    }
    // Remove the temporary contact
    context.getContentResolver().delete(
        Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey), null, null);
  }

  /**
   * Displays a toast with a message.
   */
  private static void showToast(Context context, int messageId) {
    Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
  }

  /**
   * Share a text.
   */
  public static void shareText(final Context context, final String text) {

    // A null context returns silently, since the chooser title and toast need it.
    if (context == null) {
      return;
    }

    final Intent intent = new Intent(Intent.ACTION_SEND);
    // Plain text only, with no stream or URI grant; the chooser title and failure message reuse
    // the contact card strings.
    intent.setType("text/plain");
    intent.putExtra(Intent.EXTRA_TEXT, text);
    final Intent share = Intent.createChooser(intent,
        context.getText(R.string.contactCard_share_appChooser));
    try {
      ActivityHelper.startActivitySafe(context, share);
    } catch (ActivityNotFoundException e) {
      showToast(context, R.string.contactCard_share_failed);
    }
  }

}
