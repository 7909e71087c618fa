/*
 * Hosts two tabs, one running ActivityOrderStatus and one running ActivityOrderHistory, inside a
 * TabActivity that also owns the shared top bar and drawer. onCreate gets the manager singletons,
 * sets up BaseCommon and then adds the tabs. onResume registers this activity with AppManager, and
 * onBackPressed closes the drawer before leaving.
 */
package jalnevia.activity;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TabHost;

import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;
import jalnevia.activity.manager.DataManager;

/**
 * Tab container for the order status and order history screens, under the shared top bar and slide
 * menu (BaseCommon).
 */
public class ActivityOrderTab extends TabActivity {

    public AppManager m_app_mgr = null;
    public DataManager m_data_mgr = null;
    public ConfigManager m_conf_mgr = null;

	public BaseCommon m_base;


	private LinearLayout m_lay_acc;
	private LinearLayout m_lay_history;
	
    private TabHost m_TabHost = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_tab);

        m_app_mgr = AppManager.getInstance();
        m_data_mgr = DataManager.getInstance();
        m_conf_mgr = ConfigManager.getInstance(this);

        // toolbar, drawermenu
		m_base = new BaseCommon(this);
		m_base.setBaseCommonListener(this, "접수내역");

		m_TabHost = getTabHost();
        
        // Tags "acc" and "history" identify the tabs; each tab's content is the activity started
        // by its Intent.
        m_TabHost.addTab(m_TabHost.newTabSpec("acc").setIndicator("접수내역").setContent(new Intent(this, ActivityOrderStatus.class)));
        m_TabHost.addTab(m_TabHost.newTabSpec("history").setIndicator("이용내역").setContent(new Intent(this, ActivityOrderHistory.class)));
	}

	@Override
	public void onResume() {
		// Set before super.onResume resumes the shown tab, so that tab gets the replies.
		m_app_mgr.setActivity(this);
		super.onResume();
	}


    /**
     * Back first closes an open drawer; otherwise it switches to ActivityOrder and shows the exit
     * prompt if that returns false. Without a drawer layout the default back handling applies.
     */
    @Override
	public void onBackPressed() {
		if (m_base.m_drawer_layout != null) {			
			if (m_base.m_drawer_layout.isDrawerOpen(Gravity.START)) {
				m_base.m_drawer_layout.closeDrawer(Gravity.START);
                return;
            }
			
			if (m_app_mgr.onChangeActivity(ActivityOrder.class) == false)
				m_base.AlertAppExit(this);
		}
		else super.onBackPressed();
	}


    LinearLayout[] rllfs = new LinearLayout[2];
}
