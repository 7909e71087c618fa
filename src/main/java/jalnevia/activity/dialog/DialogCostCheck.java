/*
 * Shows a dimmed, translucent dialog with a title, a body and one or two buttons, colouring the
 * extra-charge amount and the total amount in the body red. The constructors store the texts and
 * listeners and decide whether the dialog has one button. onCreate runs when the dialog is first
 * shown. It inflates dialog_default, hides the right button area and spacer in one-button mode,
 * builds the coloured body and hands the listeners straight to the buttons. The dialog attaches no
 * dismiss handling of its own.
 */
package jalnevia.activity.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import jalnevia.activity.R;

/**
 * 추가요금과 총 금액을 강조해서 보여주는 확인 다이얼로그.
 * 
 * @title DialogCostCheck.java
 * 
 */
@SuppressWarnings("unused")
public class DialogCostCheck extends Dialog {
	private String				mTitle;
	private String				mContent;
	private String				mStrLeft;
	private String				mStrRight;
	private View.OnClickListener	mLeftClickListener;
	private View.OnClickListener	mRightClickListener;

	private TextView			m_tv_def_title;
	private TextView			m_tv_def_contents;
	private Button				m_btn_def_left;
	private Button				m_btn_def_right;

	/**
	 * When true, only the left button is visible; mStrRight and mRightClickListener are still
	 * applied to the hidden button.
	 */
	private boolean				m_is_single					= false;

	private View				mViewEmpty;

	/**
	 * One-button form with a fixed title and confirm label; the right listener stays null.
	 */
	public DialogCostCheck(Context context, String content, View.OnClickListener leftListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = "알림";
		mContent = content;
		mStrLeft = "확인";
		mStrRight = "";
		mLeftClickListener = leftListener;
		m_is_single = true;
	}

	/**
	 * Two-button form with fixed labels; the caller supplies the title.
	 */
	public DialogCostCheck(Context context, String title, String content, View.OnClickListener leftClickListener, View.OnClickListener rightClickListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mStrLeft = "설정변경";
		mStrRight = "확인닫기";
		mLeftClickListener = leftClickListener;
		mRightClickListener = rightClickListener;
		m_is_single = false;
	}

	public DialogCostCheck(Context context, String title, String content, String strLeft, View.OnClickListener leftListener) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar);
		mTitle = title;
		mContent = content;
		mStrLeft = strLeft;
		mStrRight = "";
		mLeftClickListener = leftListener;
		m_is_single = true;
	}

	/**
	 * One-button mode is chosen only by leftListener being null, whatever right label or listener
	 * is passed.
	 */
	public DialogCostCheck(Context context, String title, String content, String strLeft, String strRight, View.OnClickListener leftListener, View.OnClickListener rightListener) {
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

		// A new LayoutParams replaces the window attributes as a whole, so only the dim flag and
		// the 0.8 dim amount are set here.
		WindowManager.LayoutParams lsParams = new WindowManager.LayoutParams();
		lsParams.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
		lsParams.dimAmount = 0.80f;
		getWindow().setAttributes(lsParams);

		setContentView(R.layout.dialog_default);

		m_tv_def_title = (TextView) findViewById(R.id.tv_dlg_title);
		m_tv_def_contents = (TextView) findViewById(R.id.tv_dlg_body);

		m_btn_def_left = (Button) findViewById(R.id.btn_dlg_left);
		m_btn_def_right = (Button) findViewById(R.id.btn_dlg_right);
		mViewEmpty = findViewById(R.id.view_empty);

		LinearLayout layleft;
		LinearLayout layright;

		layleft = (LinearLayout) findViewById(R.id.lay_dlg_left);
		layright = (LinearLayout) findViewById(R.id.lay_dlg_right);

		// GONE removes the right button area and the spacer from layout, not just from view.
		if (m_is_single == true) {
			layright.setVisibility(View.GONE);
			mViewEmpty.setVisibility(View.GONE);			
		}
		else {
			layright.setVisibility(View.VISIBLE);
			mViewEmpty.setVisibility(View.VISIBLE);
		}

		// 추가요금 금액과 총 금액 부분을 빨간색으로 표시
		int Pos1 = mContent.indexOf("추가요금") + 4;
		// setSpan rejects negative or reversed ranges, so the body must contain the extra-charge
		// word, then a won sign, then the total mark and a final won sign. Example body "추가요금
		// 3,000원 총 15,000원": Pos1=4, Pos3=10 colours " 3,000"; Pos2=13, Pos4=20 colours " 15,000".
		int Pos2 = mContent.indexOf("총") + 1;
		// The search starts at Pos1 so it finds the won sign that closes the extra-charge amount,
		// not an earlier one.
		int Pos3 = mContent.indexOf("원", Pos1);
		int Pos4 = mContent.lastIndexOf("원");
		SpannableStringBuilder str = new SpannableStringBuilder(mContent);
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), Pos1, Pos3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		str.setSpan(new ForegroundColorSpan(Color.parseColor("#FF0000")), Pos2, Pos4, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

		m_tv_def_title.setText(mTitle);
		m_tv_def_contents.setText(str);

		m_btn_def_left.setText(mStrLeft);
		m_btn_def_right.setText(mStrRight);

		// In the one-button constructors the right listener is null, which leaves the hidden right
		// button without a handler.
		m_btn_def_left.setOnClickListener(mLeftClickListener);
		m_btn_def_right.setOnClickListener(mRightClickListener);
	}
}
