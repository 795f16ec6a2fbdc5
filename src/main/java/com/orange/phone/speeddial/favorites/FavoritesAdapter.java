/*
 * Keeps the ordered list of favorite contacts for the speed-dial grid. The list is loaded from a
 * contacts cursor, sorted by each entry's pinned slot and written back to the contacts provider as
 * starred plus 1-based pinned positions. Drag callbacks drive the list: onDragStart swaps the
 * dragged favorite for a shared placeholder, onDragOver moves that placeholder (or inserts one for
 * a suggested frequent contact), and onDragEnd either commits the reorder or adds the suggested
 * contact. While a drag is in progress new cursors are ignored, so reloads do not overwrite the
 * preview.
 */
package com.orange.phone.speeddial.favorites;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.LongSparseArray;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.avatar.AvatarLoader;
import com.orange.phone.avatar.AvatarOptions;
import com.orange.phone.avatar.ContactAvatar;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.list.ContactEntry;
import com.orange.phone.provider.NotFavoritesDbHelper;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.speeddial.FavoriteCheckListener;
import com.orange.phone.speeddial.DragListener;
import com.orange.phone.speeddial.SpeedDialAdapter;
import com.orange.phone.speeddial.SpeedDialViewHolder2;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.ContactCardUtils;
import com.orange.phone.util.TextDirectionUtils;

import lib.contacts.common.list.ContactProjections;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;
import java.util.PriorityQueue;

public class FavoritesAdapter extends RecyclerView.Adapter implements DragListener {
    private static final UriMatcher URI_MATCHER = new UriMatcher(-1);
    static {
        URI_MATCHER.addURI(ContactsContract.RawContacts.CONTENT_URI.getAuthority(), ContactsContract.RawContacts.CONTENT_URI.getPath().substring(1) + "/*", 1000);
    }
    /**
     * Entries in display order; during a drag it may hold ContactEntry.PLACEHOLDER.
     */
    private ArrayList favorites;
    /**
     * Held weakly. release() nulls this reference, and only addContactFromUri checks for that, so
     * release must come after every other call.
     */
    private WeakReference contextRef;
    private AvatarLoader changeListener;
    private SpeedDialAdapter speedDialListener;
    private FavoriteCheckListener favoritesListener;
    private Cursor cursor;
    /**
     * Set by applyPendingMove to the contact just dropped, and consumed by removeDraggedContact,
     * which deletes it from the favorites.
     */
    private ContactEntry removedContact;
    private ContactEntry draggedContact;
    /**
     * A frequent contact being dragged into the favorites; when it is set, onDragEnd adds a
     * contact instead of reordering.
     */
    private ContactEntry suggestedContact;
    /**
     * While true, setCursor ignores new cursors.
     */
    private boolean dragging;
    private boolean favoriteDragging;
    private int lookupKeyColumn;
    private int photoUriColumn;
    private int displayNameColumn;
    private int timesContactedColumn;
    private int starredColumn;
    private int phoneNumberColumn;
    private int phoneTypeColumn;
    private int phoneLabelColumn;
    private int pinnedColumn;
    private int contactIdColumn;
    /**
     * targetPosition is the dragged favorite's original index; sourcePosition is where its
     * placeholder currently sits, and -1 between drags.
     */
    private int targetPosition = -1;
    private int sourcePosition = -1;
    private final SphereManager settingsStore;
    /**
     * Orders by pinned value, then by name, so entries claiming the same slot are placed
     * alphabetically.
     */
    private final Comparator pinnedComparator = (Comparator<ContactEntry>) (t0, t1) -> ComparisonChain.start().compare(t0.pinned, t1.pinned).compare(t0.name, t1.name).result();

    public FavoritesAdapter(SpeedDialAdapter speedDialAdapter, Context context) {
        this.speedDialListener = speedDialAdapter;
        this.contextRef = new WeakReference(context);
        this.favorites = new ArrayList();
        this.initColumnIndices();
        this.settingsStore = SphereManager.getInstance();
    }

    /**
     * Builds one entry from the current row using the fixed column indices, so both the cursor
     * from setCursor and the query in addContactById must place their columns at those positions.
     * The name fallback and the phone label need a live context and stay unset without one. The
     * lookup URI combines lookup key and contact id, and buildPinnedUpdates writes pins to it.
     */
    private ContactEntry readContact(Cursor cursor) {
        Uri uri;
        long j = cursor.getLong(this.contactIdColumn);
        String string = cursor.getString(this.photoUriColumn);
        String string2 = cursor.getString(this.lookupKeyColumn);
        int i = cursor.getInt(this.pinnedColumn);
        String string3 = cursor.getString(this.displayNameColumn);
        boolean z = cursor.getInt(this.timesContactedColumn) > 0;
        boolean z2 = cursor.getInt(this.starredColumn) > 0;
        ContactEntry contactEntry = new ContactEntry();
        contactEntry.contactId = j;
        Context context = (Context) this.contextRef.get();
        if (context != null) {
            if (TextUtils.isEmpty(string3)) {
                string3 = context.getResources().getString(R.string.missing_name);
            }
            contactEntry.name = string3;
        }
        if (string != null) {
            uri = Uri.parse(string);
        } else {
            uri = null;
        }
        contactEntry.photoUri = uri;
        contactEntry.lookupKey = string2;
        contactEntry.lookupUri = ContentUris.withAppendedId(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, contactEntry.lookupKey), j);
        contactEntry.isHidden = z;
        contactEntry.isStarred = z2;
        int i2 = cursor.getInt(this.phoneTypeColumn);
        String string4 = cursor.getString(this.phoneLabelColumn);
        if (context != null) {
            contactEntry.label = (String) ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), i2, string4);
        }
        contactEntry.phoneNumber = cursor.getString(this.phoneNumberColumn);
        contactEntry.pinned = i;
        return contactEntry;
    }

    /**
     * Rebuilds the list from the whole cursor, starting from before the first row, then sorts by
     * pinned slot and refreshes every item.
     */
    private void loadContacts(Cursor cursor) {
        this.favorites.clear();
        cursor.moveToPosition(-1);
        LongSparseArray longSparseArray = new LongSparseArray(cursor.getCount());
        // Reading stops at the first row whose times-contacted column is below 1; later rows are
        // skipped even if they would qualify.
        while (cursor.moveToNext() && cursor.getInt(this.timesContactedColumn) >= 1) {
            long j = cursor.getLong(this.contactIdColumn);
            // A contact can span several rows. The first row creates the entry. A later row for an
            // unstarred contact clears its label and number, while a starred contact keeps the
            // first row's values.
            ContactEntry contactEntry = (ContactEntry) longSparseArray.get(j);
            if (contactEntry != null) {
                if (!contactEntry.isStarred) {
                    contactEntry.label = null;
                    contactEntry.phoneNumber = null;
                }
            } else {
                ContactEntry readContact = this.readContact(cursor);
                this.favorites.add(readContact);
                longSparseArray.put(j, readContact);
            }
        }
        this.sortByPinned(this.favorites);
        this.notifyDataSetChanged();
    }

    // Column positions in the favorites cursor
    private void initColumnIndices() {
        this.lookupKeyColumn = 4;
        this.photoUriColumn = 3;
        this.displayNameColumn = 1;
        this.timesContactedColumn = 2;
        this.phoneNumberColumn = 5;
        this.phoneTypeColumn = 6;
        this.phoneLabelColumn = 7;
        this.starredColumn = 8;
        this.pinnedColumn = 9;
        this.contactIdColumn = 10;
    }

    /**
     * Commits a favorite reorder at drag end by putting the dragged contact in the placeholder's
     * slot. Example: dragging index 2 to 0 leaves the placeholder at 0, so source 0 differs from
     * target 2; entry 0 becomes the contact and the new pins are persisted. Dropping back at 2
     * swaps the placeholder out at the same index without any provider write. In both cases the
     * contact is kept in removedContact for a later removeDraggedContact.
     */
    private void applyPendingMove() {
        boolean z;
        if (this.draggedContact != null && this.sourcePosition != -1) {
            this.removedContact = this.draggedContact;
            boolean isValid = this.isValidPosition(this.sourcePosition);
            if (isValid && this.sourcePosition != this.targetPosition) {
                this.favorites.set(this.sourcePosition, this.draggedContact);
                z = true;
                this.notifyDataSetChanged();
            } else {
                if (isValid) {
                    this.favorites.remove(this.sourcePosition);
                    this.favorites.add(this.targetPosition, this.draggedContact);
                    this.notifyDataSetChanged();
                }
                z = false;
            }
            if (z) {
                this.applyPendingChanges();
            }
            this.draggedContact = null;
        }
    }

    /**
     * Renumbers the pins to match list order and sends them to the contacts provider as one batch.
     * Remote and operation failures are ignored, so the in-memory pinned values, already changed
     * by buildPinnedUpdates, can differ from the provider.
     */
    private void applyPendingChanges() {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return;
        }
        try {
            ArrayList updates = buildPinnedUpdates(this.favorites);
            if (!updates.isEmpty()) {
                context.getContentResolver().applyBatch("com.android.contacts", updates);
            }
        } catch (RemoteException | OperationApplicationException unused) {
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        bindViewHolder((FavoriteViewHolder) viewHolder, i);
    }

    @Override
    public long getItemId(int i) {
        // Ids are positions, so an id does not follow its contact when the list is reordered.
        return i;
    }

    public void release() {
        this.speedDialListener = null;
        this.contextRef = null;
    }

    /**
     * Deletes the contact recorded by applyPendingMove. It is blacklisted for the current sphere
     * id when it has a lookup key, then removed, and the remaining pins are renumbered and
     * persisted. Does nothing when no contact is recorded.
     */
    void removeDraggedContact() {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return;
        }
        if (this.removedContact != null) {
            boolean isBlacklisted = false;
            if (this.removedContact.lookupKey != null) {
                isBlacklisted = NotFavoritesDbHelper.getInstance(context).blacklistContact(context, this.removedContact.lookupKey, this.settingsStore.getId2());
            }
            this.favorites.remove(this.removedContact);
            this.applyPendingChanges();
            this.notifyDataSetChanged();
            // An emptied list asks the speed-dial adapter to refresh, unless blacklisting reported
            // true.
            if (this.favorites.isEmpty() && !isBlacklisted) {
                this.speedDialListener.updateItems();
            }
            this.removedContact = null;
        }
    }

    private boolean isValidPosition(int i) {
        return i >= 0 && i < this.favorites.size();
    }

    @Override
    public FavoriteViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Requires a live context; it is cast and used here without a null check.
        View inflate = ((LayoutInflater) ((Context) this.contextRef.get()).getSystemService("layout_inflater")).inflate(R.layout.od_speed_dial_favorites_item, viewGroup, false);
        return new FavoriteViewHolder(inflate, this.favoritesListener);
    }

    public void setFavoritesListener(FavoriteCheckListener favoritesListener) {
        this.favoritesListener = favoritesListener;
    }

    /**
     * The tag is set before the context check, so the cell carries its entry even when binding
     * stops early. The first display size sets the card width, and the second sets the square
     * avatar frame. Placeholders hide the secondary button and sub image with visibility 4
     * (View.INVISIBLE), which keeps their space. setChangeListener must run before any bind,
     * because the avatar loader is used without a check.
     */
    public void bindViewHolder(FavoriteViewHolder favoriteViewHolder, int i) {
        ContactEntry contactEntry = (ContactEntry) this.favorites.get(i);
        favoriteViewHolder.itemView.setTag(contactEntry);
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return;
        }
        Pair favoriteDisplaySizes = UserSettingsManager.getInstance().getFavoriteDisplaySizes();
        int intValue = ((Integer) favoriteDisplaySizes.first).intValue();
        int intValue2 = ((Integer) favoriteDisplaySizes.second).intValue();
        ViewGroup.LayoutParams layoutParams = favoriteViewHolder.cardView.getLayoutParams();
        layoutParams.width = intValue;
        favoriteViewHolder.cardView.setLayoutParams(layoutParams);
        ViewGroup.LayoutParams layoutParams2 = favoriteViewHolder.imageLayout.getLayoutParams();
        layoutParams2.width = intValue2;
        layoutParams2.height = intValue2;
        favoriteViewHolder.imageLayout.setLayoutParams(layoutParams2);
        favoriteViewHolder.nameView.setText(contactEntry.name);
        TextDirectionUtils.setTextDirectionForNumber(favoriteViewHolder.nameView, contactEntry.name);
        favoriteViewHolder.phoneTypeView.setText(contactEntry.label);
        favoriteViewHolder.secondaryButton.setVisibility(contactEntry.isPlaceholder ? 4 : View.VISIBLE);
        favoriteViewHolder.subImage.setVisibility(contactEntry.isPlaceholder ? 4 : View.VISIBLE);
        ContactAvatar create = ContactAvatar.fromNames(contactEntry.name, contactEntry.phoneNumber);
        AvatarOptions avatarOptions = new AvatarOptions(true, favoriteViewHolder.cardView.getWidth());
        this.changeListener.loadAvatar(favoriteViewHolder.contactImage, contactEntry.photoUri, 0L, create, avatarOptions);
        favoriteViewHolder.imageLayout.setContentDescription(context.getString(R.string.recents_callLogItem_callContact_contentDescription, contactEntry.name));
    }

    @Override
    public int getItemCount() {
        ArrayList list = this.favorites;
        if (list == null) {
            return 0;
        }
        return list.size();
    }

    /**
     * Returns null when given the cursor already held; otherwise it returns the previous cursor.
     * The previous cursor is returned even when setCursor rejects the new one (during a drag, or
     * when it is null or closed), and in that case the field still refers to that previous cursor.
     */
    public Cursor swapCursor(Cursor cursor) {
        Cursor cursor2 = this.cursor;
        if (cursor2 == cursor) {
            return null;
        }
        setCursor(cursor);
        return cursor2;
    }

    /**
     * Reads the first phone row of the contact and inserts it at i, or appends it when i is
     * negative; i must not exceed the list size. It then unblacklists for the current sphere,
     * using the suggested contact's lookup key while one is set, and persists the renumbered pins.
     * A null or empty result adds nothing.
     */
    private void addContactById(long j, int i) {
        Context context = (Context) this.contextRef.get();
        if (context == null) {
            return;
        }
        Cursor query = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, ContactProjections.COLUMNS_PHONE_ONLY, "contact_id = ?", new String[]{String.valueOf(j)}, null);
        if (query != null) {
            try {
                if (query.moveToFirst()) {
                    ContactEntry readContact = readContact(query);
                    if (i >= 0) {
                        this.favorites.add(i, readContact);
                    } else {
                        this.favorites.add(readContact);
                    }
                    String str = (this.suggestedContact != null ? this.suggestedContact : readContact).lookupKey;
                    NotFavoritesDbHelper.getInstance(context).unblacklistContact(context, str, this.settingsStore.getId2());
                    this.applyPendingChanges();
                }
            } catch (Throwable th) {
                try {
                    throw th;
                } finally {
                    if (query != null) {
                        try {
                            query.close();
                        } catch (Throwable th2) {
                            th.addSuppressed(th2);
                        }
                    }
                }
            }
        }
        // The normal path closes the query here.
        if (query != null) {
            query.close();
        }
    }

    /**
     * Moves the placeholder from sourcePosition to i and animates the move. Example: with the
     * placeholder at 3 and i = 1, index 3 is removed, the placeholder is inserted at 1 and
     * sourcePosition becomes 1. The shared placeholder takes the dragged contact's id. Nothing
     * happens without a dragged contact or when either index is out of range.
     */
    private void previewDropAt(int i) {
        if (this.draggedContact != null && this.isValidPosition(this.sourcePosition) && this.isValidPosition(i)) {
            this.favorites.remove(this.sourcePosition);
            int i2 = this.sourcePosition;
            this.sourcePosition = i;
            this.favorites.add(i, ContactEntry.PLACEHOLDER);
            ContactEntry.PLACEHOLDER.contactId = this.draggedContact.contactId;
            this.notifyItemMoved(i2, i);
        }
    }

    /**
     * Records the favorite at i as dragged and replaces it in place with the placeholder
     * (previewDropAt with i at both ends). It then rebinds that cell so it draws as a placeholder.
     * An index of -1 from indexOf is ignored.
     */
    private void startDrag(int i) {
        if (this.isValidPosition(i)) {
            this.draggedContact = (ContactEntry) this.favorites.get(i);
            this.targetPosition = i;
            this.sourcePosition = i;
            this.previewDropAt(i);
            this.notifyItemChanged(i);
        }
    }

    private void setDragging(boolean z) {
        this.dragging = z;
        this.favoriteDragging = z;
    }

    /**
     * Gives each entry its 1-based position as its pinned value. It emits an update setting
     * starred and pinned only for entries whose value changed and that have a lookup URI. Example:
     * pins [1, 3, 2] become [1, 2, 3], which yields two operations. Entries without a URI are
     * still renumbered in memory.
     */
    private ArrayList buildPinnedUpdates(ArrayList arrayList) {
        ArrayList operations = Lists.newArrayList();
        for (int i = 0; i < arrayList.size(); i++) {
            ContactEntry contactEntry = (ContactEntry) arrayList.get(i);
            int i2 = i + 1;
            if (contactEntry.pinned != i2) {
                contactEntry.pinned = i2;
                Uri uri = contactEntry.lookupUri;
                if (uri != null) {
                    ContentValues contentValues = new ContentValues(2);
                    contentValues.put("starred", true);
                    contentValues.put("pinned", i2);
                    operations.add(ContentProviderOperation.newUpdate(uri).withValues(contentValues).build());
                }
            }
        }
        return operations;
    }

    /**
     * Ignored while dragging and for null or closed cursors, so the current list stays.
     */
    public void setCursor(Cursor cursor) {
        if (!this.dragging && cursor != null && !cursor.isClosed()) {
            this.cursor = cursor;
            loadContacts(cursor);
        }
    }

    public void setChangeListener(AvatarLoader loader) {
        this.changeListener = loader;
    }

    // Pinned entries take their pinned slot, unpinned ones fill the gaps, leftovers go last
    private void sortByPinned(ArrayList arrayList) {
        // PriorityQueue rejects a capacity below 1, hence the floor for an empty list.
        int max = Math.max(arrayList.size(), 1);
        PriorityQueue priorityQueue = new PriorityQueue(max, this.pinnedComparator);
        List linkedList = new LinkedList();
        int size = arrayList.size();
        // Zero means unpinned; entries with a negative pin are dropped from the list altogether.
        for (int i = 0; i < size; i++) {
            ContactEntry contactEntry = (ContactEntry) arrayList.get(i);
            int i2 = contactEntry.pinned;
            if (i2 == 0) {
                linkedList.add(contactEntry);
            } else if (i2 > -1) {
                priorityQueue.add(contactEntry);
            }
        }
        int max2 = priorityQueue.size() + linkedList.size();
        arrayList.clear();
        int position = 1;
        // Example: A pinned 2, B and D unpinned, C pinned 5. Slot 1 takes B, slot 2 takes A and
        // slot 3 takes D. At slot 4 C's pin is still too high and no unpinned entry is left, so
        // nothing is added. C is then appended last with its pin reset to 0, giving B, A, D, C.
        // Two entries pinned 1 land in slots 1 and 2, and the second is renumbered to 2.
        while (position < max2 + 1) {
            if (priorityQueue.isEmpty() || ((ContactEntry) priorityQueue.peek()).pinned > position) {
                if (!linkedList.isEmpty()) {
                    arrayList.add(linkedList.remove(0));
                }
            } else {
                ContactEntry contactEntry2 = (ContactEntry) priorityQueue.poll();
                contactEntry2.pinned = position;
                arrayList.add(contactEntry2);
            }
            position++;
        }
        while (!priorityQueue.isEmpty()) {
            ContactEntry contactEntry3 = (ContactEntry) priorityQueue.poll();
            contactEntry3.pinned = 0;
            arrayList.add(contactEntry3);
        }
        arrayList.addAll(linkedList);
    }

    @Override
    public void onDragStart(int i, int i2, SpeedDialViewHolder2 speedDialViewHolder) {
        this.setDragging(true);
        this.startDrag(this.favorites.indexOf(speedDialViewHolder.getContactItem()));
    }

    @Override
    public void onDragOver(int i, int i2, SpeedDialViewHolder2 speedDialViewHolder, SpeedDialViewHolder2 speedDialViewHolder2) {
        int indexOf;
        if (speedDialViewHolder2 == null) {
            return;
        }
        if (speedDialViewHolder != null) {
            indexOf = this.favorites.indexOf(speedDialViewHolder.getContactItem());
        } else {
            indexOf = -1;
        }
        if (speedDialViewHolder2.getItemType() == SpeedDialViewHolder2.ItemType.Favorite) {
            if (speedDialViewHolder != null && this.favoriteDragging && this.sourcePosition != indexOf && this.isValidPosition(indexOf) && indexOf >= 0) {
                this.previewDropAt(indexOf);
            }
        } else if (speedDialViewHolder2.getItemType() == SpeedDialViewHolder2.ItemType.Frequent) {
            this.suggestedContact = speedDialViewHolder2.getContactItem();
            this.suggestedContact.pinned = 0;
            if (speedDialViewHolder != null && speedDialViewHolder.getItemType() == SpeedDialViewHolder2.ItemType.Favorite && this.isValidPosition(indexOf) && indexOf >= 0) {
                if (this.sourcePosition == -1) {
                    this.sourcePosition = indexOf;
                    this.favorites.add(indexOf, ContactEntry.PLACEHOLDER);
                    ContactEntry.PLACEHOLDER.contactId = speedDialViewHolder.getContactItem().contactId;
                    this.notifyItemInserted(indexOf);
                    return;
                }
                this.favorites.remove(this.sourcePosition);
                int previous = this.sourcePosition;
                this.sourcePosition = indexOf;
                this.favorites.add(indexOf, ContactEntry.PLACEHOLDER);
                ContactEntry.PLACEHOLDER.contactId = speedDialViewHolder.getContactItem().contactId;
                this.notifyItemMoved(previous, indexOf);
            }
        }
    }

    @Override
    public void onDragEnd(SpeedDialAdapter.SpeedDialType speedDialType) {
        boolean isValidPosition;
        Context context = (Context) this.contextRef.get();
        // Returning here leaves the drag flags and positions as they were.
        if (context == null) {
            return;
        }
        this.setDragging(false);
        // For a suggested frequent contact the placeholder is removed first, and sourcePosition
        // keeps its former index as the insertion point.
        if (this.suggestedContact != null) {
            isValidPosition = this.isValidPosition(this.sourcePosition);
            if (isValidPosition) {
                this.favorites.remove(this.sourcePosition);
                this.notifyItemRemoved(this.sourcePosition);
            }
            // Only drops on the empty or favorites area add anything. A contact whose lookup key
            // is already allowed in the sphere gets an informational dialog. One without a lookup
            // key opens the contact picker, which requires the context to be a DialtactsActivity.
            // Any other contact is appended (empty area or no valid slot) or inserted at the
            // placeholder's slot, then unblacklisted and persisted.
            if (speedDialType == SpeedDialAdapter.SpeedDialType.Empty || speedDialType == SpeedDialAdapter.SpeedDialType.Favorites) {
                String str = this.suggestedContact.lookupKey;
                if (str != null && NotFavoritesDbHelper.getInstance(context).isAllowedInSphere(context, str, this.settingsStore.getId2())) {
                    DialogBuilder dialogBuilder = new DialogBuilder(context);
                    dialogBuilder.setMessage(context.getString(R.string.favorites_suggestedCalls_already_favorite, this.suggestedContact.name));
                    dialogBuilder.setPositiveButton(android.R.string.ok, null);
                    dialogBuilder.create().show();
                } else if (str == null) {
                    ((DialtactsActivity) context).startContactPicker(this.suggestedContact.phoneNumber, this.sourcePosition);
                } else {
                    Analytics.getInstance().trackEvent(context, CoreTag.Event.FAVORITE_CREATED_FROM_FAVORITE_SCREEN, SphereBundles.newBundle());
                    if (speedDialType == SpeedDialAdapter.SpeedDialType.Empty) {
                        this.favorites.add(this.suggestedContact);
                        NotFavoritesDbHelper.getInstance(context).unblacklistContact(context, this.suggestedContact.lookupKey, this.settingsStore.getId2());
                        this.applyPendingChanges();
                    } else if (isValidPosition) {
                        String message = "Add entry on position " + this.sourcePosition;
                        this.favorites.add(this.sourcePosition, this.suggestedContact);
                        NotFavoritesDbHelper.getInstance(context).unblacklistContact(context, this.suggestedContact.lookupKey, this.settingsStore.getId2());
                        this.applyPendingChanges();
                        this.notifyItemInserted(this.sourcePosition);
                    } else {
                        this.favorites.add(this.suggestedContact);
                        NotFavoritesDbHelper.getInstance(context).unblacklistContact(context, this.suggestedContact.lookupKey, this.settingsStore.getId2());
                        this.applyPendingChanges();
                    }
                }
            }
        } else {
            // No suggestion means a favorite was reordered.
            this.applyPendingMove();
        }
        // Every path after the context check reaches this, so the next drag starts with no
        // placeholder or suggestion.
        this.sourcePosition = -1;
        this.suggestedContact = null;
    }

    /**
     * Resolves the URI to a contact id and adds that contact at position, where a negative
     * position appends. Nothing happens for a null URI, after release, or when the id resolves to
     * -1.
     */
    public void addContactFromUri(Uri uri, int position) {
        WeakReference weakReference;
        if (uri != null && (weakReference = this.contextRef) != null) {
            Context context = (Context) weakReference.get();
            if (context == null) {
                return;
            }
            long contactIdFromUri = ContactCardUtils.getContactIdFromUri(context, uri);
            if (contactIdFromUri == -1) {
                String str = "Contact " + uri + " not found";
                return;
            }
            this.addContactById(contactIdFromUri, position);
        }
    }
}
