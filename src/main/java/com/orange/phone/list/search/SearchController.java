/*
 * Starts an identification lookup for a number and owns the dialogs tied to it. search takes one
 * of three paths. A cached reverse-directory result opens the contact card at once. Otherwise a
 * SearchLookup runs when the top spam list is enabled or the network is up, and if neither holds
 * an error dialog reports no connection. dismiss cancels the running lookup and closes both
 * dialogs.
 */
package com.orange.phone.list.search;

import android.content.Context;

import com.orange.labs.dialler.R;
import com.orange.phone.contact.contactcard.ContactCardActivity;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;
import com.orange.phone.util.NetworkUtils;

/**
 * Performs a remote lookup, for the purpose of identifying by number
 */
class SearchController {
  final Context context;

  Dialog2 dialog;

  SearchLookup lookupTask;

  private Dialog2 connectionDialog;

  SearchController(Context context) {
    this.context = context;
  }

  void search(String number) {
    if (context == null) {
      return;
    }

    NumberInfoManager manager = NumberInfoManager.getInstance(context);
    if (manager.getReverseDirectoryInfo(manager.getNormalizedNumber(number)) != null) {
      // cached : show contact card and skip loading a new info
      ContactCardActivity.openContactCardToIdentify(context, number);
    } else if (TopSpamListPrefs.getInstance().isEnabled()
    		|| NetworkUtils.isNetworkConnected(context)) {
      // cancel any pending lookup before starting a new one
      if (lookupTask != null) {
        // Cancelling makes the old lookup report onSearchFinished(false) and drop its listener, so
        // its late results no longer reach the progress callback.
        lookupTask.cancel();
      }
      lookupTask = new SearchLookup(context, number, new ProgressDialogCallback(this, number));
    } else {
      connectionDialog = showErrorDialog(context, R.string.dialpad_no_connection);
    }
  }

  void dismiss() {
    if (lookupTask != null) {
      lookupTask.cancel();
    }

    if (dialog != null) {
      dialog.dismiss();
      dialog = null;
    }

    if (connectionDialog != null) {
      connectionDialog.dismiss();
    }
  }

  /**
   * The OK button has no action of its own. The dialog is returned so that dismiss can close it
   * later.
   */
  private Dialog2 showErrorDialog(Context context, int messageId) {
    DialogBuilder builder = new DialogBuilder(context);
    builder.setMessage(messageId);
    builder.setPositiveButton(android.R.string.ok, () -> {
    });
    Dialog2 errorDialog = builder.create();
    errorDialog.show();
    return errorDialog;
  }
}
