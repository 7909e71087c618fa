/*
 * Holds the notice rows. getList returns the one live list, so callers fill, clear and read it in
 * place.
 */
package jalnevia.activity.obj;

import java.util.ArrayList;

/**
 * Notices (ie_NewApp_NoticeListGet).
 */
public class objNoticeList {
    public static class Item {
        public String title = "";
        public String content = "";
        public String date = "";
    }

    private final ArrayList<Item> m_list = new ArrayList<Item>();

    public ArrayList<Item> getList() {
        return m_list;
    }
}
