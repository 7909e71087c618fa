// Stand-in for the Google Maps Android API's CameraUpdateFactory (not served by any registry):
// makes the one kind of CameraUpdate the app uses.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** Creates {@link CameraUpdate}s. */
public final class CameraUpdateFactory {
    private CameraUpdateFactory() {
    }

    /** Returns an update that moves the camera to {@code cameraPosition}. */
    public static CameraUpdate newCameraPosition(CameraPosition cameraPosition) {
        if (cameraPosition == null) {
            throw new NullPointerException("cameraPosition must not be null");
        }
        return new CameraUpdate(cameraPosition);
    }
}
