/*
 * Edits the owner's name and saves it to the server, handing the new name back to the caller. A
 * verified owner gets a read-only field with a tip and a top bar with only a back button. Other
 * owners get a save button that posts the trimmed name. Only an accepted reply sets RESULT_OK and
 * closes the screen.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;

import java.util.HashMap;

/**
 * Edits the owner's name (extra "masterName"); an owner whose identity is checked ("isIdentity" 1)
 * can't change it. Saved on the server, then handed back as the result's "masterName".
 */
public class MasterNameEditActivity extends BaseActivity {
	private static final String URL_UPDATE = "/StoreServer/Store/UpdateMasterName";
	private EditText et_master_name;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_master_name_edit);
		initTopView();
		et_master_name = (EditText) findViewById(R.id.et_master_name);
		et_master_name.setText(getIntent().getStringExtra("masterName"));
		// Only the else branch registers this activity as the listener for the save text, so a
		// verified owner has no way to reach save().
		if (getIntent().getIntExtra("isIdentity", 0) == 1) {
			setTopViewTitleBack(getString(R.string.master_name_title));
			et_master_name.setEnabled(false);
			findViewById(R.id.tv_master_name_tip).setVisibility(View.VISIBLE);
		} else {
			setTopView(getString(R.string.master_name_title), getString(R.string.master_name_save), this);
		}
	}

	@Override
	public void onClick(View v) {
		// The right title is the save text set up by setTopView; clicks on other views go to the
		// base handler.
		if (v.getId() == R.id.tv_right_title) {
			save();
		} else {
			super.onClick(v);
		}
	}

	private void save() {
		// Final so the callback returns exactly the trimmed text that was sent.
		final String name = et_master_name.getText().toString().trim();
		if (TextUtils.isEmpty(name)) {
			showToast(R.string.master_name_empty);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("masterName", name);
		postForm(URL_UPDATE, params, new OnAccepted() {
			@Override
			public void onAccepted(String result) {
				// Returns the name as it was sent, not as the server read it back.
				setResult(RESULT_OK, new Intent().putExtra("masterName", name));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels by the update path as the tag.
		VolleyHelper.cancelRequest(URL_UPDATE);
		super.onDestroy();
	}
}
