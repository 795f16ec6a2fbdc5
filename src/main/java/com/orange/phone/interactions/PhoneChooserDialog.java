/*
 * Shows a dialog listing a contact's phone numbers and places a call to the one the user taps.
 * Static entry points store the call callback, companion config and set-primary flag in static
 * fields, then create the fragment with the number list and pro-mode flag as arguments.
 * onCreateDialog builds the list and, outside pro mode, starts a CallDataLoadTask that later
 * highlights a number through phoneAdapter. A row tap comes back through onItemSelected, which may
 * start a primary-number update and then calls CallLauncher.placeCall.
 */
package com.orange.phone.interactions;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.orange.companion.CompanionPlugin;
import com.orange.labs.dialler.R;
import com.orange.phone.contact.ContactUpdateService;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.util.CallCallback;
import com.orange.phone.widget.ListViewWithMaxHeight;

import java.util.ArrayList;

public class PhoneChooserDialog extends DialogFragment implements DialogInterface.OnClickListener, DialogInterface.OnDismissListener, PhoneItemSelectListener
{
    /**
     * Static, so every showDialog call overwrites it for all instances and only the most recently
     * stored callback is used.
     */
    private static CallCallback callback;

    static final String TAG = CallLauncher.class.getSimpleName();

    protected Dialog2 dialog;
    protected PhoneNumberAdapter phoneAdapter;
    protected CheckBox setPrimaryBox;

    protected static boolean showSetPrimary = true;
    /**
     * When non-null it takes precedence over callback in onItemSelected.
     */
    protected static CompanionPlugin companionConfig = null;

    public static void show(FragmentManager fm, ArrayList<PhoneItem> choiceList, CallCallback callback)
    {
        showDialog(fm, choiceList, callback, false, null, true);
    }

    @Override
    public void onItemSelected(int selected)
    {
        // selected is the adapter position that RowClickListener captured when the row was bound.
        PhoneItem phoneItem = (PhoneItem) phoneAdapter.getItem(selected);
        if (phoneItem != null)
        {
            Activity activity = getActivity();
            // Only when the box is checked is the contact's id sent to ContactUpdateService, and
            // that happens before the call is placed.
            if (setPrimaryBox.isChecked())
            {
                activity.startService(ContactUpdateService.createIntent(activity, phoneItem.contactId));
            }

            if (PhoneChooserDialog.companionConfig != null)
                CallLauncher.placeCall(activity, phoneItem.number, PhoneChooserDialog.companionConfig);
            else
                CallLauncher.placeCall(activity, phoneItem.number, PhoneChooserDialog.callback);

            dialog.dismiss();
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState)
    {
        int maxListViewHeight;
        final FragmentActivity activity = getActivity();
        // These arguments are set by showDialog; requireArguments throws IllegalStateException if
        // the fragment was created without them.
        final ArrayList<PhoneItem> phoneList = this.requireArguments().getParcelableArrayList("phoneList");
        final boolean searchForProMode = this.requireArguments().getBoolean("searchForProMode");

        phoneAdapter = new PhoneNumberAdapter(activity, phoneList, this);

        DialogBuilder builder = new DialogBuilder(activity);

        builder.setTitle(R.string.generic_selectNumber_popup_title);
        builder.setContentLayout(R.layout.phonenumber_chooser_dialog);
        builder.prepare();

        dialog = builder.build();
        dialog.show();

        View dialogView = dialog.getCustomView();
        this.setPrimaryBox = (CheckBox) dialogView.findViewById(R.id.setPrimary);
        // The set-primary box is made visible only outside pro mode and when showSetPrimary is
        // true; otherwise the separator view is hidden instead.
        if ( searchForProMode || !showSetPrimary )
        {
            dialogView.findViewById(R.id.viewline_separator).setVisibility(View.GONE);
        }
        else
        {
            this.setPrimaryBox.setVisibility(View.VISIBLE);
        }

        ListViewWithMaxHeight phoneListView = (ListViewWithMaxHeight) dialogView.findViewById(R.id.phonenumber_chooser_list);
        phoneListView.setFocusable(false);
        // Caps the list at the screen height minus a vertical padding, e.g. a 1920 px screen and a
        // 200 px padding give a 1720 px maximum.
        maxListViewHeight = activity.getResources().getDisplayMetrics().heightPixels - (int) getResources().getDimension( R.dimen.phone_chooser_vertical_padding);
        phoneListView.setMaxHeight(maxListViewHeight);
        phoneListView.setAdapter(phoneAdapter);

        // The call log lookup, and so the recent-number marker, runs only outside pro mode.
        if (!searchForProMode)
        {
            CallDataLoadTask callData = new CallDataLoadTask(this);
            callData.execute(phoneList);
        }

        return dialog;
    }



    public static void showWithConfig(FragmentManager fm, ArrayList<PhoneItem> choiceList, CompanionPlugin companionConfig, boolean showSetPrimary)
    {
        showDialog(fm, choiceList, null, false, companionConfig, false);
    }


    private static void showDialog(FragmentManager fm, ArrayList<PhoneItem> choiceList, CallCallback callback, boolean searchForProMode, CompanionPlugin companionConfig, boolean showSetPrimary)
    {
        PhoneChooserDialog.callback = callback;
        PhoneChooserDialog.companionConfig = companionConfig;
        PhoneChooserDialog.showSetPrimary = showSetPrimary;

        PhoneChooserDialog dialog = new PhoneChooserDialog();

        Bundle args = new Bundle();
        args.putParcelableArrayList("phoneList", choiceList );
        args.putBoolean("searchForProMode", searchForProMode);
        // The dialog is only attached when the fm.isStateSaved() check is false; the static fields are set
        // either way.
        if (!fm.isStateSaved())
        {
            dialog.setArguments(args);
            dialog.show(fm, TAG);
        }
    }

    public void onClick(DialogInterface dialog, int which)
    {
    }
}
