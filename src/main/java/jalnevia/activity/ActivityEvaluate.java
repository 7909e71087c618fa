/*
 * Asks the user to rate the driver of the most recent order in the shared evaluation list and
 * posts the rating to the server. The confirm and cancel buttons both send the same evaluation
 * procedure: confirm sends the chosen ratings and the memo, and cancel sends zeros. Pressing back
 * sends it with order id 0. The server reply comes back through onReceiveEvent, which shows it as
 * a toast and closes the screen.
 */
package jalnevia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import jalnevia.activity.http.Procedure;

public class ActivityEvaluate extends BaseActivity implements
		View.OnClickListener{
	private RadioGroup m_rg = null;
	private RadioGroup m_rg_allocation = null;
	private Button m_ok = null;
	private Button m_cancel = null;
	private EditText m_et_eval = null;
	private TextView m_tv_evaluate_title = null;
	/**
	 * Starts at -1 and changes only when a dialog button is pressed, so onBackPressed sends -1 for
	 * both scores unless a button ran first.
	 */
	private int m_Evaluate = -1;
	private int m_nService = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_evaluate);
		setTitle("");
		init();
	}

	private void init() {
		m_rg = (RadioGroup) findViewById(R.id.rg_evaluate);
		m_rg_allocation = (RadioGroup) findViewById(R.id.rg_evaluate_allocation);
		m_ok = (Button) findViewById(R.id.btn_dlg_right);
		m_cancel = (Button) findViewById(R.id.btn_dlg_left);
		m_et_eval = (EditText) findViewById(R.id.et_evaluate);
		m_tv_evaluate_title = (TextView) findViewById(R.id.tv_evaluate_title);
		
		m_rg.setOnClickListener(this);
		m_rg_allocation.setOnClickListener(this);
		m_ok.setOnClickListener(this);
		m_cancel.setOnClickListener(this);
		
		// The evaluation list must hold at least one entry, because its last entry (index size-1)
		// is the order being rated here and in both button requests.
		m_tv_evaluate_title.setText(m_data_mgr.m_obj_evaluate.getList().get(m_data_mgr.m_obj_evaluate.getList().size()-1).rnum+"번 대리기사님을 평가해주세요.");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rg_evaluate:
		case R.id.rg_evaluate_allocation:
			break;
		case R.id.btn_dlg_right:
			// Each radio group becomes a two-state value: 1 when the one specific button
			// (evaluate_0 or evaluate_2) is checked, and -1 for any other choice or no choice.
			m_Evaluate = m_rg.getCheckedRadioButtonId() == R.id.evaluate_0 ? 1:-1;
			m_nService = m_rg_allocation.getCheckedRadioButtonId() == R.id.evaluate_2 ? 1:-1;

			mHttp.send(Procedure.ie_NewApp_OrderEvaluateSet2, false, "_CoID="
					+ m_data_mgr.m_obj_login.CoID,
					"_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
					"_OrderID="+m_data_mgr.m_obj_evaluate.getList().get(m_data_mgr.m_obj_evaluate.getList().size()-1).order_id,
					"_Memo=" + m_et_eval.getText().toString(),
					"_Evaluate=" + m_Evaluate,
					"_nService=" + m_nService);
			break;

		case R.id.btn_dlg_left:
			m_Evaluate = m_rg.getCheckedRadioButtonId() == R.id.evaluate_0 ? 1:-1;
			m_nService = m_rg_allocation.getCheckedRadioButtonId() == R.id.evaluate_2 ? 1:-1;

			// Cancel still submits an evaluation for the same order, but with an empty memo and
			// zeros instead of the computed scores.
			mHttp.send(Procedure.ie_NewApp_OrderEvaluateSet2, false, "_CoID="
					+ m_data_mgr.m_obj_login.CoID,
					"_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
					"_OrderID="+m_data_mgr.m_obj_evaluate.getList().get(m_data_mgr.m_obj_evaluate.getList().size()-1).order_id,
					"_Memo=",
					"_Evaluate=" + 0,
					"_nService=" + 0);
			break;
		default:
			super.onClick(v);
			break;
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		
		// Sends the scores currently held with order id 0 and an empty memo.
		mHttp.send(Procedure.ie_NewApp_OrderEvaluateSet2, false, "_CoID="
				+ m_data_mgr.m_obj_login.CoID,
				"_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
				"_OrderID=0",
				"_Memo=",
				"_Evaluate=" + m_Evaluate,
				"_nService=" + m_nService);
	}

	@Override
	public void onReceiveEvent(Message m, Procedure p) {
		switch (p) {
		case ie_NewApp_OrderEvaluateSet2:
			// The reply object is turned into text by string concatenation, so a null reply shows
			// as "null".
			Toast.makeText(this, ""+m.obj, Toast.LENGTH_SHORT).show();
			finish();
			break;
		default:
			super.onReceiveEvent(m,p);
			break;
		}
	}
}
