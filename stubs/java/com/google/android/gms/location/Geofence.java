// Plain stand-in for Google Play services' Geofence: a circle with a request id and the
// transitions it reports; Builder makes one.
package com.google.android.gms.location;

public interface Geofence {

    int GEOFENCE_TRANSITION_ENTER = 1;
    int GEOFENCE_TRANSITION_EXIT = 2;
    int GEOFENCE_TRANSITION_DWELL = 4;
    long NEVER_EXPIRE = -1L;

    String getRequestId();

    double getLatitude();

    double getLongitude();

    float getRadius();

    int getTransitionTypes();

    final class Builder {
        private String requestId;
        private double latitude;
        private double longitude;
        private float radius;
        private int transitionTypes;

        public Builder setRequestId(String requestId) {
            this.requestId = requestId;
            return this;
        }

        public Builder setCircularRegion(double latitude, double longitude, float radius) {
            this.latitude = latitude;
            this.longitude = longitude;
            this.radius = radius;
            return this;
        }

        /** The stand-in's geofences never expire; the app only asks for NEVER_EXPIRE. */
        public Builder setExpirationDuration(long durationMillis) {
            return this;
        }

        public Builder setTransitionTypes(int transitionTypes) {
            this.transitionTypes = transitionTypes;
            return this;
        }

        /**
         * Builds with no checks, where Play services' Builder throws IllegalArgumentException if
         * the request id, transition types, circular region or expiration has not been set.
         */
        public Geofence build() {
            return new Circle(requestId, latitude, longitude, radius, transitionTypes);
        }

        private static final class Circle implements Geofence {
            private final String requestId;
            private final double latitude;
            private final double longitude;
            private final float radius;
            private final int transitionTypes;

            Circle(String requestId, double latitude, double longitude, float radius, int transitionTypes) {
                this.requestId = requestId;
                this.latitude = latitude;
                this.longitude = longitude;
                this.radius = radius;
                this.transitionTypes = transitionTypes;
            }

            public String getRequestId() {
                return requestId;
            }

            public double getLatitude() {
                return latitude;
            }

            public double getLongitude() {
                return longitude;
            }

            public float getRadius() {
                return radius;
            }

            public int getTransitionTypes() {
                return transitionTypes;
            }

            @Override
            public String toString() {
                return "Geofence[" + requestId + " " + latitude + "," + longitude + " r=" + radius
                        + " transitions=" + transitionTypes + "]";
            }
        }
    }
}
