/*
 * Callback that the empty view's create-favorite action invokes on click.
 */
package com.orange.phone.speeddial;

interface OnAddFavoriteListener {
    void onAddFavoriteClick();
}
