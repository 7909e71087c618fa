/*
 * Tests HttpManager's reply parsing and delivery. Most tests pass JSON straight to onParse with a
 * fresh Message, with no network, and check what lands in arg1 and obj or in DataManager's login,
 * order, search and map-address objects. The remaining tests send real requests to the stub and
 * check that a refused reply, or a push received on another thread, shows AppManager's alert on
 * the current screen, while a reply that is not JSON shows only a toast.
 */
package jalnevia.activity.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Message;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import jalnevia.activity.R;
import jalnevia.activity.TestBase;
import jalnevia.activity.dialog.DialogNameSet;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;

public class HttpManagerTest extends TestBase {

    /**
     * onParse fills the given Message rather than returning a value, so the Message is handed back
     * for assertions on arg1 and obj.
     */
    private static Message parse(Procedure procedure, String json) throws Exception {
        Message msg = Message.obtain();
        HttpManager.getInstance().onParse(procedure, new JSONObject(json), msg);
        return msg;
    }

    @Test
    public void loginReplyFillsTheLoginObject() {
        // The real login goes through the stub, so these values come from its seed for this
        // number.
        login("01012345678");
        DataManager data = DataManager.getInstance();
        assertEquals(7, data.m_obj_login.CustomerID);
        assertEquals("홍길동", data.m_obj_login.CName);
        assertTrue(data.m_obj_login.bCard);
        assertFalse(data.m_obj_login.bNoPush);
        assertEquals(3000, data.m_obj_login.nQuickMoney1);
        assertEquals(12000, data.m_obj_login.MileagePoint);
    }

    @Test
    public void repliesLandInArgsOrInTheDataObjects() throws Exception {
        DataManager data = DataManager.getInstance();
        // A refused reply gives RetCd 0 in arg1 and puts RetMsg in obj as the text to show.
        Message msg = parse(Procedure.ie_NewApp_Customer_Edit, "{\"RetCd\":0,\"RetMsg\":\"거부\"}");
        assertEquals(0, msg.arg1);
        assertEquals("거부", msg.obj);
        // The mileage reply's points are carried in arg1.
        assertEquals(12000, parse(Procedure.ie_NewApp_Mileage_Get, "{\"RetCd\":1,\"MileagePoint\":12000}").arg1);

        parse(Procedure.ie_NewApp_OrderListGet2, "{\"RetCd\":1,\"list\":[{\"order_id\":5,\"fee_order\":15000,"
                + "\"coupon_money\":1500.5,\"bUseFullMile\":true,\"depart_name\":\"진주\"}]}");
        // The second list has two orders and the size is 2, not 3, so each list reply replaces the
        // list rather than adding to it.
        parse(Procedure.ie_NewApp_OrderListGet3, "{\"RetCd\":1,\"list\":[{\"order_id\":6},{\"order_id\":7}]}");
        assertEquals(2, data.m_obj_order_list.getList().size());
        // Parsing the first list again brings the size back to 1, which confirms the replacement.
        parse(Procedure.ie_NewApp_OrderListGet2, "{\"RetCd\":1,\"list\":[{\"order_id\":5,\"fee_order\":15000,"
                + "\"coupon_money\":1500.5,\"bUseFullMile\":true,\"depart_name\":\"진주\"}]}");
        assertEquals(1, data.m_obj_order_list.getList().size());
        assertEquals(15000, data.m_obj_order_list.getList().get(0).fee_order);
        // coupon_money keeps its fraction, so 1500.5 stays 1500.5.
        assertEquals(1500.5, data.m_obj_order_list.getList().get(0).coupon_money, 0);
        assertTrue(data.m_obj_order_list.getList().get(0).bUseFullMile);

        // The card reply writes into the login object, not into the message.
        parse(Procedure.ie_NewApp_GetCardInfo, "{\"RetCd\":1,\"CardName\":\"신한카드\",\"BillKey\":\"BK\"}");
        assertEquals("신한카드", data.m_obj_login.CardName);
        assertEquals("BK", data.m_obj_login.BillKey);
    }

    @Test
    public void searchRepliesCollectPlacesAndAnEmptyAddressClearsTheMapAddress() throws Exception {
        DataManager data = DataManager.getInstance();
        // Search results use string x and y; x is parsed as the longitude and y as the latitude.
        parse(Procedure.PROC_LOCATION_SEARCH_ADDRESS, "{\"documents\":[{\"address_name\":\"경남 진주시 칠암동\",\"x\":\"128.1\",\"y\":\"35.1\"}]}");
        parse(Procedure.PROC_LOCATION_SEARCH_KEYWORD, "{\"documents\":[{\"place_name\":\"진주역\",\"address_name\":\"경남 진주시 가좌동\",\"x\":\"128.2\",\"y\":\"35.2\"}]}");
        parse(Procedure.ie_NewApp_GetLocation, "{\"RetCd\":1,\"list\":[{\"name\":\"시청\",\"addr\":\"경남 진주시 상대동\",\"lat\":35.3,\"lon\":128.3}]}");
        // The keyword and location replies add to the list that the address search started, giving
        // three places in reply order.
        assertEquals(3, data.m_obj_search_list.getList().size());
        assertEquals("진주역", data.m_obj_search_list.getList().get(1).name);
        // The keyword result's y of "35.2" becomes lat 35.2.
        assertEquals(35.2, data.m_obj_search_list.getList().get(1).lat, 0);
        assertEquals(128.3, data.m_obj_search_list.getList().get(2).lon, 0);
        // a new address search starts over
        parse(Procedure.PROC_LOCATION_SEARCH_ADDRESS, "{\"documents\":[]}");
        assertEquals(0, data.m_obj_search_list.getList().size());

        // The camera-position reply fills the map address from the first document's address parts.
        parse(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA, "{\"documents\":[{\"address\":{\"address_name\":\"경남 진주시 칠암동 1\","
                + "\"region_1depth_name\":\"경남\",\"region_2depth_name\":\"진주시\",\"region_3depth_name\":\"칠암동\"}}]}");
        assertEquals("경남 진주시 칠암동 1", data.m_obj_map_address.GetFullname());
        assertEquals("진주시", data.m_obj_map_address.GetDepth2());
        parse(Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA, "{\"documents\":[]}");
        // An empty documents list resets the full name to the empty string.
        assertEquals("", data.m_obj_map_address.GetFullname());
    }

    @Test
    public void replyReachesTheCurrentActivityAndAPushFromAnotherThreadToo() throws Exception {
        DialogNameSet screen = Robolectric.buildActivity(DialogNameSet.class).setup().get();
        // A set-up activity registers itself as AppManager's current activity, which is where
        // replies are delivered.
        assertEquals(screen, AppManager.getInstance().getActivity());

        // a refused name comes back to the screen, which shows the server's message
        HttpManager.getInstance().send(Procedure.ie_NewApp_SetCustomerName, false, "_CustomerID=7", "_CName=");
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        AppManager.getInstance().m_dlg_def.dismiss();
        // The alert is cleared by hand so that the wait below can only pass on the alert the push
        // creates.
        AppManager.getInstance().m_dlg_def = null;

        ConfigManager conf = ConfigManager.getInstance(app);
        // The push's flag, title and message are stored in ConfigManager before the push event is
        // raised.
        conf.set(R.string.key_is_gcm, true);
        conf.set(R.string.key_gcm_title, "알림");
        conf.set(R.string.key_gcm_message, "배차되었습니다");
        // onReceive is called off the main thread; the alert appears only after waitFor runs the
        // main looper.
        Thread worker = new Thread(() -> {
            Message msg = Message.obtain();
            msg.what = Procedure.EVENT_PUSH.ordinal();
            AppManager.getInstance().onReceive(msg);
        });
        worker.start();
        worker.join();
        waitFor(() -> AppManager.getInstance().m_dlg_def != null);
        assertTrue(screenText(AppManager.getInstance().m_dlg_def.getWindow().getDecorView()).contains("배차되었습니다"));
        // Showing the push clears its flag, so the same push is not shown a second time.
        assertFalse(conf.get(R.string.key_is_gcm, true));
    }

    @Test
    public void aReplyThatIsNotJsonReachesNoScreen() {
        DialogNameSet screen = Robolectric.buildActivity(DialogNameSet.class).setup().get();
        // The API address is pointed at the card page, so the reply to the name request is not
        // JSON.
        ConfigManager.getInstance(app).set("url_api", stubs.card.baseUrl() + "/card");
        HttpManager.getInstance().send(Procedure.ie_NewApp_SetCustomerName, false, "_CustomerID=7", "_CName=");
        // The only sign of the failed parse is a toast: no alert is created and the dialog stays
        // open.
        waitFor(() -> org.robolectric.shadows.ShadowToast.getTextOfLatestToast() != null);
        assertNull(AppManager.getInstance().m_dlg_def);
        assertFalse(screen.isFinishing());
    }
}
