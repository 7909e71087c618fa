/*
 * Shows the same dimmed dialog_default layout as the cost-check dialog, with the body as plain
 * text. The constructors pick the button labels and decide between one- and two-button mode.
 * onCreate runs on first show: it finds the views, hides the right button area and spacer in
 * one-button mode, then sets the texts and the listeners.
 */
package jalnevia.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnevia.activity.R;

@SuppressWarnings("unused")
public class DialogDefault extends Dialog {

	private String					mTitle;
	private String					mContent;
	private String					mStrLeft;
	private String					mStrRight;
	private View.OnClickListener	mLeftClickListener;
	private View.OnClickListener	mRightClickListener;

	private TextView				m_tv_def_title;
	private TextView				m_tv_def_contents;
	private Button					m_btn_def_left;
	private Button					m_btn_def_right;

	private boolean					m_is_single			= false;

	private View					mViewEmpty;

	/**
	 * One-button form; the left button gets a fixed confirm label and the right listener stays
	 * null.
	 */
	public DialogDefault(Context context, String title, String content, View.OnClickListener leftListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);

		mTitle = title;
		mContent = content;
		mStrLeft = "확인";
		mStrRight = "";
		mLeftClickListener = leftListener;
		m_is_single = true;
	}

	/**
	 * Two-button form with fixed labels: close on the left, confirm on the right.
	 */
	public DialogDefault(Context context, String title, String content, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mStrLeft = "닫기";
		mStrRight = "확인";
		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
		m_is_single = false;
	}

	public DialogDefault(Context context, String title, String content, String strLeft, View.OnClickListener leftListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mStrLeft = strLeft;
		mStrRight = "";
		mLeftClickListener = leftListener;
		m_is_single = true;
	}

	/**
	 * One-button mode follows from leftListener being null, not from the right arguments.
	 */
	public DialogDefault(Context context, String title, String content, String strLeft, String strRight, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mStrLeft = strLeft;
		mStrRight = strRight;
		mLeftClickListener = leftListener;
		mRightClickListener = rightListener;
		if (leftListener == null)
			m_is_single = true;
		else
			m_is_single = false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/* 다이얼로그 뒤 배경을 어둡게 설정 */
		WindowManager.LayoutParams lsParams = new WindowManager.LayoutParams();
		// Fresh LayoutParams overwrite all window attributes, keeping only the dim flag and
		// amount.
		lsParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lsParams.dimAmount = 0.80f;
		getWindow().setAttributes(lsParams);

		// The views must be looked up after setContentView, or findViewById returns null.
		setContentView(R.layout.dialog_default);

		m_tv_def_title = (TextView) findViewById(R.id.tv_dlg_title);
		m_tv_def_contents = (TextView) findViewById(R.id.tv_dlg_body);

		m_btn_def_left = (Button) findViewById(R.id.btn_dlg_left);
		m_btn_def_right = (Button) findViewById(R.id.btn_dlg_right);
		mViewEmpty = findViewById(R.id.view_empty);

		LinearLayout layLeft;
		LinearLayout layRight;

		layLeft = (LinearLayout) findViewById(R.id.lay_dlg_left);
		layRight = (LinearLayout) findViewById(R.id.lay_dlg_right);

		// In one-button mode the spacer is also removed, so no gap is left where the right button
		// was.
		if (m_is_single == true) {
			layRight.setVisibility(View.GONE);
			mViewEmpty.setVisibility(View.GONE);
		}
		else {
			layRight.setVisibility(View.VISIBLE);
			mViewEmpty.setVisibility(View.VISIBLE);
		}

		m_tv_def_title.setText(mTitle);
		m_tv_def_contents.setText(mContent);

		m_btn_def_left.setText(mStrLeft);
		m_btn_def_right.setText(mStrRight);

		// Clicks go straight to the caller's listeners; closing the dialog is left to them.
		m_btn_def_left.setOnClickListener(mLeftClickListener);
		m_btn_def_right.setOnClickListener(mRightClickListener);
	}
}
