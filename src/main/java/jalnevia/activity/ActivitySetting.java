/*
 * Settings screen where the user picks a customer or shop type, switches SMS, call and push
 * consent, and fills three address slots that each carry a color marker. init loads everything
 * from m_conf_mgr and the login object, and it must run before any handler because the handlers
 * index the view arrays it builds. Tapping an address opens ActivityMap, and onActivityResult
 * writes the picked place into the slot arrays. Tapping a marker row cycles that slot's color. The
 * save button sends the settings through mHttp, and only a successful reply in onSendPartnerInfo
 * stores the slots and flags before moving on to ActivityOrder.
 */
package jalnevia.activity;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import jalnevia.activity.common.Util;
import jalnevia.activity.dialog.DialogNameSet;
import jalnevia.activity.http.Procedure;

public class ActivitySetting extends BaseActivity implements OnClickListener {
    /**
     * Request codes for ActivityMap. onActivityResult sends BUSINESS to slot 1, HOME to slot 2 and
     * COMPANY to slot 0, so the names do not follow slot order.
     */
    private static final int REQUEST_CODE_BUSINESS      = 100;
    private static final int REQUEST_CODE_HOME          = 101;
    private static final int REQUEST_CODE_COMPANY       = 102;

    private Button      m_bt_recv_set;

    private ToggleButton m_tb_sms_flag;
    private ToggleButton m_tb_call_flag;
    private ToggleButton m_tb_push_flag;

    /**
     * Marker views for slots 0..2. Each background shows that slot's color code from
     * m_type_reg_loc.
     */
    private TextView[]  m_tv_arr_reg_loc = null;
    /**
     * Marker IDs in slot order, matching lay_busi_add, lay_partner_add and lay_home_add, which
     * pass 0, 1 and 2 to onSetRegisterLocation.
     */
    private int[]       m_arr_reg_loc = {
                            R.id.tv_busi_add,
                            R.id.tv_partner_add,
                            R.id.tv_home_add
    };

    /**
     * Indexed by color code (0 black, 1 red, 2 blue), the same mapping initAddressSet uses, so
     * m_bg_arr_reg_loc[code] draws a code directly.
     */
    private int[]       m_bg_arr_reg_loc = {
            R.drawable.ic_locate_black,
            R.drawable.ic_locate_red,
            R.drawable.ic_locate_blue
    };

    private TextView[]  m_tv_arr_map_addr = null;
    /**
     * Address views for slot 0 (shop address), slot 1 and slot 2 (home). The empty checks in
     * onPartnerSet and onSetRegisterLocation test their text, not the arrays.
     */
    private int[]       m_arr_map_addr = {
            R.id.tv_map_address_busi,
            R.id.tv_map_address,
            R.id.tv_map_address_home
    };

    private Button      m_btn_ctype_c = null;
    private Button      m_btn_ctype_s = null;

    private ImageView   m_iv_setting_map;

    private TextView    m_tv_set_name = null;
    private TextView    m_tv_set_name_t = null;
    private TextView    m_tv_set_card = null;

    private LinearLayout    m_lay_set_card = null;
    private LinearLayout    m_lay_map_address_busi = null;
    private LinearLayout    m_lay_map_address_company = null;

    /**
     * Outgoing flags in inverted form: 0 when the toggle is checked and 1 when it is unchecked,
     * matching the login object's bNo fields.
     */
    private int     m_is_sms = 0;
    private int     m_is_call = 0;
    private int     m_is_push = 0;

    /**
     * Per-slot working state, indexed 0..2 like the view arrays. Edits stay in memory and reach
     * m_conf_mgr only after a successful save, where slot i is stored under key suffix i+1.
     */
    public int[]        m_type_reg_loc  = { 0, 0, 0 };
    public String[]     m_type_reg_addr = { "", "", "" };
    public String[]     m_type_reg_depth1     = { "", "", "" };
    public String[]     m_type_reg_depth2     = { "", "", "" };
    public String[]     m_type_reg_depth3     = { "", "", "" };
    public double[]     m_type_reg_lat  = { 0, 0, 0 };
    public double[]     m_type_reg_lon  = { 0, 0, 0 };

    /**
     * Set when the card row is tapped, so that onResume fetches card info once on return.
     */
    private boolean     m_is_card_add = false;
    /**
     * Pending type: 1 is shop and other values act as customer. It differs from the login CType
     * until a save succeeds.
     */
    private int             m_n_ctype = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The layout must exist before init, since init finds every view with findViewById.
        setContentView(R.layout.activity_setting);
        setBaseCommonListener(this, "환경설정", true);

        init();
    }

    Integer[] m_list_location_img = {
            R.drawable.ic_locate_black, R.drawable.ic_locate_red, R.drawable.ic_locate_blue
    };
    public void init() {
        m_tb_sms_flag = (ToggleButton)findViewById(R.id.btn_sms_flag);
        m_tb_call_flag = (ToggleButton)findViewById(R.id.btn_call_flag);
        m_tb_push_flag = (ToggleButton)findViewById(R.id.btn_push_flag);
        m_bt_recv_set = (Button)findViewById(R.id.bt_recv_set);

        m_tv_set_name = (TextView)findViewById(R.id.tv_set_name);
        m_tv_set_name_t = (TextView)findViewById(R.id.tv_set_name_title);

        m_btn_ctype_c = (Button)findViewById(R.id.btn_set_customer);
        m_btn_ctype_s = (Button)findViewById(R.id.btn_set_shop);

        m_tv_set_card = (TextView)findViewById(R.id.tv_card_num);

        m_iv_setting_map = (ImageView)findViewById(R.id.iv_setting_map);

        m_lay_set_card = (LinearLayout)findViewById(R.id.lay_set_card_num);

        m_lay_map_address_busi = (LinearLayout)findViewById(R.id.lay_map_address_busi);
        m_lay_map_address_company = (LinearLayout)findViewById(R.id.lay_map_adress_company);

        m_iv_setting_map.setOnClickListener(this);

        m_bt_recv_set.setOnClickListener(this);

        m_tb_call_flag.setOnClickListener(this);
        m_tb_sms_flag.setOnClickListener(this);
        m_tb_push_flag.setOnClickListener(this);

        m_btn_ctype_c.setOnClickListener(this);
        m_btn_ctype_s.setOnClickListener(this);

        // Built before anything else reads m_tv_arr_map_addr, because onSetText and setLocateClear
        // both index it.
        m_tv_arr_map_addr = new TextView[m_arr_map_addr.length];

        for (int idx = 0; idx < m_arr_map_addr.length; idx++) {
            m_tv_arr_map_addr[idx] = (TextView)findViewById(m_arr_map_addr[idx]);
            m_tv_arr_map_addr[idx].setOnClickListener(this);
        } // end for

        m_tv_arr_reg_loc = new TextView[m_arr_reg_loc.length];

        for (int idx = 0; idx < m_arr_reg_loc.length; idx++) {
            // Color code for slot idx, defaulting to 0 (black). This key uses idx itself, while
            // the keys below use idx+1.
            m_type_reg_loc[idx] = m_conf_mgr.get("reg_loc_flag_new" + idx, 0);

            m_type_reg_depth1[idx]     = m_conf_mgr.get(getString(R.string.key_reg_depth1_) + (idx + 1), "");
            m_type_reg_depth2[idx]     = m_conf_mgr.get(getString(R.string.key_reg_depth2_) + (idx + 1), "");
            m_type_reg_depth3[idx]     = m_conf_mgr.get(getString(R.string.key_reg_depth3_) + (idx + 1), "");
            m_type_reg_addr[idx]    = m_conf_mgr.get(getString(R.string.key_reg_addr_) + (idx + 1), "");
            // Coordinates are stored as strings. A stored value that is not a number makes
            // parseDouble throw NumberFormatException, which ends init.
            m_type_reg_lat[idx]     = Double.parseDouble(m_conf_mgr.get(getString(R.string.key_reg_lat_) + (idx + 1), "0"));
            m_type_reg_lon[idx]     = Double.parseDouble(m_conf_mgr.get(getString(R.string.key_reg_lon_) + (idx + 1), "0"));

            m_tv_arr_reg_loc[idx] = (TextView)findViewById(m_arr_reg_loc[idx]);
            initAddressSet(m_tv_arr_reg_loc[idx], m_type_reg_loc[idx]);
        } // end for

        // The card row appears only when the login object's bCard is set.
        if (m_data_mgr.m_obj_login.bCard) {
            m_lay_set_card.setVisibility(View.VISIBLE);
        } else {
            m_lay_set_card.setVisibility(View.GONE);
        } // end else

        findViewById(R.id.lay_busi_add).setOnClickListener(ActivitySetting.this);
        findViewById(R.id.lay_partner_add).setOnClickListener(ActivitySetting.this);
        findViewById(R.id.lay_home_add).setOnClickListener(ActivitySetting.this);

        // Reads the same addr keys as the loop, putting the saved address for suffixes 1..3 into
        // slots 0..2 on screen.
        m_tv_arr_map_addr[0].setText(m_conf_mgr.get(getString(R.string.key_reg_addr_) + "1", ""));
        m_tv_arr_map_addr[1].setText(m_conf_mgr.get(getString(R.string.key_reg_addr_) + "2", ""));
        m_tv_arr_map_addr[2].setText(m_conf_mgr.get(getString(R.string.key_reg_addr_) + "3", ""));

        // Set before the type is drawn. A checked toggle means the channel is allowed.
        onSetToggleButton();

        // The pending type starts from the saved login type, so onSetText draws the screen for it.
        m_n_ctype = m_data_mgr.m_obj_login.CType;
        onSetText();

        findViewById(R.id.lay_set_card_num).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Marks the tap so that onResume asks for card info once the card update screen
                // returns.
                m_is_card_add = true;
                m_app_mgr.onCardUpdate(ActivitySetting.this, Util.onGetDate("yyyyMMddHHmmss"), "");
            }
        });

        findViewById(R.id.lay_set_name).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // No result is read from the name dialog. onResume shows the login object's CName
                // when this screen comes back.
                startActivity(new Intent(ActivitySetting.this, DialogNameSet.class));
            }
        }); // end setOnClickListener
    } // end init

    @Override
    public void onResume() {
        super.onResume();

        // Re-read on every resume, so that changes made to the login object while another screen
        // was on top show here.
        if (m_tv_set_name != null) {
            m_tv_set_name.setText(m_data_mgr.m_obj_login.CName);
        } // end if

        if (m_tv_set_card != null) {
            m_tv_set_card.setText(m_data_mgr.m_obj_login.CardName);
        } // end if

        if (m_is_card_add) {
            // Cleared before the fetch, so it runs once per card tap. onReceiveEvent redraws
            // through onSetText when a GetCardInfo reply arrives.
            m_is_card_add = false;
            onSendCardInfoGet();
        } // end if
    } // end onResume

    /**
     * Draws from the pending m_n_ctype, which equals the saved login CType until a type button is
     * tapped. Any value other than 1 is treated as the customer type.
     */
    private void onSetText() {
        if (m_tv_set_name != null) {
            m_tv_set_name.setText(m_data_mgr.m_obj_login.CName);
        } // end if

        if (m_tv_set_card != null) {
            m_tv_set_card.setText(m_data_mgr.m_obj_login.CardName);
        } // end if

        if (m_tv_set_name_t != null) {
            // Only type 1 gets the shop title. Any other value gets the customer title.
            if (m_n_ctype == 1) {
                m_tv_set_name_t.setText("업소명");
            } else {
                m_tv_set_name_t.setText("고객명");
            } // end else
        } // end if

        if ((m_btn_ctype_c != null) && (m_btn_ctype_s != null)) {
            // Button highlight and visible address row follow the type. Shop shows the busi
            // address row and hides the company row; customer does the reverse.
            if (m_n_ctype == 1) {
                m_btn_ctype_c.setBackgroundResource(R.drawable.bg_list_item_body);
                m_btn_ctype_s.setBackgroundResource(R.drawable.bg_list_item_body2);

                m_lay_map_address_busi.setVisibility(View.VISIBLE);
                m_lay_map_address_company.setVisibility(View.GONE);
            } else {
                m_btn_ctype_c.setBackgroundResource(R.drawable.bg_list_item_body2);
                m_btn_ctype_s.setBackgroundResource(R.drawable.bg_list_item_body);

                m_lay_map_address_busi.setVisibility(View.GONE);
                m_lay_map_address_company.setVisibility(View.VISIBLE);
            } // end else
        } // end if
    } // end onSetText

    private void onSetToggleButton() {
        // The toggles show consent, so each one is the negation of its bNo flag.
        m_tb_sms_flag.setChecked(!(m_data_mgr.m_obj_login.bNoSms));
        m_tb_call_flag.setChecked(!(m_data_mgr.m_obj_login.bNoCall));
        m_tb_push_flag.setChecked(!(m_data_mgr.m_obj_login.bNoPush));
    } // end onSetToggleButton

    /**
     * Draws the marker for a color code. A code outside 0..2 leaves the layout's background
     * unchanged.
     */
    private void initAddressSet(TextView tv, int nRegType) {
        switch (nRegType) {
            case 0:
                tv.setBackgroundResource(R.drawable.ic_locate_black);
                break;

            case 1:
                tv.setBackgroundResource(R.drawable.ic_locate_red);
                break;

            case 2:
                tv.setBackgroundResource(R.drawable.ic_locate_blue);
                break;
        } // end switch
    } // end initAddressSet

    public void onPartnerSet() {
        // A shop save needs the slot 0 address on screen. Without it, the toast is shown and
        // nothing is sent.
        if ((m_n_ctype == 1) && m_tv_arr_map_addr[0].getText().equals("")) {
            m_app_mgr.onOpenToast(ActivitySetting.this, "업소 위치를 설정해주세요.");
            return;
        } // end if

        // An unchecked toggle means denied and is sent as 1. For example, push switched off gives
        // _bNoPush=1.
        if (m_tb_sms_flag.isChecked()) {
            m_is_sms = 0;
        } else {
            m_is_sms = 1;
        } // end else

        if (m_tb_call_flag.isChecked()) {
            m_is_call = 0;
        } else {
            m_is_call = 1;
        } // end else

        if (m_tb_push_flag.isChecked()) {
            m_is_push = 0;
        } else {
            m_is_push = 1;
        } // end else

        String strSMemo = "";
        String strXPos = "";
        String strYPos = "";

        // Type 0 sends an empty memo and 0 coordinates. Any other type sends slot 0's visible
        // address and stored coordinates through Util; slots 1 and 2 are never sent.
        if (m_n_ctype == 0) {
            strSMemo = "";
        } else {
            strSMemo = m_tv_arr_map_addr[0].getText().toString();
        } // end else

        strXPos = (m_n_ctype == 0 ? 0 : Util.getLongitude(m_type_reg_lon[0])) + "";

        strYPos = (m_n_ctype == 0 ? 0 : Util.getLatitude(m_type_reg_lat[0])) + "";


        // The reply arrives through onReceiveEvent at onSendPartnerInfo. Nothing is stored locally
        // before then.
        mHttp.send(Procedure.ie_NewApp_Customer_Edit,
                false,
                "_CoID=" + m_data_mgr.m_obj_login.CoID,
                "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
                "_CName=" + m_data_mgr.m_obj_login.CName,
                "_bNoPush=" + m_is_push,
                "_bNoSms=" + m_is_sms,
                "_bNoCall=" + m_is_call,
                "_CType=" + m_n_ctype,
                "_SMemo=" + strSMemo,
                "_XPos=" + strXPos,
                "_YPos=" + strYPos);
    } // end onPartnerSet

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {
        switch (procedure) {
            // Save replies go to onSendPartnerInfo, card info replies redraw the texts, and
            // everything else goes to the base class.
            case ie_NewApp_Customer_Edit: onSendPartnerInfo(msg); break;
        case ie_NewApp_GetCardInfo:
                onSetText();
                break;
            default : super.onReceiveEvent(msg, procedure); break;
        } // end switch
    } // end onReceiveEvent

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bt_recv_set:
                onPartnerSet();
                break;

            case R.id.btn_push_flag:
                onPushDeny();
                break;

            case R.id.btn_set_shop:
                // Same visual switch as onSetText. It also changes m_n_ctype before
                // setLocateClear, which reads the type to decide which slot to empty.
                m_btn_ctype_c.setBackgroundResource(R.drawable.bg_list_item_body);
                m_btn_ctype_s.setBackgroundResource(R.drawable.bg_list_item_body2);

                m_lay_map_address_busi.setVisibility(View.VISIBLE);
                m_lay_map_address_company.setVisibility(View.GONE);
                m_tv_set_name_t.setText("업소명");
                m_n_ctype = 1;
                setLocateClear();
                break;

            case R.id.btn_set_customer:
                m_btn_ctype_c.setBackgroundResource(R.drawable.bg_list_item_body2);
                m_btn_ctype_s.setBackgroundResource(R.drawable.bg_list_item_body);

                m_lay_map_address_busi.setVisibility(View.GONE);
                m_lay_map_address_company.setVisibility(View.VISIBLE);
                m_tv_set_name_t.setText("고객명");
                m_n_ctype = 0;
                setLocateClear();
                break;

            case R.id.tv_map_address:
                // Each address view opens the map with its current text. The request code decides
                // which slot the result fills.
                onStartMapActivity(REQUEST_CODE_BUSINESS, m_tv_arr_map_addr[1].getText().toString());
                break;

            case R.id.tv_map_address_busi:
                onStartMapActivity(REQUEST_CODE_COMPANY, m_tv_arr_map_addr[0].getText().toString());
                break;

            case R.id.tv_map_address_home:
                onStartMapActivity(REQUEST_CODE_HOME, m_tv_arr_map_addr[2].getText().toString());
                break;

            case R.id.lay_busi_add:
                // Each marker row cycles its own slot's color.
                onSetRegisterLocation(0);
                break;

            case R.id.lay_partner_add:
                onSetRegisterLocation(1);
                break;

            case R.id.lay_home_add:
                onSetRegisterLocation(2);
                break;

            default : super.onClick(v); break;
        } // end switch
    } // end onClick

    /**
     * Resets all three markers to black and code 0. It then empties slot 0 when the type is 1, or
     * slot 2 otherwise, both in the arrays and on screen; slot 1 keeps its address.
     */
    private void setLocateClear() {
        m_tv_arr_reg_loc[0].setBackgroundResource(m_bg_arr_reg_loc[0]);
        m_tv_arr_reg_loc[1].setBackgroundResource(m_bg_arr_reg_loc[0]);
        m_tv_arr_reg_loc[2].setBackgroundResource(m_bg_arr_reg_loc[0]);

        m_type_reg_loc[0] = 0;
        m_type_reg_loc[1] = 0;
        m_type_reg_loc[2] = 0;

        if (m_n_ctype == 1) {
            m_type_reg_addr[0] = "";
            m_type_reg_lat[0] = 0;
            m_type_reg_lon[0] = 0;
            m_type_reg_depth1[0] = "";
            m_type_reg_depth2[0] = "";
            m_type_reg_depth3[0] = "";
            m_tv_arr_map_addr[0].setText("");
        } else {
            m_type_reg_addr[2] = "";
            m_type_reg_lat[2] = 0;
            m_type_reg_lon[2] = 0;
            m_type_reg_depth1[2] = "";
            m_type_reg_depth2[2] = "";
            m_type_reg_depth3[2] = "";
            m_tv_arr_map_addr[2].setText("");
        }
    }

    private void onStartMapActivity(int nRequestCode, String strAddr) {
        Intent intent = new Intent(this, ActivityMap.class);
        // The current text, possibly empty, goes to the map under key_map_search.
        intent.putExtra(getString(R.string.key_map_search), strAddr);
        startActivityForResult(intent, nRequestCode);
    } // end onStartMapActivity

    /**
     * Chooses the next color code for slot nType and draws it. A slot with no address on screen
     * only gets the toast.
     */
    private void onSetRegisterLocation(int nType) {
        int nCount = 0;

        if (nType == 0) {
            if (m_tv_arr_map_addr[0].getText().equals("")) {
                m_app_mgr.onOpenToast(ActivitySetting.this,
                        getString(R.string.label_setting_map_empty));
                return;
            }
        } else if (nType == 1) {
            if (m_tv_arr_map_addr[1].getText().equals("")) {
                m_app_mgr.onOpenToast(ActivitySetting.this,
                        getString(R.string.label_setting_map_empty));
                return;
            }
        } else {
            if (m_tv_arr_map_addr[2].getText().equals("")) {
                m_app_mgr.onOpenToast(ActivitySetting.this,
                        getString(R.string.label_setting_map_empty));
                return;
            }
        }

        // Cycle black -> red -> blue -> black, skipping a color already used by another entry
        int nIndex = m_type_reg_loc[nType];
        int nValue = 0;

        // Example with codes {0,1,0} and nType 0: at nCount 1 red is taken, so nIndex becomes 1
        // and the scan restarts. No other slot is blue, so nValue ends at 2 and slot 0 turns blue;
        // had slot 2 been blue, the result would be 0.
        outFor:
        for ( ; nCount < 3; nCount++) {
            // Blue always wraps back to black. nValue is still 0 on this path.
            if (nIndex == 2) {
                break outFor;
            } // end if

            switch (nIndex) {
                case 0: {
                    if (nType != nCount) {
                        if (1 == m_type_reg_loc[nCount]) {
                            nIndex = 1;
                            // Setting -1 restarts the scan at slot 0 after the loop's increment,
                            // now checking the other slots for blue.
                            nCount = -1;
                        } // end if

                        nValue = 1;
                    } // end if
                } break; // end case

                case 1: {
                    if (nType != nCount) {
                        // With red already passed and blue taken by another slot, no color is
                        // left, so the slot falls back to black.
                        if (2 == m_type_reg_loc[nCount]) {
                            nValue = 0;
                            break outFor;
                        } // end if

                        nValue = 2;
                    } // end if
                } break; // end case
            } // end switch
        } // end for

        // Only the screen and m_type_reg_loc change here. The code reaches m_conf_mgr only on a
        // successful save.
        m_tv_arr_reg_loc[nType].setBackgroundResource(m_bg_arr_reg_loc[nValue]);
        m_type_reg_loc[nType] = nValue;
    } // end onSetRegisterLocation

    private void onPushDeny() {
        // Only switching push off asks for confirmation. Switching it on passes without a prompt.
        if (!m_tb_push_flag.isChecked()) {
            m_app_mgr.onOpenAlert(ActivitySetting.this,
                    "푸쉬 거부 알림",
                    "푸쉬 거부시 주문의 상태 변경이나 출금 승인 거부에 대한 알람을 받지 못 할 수도 있습니다.\n" +
                    "정말 거부하시겠습니까?",
                    "취소", "확인",
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Both listeners dismiss the shared dialog and clear
                            // m_app_mgr.m_dlg_def. This first one also re-checks the toggle,
                            // cancelling the opt-out.
                            m_app_mgr.m_dlg_def.dismiss();
                            m_app_mgr.m_dlg_def = null;

                            m_tb_push_flag.setChecked(true);
                        } // end onClick
                    }, // end new OnClickListener()
                    new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only dismisses, so the toggle stays off and is sent as _bNoPush=1 on
                            // the next save.
                            m_app_mgr.m_dlg_def.dismiss();
                            m_app_mgr.m_dlg_def = null;
                        } // end onClick
                    } // end new OnClickListener
            ); // end m_app_mgr.onOpenAlert
        } // end if
    } // end onPushDeny

    private void onSendPartnerInfo(Message msg) {
        // When arg1 is 0, only the text from msg.obj is shown. No local state changes, so
        // in-memory slot edits remain unsaved.
        if (msg.arg1 == 0) {
            m_app_mgr.onOpenAlert(ActivitySetting.this, "알림", msg.obj.toString(), null);
        } else {
            // Slot i is stored under suffix i+1, the keys init reads, so the next visit restores
            // these values. lat and lon are written as strings for parseDouble.
            m_conf_mgr.set(getString(R.string.key_reg_addr_) + "1", m_type_reg_addr[0]);
            m_conf_mgr.set(getString(R.string.key_reg_lat_) + "1", "" + m_type_reg_lat[0]);
            m_conf_mgr.set(getString(R.string.key_reg_lon_)+"1", "" + m_type_reg_lon[0]);
            m_conf_mgr.set(getString(R.string.key_reg_depth1_)+"1", m_type_reg_depth1[0]);
            m_conf_mgr.set(getString(R.string.key_reg_depth2_)+"1", m_type_reg_depth2[0]);
            m_conf_mgr.set(getString(R.string.key_reg_depth3_)+"1", m_type_reg_depth3[0]);

            m_conf_mgr.set(getString(R.string.key_reg_addr_) + "2", m_type_reg_addr[1]);
            m_conf_mgr.set(getString(R.string.key_reg_lat_) + "2", "" + m_type_reg_lat[1]);
            m_conf_mgr.set(getString(R.string.key_reg_lon_)+"2", "" + m_type_reg_lon[1]);
            m_conf_mgr.set(getString(R.string.key_reg_depth1_)+"2", m_type_reg_depth1[1]);
            m_conf_mgr.set(getString(R.string.key_reg_depth2_)+"2", m_type_reg_depth2[1]);
            m_conf_mgr.set(getString(R.string.key_reg_depth3_)+"2", m_type_reg_depth3[1]);

            m_conf_mgr.set(getString(R.string.key_reg_addr_) + "3", m_type_reg_addr[2]);
            m_conf_mgr.set(getString(R.string.key_reg_lat_) + "3", "" + m_type_reg_lat[2]);
            m_conf_mgr.set(getString(R.string.key_reg_lon_)+"3", "" + m_type_reg_lon[2]);
            m_conf_mgr.set(getString(R.string.key_reg_depth1_)+"3", m_type_reg_depth1[2]);
            m_conf_mgr.set(getString(R.string.key_reg_depth2_)+"3", m_type_reg_depth2[2]);
            m_conf_mgr.set(getString(R.string.key_reg_depth3_)+"3", m_type_reg_depth3[2]);

            // Color codes go under the idx-based keys that init reads with a default of 0.
            m_conf_mgr.set("reg_loc_flag_new0", m_type_reg_loc[0]);
            m_conf_mgr.set("reg_loc_flag_new1", m_type_reg_loc[1]);
            m_conf_mgr.set("reg_loc_flag_new2", m_type_reg_loc[2]);

            // Stored in bNo form, the inverse of the toggles.
            m_data_mgr.m_obj_login.bNoSms  = !m_tb_sms_flag.isChecked();
            m_data_mgr.m_obj_login.bNoCall = !m_tb_call_flag.isChecked();
            m_data_mgr.m_obj_login.bNoPush = !m_tb_push_flag.isChecked();

            // The login object now reflects what the server accepted, so other screens see the
            // new type.
            m_data_mgr.m_obj_login.CType = m_n_ctype;

            m_app_mgr.onOpenAlert(ActivitySetting.this,
                    "알림", msg.obj.toString(),
                    new OnClickListener() {
                        public void onClick(View v) {
                            m_app_mgr.m_dlg_def.dismiss();
                            m_app_mgr.m_dlg_def = null;

                            // Once the user confirms, control moves to ActivityOrder through
                            // onChangeClearActivity.
                            m_app_mgr.onChangeClearActivity(ActivityOrder.class);
                        } // end onClick
                    }
            ); // end m_app_mgr.onOpenAlert
        } // end else
    } // end onSendPartnerInfo

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK fills a slot. A cancelled map screen leaves the arrays and texts as they
        // were, and other request codes do nothing here after the base call.
        switch (requestCode) {
            case REQUEST_CODE_BUSINESS:
                if (resultCode == RESULT_OK) {
                    onSetIntentMap(1, data);
                } // end if
                break; // end case

            case REQUEST_CODE_HOME:
                if (resultCode == RESULT_OK) {
                    onSetIntentMap(2, data);
                } // end if
                break; // end case

            case REQUEST_CODE_COMPANY:
                if (resultCode == RESULT_OK) {
                    onSetIntentMap(0, data);
                } // end if
                break; // end case
        } // end switch
    } // end onActivityResult

    private void onSetIntentMap(int nIndex, Intent data) {
        // YPOS is read as latitude and XPOS as longitude, each 0 when the extra is missing.
        double dbLat = data.getDoubleExtra("YPOS", 0);
        double dbLon = data.getDoubleExtra("XPOS", 0);
        String szMemo = data.getStringExtra("SMEMO");

        m_type_reg_addr[nIndex] = szMemo;
        m_type_reg_lat[nIndex] = dbLat;
        m_type_reg_lon[nIndex] = dbLon;
        // Region names come from m_data_mgr at the moment the result arrives, not from the intent.
        m_type_reg_depth1[nIndex] = m_data_mgr.m_region_1depth_name;
        m_type_reg_depth2[nIndex] = m_data_mgr.m_region_2depth_name;
        m_type_reg_depth3[nIndex] = m_data_mgr.m_region_3depth_name;

        // The visible text is updated as well, because the empty checks read it.
        m_tv_arr_map_addr[nIndex].setText(szMemo);
    } // end onSetIntentMap

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Ignore touches that fall outside the window bounds
        Rect dialogBounds = new Rect();
        // getHitRect gives the decor view's frame. A touch outside it returns false and reaches no
        // view.
        getWindow().getDecorView().getHitRect(dialogBounds);

        if (!dialogBounds.contains((int)event.getX(), (int)event.getY()))
            return false;

        return super.dispatchTouchEvent(event);
    } // end dispatchTouchEvent
} // end ActivitySetting
