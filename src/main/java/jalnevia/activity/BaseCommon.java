/*
 * Binds the top bar and slide drawer in each screen's layout and routes their clicks.
 * setBaseCommonListener must run after the activity's setContentView and after login data is
 * loaded. It finds every view through the wrapped activity, sets the title and unread-notice
 * badge, then builds the drawer and hides the slide rows the login does not allow. onClick first
 * closes an open drawer, then opens the chosen screen, dialog, browser page or call.
 */
package jalnevia.activity;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.drawerlayout.widget.DrawerLayout;

import jalnevia.activity.adapter.DrawerMenuAdapter;
import jalnevia.activity.common.Util;
import jalnevia.activity.dialog.DialogFinish;
import jalnevia.activity.dialog.DialogRecommend;
import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.DataManager;

/**
 * The shared top bar and slide menu of an activity's layout, for ActivityOrderTab and every
 * BaseActivity screen. It wraps the activity, so views, intents and clicks are the activity's.
 */
public class BaseCommon extends ContextWrapper implements View.OnClickListener {

    /**
     * Both the base context and the source of every view; findViewById below searches its window,
     * so the views exist only after its setContentView.
     */
    private final Activity m_activity;
    public AppManager m_app_mgr = null;
    public DataManager m_data_mgr = null;
	/* drawer */
	DrawerLayout m_drawer_layout;
	View m_drawer;
	private ActionBarDrawerToggle m_dt_toggle;
	private TextView m_tv_drawer_custom;
	private DrawerMenuAdapter m_drawer_adapter;

	/* toolbar*/
	private LinearLayout m_lay_view;
	private ImageView m_iv_new_notice;
	private Button m_btn_acc;
	private Button m_btn_history;
	private TextView m_tv_slide_close;

	/* slide view static */
	private LinearLayout m_lay_slide_setting;
	private LinearLayout m_lay_slide_account_detail;
	private LinearLayout m_lay_slide_mileage;
	private LinearLayout m_lay_slide_call;
	private LinearLayout m_lay_slide_flower;
	private LinearLayout m_lay_slide_homepage;
	private LinearLayout m_lay_slide_recommend;
	private LinearLayout m_lay_slide_bankout;
	private LinearLayout m_lay_slide_notice;
	private LinearLayout m_lay_slide_card_add;
	private LinearLayout m_lay_slide_open; /* 오픈사 */

	public BaseCommon(Activity activity) {
		super(activity);
		m_activity = activity;
		m_app_mgr = AppManager.getInstance();
		m_data_mgr = DataManager.getInstance();
	}

	/**
	 * A ContextWrapper has no views of its own, so lookups go to the wrapped activity; the generic
	 * return lets callers assign without a cast, and an id not in the layout yields null.
	 */
	public <T extends View> T findViewById(int id) {
		return m_activity.findViewById(id);
	}

	private void initDrawer() {

		m_drawer_layout = findViewById(R.id.drawer_layout);
		m_drawer = findViewById(R.id.left_drawer);

		m_drawer_adapter = new DrawerMenuAdapter(this);

		m_dt_toggle = new ActionBarDrawerToggle(m_activity, m_drawer_layout, R.string.drawer_open, R.string.drawer_close);

	}

    private void initSlideMenu() {

		m_lay_slide_setting  = (LinearLayout) findViewById(R.id.lay_slide_setting);
		m_lay_slide_setting.setOnClickListener(this);
        
		m_lay_slide_account_detail  = (LinearLayout) findViewById(R.id.lay_slide_account_detail);
		m_lay_slide_account_detail.setOnClickListener(this);

		m_lay_slide_mileage = (LinearLayout) findViewById(R.id.lay_slide_mileage);
		m_lay_slide_mileage.setOnClickListener(this);
		
		m_lay_slide_call = (LinearLayout) findViewById(R.id.lay_slide_call);
		m_lay_slide_call.setOnClickListener(this);

		m_lay_slide_flower = (LinearLayout) findViewById(R.id.lay_slide_flower);
		m_lay_slide_flower.setOnClickListener(this);
		
		m_lay_slide_homepage = (LinearLayout) findViewById(R.id.lay_slide_homepage);
		m_lay_slide_homepage.setOnClickListener(this);

		m_lay_slide_recommend = (LinearLayout) findViewById(R.id.lay_slide_recommend);
		m_lay_slide_recommend.setOnClickListener(this);

		m_lay_slide_bankout = (LinearLayout) findViewById(R.id.lay_slide_bankout);
		m_lay_slide_bankout.setOnClickListener(this);
		
		m_lay_slide_notice = (LinearLayout) findViewById(R.id.lay_slide_notice);
		m_lay_slide_notice.setOnClickListener(this);
		
		m_tv_drawer_custom = (TextView) findViewById(R.id.tv_drawer_custom);

		m_lay_slide_card_add = (LinearLayout) findViewById(R.id.lay_slide_card);
		m_lay_slide_card_add.setOnClickListener(this);

		// Rows depend on the login: the card row needs bCard, and the flower and homepage rows
		// need a non-empty address.
		if(m_data_mgr.m_obj_login.bCard==false)
			m_lay_slide_card_add.setVisibility(View.GONE);

		if(m_data_mgr.m_obj_login.AppFlowerUri.equals(""))	// 없으면 화원 메뉴 off
			m_lay_slide_flower.setVisibility(View.GONE);

		if(m_data_mgr.m_obj_login.HomePageUri.equals(""))	// 없으면 홈페이지 메뉴 off
			m_lay_slide_homepage.setVisibility(View.GONE);

		// Withdrawal sits under mileage: with bMileage false both rows go, and with bMileage true
		// the withdrawal row still needs bBankOut. So bMileage true with bBankOut false shows the
		// mileage row only.
		if(m_data_mgr.m_obj_login.bMileage==false) {
			m_lay_slide_mileage.setVisibility(View.GONE);
			m_lay_slide_bankout.setVisibility(View.GONE);
		}else {
			if(m_data_mgr.m_obj_login.bBankOut==false){
				m_lay_slide_bankout.setVisibility(View.GONE);
			}
		}
	}

	public void setBaseCommonListener(Context context, String name) {
		m_tv_slide_close = (TextView) findViewById(R.id.tv_slide_close);
		m_tv_slide_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_drawer_layout.closeDrawer(m_drawer);
			}
		});

		/* actionbar menu */
		LinearLayout nav_top = (LinearLayout) findViewById(R.id.lay_topbar_home);	//home
		// The home row ends visible below; BaseActivity.setBaseCommonListener hides it again
		// afterwards for screens opened without the menu.
		nav_top.setVisibility(View.GONE);
		nav_top.setOnClickListener(this);

		findViewById(R.id.lay_topbar_slide_menu).setOnClickListener(this);	//슬라이드 메뉴

		TextView tv_name = (TextView) findViewById(R.id.tv_topbar_name);
		tv_name.setText(name);

		nav_top.setVisibility(View.VISIBLE);

		m_iv_new_notice = (ImageView) findViewById(R.id.iv_new_notice);
		// The badge shows only for a positive unread count; INVISIBLE, not GONE, keeps its space
		// in the bar.
		if (m_data_mgr.m_obj_login.nReadCnt > 0){
			m_iv_new_notice.setVisibility(View.VISIBLE);
		} else {
			m_iv_new_notice.setVisibility(View.INVISIBLE);
		}

		m_iv_new_notice.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_app_mgr.onChangeActivity(ActivityNotice.class);
			}
		});

		m_tv_slide_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				m_drawer_layout.closeDrawer(m_drawer);
			}
		});

		// The drawer fields are set only here, after the listeners above; those listeners read
		// m_drawer_layout only when clicked, by which time it is set.
		initDrawer();
		initSlideMenu();

	}

	@Override
	public void onClick(View v) {
        // An open drawer is closed before acting, so a screen opened from a slide row comes back
        // to a closed drawer; the null checks let this run when the layout has no drawer_layout.
        if (m_drawer_layout != null){
            if (m_drawer != null && m_drawer_layout.isDrawerOpen(m_drawer))
                m_drawer_layout.closeDrawers();
        }

		switch (v.getId()) {
            case R.id.lay_slide_card:
                // The card update gets the current time as a 14-digit yyyyMMddHHmmss string from
                // Util.onGetDate.
                m_app_mgr.onCardUpdate(this, Util.onGetDate("yyyyMMddHHmmss"), "");
                break;
			case R.id.lay_slide_bankout:
				m_app_mgr.onChangeActivity(ActivityMileageOutList.class);
				break;
			case R.id.lay_slide_notice:
				m_app_mgr.onChangeActivity(ActivityNotice.class);
				break;
			case R.id.lay_slide_recommend:
				// Started through the wrapper, which passes the call to the activity, so the
				// dialog opens in the activity's task.
				Intent intent = new Intent(this, DialogRecommend.class);
				startActivity(intent);
				break;
			case R.id.lay_slide_homepage:
				Intent homepage = new Intent(Intent.ACTION_VIEW, Uri.parse(m_data_mgr.m_obj_login.HomePageUri));
				startActivity(homepage);
				break;
			case R.id.lay_slide_flower:
				Intent flower = new Intent(Intent.ACTION_VIEW, Uri.parse(m_data_mgr.m_obj_login.AppFlowerUri));
				startActivity(flower);
				break;
			case R.id.lay_slide_call:
				m_app_mgr.onActionCall(m_data_mgr.m_obj_login.CoTel);
				break;
			case R.id.lay_slide_mileage:
				m_app_mgr.onChangeActivity(ActivityMileageCheck.class);
				break;
			case R.id.lay_slide_setting:
				m_app_mgr.onChangeActivity(ActivitySetting.class);
				break;
			case R.id.lay_topbar_home:
				m_app_mgr.onChangeClearActivity(ActivityOrder.class);
				break;
            case R.id.lay_topbar_slide_menu:
				// Opens whichever drawer is attached at the left edge of m_drawer_layout.
				m_drawer_layout.openDrawer(Gravity.LEFT);
                break;
            default :break;
		}
	}

	/**
	 * Starts DialogFinish as an activity through the wrapped activity, as
	 * BaseActivity.AlertAppExit does.
	 */
	public void AlertAppExit(Context ctx) {
		Intent i = new Intent(this, DialogFinish.class);
		startActivity(i);
    }
}
