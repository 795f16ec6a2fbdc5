/*
 * Callback that receives a search-history entry the user asked to remove; SearchHistoryAdapter
 * keeps one in its listener field.
 */
package com.orange.phone.list.search;

import com.orange.phone.database.SearchHistoryEntry;

public interface SearchHistoryListener {
    void onHistoryRemove(SearchHistoryEntry entry);
}
