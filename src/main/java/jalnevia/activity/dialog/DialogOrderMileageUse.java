/*
 * Lets the user choose how much mileage to put toward an order's fee and returns the amount. The
 * fee comes from the intent and the balance from the login data. The typed amount is checked
 * against both before onSetResult writes the extras and closes.
 */
package jalnevia.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;

/**
 * Mileage to use for an order of key_order_fee: at most the balance and at most the fee. Returns
 * MileageUse and FullMileage (1 when the mileage pays the whole fee).
 */
public class DialogOrderMileageUse extends BaseActivity {

	private int m_n_fee = 0;
	private EditText m_et_use = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_order_mileage_use);
		setTitle("");

		// With no key_order_fee extra the fee is 0.
		m_n_fee = getIntent().getIntExtra(getString(R.string.key_order_fee), 0);
		final int n_point = m_data_mgr.m_obj_login.MileagePoint;

		((TextView) findViewById(R.id.tv_mileage_fee)).setText("요금 " + m_n_fee + "원");
		((TextView) findViewById(R.id.tv_mileage_point)).setText("보유 마일리지 " + n_point + "원");
		m_et_use = (EditText) findViewById(R.id.et_mileage_use);

		// 마일리지로 요금 전액을 낼 수 있을 때만 전액 사용
		View btnAll = findViewById(R.id.btn_mileage_all);
		// Fee 5000 with a balance of 8000 shows the button, which returns 5000 with FullMileage 1;
		// with a balance of 3000 it is hidden.
		btnAll.setVisibility(n_point >= m_n_fee ? View.VISIBLE : View.GONE);
		btnAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onSetResult(m_n_fee);
			}
		});

		findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int n_use = 0;
				try {
					// Empty or non-numeric text leaves n_use at 0, so it falls into the first
					// alert.
					n_use = Integer.parseInt(m_et_use.getText().toString().trim());
				} catch (NumberFormatException e) {
				}

				// The checks run in this order. With a balance of 3000 and a fee of 5000, an entry
				// of 4000 is refused for the balance, while 3000 passes and returns FullMileage 0.
				if (n_use <= 0)
					m_app_mgr.onOpenAlert(DialogOrderMileageUse.this, "알림", "사용할 마일리지를 입력해 주세요.", null);
				else if (n_use > n_point)
					m_app_mgr.onOpenAlert(DialogOrderMileageUse.this, "알림", "보유 마일리지(" + n_point + "원)보다 많이 사용할 수 없습니다.", null);
				else if (n_use > m_n_fee)
					m_app_mgr.onOpenAlert(DialogOrderMileageUse.this, "알림", "요금(" + m_n_fee + "원)보다 많이 사용할 수 없습니다.", null);
				else
					onSetResult(n_use);
			}
		});

		findViewById(R.id.btn_dlg_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	private void onSetResult(int n_use) {
		Intent intent = new Intent();
		intent.putExtra("MileageUse", n_use);
		// FullMileage is 1 only when the amount equals the fee exactly.
		intent.putExtra("FullMileage", n_use == m_n_fee ? 1 : 0);
		setResult(RESULT_OK, intent);
		finish();
	}
}
