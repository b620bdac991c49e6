// Stand-in for Google Play services location (com.google.android.gms:play-services-location)
// com.google.android.gms.location.LocationSettingsStatusCodes, which is not served here. Status codes of
// a failed settings check, beside the common ones.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
