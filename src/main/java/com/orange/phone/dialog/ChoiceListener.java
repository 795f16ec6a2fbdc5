/*
 * Callback that Dialog2's positive button uses to report the adapter's checked position.
 */
package com.orange.phone.dialog;

public interface ChoiceListener {
    void onCheckedIndex(int index);
}
