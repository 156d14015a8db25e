/*
 * A title-less question dialog. The caller sets its first line and the second line's visibility,
 * and attaches the cancel and confirm listeners. The constructor finds all four views once, so
 * every setter works right after construction.
 */
package com.welretra.diafeel.util;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.welretra.diafeel.R;

/** A question with one or two lines of text, and cancel / confirm buttons. */
public class CommonTipDialog extends Dialog {
	private final TextView tv_first_line;
	private final TextView tv_second_line;
	private final View btn_negative;
	private final View btn_positive;

	public CommonTipDialog(Context context) {
		super(context);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_common_tip);
		tv_first_line = (TextView) findViewById(R.id.tv_first_line);
		tv_second_line = (TextView) findViewById(R.id.tv_second_line);
		btn_negative = findViewById(R.id.btn_negative);
		btn_positive = findViewById(R.id.btn_positive);
	}

	public void setFirstLineContent(String text) {
		tv_first_line.setText(text);
	}

	/**
	 * Takes View.VISIBLE, INVISIBLE or GONE. The second line's text itself is never set here.
	 */
	public void setSecondLineContentVisi(int visibility) {
		tv_second_line.setVisibility(visibility);
	}

	/**
	 * Nothing here dismisses the dialog, so each listener must call dismiss if the dialog should
	 * close.
	 */
	public void setNegativeBtnListener(View.OnClickListener listener) {
		btn_negative.setOnClickListener(listener);
	}

	public void setPositiveBtnListener(View.OnClickListener listener) {
		btn_positive.setOnClickListener(listener);
	}
}
