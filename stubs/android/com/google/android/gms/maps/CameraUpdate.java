// Stand-in for the Google Maps Android API's CameraUpdate (not served by any registry): a camera
// move that sets the camera to a given position.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

/** A camera move for {@link GoogleMap#moveCamera}; made by {@link CameraUpdateFactory}. */
public final class CameraUpdate {
    final CameraPosition position;

    CameraUpdate(CameraPosition position) {
        this.position = position;
    }
}
