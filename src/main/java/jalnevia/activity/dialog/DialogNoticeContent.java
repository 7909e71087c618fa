/*
 * Activity dialog that shows one notice. init reads the title, date and content extras from the
 * intent, puts them in their text views and makes the close text finish the activity.
 */
package jalnevia.activity.dialog;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import jalnevia.activity.BaseActivity;
import jalnevia.activity.R;

public class DialogNoticeContent extends BaseActivity {

	private TextView m_tv_title;
	private TextView m_tv_date;
	private TextView m_tv_content;
	private TextView m_tv_close;
	private String m_title = "";
	private String m_content = "";
	private String m_date = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_notice_content);
		setTitle("");

		init();
	}

	private void init() {

		Intent intent = getIntent();

		m_title = intent.getStringExtra("title");
		m_content = intent.getStringExtra("content");
		m_date = intent.getStringExtra("date");

		m_tv_title = (TextView) findViewById(R.id.tv_title);
		m_tv_date = (TextView) findViewById(R.id.tv_date);
		m_tv_content = (TextView) findViewById(R.id.tv_content);

		m_tv_title.setText(m_title);
		m_tv_date.setText(m_date);
		m_tv_content.setText(m_content);

		m_tv_close = (TextView) findViewById(R.id.tv_close);
		// Passing this as the listener relies on BaseActivity implementing View.OnClickListener,
		// as this class declares no interface of its own.
		m_tv_close.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Only the close view is handled here; any other id does nothing and is not passed to the
		// superclass.
		switch (v.getId()) {
			case R.id.tv_close: {
				finish();
				break;
			}
		}
	}
}
