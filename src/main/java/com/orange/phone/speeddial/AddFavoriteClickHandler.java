/*
 * Opens the favorite-creation picker when the empty view's create action is clicked. It logs an
 * analytics event, then builds a non-cancelable dialog listing the frequent contacts the adapter
 * offers as checkable items. The list callback appends every checked contact after the existing
 * favorites and refreshes that list once if anything was added. The built dialog is stored on the
 * adapter so that release() can dismiss it, and the dismiss listener clears that reference again.
 */
package com.orange.phone.speeddial;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.speeddial.favorites.FavoritesAdapter;
import com.orange.phone.speeddial.frequents.FrequentsItem;

class AddFavoriteClickHandler implements OnAddFavoriteListener {

    final SpeedDialAdapter adapter;

    AddFavoriteClickHandler(SpeedDialAdapter adapter) {
        this.adapter = adapter;
    }

    @Override
    public void onAddFavoriteClick() {
        Analytics.getInstance().trackEvent(adapter.context, CoreTag.Event.USER_CLICK_ADD_FAVORITE_BUTTON_NEW_TUTORIAL);

        DialogBuilder builder = new DialogBuilder(adapter.context);
        builder.setCancelable(false);
        builder.setMessage(R.string.favorites_favoriteContacts_empty_create_explanation);
        builder.setCheckableItems(adapter.getFrequentContacts(), list -> {
            boolean hasSelection = false;
            FavoritesAdapter favoritesAdapter = adapter.getFavoritesAdapter();
            for (Object checkableItem : list) {
                FrequentsItem item = (FrequentsItem) checkableItem;
                if (item.checked) {
                    hasSelection = true;
                    // The position is the favorites adapter's current item count, which places
                    // each picked contact after the favorites already present.
                    favoritesAdapter.addContactFromUri(item.getUri(), favoritesAdapter.getItemCount());
                }
            }
            // Only when at least one item was checked are the popup event sent and the list
            // refreshed; a list with nothing checked leaves the favorites untouched.
            if (hasSelection) {
                Analytics.getInstance().trackEvent(adapter.context, CoreTag.Event.USER_CLICK_ADD_FAVORITE_BUTTON_POPUP);
                favoritesAdapter.notifyDataSetChanged();
            }
        });
        builder.setNegativeButton(R.string.btn_cancel, () -> Analytics.getInstance().trackEvent(adapter.context, CoreTag.Event.USER_CLICK_CANCEL_FAVORITE_BUTTON_POPUP));
        builder.setPositiveButton(R.string.favorites_favoriteContacts_empty_create_action, null);
        adapter.pickerDialog = builder.build();
        // Clearing the field on dismiss stops release() from acting on a dialog that has already
        // closed.
        adapter.pickerDialog.setOnDismissListener(dialog -> adapter.pickerDialog = null);
        adapter.pickerDialog.show();
    }
}
