/*
 * Activity that lets the user raise an order's extra charge in steps of 1,000 and submit it.
 * onInit reads the current extra charge, the fee, the coupon money and the full-mileage setting
 * from the intent and starts a mileage request; the reply is stored in the login data. The plus
 * and minus buttons change a delta from the original charge. Confirming opens an alert whose OK
 * handler works out the new charge and coupon amount, sends the edit request and finishes.
 */
package jalnevia.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;
import jalnevia.activity.http.Procedure;

/**
 * 추가요금 설정 기능.
 * 
 * @title DialogListCostAdd.java
 * 
 */
public class DialogListCostAdd extends BaseActivity implements View.OnClickListener {

	/**
	 * Step size for the plus and minus buttons; minus uses the negated value.
	 */
	private int				m_set_def_cost	= 1000;
	private TextView		m_tv_set_cost	= null;
	private Button			m_btn_left		= null;
	private Button			m_btn_right		= null;
	private Button			m_btn_progress_plus		= null;
	private Button			m_btn_progress_minus	= null;
	/**
	 * Holds the extra charge the order had on entry; it is not changed afterwards.
	 */
	private int				m_n_cost		= 0;
	private int				m_n_hour		= 0;
	private boolean			m_is_card_add	= false;
	private int				m_n_cost_type	= 0;
	private int				m_n_cupon_type	= 0;
	private TextView		m_tv_fix_cost	= null;
	private TextView		m_tv_precent_cost = null;
	/**
	 * Read from the intent, then reset to 0 in onInit; from then on it is the change from the
	 * original charge.
	 */
	private int				m_n_add_cost	= 0;
	private int				m_n_order_id	= 0;
	private int				m_n_cupon_money = 0;
	/**
	 * Fee plus original charge plus current delta, shown in tv_progress_fix_cost.
	 */
	private int				m_n_base_add	= 0;
	private int 			fee_order = 0;
	private int				edit_type = 1;
	private String			m_b_use_full_mile = "";
	private int				m_b_use_full_mile_add = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_list_cost_add);
		setTitle("");

		onInit();
	}

	@Override
	public void onResume() {
		super.onResume();

		if (m_is_card_add == true) {
			m_is_card_add = false;
			onSendCardInfoGet();
		}
	}

	private void onInit() {
		Intent intent = getIntent();
		m_n_add_cost = intent.getIntExtra(getString(R.string.key_add_money), 0);
		m_n_cost = m_n_add_cost;
		edit_type = intent.getIntExtra("key_edit_type", 1);
		m_n_order_id = intent.getIntExtra(getString(R.string.key_order_id), 0);
		fee_order = intent.getIntExtra("key_fee", 0);
		m_n_cupon_money = intent.getIntExtra(getString(R.string.key_cupon_money), 0);
		// Must be present, because onSetResult calls equals on it directly.
		m_b_use_full_mile = intent.getStringExtra(getString(R.string.key_full_mile));

		m_btn_progress_plus = (Button) findViewById(R.id.btn_progress_plus);
		m_btn_progress_minus = (Button) findViewById(R.id.btn_progress_minus);
		m_btn_left = (Button) findViewById(R.id.btn_dlg_left);
		m_btn_right = (Button) findViewById(R.id.btn_dlg_right);
		m_tv_set_cost = (TextView) findViewById(R.id.tv_progress_set_cost);
		m_tv_precent_cost = (TextView) findViewById(R.id.tv_progress_precent_cost);
		m_tv_fix_cost = (TextView) findViewById(R.id.tv_progress_fix_cost);

		findViewById(R.id.btn_progress_plus).setOnClickListener(this);
		findViewById(R.id.btn_progress_minus).setOnClickListener(this);
		findViewById(R.id.btn_dlg_left).setOnClickListener(this);
		findViewById(R.id.btn_dlg_right).setOnClickListener(this);

		m_tv_set_cost.setText("0원");
		// Example: fee 10,000 and extra charge 2,000 give 12,000, shown as "12,000원" in both
		// totals, while the delta starts at "0원".
		m_n_base_add = fee_order+m_n_add_cost;
		String cost = String.format("%,d원", m_n_base_add);
		m_tv_precent_cost.setText(cost);
		m_tv_fix_cost.setText(cost);
		m_n_add_cost = 0;

		// The reply is handled in onReceiveEvent and stored in MileagePoint, which the confirm
		// handler reads.
		getMileage();

	}

    @Override
    public void onReceiveEvent(Message msg, Procedure procedure) {

        switch (procedure) {

            case EVENT_PUSH:
            {
            }
            // A push event is consumed here and not passed to the superclass.
            break;
            case ie_NewApp_Mileage_Get:
            {
                // arg1 carries the customer's mileage balance.
                m_data_mgr.m_obj_login.MileagePoint = msg.arg1;
            }
            break;
            default:
                super.onReceiveEvent(msg, procedure);
                break;
        }
    }
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_dlg_left: {
				finish();
				break;
			}
			case R.id.btn_dlg_right: {
				onSetResult();
				break;
			}
			case R.id.btn_progress_minus: {
				onSetCost(m_set_def_cost * -1);
				break;
			}
			case R.id.btn_progress_plus: {
				onSetCost(m_set_def_cost);
				break;
			}
			default: {
				super.onClick(v);
				break;
			}
		}
	}

	private void onSetResult() {

		int total_cost = m_n_add_cost + m_n_base_add;
		// With full mileage on and coupon money not below the total, coupon money is reset to the
		// new absolute charge (delta plus original).
		if(total_cost <= m_n_cupon_money && m_n_cupon_money >= 0 && m_b_use_full_mile.equals("True")){
			m_n_cupon_money = m_n_add_cost + m_n_cost;
		}

		// The cancel button gets a null listener; only the confirm handler does any work.
		m_app_mgr.onOpenAlert(DialogListCostAdd.this, "알림", "추가요금을 " + m_n_add_cost + "원으로 바꾸시겠습니까?", "취소", "확인",
				null, new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Turns the delta into the new absolute charge. Example: original 2,000
						// plus two steps gives 4,000, which is sent as _CostAdd.
						m_n_add_cost = m_n_add_cost + m_n_cost;

                        if(m_b_use_full_mile.equals("True")){

                            // The left side equals the delta; when it exceeds the balance, only
                            // the available mileage is added to the coupon money and full-mileage
                            // use is sent as 0.
                            if(m_n_add_cost - m_n_cost > m_data_mgr.m_obj_login.MileagePoint) {

								Toast toast =Toast.makeText(m_app_mgr.getActivity(), "보유 마일리지가 부족합니다. 부족분은 현금으로 결제 바랍니다.", Toast.LENGTH_LONG);
								toast.show();

								m_n_cupon_money = m_n_cupon_money + m_data_mgr.m_obj_login.MileagePoint;
								m_b_use_full_mile_add = 0;
                            }else {
								m_n_cupon_money = m_n_base_add;
								m_b_use_full_mile_add = 1;
							}
                        }else{

							m_b_use_full_mile_add = 0;
							if(m_n_cupon_money > m_n_base_add){
								// This caps coupon money at m_n_base_add. Example: 15,000 against
								// a base of 14,000 becomes 14,000.
								m_n_cupon_money = m_n_cupon_money - (m_n_cupon_money-m_n_base_add);
							}
						}

						m_http_mgr.send(Procedure.ie_NewApp_CostAddEdit4, false, "_CoID=" + m_data_mgr.m_obj_login.CoID, "_OrderID=" + m_n_order_id, "_CostAdd=" + m_n_add_cost, "_EditType=" + edit_type, "_CuponMoney=" + m_n_cupon_money, "_bUseFullMile=" + m_b_use_full_mile_add);
						// Clears the shared alert reference after dismissing it, so later code
						// does not reuse a closed dialog.
						if (m_app_mgr.m_dlg_def != null) {
							m_app_mgr.m_dlg_def.dismiss();
							m_app_mgr.m_dlg_def = null;
						}

						finish();
					}
				});
	}

	private void onSetCost(int n_add) {
		// The delta cannot go below 0; from 0, minus is ignored, and from 1,000 it can step back
		// to 0.
		if (m_n_add_cost == 0 && n_add < 0)
			return;
		
		m_n_add_cost = m_n_add_cost + n_add;

		m_tv_set_cost.setText((m_n_add_cost) + "원");
		
		// The base total moves by the same step, so the fixed-cost label stays fee plus original
		// charge plus delta.
		m_n_base_add = m_n_base_add + n_add;

		String cost = String.format("%,d원", m_n_base_add);
		m_tv_fix_cost.setText(cost);
	}

	private void getMileage(){

		mHttp.send(Procedure.ie_NewApp_Mileage_Get, false, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID);

	}
}
