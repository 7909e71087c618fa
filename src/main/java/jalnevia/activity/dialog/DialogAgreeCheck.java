package jalnevia.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import jalnevia.activity.R;

/**
 * The terms shown on first start, with an accept and a decline button. The caller's listeners
 * decide what each button does; neither dismisses the dialog by itself.
 */
public class DialogAgreeCheck extends Dialog {

	private String					mTitle;
	private String					mContent;
	private View.OnClickListener	mAcceptListener;
	private View.OnClickListener	mDeclineListener;

	public DialogAgreeCheck(Context context, String title, String content, View.OnClickListener accept, View.OnClickListener decline) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mAcceptListener = accept;
		mDeclineListener = decline;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 다이얼로그 뒤 배경을 어둡게 설정 */
		WindowManager.LayoutParams lsParams = new WindowManager.LayoutParams();
		lsParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lsParams.dimAmount = 0.80f;
		getWindow().setAttributes(lsParams);

		setContentView(R.layout.dialog_agree_check);

		((TextView) findViewById(R.id.tv_agree_title)).setText(mTitle);
		((TextView) findViewById(R.id.tv_agree_content)).setText(mContent);

		findViewById(R.id.btn_agree_ok).setOnClickListener(mAcceptListener);
		findViewById(R.id.btn_agree_cancel).setOnClickListener(mDeclineListener);
	}
}
