/*
 * Holds the customer's orders as rows of reply fields: state, departure and arrival names, fee,
 * extra cost and coupon. getList returns the one live list, which callers fill and clear in place
 * rather than replacing it.
 */
package jalnevia.activity.obj;

import java.util.ArrayList;

/**
 * The customer's orders (ie_NewApp_OrderListGet2 and ie_NewApp_OrderListGet3). order_state 6 is finished, 7 cancelled.
 */
public class objOrderList {
    public static class Item {
        public int order_id = 0;
        public int app_order_id = 0;
        public int order_state = 0;
        public String depart_name = "";
        public String arrive_name = "";
        public int fee_order = 0;
        public int CostAdd = 0;
        public int coupon_type = 0;
        public double coupon_money = 0;
        public boolean bUseFullMile = false;
        public String date_state2 = "";
        public String date = "";
    }

    private final ArrayList<Item> m_list = new ArrayList<Item>();

    public ArrayList<Item> getList() {
        return m_list;
    }
}
