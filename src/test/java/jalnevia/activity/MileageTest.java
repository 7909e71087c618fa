/*
 * Robolectric tests of the mileage screens against stub server replies. They cover
 * ActivityMileageCheck's balance, date range and filter checkboxes; ActivityMileageOutList's rows,
 * toggles and date checks; and ActivityMileageOutRequest's submit and refusal paths. Each test
 * logs in as the same customer, then builds the activity. It waits with waitFor for replies that
 * arrive asynchronously before asserting. Helpers drive the date pickers, build rows straight from
 * the adapters, and read the balance from the stub server.
 */
package jalnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import jalnevia.activity.manager.DataManager;
import jalnevia.activity.obj.objAppCustomerMileageListGet;

/** Jobs 12 and 13: mileage balance and history, withdrawals and the withdrawal request. */
public class MileageTest extends TestBase {

    /** Taps a date field and sets the picker that opens (month 1-based). */
    private static void pick(Activity a, int id, int y, int m, int d) {
        // Clicking the field opens a DatePickerDialog, which is taken as the latest dialog shown.
        a.findViewById(id).performClick();
        DatePickerDialog dlg = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so m = 11 sets November.
        dlg.updateDate(y, m - 1, d);
        dlg.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the date-set callback and any reload it posts run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static int color(View root, int id) {
        return ((TextView) root.findViewById(id)).getCurrentTextColor();
    }

    /**
     * Returns null while the screen has not yet attached an adapter, which openCheck guards
     * against.
     */
    private static ListAdapter adapter(Activity a, int id) {
        return ((ListView) a.findViewById(id)).getAdapter();
    }

    private static View row(Activity a, int listId, int i) {
        ListView lv = a.findViewById(listId);
        // Builds the row fresh from the adapter with no recycled view, so it reflects the current
        // data without a layout pass.
        return lv.getAdapter().getView(i, null, lv);
    }

    /** The dates of the mileage list's rows, as shown. */
    private static List<String> dates(Activity a) {
        // Rows are read in adapter order, so the list's sort order is what gets compared.
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter(a, R.id.lv_mileage).getCount(); i++)
            out.add(text(row(a, R.id.lv_mileage, i), R.id.tv_item_mile_date_memo));
        return out;
    }

    private static String day(Calendar c) {
        // Formats dates as yyyy-MM-dd, the same format the date fields display.
        return new SimpleDateFormat("yyyy-MM-dd").format(c.getTime());
    }

    /** Opens the mileage screen for customer 7 and waits for the balance and the month's list. */
    private ActivityMileageCheck openCheck() {
        login("01012345678");
        ActivityMileageCheck a = Robolectric.buildActivity(ActivityMileageCheck.class).setup().get();
        // Waits until an adapter exists and holds at least one row, meaning the month's list reply
        // has been applied.
        waitFor(() -> adapter(a, R.id.lv_mileage) != null && adapter(a, R.id.lv_mileage).getCount() > 0);
        return a;
    }

    @Test
    public void mileageCheckShowsBalanceAndTheChosenRange() {
        ActivityMileageCheck a = openCheck();
        View root = a.getWindow().getDecorView();
        // The stub balance of 12000 is shown with a thousands separator and a p suffix.
        assertEquals("12,000p", text(root, R.id.tv_mile_check_money));
        Calendar c = Calendar.getInstance();
        // The default range ends today and starts one calendar month earlier.
        assertEquals(day(c), text(root, R.id.tv_after_date));
        c.add(Calendar.MONTH, -1);
        assertEquals(day(c), text(root, R.id.tv_prev_date));

        pick(a, R.id.tv_prev_date, 2026, 10, 1);
        pick(a, R.id.tv_after_date, 2026, 11, 30);
        // The range 1 Oct to 30 Nov 2026 triggers a reload. The rows arrive newest first: four
        // entries across two months.
        waitFor(() -> dates(a).equals(List.of("2026-11-20", "2026-11-14", "2026-10-21", "2026-10-08")));
        assertEquals("2026-10-01", text(root, R.id.tv_prev_date));
        assertEquals("2026-11-30", text(root, R.id.tv_after_date));
        View top = row(a, R.id.lv_mileage, 0);
        assertEquals("마일리지 출금 신청", text(top, R.id.tv_item_mile_memo));
        // This column shows the balance after the entry (NCCash), as the filter test confirms with
        // 4,500p.
        assertEquals("9,500p", text(top, R.id.tv_item_mile_saving_memo));
    }

    @Test
    public void filtersSignAndColourFollowNCCashAgainstOCCash() {
        ActivityMileageCheck a = openCheck();
        // Replaces the loaded rows in the shared DataManager list with three known ones: unchanged
        // 3000, a rise 3000→4500 and a fall 2000→1500. The filters then run on values traced here.
        List<objAppCustomerMileageListGet.Item> list = DataManager.getInstance().m_obj_mileage_list.getList();
        list.clear();
        int[][] cash = { { 3000, 3000 }, { 3000, 4500 }, { 2000, 1500 } }; // OCCash, NCCash
        for (int[] v : cash) {
            objAppCustomerMileageListGet.Item it = new objAppCustomerMileageListGet.Item();
            it.OCCash = v[0];
            it.NCCash = v[1];
            it.Memo = "m" + v[1];
            list.add(it);
        }
        // The use box leaves only the rising row. Its difference of 4500 - 3000 is signed +1,500p
        // in blue, and the balance column shows 4,500p.
        a.findViewById(R.id.cb_mile_use).performClick();
        assertEquals(1, adapter(a, R.id.lv_mileage).getCount());
        View up = row(a, R.id.lv_mileage, 0);
        assertEquals("+1,500p", text(up, R.id.tv_item_mile_use_memo));
        assertEquals(Color.BLUE, color(up, R.id.tv_item_mile_use_memo));
        assertEquals("4,500p", text(up, R.id.tv_item_mile_saving_memo));

        // Checking the bank-out box unchecks the use box, so these filters exclude each other.
        // Only the fall 2000→1500 is left, shown as -500p in red.
        a.findViewById(R.id.cb_mile_bank_out).performClick();
        assertFalse(((CheckBox) a.findViewById(R.id.cb_mile_use)).isChecked());
        assertEquals(1, adapter(a, R.id.lv_mileage).getCount());
        View down = row(a, R.id.lv_mileage, 0);
        assertEquals("-500p", text(down, R.id.tv_item_mile_use_memo));
        assertEquals(Color.RED, color(down, R.id.tv_item_mile_use_memo));

        // The save box brings back all three rows. The unchanged one comes first, and a zero
        // difference is shown as +0p in blue, the same sign and colour as a rise.
        a.findViewById(R.id.cb_mile_save).performClick();
        assertEquals(3, adapter(a, R.id.lv_mileage).getCount());
        View same = row(a, R.id.lv_mileage, 0);
        assertEquals("+0p", text(same, R.id.tv_item_mile_use_memo));
        assertEquals(Color.BLUE, color(same, R.id.tv_item_mile_use_memo));
    }

    @Test
    public void dateChecksRefuseWithToastsOnBothScreens() {
        // Runs the same checks on both screens, pairing each screen with its own start and end
        // field ids.
        ActivityMileageCheck check = openCheck();
        login("01012345678");
        ActivityMileageOutList out = Robolectric.buildActivity(ActivityMileageOutList.class).setup().get();
        int[][] ids = { { R.id.tv_prev_date, R.id.tv_after_date }, { R.id.tv_mout_prev_date, R.id.tv_mout_after_date } };
        Activity[] screens = { check, out };
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DAY_OF_MONTH, 1);
        for (int s = 0; s < 2; s++) {
            Activity a = screens[s];
            View root = a.getWindow().getDecorView();
            // Sets a valid base range of 10–20 Nov 2026 first, so each refused pick can be
            // compared with a known value.
            pick(a, ids[s][0], 2026, 11, 10);
            pick(a, ids[s][1], 2026, 11, 20);
            // a day in the future, for either field
            pick(a, ids[s][1], tomorrow.get(Calendar.YEAR), tomorrow.get(Calendar.MONTH) + 1, tomorrow.get(Calendar.DAY_OF_MONTH));
            // Tomorrow as the end date is refused with the general date toast, and the end field
            // keeps 20 Nov.
            assertEquals("날짜 값이 잘못되었습니다.", ShadowToast.getTextOfLatestToast());
            assertEquals("2026-11-20", text(root, ids[s][1]));
            // a start after the end
            pick(a, ids[s][0], 2026, 11, 21);
            // A start of 21 Nov falls after the 20 Nov end, so the start toast appears and the
            // start field keeps 10 Nov.
            assertEquals("시작날짜 값이 잘못되었습니다.", ShadowToast.getTextOfLatestToast());
            assertEquals("2026-11-10", text(root, ids[s][0]));
            // an end before the start
            pick(a, ids[s][1], 2026, 11, 9);
            // An end of 9 Nov falls before the 10 Nov start, so the end toast appears and the end
            // field keeps 20 Nov.
            assertEquals("종료날짜 값이 잘못되었습니다.", ShadowToast.getTextOfLatestToast());
            assertEquals("2026-11-20", text(root, ids[s][1]));
            // the same day at both ends is a valid range
            pick(a, ids[s][0], 2026, 11, 20);
            // Equal start and end dates are accepted, and the start field updates to 20 Nov.
            assertEquals("2026-11-20", text(root, ids[s][0]));
        }
    }

    @Test
    public void withdrawalListTogglesAccountAndStatusPerIsOk() {
        login("01012345678");
        ActivityMileageOutList a = Robolectric.buildActivity(ActivityMileageOutList.class).setup().get();
        pick(a, R.id.tv_mout_prev_date, 2026, 11, 1);
        // The stub holds three withdrawals between 1 Nov and 16 Dec 2026; the wait lasts until all
        // three rows are present.
        pick(a, R.id.tv_mout_after_date, 2026, 12, 16);
        waitFor(() -> adapter(a, R.id.lv_mileage_out_list).getCount() == 3);
        String[] money = { "3,000p", "3,000p", "5,000p" };
        String[] state = { "출금대기", "출금거부", "출금승인" };
        int[] colour = { Color.BLUE, Color.RED, Color.GREEN };
        // Every row starts in status mode: the label reads 계좌정보, the amount is blue and the state
        // field reads 요청확인.
        for (int i = 0; i < 3; i++) {
            View r = row(a, R.id.lv_mileage_out_list, i);
            assertEquals("계좌정보", text(r, R.id.tv_bank_out_info));
            assertEquals(money[i], text(r, R.id.tv_mile_out_money));
            assertEquals(Color.BLUE, color(r, R.id.tv_mile_out_money));
            assertEquals("요청확인", text(r, R.id.tv_mile_out_state));

            // Clicking the label switches the row to account mode. The state field then shows the
            // holder's name and the memo field the account number; the second row uses a different
            // account.
            r.findViewById(R.id.tv_bank_out_info).performClick();
            assertEquals("상태보기", text(r, R.id.tv_bank_out_info));
            assertEquals("홍길동", text(r, R.id.tv_mile_out_state));
            assertEquals(i == 1 ? "123-45-678901" : "301-0000-1111-11", text(r, R.id.tv_mile_out_memo));

            // A second click returns to status mode. The state field now shows each row's is_ok
            // text and colour: waiting in blue, refused in red, approved in green.
            r.findViewById(R.id.tv_bank_out_info).performClick();
            assertEquals("계좌정보", text(r, R.id.tv_bank_out_info));
            assertEquals(money[i], text(r, R.id.tv_mile_out_money));
            assertEquals(state[i], text(r, R.id.tv_mile_out_state));
            assertEquals(colour[i], color(r, R.id.tv_mile_out_state));
        }
    }

    private ActivityMileageOutRequest openRequest(ActivityMileageOutList list) {
        // The request button starts ActivityMileageOutRequest and finishes the list, so the next
        // screen is built from the recorded intent.
        list.findViewById(R.id.tv_mile_out_request).performClick();
        assertTrue(list.isFinishing());
        Intent next = shadowOf(list).getNextStartedActivity();
        assertEquals(ActivityMileageOutRequest.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ActivityMileageOutRequest.class, next).setup().get();
    }

    /**
     * Fills the bank, name and account fields with fixed values and the amount with the given
     * text, then taps confirm.
     */
    private static void request(Activity a, String money) {
        ((EditText) a.findViewById(R.id.et_mout_bank)).setText("농협");
        ((EditText) a.findViewById(R.id.et_mout_name)).setText("홍길동");
        ((EditText) a.findViewById(R.id.et_mout_account)).setText("301-0000-2222-22");
        ((EditText) a.findViewById(R.id.et_mout_money)).setText(money);
        a.findViewById(R.id.tv_mout_request_ok).performClick();
    }

    private int balance() {
        // Reads the balance for customer 7 directly from the stub server, so the assertions check
        // server state rather than screen text.
        return (Integer) stubs.api.call("ie_NewApp_Mileage_Get", Map.of("_CustomerID", "7")).get("MileagePoint");
    }

    @Test
    public void requestIsRecordedAndTheReloadedListShowsIt() {
        login("01012345678");
        ActivityMileageOutList list = Robolectric.buildActivity(ActivityMileageOutList.class).setup().get();
        ActivityMileageOutRequest req = openRequest(list);
        // Withdrawing 3000 from 12000 should leave 9000 on the server once the screen finishes.
        request(req, "3000");
        waitFor(req::isFinishing);
        assertEquals("출금 신청이 접수되었습니다.", ShadowToast.getTextOfLatestToast());
        assertEquals(9000, balance());

        // On success the request screen starts the list again; that list is rebuilt from the
        // recorded intent.
        Intent back = shadowOf(req).getNextStartedActivity();
        assertEquals(ActivityMileageOutList.class.getName(), back.getComponent().getClassName());
        ActivityMileageOutList again = Robolectric.buildActivity(ActivityMileageOutList.class, back).setup().get();
        String today = day(Calendar.getInstance());
        // Waits until the first row is dated today, which means the reloaded list contains the new
        // request at the top.
        waitFor(() -> adapter(again, R.id.lv_mileage_out_list).getCount() > 0
                && text(row(again, R.id.lv_mileage_out_list, 0), R.id.tv_mile_out_date).equals(today));
        View r = row(again, R.id.lv_mileage_out_list, 0);
        assertEquals("3,000p", text(r, R.id.tv_mile_out_money));
        // Toggles to account mode to check the submitted account number, then back to status mode
        // to see the waiting state.
        r.findViewById(R.id.tv_bank_out_info).performClick();
        assertEquals("301-0000-2222-22", text(r, R.id.tv_mile_out_memo));
        r.findViewById(R.id.tv_bank_out_info).performClick();
        assertEquals("출금대기", text(r, R.id.tv_mile_out_state));
    }

    @Test
    public void refusedRequestShowsTheServerMessageAndStays() {
        login("01012345678");
        ActivityMileageOutRequest req = openRequest(Robolectric.buildActivity(ActivityMileageOutList.class).setup().get());
        // Two amounts are refused: 12001 is one more than the 12000 balance, and 0 is no amount at
        // all. Each is expected to raise a dialog containing its message.
        String[][] cases = { { "12001", "보유 마일리지보다 많이 출금할 수 없습니다." }, { "0", "출금할 금액을 입력해 주세요." } };
        for (String[] c : cases) {
            request(req, c[0]);
            waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                    && screenText(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains(c[1]));
            // Dismissing the dialog makes isShowing false, so the next case's wait can't be
            // satisfied by this old dialog.
            ShadowDialog.getLatestDialog().dismiss();
        }
        // Neither refusal closes the screen or starts another one, and the server balance stays at
        // 12000.
        assertFalse(req.isFinishing());
        assertNull(shadowOf(req).getNextStartedActivity());
        assertEquals(12000, balance());
    }
}
