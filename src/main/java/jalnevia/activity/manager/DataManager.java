/*
 * Holds one shared instance whose public fields keep the latest server replies, location state and
 * region names for every screen. Callers reach it through getInstance and read or fill the fields
 * directly. Each reply object is created with the instance, so a field is never null unless code
 * assigns null to it.
 */
package jalnevia.activity.manager;

import jalnevia.activity.obj.DataLocate;
import jalnevia.activity.obj.objAppCustomerMileageListGet;
import jalnevia.activity.obj.objAppUserMileageOutListGet;
import jalnevia.activity.obj.objLogin;
import jalnevia.activity.obj.objMapAddress;
import jalnevia.activity.obj.objNoticeList;
import jalnevia.activity.obj.objOrderEvaluate;
import jalnevia.activity.obj.objOrderList;
import jalnevia.activity.obj.objSearchAddress;

/**
 * Holds what the server replies and the location service give, for every screen.
 */
public class DataManager {
    /**
     * Created on the first getInstance call and kept for the rest of the process.
     */
    private static DataManager m_instance = null;

    public objLogin m_obj_login = new objLogin();
    public objOrderEvaluate m_obj_evaluate = new objOrderEvaluate();
    public objAppCustomerMileageListGet m_obj_mileage_list = new objAppCustomerMileageListGet();
    public objAppUserMileageOutListGet m_obj_mileage_out_list = new objAppUserMileageOutListGet();
    public objOrderList m_obj_order_list = new objOrderList();
    public objNoticeList m_obj_notice_list = new objNoticeList();
    public objSearchAddress m_obj_search_list = new objSearchAddress();
    public objMapAddress m_obj_map_address = new objMapAddress();
    public DataLocate Locate = new DataLocate();

    /**
     * Three region levels, each empty until some code assigns it.
     */
    public String m_region_1depth_name = "";
    public String m_region_2depth_name = "";
    public String m_region_3depth_name = "";

    /**
     * The method is synchronized, so two threads making the first call can't each build their own
     * instance.
     */
    public static synchronized DataManager getInstance() {
        if (m_instance == null)
            m_instance = new DataManager();
        return m_instance;
    }
}
