/*
 * Holds one shared instance that screens use to reach the current activity and service, show
 * alerts and toasts, switch screens, check permissions and receive server events. Alerts,
 * permission requests, screen changes, calls and event delivery all act on whatever setActivity
 * last stored. At most one default alert and one cost-check dialog are kept open at a time, each
 * held in its public field.
 */
package jalnevia.activity.manager;

import android.app.Activity;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;
import jalnevia.activity.common.DBOpenHelper;
import jalnevia.activity.dialog.DialogCostCheck;
import jalnevia.activity.dialog.DialogDefault;
import jalnevia.activity.http.Procedure;

/**
 * App-wide state and actions: the current activity, the open alert, screen changes, permissions
 * and the hand-off of events to the current activity.
 */
public class AppManager {
    private static AppManager m_instance = null;

    /**
     * Null until setActivity is called; the methods that use it without a check need it set.
     */
    private Activity m_activity = null;
    private Service m_service = null;

    public boolean m_is_app_exit = false;
    public boolean m_is_wait = false;
    public int m_dpt_type = 0;
    public int m_arv_type = 0;

    public DialogDefault m_dlg_def = null;
    public DialogCostCheck m_dlg_cost_check = null;
    public DBOpenHelper m_db_open_helper = null;

    public static synchronized AppManager getInstance() {
        if (m_instance == null)
            m_instance = new AppManager();
        return m_instance;
    }

    public void setActivity(Activity activity) {
        m_activity = activity;
    }

    public Activity getActivity() {
        return m_activity;
    }

    public void setService(Service service) {
        m_service = service;
    }

    public Service getService() {
        return m_service;
    }

    /** A null listener closes the alert. */
    public void onOpenAlert(Context context, String title, String content, View.OnClickListener listener) {
        // Closing first keeps at most one default alert on screen.
        onCloseAlert();
        m_dlg_def = new DialogDefault(context, title, content, listener == null ? m_close_alert : listener);
        m_dlg_def.show();
    }

    /** A null left listener closes the alert, so both buttons show. */
    public void onOpenAlert(Context context, String title, String content, String strLeft, String strRight,
                            View.OnClickListener left, View.OnClickListener right) {
        onCloseAlert();
        // The right listener is passed as given; only the left button gets a default.
        m_dlg_def = new DialogDefault(context, title, content, strLeft, strRight, left == null ? m_close_alert : left, right);
        m_dlg_def.show();
    }

    public void onOpenCostCheck(Context context, String title, String content, String strLeft, String strRight,
                                View.OnClickListener left, View.OnClickListener right) {
        // A previous cost-check dialog is dismissed so only one stays open.
        if (m_dlg_cost_check != null)
            m_dlg_cost_check.dismiss();
        // The default left button both dismisses the dialog and clears the field, so the next call
        // finds no stale dialog.
        m_dlg_cost_check = new DialogCostCheck(context, title, content, strLeft, strRight, left == null ? new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                m_dlg_cost_check.dismiss();
                m_dlg_cost_check = null;
            }
        } : left, right);
        m_dlg_cost_check.show();
    }

    /**
     * Shared by both onOpenAlert overloads as the default button action.
     */
    private final View.OnClickListener m_close_alert = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            onCloseAlert();
        }
    };

    public void onCloseAlert() {
        if (m_dlg_def != null) {
            m_dlg_def.dismiss();
            m_dlg_def = null;
        }
    }

    public void onOpenToast(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /** True when granted; otherwise asks for it and the result reaches the current activity. */
    public boolean onPermissionCheck(String permission, int requestCode) {
        // m_activity must be set. The outcome of the request arrives in that activity's
        // onRequestPermissionsResult, not as a return value here.
        if (ActivityCompat.checkSelfPermission(m_activity, permission) == PackageManager.PERMISSION_GRANTED)
            return true;
        ActivityCompat.requestPermissions(m_activity, new String[] { permission }, requestCode);
        return false;
    }

    /** False when there is no current activity or it already is that screen. */
    public boolean onChangeActivity(Class<?> cls) {
        // Returning false when the current screen already has that class avoids stacking a second
        // copy.
        if (m_activity == null || m_activity.getClass() == cls)
            return false;
        m_activity.startActivity(new Intent(m_activity, cls));
        return true;
    }

    /** Opens the screen and closes the current one. */
    public void onChangeNextActivity(Class<?> cls) {
        // startActivity does not change m_activity at once, so the screen finished here is the one
        // that was current before the call.
        if (onChangeActivity(cls))
            m_activity.finish();
    }

    /** Returns to the screen, closing those above it. */
    public void onChangeClearActivity(Class<?> cls) {
        Intent intent = new Intent(m_activity, cls);
        // With CLEAR_TOP and SINGLE_TOP, an instance already in the task is brought forward with
        // the screens above it closed, and it receives the intent in onNewIntent instead of being
        // recreated.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        m_activity.startActivity(intent);
    }

    /** Opens the card-registration page for the customer. */
    public void onCardUpdate(Context context, String date, String card) {
        DataManager data = DataManager.getInstance();
        // appendQueryParameter encodes each value. CoID and CustomerID come from the login data,
        // which must already be loaded, and ReturnUrl gives the page the app's own scheme to come
        // back to.
        Uri uri = Uri.parse(ConfigManager.getInstance(context).getUrl(R.string.url_card)).buildUpon()
                .appendQueryParameter("CoID", "" + data.m_obj_login.CoID)
                .appendQueryParameter("CustomerID", "" + data.m_obj_login.CustomerID)
                .appendQueryParameter("Date", date)
                .appendQueryParameter("Card", card)
                .appendQueryParameter("ReturnUrl", "jalnevia://jinju5000search")
                .build();
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    public void onActionCall(String tel) {
        // ACTION_DIAL only fills the dialer with the number; the user still places the call.
        m_activity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + tel)));
    }

    /** Hands an event to the current activity's onReceiveEvent on the main thread. */
    public void onReceive(final Message msg) {
        // Off the main thread the message is copied and delivery is retried on the main looper, so
        // onReceiveEvent always runs on the UI thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // The copy stays valid after the caller's Message is recycled.
            final Message copy = Message.obtain(msg);
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    onReceive(copy);
                }
            });
            return;
        }
        // The event is dropped when there is no current activity or it is not a BaseActivity; what
        // is mapped back to its Procedure by ordinal.
        if (m_activity instanceof BaseActivity)
            ((BaseActivity) m_activity).onReceiveEvent(msg, Procedure.values()[msg.what]);
    }
}
