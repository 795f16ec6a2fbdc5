/*
 * Callback that receives a spam status, which NumberInfoManager may pass as null.
 */
package com.orange.phone.multiservice;

import com.orange.phone.spam.SpamStatus;

public interface SpamStatusListener {
    void onSpamStatus(SpamStatus spamStatus);
}
