/*
 * Base for a contact detail shown as up to two text lines with an icon. It keeps primary and
 * secondary text, compares and hashes by both, parcels them in order, and binds them onto a
 * ContactInfoViewHolder. Subclasses customise the accessibility description through
 * getContentDescription and the icon through getIconResource.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.orange.labs.dialler.R;

public abstract class TextData implements Parcelable {

    private final String primaryText;

    private final String secondaryText;

    public String getSecondaryText() {
        return secondaryText;
    }

    public String getPrimaryText() {
        return primaryText;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // Comparing classes means a WebSiteData never equals an instance of another TextData
        // subclass with the same texts.
        if (o == null || getClass() != o.getClass()) return false;

        TextData textData = (TextData) o;

        if (!TextUtils.equals(primaryText, textData.getPrimaryText())) return false;
        if (!TextUtils.equals(secondaryText, textData.getSecondaryText())) return false;

        return true;
    }

    @Override
    public int hashCode() {
        int result = (primaryText != null ? primaryText.hashCode() : 0);
        result = 31 * result + (secondaryText != null ? secondaryText.hashCode() : 0);
        return result;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Subclass Parcel constructors depend on this order, which TextData(Parcel) reads back:
     * primary, then secondary.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(primaryText);
        dest.writeString(secondaryText);
    }

    TextData(String primaryText, String secondaryText) {
        this.primaryText = primaryText;
        this.secondaryText = secondaryText;
    }

    String getContentDescription(Context context) {
        return getPrimaryText();
    }

    void bind(ContactInfoViewHolder viewHolder, View.OnClickListener onClickListener, View.OnLongClickListener onLongClickListener) {
        final String primaryContent = getPrimaryText();
        // Null or empty text hides the line entirely instead of showing a blank row.
        if (TextUtils.isEmpty(primaryContent)) {
            viewHolder.primaryInfo.setVisibility(View.GONE);
        } else {
            viewHolder.primaryInfo.setVisibility(View.VISIBLE);
            viewHolder.primaryInfo.setText(primaryContent);
        }

        if (TextUtils.isEmpty(getSecondaryText())) {
            viewHolder.secondaryInfo.setVisibility(View.GONE);
        } else {
            viewHolder.secondaryInfo.setVisibility(View.VISIBLE);
            viewHolder.secondaryInfo.setText(getSecondaryText());
        }

        // Tags are set even when the primary text is null, so a reused holder never keeps a stale
        // tag.
        viewHolder.view.setTag(R.id.contact_card_tag_key, primaryContent);
        viewHolder.primaryImage.setTag(R.id.contact_card_tag_key, primaryContent);
        viewHolder.layout.setTag(R.id.contact_card_tag_key, primaryContent);
        // The description comes from the overridable method, so WebSiteData gets its own wording
        // here.
        viewHolder.layout.setContentDescription(getContentDescription(viewHolder.view.getContext()));

        viewHolder.primaryImage.setImageResource(getIconResource());

        // Null listeners leave any listeners already set on a reused holder untouched.
        if (onClickListener != null) {
            viewHolder.layout.setOnClickListener(onClickListener);
            viewHolder.primaryImage.setOnClickListener(onClickListener);
        }
        if (onLongClickListener != null) {
            viewHolder.layout.setOnLongClickListener(onLongClickListener);
        }
    }

    TextData(Parcel in) {
        this.primaryText = in.readString();
        this.secondaryText = in.readString();
    }

    /**
     * Binds without listeners, keeping any that a reused holder already had.
     */
    void bind(ContactInfoViewHolder viewHolder) {
        bind(viewHolder, null, null);
    }

    /**
     * Subclasses override this to supply their drawable; the base 0 is not a valid resource id.
     */
    int getIconResource() {
        return 0;
    }
}
