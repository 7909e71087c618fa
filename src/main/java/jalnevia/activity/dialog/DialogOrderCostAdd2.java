/*
 * Shows a fare dialog with the distance, base fare, extra amount and running total, lets the user
 * raise or lower the extra in steps of 1000, and offers money, mileage or card payment. Money
 * returns RESULT_OK at once. Card shows the stored card's name and returns on its accept button,
 * or starts card registration when no bill key exists. Mileage opens DialogOrderMileageUse and
 * relays the used and full mileage from onActivityResult. m_n_add_cost is shared by the step
 * buttons and every result path, and m_is_card_add links the registration flow to the next
 * onResume.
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

public class DialogOrderCostAdd2 extends BaseActivity implements View.OnClickListener {
    /**
     * Request code that onActivityResult matches to recognise the mileage dialog's answer.
     */
    private final int DLG_ORDER_MILEAGE_USE = 100;
    /**
     * Step for the plus and minus buttons, in won.
     */
    private int m_set_def_cost = 1000;
    /**
     * Distance text from the launching Intent, shown unchanged. getStringExtra gives null when the
     * extra is absent.
     */
    private String m_distance = "";
    private int m_n_cost = 0, m_n_hour = 0;
    /**
     * Set when card registration starts, so that the next onResume fetches card info once and
     * clears the flag.
     */
    private boolean m_is_card_add = false;

    private LinearLayout m_lay_def_card = null, m_lay_def_mile = null;
    private Button m_btn_def_money = null;
    private TextView m_tv_type_distance = null, m_tv_type_fee = null;
    private TextView m_tv_type_set_cost = null, m_tv_type_total_cost = null;
    private Button m_btn_type_plus = null, m_btn_type_minus = null;
    /**
     * Alert layout that onSetVisibleItem always hides.
     */
    private LinearLayout m_lay_alert = null;

    /**
     * Payment choice kept for onActivityResult: 0 money, 1 mileage, 4 card.
     */
    private int m_n_cupon_type = 0;
    /**
     * Extra amount added to the base fare. It starts at 0 and changes only through onSetCost.
     */
    private int m_n_add_cost = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_order_cost_add2);
        setTitle("");
        onInit();
    }

    private void onInit() {
        m_n_cost = 0;
        Intent intent = getIntent();
        m_distance = intent.getStringExtra(getString(R.string.key_distance));
        // A missing extra gives 0, which the check below treats as an unset fare. In that case the
        // alert's button finishes the activity, and no views are wired.
        m_n_cost = intent.getIntExtra(getString(R.string.key_order_cost), 0);
        m_n_hour = intent.getIntExtra(getString(R.string.key_res_hour), 0);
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
            m_lay_def_card = (LinearLayout)findViewById(R.id.lay_dlg_def_card);
            m_lay_def_mile = (LinearLayout)findViewById(R.id.lay_dlg_def_mile);

            m_btn_def_money = (Button) findViewById(R.id.btn_dlg_def_money);

            m_tv_type_distance = (TextView)findViewById(R.id.tv_type_distance);

            m_tv_type_fee = (TextView)findViewById(R.id.tv_type_fee);
            m_tv_type_set_cost = (TextView)findViewById(R.id.tv_type_set_cost);
            m_tv_type_total_cost = (TextView)findViewById(R.id.tv_type_total_cost);
            m_btn_type_plus = (Button) findViewById(R.id.btn_type_plus);
            m_btn_type_minus = (Button) findViewById(R.id.btn_type_minus);

            m_lay_alert = (LinearLayout)findViewById(R.id.lay_dlg_alert);

            m_tv_type_distance.setText(m_distance);

            m_tv_type_fee.setText(m_n_cost+" 원");
            // m_n_add_cost is still 0 here, so the extra field keeps its layout text and the total
            // equals the base fare. For example, a base of 20000 shows a total of 20000원.
            if(m_n_add_cost > 0) m_tv_type_set_cost.setText(m_n_add_cost+" 원");
            m_tv_type_total_cost.setText((m_n_cost + m_n_add_cost)+"원");

            // Must run after the layouts, the money button and the alert layout are looked up,
            // because it hides or relabels them.
            onSetVisibleItem();

            findViewById(R.id.btn_dlg_def_money).setOnClickListener(this);
            findViewById(R.id.btn_dlg_def_card).setOnClickListener(this);
            findViewById(R.id.btn_dlg_def_mile).setOnClickListener(this);

            findViewById(R.id.btn_type_minus).setOnClickListener(this);
            findViewById(R.id.btn_type_plus).setOnClickListener(this);

            // Points are requested only when mileage is enabled. The reply is handled in
            // onReceiveEvent.
            if(m_data_mgr.m_obj_login.bMileage) mHttp.send(Procedure.ie_NewApp_Mileage_Get, false, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID);
        }
    }

    private void onSetVisibleItem() {
        m_lay_alert.setVisibility(View.GONE);
        int n_cnt = 0;
        // n_cnt counts hidden options. With both card and mileage hidden, the money button is
        // relabelled as the plain order action.
        if(!m_data_mgr.m_obj_login.bCard) {
            n_cnt++;
            m_lay_def_card.setVisibility(View.GONE);
        }
        if(!m_data_mgr.m_obj_login.bMileage) {
            n_cnt++;
            m_lay_def_mile.setVisibility(View.GONE);
        }
        if(n_cnt == 2) m_btn_def_money.setText("대리운전 접수하기");
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs once after returning from card registration, then clears the flag so later resumes
        // skip the fetch.
        if(m_is_card_add) {
            m_is_card_add = false;
            onSendCardInfoGet();
        }
    }

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {
        switch (procedure) {
            case EVENT_PUSH: break;
            // Stores the point balance delivered in arg1 on the shared login object.
            case ie_NewApp_Mileage_Get: m_data_mgr.m_obj_login.MileagePoint = msg.arg1; break;
            default:
                super.onReceiveEvent(msg, procedure);
                break;
        }
    }

    private void onSetResult(int n_cupon_type) {

        m_n_cupon_type = n_cupon_type;
        if(n_cupon_type == 1) { // 마일리지 선택
            Intent intent = new Intent(this, DialogOrderMileageUse.class);
            // Passes the base fare plus the extra, for example 20000 + 3000 = 23000. The result is
            // handled in onActivityResult.
            intent.putExtra(getString(R.string.key_order_fee), (m_n_cost + m_n_add_cost));
            startActivityForResult(intent, DLG_ORDER_MILEAGE_USE);
        } else if(n_cupon_type == 4){ // 빌키가 없을 경우
            // With no bill key, registration is offered instead and no result is set.
            if(m_data_mgr.m_obj_login.BillKey.equals("")) {
                m_app_mgr.onOpenAlert(this, "알림", "카드를 등록하셔야 사용 가능합니다. 등록하시겠습니까?\n(별도 금액은 청구하지 않습니다.)", "닫기", "등록", null, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(m_app_mgr.m_dlg_def != null) {
                            m_app_mgr.m_dlg_def.dismiss();
                            m_app_mgr.m_dlg_def = null;
                        }
                        m_is_card_add = true;
                        m_app_mgr.onCardUpdate(DialogOrderCostAdd2.this, Util.onGetDate("yyyyMMddHHmmss"), "");
                    }
                });
            } else {
                // With a bill key, the card name is shown. Close finishes without setResult, so
                // the caller gets RESULT_CANCELED. Accept returns the card result.
                m_app_mgr.onOpenAlert(this, "카드 정보 확인",
                        m_data_mgr.m_obj_login.CardName + "\n카드로 접수 합니다.",
                        "닫기", "접수", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                m_app_mgr.onCloseAlert();
                                finish();
                            }
                        }, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent();
                                // Card type is written as the literal 4, which is the value
                                // n_cupon_type holds on this path.
                                intent.putExtra(getString(R.string.key_cupon_type), 4);
                                intent.putExtra(getString(R.string.key_add_money), m_n_add_cost);
                                setResult(RESULT_OK, intent);
                                m_app_mgr.onCloseAlert();
                                finish();
                            }
                        });
            }

        } else {
            // Any other type, here 0 for money, returns immediately with no confirmation step.
            Intent intent = new Intent();
            intent.putExtra(getString(R.string.key_cupon_type), n_cupon_type);
            intent.putExtra(getString(R.string.key_add_money), m_n_add_cost);
            setResult(RESULT_OK, intent);
            finish();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_dlg_def_money: onSetResult(0); break;
            case R.id.btn_dlg_def_mile: onSetResult(1); break;
            case R.id.btn_dlg_def_card: onSetResult(4); break;
            case R.id.btn_type_plus: onSetCost(m_set_def_cost); break;
            case R.id.btn_type_minus: onSetCost(m_set_def_cost * -1); break;
            default: super.onClick(v); break;
        }
    }

    private void onSetCost(int n_pay) {
        // Minus is ignored when the extra is 0 or less. Both texts are updated so the total
        // follows. Example: with a base of 20000, two plus presses give an extra of 2000 and a
        // total of 22000; two minus presses then reach 0, and a further minus is ignored.
        if(m_n_add_cost <= 0 && n_pay < 0) return;
        m_n_add_cost += n_pay;
        m_tv_type_set_cost.setText(m_n_add_cost + " 원");
        m_tv_type_total_cost.setText((m_n_cost + m_n_add_cost) + " 원");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than OK leave this dialog open so the user can choose again.
        if(resultCode != RESULT_OK) return;

        switch (requestCode) {
            case DLG_ORDER_MILEAGE_USE:
                if(resultCode == RESULT_OK) {
                    Intent intent = new Intent();
                    intent.putExtra(getString(R.string.key_cupon_type), m_n_cupon_type);
                    intent.putExtra(getString(R.string.key_add_money), m_n_add_cost);
                    // Used and full mileage come from the child dialog's extras and default to 0
                    // when absent.
                    intent.putExtra(getString(R.string.key_cupon_money), data.getIntExtra("MileageUse",0));
                    intent.putExtra(getString(R.string.key_full_mile), data.getIntExtra("FullMileage",0));
                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
        // Reached for any OK result, including after finish has been called above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
