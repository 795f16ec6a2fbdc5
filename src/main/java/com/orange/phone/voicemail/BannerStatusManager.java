/*
 * Keeps the voicemail transcription banner status in a lazily created singleton and mirrors each
 * change into DialerPreferences. shouldShowBanner checks the status, the voicemail permission, the
 * operator and the voicemail rows of the call log, and stores NOT_APPLICABLE when the operator or
 * an existing transcription rules the banner out. checkBannerAsync runs that check through a
 * BannerCheckTask. inflateBanner adds the banner view; its buttons store VIEWED, remove the banner
 * and log analytics, and the discover action also opens the offer popup.
 */
package com.orange.phone.voicemail;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.TelecomHelper;

public final class BannerStatusManager {
    @SuppressLint({"StaticFieldLeak"})
    private static BannerStatusManager sInstance;
    private static final String[] PROJECTION;
    /**
     * Read from preferences once, when the singleton is built; later reads use this cache, which
     * setStatus keeps equal to the stored value.
     */
    private VoiceMail2TextBannerManager$BannerStatus status = DialerPreferences.getInstance().getVvmBannerStatus();

    static {
        String[] strArr = new String[2];
        strArr[0] = "_id";
        strArr[1] = "transcription";
        PROJECTION = strArr;
    }

    private BannerStatusManager() {
    }

    public static BannerStatusManager getInstance() {
        if (sInstance == null) {
            sInstance = new BannerStatusManager();
        }
        return sInstance;
    }

    public void setStatus(VoiceMail2TextBannerManager$BannerStatus status) {
        DialerPreferences.getInstance().setVvmBannerStatus(status);
        this.status = status;
    }

    // The banner is shown only when there are voicemails and none of them has a transcription yet
    public static boolean shouldShowBanner(Context context) {
        BannerStatusManager instance = getInstance();
        if (instance.getStatus() != VoiceMail2TextBannerManager$BannerStatus.TO_BE_SHOWN) {
            return false;
        }
        if (!TelecomHelper.canReadVoicemail(context)) {
            return false;
        }
        // NOT_APPLICABLE is stored, so later calls stop at the status check above without querying
        // again.
        if (!SimOperatorUtils.isMultiServiceOperator(context)) {
            instance.setStatus(VoiceMail2TextBannerManager$BannerStatus.NOT_APPLICABLE);
            return false;
        }
        // Type 4 is the call log voicemail type; rows marked deleted are skipped, and the
        // projection supplies the transcription column read below.
        try (Cursor query = context.getContentResolver().query(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, PROJECTION, "deleted=0 AND type=4", null, null)) {
            if (query == null) {
                return false;
            }
            if (query.getCount() == 0) {
                return false;
            }
            // One voicemail with a non-empty transcription is enough to store NOT_APPLICABLE. True
            // comes back only when every row's transcription is null or empty.
            int columnIndexOrThrow = query.getColumnIndexOrThrow("transcription");
            while (query.moveToNext()) {
                String string = query.getString(columnIndexOrThrow);
                if (!TextUtils.isEmpty(string)) {
                    instance.setStatus(VoiceMail2TextBannerManager$BannerStatus.NOT_APPLICABLE);
                    return false;
                }
            }
            return true;
        } catch (RuntimeException e) {
            return false;
        }
    }

    void checkBannerAsync(Context ctx) {
        new BannerCheckTask().execute(new Context[]{ctx});
    }

    final VoiceMail2TextBannerManager$BannerStatus getStatus() {
        return this.status;
    }

    /**
     * VIEWED is stored even when root is null. Only root's first child is removed, and that child
     * is the banner when root was empty before inflateBanner.
     */
    private void hideBanner(ViewGroup root) {
        setStatus(VoiceMail2TextBannerManager$BannerStatus.VIEWED);
        if (root != null) {
            View child = root.getChildAt(0);
            if (child != null) {
                root.removeView(child);
            }
        }
    }

    private View.OnClickListener createDiscoverListener(Context context, ViewGroup root) {
        return view -> {
            hideBanner(root);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.TRANSCRIPTION_BANNER_DISCOVER);
            Intent startIntent = new Intent(context, VoiceMail2TextOfferPopupActivity.class);
            context.startActivity(startIntent);
        };
    }

    /**
     * Inflated without attaching, so the view is added by hand only when root is not null. The
     * whole banner and its discover button share one listener; close only hides the banner and
     * logs.
     */
    public void inflateBanner(Context context, LayoutInflater inflater, ViewGroup root) {
        View rootView = inflater.inflate(R.layout.od_vvm2text_banner_layout, root, false);
        if (root != null) {
            root.addView(rootView);
        }
        View.OnClickListener discoverListener = createDiscoverListener(context, root);
        rootView.findViewById(R.id.id_discover_btn).setOnClickListener(discoverListener);
        rootView.setOnClickListener(discoverListener);
        rootView.findViewById(R.id.id_close_btn).setOnClickListener(view -> {
            hideBanner(root);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.TRANSCRIPTION_BANNER_CLOSE);
        });
    }
}
