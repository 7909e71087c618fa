/*
 * Looks up the address of a coordinate and reports it to a caller's Handler. find stores the
 * caller's handler and the coordinate as converted by Util, then starts an asynchronous
 * TaskManager request to a reverse-geocoding URL. mResultHandler parses the reply's first document
 * and writes the three region names into DataManager. It then sends the caller a message whose obj
 * is a five-element String array and whose arg1 and arg2 carry the converted coordinate.
 */
package jalnevia.activity.service;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.net.URL;

import jalnevia.activity.R;
import jalnevia.activity.common.Util;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.http.TaskManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocationFindDaum {
    String mAddr;
    String mDong;

    /**
     * These are Util's converted ints, not raw degrees; they are read only when the reply arrives,
     * so they are echoed back in arg1 and arg2.
     */
    int mlat;
    int mlon;

    Handler mSendHandler;
    DataManager m_data_mgr = null;

    private static final String TAG = LocationFindDaum.class.getSimpleName();

    /**
     * The coordinate and handler are fields read when the reply arrives, so a second find before
     * the first reply makes both replies carry the later values.
     */
    public void find(Handler sendHandler, double lat, double lon){
        this.mlat = Util.getLatitude(lat);
        this.mlon = Util.getLongitude(lon);
        this.mSendHandler = sendHandler;
        this.m_data_mgr   = DataManager.getInstance();
        this.getLocation(String.valueOf(lat), String.valueOf(lon));
    }

    private void getLocation(String lat, String lon) {
        try {
            String format = ConfigManager.getInstance(null).getUrl(R.string.url_kakao) + "/v2/local/geo/coord2address.json?x=%s&y=%s&input_coord=WGS84&appKey=KAKAO_APP_KEY";
            // The service takes longitude as x and latitude as y, so the arguments appear in the
            // reverse of find's order.
            String url = String.format(format, String.valueOf(lon), String.valueOf(lat));

            TaskManager locationJsonTask = new TaskManager(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA, false, mResultHandler, false);
            locationJsonTask.execute(new URL(url));
        }
        catch (Exception e) {
            System.out.println(e);
        }
    }

    Handler mResultHandler = new Handler() {
        public void handleMessage(Message msg) {
            try {
                JSONObject json = new JSONObject((String)msg.obj);
                JSONArray jsonArray = new JSONArray(json.getString("documents"));
                // Only the first document is used; an empty documents array or a missing key
                // throws JSONException, which is caught, so the caller gets no message.
                JSONObject dongAddr = new JSONObject(jsonArray.getJSONObject(0).getString("address"));

                m_data_mgr.m_region_1depth_name = dongAddr.getString("region_1depth_name");
                m_data_mgr.m_region_2depth_name = dongAddr.getString("region_2depth_name");
                m_data_mgr.m_region_3depth_name = dongAddr.getString("region_3depth_name");

                String address          = dongAddr.getString("address_name");
                String addressDong      = dongAddr.getString("region_3depth_name");
                String addressDepth1    = m_data_mgr.m_region_1depth_name;
                String addressDepth2    = m_data_mgr.m_region_2depth_name;
                String addressDepth3    = m_data_mgr.m_region_3depth_name;
                // LocationService depends on this order: index 0 is the full address, 1 is the
                // dong, and 2 to 4 are the region depths.
                String[] addressData = { address, addressDong, addressDepth1, addressDepth2, addressDepth3 };

                Message msgSend = mSendHandler.obtainMessage();
                // what is always 0, and the receiver in LocationService does not check it.
                msgSend.what = 0;
                msgSend.arg1 = mlat;
                msgSend.arg2 = mlon;
                msgSend.obj = addressData;

                mSendHandler.sendMessage(msgSend);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    };

    public void log(String msg) {
        Log.i(TAG, msg);
    }

    public void log(String msg, Throwable tr) {
        Log.e(TAG, msg, tr);
    }

}
