/*
 * Shows the gender names from R.array.genderType as a single-choice list and pre-checks the row
 * whose index arrives as text in the "gender" extra. A tap posts that row's index to the server.
 * Only when the server accepts it does the screen return RESULT_OK with the same index text and
 * close. Any pending update is cancelled when the screen is destroyed.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;

import java.util.HashMap;

/**
 * Picks the owner's sex from R.array.genderType (extra "gender": the current index as text).
 * A tap saves it on the server and hands the index back as the result's "gender".
 */
public class SexSelectActivity extends BaseActivity implements AdapterView.OnItemClickListener {
	/**
	 * Passed as the request path to postForm and again to VolleyHelper.cancelRequest in onDestroy,
	 * so both calls must keep using this same string.
	 */
	private static final String URL_UPDATE = "/StoreServer/Store/UpdateGender";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sex_select);
		initTopView();
		setTopViewTitleBack(getString(R.string.sex_select_title));
		ListView list = (ListView) findViewById(R.id.lv_sex);
		// Single-choice mode lets the list draw the pre-checked row and keeps at most one row
		// checked.
		list.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice,
				getResources().getStringArray(R.array.genderType)));
		try {
			// For an extra of "1", the second row is checked. A missing extra reaches
			// Integer.parseInt as null, which throws NumberFormatException, so the catch leaves
			// every row unchecked.
			list.setItemChecked(Integer.parseInt(getIntent().getStringExtra("gender")), true);
		} catch (Exception e) {
			// no sex given yet
		}
		list.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row index becomes the value both sent and returned; for example, tapping the third
		// row sends and returns "2".
		final String gender = String.valueOf(position);
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("gender", gender);
		postForm(URL_UPDATE, params, new OnAccepted() {
			@Override
			public void onAccepted(String result) {
				// Runs only in the accepted callback, so a rejected or failed update leaves the
				// screen open with no result set.
				setResult(RESULT_OK, new Intent().putExtra("gender", gender));
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(URL_UPDATE);
		super.onDestroy();
	}
}
