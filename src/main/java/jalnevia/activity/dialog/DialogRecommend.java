/*
 * Sends a phone number to the server as a recommendation and closes on success. The reply comes
 * back through onReceiveEvent, where RetCd in arg1 decides between a toast and close or an alert
 * that keeps the dialog open.
 */
package jalnevia.activity.dialog;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;
import jalnevia.activity.http.Procedure;

/**
 * Recommends the app to a phone number (ie_NewApp_RecommendSet) and shows the server's reply.
 */
public class DialogRecommend extends BaseActivity {

	private EditText m_et_phone = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_recommend);
		setTitle("");

		m_et_phone = (EditText) findViewById(R.id.et_recommend_phone);
		findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number goes as typed, with no progress indicator; HttpManager.send
				// URL-encodes it.
				m_http_mgr.send(Procedure.ie_NewApp_RecommendSet, false,
						"_CoID=" + m_data_mgr.m_obj_login.CoID,
						"_CustomerID=" + m_data_mgr.m_obj_login.CustomerID,
						"_Phone=" + m_et_phone.getText().toString());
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
			// msg.obj holds RetMsg, or an empty string when the reply has none.
			case ie_NewApp_RecommendSet:
				// A refusal keeps the dialog open for another number.
				if (msg.arg1 > 0) {
					m_app_mgr.onOpenToast(this, msg.obj.toString());
					finish();
				} else {
					m_app_mgr.onOpenAlert(this, "알림", msg.obj.toString(), null);
				}
				break;
			default:
				// Other procedures go to BaseActivity's own handling.
				super.onReceiveEvent(msg, procedure);
				break;
		}
	}
}
