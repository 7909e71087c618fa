package jalnevia.activity.obj;

import java.util.ArrayList;

/**
 * Mileage history for a date range (ie_NewApp_MileageListGet). OCCash is the balance before, NCCash after.
 */
public class objAppCustomerMileageListGet {
    public static class Item {
        public String Date = "";
        public String Memo = "";
        public int NCCash = 0;
        public int OCCash = 0;
    }

    private final ArrayList<Item> m_list = new ArrayList<Item>();

    public ArrayList<Item> getList() {
        return m_list;
    }
}
