/*
 * Adapter that turns a list of License objects into non-clickable rows on the legal notices
 * screen. Each row is inflated once and then reused. It fills three text views from the license's
 * getters and keeps the License object in the row's tag.
 */
package com.orange.phone.settings.about;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.license.License;
import com.orange.phone.widget.LinkifiedTextView;

import java.util.List;

class LicenseAdapter extends BaseAdapter {

    /**
     * Untyped list; each element is cast to License in getView, so any other element type fails
     * there with ClassCastException.
     */
    private List licenses;

    /**
     * Constructor with licenses
     *
     * @param licenses to display
     */
    public LicenseAdapter(List licenses) {
        this.licenses = licenses;
    }


    @Override
    public int getCount() {
        return licenses.size();
    }

    @Override
    public Object getItem(int position) {
        return licenses.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Always 0: rows have no stable ids, and nothing here looks rows up by id.
        return 0;
    }

    @Override
    public boolean isEnabled(int position) {
        // Every row reports disabled, so license rows cannot be selected or clicked.
        return false;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View licenseView = convertView;

        // A recycled convertView is reused as is, and every field is set again below, so no text
        // from a previous license is left behind.
        if (licenseView == null) {
            licenseView = View.inflate(parent.getContext(), R.layout.about_license_item, null);
        }

        License license = (License) licenses.get(position);
        LinkifiedTextView licenseName = (LinkifiedTextView) licenseView.findViewById(R.id.license_title);
        licenseName.setTextAndLink(license.getName(), license.getCopyright(), R.color.cfont_01);

        TextView licenseCopyright = (TextView) licenseView.findViewById(R.id.license_author);
        licenseCopyright.setText(license.getUrl());

        LinkifiedTextView licenseTerms = (LinkifiedTextView) licenseView.findViewById(R.id.license_terms);
        licenseTerms.setTextAndLink(license.getLicenseText(), license.getVersion(), R.color.cfont_01);

        // Keeps the License on the row under a dedicated key, so code that holds the row can get
        // back the entry it shows.
        licenseView.setTag(R.id.about_license_list_tag_key, license);

        return licenseView;
    }

}
