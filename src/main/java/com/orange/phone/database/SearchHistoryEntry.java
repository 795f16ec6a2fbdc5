/*
 * Holds the id and text of one search history row, as built by SearchHistoryDao through this
 * package-private constructor.
 */
package com.orange.phone.database;

public class SearchHistoryEntry {

    public int id;

    public String searchText;

    SearchHistoryEntry(int id, String searchText, long lastTimeUsed) {
        this.id = id;
        this.searchText = searchText;
    }
}
