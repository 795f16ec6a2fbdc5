/*
 * One test of InternationalOffers.createCheckPriceIntent with a SIM present. Numbers in the + form
 * and the 00 form both map to a price page whose path ends with the destination's three-letter
 * code, and input that is not a number yields null.
 */
package com.orange.phone.international;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.orange.phone.TestApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class InternationalOffersTest {

    /** The price page is the one of the destination's country (three letters, "ANG" for the UK). */
    @Test
    public void checkPricePageOfTheDestination() {
        Application app = TestApp.afterFirstUse();
        TestApp.withSim();
        assertEquals("https://account.example/offre-options/etranger/FRA/ANG?source=OT",
                InternationalOffers.createCheckPriceIntent(app, "+44 20 7946 0018").getDataString());
        assertEquals("https://account.example/offre-options/etranger/FRA/DEU?source=OT",
                InternationalOffers.createCheckPriceIntent(app, "0049 30 123456").getDataString());
        assertNull(InternationalOffers.createCheckPriceIntent(app, "x"));
    }
}
