/*
 * Android service that owns a LocationService for its lifetime: onCreate registers itself with
 * AppManager and starts location updates, and onDestroy stops them and clears that registration.
 * onDestroy relies on onCreate having created mLocation.
 */
package jalnevia.activity.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import jalnevia.activity.manager.AppManager;

public class BackgroundService extends Service {
    private static final int ALIVE_TIME = 30 * 20 * 1000;
    private LocationService mLocation;
    private AppManager m_app_mgr;

    @Override
    public void onCreate() {
        super.onCreate();

        m_app_mgr = AppManager.getInstance();
        m_app_mgr.setService(this);

        onInit();               // Service 에서 필요한 Function 들 초기화 모듈
    }

    private void onInit() {
        mLocation = new LocationService(this);

        mLocation.onInit();
    }

    @Override
    public void onDestroy() {
        mLocation.onRelease();
        m_app_mgr.setService(null);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means clients can only start this service; they cannot bind to it.
        return null;
    }
}
