package com.orange.phone.contact.contactcard;

/**
 * Callback fired when the sheet settles at its hidden position.
 */
public interface SheetHideListener {
	 // Called when the CallSheet is hidden when the CallSheet goes to its bottom position
    void onHidden();
}
