/*
 * Tracks the device position. ListLocation collects the fixes as they arrive, and itemLocate keeps
 * the chosen fix with its provider type, accuracy and address parts. Outside code writes
 * itemLocate only through setLocate, setAddress, setDong and setDepth. IsUpdateDistance compares a
 * new fix against the chosen one, so setLocate must run before it.
 */
package jalnevia.activity.obj;

import android.location.Location;

import java.util.ArrayList;

/**
 * The device's location: every fix received (ListLocation) and the chosen one (itemLocate) with its
 * address.
 */
public class DataLocate {
    public enum Type { Gps, Network, Passive }

    /** A stored fix is replaced only by one farther than this, in metres. */
    public static final float UPDATE_DISTANCE = 50.0f;

    /**
     * Both flags start true, so each provider counts as unavailable until code clears its flag.
     */
    public boolean bNotEnableNetworkProvider = true;
    public boolean bNotEnableGpsProvider = true;
    public final ArrayList<Location> ListLocation = new ArrayList<Location>();
    /**
     * The field is final and only its contents change, so anyone holding the Item sees later
     * updates.
     */
    public final Item itemLocate = new Item();

    public static class Item {
        private Location m_location = null;
        private Type m_type = Type.Gps;
        private int m_accuracy = 0;
        private String m_address = "";
        private String m_dong = "";
        private String m_depth1 = "";
        private String m_depth2 = "";
        private String m_depth3 = "";

        public Location getLocation() { return m_location; }
        public Type getType() { return m_type; }
        public int getAccuracy() { return m_accuracy; }
        public String getText() { return m_address; }
        public String getDong() { return m_dong; }
        public String getDepth1() { return m_depth1; }
        public String getDepth2() { return m_depth2; }
        public String getDepth3() { return m_depth3; }
    }

    /**
     * Returns the live Item, so callers see each later setLocate or address change.
     */
    public Item getLocation() {
        return itemLocate;
    }

    /**
     * Needs a fix from setLocate first, because m_location starts null. A fix 50 m away returns
     * false and one 50.1 m away returns true, since the test is strictly greater.
     */
    public boolean IsUpdateDistance(Location location) {
        return itemLocate.m_location.distanceTo(location) > UPDATE_DISTANCE;
    }

    /**
     * Replaces position, type and accuracy together. The address fields are untouched and keep
     * whatever was set before.
     */
    public void setLocate(Location location, Type type, int accuracy) {
        itemLocate.m_location = location;
        itemLocate.m_type = type;
        itemLocate.m_accuracy = accuracy;
    }

    public void setAddress(String address) {
        itemLocate.m_address = address;
    }

    public void setDong(String dong) {
        itemLocate.m_dong = dong;
    }

    public void setDepth(String depth1, String depth2, String depth3) {
        itemLocate.m_depth1 = depth1;
        itemLocate.m_depth2 = depth2;
        itemLocate.m_depth3 = depth3;
    }
}
