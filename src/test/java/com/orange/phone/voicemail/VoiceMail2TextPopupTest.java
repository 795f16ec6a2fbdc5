/*
 * Robolectric tests that walk the voicemail-to-text offer popup to its two follow-ups. The offer
 * activity shows a dialog with two offers. Selecting the second and confirming starts the business
 * popup, whose call button places a call to 555 and whose close button finishes it. Confirming
 * with no selection starts the consumer popup, whose subscribe button opens the subscription URL.
 * Each follow-up activity is built from the intent the offer activity started, as the app would
 * start it.
 */
package com.orange.phone.voicemail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.telecom.TelecomManager;
import android.widget.ListView;

import com.orange.labs.dialler.R;
import com.orange.phone.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class VoiceMail2TextPopupTest {

    @Test
    public void businessOfferCallsTheService() throws Exception {
        Application app = TestApp.afterFirstUse();
        Activity offer = Robolectric.buildActivity(VoiceMail2TextOfferPopupActivity.class).setup().get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ListView offers = dialog.findViewById(R.id.listView);
        assertEquals(2, offers.getAdapter().getCount());
        // getView builds the row for index 1, and clicking its itemRow selects the second offer
        // before confirming. The consumer test skips this step, so the default choice leads to the
        // consumer popup.
        offers.getAdapter().getView(1, null, offers).findViewById(R.id.itemRow).performClick();
        dialog.findViewById(R.id.popup_positive).performClick();
        // Confirming a choice finishes the offer popup after it starts the next one.
        assertTrue(offer.isFinishing());

        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals(VoiceMail2TextBusinessPopupActivity.class.getName(), next.getComponent().getClassName());
        Activity business = Robolectric.buildActivity(VoiceMail2TextBusinessPopupActivity.class, next).setup().get();
        business.findViewById(R.id.id_button_call_706).performClick();
        // The outgoing call is checked only after the main looper has run what the click posted.
        shadowOf(Looper.getMainLooper()).idle();
        // The number part of the call's tel: address, without its scheme, must be the one the
        // button dials.
        assertEquals("555", shadowOf((TelecomManager) app.getSystemService(Context.TELECOM_SERVICE))
                .getAllOutgoingCalls().get(0).address.getSchemeSpecificPart());
        business.findViewById(R.id.id_button_close).performClick();
        assertTrue(business.isFinishing());
    }

    @Test
    public void consumerOfferOpensTheSubscription() throws Exception {
        Application app = TestApp.afterFirstUse();
        Activity offer = Robolectric.buildActivity(VoiceMail2TextOfferPopupActivity.class).setup().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.popup_positive).performClick();

        Intent next = shadowOf(offer).getNextStartedActivity();
        assertEquals(VoiceMail2TextConsumerPopupActivity.class.getName(), next.getComponent().getClassName());
        Activity consumer = Robolectric.buildActivity(VoiceMail2TextConsumerPopupActivity.class, next).setup().get();
        consumer.findViewById(R.id.id_button_subscribe).performClick();
        Intent view = shadowOf(consumer).getNextStartedActivity();
        // Subscribing opens the subscription URL from the string resources with a plain view
        // intent.
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(app.getString(R.string.vvm_transcription_subscribe_url), view.getDataString());
    }
}
