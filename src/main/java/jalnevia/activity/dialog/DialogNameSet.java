/*
 * Activity dialog for changing the customer name. OK sends the typed text with the customer ID.
 * The reply comes back through onReceiveEvent: a positive arg1 stores the name in the login data
 * and closes; otherwise the server message is shown in an alert. Cancel closes without sending.
 */
package jalnevia.activity.dialog;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;
import jalnevia.activity.http.Procedure;

public class DialogNameSet extends BaseActivity {

	private EditText m_et_name_memo = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_name_set);
		setTitle("");
		onInit();
	}
	
	private void onInit() {
		m_et_name_memo = (EditText) findViewById(R.id.et_name_memo);
		findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The activity stays open until the reply arrives.
				m_http_mgr.send(Procedure.ie_NewApp_SetCustomerName, false, "_CustomerID=" + m_data_mgr.m_obj_login.CustomerID
						, "_CName=" + m_et_name_memo.getText().toString());
			}
		});
		findViewById(R.id.btn_dlg_cancel).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void onReceiveEvent(Message msg, Procedure procedure) {
		switch (procedure) {
			case ie_NewApp_SetCustomerName: {
				// Other procedures fall through to the superclass handler.
				onRecvSetCustomer(msg);
				break;
			}
			default: {
				super.onReceiveEvent(msg, procedure);
				break;
			}
		}
	}
	
	private void onRecvSetCustomer(Message msg) {
		if (msg.arg1 > 0) {
			// The field is read again when the reply arrives, so the stored name is whatever the
			// field holds at that moment.
			m_data_mgr.m_obj_login.CName = m_et_name_memo.getText().toString();
			finish();
		} else {
			// On failure msg.obj is expected to hold the message text.
			m_app_mgr.onOpenAlert(this, "알림", msg.obj.toString(), null);
		}
	}
}
