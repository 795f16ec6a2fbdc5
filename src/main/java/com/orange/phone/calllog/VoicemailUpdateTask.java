/*
 * Enriches a VoicemailInfo entry through CallLogEntryBuilder on a background thread, then passes
 * it on the main thread to the adapter's bindRow along with the row callback and the context
 * reference. The context is held weakly, so a pending task does not keep it alive.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.os.AsyncTask;

import com.orange.phone.voicemail.CallLogEntryBuilder;

import java.lang.ref.WeakReference;

class VoicemailUpdateTask extends AsyncTask<Void, Void, VoicemailInfo> {

    final CallLogAdapter owner;
    final WeakReference<Context> contextRef;
    final VoicemailInfo task;
    final VoicemailRowBase callback;

    VoicemailUpdateTask(CallLogAdapter owner, WeakReference<Context> contextRef, VoicemailInfo task, VoicemailRowBase callback) {
        this.owner = owner;
        this.contextRef = contextRef;
        this.task = task;
        this.callback = callback;
    }


    @Override
    protected VoicemailInfo doInBackground(Void... params) {
        return loadVoicemailContext(params);
    }

    protected VoicemailInfo loadVoicemailContext(Void... params) {
        Context context = contextRef.get();
        // If the context is gone, null is returned and bindRow still runs with a null entry.
        if (context == null) {
            return null;
        }
        // The application context is passed on rather than the referenced one.
        Context appContext = context.getApplicationContext();
        CallLogEntryBuilder.enrichCallLogEntry(appContext, task);
        // Returns the same instance given to the constructor, after enrichCallLogEntry has worked
        // on it.
        return task;
    }

    @Override
    public void onPostExecute(VoicemailInfo entry) {
        onVoicemailLoaded(entry);
    }

    public void onVoicemailLoaded(VoicemailInfo entry) {
        owner.bindRow(entry, callback, contextRef);
    }
}
