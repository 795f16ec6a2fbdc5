/*
 * Stand-in for the platform contacts library's Collapser (outside code that no registry serves):
 * folds the items of a list that stand for the same thing into the first of them.
 */
package com.android.contacts.common;

import android.content.Context;

import java.util.Iterator;
import java.util.List;

public final class Collapser {
    private Collapser() {
    }

    /** An item that can tell whether another one is the same, and take it in. */
    public interface Collapsible {
        void collapseWith(Object other);

        boolean shouldCollapseWith(Object other, Context context);
    }

    /** Removes every item that an earlier item of the list stands for, after that item takes it in. */
    public static <T extends Collapsible> void collapseList(List<T> list, Context context) {
        // No limit on list size here, unlike the platform Collapser, which leaves long lists
        // uncollapsed.
        for (int i = 0; i < list.size(); i++) {
            T kept = list.get(i);
            Iterator<T> rest = list.listIterator(i + 1);
            while (rest.hasNext()) {
                T other = rest.next();
                if (kept.shouldCollapseWith(other, context)) {
                    kept.collapseWith(other);
                    rest.remove();
                }
            }
        }
    }
}
