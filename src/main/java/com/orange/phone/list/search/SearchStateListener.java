package com.orange.phone.list.search;

/**
 * Receives the start and end of a lookup run by SearchLookup.
 */
public interface SearchStateListener {

  /**
   * Notifies listener that a lookup is being done in nominal conditions.
   */
  void onSearchStarted();

  /**
   * Notifies listener that a lookup is finished, indicates whether it was successful or not
   *
   * @param success whether lookup was successful or not
   */
  void onSearchFinished(boolean success);
}
