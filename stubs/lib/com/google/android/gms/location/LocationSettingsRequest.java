/*
 * Stand-in for Google Play services' LocationSettingsRequest.
 */
package com.google.android.gms.location;

public class LocationSettingsRequest {

    public static class Builder {
        /**
         * The request is dropped here.
         */
        public Builder addLocationRequest(LocationRequest request) {
            return this;
        }

        public LocationSettingsRequest build() {
            return new LocationSettingsRequest();
        }
    }
}
