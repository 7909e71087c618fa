// Stand-in for the Google Maps Android API's MapFragment (not served by any registry): a renderer
// stand-in that keeps the camera position and draws no map.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

/**
 * A framework fragment, usable from a layout's {@code <fragment>} tag, whose view is a light-green
 * panel showing the camera target as "lat, lng". It holds one {@link GoogleMap} for its lifetime.
 */
@SuppressWarnings("deprecation")
public class MapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();
    private final List<OnMapReadyCallback> pendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Runnable deliverCallbacks = new Runnable() {
        @Override
        public void run() {
            deliverPendingCallbacks();
        }
    };
    private TextView targetLabel;

    public MapFragment() {
        map.setCameraChangeListener(new Runnable() {
            @Override
            public void run() {
                updateTargetLabel();
            }
        });
    }

    /**
     * Hands the map to {@code callback} on the main thread, like the real API: in a later message
     * once the fragment's view exists, never from within this call. Call on the main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null.");
        }
        pendingCallbacks.add(callback);
        if (getView() != null) {
            scheduleDelivery();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout panel = new FrameLayout(context);
        panel.setBackgroundColor(Color.rgb(0xCC, 0xEB, 0xC5));
        targetLabel = new TextView(context);
        targetLabel.setGravity(Gravity.CENTER);
        panel.addView(targetLabel, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        updateTargetLabel();
        return panel;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (!pendingCallbacks.isEmpty()) {
            scheduleDelivery();
        }
    }

    @Override
    public void onDestroyView() {
        // Undelivered callbacks wait for the next view.
        mainHandler.removeCallbacks(deliverCallbacks);
        targetLabel = null;
        super.onDestroyView();
    }

    private void scheduleDelivery() {
        mainHandler.removeCallbacks(deliverCallbacks);
        mainHandler.post(deliverCallbacks);
    }

    private void deliverPendingCallbacks() {
        if (getView() == null) {
            return;
        }
        List<OnMapReadyCallback> callbacks = new ArrayList<OnMapReadyCallback>(pendingCallbacks);
        pendingCallbacks.clear();
        for (OnMapReadyCallback callback : callbacks) {
            callback.onMapReady(map);
        }
    }

    private void updateTargetLabel() {
        if (targetLabel != null) {
            LatLng target = map.getCameraPosition().target;
            targetLabel.setText(target.latitude + ", " + target.longitude);
        }
    }
}
