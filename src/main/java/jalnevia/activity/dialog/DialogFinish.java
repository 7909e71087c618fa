/*
 * Activity shown as an exit-confirmation dialog. The OK button sets the shared exit flag on
 * m_app_mgr and then starts ActivityLoading. The cancel button only finishes this screen.
 */
package jalnevia.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import jalnevia.activity.ActivityLoading;
import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;

public class DialogFinish extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_finish);
		setTitle("");

		onInit();
	}

	private void onInit() {
		findViewById(R.id.btn_dlg_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before the intent is sent, so it is already in place when the
				// loading screen comes up.
				m_app_mgr.m_is_app_exit = true;
				Intent intent = new Intent(DialogFinish.this, ActivityLoading.class);
				// CLEAR_TOP with SINGLE_TOP brings an existing ActivityLoading to the front,
				// delivers the intent to it and finishes the activities above it, this one
				// included.
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
				startActivity(intent);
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
	protected void onResume() {
		super.onResume();
	}
}
