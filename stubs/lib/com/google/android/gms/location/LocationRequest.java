/*
 * Stand-in for Google Play services' LocationRequest: the update interval the client asks Android for.
 */
package com.google.android.gms.location;

public class LocationRequest {
    public static final int PRIORITY_HIGH_ACCURACY = 100;

    private final long mIntervalMillis;

    private LocationRequest(long intervalMillis) {
        mIntervalMillis = intervalMillis;
    }

    long getIntervalMillis() {
        return mIntervalMillis;
    }

    public static class Builder {
        private final long mIntervalMillis;

        public Builder(long intervalMillis) {
            mIntervalMillis = intervalMillis;
        }

        /**
         * The priority and minimum interval are ignored here, where Play services stores both in
         * the request.
         */
        public Builder setPriority(int priority) {
            return this;
        }

        public Builder setMinUpdateIntervalMillis(long minUpdateIntervalMillis) {
            return this;
        }

        public LocationRequest build() {
            return new LocationRequest(mIntervalMillis);
        }
    }
}
