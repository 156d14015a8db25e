package com.welretra.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.diafeel.R;

/**
 * A form row: a title and an edit field. XML: app:tev_title, app:tev_hint.
 */
public class TitleEditView extends LinearLayout {
	private final TextView mTitle;
	private final EditText mEdit;

	public TitleEditView(Context context) {
		this(context, null);
	}

	public TitleEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		LayoutInflater.from(context).inflate(R.layout.view_title_edit, this, true);
		mTitle = (TextView) findViewById(R.id.tv_tev_title);
		mEdit = (EditText) findViewById(R.id.et_tev_content);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TitleEditView);
		mTitle.setText(a.getString(R.styleable.TitleEditView_tev_title));
		mEdit.setHint(a.getString(R.styleable.TitleEditView_tev_hint));
		a.recycle();
	}

	public TextView getTextView() {
		return mTitle;
	}

	public EditText getEditText() {
		return mEdit;
	}

	public void setText(String text) {
		mEdit.setText(text);
	}

	public String getText() {
		return mEdit.getText().toString();
	}

	/** The chosen value of a row whose content is picked rather than typed (shown in the field). */
	public void setSelectContent(String text) {
		mEdit.setText(text);
	}

	public String getSelectContent() {
		return getText();
	}

	/** The field's input type; 0 (TYPE_NULL) stops typing in it. */
	public void setInputTypes(int type) {
		mEdit.setInputType(type);
	}
}
