/*
 * Robolectric tests drive the ordering flow the way a user would, from the order home screen
 * through the map, the fare dialogs and the mileage dialog to the orders tab, and then read the
 * API stub to see what reached the server. atCityHall logs in a customer and places the device at
 * a fixed GPS point with a known address before every test. The helpers next, open and back share
 * the started and startedCode fields. next records the last intent an activity started, open
 * builds that child from it, and back hands the child's result to the parent under that same
 * intent.
 */
package jalnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Method;
import java.util.Map;

import jalnevia.activity.dialog.*;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;
import jalnevia.activity.obj.DataLocate;
import jalnevia.activity.obj.objLogin;
import jalnevia.activity.obj.objTmapDistance;
import jalnevia.activity.service.TmapDistance;

/** Ordering: ActivityOrder, ActivityMap, ActivityRegiLocation, payment dialogs, route distance. Started screens run from the app's intents. */
public class OrderingTest extends TestBase {
    /**
     * The last intent taken by next and its request code. back passes started to receiveResult as
     * the request, so it must still name the child being closed when back runs; a nested open
     * overwrites it.
     */
    private Intent started;
    private int startedCode;

    /**
     * Each test starts as the customer logged in with 01012345678, whose card link carries
     * CustomerID=7, located at here's point with region depth1 set, which onSearchAdd puts in
     * front of search words.
     */
    @Before
    public void atCityHall() {
        login("01012345678");
        here("경남");
    }

    /**
     * The arrival is chosen on the map, where set_dpt_map 0 marks the arrival map. The quick fare
     * is then picked, so the base 15000 passed to DialogOrderCostType is stored on the server as
     * fee_order=18000.
     */
    @Test
    public void orderFromHereToAMapPlaceReachesTheServerAndTheOrdersTab() {
        ActivityController<ActivityOrder> home = Robolectric.buildActivity(ActivityOrder.class).setup();
        assertTrue(text(home.get()).contains("현재위치 : 경남 진주시 상대동 284"));
        click(home.get(), R.id.btn_arv_map);
        ActivityController<ActivityMap> map = open(home, ActivityMap.class);
        assertEquals(0, started.getIntExtra("set_dpt_map", -1));
        pick(map, "진주역", 35.1503, 128.1182);
        back(home, map.get());
        assertTrue(text(home.get()).contains("진주역(경남 진주시 가좌동 1797)"));

        click(home.get(), R.id.btn_order);
        ActivityController<DialogOrderCostType> cost = open(home, DialogOrderCostType.class);
        assertEquals(15000, started.getIntExtra("key_order_cost", 0));
        click(cost.get(), R.id.btn_dlg_quick_money);
        back(home, cost.get());
        next(home.get(), ActivityOrderTab.class);
        String open = stubs.api.call("ie_NewApp_OrderListGet2", Map.of("_CustomerID", "7")).toString();
        assertTrue(open, open.contains("depart_name=경남 진주시 상대동 284, arrive_name=진주역(경남 진주시 가좌동 1797), fee_order=18000"));
    }

    /**
     * The departure is moved on a map opened with set_dpt_map 1, after a confirm alert. The home
     * screen then opens the arrival map without a click. The fare dialog depends on whether a
     * route distance comes back, and paying fully by mileage makes the coupon equal the 15000 fee.
     */
    @Test
    public void movedDepartureIsKeptArrivalIsNextRouteDistancePicksTheDialogFullMileageReachesTheServer() {
        // The login object is replaced first, so the next login fills a new one for customer 9.
        DataManager.getInstance().m_obj_login = new objLogin();
        login("01055556666"); // the seed's customer without quick fares
        ActivityController<ActivityOrder> home = Robolectric.buildActivity(ActivityOrder.class).setup();
        click(home.get(), R.id.btn_dpt_map);
        ActivityController<ActivityMap> map = open(home, ActivityMap.class);
        assertEquals(1, started.getIntExtra("set_dpt_map", -1));
        pick(map, "진주성", 35.1897, 128.0815);
        // Moving the departure asks first; the right button accepts, and the alert text names the
        // place that will become the departure.
        assertTrue(alert(true).contains("\n변경할 위치 : 진주성("));
        back(home, map.get());

        // No click comes before this open: once the departure result arrives, the home screen
        // starts the arrival map by itself.
        ActivityController<ActivityMap> arv = open(home, ActivityMap.class);
        assertEquals(0, started.getIntExtra("set_dpt_map", -1));
        waitFor(() -> ((TextView) arv.get().findViewById(R.id.tv_map_memo)).length() > 0);
        click(arv.get(), R.id.btn_set_smemo);
        back(home, arv.get());
        // The camera-search event is handed to AppManager by hand; the arrival line is checked
        // only after that.
        AppManager.getInstance().onReceive(Message.obtain(null, Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA.ordinal()));
        assertTrue(text(home.get()).contains("진주성(경남 진주시 본성동 500-8)\n"));

        // With the route service stopped, the order button falls back to DialogOrderCostAdd, the
        // dialog with no distance line.
        stubs.tmap.stop();
        click(home.get(), R.id.btn_order);
        next(home.get(), DialogOrderCostAdd.class);
        // After a restart the base URL can change, so url_tmap is pointed at it again before the
        // second order press.
        stubs.tmap.start();
        ConfigManager.getInstance(app).set("url_tmap", stubs.tmap.baseUrl());
        click(home.get(), R.id.btn_order); // the Tmap stand-in's route: 2.6 km straight * 1.3
        ActivityController<DialogOrderCostAdd2> cost = open(home, DialogOrderCostAdd2.class);
        // The cost dialog's intent is kept, because opening the mileage dialog from it replaces
        // started.
        Intent toCost = started;
        // The route of 2.6 km times 1.3 is 3.38 km, shown with one decimal as 3.4 km.
        assertTrue(text(cost.get()).contains("3.4 km\n"));
        click(cost.get(), R.id.btn_dlg_def_mile);
        ActivityController<DialogOrderMileageUse> mileage = open(cost, DialogOrderMileageUse.class);
        click(mileage.get(), R.id.btn_mileage_all);
        back(cost, mileage.get());
        // Restored so back delivers the cost dialog's result under the intent that started it, not
        // the mileage dialog's.
        started = toCost;
        back(home, cost.get());
        next(home.get(), ActivityOrderTab.class);
        String open = stubs.api.call("ie_NewApp_OrderListGet2", Map.of("_CustomerID", "9")).toString();
        // Full mileage sends coupon_type 1 with coupon_money equal to the whole 15000 fee, and
        // CostAdd stays 0.
        assertTrue(open, open.contains("fee_order=15000, CostAdd=0, coupon_type=1, coupon_money=15000, bUseFullMile=true"));
    }

    /**
     * One departure is saved, and the save list is opened twice. On the first visit the positive
     * button returns the place to the order screen; on the second the neutral button deletes it,
     * and the list, the on-screen adapter and the local database end up empty.
     */
    @Test
    public void savedPlaceIsListedPickedAndDeleted() {
        ActivityController<ActivityOrder> home = Robolectric.buildActivity(ActivityOrder.class).setup();
        // Back on the home screen starts DialogFinish; next takes it off the queue so later checks
        // see only the screens the buttons open.
        home.get().onBackPressed();
        next(home.get(), DialogFinish.class);
        click(home.get(), R.id.btn_arv_save);
        // No arrival has been set yet, so saving it only shows an alert, closed with the left
        // button.
        assertTrue(alert(false).contains("저장할 위치가 없습니다."));
        click(home.get(), R.id.btn_dpt_save);
        for (int button : new int[] { DialogInterface.BUTTON_POSITIVE, DialogInterface.BUTTON_NEUTRAL }) {
            click(home.get(), R.id.btn_dpt_regi);
            ActivityController<ActivityRegiLocation> regi = open(home, ActivityRegiLocation.class);
            // The depart request code tells ActivityRegiLocation which side the pick fills.
            assertEquals(ActivityRegiLocation.REQUEST_ACTIVITY_REGI_LOCATION_DEPART, startedCode);
            ListView lv = regi.get().findViewById(R.id.lv_regi_location);
            lv.performItemClick(null, 0, 0);
            ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
            waitFor(() -> true);
            if (button == DialogInterface.BUTTON_POSITIVE) {
                // The result carries the saved place's third-level region, from here's depth
                // "상대동".
                assertEquals("상대동", shadowOf(regi.get()).getResultIntent().getStringExtra("ReqDepth3"));
                back(home, regi.get());
                assertTrue(text(home.get()).contains("\n경남 진주시 상대동 284\n"));
            } else {
                assertTrue(alert(false).contains("삭제 되었습니다."));
                assertEquals(0, lv.getAdapter().getCount());
                // getItems(1) reads the same saved places from the database, so the delete must
                // reach storage as well as the list.
                assertTrue(AppManager.getInstance().m_db_open_helper.getItems(1).isEmpty());
            }
        }
    }

    /**
     * A typed search opens DialogAddressSearch, and picking its first row moves the camera and
     * fills the memo. The set button then returns the memo, the keyword and the coordinates, with
     * YPOS as latitude and XPOS as longitude.
     */
    @Test
    public void mapSearchChainPickAndSetResult() {
        ActivityController<ActivityMap> map = map();
        TextView memo = map.get().findViewById(R.id.tv_map_memo);
        ((EditText) map.get().findViewById(R.id.et_map_serach)).setText("진주성");
        click(map.get(), R.id.btn_map_search);
        ActivityController<DialogAddressSearch> list = open(map, DialogAddressSearch.class);
        assertTrue(text(list.get()).contains("진주성\n경남 진주시 본성동 500-8"));
        ((ListView) list.get().findViewById(R.id.lv_address_search)).performItemClick(null, 0, 0);
        back(map, list.get());
        waitFor(() -> memo.getText().toString().equals("진주성(경남 진주시 본성동 500-8)"));
        // The camera target equals the picked row's coordinates exactly, so the pick moves the
        // camera there.
        assertEquals(new LatLng(35.1897, 128.0815), camera(map).getCameraPosition().target);

        click(map.get(), R.id.btn_set_smemo);
        Intent result = shadowOf(map.get()).getResultIntent();
        assertEquals("진주성(경남 진주시 본성동 500-8)", result.getStringExtra("SMEMO"));
        assertEquals("진주성", result.getStringExtra("KEYWORD"));
        assertEquals(35.1897, result.getDoubleExtra("YPOS", 0), 1e-9);
        assertEquals(128.0815, result.getDoubleExtra("XPOS", 0), 1e-9);
        // The pick also overwrites the shared DataManager third-level region with the picked
        // place's.
        assertEquals("본성동", DataManager.getInstance().m_region_3depth_name);
    }

    /**
     * With no GPS fix the map opens at a fixed fallback point. A press and release sent before
     * visible(), while the map is not yet ready, must not stop it from loading. Setting that point
     * as the departure still asks first and marks m_dpt_type 3.
     */
    @Test
    public void mapWithoutAFixStartsAtTheFallbackPointAndAsksBeforeMovingTheDeparture() {
        DataManager.getInstance().Locate.setLocate(null, DataLocate.Type.Gps, 0);
        ActivityController<ActivityMap> map = Robolectric.buildActivity(ActivityMap.class,
                new Intent(app, ActivityMap.class).putExtra("set_dpt_map", 1)).create().start().postCreate(null).resume();
        View decor = map.get().getWindow().getDecorView(); // a press and release before the map is ready
        decor.measure(View.MeasureSpec.makeMeasureSpec(320, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 320, 480);
        int[] at = new int[2];
        map.get().findViewById(R.id.lay_map_view).getLocationOnScreen(at);
        // The touch lands 5 px inside the map layout, so it reaches the map area and not the
        // controls around it.
        map.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
        map.get().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
        map.visible();
        waitFor(() -> ((TextView) map.get().findViewById(R.id.tv_map_memo)).length() > 0);
        assertEquals(new LatLng(35.184249, 128.120837), camera(map).getCameraPosition().target);
        click(map.get(), R.id.btn_set_smemo);
        assertTrue(alert(true).contains("변경할 위치 : "));
        // The result still carries the fallback latitude, so accepting the alert returns the point
        // shown on the map.
        assertEquals(35.184249, shadowOf(map.get()).getResultIntent().getDoubleExtra("YPOS", 0), 1e-9);
        assertEquals(3, AppManager.getInstance().m_dpt_type);
    }

    /**
     * A one-letter search is refused with an alert and starts nothing. onSearchAdd, reached by
     * reflection because it is private, prefixes the stored region only in some cases.
     */
    @Test
    public void mapRefusesOneLetterAndPrefixesTheRegion() throws Exception {
        ActivityController<ActivityMap> map = map();
        ((EditText) map.get().findViewById(R.id.et_map_serach)).setText("진");
        click(map.get(), R.id.btn_map_search);
        assertTrue(alert(false).contains("두 글자 이상 검색해주세요."));
        waitFor(() -> true);
        // peekNextStartedActivity is null, so the refused search opened no address list.
        assertNull(shadowOf(map.get()).peekNextStartedActivity());

        Method add = ActivityMap.class.getDeclaredMethod("onSearchAdd", String.class);
        add.setAccessible(true);
        // "가좌동 900" gets the region "경남" in front, "진주역" is left as it is, and once here("")
        // clears depth1 even "가좌동" stays unprefixed.
        assertEquals("경남 가좌동 900", add.invoke(map.get(), "가좌동 900"));
        assertEquals("진주역", add.invoke(map.get(), "진주역"));
        here("");
        assertEquals("가좌동", add.invoke(map.get(), "가좌동"));
    }

    /**
     * The camera event snaps the zoom by the cases in the table. After a drag, only a move past
     * about 30 m triggers a lookup; each lookup's reply runs the zoom clamp again, which is how
     * the test can tell whether a lookup happened.
     */
    @Test
    public void mapZoomClampAnd30mDragRule() {
        ActivityController<ActivityMap> map = map();
        GoogleMap g = camera(map);
        LatLng start = g.getCameraPosition().target;
        // Pairs of zoom before and after the camera event: 7 becomes 17, 10 becomes 12, and 15
        // stays.
        float[][] zooms = { { 7, 17 }, { 10, 12 }, { 15, 15 } };
        for (float[] z : zooms) {
            move(g, start, 0, z[0]);
            map.get().onReceiveEvent(Message.obtain(), Procedure.PROC_LOCATION_SEARCH_DAUM_CAMERA);
            assertEquals(z[1], g.getCameraPosition().zoom, 0);
        }
        // about 22 m: no lookup, so no reply clamps zoom 10; then about 44 m: a lookup
        for (double dLat : new double[] { 0.0002, 0.0004 }) {
            int[] at = new int[2];
            map.get().findViewById(R.id.lay_map_view).getLocationOnScreen(at);
            map.get().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, at[0] + 5, at[1] + 5, 0));
            move(g, start, dLat, 10);
            map.get().dispatchTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, at[0] + 5, at[1] + 5, 0));
            for (int i = 0; i < 20; i++) waitFor(() -> true);
            // Each pass starts from the same target, so the second drag is 0.0004 degrees of
            // latitude, about 44 m, and its lookup turns zoom 10 into 12; the 22 m drag leaves 10.
            assertEquals(dLat < 0.0003 ? 10 : 12, g.getCameraPosition().zoom, 0);
        }
    }

    /**
     * Every card button is pressed on all three fare dialogs, first as customer 7 and then as
     * customer 8. Customer 7 has no card on file, so the alert leads to the card registration
     * page. Customer 8 gets a confirmation and a result with coupon type 4.
     */
    @Test
    public void cardWithoutBillKeyRegistersElseConfirms() {
        Class<?>[] all = { DialogOrderCostType.class, DialogOrderCostAdd.class, DialogOrderCostAdd2.class };
        for (int customer = 7; customer <= 8; customer++) {
            for (Class<?> cls : all) {
                // dialog gives each fare dialog the 15000 fee and a 3.4 km distance;
                // DialogOrderCostAdd names its card button differently from the other two.
                Activity d = dialog(cls, "key_order_cost", 15000);
                boolean add = d instanceof DialogOrderCostAdd;
                click(d, add ? R.id.btn_dlg_add_card : R.id.btn_dlg_def_card);
                if (customer == 7) {
                    assertTrue(alert(true).contains("카드를 등록하셔야 사용 가능합니다."));
                    // The registration page is opened by a URL, so next is called with null and
                    // the check is on the data string with CoID and CustomerID.
                    assertTrue(next(d, null).getDataString().startsWith(stubs.card.baseUrl() + "/card?CoID=1&CustomerID=7&"));
                } else {
                    // DialogOrderCostAdd confirms through the cost-check dialog with the 15000
                    // total; the other two use the common alert.
                    assertTrue((add ? costCheck() : alert(true)).contains(add ? "총 15000원으로" : "신한카드\n카드로 접수 합니다."));
                    assertEquals(4, result(d).getIntExtra("key_cupon_type", -1));
                }
            }
            // A new login object is set before logging in as customer 8, as in the route-distance
            // test.
            DataManager.getInstance().m_obj_login = new objLogin();
            login("01099998888");
        }
    }

    /**
     * The extra-cost buttons move in steps of 1000 and stop at 0. On DialogOrderCostAdd, minus,
     * plus, plus, minus, minus, minus, plus goes 0, 1000, 2000, 1000, 0, 0, 1000, which gives
     * 16000 in total.
     */
    @Test
    public void extraCostStepsNeverGoBelowZero() {
        Activity add = dialog(DialogOrderCostAdd.class, "key_order_cost", 15000);
        int m = R.id.btn_progress_minus, p = R.id.btn_progress_plus, m2 = R.id.btn_type_minus, p2 = R.id.btn_type_plus;
        for (int step : new int[] { m, p, p, m, m, m, p }) click(add, step);
        click(add, R.id.btn_dlg_add_money);
        assertTrue(costCheck().contains("추가요금 1000원\n총 16000원으로"));
        assertEquals(1000, result(add).getIntExtra("key_add_money", -1));

        Activity add2 = dialog(DialogOrderCostAdd2.class, "key_order_cost", 15000);
        // On DialogOrderCostAdd2, minus, plus, minus, minus, plus goes 0, 1000, 0, 0, 1000, and
        // the screen shows 16000.
        for (int step : new int[] { m2, p2, m2, m2, p2 }) click(add2, step);
        assertTrue(text(add2).contains("16000 원\n"));
        click(add2, R.id.btn_dlg_def_money);
        assertEquals(1000, result(add2).getIntExtra("key_add_money", -1));
    }

    /**
     * The fee passed on to the mileage dialog depends on the fare button: 15000 for the plain
     * fare, 18000 for quick and 20000 for the faster one. Using 5000 of mileage on the last of
     * these comes back to DialogOrderCostType as cost type 2 with coupon 5000.
     */
    @Test
    public void quickFeeTotalsAndMileageResult() {
        ActivityController<DialogOrderCostType> type = Robolectric.buildActivity(DialogOrderCostType.class,
                new Intent(app, DialogOrderCostType.class).putExtra("key_order_cost", 15000)).setup();
        int[][] buttons = { { R.id.btn_dlg_def_mile, 15000 }, { R.id.btn_dlg_quick_mile, 18000 }, { R.id.btn_dlg_quicken_mile, 20000 } };
        for (int[] b : buttons) {
            click(type.get(), b[0]);
            assertEquals(b[1], next(type.get(), DialogOrderMileageUse.class).getIntExtra("key_order_fee", 0));
        }
        Activity add = dialog(DialogOrderCostAdd.class, "key_order_cost", 15000);
        click(add, R.id.btn_dlg_add_mile); // the mileage dialog alone, no cost check
        assertEquals(15000, next(add, DialogOrderMileageUse.class).getIntExtra("key_order_fee", 0));
        // The mileage button on DialogOrderCostAdd opens no cost-check dialog, so that field stays
        // null.
        assertNull(AppManager.getInstance().m_dlg_cost_check);
        type.pause();
        // The mileage dialog is built from started, which next last set to the intent from the
        // third quick button of DialogOrderCostType.
        Activity mileage = Robolectric.buildActivity(DialogOrderMileageUse.class, started).setup().get();
        use(mileage, "5000");
        back(type, mileage);
        assertEquals(2, result(type.get()).getIntExtra("key_cost_type", -1));
        assertEquals(5000, result(type.get()).getIntExtra("key_cupon_money", -1));
    }

    /**
     * Customer 7 holds 12000 mileage. Entries are refused when empty, above the balance or above
     * the fee. Using part of it returns FullMileage 0. With a fee of 10000, the "all" button uses
     * the whole fee and returns FullMileage 1.
     */
    @Test
    public void mileageUseWithinBalanceAndFee() {
        Activity d = dialog(DialogOrderMileageUse.class, "key_order_fee", 15000);
        // At a 15000 fee, larger than the 12000 balance, the "all" button is hidden.
        assertEquals(View.GONE, d.findViewById(R.id.btn_mileage_all).getVisibility());
        String[][] refused = { { "", "입력해 주세요" }, { "12001", "보유 마일리지(12000원)" } };
        for (String[] r : refused) {
            use(d, r[0]);
            assertTrue(alert(false).contains(r[1]));
        }
        use(d, "12000");
        assertEquals(12000, result(d).getIntExtra("MileageUse", -1));
        assertEquals(0, result(d).getIntExtra("FullMileage", -1));

        // At fee 10000, 10001 is within the balance but above the fee, so the fee limit is the one
        // that refuses it.
        d = dialog(DialogOrderMileageUse.class, "key_order_fee", 10000);
        use(d, "10001");
        assertTrue(alert(false).contains("요금(10000원)"));
        click(d, R.id.btn_mileage_all);
        assertEquals(10000, result(d).getIntExtra("MileageUse", -1));
        assertEquals(1, result(d).getIntExtra("FullMileage", -1));
    }

    /**
     * A reply with only a LineString feature and empty properties yields a distance of 0;
     * parseJSON is private and is reached by reflection.
     */
    @Test
    public void tmapReplyWithoutAPointGivesZero() throws Exception {
        Method parse = TmapDistance.class.getDeclaredMethod("parseJSON", JSONObject.class);
        parse.setAccessible(true);
        objTmapDistance d = (objTmapDistance) parse.invoke(new TmapDistance(), new JSONObject("{features:[{geometry:{type:LineString},properties:{}}]}"));
        assertEquals(0, d.getDistance());
    }

    /**
     * Waits until a activity a has started something, then takes that intent and its request code
     * off Robolectric's queues, so each started screen is read once. A non-null cls must match the
     * started component.
     */
    private Intent next(Activity a, Class<?> cls) {
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        started = shadowOf(a).getNextStartedActivity();
        startedCode = shadowOf(a).getNextStartedActivityForResult().requestCode;
        if (cls != null) assertEquals(cls.getName(), started.getComponent().getClassName());
        return started;
    }

    /**
     * The parent is paused before the child is built from the recorded intent, in the order a
     * device would use.
     */
    private <T extends Activity> ActivityController<T> open(ActivityController<?> parent, Class<T> cls) {
        next(parent.get(), cls);
        parent.pause();
        return Robolectric.buildActivity(cls, started).setup();
    }

    /**
     * The child must already be finishing. Its result code and intent go back to the parent under
     * started, and the parent then resumes, which is where it reads the result.
     */
    private void back(ActivityController<?> parent, Activity child) {
        assertTrue(child.isFinishing());
        shadowOf(parent.get()).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        parent.resume();
    }

    /**
     * The fixed GPS point has an accuracy of 10 and a full street address. Only depth1 varies, so
     * tests can check region prefixing with and without it.
     */
    private static void here(String depth1) {
        Location loc = new Location("gps");
        loc.setLatitude(35.1802);
        loc.setLongitude(128.1076);
        DataLocate locate = DataManager.getInstance().Locate;
        locate.setLocate(loc, DataLocate.Type.Gps, 10);
        locate.setAddress("경남 진주시 상대동 284");
        locate.setDepth(depth1, "진주시", "상대동");
    }

    /**
     * The map is ready to test once the memo shows an address; waitFor holds until that lookup
     * fills it.
     */
    private ActivityController<ActivityMap> map() {
        ActivityController<ActivityMap> map = Robolectric.buildActivity(ActivityMap.class).setup();
        waitFor(() -> ((TextView) map.get().findViewById(R.id.tv_map_memo)).length() > 0);
        return map;
    }

    /** DialogAddressSearch's pick, once the map shows the current address; then the set button. */
    private static void pick(ActivityController<ActivityMap> map, String name, double lat, double lon) {
        TextView memo = map.get().findViewById(R.id.tv_map_memo);
        waitFor(() -> memo.length() > 0);
        map.get().onActivityResult(ActivityMap.REQUEST_DIALOG_SEARCH, Activity.RESULT_OK,
                new Intent().putExtra("Keyword", name).putExtra("ReqLat", lat).putExtra("ReqLon", lon));
        // The memo starts with the picked name and "(" only once the lookup for the new point has
        // answered, so the set button sends the new place.
        waitFor(() -> memo.getText().toString().startsWith(name + "("));
        click(map.get(), R.id.btn_set_smemo);
    }

    /**
     * getMapAsync answers through a callback; the one-slot array carries the map out of the
     * lambda, and waitFor holds until it is filled.
     */
    private static GoogleMap camera(ActivityController<ActivityMap> map) {
        GoogleMap[] g = new GoogleMap[1];
        ((MapFragment) map.get().getFragmentManager().findFragmentById(R.id.map_choice)).getMapAsync(m -> g[0] = m);
        waitFor(() -> g[0] != null);
        return g[0];
    }

    /**
     * Moves the camera to start shifted north by dLat degrees at the given zoom, leaving the
     * longitude unchanged.
     */
    private static void move(GoogleMap g, LatLng start, double dLat, float zoom) {
        g.moveCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition.Builder()
                .target(new LatLng(start.latitude + dLat, start.longitude)).zoom(zoom).build()));
    }

    /**
     * Any fare or mileage dialog is started with its fee under the given key and a fixed "3.4 km"
     * distance, as ActivityOrder would send it.
     */
    private Activity dialog(Class<?> cls, String key, int fee) {
        return Robolectric.buildActivity(cls.asSubclass(Activity.class), new Intent(app, cls).putExtra(key, fee).putExtra("key_distance", "3.4 km")).setup().get();
    }

    /**
     * The dialog must have finished with RESULT_OK before its result intent is read.
     */
    private static Intent result(Activity d) {
        assertEquals(Activity.RESULT_OK, shadowOf(d).getResultCode());
        return shadowOf(d).getResultIntent();
    }

    private static void use(Activity d, String mileage) {
        ((EditText) d.findViewById(R.id.et_mileage_use)).setText(mileage);
        click(d, R.id.btn_dlg_ok);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static String text(Activity a) {
        return screenText(a.getWindow().getDecorView());
    }

    /**
     * Reads the common alert's text before pressing; the right or left button then closes it.
     */
    private static String alert(boolean right) {
        return press(AppManager.getInstance().m_dlg_def, right);
    }

    /**
     * The cost-check dialog is always confirmed with its right button.
     */
    private static String costCheck() {
        return press(AppManager.getInstance().m_dlg_cost_check, true);
    }

    /**
     * The text is captured before the click, because the press may close the dialog.
     */
    private static String press(Dialog d, boolean right) {
        String s = screenText(d.getWindow().getDecorView());
        d.findViewById(right ? R.id.btn_dlg_right : R.id.btn_dlg_left).performClick();
        return s;
    }
}
