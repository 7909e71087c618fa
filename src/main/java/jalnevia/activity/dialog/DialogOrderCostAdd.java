/*
 * Shows a fare dialog where the user adds an extra amount, in steps of 1000, to a base fare passed
 * in the launching Intent, then picks money, mileage or card payment. Money, and card with a
 * stored bill key, go through a cost confirmation dialog before returning RESULT_OK with the
 * payment type and extra amount. Mileage opens DialogOrderMileageUse and relays its result from
 * onActivityResult. m_n_add_cost is shared by the plus and minus handler and every result path. A
 * card choice without a bill key starts card registration, and onResume fetches card info when the
 * user returns.
 */
package jalnevia.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;
import jalnevia.activity.common.Util;
import jalnevia.activity.http.Procedure;

public class DialogOrderCostAdd extends BaseActivity implements View.OnClickListener {
    /**
     * Step for the plus and minus buttons: each press changes the extra amount by this many won.
     */
    private int m_set_def_cost = 1000;
    /**
     * Request code that onActivityResult matches to recognise the mileage dialog's answer.
     */
    private final int DLG_ORDER_MILEAGE_USE = 100;
    private TextView m_tv_set_cost = null;
    private Button
    m_btn_add_money = null,
    m_btn_add_card = null,
    m_btn_add_mile = null;

    private LinearLayout
        m_lay_dlg_add_money = null,
        m_lay_dlg_add_card = null,
        m_lay_dlg_add_mile = null;
    private Button m_btn_progress_plus = null, m_btn_progress_minus = null;
    private int m_n_cost = 0, m_n_hour = 0;
    /**
     * Set just before card registration starts, so that the next onResume, run when the user comes
     * back, fetches card info once and clears the flag.
     */
    private boolean m_is_card_add = false;
    private int m_n_cost_type = 0;
    /**
     * Payment choice kept between onSetResult and onActivityResult: 0 money, 1 mileage, 4 card.
     */
    private int m_n_cupon_type = 0;
    /**
     * Extra amount added to the base fare. It starts at 0 and changes only through onSetCost.
     */
    private int m_n_add_cost = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_cost_add);
        setTitle("");
        onInit();
    }

    @Override
    public void onResume() {
        super.onResume();

        if(m_is_card_add) {
            m_is_card_add = false;
            onSendCardInfoGet();
        }
    }

    private void onInit() {
        m_n_cost = 0;
        Intent intent = getIntent();
        // A missing extra gives 0, which the check below treats as a fare that was never set.
        m_n_cost = intent.getIntExtra(getString(R.string.key_order_cost), 0);
        m_n_hour = intent.getIntExtra(getString(R.string.key_res_hour), 0);
        // With no fare, no views are looked up and no listeners are attached, so the alert's
        // button, which finishes the activity, is the only way out.
        if(m_n_cost == 0) {
            m_app_mgr.onOpenAlert(this, "알림", "요금이 세팅되지 않았습니다.", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    m_app_mgr.m_dlg_def.dismiss();
                    m_app_mgr.m_dlg_def = null;
                    finish();
                }
            });
        } else {
            m_lay_dlg_add_money = (LinearLayout)findViewById(R.id.lay_dlg_add_money);
            m_lay_dlg_add_card = (LinearLayout)findViewById(R.id.lay_dlg_add_card);
            m_lay_dlg_add_mile = (LinearLayout)findViewById(R.id.lay_dlg_add_mile);

            m_btn_add_money = (Button) findViewById(R.id.btn_dlg_add_money);
            m_btn_add_card = (Button)findViewById(R.id.btn_dlg_add_card);
            m_btn_add_mile = (Button)findViewById(R.id.btn_dlg_add_mile);

            m_btn_progress_plus = (Button) findViewById(R.id.btn_progress_plus);
            m_btn_progress_minus = (Button) findViewById(R.id.btn_progress_minus);
            m_tv_set_cost = (TextView)findViewById(R.id.tv_progress_set_cost);

            // Must run after the layouts and the money button are looked up, because it hides and
            // relabels them.
            onSetVisibleItem();

            findViewById(R.id.btn_dlg_add_money).setOnClickListener(this);
            findViewById(R.id.btn_dlg_add_card).setOnClickListener(this);
            findViewById(R.id.btn_dlg_add_mile).setOnClickListener(this);

            findViewById(R.id.btn_progress_plus).setOnClickListener(this);
            findViewById(R.id.btn_progress_minus).setOnClickListener(this);

            // Only members with mileage enabled request their current points. The reply arrives in
            // onReceiveEvent.
            if(m_data_mgr.m_obj_login.bMileage) mHttp.send(Procedure.ie_NewApp_Mileage_Get, false, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID);
        }
    }

    private void onSetVisibleItem() {
        int n_cnt = 0;
        // n_cnt counts hidden payment options. When both card and mileage are hidden, only money
        // is left, so its button is relabelled as the plain order action.
        if(!m_data_mgr.m_obj_login.bCard) {
            n_cnt++;
            m_lay_dlg_add_card.setVisibility(View.GONE);
        }
        if(!m_data_mgr.m_obj_login.bMileage) {
            n_cnt++;
            m_lay_dlg_add_mile.setVisibility(View.GONE);
        }
        if(n_cnt == 2) m_btn_add_money.setText("대리운전 접수하기");
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {
        switch (procedure) {
            case EVENT_PUSH: break;
            // The point balance arrives in arg1 and is stored on the shared login object.
            case ie_NewApp_Mileage_Get: m_data_mgr.m_obj_login.MileagePoint = msg.arg1; break;
            default:
                super.onReceiveEvent(msg, procedure);
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dlg_add_money: onSetResult(0); break;
            case R.id.btn_dlg_add_mile: onSetResult(1); break;
            case R.id.btn_dlg_add_card: onSetResult(4); break;
            case R.id.btn_progress_plus: onSetCost(m_set_def_cost); break;
            case R.id.btn_progress_minus: onSetCost(m_set_def_cost * -1); break;
            default: super.onClick(v); break;
        }
    }

    private void onSetResult(int n_cupon_type) {
        m_n_cupon_type = n_cupon_type;
        // Example: a base fare of 15000 with two plus presses gives 15000 + 2000 = 17000. This is
        // the total shown in the confirmation and passed to the mileage dialog.
        int n_total_cost = m_n_cost + m_n_add_cost;
        if(n_cupon_type == 1) { // 마일리지 선택
            Intent intent = new Intent(this, DialogOrderMileageUse.class);
            intent.putExtra(getString(R.string.key_order_fee), n_total_cost);
            // Returns without setting a result. The answer is built in onActivityResult once the
            // mileage dialog closes with RESULT_OK.
            startActivityForResult(intent, DLG_ORDER_MILEAGE_USE);
            return;
        } else if(n_cupon_type == 4){ // 빌키가 없을 경우
            // A card choice with no stored bill key offers registration and returns nothing. With
            // a key, it falls through to the same confirmation used for money.
            if(m_data_mgr.m_obj_login.BillKey.equals("")) {
                m_app_mgr.onOpenAlert(this, "알림", "카드를 등록하셔야 사용 가능합니다. 등록하시겠습니까?\n(별도 금액은 청구하지 않습니다.)", "닫기", "등록", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_app_mgr.m_dlg_def != null) {
                            m_app_mgr.m_dlg_def.dismiss();
                            m_app_mgr.m_dlg_def = null;
                        }
                        m_is_card_add = true;
                        m_app_mgr.onCardUpdate(DialogOrderCostAdd.this, Util.onGetDate("yyyyMMddHHmmss"), "");
                    }
                });
                return;
            }

        }

        // Final so that the confirm listener can return it. The activity finishes only when that
        // button is pressed.
        final Intent intent = new Intent();
        intent.putExtra(getString(R.string.key_cupon_type), n_cupon_type);
        intent.putExtra(getString(R.string.key_add_money), m_n_add_cost);
        m_app_mgr.onOpenCostCheck(this, "알림", "기본요금 " + m_n_cost + "원\n추가요금 " + m_n_add_cost + "원\n총 "+n_total_cost+"원으로\n접수하시겠습니까?", "취소", "확인", null, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (m_app_mgr.m_dlg_cost_check != null) {
                    m_app_mgr.m_dlg_cost_check.dismiss();
                    m_app_mgr.m_dlg_cost_check = null;
                }

                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }



    private void onSetCost(int n_pay) {
        // Minus is ignored at 0, so the extra amount cannot go below zero from 0. Trace: 0, plus →
        // 1000, minus → 0, minus → stays 0.
        if(m_n_add_cost == 0 && n_pay < 0) return;
        m_n_add_cost += n_pay;
        m_tv_set_cost.setText(m_n_add_cost + "원");
    }





    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK are ignored, which leaves this dialog open so the user can choose
        // again.
        if(resultCode != RESULT_OK) return;

        switch (requestCode) {
            case DLG_ORDER_MILEAGE_USE:
                if(resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.key_cupon_type), m_n_cupon_type);
                    intent.putExtra(getString(R.string.key_add_money), m_n_add_cost);
                    // Mileage amount chosen in the child dialog, or 0 when the extra is absent.
                    intent.putExtra(getString(R.string.key_cupon_money), data.getIntExtra("MileageUse",0));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

}
