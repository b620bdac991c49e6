// Stand-in for Google Play services location (com.google.android.gms:play-services-location)
// com.google.android.gms.location.FusedLocationProviderClient, which is not served here. There is no
// location source here: every update is one fixed position (FIXED_LATITUDE, FIXED_LONGITUDE),
// posted on the looper given, first at once and then every interval until the request's number of
// updates is reached or the callback is removed.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class FusedLocationProviderClient {

    public static final double FIXED_LATITUDE = 19.0760;
    public static final double FIXED_LONGITUDE = 72.8777;
    private static final float FIXED_ACCURACY_METERS = 10f;

    private final Map<LocationCallback, Updates> updates = new HashMap<>();

    public FusedLocationProviderClient(Context context) {
    }

    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        removeLocationUpdates(callback);
        // Unlike the real client, which waits for a location fix, this stub posts the first update
        // at once; it also ignores the request's priority and fastest interval.
        Updates callbackUpdates = new Updates(request, callback, new Handler(looper != null ? looper : Looper.myLooper()));
        updates.put(callback, callbackUpdates);
        callbackUpdates.handler.post(callbackUpdates);
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        Updates callbackUpdates = updates.remove(callback);
        if (callbackUpdates != null) {
            callbackUpdates.handler.removeCallbacks(callbackUpdates);
        }
        return Tasks.forResult(null);
    }

    private static Location fixedLocation() {
        Location location = new Location("fused");
        location.setLatitude(FIXED_LATITUDE);
        location.setLongitude(FIXED_LONGITUDE);
        location.setAccuracy(FIXED_ACCURACY_METERS);
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private final class Updates implements Runnable {

        final LocationRequest request;
        final LocationCallback callback;
        final Handler handler;
        int delivered;

        Updates(LocationRequest request, LocationCallback callback, Handler handler) {
            this.request = request;
            this.callback = callback;
            this.handler = handler;
        }

        @Override
        public void run() {
            delivered++;
            if (delivered >= request.getNumUpdates()) {
                updates.remove(callback);
            } else {
                handler.postDelayed(this, request.getInterval());
            }
            callback.onLocationResult(LocationResult.create(Collections.singletonList(fixedLocation())));
        }
    }
}
