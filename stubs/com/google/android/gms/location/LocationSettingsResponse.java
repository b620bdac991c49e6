// Stand-in for Google Play services location (com.google.android.gms:play-services-location)
// com.google.android.gms.location.LocationSettingsResponse, which is not served here. The answer that
// the location settings satisfy a request.
package com.google.android.gms.location;

public class LocationSettingsResponse {

    LocationSettingsResponse() {
    }
}
