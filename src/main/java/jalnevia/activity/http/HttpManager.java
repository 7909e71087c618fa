/*
 * Builds a GET URL for a server procedure, runs it through TaskManager, and turns the reply into
 * data on the main thread. send with parameters assembles and encodes the query. send with a URL
 * attaches a main-looper Handler. onResult parses the body through onParse and passes a new
 * Message to AppManager.onReceive. Replies that fill lists write into the shared DataManager
 * before the current activity hears of them, so a screen reads that data in its onReceiveEvent. A
 * parse failure shows a toast and delivers no event.
 */
package jalnevia.activity.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Toast;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import jalnevia.activity.R;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;
import jalnevia.activity.obj.objAppCustomerMileageListGet;
import jalnevia.activity.obj.objAppUserMileageOutListGet;
import jalnevia.activity.obj.objLogin;
import jalnevia.activity.obj.objNoticeList;
import jalnevia.activity.obj.objOrderEvaluate;
import jalnevia.activity.obj.objOrderList;
import jalnevia.activity.obj.objSearchAddress;

/**
 * Sends a procedure to the app's own server (or a prepared URL), parses the JSON reply into
 * DataManager or into the message's arg1/obj, and hands the message to the current activity on the
 * main thread. arg1/obj are RetCd/RetMsg unless the procedure carries another value.
 */
public class HttpManager {
    private static HttpManager m_instance = null;

    public static synchronized HttpManager getInstance() {
        if (m_instance == null)
            m_instance = new HttpManager();
        return m_instance;
    }

    /** Each parameter is a "_Name=value" string; the value is URL-encoded. */
    public void send(Procedure procedure, boolean isProgress, String... params) {
        try {
            StringBuilder url = new StringBuilder(ConfigManager.getInstance(null).getUrl(R.string.url_api));
            // The procedure's enum name becomes the path segment after the API base URL.
            url.append('/').append(procedure.name());
            for (int i = 0; i < params.length; i++) {
                // Only the text after the first '=' is encoded, so "_Name=a b" becomes
                // "_Name=a+b". The first parameter opens the query with '?' and the rest follow
                // '&'. A parameter without '=' has eq -1, so the whole string is encoded as a
                // value with no name.
                int eq = params[i].indexOf('=');
                url.append(i == 0 ? '?' : '&').append(params[i], 0, eq + 1)
                        .append(URLEncoder.encode(params[i].substring(eq + 1), "UTF-8"));
            }
            send(procedure, isProgress, new URL(url.toString()));
        } catch (Exception e) {
            // Encoding or URL errors are only logged: no request is sent and no event reaches the
            // screen.
            e.printStackTrace();
        }
    }

    public void send(Procedure procedure, boolean isProgress, URL url) {
        // A Handler on the main looper makes onResult run on the UI thread, whatever thread called
        // send.
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                onResult(msg);
            }
        };
        // TaskManager runs the request on its single worker thread and posts the body back to this
        // handler.
        new TaskManager(procedure, isProgress, handler, false).execute(url);
    }

    private void onResult(Message reply) {
        AppManager app = AppManager.getInstance();
        // A fresh Message carries the result, since the reply Message is recycled once
        // handleMessage returns.
        Message msg = Message.obtain();
        msg.what = reply.what;
        try {
            // reply.what is the ordinal TaskManager stored, mapped back to its Procedure. A failed
            // request leaves obj null, which throws here just as a non-JSON body does and ends in
            // the catch.
            onParse(Procedure.values()[reply.what], new JSONObject((String) reply.obj), msg);
        } catch (Exception e) {
            e.printStackTrace();
            if (app.getActivity() != null)
                app.onOpenToast(app.getActivity(), "서버와 통신할 수 없습니다.");
            // On failure the activity gets no onReceiveEvent at all.
            return;
        }
        app.onReceive(msg);
    }

    void onParse(Procedure procedure, JSONObject json, Message msg) throws JSONException {
        DataManager data = DataManager.getInstance();
        // These defaults make a reply without RetCd count as 0 and one without RetMsg give an
        // empty message; some cases below replace arg1 with their own value.
        msg.arg1 = json.optInt("RetCd", 0);
        msg.obj = json.optString("RetMsg", "");

        switch (procedure) {
            case ie_NewApp_GetCustomerIDByCode4:
                // A login reply replaces the whole login object, so fields the reply lacks go back
                // to their defaults.
                data.m_obj_login = new objLogin();
                fill(data.m_obj_login, json);
                break;
            case ie_NewApp_OrderPushList2:
                fillList(data.m_obj_evaluate.getList(), objOrderEvaluate.Item.class, json);
                break;
            case ie_NewApp_OrderListGet2:
            // Both order-list procedures fill the same list.
            case ie_NewApp_OrderListGet3:
                fillList(data.m_obj_order_list.getList(), objOrderList.Item.class, json);
                break;
            case ie_NewApp_MileageListGet:
                fillList(data.m_obj_mileage_list.getList(), objAppCustomerMileageListGet.Item.class, json);
                break;
            case ie_NewApp_MileageOutListGet:
                fillList(data.m_obj_mileage_out_list.getList(), objAppUserMileageOutListGet.Item.class, json);
                break;
            case ie_NewApp_NoticeListGet:
                fillList(data.m_obj_notice_list.getList(), objNoticeList.Item.class, json);
                break;
            case ie_NewApp_Mileage_Get:
                // A missing key throws, which drops the event in onResult; a present value takes
                // RetCd's place in arg1.
                msg.arg1 = json.getInt("MileagePoint");
                break;
            case ie_NewApp_GetOrderFee:
                msg.arg1 = json.getInt("Fee");
                break;
            case ie_NewApp_GetCardInfo:
                // This updates the existing login object, so it needs an earlier login reply to
                // have created it.
                data.m_obj_login.CardName = json.optString("CardName", "");
                data.m_obj_login.BillKey = json.optString("BillKey", "");
                break;
            case ie_NewApp_GetLocation: {
                JSONArray list = json.optJSONArray("list");
                // These results are appended without clearing, after whatever an earlier search
                // left in the list.
                for (int i = 0; list != null && i < list.length(); i++) {
                    objSearchAddress.Item item = new objSearchAddress.Item();
                    fill(item, list.getJSONObject(i));
                    data.m_obj_search_list.getList().add(item);
                }
                break;
            }
            case PROC_LOCATION_SEARCH_ADDRESS:
                // The address search starts a new search, so earlier results go.
                data.m_obj_search_list.getList().clear();
                addSearch(data, json, "address_name");
                break;
            case PROC_LOCATION_SEARCH_KEYWORD:
                // Keyword results are appended, so an address search followed by a keyword search
                // lists both sets.
                addSearch(data, json, "place_name");
                break;
            case PROC_LOCATION_SEARCH_DAUM_CAMERA: {
                JSONArray documents = json.getJSONArray("documents");
                // No document at this point clears the map address to four empty strings;
                // otherwise only the first document's address is used.
                if (documents.length() == 0) {
                    data.m_obj_map_address.set("", "", "", "");
                } else {
                    JSONObject address = documents.getJSONObject(0).getJSONObject("address");
                    data.m_obj_map_address.set(address.getString("address_name"), address.getString("region_1depth_name"),
                            address.getString("region_2depth_name"), address.getString("region_3depth_name"));
                }
                break;
            }
            default:
                break;
        }
    }

    private static void addSearch(DataManager data, JSONObject json, String nameKey) throws JSONException {
        JSONArray documents = json.getJSONArray("documents");
        for (int i = 0; i < documents.length(); i++) {
            JSONObject document = documents.getJSONObject(i);
            objSearchAddress.Item item = new objSearchAddress.Item();
            item.name = document.getString(nameKey);
            item.addr = document.getString("address_name");
            // y is the latitude and x the longitude. Both arrive as strings and are parsed, so a
            // non-numeric value throws NumberFormatException, which onResult catches.
            item.lat = Double.parseDouble(document.getString("y"));
            item.lon = Double.parseDouble(document.getString("x"));
            data.m_obj_search_list.getList().add(item);
        }
    }

    /** Replaces the list with the reply's "list" rows. */
    private static <T> void fillList(List<T> list, Class<T> itemClass, JSONObject json) throws JSONException {
        // Because the list is cleared first, a reply without a "list" array empties the old data,
        // and a row that fails midway leaves only the rows before it.
        list.clear();
        JSONArray rows = json.optJSONArray("list");
        for (int i = 0; rows != null && i < rows.length(); i++) {
            try {
                // The item class needs a no-argument constructor that this code can reach; any
                // reflective failure surfaces as a JSONException.
                T item = itemClass.getDeclaredConstructor().newInstance();
                fill(item, rows.getJSONObject(i));
                list.add(item);
            } catch (ReflectiveOperationException e) {
                throw new JSONException(e.toString());
            }
        }
    }

    /** Sets each public field of the object from the reply key of the same name. */
    private static void fill(Object target, JSONObject json) throws JSONException {
        // getFields returns public fields, inherited ones included. Static fields and keys missing
        // from the reply are skipped, so those fields keep their current values.
        for (Field field : target.getClass().getFields()) {
            String name = field.getName();
            if (!json.has(name) || Modifier.isStatic(field.getModifiers()))
                continue;
            try {
                Class<?> type = field.getType();
                // Only int, double, boolean and String fields are set, and fields of other types
                // are left alone. A value that cannot convert to the field's type throws
                // JSONException.
                if (type == int.class)
                    field.setInt(target, json.getInt(name));
                else if (type == double.class)
                    field.setDouble(target, json.getDouble(name));
                else if (type == boolean.class)
                    field.setBoolean(target, json.getBoolean(name));
                else if (type == String.class)
                    field.set(target, json.getString(name));
            } catch (IllegalAccessException e) {
                throw new JSONException(e.toString());
            }
        }
    }
}
