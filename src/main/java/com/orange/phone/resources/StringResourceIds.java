/*
 * Maps readable names to int ids so code can refer to these strings through this class. All but
 * the last eight fields are literal numbers; those eight read R.string fields and so take whatever
 * ids the build generates. The literal fields are static final ints with constant initialisers, so
 * they are compile-time constants that javac copies into each class reading them. A value changed
 * here therefore reaches a caller only after that caller is recompiled.
 */
package com.orange.phone.resources;

import com.orange.labs.dialler.R;

/**
 * Android string resource ids of the second number screens. The numeric values are pinned to
 * these strings in res/values/public.xml, so a changed value needs the same change there.
 */
public final class StringResourceIds {

    /**
     * The literal values rise strictly from here to userCodeResend, in step with the alphabetical
     * field names, which keeps every literal distinct. A new literal field keeps that order only
     * if its value falls between its neighbours' values. An id that matches no packaged string
     * makes a Resources lookup throw Resources.NotFoundException.
     */
    public static final int aliasCallErrorMessage = 2131886123;

    public static final int aliasCallFailed = 2131886125;

    /**
     * The aliasCode* fields share their suffixes with the userCode* fields further down, but each
     * pair holds different ids, so the two sets resolve to separate strings.
     */
    public static final int aliasCodeChangeNumber = 2131886126;

    public static final int aliasCodeDescription = 2131886127;

    public static final int aliasCodeHint = 2131886128;

    public static final int aliasCodeNotReceived = 2131886129;

    public static final int aliasCodeResend = 2131886130;

    public static final int aliasCodeTitle = 2131886131;

    public static final int aliasErrorWithCode = 2131886132;

    public static final int aliasLineDialogTitle = 2131886133;

    public static final int aliasLineLabel = 2131886134;

    public static final int aliasServiceError = 2131886135;

    public static final int aliasSphereName = 2131886136;

    public static final int aliasSwitchBlockedButton = 2131886137;

    public static final int aliasSwitchBlockedMessage = 2131886138;

    public static final int badlyFormattedNumberError = 2131886139;

    public static final int callErrorWithCode = 2131886140;

    public static final int callLoopError = 2131886141;

    public static final int cancelButton = 2131886142;

    public static final int clickToCallCallerName = 2131886143;

    public static final int closeButton = 2131886144;

    public static final int conferenceAdded = 2131886147;

    public static final int confirmButton = 2131886148;

    public static final int confirmMessage = 2131886149;

    public static final int congratulationsDescription = 2131886150;

    public static final int congratulationsNewUserTitle = 2131886151;

    public static final int congratulationsTitle = 2131886152;

    public static final int deactivatedMessage = 2131886153;

    public static final int deactivatedTitle = 2131886154;

    public static final int declareProgressMessage = 2131886155;

    public static final int defaultDialerAppName = 2131886156;

    public static final int defaultDialerCancel = 2131886157;

    public static final int defaultDialerConfirm = 2131886159;

    public static final int defaultDialerMessage = 2131886163;

    public static final int defaultDialerRequired = 2131886164;

    public static final int defaultLineDialogTitle = 2131886165;

    public static final int defaultLineLabel = 2131886166;

    public static final int defaultSphereName = 2131886167;

    public static final int deleteAliasMessage = 2131886168;

    public static final int deleteAliasTitle = 2131886169;

    public static final int deleteErrorWithCode = 2131886174;

    public static final int destinationError = 2131886177;

    public static final int disableAliasMessage = 2131886178;

    public static final int disableAliasTitle = 2131886179;

    public static final int enterUserNumberTitle = 2131886180;

    public static final int errorDialogMessage = 2131886181;

    public static final int errorDialogTitle = 2131886183;

    public static final int errorWithCode = 2131886184;

    public static final int firstSimLabel = 2131886185;

    public static final int forbiddenCountry = 2131886186;

    public static final int helpUrl = 2131886187;

    public static final int incomingCallFailed = 2131886188;

    public static final int inconsistentNumberError = 2131886189;

    public static final int invalidCharactersError = 2131886191;

    public static final int invalidCodeError = 2131886192;

    public static final int invalidNumberCharactersError = 2131886193;

    public static final int landlineInfoMessage = 2131886194;

    public static final int landlineInfoTitle = 2131886195;

    public static final int menuActivate = 2131886196;

    public static final int menuActivationPending = 2131886197;

    public static final int networkDeletedMessage = 2131886198;

    public static final int networkDeletedTitle = 2131886199;

    public static final int networkErrorMessage = 2131886200;

    public static final int noNetworkConnection = 2131886201;

    public static final int noNetworkMessage = 2131886202;

    public static final int noSimNumberError = 2131886203;

    public static final int notMobileNumberError = 2131886204;

    public static final int numberAcceptedAnnouncement = 2131886205;

    public static final int numberAlreadyReserved = 2131886206;

    public static final int numberLockedError = 2131886209;

    public static final int numberNotAuthorized = 2131886210;

    public static final int numberNotEligibleError = 2131886213;

    public static final int numberRejectedError = 2131886214;

    public static final int outgoingCallFailed = 2131886215;

    public static final int paymentContactMessage = 2131886216;

    public static final int paymentMessage = 2131886218;

    public static final int paymentNotActiveMessage = 2131886219;

    public static final int paymentNotEligibleMessage = 2131886220;

    public static final int paymentUnauthorizedMessage = 2131886222;

    public static final int phoneAccountDescription = 2131886229;

    public static final int presentationSubtitle = 2131886237;

    public static final int presentationTitle = 2131886238;

    public static final int progressMessage = 2131886240;

    public static final int redirectCancelSubtitle = 2131886241;

    public static final int redirectCancelTitle = 2131886242;

    public static final int redirectImmediateSubtitle = 2131886246;

    public static final int redirectImmediateText = 2131886247;

    public static final int redirectImmediateTitle = 2131886251;

    public static final int redirectInfoSubtitle = 2131886252;

    public static final int redirectInfoTitle = 2131886253;

    public static final int redirectMessage = 2131886254;

    public static final int redirectNoAnswerSubtitle = 2131886255;

    public static final int redirectNoAnswerText = 2131886257;

    public static final int redirectNoAnswerTitle = 2131886258;

    public static final int redirectTarget = 2131886259;

    public static final int resendCodeButton = 2131886260;

    public static final int resumeLaterMessage = 2131886261;

    public static final int resumeLaterTitle = 2131886266;

    public static final int resumeServiceLabel = 2131886267;

    public static final int ringtoneDescription = 2131886268;

    public static final int ringtoneDescriptionWithTitle = 2131886269;

    public static final int ringtonePickerTitle = 2131886270;

    public static final int secondSimLabel = 2131886271;

    public static final int sendPinCodeMessage = 2131886272;

    public static final int sendPinCodeNumber = 2131886273;

    public static final int serviceName = 2131886274;

    public static final int settingsMessage = 2131886275;

    public static final int settingsTitle = 2131886277;

    public static final int setupActivateLink = 2131886278;

    public static final int setupActivateTitle = 2131886280;

    public static final int setupResumeLink = 2131886281;

    public static final int setupResumeTitle = 2131886282;

    public static final int simChoiceSummary = 2131886283;

    public static final int simChoiceTitle = 2131886284;

    public static final int startServiceLabel = 2131886285;

    public static final int stepContentDescription = 2131886286;

    public static final int subscriptionDialogConfirm = 2131886287;

    public static final int subscriptionDialogMessage = 2131886288;

    public static final int subscriptionDialogTitle = 2131886294;

    public static final int supportMessage = 2131886295;

    public static final int supportUrl = 2131886302;

    public static final int syncErrorWithCode = 2131886303;

    public static final int syncProgressMessage = 2131886305;

    public static final int syncRefusedError = 2131886306;

    public static final int taskLabel = 2131886307;

    public static final int termsAndConditions = 2131886308;

    public static final int termsTitle = 2131886309;

    public static final int termsUrlBase = 2131886312;

    public static final int termsUrlPath = 2131886315;

    public static final int tooManyAttemptsError = 2131886316;

    public static final int tooManyAttemptsMessage = 2131886319;

    public static final int tooManyAttemptsTitle = 2131886320;

    public static final int tutorialActivateTitle = 2131886340;

    /**
     * From here to userCodeResend the literal values still rise, with wider gaps between
     * neighbours, so the ordering rule for new values applies here too.
     */
    public static final int unavailableErrorWithCode = 2131886595;

    public static final int unavailableMessage = 2131886892;

    public static final int understoodButton = 2131886904;

    public static final int userAccountError = 2131887060;

    public static final int userCodeChangeNumber = 2131887209;

    public static final int userCodeDescription = 2131887210;

    public static final int userCodeHint = 2131887444;

    public static final int userCodeInfo = 2131887445;

    public static final int userCodeNotReceived = 2131887507;

    public static final int userCodeResend = 2131887615;

    /**
     * From here on the values come from the generated R class instead of literals, so a renamed or
     * removed business_* string shows up as a compile error on these lines.
     */
    public static final int userCodeTitle = R.string.business_user_code_title;

    /**
     * This field and userServiceError are read from R, while their counterparts aliasErrorWithCode
     * and aliasServiceError are literals, so only the alias ones must be kept equal to their
     * pinned ids by hand.
     */
    public static final int userErrorWithCode = R.string.business_user_error_with_code;

    public static final int userNumberDescription = R.string.business_user_number_description;

    public static final int userNumberRequired = R.string.business_user_number_required;

    public static final int userServiceError = R.string.business_user_service_error;

    public static final int userTooManyAttemptsMessage = R.string.business_user_too_many_attempts_message;

    public static final int validNumberAnnouncement = R.string.business_valid_number_announcement;

    public static final int validatingCodeMessage = R.string.business_validating_code_message;
}
