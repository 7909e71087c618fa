/*
 * Turns an incoming push message into a status-bar notification and an in-app event. onMessage
 * moves the work to the main thread. There the title and message extras are stored in
 * ConfigManager, shown in a notification that opens ActivityLoading, and followed by a one-second
 * vibration. When AppManager holds an activity, an EVENT_PUSH message is also passed to it. The
 * registration, unregistration and error callbacks do nothing.
 */
package jalnevia.activity.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.Vibrator;

import com.google.android.gcm.GCMBaseIntentService;

import jalnevia.activity.ActivityLoading;
import jalnevia.activity.R;
import jalnevia.activity.common.Util;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;

public class GCMIntentService extends GCMBaseIntentService {

    // -----------------------------------------------------------------------------------------------------
    private static void generateNotification(Context context, String message, String title) {
        AppManager m_app_mgr = AppManager.getInstance();
        ConfigManager mConfig = ConfigManager.getInstance(context);

        long when = System.currentTimeMillis();
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(NOTIFICATION_SERVICE);
        Notification notification;
        Intent notificationIntent = new Intent(context, ActivityLoading.class);

        // Each push overwrites the stored flag, title, message and date, so only the latest push
        // is kept.
        mConfig.set(R.string.key_is_gcm,     true);
        mConfig.set(R.string.key_gcm_title,   title);
        mConfig.set(R.string.key_gcm_message, message);
        mConfig.set(R.string.key_gcm_date,    Util.getCurrentTime());

        // Request code 0 means the same PendingIntent is reused for every push; targets from API 31
        // must say it is immutable. The intent has no extras; the content travels through the config
        // values above.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notificationIntent, PendingIntent.FLAG_IMMUTABLE);
        // Both the default vibration and an explicit pattern are set; the pattern waits 500 ms,
        // buzzes 100 ms, waits 500 ms and buzzes 100 ms.
        notification =
                onGetBuilderVersion(new Notification.Builder(context)
                        .setContentIntent(pendingIntent)
                        .setSmallIcon(R.drawable.icon)
                        .setAutoCancel(true)
                        .setContentText(message)
                        .setContentTitle(title)
                        .setDefaults(Notification.DEFAULT_VIBRATE)
                        .setVibrate(new long[] {500, 100, 500, 100})
                        .setTicker(title));

        // The notification id is fixed at 0, so a new push replaces the one still showing instead
        // of adding another.
        notificationManager.notify(0, notification);
    }
    // -----------------------------------------------------------------------------------------------------
    @SuppressWarnings("deprecation")
    private static Notification onGetBuilderVersion(Notification.Builder m_builder) {
        int m_version = Build.VERSION.SDK_INT;
        Notification notification;
        // build() exists only from API 16 (JELLY_BEAN); older platforms offer only the deprecated
        // getNotification(), which explains the version check and the suppressed warning.
        if (m_version >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = m_builder.build();
        }
        else {
            notification = m_builder.getNotification();
        }
        return notification;
    }
    // -----------------------------------------------------------------------------------------------------
    @Override
    protected void onRegistered(Context context, String registrationId) {}
    @Override
    protected void onUnregistered(Context context, String registrationId) {}
    @Override
    protected void onError(Context context, String errorId) {}
    // -----------------------------------------------------------------------------------------------------
    @Override
    protected void onMessage(final Context context, final Intent intent) {
        // The runnable posted below reads this push's own context and intent, so a later push
        // can't replace them before it runs.
        // onMessage runs on the intent service's worker thread, so the notification and event
        // dispatch are posted to the main looper.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                AppManager m_app_mgr = AppManager.getInstance();

                // getStringExtra returns null for a missing extra, and that null is passed on as
                // is to the config values and the notification text.
                String title   = intent.getStringExtra("title");
                String message = intent.getStringExtra("msg");

                generateNotification(context, message, title);

                // This vibration uses the service's own context rather than the one passed to
                // onMessage.
                Vibrator v = (Vibrator) getSystemService(VIBRATOR_SERVICE);
                // Vibrate for 1000 milliseconds
                v.vibrate(1000);

                // The event is dispatched only when an activity is registered with AppManager;
                // otherwise the push is left only as the notification and the stored config
                // values.
                if(m_app_mgr.getActivity() != null) {
                    Message msg = Message.obtain();
                    // The message code is the enum ordinal, so receivers match on Procedure's
                    // order, and reordering the enum changes the codes.
                    msg.what = Procedure.EVENT_PUSH.ordinal();
                    m_app_mgr.onReceive(msg);
                }
            }
        });
    }
    // -----------------------------------------------------------------------------------------------------
}
