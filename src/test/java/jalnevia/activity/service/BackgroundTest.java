/*
 * Checks, under Robolectric, two background paths and one helper. A GCM receive intent handled by
 * GCMIntentService must be saved in ConfigManager, posted as notification 0 that opens
 * ActivityLoading, vibrate for 1000 ms and be shown once in AppManager's default dialog. Location
 * fixes simulated on the LocationManager must reach DataManager's DataLocate while
 * BackgroundService is alive, be filtered by distance, and be followed by an address lookup whose
 * events reach the current screen. LocationService.isBetterLocation must rank fixes by age,
 * accuracy and provider.
 */
package jalnevia.activity.service;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.Message;
import android.os.Vibrator;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;

import java.util.ArrayList;
import java.util.List;

import jalnevia.activity.ActivityLoading;
import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;
import jalnevia.activity.TestBase;
import jalnevia.activity.dialog.DialogFinish;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;
import jalnevia.activity.obj.DataLocate;

/** Push messages and background location. */
public class BackgroundTest extends TestBase {

    /** A current screen that records the events it is handed. */
    public static class Probe extends BaseActivity {
        /**
         * Kept in arrival order, so get(0) below is the first event after a fix; the test clears
         * it between steps.
         */
        final List<Procedure> events = new ArrayList<>();

        @Override
        public void onReceiveEvent(Message msg, Procedure procedure) {
            events.add(procedure);
        }
    }

    /**
     * Uses the same time both as wall-clock milliseconds and, scaled to nanoseconds, as elapsed
     * realtime, so both age measures differ by the same gap; time + 1000 gives a fix one second
     * newer on either clock.
     */
    private static Location fix(String provider, double lat, double lon, float accuracy, long time) {
        Location l = new Location(provider);
        l.setLatitude(lat);
        l.setLongitude(lon);
        l.setAccuracy(accuracy);
        l.setTime(time);
        l.setElapsedRealtimeNanos(time * 1_000_000L);
        return l;
    }

    @Test
    public void pushIsStoredNotifiedVibratedAndShown() {
        Robolectric.buildActivity(DialogFinish.class).setup();
        Intent push = new Intent(GCMBaseIntentService.ACTION_RECEIVE).putExtra("title", "배차 알림").putExtra("msg", "기사님이 출발했습니다.");
        // handleIntent calls onHandleIntent directly, but the dialog may appear later, so nothing
        // is checked until AppManager's m_dlg_def is set.
        Robolectric.buildIntentService(GCMIntentService.class, push).create().handleIntent();
        waitFor(() -> AppManager.getInstance().m_dlg_def != null);

        ConfigManager conf = ConfigManager.getInstance(app);
        assertEquals("배차 알림", conf.get(R.string.key_gcm_title, ""));
        assertEquals("기사님이 출발했습니다.", conf.get(R.string.key_gcm_message, ""));
        // Only non-emptiness is checked, because the stored date depends on the current clock.
        assertFalse(conf.get(R.string.key_gcm_date, "").isEmpty());

        Notification n = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(0);
        assertEquals("배차 알림", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(ActivityLoading.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        // The shadow Vibrator reports the length of the last vibration.
        assertEquals(1000, shadowOf(app.getSystemService(Vibrator.class)).getMilliseconds());

        // the base handler shows the stored message once
        String shown = screenText(AppManager.getInstance().m_dlg_def.getWindow().getDecorView());
        assertTrue(shown, shown.contains("배차 알림") && shown.contains("기사님이 출발했습니다."));
        // Read with a default of true, so false proves that showing the message cleared the flag.
        assertFalse(conf.get(R.string.key_is_gcm, true));
    }

    @Test
    public void fixGoesToDataLocateThenItsAddress() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Probe probe = Robolectric.buildActivity(Probe.class).setup().get();
        // Only create() is called, so any listening the test sees must start in onCreate.
        ServiceController<BackgroundService> service = Robolectric.buildService(BackgroundService.class, new Intent(app, BackgroundService.class)).create();
        LocationManager lm = app.getSystemService(LocationManager.class);
        String gps = LocationManager.GPS_PROVIDER;
        DataLocate locate = DataManager.getInstance().Locate;
        // Taken once and read again after later fixes, so the assertions expect DataLocate to
        // update this same Item in place.
        DataLocate.Item at = locate.getLocation();

        long now = System.currentTimeMillis();
        shadowOf(lm).simulateLocation(fix(gps, 35.1803, 128.1077, 12.7f, now));
        // The address search event comes last, so waiting for it means update and lookup are both
        // done.
        waitFor(() -> probe.events.contains(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA));
        assertEquals(Procedure.PROC_LOCATION_UPDATE, probe.events.get(0));
        assertEquals(35.1803, at.getLocation().getLatitude(), 1e-9);
        assertEquals(DataLocate.Type.Gps, at.getType());
        assertEquals(12, at.getAccuracy());
        assertEquals("경남 진주시 상대동 284", at.getText());
        assertEquals("상대동", at.getDong());
        assertEquals("경남 진주시 상대동", at.getDepth1() + " " + at.getDepth2() + " " + at.getDepth3());

        // a better fix 10 m away is refused by IsUpdateDistance; one 1 km away is taken
        probe.events.clear();
        // ListLocation grows with every fix received, kept or refused.
        int seen = locate.ListLocation.size();
        // 0.0001 degree of latitude north is about 11 m; better accuracy must still not replace
        // the Item.
        shadowOf(lm).simulateLocation(fix(gps, 35.1804, 128.1077, 5f, now + 1000));
        // Idling the main looper delivers any event this fix would post, so the empty list below
        // proves none was sent.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(seen + 1, locate.ListLocation.size());
        assertTrue(probe.events.toString(), probe.events.isEmpty());
        assertEquals(12, at.getAccuracy());
        // About 0.0013 degree south and 0.0115 degree east, roughly 1.06 km away at this latitude.
        shadowOf(lm).simulateLocation(fix(gps, 35.1790, 128.0962, 5f, now + 2000));
        waitFor(() -> probe.events.contains(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA));
        assertEquals(5, at.getAccuracy());
        assertEquals("칠암동", at.getDong());

        // a stopped service listens no more
        service.destroy();
        // Destroying the service must also unregister it from AppManager.
        assertNull(AppManager.getInstance().getService());
        shadowOf(lm).simulateLocation(fix(gps, 35.1500, 128.1000, 5f, now + 3000));
        // seen + 2 counts only the two fixes sent before destroy, so this third one must not be
        // recorded.
        assertEquals(seen + 2, locate.ListLocation.size());
    }

    @Test
    public void isBetterLocationRules() {
        LocationService s = new LocationService(app);
        String g = LocationManager.GPS_PROVIDER, n = LocationManager.NETWORK_PROVIDER;
        // Times are in milliseconds; offsets of 150_000, two and a half minutes, are expected to
        // count as far newer or older, while 1000 is not.
        long t = 1_000_000;
        Location best = fix(g, 35, 128, 20f, t);
        // Any fix beats having no current best.
        assertTrue(s.isBetterLocation(best, null));
        assertTrue(s.isBetterLocation(fix(n, 35, 128, 900f, t + 150_000), best)); // far newer
        assertFalse(s.isBetterLocation(fix(g, 35, 128, 1f, t - 150_000), best)); // far older
        assertTrue(s.isBetterLocation(fix(n, 35, 128, 10f, t - 1000), best)); // more accurate
        assertTrue(s.isBetterLocation(fix(n, 35, 128, 20.9f, t + 1000), best)); // newer, as accurate (whole metres)
        assertTrue(s.isBetterLocation(fix(g, 35, 128, 100f, t + 1000), best)); // newer, less accurate, same provider
        assertFalse(s.isBetterLocation(fix(n, 35, 128, 100f, t + 1000), best)); // ... other provider
        assertFalse(s.isBetterLocation(fix(g, 35, 128, 300f, t + 1000), best)); // far less accurate
        assertFalse(s.isBetterLocation(fix(g, 35, 128, 30f, t - 1000), best)); // older, less accurate
    }
}
