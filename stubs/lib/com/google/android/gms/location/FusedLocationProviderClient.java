/*
 * Stand-in for Google Play services' fused location client: answers from Android's LocationManager
 * (GPS provider).
 */
package com.google.android.gms.location;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.Map;

@SuppressLint("MissingPermission")
public class FusedLocationProviderClient {
    private final LocationManager mLocationManager;
    private final Map<LocationListener, android.location.LocationListener> mListeners = new HashMap<>();

    FusedLocationProviderClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<Location> getLastLocation() {
        // Asks only the GPS provider for its cached fix, whereas the fused client can also draw on
        // network and other sources.
        return Tasks.forResult(mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER));
    }

    public void requestLocationUpdates(LocationRequest request, LocationListener listener, Looper looper) {
        android.location.LocationListener androidListener = listener::onLocationChanged;
        mListeners.put(listener, androidListener);
        // The priority and minimum interval on the request are not passed on, unlike Play
        // services.
        mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, request.getIntervalMillis(), 0, androidListener, looper);
    }

    public void removeLocationUpdates(LocationListener listener) {
        android.location.LocationListener androidListener = mListeners.remove(listener);
        if (androidListener != null) {
            mLocationManager.removeUpdates(androidListener);
        }
    }
}
