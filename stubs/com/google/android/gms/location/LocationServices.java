// Stand-in for Google Play services location (com.google.android.gms:play-services-location)
// com.google.android.gms.location.LocationServices, which is not served here. Makes the location
// clients.
package com.google.android.gms.location;

import android.content.Context;

public final class LocationServices {

    private LocationServices() {
    }

    public static FusedLocationProviderClient getFusedLocationProviderClient(Context context) {
        return new FusedLocationProviderClient(context);
    }

    public static SettingsClient getSettingsClient(Context context) {
        return new SettingsClient(context);
    }
}
