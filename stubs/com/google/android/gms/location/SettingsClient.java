// Stand-in for Google Play services location (com.google.android.gms:play-services-location)
// com.google.android.gms.location.SettingsClient, which is not served here. The location settings here
// always satisfy what is asked, so every check succeeds.
package com.google.android.gms.location;

import android.content.Context;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {

    public SettingsClient(Context context) {
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest locationSettingsRequest) {
        return Tasks.forResult(new LocationSettingsResponse());
    }
}
