package com.orange.phone.spam.widget;

/**
 * Listener informed of the chosen report type
 */
public interface ReportSelectionListener {

    /**
     * Called by the report view once a report type has been selected.
     *
     * @param reportView The Report view in which the type was chosen
     * @param selectedType the selected type
     */
    void onReportSelected(CallSpamReportView reportView, int selectedType);
}
