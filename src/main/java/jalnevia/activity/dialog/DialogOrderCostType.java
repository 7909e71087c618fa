/*
 * Lets the user pick a fare tier (default, quick or quicken) and a payment method for an order,
 * then hands the choice back to the calling screen as an activity result. The base fare arrives in
 * the launching intent, and onInit hides the tiers and payment rows that the logged-in account
 * cannot use. When mileage is enabled, onInit also requests the mileage balance, and
 * onReceiveEvent stores it. Each button goes through onClick to onSetResult, which returns at once
 * for cash, asks for confirmation or card registration for card, or opens the mileage dialog,
 * whose answer comes back in onActivityResult. The chosen tier and method are kept in fields
 * because the card confirmation and the mileage result read them after onSetResult has returned.
 */
package jalnevia.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;
import jalnevia.activity.common.Util;
import jalnevia.activity.http.Procedure;

public class DialogOrderCostType extends BaseActivity implements OnClickListener {

    /**
     * Request code for the mileage dialog, matched in onActivityResult to tell its result apart
     * from any other launched screen.
     */
    private final int DLG_ORDER_MILEAGE_USE = 100;
    
    // 요금 설정
    private LinearLayout m_lay_def_money = null;         // 일반 > 돈
    private LinearLayout m_lay_def_card = null;          // 일반 > 카드
    private LinearLayout m_lay_def_mile = null;          // 일반 > 마일리지
    private Button  m_btn_def_money = null;        // 일반 > 돈 (텍스트 변경을 위한)
    
    private LinearLayout m_lay_quick_money = null;       // 퀵 > 돈
    private LinearLayout m_lay_quick_card = null;        // 퀵 > 카드
    private LinearLayout m_lay_quick_mile = null;        // 퀵 > 마일리지
    private Button  m_btn_quick_money = null;      // 퀵 > 돈 (텍스트 변경을 위한)
    
    private LinearLayout m_lay_quicken_money = null;     // 급행 > 돈
    private LinearLayout m_lay_quicken_card = null;      // 급행 > 카드
    private LinearLayout m_lay_quicken_mile = null;      // 급행 > 마일리지
    private Button  m_btn_quicken_money = null;    // 급행 > 돈 (텍스트 변경을 위한)
    
    // 강제 설정 시 보여지는 화면
    private LinearLayout m_lay_dlg_def = null;           // 강제 설정 > 기본 레이아웃
    private LinearLayout m_lay_quick_1 = null;           // 강제 설정 > 퀵1 레이아웃
    private LinearLayout m_lay_quick_2 = null;           // 강제 설정 > 퀵2 레이아웃
    private LinearLayout m_lay_alert = null;             // 강제 설정 > 문구 레이아웃
    
    /**
     * Tier-price icons whose drawables onSetCtype picks from the account's first quick amount.
     */
    private ImageView m_img_ctype1_pl = null;
    private ImageView m_img_ctype2_pl = null;
    private ImageView m_img_ctype1 = null;
    private ImageView m_img_ctype2 = null;

    /**
     * Base fare from the launching intent, before any quick or quicken surcharge; a value of 0
     * aborts the dialog in onInit.
     */
    private int m_n_cost = 0;
    private int m_n_hour = 0;
    /**
     * Set just before card registration is opened, so the next onResume knows to refresh card data
     * once and then clears it.
     */
    private boolean m_is_card_add = false;
    /**
     * Chosen tier: 0 default, 1 quick, 2 quicken, as passed by onClick.
     */
    private int m_n_cost_type = 0;
    /**
     * Chosen payment code: 0 cash, 1 mileage, 4 card; it is returned under the cupon-type key.
     */
    private int m_n_cupon_type = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_cost_type);

        setTitle("");

        onInit();
    }

    // 카드 등록 화면에서 돌아오면 카드 정보 다시 받기
    @Override
    public void onResume()
    {
        // onResume also runs on first start; the flag keeps the card refresh to the return from
        // registration only.
        super.onResume();
      if(m_is_card_add)
      {
          m_is_card_add = false;
          // onSendCardInfoGet is inherited, and the card data it fetches is what onSetResult reads
          // (BillKey, CardName) on the next card tap.
          onSendCardInfoGet();
      }
    }
    
    /**
     * 초기화
     */
    private void onInit() {
        m_n_cost = 0;
        Intent intent = getIntent();
        m_n_cost = intent.getIntExtra(getString(R.string.key_order_cost), 0);
        m_n_hour = intent.getIntExtra(getString(R.string.key_res_hour), 0);
        // A missing fare stops setup here, before any view is bound or listener attached, so the
        // only way out is the alert, which closes the activity.
        if(m_n_cost == 0) {
            m_app_mgr.onOpenAlert(this, "알림", "요금이 셋팅되지 않았습니다.", new OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_app_mgr.m_dlg_def.dismiss();
                    m_app_mgr.m_dlg_def = null;
                    DialogOrderCostType.this.finish();
                }
            });
            return;
        }
        
        // 레이아웃 연결
        m_lay_def_money = (LinearLayout)findViewById(R.id.lay_dlg_def_money);
        m_lay_def_card = (LinearLayout)findViewById(R.id.lay_dlg_def_card);
        m_lay_def_mile = (LinearLayout)findViewById(R.id.lay_dlg_def_mile);
        m_btn_def_money = (Button)findViewById(R.id.btn_dlg_def_money);
        
        m_lay_quick_money = (LinearLayout)findViewById(R.id.lay_dlg_quick_money);
        m_lay_quick_card = (LinearLayout)findViewById(R.id.lay_dlg_quick_card);
        m_lay_quick_mile = (LinearLayout)findViewById(R.id.lay_dlg_quick_mile);
        m_btn_quick_money = (Button)findViewById(R.id.btn_dlg_quick_money);
        
        m_lay_quicken_money = (LinearLayout)findViewById(R.id.lay_dlg_quicken_money);
        m_lay_quicken_card = (LinearLayout)findViewById(R.id.lay_dlg_quicken_card);
        m_lay_quicken_mile = (LinearLayout)findViewById(R.id.lay_dlg_quicken_mile);
        m_btn_quicken_money = (Button)findViewById(R.id.btn_dlg_quicken_money);
        
        m_lay_dlg_def = (LinearLayout)findViewById(R.id.lay_dlg_def);
        m_lay_quick_1 = (LinearLayout)findViewById(R.id.lay_dlg_quick_1);
        m_lay_quick_2 = (LinearLayout)findViewById(R.id.lay_dlg_quick_2);
        m_lay_alert = (LinearLayout)findViewById(R.id.lay_dlg_alert);
        
        m_img_ctype1 = (ImageView)findViewById(R.id.img_ctype1);
        m_img_ctype2 = (ImageView)findViewById(R.id.img_ctype2);
        m_img_ctype1_pl = (ImageView)findViewById(R.id.img_ctype1_pl);
        m_img_ctype2_pl = (ImageView)findViewById(R.id.img_ctype2_pl);
        
        // 퀵요금 설정 > 사용하지 않는 아이템 가리기
        onSetVisibleItem();
        
        // 퀵요금 금액 설정
        onSetCtype();
        
        // 레이아웃 클릭이벤트 걸기
        findViewById(R.id.btn_dlg_def_money).setOnClickListener(this);
        findViewById(R.id.btn_dlg_def_card).setOnClickListener(this);
        findViewById(R.id.btn_dlg_def_mile).setOnClickListener(this);
        
        findViewById(R.id.btn_dlg_quick_money).setOnClickListener(this);
        findViewById(R.id.btn_dlg_quick_card).setOnClickListener(this);
        findViewById(R.id.btn_dlg_quick_mile).setOnClickListener(this);
        
        findViewById(R.id.btn_dlg_quicken_money).setOnClickListener(this);
        findViewById(R.id.btn_dlg_quicken_card).setOnClickListener(this);
        findViewById(R.id.btn_dlg_quicken_mile).setOnClickListener(this);
        
        // 마일리지 정보 받아오기
        if(m_data_mgr.m_obj_login.bMileage) {
            // The answer is handled asynchronously in onReceiveEvent; without mileage support, no
            // request is sent and MileagePoint is left untouched.
            mHttp.send(Procedure.ie_NewApp_Mileage_Get, false, "_CustomerID="+m_data_mgr.m_obj_login.CustomerID);
        }
    }
    
    /**
     * 보여줘야 할 아이템 보여주기
     */
    private void onSetVisibleItem() {
        
        // The alert block starts hidden here and is never shown again by this class.
        m_lay_alert.setVisibility(View.GONE);
        
        // 설정되지 않은 퀵요금 항목 가리기
        int n_cnt = 0;
        // A quick amount of 0 means that tier is not offered, so its whole layout is removed;
        // n_cnt counts how many tiers were dropped this way.
        if(m_data_mgr.m_obj_login.nQuickMoney1==0) {
            n_cnt++;
            m_lay_quick_1.setVisibility(View.GONE);
        }
        if(m_data_mgr.m_obj_login.nQuickMoney2==0) {
            n_cnt++;
            m_lay_quick_2.setVisibility(View.GONE);
        }
        // Only when both quick tiers are gone is the default layout forced visible.
        if(n_cnt==2) {
          // 퀵요금이 모두 없으면 기본요금만 보여줌
          m_lay_dlg_def.setVisibility(View.VISIBLE);
          m_lay_alert.setVisibility(View.GONE);
        }
        
        
        // 마일리지 사용여부
        // 카드 사용여부
        int n_card_mile_cnt = 0;
        // Card and mileage rows are hidden for all three tiers together, so the tiers always offer
        // the same payment options.
        if(!m_data_mgr.m_obj_login.bCard) {
            m_lay_def_card.setVisibility(View.GONE);
            m_lay_quick_card.setVisibility(View.GONE);
            m_lay_quicken_card.setVisibility(View.GONE);
            n_card_mile_cnt++;
        }
        if(!m_data_mgr.m_obj_login.bMileage) {
            n_card_mile_cnt++;
            m_lay_def_mile.setVisibility(View.GONE);
            m_lay_quick_mile.setVisibility(View.GONE);
            m_lay_quicken_mile.setVisibility(View.GONE);
        }
        // With neither card nor mileage available, the cash button is the only choice in each
        // tier, so all three get the same general submit label.
        if(n_card_mile_cnt==2) {
            m_btn_def_money.setText("대리운전 접수하기");
            m_btn_quick_money.setText("대리운전 접수하기");
            m_btn_quicken_money.setText("대리운전 접수하기");
        }
    }
    
    /**
     * 대리 요금
     */
    private void onSetCtype() {
        // 3000원, 5000원 / 5000원, 10000원
        if(m_data_mgr.m_obj_login.nQuickMoney1==3000) {
            // Only the first quick amount is checked, and it also sets the second icon: 3000 gives
            // the 3000/5000 icons and 5000 gives 5000/10000. Any other value leaves the layout's
            // own drawables.
            m_img_ctype1.setBackgroundResource(R.drawable.ico_ctype_n03_1);
            m_img_ctype2.setBackgroundResource(R.drawable.ico_ctype_n05_1);
            m_img_ctype1_pl.setBackgroundResource(R.drawable.ico_ctype_n03pl);
            m_img_ctype2_pl.setBackgroundResource(R.drawable.ico_ctype_n05pl);
        } else if(m_data_mgr.m_obj_login.nQuickMoney1==5000) {
            m_img_ctype1.setBackgroundResource(R.drawable.ico_ctype_n05_1);
            m_img_ctype2.setBackgroundResource(R.drawable.ico_ctype_n10_1);
            m_img_ctype1_pl.setBackgroundResource(R.drawable.ico_ctype_n05pl);
            m_img_ctype2_pl.setBackgroundResource(R.drawable.ico_ctype_n10pl);
        }
    }
    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {

        // EVENT_PUSH is consumed here without action, so it never reaches BaseActivity; every
        // procedure not named falls through to the base handler.
        switch (procedure) {
            case EVENT_PUSH:
                break;
            case ie_NewApp_Mileage_Get:
                // The balance arrives in arg1 and is written to the shared login object, where
                // other screens such as the mileage dialog can read it.
                m_data_mgr.m_obj_login.MileagePoint = msg.arg1;
                break;

          default:
            super.onReceiveEvent(msg, procedure);
            break;
        }
    }

    @Override
    public void onClick(View v)
    {
        // Each button maps to an onSetResult(tier, payment) pair; any other id is passed up to
        // BaseActivity.
        switch(v.getId())
        {
            case R.id.btn_dlg_def_money:    // 일반 돈
                onSetResult(0, 0);
                break;
            case R.id.btn_dlg_def_card:     // 일반 카드
                onSetResult(0, 4);
                break;
            case R.id.btn_dlg_def_mile:     // 일반 마일리지
                onSetResult(0, 1);
                break;
                
            case R.id.btn_dlg_quick_money:  // 퀵 돈
                onSetResult(1, 0);
                break;
            case R.id.btn_dlg_quick_card:   // 퀵 카드
                onSetResult(1, 4);
                break;
            case R.id.btn_dlg_quick_mile:   // 퀵 마일리지
                onSetResult(1, 1);
                break;
                
            case R.id.btn_dlg_quicken_money:    // 급행 돈
                onSetResult(2, 0);
                break;
            case R.id.btn_dlg_quicken_card:     // 급행 카드
                onSetResult(2, 4);
                break;
            case R.id.btn_dlg_quicken_mile:     // 급행 마일리지
                onSetResult(2, 1);
                break;
                
            default:
                super.onClick(v);
                break;
        }
    }
    
    /**
     * Every button ends here; it fills in or completes the result, depending on the payment code.
     */
    private void onSetResult(int n_cost_type, int n_cupon_type)
    {
        m_n_cost_type = n_cost_type;
        m_n_cupon_type = n_cupon_type;
        
        // This sum is used only on the mileage path. For example, a base fare of 20000 with quick
        // amount 3000 sends 23000 to the mileage dialog, while the returned result carries tier
        // codes, not amounts.
        int n_cost = m_n_cost;
        if(n_cost_type==1) {
            n_cost += m_data_mgr.m_obj_login.nQuickMoney1;
        } else if(n_cost_type==2) {
            n_cost += m_data_mgr.m_obj_login.nQuickMoney2;
        }
        
        // 포인트 사용 여부
        if(n_cupon_type==1) {
            // The activity stays open; it finishes only when onActivityResult receives RESULT_OK
            // for this request.
            Intent intent = new Intent(this, DialogOrderMileageUse.class);
            intent.putExtra(getString(R.string.key_order_fee), n_cost);
            startActivityForResult(intent, DLG_ORDER_MILEAGE_USE);
        }
        else if(n_cupon_type==4)     // 카드 사용 설정 일 경우 카드 사용에 대한 셋팅 해주기
        {
            // 등록된 카드가 없으면 카드 등록 안내
            if(m_data_mgr.m_obj_login.BillKey.equals(""))
            {
                // Only the register button has a listener here; pressing it sets m_is_card_add
                // before the card screen opens, so onResume refreshes card data when the user
                // returns.
                m_app_mgr.onOpenAlert(this, "알림", "카드를 등록하셔야 사용 가능합니다. 등록하시겠습니까?\n(별도 금액은 청구하지 않습니다.)", "닫기", "등록", null, new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_app_mgr.m_dlg_def!=null)
                        {
                            m_app_mgr.m_dlg_def.dismiss();
                            m_app_mgr.m_dlg_def = null;
                        }
                        
                        m_is_card_add = true;
                        m_app_mgr.onCardUpdate(DialogOrderCostType.this, Util.onGetDate("yyyyMMddHHmmss"), "");
                    }
                });
            }
            // 이미 카드 셋팅이 되어 있으면 팝업만 띄워주고 결제
            else
            {
                // The close button finishes without setResult, so the caller receives the
                // platform's default cancelled result.
                m_app_mgr.onOpenAlert(this, "카드 정보 확인", m_data_mgr.m_obj_login.CardName+"\n카드로 접수 합니다.", "닫기", "접수", new OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        m_app_mgr.onCloseAlert();
                        finish();
                    }
                }, new OnClickListener()
                {
                    @Override
                    public void onClick(View v) {
                        // Inside the listener, the chosen tier and payment are read from the
                        // fields stored at the top of onSetResult; a card payment always returns 0
                        // as the mileage amount.
                        Intent intent = new Intent();
                        intent.putExtra(getString(R.string.key_cost_type), m_n_cost_type);
                        intent.putExtra(getString(R.string.key_cupon_type), m_n_cupon_type);
                        intent.putExtra(getString(R.string.key_cupon_money), 0);
                        DialogOrderCostType.this.setResult(RESULT_OK, intent);
                        m_app_mgr.onCloseAlert();
                        finish();
                    }
                });
            }
        }
        else
        {
            // Cash needs no further step, so the result is built and returned at once with a
            // mileage amount of 0.
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.key_cost_type), n_cost_type);
            intent.putExtra(getString(R.string.key_cupon_type), n_cupon_type);
            intent.putExtra(getString(R.string.key_cupon_money), 0);
            setResult(RESULT_OK, intent);
            finish();
        }
    }
    
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // Cancelling the mileage dialog returns here without finishing, so this dialog stays open
        // for another choice.
        if(resultCode != RESULT_OK)
            return;

        switch (requestCode) {
            case DLG_ORDER_MILEAGE_USE:
                if(resultCode == RESULT_OK) {
                    Intent intentOut = new Intent();
                    intentOut.putExtra(getString(R.string.key_cost_type), m_n_cost_type);
                    intentOut.putExtra(getString(R.string.key_cupon_type), m_n_cupon_type);
                    // The mileage dialog is expected to put the amount to use under "MileageUse";
                    // if it is absent, 0 is sent back.
                    intentOut.putExtra(getString(R.string.key_cupon_money), intent.getIntExtra("MileageUse", 0));
                    setResult(RESULT_OK, intentOut);
                    finish();
                }
                break;
            default:
                return;
        }

        // Reached only from the mileage case, after finish has been requested; all other request
        // codes return earlier without calling the base class.
        super.onActivityResult(requestCode, resultCode, intent);

    }
}
