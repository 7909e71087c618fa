package jalnevia.activity.common;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Date and coordinate helpers shared by the screens.
 */
public class Util {
    /**
     * Days from the second date to the first, both yyyyMMdd: a second date after the first gives a
     * negative number.
     */
    public static long getDiffByDay(int yyyymmdd, int yyyymmdd2) {
        return TimeUnit.MILLISECONDS.toDays(toMillis(yyyymmdd) - toMillis(yyyymmdd2));
    }

    private static long toMillis(int yyyymmdd) {
        Calendar calendar = Calendar.getInstance();
        calendar.clear();
        calendar.set(yyyymmdd / 10000, yyyymmdd / 100 % 100 - 1, yyyymmdd % 100, 12, 0);
        return calendar.getTimeInMillis();
    }

    /** The current time in the given SimpleDateFormat pattern. */
    public static String onGetDate(String pattern) {
        return new SimpleDateFormat(pattern, Locale.KOREA).format(new Date());
    }

    public static String getCurrentTime() {
        return onGetDate("yyyy-MM-dd HH:mm:ss");
    }

    /** Degrees as one int unit, micro-degrees, as messages and the route API carry them. */
    public static int getLatitude(double latitude) {
        return (int) Math.round(latitude * 1000000);
    }

    public static int getLongitude(double longitude) {
        return (int) Math.round(longitude * 1000000);
    }
}
