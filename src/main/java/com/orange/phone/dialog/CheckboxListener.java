/*
 * Callback that Dialog2's positive button uses to hand over the list adapter's getItems result.
 */
package com.orange.phone.dialog;

import java.util.List;

public interface CheckboxListener {
    void onCheckedItems(List items);
}
