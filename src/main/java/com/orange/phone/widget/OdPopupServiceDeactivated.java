/*
 * A popup saying a service is deactivated, whose positive button opens a settings deep link and
 * closes the popup. showServiceDeactivated builds a cancelable intent with the given text, targets
 * this class and starts it.
 */
package com.orange.phone.widget;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.DeepLinkReceiverActivity;
import com.orange.phone.analytics.Tag;

public class OdPopupServiceDeactivated extends AbstractOdPopup {

    @Override
    protected Tag.Activity getTrackingTag() {
        return null;
    }

    public static void showServiceDeactivated(Context context, int textRef) {
        Intent intent = AbstractOdPopup.createCancelableIntent(R.color.cbg_05, textRef, 17039370);
        intent.setComponent(new ComponentName(context, OdPopupServiceDeactivated.class));
        // setFlags replaces any flags the base builder set and leaves only the new-task flag. That
        // flag also lets a context that is not an activity start the popup.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        findViewById(R.id.popup_positive).setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                OdPopupServiceDeactivated.openDeepLink(OdPopupServiceDeactivated.this);
                OdPopupServiceDeactivated.this.finish();
            }
        });
    }

    public static void openDeepLink(Context context) {
        // Static, so any code with a context can open the same settings target without showing the
        // popup.
        DeepLinkReceiverActivity.startSettingsWithExtra(context, "service_deactivated");
    }
}
