/*
 * Does the blocking work for each queued LoadRequest on the worker looper. One job reads a photo
 * from an http or content URI into a drawable plus a notification-sized bitmap. The other fills a
 * ContactDisplayData with recent-call, premium, reverse-directory and spam information. Both jobs
 * write their results into the request and the contact object it carries. handleMessage then
 * forwards the same request to the owner's UI handler with the original what and arg1. The loaded
 * flags set here are the ones ContactDisplayData.isLoaded checks.
 */
package com.orange.phone.contact;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.orange.incallui.Call2;
import com.orange.labs.dialler.R;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.calllog2.ExternalProfileLookup;
import com.orange.phone.calllog2.ExternalProfileStore;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberUtils;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.spam.SpamResources;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.UserUnlockUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

class WorkerHandler extends Handler {
  private static final String TAG = WorkerHandler.class.getSimpleName();
  private final ContactImageLoader owner;
  /**
   * These job kinds travel in arg1, while msg.what keeps the caller's own code and is echoed back
   * unchanged in the reply.
   */
  static final int EVENT_LOAD_IMAGE = 1;
  static final int EVENT_LOAD_CONTACT_INFO = 2;
  /**
   * Constructor.
   *
   * @param looper the Looper to run in
   */
  WorkerHandler(final Looper looper, final ContactImageLoader contactImageLoader) {
    super(looper);
    this.owner = contactImageLoader;
  }

  /**
   * Load an image.
   * @param request the message with the request
   */
  private void loadImage(LoadRequest request) {
    InputStream stream = null;

    try {
      final String scheme = request.photoUri.getScheme();
      // Only the http and content schemes are read; any other scheme leaves stream null and takes
      // the default-image branch below.
      if ("http".equalsIgnoreCase(scheme)) {
        stream = FirebasePerfUrlConnection.openStream(new URL(request.photoUri.toString()));
      } else if("content".equalsIgnoreCase(scheme)) {
        ContentResolver resolver = request.context.getContentResolver();

        stream = resolver.openInputStream(request.photoUri);
      }

      if (stream != null) {
        try {
          // An OutOfMemoryError while decoding a large image is caught below, so the request still
          // completes, just without a photo.
          request.drawable = Drawable.createFromStream(stream, request.photoUri.toString());
          // Scale the notification icon: if the dimension is more than the icon, reduce it.
          request.bitmap = scaleBitmap(request.context, request.drawable);
        }
        catch (OutOfMemoryError e) {
          request.drawable = null;
          request.bitmap = null;
          String log = "loadImage: Out of memory error: " + request.photoUri + ", using default image.";
        }
      }
      else {
        request.drawable = null;
        request.bitmap = null;

        String log = "loadImage: Problem with image URI: " + request.photoUri + ", using default image.";
      }
      // On a null stream or an out-of-memory error these writes copy nulls and clear any earlier
      // photo on the contact. An IOException or SecurityException skips them and leaves the
      // contact as it was.
      request.contact.drawable = request.drawable;
      request.contact.photoUri = request.photoUri;
      request.contact.photoBitmap = request.bitmap;
    }
    catch (IOException | SecurityException e) {
      request.drawable = null;
      request.bitmap = null;
    }
    finally {
      // Closed in finally so the stream is released even when decoding throws; a failure while
      // closing is ignored.
      if (stream != null) {
        try {
          stream.close();
        }
        catch (IOException e) {
        }
      }
    }
  }

  /**
   * Runs only when the user is unlocked and the number is neither an emergency number nor in
   * contacts. Otherwise nothing is written and the loaded flags keep their previous values.
   */
  private void loadContactInfo(LoadRequest request) {
    ContactDisplayData contactData = request.contact;
    String phoneNumber = contactData.displayNumber;
    boolean isUnidentified = contactData.unidentified;
    boolean isEmergencyNumber = contactData.isEmergency();
    boolean isInContacts = contactData.inContacts;

    if (UserUnlockUtils.isUserUnlocked2(request.context) && !isEmergencyNumber && !isInContacts) {
      NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(request.context);
      MultiServiceAccount normalizedNumber = numberInfoManager.getNormalizedNumber(phoneNumber);

      final ContactId localContactId = MccContactIdFactory.getInstance(request.context).lookupContactId(phoneNumber);
      // For an identified number whose looked-up id exists but is not valid, a stored profile is
      // tried first and then an external lookup. Finding either one marks the contact
      // unidentified, which below switches reverse directory to cached data and skips spam
      // resolution.
      if (!isUnidentified && localContactId != null && !localContactId.isValid()) {
        request.contact.recentCall = BlockManager.getInstance(request.context).findProfileInfo(normalizedNumber);

        if (request.contact.recentCall == null) {
          ExternalProfileInfo externalProfileInfo = ExternalProfileLookup.findExternalProfile(request.context, normalizedNumber, localContactId);
          if (externalProfileInfo != null) {
            ExternalProfileStore.save(request.context, externalProfileInfo);
            request.contact.recentCall = externalProfileInfo;
            request.contact.unidentified = true;
            isUnidentified = true;
          }
        } else {
          request.contact.unidentified = true;
          isUnidentified = true;
        }
      }

      boolean sendPhoneNumberAllowed = SendPhoneNumberPermissionManager.getInstance(request.context).hasPermission();

      Call2 call = request.callInfo;

      // With no call, the SimInfo is built from a null account handle.
      SimInfo simInfo = SimInfo.create(request.context, call != null ? call.getAccountHandle2() : null);

      // Having a call object is what counts as incoming; with no Call2 the request is treated as
      // neither incoming nor terminated.
      boolean isIncoming = (call != null);
      boolean isTerminated = (call != null && call.isTerminated());

      String message = "Get last call information for " + phoneNumber;

      request.contact.callerTag = PhoneNumberFormatter.getLastCallLogEntry(request.context, phoneNumber);
      // Set here, before the spam branch below; on the unidentified path spamStatus is left as it
      // was.
      request.contact.spamLoaded = true;

      // Cleared first so that a disabled premium service or a rejected answer leaves no stale
      // premium info from an earlier load.
      request.contact.premiumInfo = null;

      if (PremiumNumberUtils.isPremiumEnabled()) {
        message = "Get fresh premium information for " + phoneNumber;

        PremiumNumberInfo premiumInfo = numberInfoManager.resolvePremiumNumberInfo(sendPhoneNumberAllowed, normalizedNumber, simInfo, isIncoming, isTerminated);
        // Kept only when the answer is premium and not flagged as spam.
        if ((premiumInfo != null) && (!premiumInfo.isSpam) && (premiumInfo.isPremium)) {
          request.contact.premiumInfo = premiumInfo;
        }
      }
      request.contact.orangeLoaded = true;
      request.contact.reverseDirectory = null;

      // Identified numbers get fresh reverse-directory and spam lookups. Unidentified ones use
      // only the cached reverse-directory entry and keep their current spam status.
      if (!isUnidentified) {
        if ((ReverseDirectoryUtils.isReverseDirectoryEnabled())) {
          message = "Get fresh reverse directory information for " + phoneNumber;
          ReverseDirectoryInfo reverseDirectory = numberInfoManager.resolveReverseDirectoryInfo(sendPhoneNumberAllowed, request.context, normalizedNumber, simInfo, isIncoming, isTerminated);
          // Entries without a name are dropped, because getDisplayName falls back to this name.
          if (reverseDirectory != null && !TextUtils.isEmpty(reverseDirectory.getName())) {
            request.contact.reverseDirectory = reverseDirectory;
          }
        }
        request.contact.spamStatus = null;
        if (SpamResources.isServiceActive()) {
          SpamStatus spamStatus = numberInfoManager.resolveSpamStatus(sendPhoneNumberAllowed, normalizedNumber, simInfo, isIncoming, isTerminated);
          String log = "loadOrangeServicesInfo spamStatus=" + spamStatus;
          if (spamStatus != null) {
            request.contact.spamStatus = spamStatus;
            // A caller that the community reports is blocked when the user's settings ask for it.
            if (isIncoming && spamStatus.isSpam && !spamStatus.userChoice) {
              BlockingDialogs.blockAfterCommunitySpam(request.context, spamStatus.mainSpamType, phoneNumber, null);
            }
          }
        }
      } else {
        if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
          message = "Get relevant reverse directory information for " + phoneNumber;
          ReverseDirectoryInfo relevantReverseDirectory = numberInfoManager.getReverseDirectoryInfo(normalizedNumber);
          if (relevantReverseDirectory != null && !TextUtils.isEmpty(relevantReverseDirectory.getName())) {
            request.contact.reverseDirectory = relevantReverseDirectory;
          }
        }
      }
      // Numbers that skip this block keep isLoaded false unless setSpamStatus marks them loaded.
      request.contact.detailsLoaded = true;
      request.contact.infoLoaded = true;

    }
  }

  @Override
  public void handleMessage(Message msg) {
    // The same request object goes back to the UI thread, so the results travel in its fields.
    LoadRequest request = (LoadRequest) msg.obj;
    switch (msg.arg1) {
      case EVENT_LOAD_IMAGE:
        String log = "WorkerHandler.handleMessage(EVENT_LOAD_IMAGE) URL is " + request.photoUri.toString();
        loadImage(request);
        break;
      case EVENT_LOAD_CONTACT_INFO:
        loadContactInfo(request);
        break;
    }
    // A reply is sent after every job that returns, including failed loads and unknown arg1
    // values.
    Message replyMsg = owner.obtainUiMessage(msg.what);
    replyMsg.arg1 = msg.arg1;
    replyMsg.obj = msg.obj;
    replyMsg.sendToTarget();
  }

  /**
   * Scale the icon dimension if it's more than the receive icon size.
   * @param context the context
   * @param drawable the drawable to scale
   */
  private Bitmap scaleBitmap(Context context, Drawable drawable) {
    // Drawables that are not bitmaps get no icon bitmap.
    if (!(drawable instanceof BitmapDrawable)) {
      return null;
    }

    int receiveIconSize = context.getResources().getDimensionPixelSize(R.dimen.notification_icon_size);

    Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
    int bmpWidth = bitmap.getWidth();
    int bmpHeight = bitmap.getHeight();
    int bmpDimension = (bmpWidth > bmpHeight) ? bmpWidth : bmpHeight;

    if (bmpDimension > receiveIconSize) { // The icon needs to be scaled
      // For example, a 400x200 image with a 100 px icon size gives a factor of 4.0 and a 100x50
      // result. The longer side lands on the icon size and the aspect ratio is kept.
      float scaleFactor = ((float) (bmpDimension)) / receiveIconSize;
      int newBmpHeight = (int) (bmpHeight / scaleFactor);
      int newBmpWidth = (int) (bmpWidth / scaleFactor);
      // For example, a 1000x1 image at 100 px scales to 100x0 and returns null.
      if ((newBmpWidth <= 0) || (newBmpHeight <= 0)) { // A dimension reduced to 0 cannot be used to create a bitmap
        return null;
      }
      bitmap = Bitmap.createScaledBitmap(bitmap, newBmpWidth, newBmpHeight, /* filter: */ true);
    }
    return bitmap;
  }
}
