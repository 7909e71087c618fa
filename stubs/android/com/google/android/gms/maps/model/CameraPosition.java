// Stand-in for the Google Maps Android API's CameraPosition (not served by any registry): an
// immutable camera target and zoom level, without tilt or bearing.
package com.google.android.gms.maps.model;

/** Where the map camera points and how far it is zoomed in. */
public final class CameraPosition {
    /** The point the camera is centred on; never null. */
    public final LatLng target;
    /** The zoom level. */
    public final float zoom;

    private CameraPosition(LatLng target, float zoom) {
        if (target == null) {
            throw new NullPointerException("camera target must not be null.");
        }
        this.target = target;
        this.zoom = zoom;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof CameraPosition)) {
            return false;
        }
        CameraPosition other = (CameraPosition) o;
        return target.equals(other.target) && Float.compare(zoom, other.zoom) == 0;
    }

    @Override
    public int hashCode() {
        return 31 * target.hashCode() + Float.floatToIntBits(zoom);
    }

    @Override
    public String toString() {
        return "CameraPosition{target=" + target + ", zoom=" + zoom + "}";
    }

    /** Builds a {@link CameraPosition}; a target must be set before {@link #build()}. */
    public static final class Builder {
        private LatLng target;
        private float zoom;

        public Builder() {
        }

        public Builder target(LatLng location) {
            this.target = location;
            return this;
        }

        public Builder zoom(float zoom) {
            this.zoom = zoom;
            return this;
        }

        /** @throws NullPointerException if no target was set */
        public CameraPosition build() {
            return new CameraPosition(target, zoom);
        }
    }
}
