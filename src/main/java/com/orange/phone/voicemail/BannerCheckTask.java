/*
 * Runs the voicemail transcription banner check off the UI thread. The background step turns a
 * NOT_SHOWN status into TO_BE_SHOWN and asks BannerStatusManager whether the banner is due. The
 * context comes back only when the banner is due and the context is a DialtactsActivity.
 * onPostExecute then refreshes that activity's favorites list on the UI thread.
 */
package com.orange.phone.voicemail;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.DialtactsActivity;

class BannerCheckTask extends AsyncTask {

    @Override
    protected Object doInBackground(Object[] params) {
        return checkBannerInBackground((Context[]) params);
    }

    protected Context checkBannerInBackground(Context... paramArrayOfContext) {
        Context context = paramArrayOfContext[0];
        BannerStatusManager bannerStatusManager = BannerStatusManager.getInstance();
        // Any status other than NOT_SHOWN ends the check with no result. Only NOT_SHOWN is
        // promoted, and later runs stop here.
        if (bannerStatusManager.getStatus() != VoiceMail2TextBannerManager$BannerStatus.NOT_SHOWN) {
            return null;
        }
        if (bannerStatusManager.getStatus() == VoiceMail2TextBannerManager$BannerStatus.NOT_SHOWN) {
            bannerStatusManager.setStatus(VoiceMail2TextBannerManager$BannerStatus.TO_BE_SHOWN);
        }
        if (!BannerStatusManager.shouldShowBanner(context) || !(context instanceof DialtactsActivity)) {
            return null;
        }
        return context;
    }

    @Override
    protected void onPostExecute(Object result) {
        showDialtactsBanner((Context) result);
    }

    /**
     * A null result, from any failed check, leaves the activity untouched.
     */
    protected void showDialtactsBanner(Context ctx) {
        if (ctx != null) {
            ((DialtactsActivity) ctx).refreshFavoritesList();
        }
    }
}
