/*
 * Collects one boolean result per contact number. Once as many results as phoneDataList entries
 * have arrived, it enables unblock if any result was true and block if any was false. Example:
 * with three numbers and results true, false, false, trueCount is 1, so both menus are enabled.
 */
package com.orange.phone.contact.contactcard;

class ResultCounter {
    final ContactCardActivity activity;
    private int checkedCount;
    private int trueCount;

    ResultCounter(ContactCardActivity activity) {
        this.activity = activity;
        checkedCount = 0;
        trueCount = 0;
    }

    void recordResult(boolean result) {
        checkedCount++;
        if (result)
            trueCount++;

        // Results that arrive before the count reaches the list size change no menu.
        if (checkedCount < activity.phoneDataList.size())
            return;

        if (trueCount > 0)
            activity.enableUnblockCallerMenu(true);
        else if (trueCount == 0)
            activity.enableUnblockCallerMenu(false);

        if (trueCount < activity.phoneDataList.size())
            activity.enableBlockCallerMenu(true);
        else if (trueCount == activity.phoneDataList.size())
            activity.enableBlockCallerMenu(false);
    }
}
