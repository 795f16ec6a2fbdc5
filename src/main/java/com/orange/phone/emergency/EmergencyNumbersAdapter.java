/*
 * Supplies the rows of the emergency number list. Each row shows an entry's name and number, plus
 * its icon decoded from imageResId and scaled to a square whose side is the emergency_image_size
 * dimension. Items are cast to EmergencyNumber, so the list must hold only that type. The row's
 * tag carries its entry so a click listener can recover it.
 */
package com.orange.phone.emergency;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import shared.ui.graphics.bitmap.util.BitmapScaler;

import com.orange.labs.dialler.R;

import java.util.List;

class EmergencyNumbersAdapter extends BaseAdapter {

    private List numbers;
    private Context context;
    private int imageSize;

    EmergencyNumbersAdapter(Context context, List emergencyNumberList) {
        this.context = context;
        this.numbers = emergencyNumberList;
        // Read once here, so each bind does not look the dimension up again.
        this.imageSize = context.getResources().getDimensionPixelSize(R.dimen.emergency_image_size);
    }

    @Override
    public int getCount() {
        return numbers.size();
    }

    @Override
    public Object getItem(int i) {
        return numbers.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids shift if the list changes.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        EmergencyNumber emergencyNumber =
                (EmergencyNumber) this.getItem(position);
        View rowView = convertView;
        // A recycled row is reused as is; only a missing row is inflated, with no parent.
        if (convertView == null) {
            LayoutInflater inflater =
                    (LayoutInflater) context.
                            getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            rowView = inflater.inflate(R.layout.emergency_number_list_item, null);
        }
        // The emergency numbers list item view displays the number name, the
        // number and the number associated icon
        TextView textEmergencyNumberName =
                rowView.findViewById(R.id.emergencyNumberItem_name);
        textEmergencyNumberName.setText(emergencyNumber.name);
        TextView textEmergencyNumber =
                rowView.findViewById(R.id.emergencyNumberItem_number);
        textEmergencyNumber.setText(emergencyNumber.number);
        ImageView imageEmergencyNumber =
                rowView.findViewById(R.id.emergencyNumberItem_image);
        // A fresh bitmap is decoded and scaled on every bind, including for recycled rows.
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), emergencyNumber.imageResId);
        bitmap = BitmapScaler.scale(bitmap, imageSize, imageSize);
        imageEmergencyNumber.setImageBitmap(bitmap);
        // EmergencyNumbersListActivity's click listener reads this tag to learn which entry was
        // tapped.
        rowView.setTag(emergencyNumber);
        return rowView;
    }
}
