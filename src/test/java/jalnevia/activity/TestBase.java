/*
 * Shared base for the app's Robolectric tests: before each test it clears the AppManager and
 * DataManager singletons, starts the stub servers and writes their addresses into ConfigManager,
 * and after each test it stops them. waitFor runs the main looper so that HTTP replies handled on
 * other threads reach the screens. login drives the app's own login request, and screenText
 * gathers the visible text of a view tree for assertions.
 */
package jalnevia.activity;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.function.BooleanSupplier;

import jalnevia.activity.http.HttpManager;
import jalnevia.activity.http.Procedure;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;
import stubs.StubServers;

/**
 * Starts the stub servers in-process for each test, points the app's address settings at them and
 * gives every test fresh app singletons.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class TestBase {
    /**
     * The Robolectric application of the current test, used for system services, the package
     * manager and ConfigManager.
     */
    protected Application app;
    /**
     * The stub servers for this test only; they are started in setUpApp and stopped in stopStubs.
     */
    protected StubServers stubs;

    @Before
    public void setUpApp() throws Exception {
        // Only these two singletons are cleared, through their private static m_instance field, so
        // the next getInstance builds a fresh one with no earlier login, alert or activity.
        for (Class<?> singleton : new Class<?>[] { AppManager.class, DataManager.class }) {
            Field instance = singleton.getDeclaredField("m_instance");
            instance.setAccessible(true);
            instance.set(null, null);
        }
        app = RuntimeEnvironment.getApplication();
        stubs = StubServers.startAll();
        ConfigManager conf = ConfigManager.getInstance(app);
        conf.set("url_api", stubs.api.baseUrl());
        conf.set("url_kakao", stubs.kakao.baseUrl());
        conf.set("url_tmap", stubs.tmap.baseUrl());
        // The card address includes the "/card" path, so the card page is expected to start with
        // the card stub's base plus "/card?".
        conf.set("url_card", stubs.card.baseUrl() + "/card");
    }

    @After
    public void stopStubs() {
        stubs.stopAll();
    }

    /** Runs the main looper until the condition holds (replies arrive from other threads). */
    protected static void waitFor(BooleanSupplier condition) {
        // The condition is given ten seconds in total before the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // idle runs tasks already posted to the main looper, including replies handed over
            // from HTTP threads; the short sleep gives those threads time to post.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A final idle runs whatever the work that met the condition posted afterwards.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Logs in through the app's HTTP layer, as the start-up does. */
    protected static void login(String phone) {
        // The login procedure is sent with the phone number as _Code, the way start-up sends it.
        HttpManager.getInstance().send(Procedure.ie_NewApp_GetCustomerIDByCode4, false, "_Code=" + phone);
        // The wait ends on any CustomerID above zero, so a second login needs a fresh objLogin in
        // DataManager or it returns at once.
        waitFor(() -> DataManager.getInstance().m_obj_login.CustomerID > 0);
    }

    /** The visible texts of a view tree, one per line. */
    protected static String screenText(View view) {
        StringBuilder out = new StringBuilder();
        // A view that is GONE or INVISIBLE hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE)
            return "";
        // Buttons and edit fields are TextViews, so their labels and contents are included; empty
        // texts add no blank lines.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0)
            out.append(((TextView) view).getText()).append('\n');
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                out.append(screenText(((ViewGroup) view).getChildAt(i)));
        return out.toString();
    }
}
