/*
 * Looks up call log entries for the numbers a chooser dialog offers, off the UI thread, then marks
 * the number of the first returned entry as selected. Each PhoneItem becomes a PhoneData carrying
 * only its number, and onPostExecute hands the loader's result to onCallDataLoaded on the UI
 * thread.
 */
package com.orange.phone.interactions;

import android.os.AsyncTask;

import com.orange.phone.contact.contactcard.CallData;
import com.orange.phone.contact.contactcard.ContactCardLoader;
import com.orange.phone.contact.contactcard.PhoneData;

import java.util.ArrayList;
import java.util.List;

final class CallDataLoadTask extends AsyncTask< List<PhoneItem>, Void, List<CallData> >
{
    final PhoneChooserDialog owner;

    CallDataLoadTask(PhoneChooserDialog owner)
    {
        super();
        this.owner = owner;
    }

    protected final List<CallData> buildCallData(List ... row)
    {
        // Only the first list passed to execute is used; calling execute with no argument throws
        // ArrayIndexOutOfBoundsException.
        List<PhoneItem> phoneItems = row[0];
        List<PhoneData> phoneDatas = new ArrayList<>();

        for(PhoneItem i : phoneItems)
        {
            phoneDatas.add(new PhoneData(0, 0, i.number, null, null, false, false, null, null));
        }

        return ContactCardLoader.getCallLogEntries(owner.getContext(), phoneDatas);
    }

    @Override
    protected List<CallData> doInBackground(List<PhoneItem> ... items)
    {
        return buildCallData(items);
    }

    @Override
    protected void onPostExecute(List<CallData> callData)
    {
        onCallDataLoaded(callData);
    }

    protected void onCallDataLoaded(List<CallData> callData)
    {
        // With an empty result no row is marked and the adapter is left as it was.
        if (callData.size() > 0)
        {
            String lastNumber = callData.get(0).getNumber();
            owner.phoneAdapter.setSelectedNumber(lastNumber);
        }
    }
}
