/*
 * Final screen of the alias subscription. It shows the subscribed number, resets the saved
 * subscription step and activates the alias through AliasManager. start opens it in a new, cleared
 * task. Back and the continue button both go through finish, which also refreshes notifications.
 */
package com.orange.phone.business.alias.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasPresentationTags;

/**
 * Confirm to user that activation is successful
 */
public class AliasCongratulationsActivity extends ODActivity {
    @Override
    public void finish() {
        // Runs on every finish, whether from back, the continue button or elsewhere, so
        // notifications always reflect the new state.
        super.finish();

        AliasManager.getInstance().updateNotifications();
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.activityAliasCongratulations);

        Intent intent = getIntent();

        MccContactIdFactory lookup = MccContactIdFactory.getInstance(this);
        // The contact comes from the "contact" extra set by start and is shown through
        // getDisplayNumber.
        ContactId contactId = intent.getParcelableExtra("contact");
        String displayNumber = lookup.getDisplayNumber(contactId, true);
        TextView descriptionView = (TextView) findViewById(ViewIds.congratulationsDescription);
        descriptionView.setText(getString(StringResourceIds.congratulationsDescription, displayNumber));

        AliasProvider provider = AliasProvider.getInstance(this);
        // The saved subscription step is reset to UNDEFINED each time this screen is created.
        provider.setSubscriptionStep(AliasSubscriptionStep.UNDEFINED);

        showTitleRes(StringResourceIds.congratulationsTitle);

        findViewById(ViewIds.continueButton).setOnClickListener(v -> finish());

        // Defaults to false when the extra is missing. When true, the congratulationsTitle view
        // gets the new-user title.
        boolean isNewUser =  intent.getBooleanExtra("new_user", false);
        if (isNewUser) {
            TextView titleView = (TextView) findViewById(ViewIds.congratulationsTitle);
            titleView.setText(StringResourceIds.congratulationsNewUserTitle);
        }

        // Runs at the end of onCreate, so it runs again whenever the activity is recreated.
        AliasManager.getInstance().activate();
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.congrats;
    }

    public static void start(Context context, ContactId contactId, boolean isNewUser) {
        Intent intent = new Intent(context, AliasCongratulationsActivity.class);
        // NEW_TASK together with CLEAR_TASK removes the task's existing activities, so back from
        // here does not return to the subscription screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("contact", contactId);
        intent.putExtra("new_user", isNewUser);
        context.startActivity(intent);
    }
}
