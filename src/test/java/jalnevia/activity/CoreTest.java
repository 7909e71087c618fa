/*
 * Checks several core rules against hand-traced values: ConfigManager's two ways of addressing a
 * key and getUrl's fallback, Util's day differences and coordinate scaling, and DBOpenHelper's
 * favourites table, where rows are kept per direction, returned newest first and deleted by id.
 */
package jalnevia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.List;

import jalnevia.activity.common.DBOpenHelper;
import jalnevia.activity.common.Util;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.obj.objFavoritesLocation;

/** Settings, Util's date and coordinate rules, and the favourites table. */
public class CoreTest extends TestBase {

    @Test
    public void settingsByKeyAndByStringIdAreOneValueAndAddressesFallBackToTheResource() {
        // Writes through the key string and reads through the string resource, then the reverse.
        // Both pairs agree, so the two overload families share one stored entry.
        ConfigManager conf = ConfigManager.getInstance(app);
        assertEquals(0, conf.get(R.string.key_agree_service, 0));
        conf.set(app.getString(R.string.key_agree_service), 1);
        assertEquals(1, conf.get(R.string.key_agree_service, 0));
        conf.set(R.string.key_gcm_title, "제목");
        assertEquals("제목", conf.get("key_gcm_title", ""));

        // The entry url_kakao already holds the stub's address at this point, so getUrl prefers it
        // over the resource text.
        assertEquals(stubs.kakao.baseUrl(), conf.getUrl(R.string.url_kakao));
        // SharedPreferences.Editor.putString with null removes the key, so getUrl falls back to
        // the resource's own text.
        ConfigManager.getInstance(app).set("url_kakao", (String) null);
        assertEquals(app.getString(R.string.url_kakao), conf.getUrl(R.string.url_kakao));
    }

    @Test
    public void dayDifferenceIsNegativeForALaterDateAcrossMonthsAndYears() {
        // Returns the first date minus the second, in days. 20270101 is 15 days after 20261217,
        // giving -15. 2024 is a leap year, so 20240301 minus 20240229 is 1.
        assertEquals(0, Util.getDiffByDay(20261217, 20261217));
        assertEquals(-1, Util.getDiffByDay(20261217, 20261218));
        assertEquals(16, Util.getDiffByDay(20261217, 20261201));
        assertEquals(-15, Util.getDiffByDay(20261217, 20270101));
        assertEquals(1, Util.getDiffByDay(20240301, 20240229));
    }

    @Test
    public void coordinatesBecomeRoundedMicroDegrees() {
        // Degrees are scaled by 1,000,000 and rounded: 35.1802 becomes 35180200, and 0.0000006
        // becomes 0.6, which rounds to 1. Negative inputs keep their sign.
        assertEquals(35180200, Util.getLatitude(35.1802));
        assertEquals(128107600, Util.getLongitude(128.1076));
        assertEquals(1, Util.getLatitude(0.0000006));
        assertEquals(-33868800, Util.getLatitude(-33.8688));
        // The yyyyMMddhhmmss pattern yields fourteen digits.
        assertTrue(Util.onGetDate("yyyyMMddhhmmss").matches("\\d{14}"));
    }

    @Test
    public void favouritesAreKeptPerDirectionNewestFirstAndDeletedById() {
        // Three rows are inserted, two with is_dpt 1. getItems(1) returns only those two, newest
        // first, so the name with apostrophes, inserted last, is at index 0 and comes back intact.
        DBOpenHelper db = DBOpenHelper.getInstance(app);
        db.insertColumn(place(1, "진주시청"));
        db.insertColumn(place(0, "진주역"));
        db.insertColumn(place(1, "O'Neil 's bar"));

        List<objFavoritesLocation> departures = db.getItems(1);
        assertEquals(2, departures.size());
        assertEquals("O'Neil 's bar", departures.get(0).m_favorites_address);
        // The coordinate text is returned as stored, not reformatted.
        assertEquals("35.18", departures.get(1).m_favorites_lat);
        assertEquals("칠암동", departures.get(1).m_favorites_depth3);
        assertEquals(1, db.getItems(0).size());

        // Deleting by the id read back removes only that row, leaving 진주시청 as the single
        // departure.
        db.deleteColumn(departures.get(0).m_id);
        assertEquals(1, db.getItems(1).size());
        assertEquals("진주시청", db.getItems(1).get(0).m_favorites_address);
    }

    /**
     * Builds a row with fixed coordinates and area; only direction and address vary.
     */
    private static objFavoritesLocation place(int isDpt, String address) {
        objFavoritesLocation item = new objFavoritesLocation();
        item.m_is_dpt = isDpt;
        item.m_favorites_address = address;
        item.m_favorites_lat = "35.18";
        item.m_favorites_lon = "128.1";
        item.m_favorites_depth3 = "칠암동";
        return item;
    }
}
