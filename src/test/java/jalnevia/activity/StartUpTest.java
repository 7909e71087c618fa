/*
 * Runs start-up from the launcher: the terms dialog, the permission requests answered as the
 * system screen would, the login with the device's phone number, and the choice of first screen.
 * It also covers a refused login, the newer-version path to the store, the card-registration link
 * handled by ActivityFinish, and exiting from the home screen. The app ends through process kill,
 * which ShadowProcess records and the tests check at the exact moment it should happen. Helpers
 * share AppManager's alert dialog to read and confirm messages.
 */
package jalnevia.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.POST_NOTIFICATIONS;
import static android.Manifest.permission.READ_PHONE_NUMBERS;
import static android.content.pm.PackageManager.PERMISSION_DENIED;
import static android.content.pm.PackageManager.PERMISSION_GRANTED;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Process;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import jalnevia.activity.dialog.DialogAgreeCheck;
import jalnevia.activity.dialog.DialogFinish;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;
import stubs.ApiServer;

/** Start-up from the launcher, the card-registration return and the exit. */
public class StartUpTest extends TestBase {
    /**
     * These permissions are listed in the order the first start requests them; the first test
     * pairs them with the request codes 104, 103 and 101.
     */
    private static final String[] PERMS = { POST_NOTIFICATIONS, READ_PHONE_NUMBERS, ACCESS_FINE_LOCATION };

    private ActivityController<ActivityLoading> launch(String phone) {
        // The line number set on the shadow TelephonyManager is the phone number the start-up logs
        // in with, which is why 01000000000 gets the unregistered-number reply.
        shadowOf(app.getSystemService(TelephonyManager.class)).setLine1Number(phone);
        // Each call builds a new ActivityLoading from the manifest's launch intent and runs it to
        // resumed.
        return Robolectric.buildActivity(ActivityLoading.class, app.getPackageManager().getLaunchIntentForPackage(app.getPackageName())).setup();
    }

    /** Terms accepted on an earlier start. */
    private void agreed(boolean granted) {
        // Storing 1 under the terms key is what lets a later start skip the terms dialog.
        ConfigManager.getInstance(app).set(R.string.key_agree_service, 1);
        if (granted)
            shadowOf(app).grantPermissions(PERMS);
    }

    /** The system's permission screen answers while the activity is paused. */
    private void answer(ActivityController<ActivityLoading> c, int result) {
        // The pause stands for the system permission screen covering the activity; the app reacts
        // to the answer on the following resume, as the denied-permission test shows.
        c.pause();
        // Robolectric records requestPermissions as a started-for-result intent whose extras carry
        // the requested names under the platform's REQUEST_PERMISSIONS_ prefix.
        ShadowActivity.IntentForResult req = shadowOf(c.get()).getNextStartedActivityForResult();
        String extra = "android.content.pm.extra.REQUEST_PERMISSIONS_";
        String[] names = req.intent.getStringArrayExtra(extra + "NAMES");
        // The grant is also applied to the shadow application, so that permission checks made
        // later agree with the result.
        if (result == PackageManager.PERMISSION_GRANTED)
            shadowOf(app).grantPermissions(names);
        // Only one result is sent, since each request holds a single permission.
        Intent data = new Intent().putExtra(extra + "NAMES", names).putExtra(extra + "RESULTS", new int[] { result });
        shadowOf(c.get()).receiveResult(req.intent, Activity.RESULT_OK, data);
    }

    private static String next(Activity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    private static boolean killed() {
        // killProcess on the app's own pid is recorded by ShadowProcess rather than ending the
        // test JVM.
        return ShadowProcess.wasKilled(Process.myPid());
    }

    private static void clickAlert() {
        // The alert's left button confirms the message shown, which in these flows ends the app or
        // closes the screen.
        AppManager.getInstance().m_dlg_def.findViewById(R.id.btn_dlg_left).performClick();
    }

    private static String alertText() {
        // The alert's text is collected from its window, so it includes both the title and the
        // body.
        return screenText(AppManager.getInstance().m_dlg_def.getWindow().getDecorView());
    }

    @Test
    public void firstStartTermsPermissionsLoginThenOrder() {
        ActivityController<ActivityLoading> c = launch("01012345678");
        ActivityLoading a = c.get();
        Dialog terms = ShadowDialog.getLatestDialog();
        // On a first start the terms come up as a DialogAgreeCheck, and accepting stores 1 under
        // the terms key.
        assertTrue(terms instanceof DialogAgreeCheck && terms.isShowing());
        terms.findViewById(R.id.btn_agree_ok).performClick();
        assertFalse(terms.isShowing());
        assertEquals(1, ConfigManager.getInstance(app).get(R.string.key_agree_service, 0));

        int[] codes = { 104, 103, 101 };
        // Each grant followed by a resume triggers the next request, so all three are checked in
        // order against their request codes.
        for (int i = 0; i < PERMS.length; i++) {
            ShadowActivity.PermissionsRequest req = shadowOf(a).getLastRequestedPermission();
            assertEquals(codes[i], req.requestCode);
            assertEquals(PERMS[i], req.requestedPermissions[0]);
            answer(c, PackageManager.PERMISSION_GRANTED);
            c.resume();
        }
        assertEquals("jalnevia.activity.service.BackgroundService", shadowOf(a).getNextStartedService().getComponent().getClassName());
        // Both are needed: the next activity being queued and AppManager's m_is_wait flag being
        // set.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null && AppManager.getInstance().m_is_wait);
        // 7 is the CustomerID the stub returns for this number.
        assertEquals(7, DataManager.getInstance().m_obj_login.CustomerID);
        assertEquals(ActivityOrder.class.getName(), next(a));
        assertTrue(a.isFinishing());
    }

    @Test
    public void secondStartSkipsTermsAndOpensWaitingOrders() {
        agreed(true);
        ActivityLoading a = launch("01099998888").get();
        // With terms stored and permissions granted, no dialog appears and start-up goes straight
        // to login.
        assertNull(ShadowDialog.getLatestDialog());
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        // This account is sent to the order tabs rather than to the new-order screen.
        assertEquals(ActivityOrderTab.class.getName(), next(a));
    }

    @Test
    public void declinedTermsEndTheApp() {
        ActivityLoading a = launch("01012345678").get();
        // Declining the terms kills the process and finishes the activity without storing
        // acceptance.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree_cancel).performClick();
        assertTrue(killed());
        assertTrue(a.isFinishing());
        assertEquals(0, ConfigManager.getInstance(app).get(R.string.key_agree_service, 0));
    }

    @Test
    public void deniedPermissionEndsTheAppOnNextResume() {
        agreed(false);
        ActivityController<ActivityLoading> c = launch("01012345678");
        // After a denial the app stays alive until it is resumed, and only then ends.
        answer(c, PackageManager.PERMISSION_DENIED);
        assertFalse(killed());
        c.resume();
        assertTrue(killed());
    }

    @Test
    public void refusedLoginShowsRetMsgAndEnds() {
        agreed(true);
        launch("01000000000");
        // The refusal reply reaches the screen from another thread, so the looper is run until the
        // alert exists.
        waitFor(() -> AppManager.getInstance().m_dlg_def != null);
        assertTrue(alertText(), alertText().contains("등록되지 않은 전화번호"));
        assertFalse(killed());
        clickAlert();
        // The app ends only once the alert is confirmed.
        assertTrue(killed());
    }

    @Test
    public void newerVersionOpensStoreAndEndsOnReturn() throws Exception {
        // the server's seed with the company's nVersion raised above the package's 1.0.0
        Path dir = Files.createTempDirectory("seed"), seed = Paths.get("stubs/data/api-seed.tsv");
        // Every tab-delimited field holding 100 in the seed becomes 101.
        Files.writeString(dir.resolve("api-seed.tsv"), Files.readString(seed).replace("\t100\t", "\t101\t"));
        // The places file sits beside the seed in stubs/data, so it is copied beside the changed
        // seed as well.
        Files.copy(seed.resolveSibling("places.tsv"), dir.resolve("places.tsv"));
        ApiServer api = new ApiServer(0, dir.resolve("api-seed.tsv"));
        api.start();
        try {
            // Only url_api is pointed at this server; the other stubs from TestBase stay in use,
            // and the finally block stops this extra server even when an assertion fails.
            ConfigManager.getInstance(app).set("url_api", api.baseUrl());
            agreed(true);
            ActivityController<ActivityLoading> c = launch("01012345678");
            waitFor(() -> AppManager.getInstance().m_dlg_def != null);
            assertTrue(alertText(), alertText().contains("새로운 버전"));
            clickAlert();
            Intent store = shadowOf(c.get()).getNextStartedActivity();
            // Confirming the version alert opens the store page for the app's package.
            assertEquals(Uri.parse("market://details?id=jalnevia.activity"), store.getData());
            assertFalse(killed());
            // Coming back from the store is what ends the app.
            c.pause().resume();
            assertTrue(killed());
        } finally {
            api.stop();
        }
    }

    @Test
    public void cardReturnLinkShowsTextAndCloses() {
        // The first link carries its message as an encoded url parameter; the second has none, so
        // the default completion text is expected.
        String[][] cases = { { "jalnevia://jinju5000search?url=" + Uri.encode("카드 등록 실패"), "카드 등록 실패" },
                { "jalnevia://jinju5000search", "카드 등록 완료" } };
        for (String[] t : cases) {
            Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse(t[0]));
            // The manifest's intent filter must route these links to ActivityFinish.
            assertEquals(ActivityFinish.class.getName(), app.getPackageManager().resolveActivity(link, 0).activityInfo.name);
            ActivityFinish f = Robolectric.buildActivity(ActivityFinish.class, link).setup().get();
            assertTrue(alertText(), alertText().contains(t[1]));
            assertFalse(f.isFinishing());
            clickAlert();
            assertTrue(f.isFinishing());
        }
        Intent other = new Intent(Intent.ACTION_VIEW, Uri.parse("jalnevia://other"));
        // A link with any other host finishes the activity during setup, without an alert.
        assertTrue(Robolectric.buildActivity(ActivityFinish.class, other).setup().get().isFinishing());
    }

    @Test
    public void backOnHomeAsksAndOkEndsThroughLoading() {
        agreed(true);
        login("01012345678");
        ActivityOrder order = Robolectric.buildActivity(ActivityOrder.class).setup().get();
        // Back on the home screen starts DialogFinish instead of closing.
        order.onBackPressed();
        // peek leaves the intent queued, so next() below still finds it, and the same intent is
        // reused to build both dialogs.
        Intent ask = shadowOf(order).peekNextStartedActivity();
        assertEquals(DialogFinish.class.getName(), next(order));

        DialogFinish cancel = Robolectric.buildActivity(DialogFinish.class, ask).setup().get();
        cancel.findViewById(R.id.btn_dlg_cancel).performClick();
        assertTrue(cancel.isFinishing());
        // Cancel only closes the dialog; the app-exit flag stays false.
        assertFalse(AppManager.getInstance().m_is_app_exit);

        DialogFinish ok = Robolectric.buildActivity(DialogFinish.class, ask).setup().get();
        ok.findViewById(R.id.btn_dlg_ok).performClick();
        Intent loading = shadowOf(ok).getNextStartedActivity();
        assertEquals(ActivityLoading.class.getName(), loading.getComponent().getClassName());
        // CLEAR_TOP sends control back to ActivityLoading over the existing stack, and the process
        // is killed only when that activity starts.
        assertTrue((loading.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
        assertFalse(killed());
        Robolectric.buildActivity(ActivityLoading.class, loading).setup();
        assertTrue(killed());
    }
}
