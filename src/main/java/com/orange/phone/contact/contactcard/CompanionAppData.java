/*
 * Wraps a CompanionPlugin as a contact card item: bind puts its label and icon on a row and stores
 * label, icon and plugin in the view's tags. Equality uses the plugin's label and intent.
 * Parcelling flattens the plugin into icon bitmap, label text and intent, which the Parcel
 * constructor rebuilds into a new plugin.
 */
package com.orange.phone.contact.contactcard;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.orange.companion.CompanionPlugin;
import com.orange.labs.dialler.R;

public class CompanionAppData implements Parcelable {

    private CompanionPlugin plugin;

    public static final Parcelable.Creator CREATOR = new CompanionAppDataCreator();

    void bind(PrimaryInfoViewHolder holder, View.OnClickListener onClickListener) {
        holder.primaryInfo.setText(plugin.getLabel());
        holder.primaryImage.setImageDrawable(plugin.getIcon());
        holder.view.setTag(R.id.contact_card_plugin_label, plugin.getLabel());
        holder.view.setTag(R.id.contact_card_plugin_icon, plugin.getIcon());
        holder.view.setTag(R.id.contact_card_plugin_companion_app, plugin);
        holder.layout.setOnClickListener(onClickListener);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || CompanionAppData.class != o.getClass()) return false;

        CompanionAppData companionAppData = (CompanionAppData) o;

        // Two items are equal when both their labels and their intents are equal.
        if (!plugin.getLabel().equals(companionAppData.getPlugin().getLabel())) return false;
        return plugin.getIntent().equals(companionAppData.getPlugin().getIntent());
    }

    @Override
    public int hashCode() {
        // The hash depends on the label alone, so items that are equal share a hash.
        int result = (plugin.getLabel() != null ? plugin.getLabel().hashCode() : 0);
        result = 31 * result + plugin.getLabel().hashCode();
        return result;
    }

    @Override
    public String toString() {
        // Returns an empty string when the label text or the intent text is empty.
        if (plugin.getLabel().toString().isEmpty() || plugin.getIntent().toString().isEmpty())
            return "";
        return "Label :  "+plugin.getLabel().toString() + "Intent : " + plugin.getIntent().toString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The icon must be a BitmapDrawable, since it is cast to reach its bitmap. The write order of
     * bitmap, label, then intent is what the Parcel constructor expects.
     */
    @Override
    public void writeToParcel(Parcel out, int flags) {
        // Pass the Plugin values to the Parcellable
        out.writeParcelable(((BitmapDrawable) plugin.getIcon()).getBitmap(), flags);
        out.writeString(plugin.getLabel().toString());
        out.writeParcelable(plugin.getIntent(),flags);
    }

    CompanionAppData(CompanionPlugin plugin) {
        this.plugin = plugin;
    }

    /**
     * Starts from an empty plugin and sets icon, label and intent in write order; the icon is
     * rebuilt with system resources.
     */
    CompanionAppData(Parcel in) {
        this.plugin = new CompanionPlugin(null, null);
        this.plugin.setIcon(new BitmapDrawable(Resources.getSystem(),(Bitmap) in.readParcelable(CompanionAppData.class.getClassLoader())));
        this.plugin.setLabel(in.readString());
        this.plugin.setIntent((Intent) in.readParcelable(CompanionAppData.class.getClassLoader()));
    }

    public CompanionPlugin getPlugin() { return plugin; }
}
