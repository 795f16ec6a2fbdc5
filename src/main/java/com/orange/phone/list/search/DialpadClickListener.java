/*
 * Handles a click by reading the fragment's query2 text and building two intents from it: one to
 * create a contact and one to add the number to an existing contact. It then shows the add-contact
 * dialog and keeps it in the fragment's dialog field. Nothing happens when the fragment has no
 * context.
 */
package com.orange.phone.list.search;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.orange.phone.util.ContactCardUtils;
import com.orange.phone.util.StringUtils;

class DialpadClickListener implements View.OnClickListener {
    final ODDialpadSearchFragment fragment;

    DialpadClickListener(ODDialpadSearchFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Context context = fragment.getContext();
        if (context == null) return;

        Intent createIntent = StringUtils.getCreateContactIntent((CharSequence) fragment.query2);
        final Intent modifyIntent = StringUtils.getAddToContactIntent((CharSequence) fragment.query2);
        fragment.dialog = ContactCardUtils.showAddContactDialog(context, createIntent, modifyIntent);
    }
}
