package jalnevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.os.Process;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;

import jalnevia.activity.common.DBOpenHelper;
import jalnevia.activity.dialog.DialogFinish;
import jalnevia.activity.http.HttpManager;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;
import jalnevia.activity.service.BackgroundService;

/**
 * Base of every screen: the managers, the shared top bar and slide menu, and the handling of
 * server replies and app events that a screen does not handle itself.
 */
public class BaseActivity extends Activity implements View.OnClickListener {
    public AppManager m_app_mgr = null;
    public DataManager m_data_mgr = null;
    public ConfigManager m_conf_mgr = null;
    /** One HTTP manager under the two names the screens use. */
    public HttpManager m_http_mgr = null;
    public HttpManager mHttp = null;

    public BaseCommon m_base = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        m_app_mgr = AppManager.getInstance();
        m_data_mgr = DataManager.getInstance();
        m_conf_mgr = ConfigManager.getInstance(this);
        m_http_mgr = mHttp = HttpManager.getInstance();
        m_app_mgr.m_db_open_helper = DBOpenHelper.getInstance(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        m_app_mgr.setActivity(this);
    }

    /**
     * Wires the top bar and slide menu of the layout. Without isMenu the home and menu buttons are
     * hidden, for screens that return a result.
     */
    public void setBaseCommonListener(Context context, String name, boolean isMenu) {
        m_base = new BaseCommon(this);
        m_base.setBaseCommonListener(context, name);
        if (!isMenu) {
            findViewById(R.id.lay_topbar_home).setVisibility(View.GONE);
            findViewById(R.id.lay_topbar_slide_menu).setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        if (m_base != null)
            m_base.onClick(v);
    }

    /**
     * What a screen does not handle: a push shows its stored message, and orders waiting for a
     * rating open the rating screen.
     */
    public void onReceiveEvent(Message msg, Procedure procedure) {
        switch (procedure) {
            case EVENT_PUSH:
                if (m_conf_mgr.get(R.string.key_is_gcm, false)) {
                    m_conf_mgr.set(R.string.key_is_gcm, false);
                    m_app_mgr.onOpenAlert(this, m_conf_mgr.get(R.string.key_gcm_title, ""),
                            m_conf_mgr.get(R.string.key_gcm_message, ""), null);
                }
                break;
            case ie_NewApp_OrderPushList2:
                m_app_mgr.m_is_wait = true;
                if (!m_data_mgr.m_obj_evaluate.getList().isEmpty())
                    startActivity(new Intent(this, ActivityEvaluate.class));
                break;
            default:
                break;
        }
    }

    /** Asks for the orders that wait for a rating; the reply sets m_is_wait. */
    public void onWait() {
        m_app_mgr.m_is_wait = false;
        mHttp.send(Procedure.ie_NewApp_OrderPushList2, false,
                "_CoID=" + m_data_mgr.m_obj_login.CoID, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID);
    }

    public void onKillProcess() {
        stopService(new Intent(this, BackgroundService.class));
        finishAffinity();
        Process.killProcess(Process.myPid());
    }

    /**
     * With location off, asks to turn it on (the next resume checks again). Otherwise starts the
     * location service and logs in with the phone's number.
     */
    public void onLocationServiceCheck() {
        LocationManager lm = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER) && !lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            m_app_mgr.onOpenAlert(this, "알림", "위치 서비스가 꺼져 있습니다.\n위치 서비스를 켜 주세요.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_app_mgr.m_dlg_def.dismiss();
                    m_app_mgr.m_dlg_def = null;
                    startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                }
            });
            return;
        }
        startService(new Intent(this, BackgroundService.class));

        @SuppressWarnings("MissingPermission")
        String phone = ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).getLine1Number();
        mHttp.send(Procedure.ie_NewApp_GetCustomerIDByCode4, false, "_Code=" + (phone == null ? "" : phone));
    }

    /** The login's web addresses get a scheme when they lack one, so that a browser opens them. */
    public void checkURL() {
        if (!m_data_mgr.m_obj_login.HomePageUri.equals("") && !m_data_mgr.m_obj_login.HomePageUri.contains("://"))
            m_data_mgr.m_obj_login.HomePageUri = "http://" + m_data_mgr.m_obj_login.HomePageUri;
        if (!m_data_mgr.m_obj_login.AppFlowerUri.equals("") && !m_data_mgr.m_obj_login.AppFlowerUri.contains("://"))
            m_data_mgr.m_obj_login.AppFlowerUri = "http://" + m_data_mgr.m_obj_login.AppFlowerUri;
    }

    /** The reply fills the login's CardName and BillKey. */
    public void onSendCardInfoGet() {
        mHttp.send(Procedure.ie_NewApp_GetCardInfo, false,
                "_CoID=" + m_data_mgr.m_obj_login.CoID, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID);
    }

    /** Starts DialogFinish as an activity. */
    public void AlertAppExit(Context ctx) {
        startActivity(new Intent(ctx, DialogFinish.class));
    }
}
