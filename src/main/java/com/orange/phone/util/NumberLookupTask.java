/*
 * Runs the number lookups that precede a call on an AsyncTask worker thread and reports progress
 * through static flags on InitiateCallUtil. The premium and spam checks are started
 * asynchronously, and their callbacks set contactsLookupDone or sphereReady before calling
 * InitiateCallUtil.onLookupComplete; the reverse directory lookup runs inline. When the task
 * finishes, onPostExecute sets lookupDone and calls InitiateCallUtil.onLookupComplete again. That
 * method can therefore be reached several times per call, and the flags set beforehand record
 * which lookups have finished.
 */
package com.orange.phone.util;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberUtils;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.settings.rating.RatingPreferences;
import com.orange.phone.settings.share.ShareTheAppPrefs;
import com.orange.phone.spam.SpamResources;

final class NumberLookupTask extends AsyncTask<String, Void, Void> {

        final Context context;
        /**
         * The call being placed; its normalizedNumber is the value that gets looked up.
         */
        final OutgoingCall listener;
        final Intent intent;
        final boolean incoming;
        final PhoneAccountHandle account;

        NumberLookupTask(Context context, OutgoingCall call, PhoneAccountHandle handle, Intent intent, boolean incoming) {
            this.context = context;
            this.listener = call;
            this.account = handle;
            this.intent = intent;
            this.incoming = incoming;
        }

        /**
         * params[0] is used only for the contacts check; the premium, spam and reverse directory
         * lookups use the normalized form of listener.normalizedNumber.
         */
        @Override
        protected Void doInBackground(String... params) {
            NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
            MultiServiceAccount ma = numberInfoManager.getNormalizedNumber(listener.normalizedNumber);
            // sim information
            SimInfo simInfo = SimInfo.create(context, account);
            if (PremiumNumberUtils.isPremiumEnabled()) {
                Context ctx = context;
                Intent callIntent = intent;
                OutgoingCall outgoing = listener;
                numberInfoManager.getPremiumNumberInfoAsynchronously(incoming,
                        ma,
                        info -> {
                            InitiateCallUtil.contactsLookupDone = true;
                            // Only keep the info if it's really a premium number
                            if (info != null && !info.isPremium) {
                                info = null;
                            }
                            InitiateCallUtil.premiumInfo = info;
                            if (info != null) {
                                RatingPreferences.getInstance(ctx.getApplicationContext()).incrementSeenAdvancedServiceCount();
                            }
                            InitiateCallUtil.onLookupComplete(ctx, callIntent, outgoing);
                        },
                        simInfo, true, false);
            } else {
                // With premium lookups off, nothing is pending for this flag.
                InitiateCallUtil.contactsLookupDone = true;
            }

            // Numbers found in contacts skip the spam and reverse directory lookups and mark both
            // flags done at once.
            if (!InitiateCallUtil.isInContacts(context, params[0])) {
                if (SpamResources.isServiceActive()) {
                    Context ctx = context;
                    Intent callIntent = intent;
                    OutgoingCall outgoing = listener;
                    numberInfoManager.getSpamStatusAsynchronously(incoming,
                            ma,
                            status -> {
                                InitiateCallUtil.sphereReady = true;
                                if (status != null && status.isSpam) {
                                    RatingPreferences.getInstance(ctx.getApplicationContext()).incrementSeenAdvancedServiceCount();
                                    ShareTheAppPrefs.getInstance(ctx.getApplicationContext()).incrementSpamIdentifiedCount();
                                }
                                InitiateCallUtil.onLookupComplete(ctx, callIntent, outgoing);
                            },
                            simInfo, true, false);
                } else {
                    InitiateCallUtil.sphereReady = true;
                }
                if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
                    // This lookup runs synchronously on the worker thread; lookupDone is left for
                    // onPostExecute to set.
                    ReverseDirectoryInfo info = numberInfoManager
                            .resolveReverseDirectoryInfo(incoming, context, ma, simInfo, true, false);
                    if(info != null && !TextUtils.isEmpty(info.getName())) {
                        RatingPreferences.getInstance(context.getApplicationContext()).incrementSeenAdvancedServiceCount();
                    }
                } else {
                    InitiateCallUtil.lookupDone = true;
                }
            } else {
                InitiateCallUtil.lookupDone = true;
                InitiateCallUtil.sphereReady = true;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            // Runs on the main thread after doInBackground, so after the inline reverse directory
            // lookup, but possibly before the asynchronous premium and spam callbacks.
            onLookupComplete(aVoid);
        }

        protected void onLookupComplete(Void aVoid) {
            InitiateCallUtil.lookupDone = true;
            InitiateCallUtil.onLookupComplete(context, intent, listener);
        }
    }
