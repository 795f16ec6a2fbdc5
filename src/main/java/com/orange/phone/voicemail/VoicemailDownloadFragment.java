/*
 * Fragment that shows a prompt to download a voicemail app. The prompt's title includes the app's
 * alternative name, and its button logs an analytics event and opens the store page for the app id
 * kept in resources. Each CallLogListener2 callback forwards to a static helper, passing this
 * fragment.
 */
package com.orange.phone.voicemail;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.calllog.CallLogAdapter;
import com.orange.phone.calllog.CallLogFragmentHelper;
import com.orange.phone.calllog.CallLogHelper;
import com.orange.phone.calllog.CallLogListener2;
import com.orange.phone.util.AppStoreHelper;

public class VoicemailDownloadFragment extends Fragment implements CallLogListener2 {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached here; the fragment framework adds the returned view to container.
        View view = inflater.inflate(R.layout.voicemail_download_orange_vvm_fragment, container, false);

        final TextView title = (TextView) view.findViewById(R.id.voicemail_download_app_title);
        title.setText(getString(R.string.voicemail_download_app_title, new Object[]{getString(R.string.app_alternative_name)}));

        view.findViewById(R.id.voicemail_download_app).setOnClickListener(v -> {
            Analytics.getInstance().trackEvent(getContext(), CoreTag.Event.CLICK_DOWNLOAD_VVM_APP_FROM_VVM_TAB);
            // The context is fetched when the click happens rather than held from onCreateView.
            AppStoreHelper.openAppPage(getContext(), getString(R.string.orange_vvm_app_id));
        });

        return view;
    }

    @Override
    public void setSelectionActive(boolean show) {
        CallLogFragmentHelper.setVisible(this, show);
    }

    @Override
    public void startDeleteMode() {
        CallLogFragmentHelper.show(this);
    }

    @Override
    public void onShown() {
        CallLogHelper.show(this);
    }

    @Override
    public void exitDeleteMode() {
        CallLogFragmentHelper.hide(this);
    }

    @Override
    public void stopPlayback() {
        CallLogHelper.hide(this);
    }

    /**
     * hasItems and getAdapter return whatever the helper reports for this fragment; the fragment
     * holds no list state of its own.
     */
    @Override
    public boolean hasItems() {
        return CallLogFragmentHelper.isEnabled(this);
    }

    @Override
    public CallLogAdapter getAdapter() {
        return CallLogFragmentHelper.getInfo(this);
    }
}
