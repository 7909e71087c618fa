/*
 * Robolectric tests cover the orders tab activity and the screens it holds: the drawer entries,
 * the list of current orders with its surcharge edit, the month-by-month history, and rating a
 * finished order. Each test logs in as a customer, drives the screen through clicks and spinner
 * selections, and checks both the rendered rows and the orders that the API stub then returns.
 * editCost and costIntent build and confirm DialogListCostAdd, while order and waiting read the
 * stub's order list and push list for one customer. Spinners are switched to real selection for
 * every test and switched back afterwards.
 */
package jalnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.Spinner;
import android.widget.TabHost;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jalnevia.activity.dialog.DialogListCostAdd;
import jalnevia.activity.dialog.DialogRecommend;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.DataManager;
import jalnevia.activity.obj.objOrderList;

/** Orders tab: the tab's drawer, current orders and the surcharge edit, the month history, rating. */
public class OrdersTabTest extends TestBase {

    /** Spinners tell their listener on layout, as on a device (not at once inside setSelection). */
    @Before
    public void realSpinners() { System.setProperty("robolectric.useRealSpinnerSelection", "true"); }

    /**
     * Cleared after each test so the real-selection mode does not carry over past this class's
     * tests.
     */
    @After
    public void defaultSpinners() { System.clearProperty("robolectric.useRealSpinnerSelection"); }

    /**
     * The tab host records two tabs, with the current-orders tab selected and its name on the top
     * bar. Every drawer entry is visible, and a click starts either the activity it names or a URL
     * with the expected prefix.
     */
    @Test
    public void tabShowsBothTabsAndDrawerEntriesOpenWhatTheyName() {
        login("01012345678");
        ActivityOrderTab tab = Robolectric.buildActivity(ActivityOrderTab.class).setup().get();
        TabHost host = tab.getTabHost();
        // Robolectric's TabHost only records the tabs (their activities are not started)
        String[][] tabs = { { "acc", "접수내역", ActivityOrderStatus.class.getName() },
                { "history", "이용내역", ActivityOrderHistory.class.getName() } };
        for (String[] t : tabs) {
            ShadowTabHost.ShadowTabSpec spec = Shadow.extract(shadowOf(host).getSpecByTag(t[0]));
            assertEquals(t[1] + t[2], spec.getIndicatorLabel() + spec.getContentAsIntent().getComponent().getClassName());
        }
        assertEquals("acc", host.getCurrentTabTag());
        assertEquals("접수내역", ((TextView) tab.findViewById(R.id.tv_topbar_name)).getText().toString());

        // Each entry pairs a view id with either an activity class name or the start of a URI; a
        // match on the prefix is enough, since the card link carries more parameters.
        Object[][] entries = {
                { R.id.lay_slide_setting, ActivitySetting.class.getName() },
                { R.id.lay_slide_mileage, ActivityMileageCheck.class.getName() },
                { R.id.lay_slide_bankout, ActivityMileageOutList.class.getName() },
                { R.id.lay_slide_notice, ActivityNotice.class.getName() },
                { R.id.lay_slide_recommend, DialogRecommend.class.getName() },
                { R.id.lay_topbar_home, ActivityOrder.class.getName() },
                { R.id.lay_slide_call, "tel:055-000-0000" },
                { R.id.lay_slide_homepage, "http://127.0.0.1/home" },
                { R.id.lay_slide_flower, "http://127.0.0.1/flower" },
                { R.id.lay_slide_card, stubs.card.baseUrl() + "/card?CoID=1&CustomerID=7" } };
        for (Object[] entry : entries) {
            View v = tab.findViewById((Integer) entry[0]);
            assertEquals(View.VISIBLE, v.getVisibility());
            v.performClick();
            Intent started = shadowOf(tab).getNextStartedActivity();
            // Started intents with no component are URL or dial intents, so their data string is
            // compared instead.
            String target = started.getComponent() != null ? started.getComponent().getClassName() : started.getDataString();
            assertTrue(target, target.startsWith((String) entry[1]));
        }
        // The call entry is clicked again to check its action, which the loop's prefix check does
        // not cover.
        tab.findViewById(R.id.lay_slide_call).performClick();
        assertEquals(Intent.ACTION_DIAL, shadowOf(tab).getNextStartedActivity().getAction());
    }

    /**
     * Customer 8 has two open orders. The first row shows a total of 65,000, the fee of 63000 plus
     * a 2000 surcharge. Its edit button opens DialogListCostAdd with that order's values, and two
     * plus presses raise the surcharge to 4000 on the server and 67,000 on the list.
     */
    @Test
    public void statusListsOpenOrdersAndSurchargeEditReachesServerAndList() {
        login("01099998888");
        ActivityController<ActivityOrderStatus> controller = Robolectric.buildActivity(ActivityOrderStatus.class).setup();
        ActivityOrderStatus status = controller.get();
        ListView lv = status.findViewById(R.id.lv_order_status);
        // The list loads asynchronously, so the test waits for both rows before reading them.
        waitFor(() -> lv.getAdapter().getCount() == 2);
        View row = lv.getAdapter().getView(0, null, lv);
        assertEquals("2026-12-17 03:40\n진주시청 → 창원시청\n65,000원 (추가요금 2,000원)\n추가요금 변경\n", screenText(row));
        assertEquals("15,000원", ((TextView) lv.getAdapter().getView(1, null, lv).findViewById(R.id.tv_item_fee_memo)).getText());

        row.findViewById(R.id.btn_item_cost_add).performClick();
        Intent intent = shadowOf(status).getNextStartedActivity();
        // The extras are joined into one string so a single check covers all of them: surcharge
        // 2000, edit type 1, order 2005, fee 63000, coupon 0 and full mileage "False".
        assertEquals(DialogListCostAdd.class.getName() + " 2000 1 2005 63000 0 False", intent.getComponent().getClassName()
                + " " + intent.getIntExtra("key_add_money", -1) + " " + intent.getIntExtra("key_edit_type", -1)
                + " " + intent.getIntExtra("key_order_id", -1) + " " + intent.getIntExtra("key_fee", -1)
                + " " + intent.getIntExtra("key_cupon_money", -1) + " " + intent.getStringExtra("key_full_mile"));

        editCost(intent, 2);
        waitFor(() -> order(8, 2005).get("CostAdd").equals(4000));
        // Pausing and resuming the status screen reloads the list from the server, so the new
        // 4,000 surcharge appears.
        controller.pause().resume();
        waitFor(() -> screenText(lv.getAdapter().getView(0, null, lv)).contains("67,000원 (추가요금 4,000원)"));
    }

    /**
     * November 2026 lists one order. The minus arrow selects October with two orders, and plus
     * returns to November.
     */
    @Test
    public void historyShowsTheMonthsFinishedAndCancelledOrders() {
        login("01012345678");
        ActivityOrderHistory history = Robolectric.buildActivity(ActivityOrderHistory.class).setup().get();
        select(history, "2026", "11");
        waitFor(() -> departs(history).equals("[창원시청]"));
        history.findViewById(R.id.tv_date_minus).performClick();
        assertEquals("10", ((Spinner) history.findViewById(R.id.sp_month)).getSelectedItem());
        waitFor(() -> departs(history).equals("[진주성, 진주시청]"));
        history.findViewById(R.id.tv_date_plus).performClick();
        waitFor(() -> departs(history).equals("[창원시청]"));
    }

    /**
     * The month spinner's length depends on the year, and the arrows wrap across the year
     * boundary. Plus at the current month changes nothing.
     */
    @Test
    public void monthStepsWrapTheYearAndStopAtTheCurrentMonth() {
        login("01012345678");
        ActivityOrderHistory history = Robolectric.buildActivity(ActivityOrderHistory.class).setup().get();
        Spinner year = history.findViewById(R.id.sp_year), month = history.findViewById(R.id.sp_month);
        Calendar now = Calendar.getInstance();
        String thisYear = "" + now.get(Calendar.YEAR), lastYear = "" + (now.get(Calendar.YEAR) - 1);
        String thisMonth = String.format("%02d", now.get(Calendar.MONTH) + 1);
        // the month list stops at the current month, other years have twelve
        assertEquals(now.get(Calendar.MONTH) + 1, month.getCount());
        history.findViewById(R.id.tv_date_plus).performClick();
        assertEquals(thisYear + thisMonth, "" + year.getSelectedItem() + month.getSelectedItem());

        // Stepping back from January gives December of the year before, whose spinner again has 12
        // months; plus steps forward to January.
        select(history, thisYear, "01");
        history.findViewById(R.id.tv_date_minus).performClick();
        assertEquals(lastYear + "12", "" + year.getSelectedItem() + month.getSelectedItem());
        assertEquals(12, month.getCount());
        history.findViewById(R.id.tv_date_plus).performClick();
        assertEquals(thisYear + "01", "" + year.getSelectedItem() + month.getSelectedItem());
    }

    /**
     * Of the eight rows placed directly in the shared list, only states 6 and 7 are drawn, so six
     * rows remain. The fee memo adds CostAdd to fee_order, the detail spells the surcharge out
     * when it is non-zero, and each coupon type 0, 1, 2, 3, 4 and 9 gets its own payment label.
     */
    @Test
    public void historyRowsKeepStates6And7WithFeeAndPaymentTexts() {
        login("01012345678");
        ActivityOrderHistory history = Robolectric.buildActivity(ActivityOrderHistory.class).setup().get();
        // the looper stays still from here, so no reply replaces these rows
        List<objOrderList.Item> list = DataManager.getInstance().m_obj_order_list.getList();
        list.clear();
        // Each row is state, coupon type and surcharge; the rows with states 2 and 0 are left out
        // of the drawn list.
        int[][] rows = { { 6, 0, 0 }, { 2, 0, 0 }, { 7, 1, 2000 }, { 6, 2, 0 }, { 0, 3, 0 }, { 7, 3, 0 }, { 6, 4, 1000 }, { 6, 9, 0 } };
        for (int[] r : rows) {
            objOrderList.Item item = new objOrderList.Item();
            // coupon_money 16500.9 is shown as "16,500p" only on the mileage row, type 1; the
            // other rows show the fee total there.
            item.order_state = r[0]; item.coupon_type = r[1]; item.CostAdd = r[2]; item.fee_order = 15000; item.coupon_money = 16500.9;
            list.add(item);
        }
        // onDrawList redraws from the shared list, without a new request.
        history.onDrawList();
        ListView lv = history.findViewById(R.id.lv_order_list);
        String[] expected = {
                "완료|15,000원|15,000원|현금|15,000원",
                "취소|17,000원|15,000원 + 2,000원(변경요금)|마일리지|16,500p",
                "완료|15,000원|15,000원|신용|15,000원",
                "취소|15,000원|15,000원|후불|15,000원",
                "완료|16,000원|15,000원 + 1,000원(변경요금)|카드|16,000원",
                "완료|15,000원|15,000원|기타|15,000원" };
        // The adapter holds only the six rows with states 6 and 7.
        assertEquals(expected.length, lv.getAdapter().getCount());
        for (int i = 0; i < expected.length; i++) {
            View row = lv.getAdapter().getView(i, null, lv);
            String text = "";
            for (int id : new int[] { R.id.tv_item_milage_state, R.id.tv_item_fee_memo, R.id.tv_item_fee_detail,
                    R.id.tv_item_cupon_type, R.id.tv_item_cupon_money })
                text += (text.isEmpty() ? "" : "|") + ((TextView) row.findViewById(id)).getText();
            assertEquals(expected[i], text);
        }
    }

    /**
     * For customer 8 the status screen starts ActivityEvaluate for a finished driver. Leaving with
     * back only postpones, so the order stays in the push list. Submitting a rating shows the
     * thanks toast and empties that list.
     */
    @Test
    public void finishedOrderIsOfferedFromTheStatusTabUntilRated() {
        login("01099998888");
        AppManager.getInstance().m_is_wait = true; // the start-up's own check has answered
        ActivityOrderStatus status = Robolectric.buildActivity(ActivityOrderStatus.class).setup().get();
        waitFor(() -> shadowOf(status).peekNextStartedActivity() != null);
        Intent intent = shadowOf(status).getNextStartedActivity();
        assertEquals(ActivityEvaluate.class.getName(), intent.getComponent().getClassName());

        ActivityEvaluate evaluate = Robolectric.buildActivity(ActivityEvaluate.class, intent).setup().get();
        assertEquals("52번 대리기사님을 평가해주세요.", ((TextView) evaluate.findViewById(R.id.tv_evaluate_title)).getText());
        // Back shows the "later" toast and leaves the one waiting order in place.
        evaluate.onBackPressed();
        waitFor(() -> "평가를 다음에 하기로 했습니다.".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, waiting(8).size());

        // The same intent opens the rating again, as the status tab would offer it until the order
        // is rated.
        evaluate = Robolectric.buildActivity(ActivityEvaluate.class, intent).setup().get();
        ((RadioButton) evaluate.findViewById(R.id.evaluate_0)).setChecked(true);
        ((TextView) evaluate.findViewById(R.id.et_evaluate)).setText("친절했어요");
        evaluate.findViewById(R.id.btn_dlg_right).performClick();
        waitFor(evaluate::isFinishing);
        assertEquals("평가해 주셔서 감사합니다.", ShadowToast.getTextOfLatestToast());
        assertTrue(waiting(8).isEmpty());
    }

    /**
     * Minus at zero stays at 0 and the total stays 15,000. Plus adds 1000, making 16,000, and two
     * minus presses return to 0 without going below zero.
     */
    @Test
    public void surchargeStepNeverGoesBelowZero() {
        login("01099998888");
        DialogListCostAdd dialog = Robolectric.buildActivity(DialogListCostAdd.class, costIntent(2004, 0, 15000, 0, "False")).setup().get();
        TextView set = dialog.findViewById(R.id.tv_progress_set_cost), fix = dialog.findViewById(R.id.tv_progress_fix_cost);
        dialog.findViewById(R.id.btn_progress_minus).performClick();
        assertEquals("0원|15,000원", set.getText() + "|" + fix.getText());
        dialog.findViewById(R.id.btn_progress_plus).performClick();
        assertEquals("1000원|16,000원", set.getText() + "|" + fix.getText());
        dialog.findViewById(R.id.btn_progress_minus).performClick();
        dialog.findViewById(R.id.btn_progress_minus).performClick();
        assertEquals("0원|15,000원", set.getText() + "|" + fix.getText());
    }

    @Test
    public void surchargeEditPaysByMileageOnlyWhenFullMileageAndEnoughPoints() {
        // customer 8 has no points: full mileage falls back, the coupon keeps its amount
        login("01099998888");
        // Order 2004 with full mileage and a 15000 coupon. Two presses give CostAdd 2000, but
        // customer 8's points cannot cover it, so the coupon stays 15000 and full mileage is
        // turned off.
        editCost(costIntent(2004, 0, 15000, 15000, "True"), 2);
        waitFor(() -> order(8, 2004).get("CostAdd").equals(2000));
        assertEquals("보유 마일리지가 부족합니다. 부족분은 현금으로 결제 바랍니다.", ShadowToast.getTextOfLatestToast());
        assertEquals("15000|false", order(8, 2004).get("coupon_money") + "|" + order(8, 2004).get("bUseFullMile"));
        // not full mileage: the coupon is capped at the total
        editCost(costIntent(2005, 2000, 63000, 70000, "False"), 0);
        // Order 2005 has fee 63000, surcharge 2000 and coupon 70000; with no press the total is
        // 65000, and the coupon is cut down to it.
        waitFor(() -> order(8, 2005).get("coupon_money").equals(65000));
        assertEquals(false, order(8, 2005).get("bUseFullMile"));

        // customer 7 has 12000 points: the coupon covers the new total
        login("01012345678");
        // The login answers asynchronously, so the test waits for CustomerID 7 before editing that
        // customer's order.
        waitFor(() -> DataManager.getInstance().m_obj_login.CustomerID == 7);
        // Order 2006 is assumed to be the id the stub gives this newly inserted order for customer
        // 7.
        stubs.api.call("ie_NewApp_OrderInsert", Map.of("_CustomerID", "7", "_DptName", "진주시청", "_Fee", "15000"));
        // One press makes CostAdd 1000, and the 12000 points cover the new total, so the coupon
        // becomes 15000 + 1000 = 16000 with full mileage kept.
        editCost(costIntent(2006, 0, 15000, 15000, "True"), 1);
        waitFor(() -> order(7, 2006).get("CostAdd").equals(1000));
        assertEquals("16000|true", order(7, 2006).get("coupon_money") + "|" + order(7, 2006).get("bUseFullMile"));
    }

    /**
     * Builds the extras DialogListCostAdd reads; fullMile is the text "True" or "False", as the
     * status list sends it.
     */
    private static Intent costIntent(int orderId, int costAdd, int fee, int coupon, String fullMile) {
        return new Intent().putExtra("key_order_id", orderId).putExtra("key_add_money", costAdd).putExtra("key_fee", fee)
                .putExtra("key_cupon_money", coupon).putExtra("key_full_mile", fullMile);
    }

    /** Opens the dialog, presses plus, confirms and confirms the alert. */
    private static void editCost(Intent intent, int plus) {
        DialogListCostAdd dialog = Robolectric.buildActivity(DialogListCostAdd.class, intent).setup().get();
        for (int i = 0; i < plus; i++)
            dialog.findViewById(R.id.btn_progress_plus).performClick();
        dialog.findViewById(R.id.btn_dlg_right).performClick();
        // The right button of the common alert is the second confirmation; only then is the dialog
        // expected to be finishing.
        AppManager.getInstance().m_dlg_def.findViewById(R.id.btn_dlg_right).performClick();
        assertTrue(dialog.isFinishing());
    }

    /**
     * Finds one order by id in the customer's list from the stub and fails the test if it is
     * absent.
     */
    @SuppressWarnings("unchecked")
    private Map<String, Object> order(int customer, int orderId) {
        for (Object o : (List<Object>) stubs.api.call("ie_NewApp_OrderListGet2", Map.of("_CustomerID", "" + customer)).get("list"))
            if (((Map<String, Object>) o).get("order_id").equals(orderId))
                return (Map<String, Object>) o;
        throw new AssertionError("no order " + orderId);
    }

    /**
     * The customer's push list holds finished orders that still wait for a rating.
     */
    @SuppressWarnings("unchecked")
    private List<Object> waiting(int customer) {
        return (List<Object>) stubs.api.call("ie_NewApp_OrderPushList2", Map.of("_CustomerID", "" + customer)).get("list");
    }

    /** Picks year and month on the spinners as a user would; their listener sends the request. */
    private static void select(Activity history, String year, String month) {
        Spinner sy = history.findViewById(R.id.sp_year), sm = history.findViewById(R.id.sp_month);
        for (int i = 0; i < sy.getCount(); i++)
            if (sy.getItemAtPosition(i).equals(year)) sy.setSelection(i);
        // The year is set and given a turn first, so its listener has run before the month is
        // chosen from the month list for that year.
        waitFor(() -> true);
        for (int i = 0; i < sm.getCount(); i++)
            if (sm.getItemAtPosition(i).equals(month)) sm.setSelection(i);
        waitFor(() -> true);
    }

    /**
     * The depart names of the drawn rows in order, as a list string such as "[창원시청]", so a check
     * can compare a whole month at once.
     */
    private static String departs(Activity history) {
        ListView lv = history.findViewById(R.id.lv_order_list);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++)
            names.add(((objOrderList.Item) lv.getAdapter().getItem(i)).depart_name);
        return names.toString();
    }
}
