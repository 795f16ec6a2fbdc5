/*
 * Holds one phone entry of a contact: id, name, number, lookup key, default, blocked and recent
 * flags, and optional date and premium info. It travels through a Parcel in the field order that
 * writeToParcel writes and the Parcel constructor reads back. bind copies the entry onto a
 * ContactCardViewHolder, choosing texts, visibility, accessibility descriptions, icons and
 * listeners. compareTo sorts recent entries before non-recent ones.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.orange.labs.dialler.R;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.util.DateInfo;
import com.orange.phone.util.TextDirectionUtils;

public class PhoneData implements Parcelable, Comparable {

    private final long contactId;

    private final String displayName;

    private final String phoneNumber;

    private final String lookupKey;

    private boolean defaultFlag;

    private boolean blocked;

    /**
     * Stored as an int where only 1 means recent; isRecent treats every other value as not recent,
     * so a constructor value of 2 reads as not recent.
     */
    private int recentFlag;

    private DateInfo dateInfo;

    private PremiumNumberInfo premiumInfo;

    private boolean isDefaultFlag() {
        return defaultFlag;
    }

    public void setBlocked(boolean blocked) {
        this.blocked = blocked;
    }

    void setRecentFlag(boolean recent) {
        // Normalises to 0 or 1 so isRecent and the parcelled value agree.
        recentFlag = (recent ? 1 : 0);
    }

    public long getContactId() {
        return contactId;
    }

    /**
     * The unchecked cast throws ClassCastException for a non-PhoneData argument.
     */
    @Override
    public int compareTo(Object another) {
        return compareByRecent((PhoneData) another);
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    /**
     * Equality depends only on the lookup key; TextUtils.equals makes two null keys equal. Name,
     * number and flags are ignored.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }

        PhoneData phoneData = (PhoneData) o;

        return TextUtils.equals(lookupKey, phoneData.getLookupKey());

    }

    public PremiumNumberInfo getPremiumInfo() {
        return premiumInfo;
    }

    /**
     * Mixes name, number, both flags, the recent value, date and premium info with the usual 31
     * multiplier; a null field contributes 0.
     */
    @Override
    public int hashCode() {
        int result = (displayName != null ? displayName.hashCode() : 0);
        result = 31 * result + (phoneNumber != null ? phoneNumber.hashCode() : 0);
        result = 31 * result + (defaultFlag ? 1 : 0);
        result = 31 * result + (blocked ? 1 : 0);
        result = 31 * result + (recentFlag);
        result = 31 * result + (dateInfo != null ? dateInfo.hashCode() : 0);
        result = 31 * result + (premiumInfo != null ? premiumInfo.hashCode() : 0);
        return result;
    }

    public boolean isBlocked() {
        return blocked;
    }

    public boolean isRecent() {
        return (recentFlag == 1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The order must match the Parcel constructor exactly: long id, three strings, three ints,
     * then two parcelables. Booleans are written as 1 or 0.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(contactId);
        dest.writeString(displayName);
        dest.writeString(phoneNumber);
        dest.writeString(lookupKey);
        dest.writeInt((defaultFlag ? 1 : 0));
        dest.writeInt((blocked ? 1 : 0));
        dest.writeInt(recentFlag);
        dest.writeParcelable(dateInfo, flags);
        dest.writeParcelable(premiumInfo, flags);
    }

    /**
     * Framework entry point for unparcelling; the creator calls the Parcel constructor.
     */
    public static final Creator CREATOR = new PhoneDataCreator();

    /**
     * recent is stored as given, not normalised, so only a value of 1 later counts as recent.
     */
    public PhoneData(long contactId, int recent, String displayName, String phoneNumber, String loookupKey, boolean isDefault, boolean blocked,
                     DateInfo dateInfo, PremiumNumberInfo premiumInfo) {
        this.contactId = contactId;
        recentFlag = recent;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
        lookupKey = loookupKey;
        defaultFlag = isDefault;
        this.blocked = blocked;
        this.dateInfo = dateInfo;
        this.premiumInfo = premiumInfo;
    }

    public String getLookupKey() {
        return lookupKey;
    }

    void bind(ContactCardViewHolder viewHolder, Sphere sphere, View.OnClickListener callListener, View.OnLongClickListener longClickListener) {
        // The badge decision comes from a Boolean tag that must be set on the badge before bind,
        // because unboxing a missing tag throws NullPointerException.
        if((boolean) viewHolder.recentBadge.getTag(R.id.contact_card_should_display_recent_badge)) {
            viewHolder.recentBadge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.recentBadge.setVisibility(View.GONE);
        }
        viewHolder.primaryInfo.setText(getDisplayName());
        TextDirectionUtils.setAlignedTextDirection(viewHolder.primaryInfo, getDisplayName());

        if (!TextUtils.isEmpty(getPhoneNumber())) {
            viewHolder.secondaryInfo.setVisibility(View.VISIBLE);
            viewHolder.secondaryInfo.setText(getPhoneNumber());
            TextDirectionUtils.setAlignedTextDirection(viewHolder.secondaryInfo, getPhoneNumber());
        } else {
            viewHolder.secondaryInfo.setVisibility(View.GONE);
        }
        // The local-time row appears only when date info exists and reports a foreign time zone
        // for this context. The clock then uses that zone's ID and a format built from the
        // localised string and the country name.
        if (dateInfo != null && dateInfo.hasForeignTimeZone(viewHolder.dateClock.getContext())) {
            viewHolder.dateInfoView.setVisibility(View.VISIBLE);
            viewHolder.dateClock.setTimeZone(dateInfo.timeZone.getID());
            viewHolder.dateClock.setFormat(
                    viewHolder.dateClock.getContext().getString(R.string.contactCard_local_country_and_time),
                    dateInfo.countryName);
        } else {
            viewHolder.dateInfoView.setVisibility(View.GONE);
        }
        String callBtnText;
        // The row's accessibility description includes the number when one exists, and otherwise
        // only the name.
        if (!TextUtils.isEmpty(getPhoneNumber())) {
            callBtnText = viewHolder.rootLayout.getResources().getString(R.string.call_on_contentDescription, getDisplayName(),
                    getPhoneNumber());
        } else {
            callBtnText = viewHolder.rootLayout.getResources().getString(R.string.call_contentDescription, getDisplayName());
        }
        viewHolder.rootLayout.setContentDescription(callBtnText);
        final ImageView smsImage = viewHolder.secondaryImage;
        final Context smsViewContext = smsImage.getContext();
        smsImage.setContentDescription(
                smsViewContext.getString(R.string.message_contentDescription, getDisplayName()));

        // A row whose primary text reads back as the empty string is made INVISIBLE, keeping its
        // space in the list instead of being removed.
        if ("".equals(viewHolder.primaryInfo.getText())) {
            // Hide temporarily the record
            viewHolder.rootLayout.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.rootLayout.setVisibility(View.VISIBLE);
        }

        // The icon shows only for a recent entry that is not the default. For example, recentFlag
        // 1 with defaultFlag false shows it, while any default entry hides it.
        if (isRecent() && !isDefaultFlag()) {
            viewHolder.defaultIcon.setVisibility(View.VISIBLE);
        } else {
            viewHolder.defaultIcon.setVisibility(View.GONE);
        }

        // The same call listener goes on the primary image, the root and the message image. The
        // display-name tag on each lets a handler find the contact from the view it receives.
        viewHolder.itemView.setTag(R.id.contact_card_tag_key, getDisplayName());
        viewHolder.primaryImage.setTag(R.id.contact_card_tag_key, getDisplayName());
        viewHolder.primaryImage.setOnClickListener(callListener);
        viewHolder.rootLayout.setTag(R.id.contact_card_tag_key, getDisplayName());
        viewHolder.rootLayout.setOnClickListener(callListener);
        // A null long-click listener leaves whatever listener a reused holder already had.
        if (longClickListener != null) {
            viewHolder.rootLayout.setOnLongClickListener(longClickListener);
        }
        viewHolder.secondaryImage.setTag(R.id.contact_card_tag_key, getDisplayName());
        viewHolder.secondaryImage.setOnClickListener(callListener);

        // The blocked icon replaces the sphere icon only when the entry is blocked and
        // BlockingDialogs allows prompting; otherwise the sphere's preferred type picks the icon.
        if (blocked && BlockingDialogs.shouldPromptBlock(viewHolder.primaryImage.getContext())) {
            viewHolder.primaryImage.setImageResource(R.drawable.ic_blocked_number);
        } else {
            int iconRes = SphereManager.getPreferredType(sphere);
            viewHolder.primaryImage.setImageResource(iconRes);
        }
        // Long-click on the primary image is enabled only for blocked entries.
        viewHolder.primaryImage.setLongClickable(blocked);
    }

    /**
     * Reads in writeToParcel's order. Any int other than 1 becomes false for the two flags. The
     * nested date and premium info are rebuilt with their own class loaders.
     */
    PhoneData(Parcel in) {
        contactId = in.readLong();
        displayName = in.readString();
        phoneNumber = in.readString();
        lookupKey = in.readString();
        defaultFlag = (in.readInt() == 1);
        blocked = (in.readInt() == 1);
        recentFlag = in.readInt();
        dateInfo = in.readParcelable(DateInfo.class.getClassLoader());
        premiumInfo = in.readParcelable(PremiumNumberInfo.class.getClassLoader());
    }

    /**
     * Returns 1, -1 or 0 so recent entries sort first. Two recent or two non-recent entries
     * compare equal, keeping their relative order in a stable sort.
     */
    public int compareByRecent(PhoneData another) {
        if (!isRecent() && another.isRecent()) {
            return 1;
        } else if (isRecent() && !another.isRecent()) {
            return -1;
        } else {
            return 0;
        }
    }
}
