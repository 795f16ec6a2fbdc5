/*
 * Confirmation dialog fragment for turning off the extra services: its message names only the
 * services currently enabled, and confirming calls FeatureToggler.deactivateAllFeatures on the
 * hosting activity. showDeactivateDialog shows a new instance under a fixed tag, and
 * onCreateDialog builds the dialog with DialogBuilder, passing no callback for cancel.
 */
package com.orange.phone.dialog;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.FragmentManager;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.multiservice.FeatureToggler;
import com.orange.phone.settings.multiservice.MultiServiceConfig;

public class FragmentDialog extends DialogFragment {

    public static void showDeactivateDialog(FragmentManager fm) {
        new FragmentDialog().show(fm, "deactivateAdditionalFeatures");
    }

    /**
     * Starts with the base summary and appends one string for each enabled service in a fixed
     * order; alias also needs the feature to be available. Example: with only antispam and themes
     * enabled, the text is base, then spam, then themes.
     */
    private String buildSummaryText() {
        StringBuilder builder = new StringBuilder();
        builder.append(getString(R.string.settings_deactivateFeatures_popup_summary));
        if (MultiServiceConfig.getInstance().antispamService.isEnabled()) {
            builder.append(getString(R.string.settings_deactivateFeatures_popup_summary_spam));
        }
        if (MultiServiceConfig.getInstance().premiumNumberService.isEnabled()) {
            builder.append(getString(R.string.settings_deactivateFeatures_popup_summary_premium));
        }
        if (MultiServiceConfig.getInstance().reverseDirectoryService.isEnabled()) {
            builder.append(getString(R.string.settings_deactivateFeatures_popup_summary_reverse));
        }
        if (MultiServiceConfig.getInstance().themeService.isEnabled()) {
            builder.append(getString(R.string.settings_deactivateFeatures_popup_summary_themes));
        }
        if (MultiServiceConfig.getInstance().aliasService.isEnabled() && AliasManager.getInstance().isFeatureAvailable()) {
            builder.append(getString(R.string.settings_deactivateFeatures_popup_summary_alias));
        }
        return builder.toString();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // getActivity is read when the user confirms, not when the dialog is built.
        ConfirmListener onConfirm = () -> FeatureToggler.deactivateAllFeatures(getActivity());

        DialogBuilder builder = new DialogBuilder(getContext());
        builder.setTitle(R.string.settings_deactivateFeatures_popup_title);
        builder.setMessage((CharSequence) buildSummaryText());
        builder.setNegativeButton(android.R.string.cancel, null);
        builder.setPositiveButton(R.string.settings_deactivateFeatures_popup_deactivate, onConfirm);

        return builder.create();
    }
}
