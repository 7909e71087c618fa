/*
 * Holds the orders waiting for a rating. getList returns the single live list, which callers fill
 * and read in place.
 */
package jalnevia.activity.obj;

import java.util.ArrayList;

/**
 * Orders waiting for a driver rating (ie_NewApp_OrderPushList2).
 */
public class objOrderEvaluate {
    public static class Item {
        public int order_id = 0;
        public int rnum = 0;
    }

    private final ArrayList<Item> m_list = new ArrayList<Item>();

    public ArrayList<Item> getList() {
        return m_list;
    }
}
