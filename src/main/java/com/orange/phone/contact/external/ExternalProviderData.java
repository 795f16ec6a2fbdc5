/*
 * Groups the raw contact data rows that one external messaging provider holds for a contact, and
 * binds them to a contact card. Identity comes from the provider info alone, so two instances with
 * equal provider info are equal whatever elements they hold. Callers add elements after
 * construction. Then bindView shows the provider's app name and icon on the card and tags the card
 * root with the mime type and the element list. Both the provider info and the elements travel
 * through a Parcel.
 */
package com.orange.phone.contact.external;

import android.content.pm.PackageManager;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.View;

import com.orange.labs.dialler.R;

import java.util.ArrayList;

public class ExternalProviderData implements Parcelable {
    private static final String TAG = ExternalProviderData.class.getSimpleName();

    private final ExternalProviderInfo providerInfo;
    private final ArrayList<ExternalProviderRawElement> elements;

    public ExternalProviderData(ExternalProviderInfo providerInfo) {
        elements = new ArrayList<>();
        this.providerInfo = providerInfo;
    }

    public void addElement(ExternalProviderRawElement providerRawElement) {
        elements.add(providerRawElement);
    }

    public String getMimeType() {
        return providerInfo.mimeType;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || ExternalProviderData.class != o.getClass()) {
            return false;
        }

        ExternalProviderData that = (ExternalProviderData) o;

        // Compares provider info only, with both null counting as equal. Elements are ignored,
        // which keeps this consistent with hashCode.
        return (this.providerInfo == null && that.providerInfo == null) ||
                (this.providerInfo != null && this.providerInfo.equals(that.providerInfo));
    }

    @Override
    public int hashCode() {
        return providerInfo != null ? providerInfo.hashCode() : 0;
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder("[");
        for (ExternalProviderRawElement element : elements) {
            builder.append("(").append(element.toString()).append(") ");
        }

        return "providerInfo : [" + providerInfo.toString() + "]" + builder + "]";
    }

    public void bindView(ContactCardViewHolder cardViewHolder, View.OnClickListener listener) {
        ExternalProviderRegistry externalProviderRegistry = ExternalProviderRegistry.getInstance();
        // If the account type is empty or the registry does not know the mime type, the card is
        // left untouched and no listener is set.
        if (!TextUtils.isEmpty(providerInfo.accountType) && externalProviderRegistry.isSupported(providerInfo.mimeType)) {
            try {
                // Shows the installed app's label for the provider package. If the package is not
                // installed, the registry's fixed label for the mime type is used instead.
                cardViewHolder.primaryInfo.setText(cardViewHolder.image.getContext().getPackageManager().getApplicationLabel(cardViewHolder.image.getContext().getPackageManager().getApplicationInfo(providerInfo.packageName, 0)));
            } catch (PackageManager.NameNotFoundException e1) {
                cardViewHolder.primaryInfo.setText(ExternalProviderRegistry.getInstance().getLabel(providerInfo.mimeType));
            }

            try {
                // Uses the same fallback for the icon: the app's icon, or else the default
                // callback drawable.
                cardViewHolder.image.setImageDrawable(cardViewHolder.image.getContext().getPackageManager().getApplicationIcon(providerInfo.packageName));
            } catch (PackageManager.NameNotFoundException e) {
                cardViewHolder.image.setImageResource(R.drawable.ic_callback_contact);
            }

            // These tags keep the mime type and the element list on the card root, for the code
            // that handles the click.
            cardViewHolder.root.setTag(R.id.contact_card_tag_key, getMimeType());
            cardViewHolder.root.setTag(R.id.contact_card_tag_provider, elements);
            cardViewHolder.layout.setOnClickListener(listener);
            cardViewHolder.secondaryInfo.setVisibility(View.GONE);
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(providerInfo, flags);
        dest.writeList(elements);
    }

    public static final Parcelable.Creator CREATOR = new ExternalProviderDataCreator();

    /**
     * Reads in the order writeToParcel writes: the provider info first, then the element list.
     * Changing one side without the other breaks unparceling.
     */
    ExternalProviderData(Parcel in) {
        providerInfo = in.readParcelable(ExternalProviderInfo.class.getClassLoader());
        elements = new ArrayList<>();
        in.readList(elements, ExternalProviderRawElement.class.getClassLoader());
    }
}
