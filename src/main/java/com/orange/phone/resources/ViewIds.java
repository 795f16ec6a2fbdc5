/*
 * Re-exports the alias screens' R.id values under identical names for findViewById and click
 * handling. Every field is a plain int, so an id from here can be confused with a layout or
 * drawable id from the sibling classes without a compile error.
 */
package com.orange.phone.resources;

import com.orange.labs.dialler.R;

/**
 * Ids of the views of the alias screens.
 */
public final class ViewIds {
    public static final int activateButton = R.id.activateButton;
    public static final int aliasLineRow = R.id.aliasLineRow;
    public static final int aliasOnlySection = R.id.aliasOnlySection;
    public static final int aliasSettingsMenuItem = R.id.aliasSettingsMenuItem;
    public static final int aliasSwitch = R.id.aliasSwitch;
    public static final int aliasSwitchRow = R.id.aliasSwitchRow;
    public static final int animatedCircle = R.id.animatedCircle;
    public static final int congratulationsDescription = R.id.congratulationsDescription;
    public static final int congratulationsTitle = R.id.congratulationsTitle;
    public static final int consentCheckBox = R.id.consentCheckBox;
    public static final int continueButton = R.id.continueButton;
    public static final int debugMenuItem = R.id.debugMenuItem;
    public static final int defaultLineRow = R.id.defaultLineRow;
    public static final int deleteButton = R.id.deleteButton;
    public static final int disableRow = R.id.disableRow;
    public static final int dismissButton = R.id.dismissButton;
    public static final int helpButton = R.id.helpButton;
    public static final int helpRow = R.id.helpRow;
    public static final int navigationIcon = R.id.navigationIcon;
    public static final int nextButton = R.id.nextButton;
    public static final int notNowButton = R.id.notNowButton;
    /**
     * numberInput, phoneInputLayout, phoneNumberText and userNumberText are four distinct ids;
     * findViewById with the wrong one returns null rather than the intended view.
     */
    public static final int numberInput = R.id.numberInput;
    public static final int phoneInputLayout = R.id.phoneInputLayout;
    public static final int phoneNumberText = R.id.phoneNumberText;
    public static final int redirectButton = R.id.redirectButton;
    /**
     * redirectCancel, redirectImmediate and redirectNoAnswer share their names with layout ids in
     * LayoutIds2 of this package; pass these to findViewById and those to inflate.
     */
    public static final int redirectCancel = R.id.redirectCancel;
    public static final int redirectDescription = R.id.redirectDescription;
    public static final int redirectImmediate = R.id.redirectImmediate;
    public static final int redirectInfoRow = R.id.redirectInfoRow;
    public static final int redirectMessage = R.id.redirectMessage;
    public static final int redirectNoAnswer = R.id.redirectNoAnswer;
    public static final int ringtonePanel = R.id.ringtonePanel;
    public static final int ringtoneTitle = R.id.ringtoneTitle;
    public static final int rootLayout = R.id.rootLayout;
    /**
     * If a row layout with these row ids appears more than once on a screen, findViewById from the
     * screen returns the first match, so look them up from each row's own view.
     */
    public static final int rowArrow = R.id.rowArrow;
    public static final int rowEditArea = R.id.rowEditArea;
    public static final int rowIcon = R.id.rowIcon;
    public static final int rowLabel = R.id.rowLabel;
    public static final int rowValue = R.id.rowValue;
    public static final int scrollContent = R.id.scrollContent;
    public static final int scrollView = R.id.scrollView;
    public static final int sendCodeButton = R.id.sendCodeButton;
    public static final int setupAction = R.id.setupAction;
    public static final int setupLink = R.id.setupLink;
    public static final int setupMessage = R.id.setupMessage;
    /**
     * simSelection and simSelector are separate ids, as are startButton and startButtonText.
     */
    public static final int simSelection = R.id.simSelection;
    public static final int simSelector = R.id.simSelector;
    public static final int startButton = R.id.startButton;
    public static final int startButtonText = R.id.startButtonText;
    /**
     * stepIndicator and stepOne to stepThree are four separate ids, listed alphabetically, not by
     * step: stepThree comes before stepTwo.
     */
    public static final int stepIndicator = R.id.stepIndicator;
    public static final int stepOne = R.id.stepOne;
    public static final int stepThree = R.id.stepThree;
    public static final int stepTwo = R.id.stepTwo;
    public static final int submitButton = R.id.submitButton;
    public static final int supportLink = R.id.supportLink;
    public static final int targetView = R.id.targetView;
    public static final int termsAndConditions = R.id.termsAndConditions;
    public static final int termsLink = R.id.termsLink;
    public static final int termsWebView = R.id.termsWebView;
    public static final int userNumberText = R.id.userNumberText;
}
