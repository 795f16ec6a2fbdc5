package com.orange.phone.list.search;

import com.orange.phone.calllog2.ExternalProfileInfo;

/**
 * Receives the outcome of a ContactInfoTask.
 */
public interface SearchResultListener {
  /**
   * @param profile The fetched profile, or null if it couldn't load.
   */
  void onResult(ExternalProfileInfo profile);
}
