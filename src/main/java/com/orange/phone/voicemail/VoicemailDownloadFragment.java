package com.orange.phone.voicemail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.k;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.calllog.CallLogAdapter;
import com.orange.phone.calllog.CallLogFragmentHelper;
import com.orange.phone.calllog.CallLogHelper;
import com.orange.phone.calllog.CallLogTabListener;
import com.orange.phone.util.AppStoreHelper;

/**
 * Tab that asks the user to install the voicemail app from the store.
 */
public class VoicemailDownloadFragment extends k implements CallLogTabListener {

    @Override
    public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voicemail_download_orange_vvm_fragment, container, false);

        final TextView title = (TextView) view.findViewById(R.id.voicemail_download_app_title);
        // The title is filled in with the app's alternative name.
        title.setText(a(R.string.voicemail_download_app_title, new Object[]{f(R.string.app_alternative_name)}));

        view.findViewById(R.id.voicemail_download_app).setOnClickListener(v -> {
            Analytics.getInstance().trackEvent(r(), CoreTag.Event.CLICK_DOWNLOAD_VVM_APP_FROM_VVM_TAB);
            // Opens the store page for the app id held in resources.
            AppStoreHelper.openAppPage(r(), f(R.string.orange_vvm_app_id));
        });

        return view;
    }

    @Override
    public void setVisibilityState(boolean show) {
        CallLogFragmentHelper.setVisibilityState(this, show);
    }

    @Override
    public void refreshContent() {
        CallLogFragmentHelper.refreshContent(this);
    }

    @Override
    public void onTabSelected() {
        CallLogHelper.onTabSelected(this);
    }

    @Override
    public void onTabUnselected() {
        CallLogFragmentHelper.onTabUnselected(this);
    }

    @Override
    public void onTabHidden() {
        CallLogHelper.onTabHidden(this);
    }

    @Override
    public boolean isReady() {
        return CallLogFragmentHelper.isReady(this);
    }

    @Override
    public CallLogAdapter getCallLogAdapter() {
        return CallLogFragmentHelper.getCallLogAdapter(this);
    }
}
