/*
 * Binds PhoneItem rows into the chooser list, showing the number, its type label and a recent
 * marker, and forwards row taps to a listener through RowClickListener. Rows are recycled through
 * a RowViewHolder stored as the row's tag. setSelectedNumber rewrites the selected flags and
 * redraws, which is how CallDataLoadTask's result becomes visible.
 */
package com.orange.phone.interactions;

import android.content.Context;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.orange.labs.dialler.R;
import com.orange.phone.util.TextDirectionUtils;

import java.util.List;

class PhoneNumberAdapter extends ArrayAdapter<PhoneItem>
{
    PhoneItemSelectListener listener;

    PhoneNumberAdapter(FragmentActivity context, List<PhoneItem> bList, PhoneItemSelectListener listener)
    {
        super(context, R.layout.phonenumber_chooser_row, bList);
        this.listener = listener;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View row = convertView;
        RowViewHolder holder;

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Only a new row is inflated and has its three TextViews looked up; a recycled row reuses
        // the holder from its tag.
        if (row == null)
        {
            row = inflater.inflate(R.layout.phonenumber_chooser_row, null);

            holder = new RowViewHolder();

            holder.numberView = (TextView) row.findViewById(R.id.phonenumber_chooser_number);
            holder.typeView = (TextView) row.findViewById(R.id.phonenumber_chooser_type);
            holder.recentView = (TextView) row.findViewById(R.id.phonenumber_chooser_recent);

            row.setTag(holder);
        }
        else
        {
            holder = (RowViewHolder) row.getTag();
        }
        // Recycled rows must report their current position
        row.setOnClickListener(new RowClickListener(this, position));

        PhoneItem phone = (PhoneItem) getItem(position);

        if (phone != null)
        {
            holder.numberView.setText(phone.number);
            TextDirectionUtils.setAlignedTextDirection(holder.numberView, phone.number);
            // getTypeLabel uses phone.label when the type is custom, otherwise the standard label
            // for numberType.
            holder.typeView.setText(Phone.getTypeLabel(getContext().getResources(), (int)phone.numberType, phone.label).toString());

            // Both branches are needed because a recycled row may still show the marker from an
            // earlier item.
            if (phone.selected)
            {
                holder.recentView.setVisibility(View.VISIBLE);
            }
            else
            {
                holder.recentView.setVisibility(View.GONE);
            }
        }

        return row;
    }

    public void setSelectedNumber(String number)
    {
        for (int i = 0; i < getCount(); i++)
        {
            PhoneItem item = (PhoneItem) getItem(i);
            if (item != null)
            {
                // Every item is reassigned, so rows not equal to number lose any earlier flag;
                // e.g. rows 111 and 222 with number 222 leave only the second flagged, and a null
                // number clears them all.
                item.selected = item.number.equals(number);
            }
        }

        notifyDataSetChanged();
    }
}
