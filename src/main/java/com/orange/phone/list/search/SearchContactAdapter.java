/*
 * Binds a cursor of contact search results into list rows: separator rows, spacer rows and contact
 * rows, with the type of each taken from column 0 of the cursor by getItemViewType. newView
 * inflates the row for its type, and bindView fills a contact row from one of two column layouts
 * picked by fromDialpad, highlighting what the matcher finds for the current query. bindView
 * stores the row's data as view tags, which onCallClick and onContactClick read back to place a
 * call or open a contact card. The constructor registers a block-state listener on BlockManager
 * that release removes again.
 */
package com.orange.phone.list.search;

import shared.ui.graphics.bitmap.util.BitmapScaler;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telephony.PhoneNumberUtils;
import android.text.SpannableString;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CursorAdapter;
import android.widget.TextView;

import lib.contacts.common.util.CountryIsoUtil;

import com.android.contacts.common.format.TextHighlighter;
import com.orange.labs.dialler.R;
import com.orange.phone.TransactionSafeActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.calllog.CallLogQuery;
import com.orange.phone.calllog2.ExternalProfileExtras;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.calllog2.ExternalProfileStore;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.database.SearchHistoryDao;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialpad.DialpadContactLoader;
import com.orange.phone.dialpad.DialpadInput;
import com.orange.phone.dialpad.DialpadMatch;
import com.orange.phone.dialpad.DialpadMatcher;
import com.orange.phone.dialpad.DialpadUtils;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.interactions.InteractionLauncher;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberUtils;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.BlockStateListener;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.StringUtils;
import com.orange.phone.util.TextDirectionUtils;
import com.orange.phone.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchContactAdapter extends CursorAdapter {

    /**
     * Used for resources, lookups and starting calls; onCallClick needs it to be an Activity for a
     * direct call and casts it to TransactionSafeActivity on the interaction path.
     */
    Context context;
    private int photoSize;
    private final TextHighlighter nameStyle;
    private final TextHighlighter numberStyle;
    /**
     * Scratch list of Span entries for the number highlight; cleared at the start of every
     * highlightNumber call.
     */
    private ArrayList numberMatches;
    /**
     * Scratch list of Span entries for the name highlight; it is shared across rows and cleared at
     * the start of every highlightName call.
     */
    private ArrayList nameMatches;
    /**
     * Matches the normalized query against names and numbers; it starts with an empty query and is
     * updated by setQuery, setLoader and syncDialpad.
     */
    private DialpadMatcher matcher;
    /**
     * Formats plain numbers for display in bindView, using the country ISO read once at
     * construction.
     */
    private CallLogQuery callLogManager;
    /**
     * Raw query text as typed, null until setQuery is called; setLoader and syncDialpad treat null
     * as empty.
     */
    private String query;
    /**
     * Registered with BlockManager in the constructor and removed in release, so the same instance
     * must be kept for both calls.
     */
    private BlockStateListener changeListener;
    /**
     * Dismissed by release when it is set.
     */
    Dialog2 dialog;
    Handler handler = new Handler();
    /**
     * Chooses the column layout bindView reads, whether clicks save the search, and which
     * analytics event a call sends; only setFromDialpad changes it.
     */
    boolean fromDialpad;

    /**
     * The cursor may be null until swapCursor supplies one; flag 0 turns off CursorAdapter's
     * auto-requery and content-observer registration.
     */
    SearchContactAdapter(Context context, Cursor c) {
        super(context, c, 0);
        changeListener = new SearchAdapterRefreshListener(this);
        this.context = context;
        callLogManager = new CallLogQuery(this.context, CountryIsoUtil.getCurrentCountryIso(context));

        Resources resources = context.getResources();
        // Size used to scale the drawable avatars of the -4 and -5 rows to a square.
        photoSize = resources.getDimensionPixelSize(R.dimen.contact_photo_size);

        matcher = new DialpadMatcher("", DialpadUtils.createCharMap());
        nameStyle = new TextHighlighter(context, R.style.List, context.getColor(R.color.cfont_08));
        numberStyle = new TextHighlighter(context, R.style.Text02, context.getColor(R.color.cfont_08));
        nameMatches = new ArrayList();
        numberMatches = new ArrayList();

        // Must be balanced by release, which removes this same listener instance.
        BlockManager.getInstance(this.context).addListener(changeListener);
    }

    @SuppressLint("NewApi")
    @Override
    public void bindView(View view, Context context, final Cursor cursor) {

        // Separator and spacer rows (types -1, -2, -3) are fully built in newView and carry no
        // ContactViewHolder tag, so there is nothing to bind.
        if (getItemViewType(cursor.getPosition()) == -1 || getItemViewType(cursor.getPosition()) == -2 || getItemViewType(cursor.getPosition()) == -3) {
            return;
        }
        String displayNumber;
        final String phoneNumber;
        // The holder was attached as tag in newView for contact rows only.
        final ContactViewHolder holder = (ContactViewHolder) view.getTag();
        long directoryId = 0;
        String directory = null;
        final String label;
        final String name;
        final long thumbnailId;
        final long contactId;
        final Uri thumbnailUri;
        Uri contactUri;
        final Boolean isCallable;
        boolean isDefaultNumber;
        // Both layouts read id, name, number, photo, lookup key and label from the same indexes;
        // column 9 differs: a callable flag as text here, and a default-number flag as an int in
        // the other branch.
        if (fromDialpad) {
            contactId = cursor.getLong(4);
            name = cursor.getString(7);
            phoneNumber = cursor.getString(3);
            final String tmpPhoto = cursor.getString(8);
            thumbnailUri = tmpPhoto == null ? null : Uri.parse(tmpPhoto);
            thumbnailId = cursor.getLong(6);

            final String lookupKey = cursor.getString(5);
            contactUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            label = cursor.getString(2);
            displayNumber = phoneNumber;
            final String tmpCallable = cursor.getString(9);
            // A null or empty value counts as callable, as do "1" and "true" in any case; for
            // example "0" or "false" gives false.
            isCallable = TextUtils.isEmpty(tmpCallable) || "1".equals(tmpCallable) || Boolean.valueOf(tmpCallable);
            isDefaultNumber = false;
        } else {
            contactId = cursor.getLong(4);
            name = cursor.getString(7);
            phoneNumber = cursor.getString(3);
            final String tmpPhoto = cursor.getString(8);
            thumbnailUri = tmpPhoto == null ? null : Uri.parse(tmpPhoto);
            thumbnailId = cursor.getLong(6);

            final String lookupKey = cursor.getString(5);
            label = cursor.getString(2);
            displayNumber = phoneNumber;
            Uri tmpUri = ContactsContract.Contacts.getLookupUri(contactId, lookupKey);
            // Only the int value 1 marks a default number; any other value, including 0, gives
            // false.
            isDefaultNumber = cursor.getInt(9) == 1;

            // The directory is read by column name; for example directoryId 5 turns the lookup URI
            // into one ending in "?directory=5", while 0 or a null URI leaves it unchanged.
            directoryId = cursor.getLong(cursor.getColumnIndex("directory"));
            if (directoryId == 0 || tmpUri == null) {
                contactUri = tmpUri;
            } else {
                contactUri = tmpUri.buildUpon().appendQueryParameter("directory", String.valueOf(directoryId)).build();
            }
            // A non-null category string later sends a main-zone click to
            // openContactCardForNumber.
            directory = cursor.getString(cursor.getColumnIndex("reverse_directory_category"));
            // Rows from this layout are treated as callable regardless of their content.
            isCallable = true;
        }

        // normalize number
        boolean isMccFound = false;
        if (!TextUtils.isEmpty(displayNumber)) {
            // Only a non-empty number is rewritten: with a non-zero-directory URI it becomes the
            // region of the MCC contact id lookup, and stays raw if the lookup returns null;
            // otherwise it becomes the accountName of callLogManager's formatted number.
            isMccFound = contactUri != null && AppHelper.hasNonZeroDirectory(contactUri);
            if (isMccFound) {
                final ContactId contactId2 = MccContactIdFactory.getInstance(context).lookupContactId(displayNumber);
                if (contactId2 != null) {
                    displayNumber = contactId2.getRegion();
                }
            } else {
                displayNumber = callLogManager.formatNumber(phoneNumber, null).accountName;
            }
        }

        if (!TextUtils.isEmpty(name)) {
            highlightName(holder.nameView, name);
        }
        // GONE rather than INVISIBLE, so an empty label or number takes no space in the row.
        if (TextUtils.isEmpty(label)) {
            holder.labelView.setVisibility(View.GONE);
        } else {
            holder.labelView.setVisibility(View.VISIBLE);
            holder.labelView.setText(label);
        }
        if (TextUtils.isEmpty(displayNumber)) {
            holder.numberView.setVisibility(View.GONE);
        } else {
            holder.numberView.setVisibility(View.VISIBLE);
            highlightNumber(holder.numberView, displayNumber);
        }

        holder.primaryActionButton.setVisibility(View.VISIBLE);

        // The -4 and -5 ids skip the async contact load: thumbnailId is used as a drawable
        // resource id, rendered and scaled to photoSize, and isDefaultNumber is forced true so
        // onCallClick takes its direct-call path.
        if (contactId == -4L) {
            Bitmap bitmap = ThemeUtils.renderDrawableToBitmap(context, (int) thumbnailId);
            bitmap = BitmapScaler.scale(bitmap, photoSize, photoSize);
            holder.avatarView.setOverlay(null);
            holder.avatarView.setImageBitmap(bitmap);

            isDefaultNumber = true;
            holder.primaryActionButton.setImageResource(R.drawable.ic_quick_callback);
        } else if (contactId == -5L) {
            Bitmap bitmap = ThemeUtils.renderDrawableToBitmap(context, (int) thumbnailId);
            bitmap = BitmapScaler.scale(bitmap, photoSize, photoSize);
            holder.avatarView.setOverlay(null);
            holder.avatarView.setImageBitmap(bitmap);

            holder.primaryActionButton.setImageResource(R.drawable.ic_quick_send);
            isDefaultNumber = true;
        } else if (phoneNumber != null) {
            // Load contact image asynchronously
            if (holder.loadTask != null) {
                // Cancels any load still stored on this recycled holder from an earlier bind
                // before a new one is started for the current number.
                holder.loadTask.cancel(true);
            }
            // The thread pool executor lets loads for several visible rows run in parallel instead
            // of queuing on AsyncTask's serial default executor.
            final ContactInfoLoadTask task = new ContactInfoLoadTask(this, holder, phoneNumber, isMccFound, name, contactUri, thumbnailUri, thumbnailId);
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            holder.primaryActionButton.setImageResource(R.drawable.ic_quick_callback);
        } else {
            // With no number and neither special id there is nothing to call, so the action button
            // is hidden.
            holder.primaryActionButton.setVisibility(View.GONE);
        }

        // Text direction follows the content, so right-to-left names and numbers align correctly.
        TextDirectionUtils.setAlignedTextDirection(holder.nameView, name);
        TextDirectionUtils.setAlignedTextDirection(holder.numberView, displayNumber);
        // Set the content descriptions for action buttons.
        holder.primaryActionButton.setContentDescription(buildContentDescription(context, name, displayNumber));

        // Show the blocked or premium badge
        MultiServiceAccount normalizedNumber = NumberInfoManager.getInstance(this.context).getNormalizedNumber(phoneNumber);
        // The blocked badge takes priority and hides the premium badge; it shows only when the
        // number is blocked and BlockingDialogs.shouldPromptBlock agrees, otherwise premium info
        // for the normalized number decides.
        if (BlockManager.getInstance(this.context).isNumberBlocked(normalizedNumber) && BlockingDialogs.shouldPromptBlock(context)) {
            holder.blockImage.setVisibility(View.VISIBLE);
            holder.premiumImage.setVisibility(View.GONE);
        } else {
            holder.blockImage.setVisibility(View.GONE);
            if (PremiumNumberUtils.isPremiumFeatureActive()) {
                final PremiumNumberInfo personal = NumberInfoManager.getInstance(this.context).getPremiumNumberInfo(normalizedNumber);
                if (personal != null && personal.isPremium) {
                    holder.premiumImage.setVisibility(View.VISIBLE);
                    // Spam wins over the premium badge icon; when isSatellite, isEcallM2m or
                    // isExtraCost holds, no icon is set here.
                    if (PhoneNumberFormatter.isSpamByInfo(personal, this.context, phoneNumber)) {
                        holder.premiumImage.setImageResource(R.drawable.ic_recent_badge_spam);
                    } else if (!personal.isSatellite() && !personal.isEcallM2m() && !personal.isExtraCost()) {
                        holder.premiumImage.setImageResource(PremiumNumberUtils.getRecentBadgeRes(personal));
                    }
                } else {
                    holder.premiumImage.setVisibility(View.GONE);
                }
            } else {
                holder.premiumImage.setVisibility(View.GONE);
            }
        }

        // Store the data so that the click listener can find it
        holder.mainZone.setTag(R.id.contact_uri_tag_key, contactUri);
        // The three views get different tag sets: mainZone carries all that onContactClick reads
        // plus the call flags, avatarView the contact data, and primaryActionZone what onCallClick
        // reads.
        holder.mainZone.setTag(R.id.contact_id_tag_key, contactId);
        holder.mainZone.setTag(R.id.contact_photo_id_tag_key, thumbnailId);
        holder.mainZone.setTag(R.id.contact_photo_uri_tag_key, thumbnailUri);
        holder.mainZone.setTag(R.id.phonenumber_tag_key, phoneNumber);
        holder.mainZone.setTag(R.id.name_tag_key, name);
        holder.mainZone.setTag(R.id.cache_tag_key, directory);
        holder.mainZone.setTag(R.id.origin_directory_tag_key, directoryId);
        holder.mainZone.setTag(R.id.isCallable_tag_key, isCallable);
        holder.mainZone.setTag(R.id.isDefaultNumber_tag_key, isDefaultNumber);
        holder.avatarView.setTag(R.id.contact_uri_tag_key, contactUri);
        holder.avatarView.setTag(R.id.contact_id_tag_key, contactId);
        holder.avatarView.setTag(R.id.contact_photo_id_tag_key, thumbnailId);
        holder.avatarView.setTag(R.id.contact_photo_uri_tag_key, thumbnailUri);
        holder.avatarView.setTag(R.id.phonenumber_tag_key, phoneNumber);
        holder.avatarView.setTag(R.id.name_tag_key, name);
        // Store phone number of the data in the data to be used when the primary action button is clicked.
        holder.primaryActionZone.setTag(R.id.contact_uri_tag_key, contactUri);
        holder.primaryActionZone.setTag(R.id.contact_id_tag_key, contactId);
        holder.primaryActionZone.setTag(R.id.phonenumber_tag_key, phoneNumber);
        holder.primaryActionZone.setTag(R.id.name_tag_key, name);
        holder.primaryActionZone.setTag(R.id.isDefaultNumber_tag_key, isDefaultNumber);
        holder.primaryActionZone.setTag(R.id.origin_directory_tag_key, directoryId);
        holder.primaryActionZone.setTag(R.id.isCallable_tag_key, isCallable);

        // The action zone is wired to onCallClick for every row, whatever the contact id.
        holder.primaryActionZone.setOnClickListener(view1 -> {
            onCallClick(view1);
        });

        final View.OnClickListener onCLickListener;
        // For -5 rows the whole row acts as the call button; every other contact row opens a
        // contact card.
        if (contactId == -5L) {
            onCLickListener = view1 -> onCallClick(view1);
        } else {
            onCLickListener = view1 -> onContactClick(view1);
        }

        holder.mainZone.setOnClickListener(onCLickListener);

    }

    @Override
    public int getItemViewType(int position) {
        // Moves the shared cursor to position and reads column 0; bindView and newView pass the
        // cursor's own position, so the move keeps them on their current row. A position the
        // cursor cannot reach falls through to 0, the contact row type.
        if (getCursor().moveToPosition(position) && getCursor().getLong(0) == -1) {
            return -1;
        } else if (getCursor().moveToPosition(position) && getCursor().getLong(0) == -2) {
            return -2;
        } else if (getCursor().moveToPosition(position) && getCursor().getLong(0) == -3) {
            return -3;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public boolean isEnabled(int position) {
        // Separator and spacer rows report a non-zero type and so cannot be clicked or selected.
        if (getItemViewType(position) != 0 ) {
            return false;
        }
        return true;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup viewGroup) {
        View view = null;
        // -1 rows show the fixed work profile separator text with no progress bar.
        if (getItemViewType(cursor.getPosition()) == -1) {
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.od_search_contact_directory_separator, viewGroup, false);
            ((TextView) view.findViewById(R.id.directory_separator_text)).setText(R.string.searchContacts_work_profile_separator);
            view.findViewById(R.id.directory_separator_progressbar).setVisibility(View.GONE);
            return view;
        } else if (getItemViewType(cursor.getPosition()) == -2) {
            long id = cursor.getLong(cursor.getColumnIndex("directory"));
            // Directory 0 gets only a blank spacer of common_space height instead of a labelled
            // separator.
            if (id == 0) {
                view = new View(context);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, context.getResources().getDimensionPixelSize(R.dimen.common_space));
                view.setLayoutParams(params);
            } else {
                LayoutInflater inflater = LayoutInflater.from(context);
                view = inflater.inflate(R.layout.od_search_contact_directory_separator, viewGroup, false);
                String item_type = cursor.getString(7);
                ((TextView) view.findViewById(R.id.directory_separator_text)).setText(item_type);
                // Status 1 shows the progress bar; any other value hides it with INVISIBLE, which
                // keeps its layout space.
                int loadingStatus = cursor.getInt(cursor.getColumnIndex("external_dir_loading_status"));
                int visibility = loadingStatus == 1 ? View.VISIBLE : View.INVISIBLE;
                view.findViewById(R.id.directory_separator_progressbar).setVisibility(visibility);
            }
            return view;
        } else if (getItemViewType(cursor.getPosition()) == -3) {
            // -3 rows show the column 7 text as a separator with no progress bar.
            LayoutInflater inflater = LayoutInflater.from(context);
            view = inflater.inflate(R.layout.od_search_contact_directory_separator, viewGroup, false);
            String item_type = cursor.getString(7);
            ((TextView) view.findViewById(R.id.directory_separator_text)).setText(item_type);
            view.findViewById(R.id.directory_separator_progressbar).setVisibility(View.GONE);

            return view;
        }

        // Inflate a layout to use as the list item view
        view = LayoutInflater.from(context).inflate(R.layout.od_search_contact_item, viewGroup, false);
        // This holder is what bindView reads back through getTag.
        view.setTag(new ContactViewHolder(view));
        return view;
    }

    /**
     * Switches bindView to the dialpad column layout and stops clicks from saving searches;
     * nothing in the adapter resets it.
     */
    void setFromDialpad() {
        fromDialpad = true;
    }

    /**
     * Direct calls go to default numbers, enterprise contacts, contacts from non-zero directories
     * and search results; every other case goes through InteractionLauncher, which needs the context
     * to be a TransactionSafeActivity.
     */
    private void onCallClick(View view) {
        boolean isDefaultNumber;
        // Missing tags fall back to false for isDefaultNumber and to -1 for the contact id.
        if (view.getTag(R.id.isDefaultNumber_tag_key) != null) {
            isDefaultNumber = (boolean) view.getTag(R.id.isDefaultNumber_tag_key);
        } else {
            isDefaultNumber = false;
        }
        final Long contactIdLong = (Long) view.getTag(R.id.contact_id_tag_key);
        final long contactId = contactIdLong != null ? (long) contactIdLong : -1L;
        Uri uri = (Uri) view.getTag(R.id.contact_uri_tag_key);
        Long mOriginDirectory = (Long) view.getTag(R.id.origin_directory_tag_key);

        final String name = (String) view.getTag(R.id.name_tag_key);
        // Save the query when the user selects a contact, unless the number comes from the dialpad.
        if (!fromDialpad) {
            SearchHistoryDao.getInstance().saveSearch(context, name);
        }

        boolean isMccContact = false;
        if (uri != null) {
            isMccContact = AppHelper.hasNonZeroDirectory(uri);
        }

        // Only these two origin directory ids count as search results for the direct-call path.
        boolean isSearchResult = mOriginDirectory == 1010111L || mOriginDirectory == 1010101L;

        final String number = (String) view.getTag(R.id.phonenumber_tag_key);
        if (fromDialpad) {
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_FROM_DIALPAD, SphereBundles.newBundle());
            if (EmergencyNumbers.isEmergencyNumber(context, number)) {
                final List<PhoneAccountHandle> accounts = SphereManager.getInstance().getCurrentSphere().getAccounts();
                // The account handle for the emergency event is set only when the current sphere
                // has exactly one account; with zero or several it is null.
                final PhoneAccountHandle accountHandle = accounts.size() == 1 ? accounts.get(0) : null;
                Analytics.getInstance().trackEvent(context, CoreTag.Event.EMERGENCY_NUMBER_CALLED_FROM_DIALPAD, CoreTag.getEmergencyCallTagExtras(context, number, accountHandle));
            }
        } else {
            Bundle extras = new Bundle();
            SphereBundles.putCurrentSphere(extras);
            // Outside the dialpad the event carries the current sphere plus whatever extras
            // ExternalProfileExtras adds for the contact URI.
            ExternalProfileExtras.addExchangeExtras(context, uri, extras);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_FROM_SEARCH_BAR, extras);
        }

        // The same callback serves both the direct and the interaction call paths.
        final CallBlockingActionListener callback = new CallBlockingActionListener(this, contactId, number);
        if (isDefaultNumber || (contactId != -1L && AppHelper.isEnterpriseDirectoryId(contactId)) || isMccContact || isSearchResult) {
            // The direct path cannot dial without a number, so an empty one ends the click with
            // nothing done.
            if (TextUtils.isEmpty(number)) {
                return;
            }
            if (isMccContact) {
                final String extName = (String) view.getTag(R.id.name_tag_key);
                // For a non-zero-directory contact the name, number and URI are stored before the
                // call starts.
                ExternalProfileStore.save(context, new ExternalProfileInfo(extName, number, uri));
            }

            // A missing isCallable tag counts as callable; only the dialpad layout can set it
            // false.
            boolean isCallable = true;
            if (view.getTag(R.id.isCallable_tag_key) != null) {
                isCallable = (boolean) view.getTag(R.id.isCallable_tag_key);
            }
            final Activity activity;
            if (context instanceof Activity) {
                activity = (Activity) context;
            } else {
                activity = null;
            }
            // InitiateCallUtil needs an Activity and a callable number; otherwise a tel intent is
            // started through startActivitySafe.
            if (isCallable && activity != null) {
                final List<PhoneAccountHandle> accounts = SphereManager.getInstance().getCurrentSphere().getAccounts();
                InitiateCallUtil.placeCallFromDialer(activity, number, false, accounts, callback);
            } else {
                ActivityHelper.startActivitySafe(context, StringUtils.toTelIntent((CharSequence) number));
            }
        } else {
            InteractionLauncher.startInteraction((TransactionSafeActivity) context, uri, callback);
        }
    }

    public void release() {
        // Removes the listener added in the constructor; SearchFragment calls this from
        // onDestroyView.
        BlockManager.getInstance(this.context).removeListener(changeListener);
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    private String buildContentDescription(Context context, String name, String phoneNumber) {
        // Without both a name and a number the button gets an empty description rather than a
        // half-filled string.
        if (TextUtils.isEmpty(phoneNumber) || TextUtils.isEmpty(name)) {
            return "";
        }

        return context.getString(R.string.dialpad_dialButton_contentDescriptionWithNameAndNumberForCallButton, name, phoneNumber);

    }

    private void onContactClick(View view) {
        // Open the Contact Details
        final long contactId = (long) view.getTag(R.id.contact_id_tag_key);
        final String name = (String) view.getTag(R.id.name_tag_key);
        final long thumbnailId = (long) view.getTag(R.id.contact_photo_id_tag_key);
        final Uri thumbnailUri = (Uri) view.getTag(R.id.contact_photo_uri_tag_key);
        final Uri contactUri = (Uri) view.getTag(R.id.contact_uri_tag_key);
        final String phoneNumber = (String) view.getTag(R.id.phonenumber_tag_key);

        if (!fromDialpad) {
            SearchHistoryDao.getInstance().saveSearch(context, name);
        }

        // The checks run in order: a directory category string, then an enterprise id, then a URI
        // with a non-zero directory, then any URI, and finally the bare number.
        if (view.getTag(R.id.cache_tag_key) != null) {
            ContactCardActivity.openContactCardForNumber(context, phoneNumber);
        } else if (AppHelper.isEnterpriseDirectoryId(contactId)) {
            ContactCardActivity.openContactCardForEnterpriseNumber(context, name, contactUri, contactId, thumbnailUri, thumbnailId);
        } else if (contactUri != null && AppHelper.hasNonZeroDirectory(contactUri)) {
            ContactCardActivity.openContactCardFromExternalProfile(context, contactUri, null);
        } else if (contactUri != null) {
            ContactCardActivity.openContactCard(context, contactUri);
        } else {
            ContactCardActivity.openContactCardForNumber(context, phoneNumber);
        }

    }

    void setQuery(String query) {
        // The raw text is kept for the loader and dialpad, while the matcher gets the normalized
        // form, e.g. "06 12-34" becomes "061234".
        this.query = query;
        matcher.setNormalizedQuery(PhoneNumberUtils.normalizeNumber(query));
    }


    /**
     * Hands the current query to a new dialpad contacts loader, and highlights what it matches.
     */
    void setLoader(DialpadContactLoader loader) {
        // A null query is sent as an empty string to both the loader and the matcher, so the two
        // stay in step.
        String dialpadQuery = query == null ? "" : query;
        loader.setQuery(dialpadQuery);
        matcher.setNormalizedQuery(PhoneNumberUtils.normalizeNumber(dialpadQuery));
    }

    void syncDialpad(DialpadInput dialpadInput) {
        // Pushes the stored query back into the dialpad input and resets the matcher to it,
        // treating null as empty.
        if (query == null) {
            dialpadInput.setText("", true);
            matcher.setNormalizedQuery("");
        } else {
            dialpadInput.setText(query, true);
            matcher.setNormalizedQuery(PhoneNumberUtils.normalizeNumber(query));
        }
    }

    private void highlightName(TextView view, String name) {
        nameMatches.clear();
        // matches fills the matcher's match list, which may hold several ranges; each one becomes
        // a highlighted Span.
        if (matcher.matches(name)) {
            for (DialpadMatch m: (ArrayList<DialpadMatch>) matcher.getMatches()) {
                nameMatches.add(new Span(m.start, m.end));
            }
        }

        SpannableString spannable = new SpannableString(name);
        if (nameMatches.size() != 0) {
            for (Span r: (ArrayList<Span>)nameMatches) {
                nameStyle.highlight(spannable, r.start, r.end);
            }
        }

        view.setText(spannable);
    }

    private void highlightNumber(TextView view, String displayNumber) {
        numberMatches.clear();
        // Numbers get at most one highlighted range, from getMatch; a null result leaves the
        // number unhighlighted.
        final DialpadMatch m = matcher.getMatch(displayNumber);
        if (m != null) {
            numberMatches.add(new Span(m.start, m.end));
        }
        SpannableString spannable = new SpannableString(displayNumber);
        if (numberMatches.size() != 0) {
            // we have matches, we should highlight these
            Span r = (Span)numberMatches.get(0);
            numberStyle.highlight(spannable, r.start, r.end);
        }

        view.setText(spannable);
    }
}
