/*
 * Phone-side call operations that WatchComService invokes when watch messages arrive; the service
 * holds one instance, set through initWatchCallInterface. Several results shape the replies:
 * shouldAskForVote chooses between a spam-vote prompt and a plain hang-up acknowledgement, and
 * getCallerInfo decides whether caller info is pushed. isOverlayModeEnabled switches replies to
 * their overlay-mode paths, and the in-call queries fill the status sent back.
 */
package com.orange.watchcommunication;

import android.content.Context;

import com.orange.phone.spam.SpamTypeEnum;
import com.orange.watchcommunication.model.WatchAnswerInfo;
import com.orange.watchcommunication.model.WatchCallerInfo;

public interface WatchCallController {

    boolean shouldAskForVote(Context context, String callerId);

    void reportSpamType(Context context, SpamTypeEnum vote);

    void disconnectCall(String callerId);

    void activateHold(Context context, String callerId);

    void deactivateHold(Context context, String callerId);

    void setMute(Context context, boolean status);

    boolean isMuted(String callerId);

    void activateSpeaker(Context context);

    void deactivateSpeaker(Context context);

    boolean isCurrentCallNumber(String callerId);

    WatchCallerInfo getCallerInfo(String callerId);

    void setReminder(Context context, String callerId);

    void blockCaller(Context context, String callerId);

    boolean isCallActive(String callerId);

    boolean isOnHold(String callerId);

    void answerCall(Context context, WatchAnswerInfo answer);

    void onCallPlaced(Context context);

    void rejectCall(Context context);

    boolean isOverlayModeEnabled();

    void displayContacts(Context context);

    void displayContact(Context context);
}
