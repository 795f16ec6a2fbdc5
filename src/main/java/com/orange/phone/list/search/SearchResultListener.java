package com.orange.phone.list.search;

import com.orange.phone.profile.CustomerProfile;

/**
 * Receives the outcome of a ContactInfoTask.
 */
public interface SearchResultListener {
  /**
   * @param profile The fetched profile, or null if it couldn't load.
   */
  void onResult(CustomerProfile profile);
}
