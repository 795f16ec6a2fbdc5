/*
 * A contact note whose text can be expanded and collapsed by tapping, shown in its own text style
 * and colour.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.orange.labs.dialler.R;

public class NoteData extends TextData {
    public static final Parcelable.Creator<NoteData> CREATOR = new NoteDataCreator();

    @Override
    void bind(ContactInfoViewHolder viewHolder) {
        // Tapping collapses the note to two lines or opens it to every line. Any line limit other
        // than 2 counts as expanded, so the first tap then collapses it.
        View.OnClickListener toggleExpandCollapse = v -> {
            if (viewHolder.primaryInfo.getMaxLines() == 2) {
                viewHolder.primaryInfo.setMaxLines(Integer.MAX_VALUE);
            } else {
                viewHolder.primaryInfo.setMaxLines(2);
            }
        };

        // Hands the toggle to the base binding, then sets it again on the row and on the text, so
        // a tap on either one toggles the note.
        bind(viewHolder, toggleExpandCollapse, null);

        viewHolder.view.setOnClickListener(toggleExpandCollapse);
        viewHolder.primaryInfo.setOnClickListener(toggleExpandCollapse);

        // Customize view
        viewHolder.primaryInfo.setTextAppearance(R.style.Text10);
        // Called after setTextAppearance, because the text appearance also sets a colour and would
        // replace this one.
        viewHolder.primaryInfo.setTextColor(
                viewHolder.view.getContext().getResources().getColor(R.color.cfont_03, null));    }

    NoteData(String text, String description) {
        super(text, description);
    }

    NoteData(Parcel in) {
        super(in);
    }

    @Override
    int getIconResource() {
        return R.drawable.ic_description;
    }
}
