/*
 * Binds one contact row and reports taps on it. bind stores the contact's lookup Uri and id, and
 * onClick passes them, with the photo view, to the ContactsActionListener. firstOfSection is kept
 * after binding so that ContactsAdapter.resetHeaders can restore the header state later.
 */
package com.orange.phone.list.contacts;

import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;

/**
 * One row of the contacts list: the section letter, the photo and the name. A tap on the row
 * or the photo opens the contact.
 */
final class ContactViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TextView headerView;
    private final TextView nameView;
    /**
     * Package-visible so the adapter can load the avatar into it.
     */
    final ImageView photoView;
    private final ContactsActionListener listener;

    private Uri contactUri;
    private long contactId;
    boolean firstOfSection;

    ContactViewHolder(View view, ContactsActionListener listener) {
        super(view);
        this.listener = listener;
        headerView = (TextView) view.findViewById(R.id.contact_header);
        nameView = (TextView) view.findViewById(R.id.contact_name);
        photoView = (ImageView) view.findViewById(R.id.contact_photo);
        view.setOnClickListener(this);
        photoView.setOnClickListener(this);
    }

    void bind(String header, boolean firstOfSection, String name, Uri contactUri, long contactId) {
        this.contactUri = contactUri;
        this.contactId = contactId;
        this.firstOfSection = firstOfSection;
        headerView.setText(header);
        // INVISIBLE rather than GONE, so every row keeps the header's space and the names stay
        // aligned.
        headerView.setVisibility(firstOfSection ? View.VISIBLE : View.INVISIBLE);
        nameView.setText(name);
    }

    TextView getHeaderView() {
        return headerView;
    }

    @Override
    public void onClick(View view) {
        // Taps on the row and on the photo both end here and are both reported as onPhotoClick
        // with the photo view; with a null listener, taps are ignored.
        if (listener != null) {
            listener.onPhotoClick(photoView, contactUri, contactId);
        }
    }
}
