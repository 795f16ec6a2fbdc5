package com.orange.phone.account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.telecom.PhoneAccountHandle;

import com.orange.incallui.InCallPresenter;
import com.orange.labs.dialler.R;
import com.orange.phone.calllog.CallLogUtils;

/**
 * Shown over any screen when a call waits for its account: the choice goes to the in-call
 * presenter, and cancelling disconnects the waiting call.
 */
public class SelectAccountActivity extends Activity {

    private static final String EXTRA_HANDLE = "EXTRA_HANDLE";
    private static final String EXTRA_FROM_DIALER = "EXTRA_FROM_DIALER";

    public static Intent createIntent(Context context, Uri handle, boolean fromDialer) {
        Intent intent = new Intent(context, SelectAccountActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
        intent.putExtra(EXTRA_HANDLE, handle);
        intent.putExtra(EXTRA_FROM_DIALER, fromDialer);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState != null) {
            // The restored chooser lost its listener with the old activity: it is shown anew.
            getFragmentManager().beginTransaction().remove(getFragmentManager().findFragmentByTag("SelectAccountTag")).commit();
        }
        Uri handle = getIntent().getParcelableExtra(EXTRA_HANDLE);
        // A call placed from another app names its number, since the user did not just type it.
        CharSequence title = null;
        if (!getIntent().getBooleanExtra(EXTRA_FROM_DIALER, false) && handle != null) {
            title = getString(R.string.selectAccount_callNumber_title, handle.getSchemeSpecificPart());
        }
        SelectAccountDialogFragment.newInstance(R.string.generic_selectPhone_popup_title, title,
                CallLogUtils.getCallCapableAccounts(this),
                new SelectAccountDialogFragment.SelectAccountListener() {
                    @Override
                    public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
                        InCallPresenter.getInstance().selectAccountListener.onAccountSelected(selectedAccountHandle);
                        finish();
                    }

                    @Override
                    public void onAccountSelectionCancelled() {
                        InCallPresenter.getInstance().selectAccountListener.onAccountSelectionCancelled();
                        finish();
                    }
                }).show(getFragmentManager(), "SelectAccountTag");
    }
}
