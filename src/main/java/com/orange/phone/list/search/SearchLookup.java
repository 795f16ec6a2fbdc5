/*
 * Runs every number lookup that applies and tells a SearchStateListener when they are done. The
 * constructor first counts the lookups: antispam, reverse directory and VIP when logged in and
 * configured, plus a ContactInfoTask for a known contact with no stored profile. Only then does it
 * start them. Each completion callback calls onLookupDone, which reports success once completions
 * reach that count. cancel reports failure and drops the listener.
 */
package com.orange.phone.list.search;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.orange.phone.contact.ContactId;
import com.orange.phone.database.ExternalProfileStore;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.MultiserviceRequests;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.multiservice.PremiumNumberListener;
import com.orange.phone.multiservice.SpamStatusListener;
import com.orange.phone.settings.AccountSettings;
import com.orange.phone.settings.multiservice.MultiServiceSettings;
import com.orange.phone.util.SimInfo;

/**
 * Helper class encapsulating lookup of number info and notifying the listener once all the
 * configured lookup requests are completed.
 */
public class SearchLookup {

  private int pendingCount = 0;

  private int completedCount = 0;

  private SearchStateListener listener;

  SearchLookup(Context context, String number, SearchStateListener listener) {
    this.listener = listener;
    // need to notify that lookups are actually going on
    if (listener != null) {
      listener.onSearchStarted();
    }

    NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);

    MultiServiceSettings settings = MultiServiceSettings.getInstance();
    AccountSettings multiservice = AccountSettings.getInstance(context);
    boolean login = multiservice.isLoggedIn();

    boolean configuredAntispam = login && settings.antispam.isConfigured();
    boolean configuredReverse = login && settings.reverseDirectory.isConfigured();
    boolean configuredVips = login && settings.vip.isConfigured();

    if (configuredAntispam) {
      pendingCount++;
    }

    MultiServiceAccount request = numberInfoManager.getNormalizedNumber(number);
    if (configuredReverse) {
      pendingCount++;
    }
    if (configuredVips) {
      pendingCount++;
    }
    ContactId contactId = MccContactIdFactory.getInstance(context).lookupContactId(number);
    AsyncTask task = null;
    // A profile lookup is added only for a contact with a non-empty id whose normalized number has
    // no saved external profile.
    if (contactId != null && !TextUtils.isEmpty(contactId.toString())
        && ExternalProfileStore.getInstance().loadProfiles(context).get(request.getNumber()) == null) {
      task = new ContactInfoTask(request, contactId, result -> onLookupDone());
      ++pendingCount;
    }

    // With nothing to run, the listener is told right away, so a started search never waits on
    // callbacks that cannot come.
    if (pendingCount == 0) {
      if (this.listener != null) {
        this.listener.onSearchFinished(true);
      }
    } else {
    	// Every request is counted before any starts, so an early callback cannot match a partial
    	// count. For example, antispam plus reverse directory with no task gives pendingCount 2,
    	// and the second onLookupDone finishes the search.
    	SimInfo mUssdMgr = new SimInfo(context);
      if (configuredAntispam) {
        MultiserviceRequests.getSpamStatus(context, request, (SpamStatusListener) status -> onLookupDone(), mUssdMgr, false, false);
      }
      if (configuredReverse) {
        MultiserviceRequests.getReverseDirectoryInfo(context, request, mUssdMgr, result -> onLookupDone(), false, false);
      }
      if (configuredVips) {
        MultiserviceRequests.getPremiumNumberInfo(context, request, (PremiumNumberListener) info -> onLookupDone(), mUssdMgr, false, false);
      }
      if (task != null) {
        task.execute(new Context[]{context});
      }
    }
  }

  private void onLookupDone() {
    completedCount++;
    if (completedCount == pendingCount) {
      if (listener != null) {
        listener.onSearchFinished(true);
      }
    }
  }

  public void cancel() {
    // After cancel the listener is null, so later completions still count but notify no one.
    if (listener != null) {
      listener.onSearchFinished(false);
    }
    listener = null;
  }
}
