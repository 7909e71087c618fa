// Stand-in for the Google Maps Android API's OnMapReadyCallback (not served by any registry).
package com.google.android.gms.maps;

/** Receives the map once {@link MapFragment#getMapAsync} has it ready. */
public interface OnMapReadyCallback {
    void onMapReady(GoogleMap googleMap);
}
