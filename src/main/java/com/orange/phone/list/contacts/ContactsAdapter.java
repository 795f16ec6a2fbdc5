/*
 * Shows a contacts cursor as RecyclerView rows. It keeps a ContactsSectionIndexer, built from the
 * cursor's index extras, that labels each row and answers getSections and getPositionForSection.
 * updateCursor must be called before rows are bound, because onBindViewHolder reads the cursor
 * directly; until then getItemCount reports zero. Every holder created is remembered so that
 * resetHeaders can reach the rows.
 */
package com.orange.phone.list.contacts;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.avatar.AvatarLoader;
import com.orange.phone.avatar.AvatarOptions;
import com.orange.phone.avatar.ContactAvatar;

import java.util.HashSet;
import java.util.Set;

/**
 * Adapter of the contacts list. It reads the rows of {@link ContactsLoader} or
 * {@link GroupMembersLoader} (id, name, photo id, photo uri, lookup key) and the alphabet index
 * the contacts provider adds to the cursor.
 */
final class ContactsAdapter extends RecyclerView.Adapter<ContactViewHolder> {

    private final Context context;
    private final ContactsActionListener listener;
    /**
     * Holds every holder ever created, recycled ones included; the set only grows.
     */
    private final Set<ContactViewHolder> holders = new HashSet<>();
    private final int photoSize;

    private Cursor cursor;
    /**
     * Starts empty, so section calls made before the first cursor find no sections instead of a
     * null indexer.
     */
    private ContactsSectionIndexer indexer = new ContactsSectionIndexer(new String[0], new int[0]);

    ContactsAdapter(Context context, ContactsActionListener listener) {
        this.context = context;
        this.listener = listener;
        this.photoSize = context.getResources().getDimensionPixelSize(R.dimen.contact_photo_size);
    }

    void updateCursor(Cursor cursor) {
        this.cursor = cursor;
        Bundle extras = cursor.getExtras();
        // If the titles or the counts are missing, an empty indexer is used, and the list still
        // shows but without sections.
        String[] titles = extras == null ? null
                : extras.getStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES);
        int[] counts = extras == null ? null
                : extras.getIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS);
        indexer = titles != null && counts != null
                ? new ContactsSectionIndexer(titles, counts)
                : new ContactsSectionIndexer(new String[0], new int[0]);
        notifyDataSetChanged();
    }

    @Override
    public ContactViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ContactViewHolder holder = new ContactViewHolder(
                LayoutInflater.from(context).inflate(R.layout.contact_row, parent, false), listener);
        holders.add(holder);
        return holder;
    }

    @Override
    public void onBindViewHolder(ContactViewHolder holder, int position) {
        // Columns are read by position: 0 id, 1 name, 2 photo id, 3 photo uri, 4 lookup key. The
        // loader's projection must keep this order.
        cursor.moveToPosition(position);
        long contactId = cursor.getLong(0);
        String name = cursor.getString(1);
        long photoId = cursor.getLong(2);
        String photoUri = cursor.getString(3);
        Uri contactUri = ContactsContract.Contacts.getLookupUri(contactId, cursor.getString(4));

        String label = getSectionLabel(position);
        // A row shows its letter only when its label differs from the row above; labels A, A, B
        // put headers on rows 0 and 2.
        boolean firstOfSection = position == 0 || !label.equals(getSectionLabel(position - 1));
        holder.bind(label, firstOfSection, name, contactUri, contactId);

        ContactAvatar avatar = ContactAvatar.create(context, false, null, null, false, false, null,
                null, !TextUtils.isEmpty(name), name, null, false);
        // A missing photo uri is passed as null instead of being parsed.
        AvatarLoader.getInstance(context).loadAvatar(holder.photoView,
                photoUri == null ? null : Uri.parse(photoUri), photoId, avatar,
                new AvatarOptions(true, photoSize));
    }

    @Override
    public int getItemCount() {
        // A closed cursor counts as empty, so a cursor the loader has released is never read.
        return cursor == null || cursor.isClosed() ? 0 : cursor.getCount();
    }

    String getSectionLabel(int position) {
        return indexer.getLabelForPosition(position);
    }

    String[] getSections() {
        return indexer.getSectionNames();
    }

    int getPositionForSection(int section) {
        return indexer.getPositionForSection(section);
    }

    /**
     * Shows again the letter of every row that starts a section, after the sticky header hid
     * some of them.
     */
    void resetHeaders() {
        for (ContactViewHolder holder : holders) {
            holder.getHeaderView().setVisibility(holder.firstOfSection
                    ? android.view.View.VISIBLE : android.view.View.INVISIBLE);
        }
    }
}
