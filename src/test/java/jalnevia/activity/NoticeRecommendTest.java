/*
 * Robolectric tests that log in, open ActivitySetting, and follow its top-bar icon and drawer
 * rows. One path leads from the notice list to DialogNoticeContent and checks that reading a
 * notice clears the new-notice icon. The other sends a recommended phone number, first accepted,
 * then refused as a duplicate with the server's message. The helper next asserts which activity
 * was started and returns that intent, so each screen is built from the intent that opened it.
 */
package jalnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import jalnevia.activity.dialog.DialogNoticeContent;
import jalnevia.activity.dialog.DialogRecommend;
import jalnevia.activity.manager.AppManager;

/** Notices (job 15) and recommend (job 16), opened from the top bar and drawer of a screen. */
public class NoticeRecommendTest extends TestBase {

    /**
     * Robolectric's getNextStartedActivity removes the intent it returns, so each call consumes
     * one started activity.
     */
    private static Intent next(Activity a, Class<?> expected) {
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals(expected.getName(), i.getComponent().getClassName());
        return i;
    }

    @Test
    public void newNoticeIconOpensTheListAndARowOpensTheNotice() {
        login("01012345678");
        Activity home = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        View icon = home.findViewById(R.id.iv_new_notice);
        // The logged-in customer has an unread notice, so the icon is visible.
        assertEquals(View.VISIBLE, icon.getVisibility());
        // Both the drawer row and the icon start ActivityNotice. The first intent is checked and
        // dropped, and the icon's intent builds the screen.
        home.findViewById(R.id.lay_slide_notice).performClick();
        next(home, ActivityNotice.class);
        icon.performClick();

        ActivityNotice n = Robolectric.buildActivity(ActivityNotice.class, next(home, ActivityNotice.class)).setup().get();
        ListView lv = n.findViewById(R.id.lv_notice);
        // Waits until the stub's three notices fill the list.
        waitFor(() -> lv.getAdapter().getCount() == 3);
        assertEquals("공지사항", ((TextView) n.findViewById(R.id.tv_topbar_name)).getText().toString());
        // populateItems lays out the rows so that getChildAt(0) exists.
        shadowOf(lv).populateItems();
        // A row shows its title and date on separate lines.
        assertTrue(screenText(lv.getChildAt(0)).contains("마일리지 출금 안내\n2026-12-15"));

        shadowOf(lv).performItemClick(0);
        // Tapping the first row starts DialogNoticeContent, whose screen shows the title, the date
        // and the start of the body.
        Intent i = next(n, DialogNoticeContent.class);
        String shown = screenText(Robolectric.buildActivity(DialogNoticeContent.class, i).setup().get()
                .getWindow().getDecorView());
        assertTrue(shown, shown.contains("마일리지 출금 안내\n2026-12-15\n마일리지 출금은 신청 후"));

        // read now: the server's next login and the next screen have no new-notice icon
        assertEquals(0, stubs.api.call("ie_NewApp_GetCustomerIDByCode4", Map.of("_Code", "01012345678")).get("nReadCnt"));
        // A fresh ActivitySetting reflects the read state and hides the icon as INVISIBLE rather
        // than GONE.
        Activity after = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        assertEquals(View.INVISIBLE, after.findViewById(R.id.iv_new_notice).getVisibility());
    }

    @Test
    public void recommendFromTheDrawerSendsThePhoneAndShowsTheReply() {
        login("01012345678");
        Activity home = Robolectric.buildActivity(ActivitySetting.class).setup().get();
        home.findViewById(R.id.lay_slide_recommend).performClick();
        // The drawer's recommend row opens DialogRecommend as its own activity, built below from
        // this intent.
        Intent i = next(home, DialogRecommend.class);

        DialogRecommend d = Robolectric.buildActivity(DialogRecommend.class, i).setup().get();
        ((EditText) d.findViewById(R.id.et_recommend_phone)).setText("010-2222-3333");
        // The number is typed with hyphens. The second attempt types it without them and is still
        // refused as a duplicate, so both forms count as the same number.
        d.findViewById(R.id.btn_dlg_ok).performClick();
        // An accepted recommendation closes the dialog and shows a toast.
        waitFor(d::isFinishing);
        assertEquals("추천이 등록되었습니다.", ShadowToast.getTextOfLatestToast());

        // the same number again is refused with the server's message and the dialog stays
        DialogRecommend d2 = Robolectric.buildActivity(DialogRecommend.class, i).setup().get();
        ((EditText) d2.findViewById(R.id.et_recommend_phone)).setText("01022223333");
        d2.findViewById(R.id.btn_dlg_ok).performClick();
        // A refusal shows the server's message in AppManager's shared m_dlg_def dialog rather than
        // a toast, so the wait lasts until that dialog exists.
        waitFor(() -> AppManager.getInstance().m_dlg_def != null);
        assertEquals("이미 추천된 전화번호입니다.",
                ((TextView) AppManager.getInstance().m_dlg_def.findViewById(R.id.tv_dlg_body)).getText().toString());
        // After a refusal the recommend dialog stays open for another try.
        assertFalse(d2.isFinishing());
    }
}
