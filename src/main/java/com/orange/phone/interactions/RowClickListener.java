/*
 * Click handler for one adapter row that passes the position fixed at bind time to the adapter's
 * listener, doing nothing if there is none.
 */
package com.orange.phone.interactions;

import android.view.View;

class RowClickListener implements View.OnClickListener
{
    final PhoneNumberAdapter adapter;
    final int position;

    RowClickListener(PhoneNumberAdapter owner, int position)
    {
        this.adapter = owner;
        this.position = position;
    }

    @Override
    public void onClick(View arg0)
    {
        if (adapter.listener != null)
        {
            adapter.listener.onItemSelected(position);
        }
    }
}
