/*
 * A dialog without a title bar whose head, text line, check box and two buttons are looked up once
 * in the constructor. Each setter therefore acts directly on an existing view and can be called
 * before show.
 */
package com.welretra.diafeel.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.welretra.diafeel.R;

/**
 * A two-button dialog: an optional head, one line of content, an optional check box.
 */
public class CommonDialog extends Dialog {
	private final View mHead;
	private final TextView mContent;
	private final CheckBox mCheckBox;
	private final View mNegative;
	private final View mPositive;

	public CommonDialog(Context context) {
		// Theme_Dialog gives the window the platform's floating-dialog look.
		super(context, android.R.style.Theme_Dialog);
		// The no-title feature has to be requested before setContentView; Android refuses window
		// features once content is added.
		requestWindowFeature(android.view.Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common);
		mHead = findViewById(R.id.ll_dialog_head);
		mContent = (TextView) findViewById(R.id.tv_dialog_content);
		mCheckBox = (CheckBox) findViewById(R.id.cb_dialog_check);
		mNegative = findViewById(R.id.btn_dialog_negative);
		mPositive = findViewById(R.id.btn_dialog_positive);
	}

	/**
	 * Takes a View visibility constant such as View.GONE.
	 */
	public void setContainHeadVisi(int visibility) {
		mHead.setVisibility(visibility);
	}

	public void setOneContentViewVisi(int visibility) {
		mContent.setVisibility(visibility);
	}

	public void setOneContentViewGravity(int gravity) {
		mContent.setGravity(gravity);
	}

	public void setOneContentViewText(String text) {
		mContent.setText(text);
	}

	/**
	 * GONE, not INVISIBLE, so a hidden check box takes no space.
	 */
	public void setCheckBoxVisible(boolean visible) {
		mCheckBox.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public boolean getCheckBoxChecked() {
		return mCheckBox.isChecked();
	}

	/**
	 * The listener replaces the button's click handling. The dialog is closed only if the listener
	 * dismisses it.
	 */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		mNegative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		mPositive.setOnClickListener(listener);
	}
}
