package jalnevia.activity.obj;

import java.util.ArrayList;

/**
 * Mileage withdrawals for a date range (ie_NewApp_MileageOutListGet). is_ok: 0 waiting, 1 done, -1 refused.
 */
public class objAppUserMileageOutListGet {
    public static class Item {
        public String date = "";
        public int o_mileage = 0;
        public int n_mileage = 0;
        public String bank = "";
        public String person_name = "";
        public String account = "";
        public String memo = "";
        public int is_ok = 0;
        /** Screen state: the row shows the account instead of the status. */
        public boolean m_is_bank_out_info = false;
    }

    private final ArrayList<Item> m_list = new ArrayList<Item>();

    public ArrayList<Item> getList() {
        return m_list;
    }
}
