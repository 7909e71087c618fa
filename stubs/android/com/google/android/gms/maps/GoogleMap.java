// Stand-in for the Google Maps Android API's GoogleMap (not served by any registry): keeps the
// camera position and UI settings, and draws nothing.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

/**
 * The map handed out by {@link MapFragment#getMapAsync}. The camera starts at (0, 0), zoom 2,
 * and changes only through {@link #moveCamera}. Use it on the main thread.
 */
public final class GoogleMap {
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition =
            new CameraPosition.Builder().target(new LatLng(0.0, 0.0)).zoom(2.0F).build();
    private boolean myLocationEnabled;
    /** Run after each camera move; lets {@link MapFragment} refresh its label. */
    private Runnable cameraChangeListener;

    GoogleMap() {
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    /** Moves the camera at once (there is no animation). */
    public void moveCamera(CameraUpdate update) {
        if (update == null) {
            throw new NullPointerException("CameraUpdate must not be null");
        }
        cameraPosition = update.position;
        if (cameraChangeListener != null) {
            cameraChangeListener.run();
        }
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** Only stores the flag; no location layer is shown. */
    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    void setCameraChangeListener(Runnable listener) {
        cameraChangeListener = listener;
    }
}
