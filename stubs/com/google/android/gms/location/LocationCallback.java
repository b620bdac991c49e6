// Stand-in for Google Play services location (com.google.android.gms:play-services-location)
// com.google.android.gms.location.LocationCallback, which is not served here. Hears location updates.
package com.google.android.gms.location;

import android.util.Log;

public abstract class LocationCallback {

    /**
     * Called with each update; the default only logs it.
     */
    public void onLocationResult(LocationResult result) {
        // Logs each update; the Play services default does nothing.
        Log.d("LocationCallback", "location " + result.getLastLocation());
    }
}
