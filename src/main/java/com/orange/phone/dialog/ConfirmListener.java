/*
 * Callback run after a Dialog2 positive or negative button dismisses the dialog.
 */
package com.orange.phone.dialog;

public interface ConfirmListener {
    void onConfirm();
}
