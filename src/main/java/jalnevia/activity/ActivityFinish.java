/*
 * Handles a deep link back into the app. When the intent's URI has the expected scheme and
 * authority, it shows an alert with the link's url parameter, or a card-registration-complete
 * message when that parameter is missing or empty. It finishes once the alert is dismissed, and
 * any other intent finishes at once.
 */
package jalnevia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jalnevia.activity.manager.AppManager;
import jalnevia.activity.manager.ConfigManager;

public class ActivityFinish extends Activity {
	private AppManager m_app_mgr = null;
	private ConfigManager m_conf_mgr = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Intent i = getIntent();
		m_app_mgr = AppManager.getInstance();
		m_conf_mgr = ConfigManager.getInstance(this);
		// 데이터 체크
		if (i != null && i.getData() != null && i.getData().getScheme().equals("jalnevia")
				&& i.getData().getAuthority()
						.equalsIgnoreCase("jinju5000search")) {
			try {
				String rs = i.getData().getQueryParameter("url");

				if (rs == null)
					rs = "";

				m_app_mgr.onOpenAlert(this, "알림",
						rs.length() < 1 ? "카드 등록 완료" : rs, new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								m_app_mgr.m_dlg_def.dismiss();
								m_app_mgr.m_dlg_def = null;

								finish();
							}
						});
			} catch (Exception e) {
				// A failure while reading the link or showing the alert also closes the screen.
				e.printStackTrace();
				finish();
			}
		} else
			finish();
	}
}
