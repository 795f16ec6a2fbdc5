/*
 * Lets requestFreshLocation wait on an asynchronous result: the location, possibly null, goes into
 * the shared one-slot array and the latch is counted down.
 */
package com.dorbevex.android.internal.location;

import android.location.Location;

import androidx.annotation.Nullable;

import com.google.android.gms.tasks.OnSuccessListener;

import java.util.concurrent.CountDownLatch;

class LocationLatchListener implements OnSuccessListener {

    final Location[] locations;
    final CountDownLatch latch;

    LocationLatchListener(LocationProvider provider, Location[] locations, CountDownLatch latch) {
        this.locations = locations;
        this.latch = latch;
    }

    public void onLocation(@Nullable Location location) {
        // Written before countDown, so the thread returning from await sees this value.
        locations[0] = location;
        latch.countDown();
    }

    @Override
    public void onSuccess(Object result) {
        onLocation((Location) result);
    }
}
