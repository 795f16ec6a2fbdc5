/*
 * Builds and shows the popup menu for one phone number on the contact card. The menu is kept in
 * activity.popupMenu, and the themed inflation and account items are added only when that field is
 * null. Every call then retitles the number item, hides options that do not apply, and replaces
 * the click and dismiss listeners with ones bound to this number. Item clicks can copy the number,
 * set or clear the default number through ContactUpdateService, place an anonymous call, or call
 * through a chosen account.
 */
package com.orange.phone.contact.contactcard;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.contact.ContactUpdateService;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.InitiateCallUtil;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.SphereRegistrar;

class NumberMenuController implements NumberMenuListener {
    final ContactCardActivity activity;

    NumberMenuController(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void showNumberMenu(String phoneNumber,
                               boolean preferredNumber,
                               final long pid,
                               View view,
                               ContactCardAdapter2 adapter,
                               boolean longLabel) {
        final String number = phoneNumber;
        final Context context = activity;
        // The dismiss listener sets this field back to null. So each showing after a dismissal
        // inflates a fresh menu anchored on the given view, and items hidden during an earlier
        // showing start visible again.
        if (activity.popupMenu == null) {
            Context menuContext = new ContextThemeWrapper(activity, R.style.CallSheetPopupMenu);
            activity.popupMenu = new PopupMenu(menuContext, view);
            activity.popupMenu.inflate(R.menu.contact_card_menupopup);
            // The account items added here are the ones whose ids reach callAccountByHash in the
            // default branch of the click handler.
            SphereRegistrar.addAccountMenuItems(activity.getApplicationContext(), activity.popupMenu);
            ((MenuBuilder) activity.popupMenu.getMenu()).setOptionalIconsVisible(true);
            MenuItem anonymousCallItem = activity.popupMenu.getMenu().findItem(R.id.contact_card_anonymous_call);
            // In a right-to-left layout the anonymous-call item is shown without its icon.
            if (ActivityHelper.isRtlLayout())
                anonymousCallItem.setIcon(null);
        }

        MenuItem contactNumber = activity.popupMenu.getMenu().findItem(R.id.contact_card_phone_number_sel);
        // The span covers the whole formatted string, from 0 to its length, so the entire number
        // title takes the cfont_08 colour.
        String formattedPhoneNumber = PhoneNumberFormatter.normalizeDisplayNumber(phoneNumber);
        SpannableString spannableString = new SpannableString(formattedPhoneNumber);
        spannableString.setSpan(new ForegroundColorSpan(activity.getColor(R.color.cfont_08)), 0, formattedPhoneNumber.length(), 0);
        contactNumber.setTitle(spannableString);

        // Set-default is hidden when pid is -1, the contact has a single number, this number is
        // already preferred, or the card is external. Example: two numbers, pid 42, not preferred,
        // not external — the item stays visible.
        if (-1 == pid || activity.phoneDataList.size() == 1 || preferredNumber || activity.isExternal) {
            MenuItem setDefaultNumber = activity.popupMenu.getMenu().findItem(R.id.contact_card_set_default_number_menu);
            setDefaultNumber.setVisible(false);
        }

        // Clear-default stays visible only when this number is preferred, the contact has more
        // than one number, and the card is not external.
        if (!preferredNumber || activity.phoneDataList.size() == 1 || activity.isExternal) {
            MenuItem clearDefaultNumber = activity.popupMenu.getMenu().findItem(R.id.contact_card_clear_default_number_menu);
            clearDefaultNumber.setVisible(false);
        }

        // Anonymous calling is offered only when longLabel is true and the anonymous service is
        // enabled in MultiServiceConfig.
        if (!longLabel || !MultiServiceConfig.getInstance().anonymousService.isEnabled()) {
            MenuItem anonymousCall = activity.popupMenu.getMenu().findItem(R.id.contact_card_anonymous_call);
            anonymousCall.setVisible(false);
        }

        // Runs on every dismissal, whether from an item click or from touching outside. It clears
        // the cached menu and redraws the card rows.
        activity.popupMenu.setOnDismissListener(menu -> {
            activity.popupMenu = null;
            activity.cardAdapter.notifyDataSetChanged();
        });
        // The lambda captures this call's number, pid and adapter. Because the listener is
        // replaced on each showing, clicks always act on the most recently shown number.
        activity.popupMenu.setOnMenuItemClickListener(item -> {
            switch (item.getItemId()) {
                case R.id.contact_card_copy_to_clipboard_menu:
                    activity.copyToClipboard(number);
                    activity.popupMenu.dismiss();
                    activity.popupMenu = null;
                    return true;

                case R.id.contact_card_set_default_number_menu:
                    // The set and clear items both call adapter.setDefaultPhone(pid) first. They
                    // differ only in the isSuper flag sent to the update service.
                    adapter.setDefaultPhone(pid);
                    setDefaultNumber(true, pid);
                    activity.popupMenu.dismiss();
                    activity.popupMenu = null;
                    return true;

                case R.id.contact_card_clear_default_number_menu:
                    adapter.setDefaultPhone(pid);
                    setDefaultNumber(false, pid);
                    activity.popupMenu.dismiss();
                    activity.popupMenu = null;
                    return true;

                case R.id.contact_card_anonymous_call:
                    Analytics.getInstance()
                            .trackEvent(activity.getApplicationContext(),
                                    CoreTag.Event.ANONYMOUS_OUTGOING_CALL,
                                    SphereBundles.newBundle());

                    // Passing true here, where the primary row action passes false, is what marks
                    // this call path as the anonymous one.
                    InitiateCallUtil.placeCallFromDialer(context,
                            number,
                            true,
                            activity.sphereInfo.getAccounts(),
                            activity.createCallCallback());
                    return true;
                default:
                    // Any other item is a calling account added to the menu
                    return SphereRegistrar.callAccountByHash(context,
                            number,
                            item.getItemId(),
                            activity.createCallCallback());
            }

        });
        activity.popupMenu.show();
    }

    /**
     * Starts ContactUpdateService for the given pid with phone_number_set_super set to isSuper.
     * The set item sends true and the clear item sends false.
     */
    private void setDefaultNumber(boolean isSuper, long pid) {
        Intent superNumberIntent = ContactUpdateService.createIntent(activity, pid);
        superNumberIntent.putExtra("phone_number_set_super", isSuper);
        activity.startService(superNumberIntent);
    }
}
