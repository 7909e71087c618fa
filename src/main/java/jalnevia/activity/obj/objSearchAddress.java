package jalnevia.activity.obj;

import java.util.ArrayList;

/**
 * Places found by the address, keyword and server searches, for DialogAddressSearch.
 */
public class objSearchAddress {
    public static class Item {
        public String name = "";
        public String addr = "";
        public double lat = 0;
        public double lon = 0;
    }

    private final ArrayList<Item> m_list = new ArrayList<Item>();

    public ArrayList<Item> getList() {
        return m_list;
    }
}
