/*
 * Collects fixes from the GPS, network and passive providers and keeps the best one in
 * DataManager. Each fix is appended to DataManager's location list, and the whole list is
 * rescanned with isBetterLocation. The chosen fix is stored when no location is held yet or
 * DataLocate's distance check passes; storing it sends PROC_LOCATION_UPDATE to AppManager and
 * starts an address lookup. The lookup's answer returns through mHandler, which stores the address
 * and depths and then sends PROC_LOCATION_SEARCH_DAUM_CAMERA. onInit must run before onRelease,
 * because onRelease uses the LocationManager that onInit obtains.
 */
package jalnevia.activity.service;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import androidx.core.app.ActivityCompat;

import jalnevia.activity.http.Procedure;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.DataManager;
import jalnevia.activity.obj.DataLocate;

public class LocationService {
    Context mContext;

    DataManager mData;
    AppManager mApp;
    LocationManager mLocationManager;
    LocationFindDaum mLocationFindDaum;

    /**
     * Updates are requested at most once per second with no minimum movement, so providers report
     * even when the device stands still.
     */
    private static final long MIN_TIME = 1000;                  //  1 Sec
    /**
     * This is the age gap beyond which isBetterLocation decides on time alone.
     */
    private static final int TWO_MINUTES = 1000 * 60 * 2;       //  2분
    private static final float MIN_DISTANCE = 0;                //  0m

    private static final String TAG = LocationService.class.getSimpleName();

    public LocationService(Context context) {
        this.mContext = context;

        this.mApp = AppManager.getInstance();
        this.mData = DataManager.getInstance();
        this.mLocationFindDaum = new LocationFindDaum();
    }

    public void onInit() {
        mLocationManager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);

        if (!mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mData.Locate.bNotEnableNetworkProvider = false;
        }

        if (!mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mData.Locate.bNotEnableGpsProvider = false;
        }

        // The listeners are registered in this order, and each registration is skipped silently
        // when neither fine nor coarse location permission is granted; without permission no fixes
        // ever arrive.
        setFirstLocation(LocationManager.GPS_PROVIDER, mGPSListener);
        setFirstLocation(LocationManager.NETWORK_PROVIDER, mNetworkListener);
        setFirstLocation(LocationManager.PASSIVE_PROVIDER, mPassiveListener);
    }

    // Removes the listeners that onInit registered
    public void onRelease() {
        mLocationManager.removeUpdates(mGPSListener);
        mLocationManager.removeUpdates(mNetworkListener);
        mLocationManager.removeUpdates(mPassiveListener);
    }

    // LocationManager Setting
    private void setFirstLocation(String strLocationProvider, LocationListener lcListener) {
        if (ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(mContext, android.Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        mLocationManager.requestLocationUpdates(strLocationProvider, MIN_TIME, MIN_DISTANCE, lcListener);
    }

    // Listener 변경사항 체크 및 Distance 계산 후 리절트 전달
    private void setLocationChanged(Location location, DataLocate.Type nType) {
        if (location == null) {
            log("LocationChanged => location is Null!");
            return;
        }

        try {
            String provider = location.getProvider();
            // Every fix is kept in the list, and setBetterLocation rescans the whole list rather
            // than just comparing the newest fix.
            mData.Locate.ListLocation.add(location);
            log("LocationChanged => Location Provider : " + provider);
            setBetterLocation(nType);
        }
        catch (Exception e) {
            log("LocationChanged => Exception!", e.getCause());
        }
    }

    private void setBetterLocation(DataLocate.Type nType){
        Location LcResult = null;
        // LcResult starts null, so the first non-null entry is always taken, because
        // isBetterLocation returns true for a null current best. Each later entry replaces it only
        // if preferred. For example, with A at 50 m accuracy and t=0 and B at 30 m and t=10 s, B
        // wins as more accurate.
        for (Location location : mData.Locate.ListLocation) {
            if (location == null) {
                continue;
            }

            if (isBetterLocation(location, LcResult)) {
                LcResult = location;
            }
        }

        if (LcResult == null) {
            log("setBetterLocation => BetterLocation is Null");
            return;
        }

        // nType is the type of the listener whose fix triggered this scan, which can differ from
        // the provider of the chosen fix; when neither condition holds, the stored location and
        // address stay unchanged.
        if (mData.Locate.getLocation().getLocation() == null || mData.Locate.IsUpdateDistance(LcResult)) {
            mData.Locate.setLocate(LcResult, nType, (int) LcResult.getAccuracy());
            sendEventMessage(Procedure.PROC_LOCATION_UPDATE);

            // The lookup is asynchronous; its answer arrives later in mHandler, after
            // PROC_LOCATION_UPDATE has already been sent.
            mLocationFindDaum.find(mHandler, LcResult.getLatitude(), LcResult.getLongitude());
            log ("setBetterLocation => Find Address");
            return;
        }

        log ("setBetterLocation => Diff Better Location");
        return;
    }

    /**
     * mHandler receives LocationFindDaum's String array, with the address at index 0, the dong at
     * 1 and the region depths at 2 to 4.
     */
    private Handler mHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            String addressDepth1 = "";
            String addressDepth2 = "";
            String addressDepth3 = "";

            if (msg == null) {
                log("handleMessage ==> Message is Null");
                return;
            }

            String[] addressData = (String[]) msg.obj;
            String address      = addressData[0];
            String addressDong  = addressData[1];
            try {
                addressDepth1 = addressData[2];
                addressDepth2 = addressData[3];
                addressDepth3 = addressData[4];
            }
            catch (Exception e) {
                // missing depth entries stay empty
            }

            // An empty address ends handling without touching stored data or sending an event.
            if (address.length() == 0) {
                return;
            }

            if(address.length() != 0 ){
                mData.Locate.setAddress(address);
                mData.Locate.setDong(addressDong);

                mData.Locate.setDepth(addressDepth1, addressDepth2, addressDepth3);

                // The event is sent only after the address, dong and depths are stored, so
                // receivers see the new values.
                sendEventMessage(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA);
            }
        }
    };

    private LocationListener mGPSListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocationChanged(location, DataLocate.Type.Gps);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }
    };

    private LocationListener mNetworkListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocationChanged(location, DataLocate.Type.Network);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }
    };

    private LocationListener mPassiveListener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            setLocationChanged(location, DataLocate.Type.Passive);
            // The passive listener unregisters itself after its first fix, so it only seeds an
            // initial location while GPS and network keep reporting.
            mLocationManager.removeUpdates(mPassiveListener);
        }

        public void onStatusChanged(String provider, int status, Bundle extras) {

        }

        public void onProviderEnabled(String provider) {

        }

        public void onProviderDisabled(String provider) {

        }
    };

    // Forwards a procedure event to the app manager
    private void sendEventMessage(Procedure proc) {
        Message msg = Message.obtain();
        // Receivers match on the enum ordinal, the same coding GCMIntentService uses for
        // EVENT_PUSH.
        msg.what = proc.ordinal();
        mApp.onReceive(msg);
    }

    /* Determines whether one Location reading is better than the current Location fix
     * @param location  The new Location that you want to evaluate
     * @param currentBestLocation  The current Location fix, to which you want to compare the new one
     */
    public boolean isBetterLocation(Location location, Location currentBestLocation) {
        // setBetterLocation skips null entries, so from there only a null current best reaches
        // this branch.
        if (location == null || currentBestLocation == null) {
            return true; // A new location is always better than no location
        }

        long timeDelta = location.getTime() - currentBestLocation.getTime();             // Check whether the new location fix is newer or older

        boolean isSignificantlyNewer = timeDelta > TWO_MINUTES;
        boolean isSignificantlyOlder = timeDelta < -TWO_MINUTES;
        boolean isNewer = timeDelta > 0;

        if (isSignificantlyNewer) {                                                     // If it's been more than two minutes since the current location, use the new location
            return true;
        }
        else if (isSignificantlyOlder) {                                                // If the new location is more than two minutes older, it must be worse
            return false;
        }

        // Accuracy is a radius in metres, so smaller is better, and the difference is truncated to
        // int. For example, a new fix at 20 m against a current one at 45 m gives -25, which
        // returns true. A fix 30 s newer at 300 m against 50 m from the same provider gives 250,
        // above 200, so it returns false.
        int accuracyDelta = (int) (location.getAccuracy() - currentBestLocation.getAccuracy());         // Check whether the new location fix is more or less accurate
        boolean isLessAccurate      = accuracyDelta > 0;
        boolean isMoreAccurate      = accuracyDelta < 0;
        boolean isSignificantlyLessAccurate = accuracyDelta > 200;

        boolean isFromSameProvider = isSameProvider(location.getProvider(), currentBestLocation.getProvider()); // Check if the old and new location are from the same provider

        if (isMoreAccurate) {                                                          // Determine location quality using a combination of timeliness and accuracy
            return true;
        }
        else if (isNewer && !isLessAccurate) {
            return true;
        }
        else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
            return true;
        }
        return false;
    }

    /* Checks whether two providers are the same */
    private boolean isSameProvider(String provider1, String provider2) {
        // Two null providers count as the same.
        if (provider1 == null) {
            return provider2 == null;
        } else {
            return provider1.equals(provider2);
        }
    }

    private void log (String msg) {
        Log.i(TAG, msg);
    }

    private void log (String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }
}
