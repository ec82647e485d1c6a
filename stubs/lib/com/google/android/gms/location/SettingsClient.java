/*
 * Stand-in for Google Play services' SettingsClient: the settings pass when Android's location is on.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.LocationManager;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class SettingsClient {
    private static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private final LocationManager mLocationManager;

    SettingsClient(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public Task<LocationSettingsResponse> checkLocationSettings(LocationSettingsRequest request) {
        // Only checks whether location is switched on and ignores the request's settings, which
        // Play services compares against the device.
        if (mLocationManager.isLocationEnabled()) {
            return Tasks.forResult(new LocationSettingsResponse());
        }
        return Tasks.forException(new ApiException(new Status(SETTINGS_CHANGE_UNAVAILABLE)));
    }
}
