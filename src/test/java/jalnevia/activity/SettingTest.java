/*
 * Tests the settings screen and the name dialog with Robolectric against the stub servers that
 * TestBase starts. Each test first logs in so that DataManager holds the login object the screen
 * reads when it starts. Helpers click views and read their text. A map pick is simulated by
 * checking that ActivityMap was started and then feeding its result back to the screen. The app's
 * shared alert in AppManager is awaited because server replies reach it from other threads.
 * Results are checked on the screen's fields, on its views and on what the stub server stores.
 */
package jalnevia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.ToggleButton;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jalnevia.activity.dialog.DialogNameSet;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.DataManager;
import jalnevia.activity.obj.objLogin;

/** ActivitySetting (job 14) and DialogNameSet against the stub API server. */
public class SettingTest extends TestBase {

    /**
     * performClick runs the view's listener at once on the test thread, so the effect can be
     * asserted on the next line.
     */
    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Casts to TextView, so any id passed here must name a TextView or a subclass such as a
     * button.
     */
    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Taps an address row and returns from the map with the place, as ActivityMap's set button does. */
    private static void pick(Activity a, int id, String memo, double lat, double lon) {
        click(a, id);
        // Taking the next started intent also removes it from the queue, so each pick consumes
        // exactly the map launch it caused.
        Intent map = shadowOf(a).getNextStartedActivity();
        assertEquals(ActivityMap.class.getName(), map.getComponent().getClassName());
        // The region name goes on the shared DataManager before the result is delivered, so it is
        // already there when the result is handled; the first test later finds it in
        // m_type_reg_depth1[0].
        DataManager.getInstance().m_region_1depth_name = "경남";
        // The result is matched to the map intent started above, so the screen's result handler
        // runs with SMEMO as the address text, YPOS as latitude and XPOS as longitude; a pick of
        // 35.1 and 128.1 lands in m_type_reg_lat and m_type_reg_lon, in that order.
        shadowOf(a).receiveResult(map, Activity.RESULT_OK,
                new Intent().putExtra("SMEMO", memo).putExtra("YPOS", lat).putExtra("XPOS", lon));
    }

    /** The reply's text in the open alert. */
    private static String alertText() {
        // The alert is created when the save or name reply is handled, so the main looper is run
        // until AppManager holds it.
        waitFor(() -> AppManager.getInstance().m_dlg_def != null);
        return ((TextView) AppManager.getInstance().m_dlg_def.findViewById(R.id.tv_dlg_body)).getText().toString();
    }

    @Test
    public void shopTypeSavedWithItsAddressAndShownOnTheNextStart() {
        login("01012345678");
        ActivitySetting s = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // This account starts as a customer with SMS on, so the title reads as a customer name and
        // the business address row is hidden.
        assertTrue(((ToggleButton) s.findViewById(R.id.btn_sms_flag)).isChecked());
        assertEquals("홍길동", text(s, R.id.tv_set_name));
        assertEquals("고객명", text(s, R.id.tv_set_name_title));
        assertEquals(View.GONE, s.findViewById(R.id.lay_map_address_busi).getVisibility());

        // the shop type is refused without its business address
        click(s, R.id.btn_set_shop);
        // Saving as a shop with no business address only raises a toast.
        click(s, R.id.bt_recv_set);
        assertEquals("업소 위치를 설정해주세요.", ShadowToast.getTextOfLatestToast());

        pick(s, R.id.tv_map_address_busi, "경남 진주시 칠암동 90", 35.176, 128.0952);
        // The business row's marker moves from black (0) to red (1), which the restarted screen
        // reports as m_type_reg_loc[0] == 1.
        click(s, R.id.lay_busi_add);
        // The SMS toggle is switched off here, so the next login must report bNoSms as true.
        click(s, R.id.btn_sms_flag);
        click(s, R.id.bt_recv_set);
        assertEquals("저장되었습니다.", alertText());
        // Confirming the saved alert moves on to the order screen.
        AppManager.getInstance().m_dlg_def.findViewById(R.id.btn_dlg_left).performClick();
        assertEquals(ActivityOrder.class.getName(), shadowOf(s).getNextStartedActivity().getComponent().getClassName());

        // the next login carries what was saved, and the next start shows it
        DataManager.getInstance().m_obj_login = new objLogin();
        login("01012345678");
        objLogin l = DataManager.getInstance().m_obj_login;
        // CType 1 is the shop type just saved; each toggle is stored inverted as a no-flag, so SMS
        // off becomes bNoSms true and call on becomes bNoCall false.
        assertEquals(1, l.CType);
        assertTrue(l.bNoSms);
        assertFalse(l.bNoCall);
        s = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertEquals("업소명", text(s, R.id.tv_set_name_title));
        assertEquals("경남 진주시 칠암동 90", text(s, R.id.tv_map_address_busi));
        assertEquals(1, s.m_type_reg_loc[0]);
        assertEquals("경남", s.m_type_reg_depth1[0]);
        // The restarted screen sets each toggle from the inverse of its no-flag.
        assertFalse(((ToggleButton) s.findViewById(R.id.btn_sms_flag)).isChecked());
        assertTrue(((ToggleButton) s.findViewById(R.id.btn_call_flag)).isChecked());
    }

    @Test
    public void cardRowOpensTheCardPageThenRefreshesTheCardName() throws Exception {
        login("01099998888");
        // The card name is emptied so that the wait below can only pass once the server's card has
        // been fetched after the resume.
        DataManager.getInstance().m_obj_login.CardName = "";
        ActivityController<ActivitySetting> c = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting s = c.get();
        // This account has a card, so the card row is shown.
        assertEquals(View.VISIBLE, s.findViewById(R.id.lay_set_card_num).getVisibility());

        click(s, R.id.btn_set_customer); // a shop's type changed but not saved yet
        click(s, R.id.lay_set_card_num);
        Intent page = shadowOf(s).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, page.getAction());
        // The page is opened on the card stub at url_card, which TestBase sets to the card base
        // plus "/card", and it carries this account's CustomerID, 8, as a query parameter.
        assertTrue(page.getData().toString(), page.getData().toString().startsWith(stubs.card.baseUrl() + "/card?"));
        assertEquals("8", page.getData().getQueryParameter("CustomerID"));

        // back on the screen the server's card is fetched and shown
        c.pause().resume();
        waitFor(() -> text(s, R.id.tv_card_num).equals("신한카드"));
        // The unsaved switch to customer survives the pause and resume, so the customer title and
        // the company address row stay.
        assertEquals("고객명", text(s, R.id.tv_set_name_title));
        assertEquals(View.VISIBLE, s.findViewById(R.id.lay_map_adress_company).getVisibility());

        // no card row without bCard
        DataManager.getInstance().m_obj_login = new objLogin();
        login("01055556666");
        ActivitySetting s9 = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // This account's login has no bCard, so the card row is hidden.
        assertEquals(View.GONE, s9.findViewById(R.id.lay_set_card_num).getVisibility());
    }

    @Test
    public void nameDialogRefusalShowsServerMessageAndSuccessChangesTheName() {
        login("01012345678");
        ActivityController<ActivitySetting> c = Robolectric.buildActivity(ActivitySetting.class).setup();
        ActivitySetting s = c.get();
        // The name row opens DialogNameSet as its own activity rather than an in-window dialog.
        click(s, R.id.lay_set_name);
        Intent i = shadowOf(s).getNextStartedActivity();
        assertEquals(DialogNameSet.class.getName(), i.getComponent().getClassName());
        // The settings screen is paused while the dialog activity covers it; resuming it later is
        // what shows the new name.
        c.pause();
        // The dialog is built from the started intent, so it receives whatever extras the screen
        // put there.
        DialogNameSet d = Robolectric.buildActivity(DialogNameSet.class, i).setup().get();

        // An empty name raises the alert locally, and the dialog stays open.
        d.findViewById(R.id.btn_dlg_ok).performClick();
        assertEquals("이름을 입력해 주세요.", alertText());
        assertFalse(d.isFinishing());

        ((EditText) d.findViewById(R.id.et_name_memo)).setText("김철수");
        d.findViewById(R.id.btn_dlg_ok).performClick();
        // Once the server accepts the name, the dialog closes itself.
        waitFor(d::isFinishing);
        c.resume();
        assertEquals("김철수", text(s, R.id.tv_set_name));
        // Reading the login procedure straight from the stub shows that the name was stored on the
        // server and not only on screen.
        assertEquals("김철수", stubs.api.call("ie_NewApp_GetCustomerIDByCode4", Map.of("_Code", "01012345678")).get("CName"));
    }

    @Test
    public void eachAddressRowFillsItsOwnSlotAndAnEmptyOneGetsNoMarker() {
        login("01012345678");
        ActivitySetting s = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        // Setting a marker on an empty address slot is refused with a toast, and the slot's marker
        // stays black (0).
        click(s, R.id.lay_home_add);
        assertEquals(s.getString(R.string.label_setting_map_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, s.m_type_reg_loc[2]);

        // Slot order is business 0, company 1 (tv_map_address) and home 2; each pick writes only
        // its own slot in the three parallel arrays.
        pick(s, R.id.tv_map_address_busi, "A", 35.1, 128.1);
        pick(s, R.id.tv_map_address, "B", 35.2, 128.2);
        pick(s, R.id.tv_map_address_home, "C", 35.3, 128.3);
        assertArrayEquals(new String[] { "A", "B", "C" }, s.m_type_reg_addr);
        assertArrayEquals(new double[] { 35.1, 35.2, 35.3 }, s.m_type_reg_lat, 1e-9);
        assertArrayEquals(new double[] { 128.1, 128.2, 128.3 }, s.m_type_reg_lon, 1e-9);
        assertEquals("A", text(s, R.id.tv_map_address_busi));
        assertEquals("B", text(s, R.id.tv_map_address));
        assertEquals("C", text(s, R.id.tv_map_address_home));
    }

    @Test
    public void markerColoursCycleSkippingTakenOnesAndTypeChangeClearsItsSlot() {
        login("01012345678");
        ActivitySetting s = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        pick(s, R.id.tv_map_address_busi, "A", 35.1, 128.1);
        pick(s, R.id.tv_map_address, "B", 35.2, 128.2);
        pick(s, R.id.tv_map_address_home, "C", 35.3, 128.3);

        // Markers take the values 0 black, 1 red and 2 blue. A tap moves a slot to the next colour
        // not used by another slot, and stays put when both colours are taken.
        click(s, R.id.lay_partner_add);                     // black -> red
        assertArrayEquals(new int[] { 0, 1, 0 }, s.m_type_reg_loc);
        click(s, R.id.lay_busi_add);                        // red is taken -> blue
        assertArrayEquals(new int[] { 2, 1, 0 }, s.m_type_reg_loc);
        click(s, R.id.lay_home_add);                        // red and blue taken -> stays black
        assertArrayEquals(new int[] { 2, 1, 0 }, s.m_type_reg_loc);
        click(s, R.id.lay_busi_add);                        // blue -> black
        // Slot 2 is black, red is held by slot 1 and blue was freed by slot 0 a step earlier, so
        // slot 2 becomes blue (2).
        click(s, R.id.lay_home_add);                        // red taken, blue free
        assertArrayEquals(new int[] { 0, 1, 2 }, s.m_type_reg_loc);

        // shop clears every marker and the business slot; customer the home slot
        click(s, R.id.btn_set_shop);
        assertArrayEquals(new int[] { 0, 0, 0 }, s.m_type_reg_loc);
        assertArrayEquals(new String[] { "", "B", "C" }, s.m_type_reg_addr);
        assertEquals("", text(s, R.id.tv_map_address_busi));
        // Slot 1 is set red again before switching to customer, so that the assertion below shows
        // the customer switch also clears markers.
        click(s, R.id.lay_partner_add);
        click(s, R.id.btn_set_customer);
        assertArrayEquals(new int[] { 0, 0, 0 }, s.m_type_reg_loc);
        assertArrayEquals(new String[] { "", "B", "" }, s.m_type_reg_addr);
        assertEquals("", text(s, R.id.tv_map_address_home));
        assertEquals("B", text(s, R.id.tv_map_address));
    }

    @Test
    public void togglesAreSentAsTheServersNoFlags() {
        login("01012345678");
        ActivitySetting s = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        ToggleButton push = s.findViewById(R.id.btn_push_flag);
        // turning push off asks: 취소 turns it back on, 확인 leaves it off
        click(s, R.id.btn_push_flag);
        // The alert is read without waiting, so turning push off shows it synchronously during the
        // click.
        AppManager.getInstance().m_dlg_def.findViewById(R.id.btn_dlg_left).performClick();
        assertTrue(push.isChecked());
        click(s, R.id.btn_push_flag);
        AppManager.getInstance().m_dlg_def.findViewById(R.id.btn_dlg_right).performClick();
        assertFalse(push.isChecked());
        click(s, R.id.btn_call_flag);
        // Saving sends push off, call off, SMS still on, and the untouched customer type.
        click(s, R.id.bt_recv_set);
        assertEquals("저장되었습니다.", alertText());

        // The values are read back through the login procedure on the stub; each switched-off
        // toggle is stored as true in its no-flag, and CType 0 is the customer type.
        Map<String, Object> next = stubs.api.call("ie_NewApp_GetCustomerIDByCode4", Map.of("_Code", "01012345678"));
        assertEquals(true, next.get("bNoPush"));
        assertEquals(true, next.get("bNoCall"));
        assertEquals(false, next.get("bNoSms"));
        assertEquals(0, next.get("CType"));
    }
}
