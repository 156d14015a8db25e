/*
 * Lets the user pick pictures from one folder in a grid. onCreate reads the already picked paths,
 * the limit and the folder from the extras, and each tap toggles a path in selected within the
 * limit. The selected list is shared by the adapter, which ticks boxes from it, and by
 * updateDoneText, which shows the count in the right title. returnSelected sends the list back as
 * the result and closes the screen.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.demo.FileTraversal;

import java.util.ArrayList;

/**
 * The pictures of one folder (extra "data", a FileTraversal) to tick. Extras: "files", the paths
 * already picked (they stay picked and count); "picSelectCount", how many may be picked in all
 * (0 or absent: {@link #DEFAULT_MAX}). With a limit of one, a tap returns that picture at once;
 * otherwise the top bar's right text returns the ticked ones. The result (RESULT_OK) holds all
 * picked paths as the ArrayList&lt;String&gt; extra "select_result".
 */
public class CheckImgsActivity extends BaseActivity implements AdapterView.OnItemClickListener {

	public static final int DEFAULT_MAX = 9;

	/**
	 * Paths picked so far, including those passed in, in the order they were picked; copied from
	 * the extra so the caller's list is not changed.
	 */
	private ArrayList<String> selected = new ArrayList<String>();
	private ArrayList<String> pictures = new ArrayList<String>();
	private int maxCount;
	private PictureAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkimgs);
		Bundle bundle = getIntent().getExtras();
		FileTraversal folder = null;
		if (bundle != null) {
			if (bundle.getStringArrayList("files") != null) {
				selected = new ArrayList<String>(bundle.getStringArrayList("files"));
			}
			// getInt yields 0 when the extra is absent, which falls through to DEFAULT_MAX below;
			// negative values do too.
			maxCount = bundle.getInt("picSelectCount");
			folder = bundle.getParcelable("data");
		}
		if (maxCount <= 0) {
			maxCount = DEFAULT_MAX;
		}
		if (folder != null) {
			pictures.addAll(folder.filecontent);
		}
		initTopView();
		setTopViewTitleBack(folder == null ? getString(R.string.all_images) : folder.filename);
		// Only a multi-pick screen makes the right text visible and clickable; with a limit of
		// one, a tap already returns.
		if (maxCount > 1) {
			tv_right_title.setVisibility(View.VISIBLE);
			tv_right_title.setOnClickListener(this);
		}
		updateDoneText();
		GridView grid = (GridView) findViewById(R.id.gv_check_imgs);
		adapter = new PictureAdapter();
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tv_right_title) {
			returnSelected();
		} else {
			super.onClick(v);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		String path = pictures.get(position);
		// Single pick: replaces anything passed in with this one path and returns at once.
		if (maxCount == 1) {
			selected.clear();
			selected.add(path);
			returnSelected();
			return;
		}
		// A tap on a picked picture always unpicks it. A new one is refused once the count reaches
		// maxCount; for example, tapping a tenth picture with 9 of 9 picked only toasts the limit.
		if (selected.contains(path)) {
			selected.remove(path);
		} else if (selected.size() >= maxCount) {
			showToast(getString(R.string.pick_max_count, maxCount));
		} else {
			selected.add(path);
		}
		updateDoneText();
		adapter.notifyDataSetChanged();
	}

	/**
	 * Fills pick_done with the picked count and the limit, for example 3 and 9; called after every
	 * change.
	 */
	private void updateDoneText() {
		tv_right_title.setText(getString(R.string.pick_done, selected.size(), maxCount));
	}

	private void returnSelected() {
		Intent data = new Intent();
		data.putStringArrayListExtra("select_result", selected);
		setResult(RESULT_OK, data);
		finish();
	}

	private class PictureAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return pictures.size();
		}

		@Override
		public Object getItem(int position) {
			return pictures.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(CheckImgsActivity.this).inflate(R.layout.item_check_img, parent, false);
			}
			String path = pictures.get(position);
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_check_img);
			// Skipped when the shared ImageLoader has not been set up; each path is turned into a
			// file URI for loading.
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().displayImage("file://" + path, image);
			}
			CheckBox check = (CheckBox) convertView.findViewById(R.id.cb_check_img);
			// Checkboxes appear only in multi-pick mode. Their state comes from selected, so
			// notifyDataSetChanged redraws them after a tap.
			check.setVisibility(maxCount > 1 ? View.VISIBLE : View.GONE);
			check.setChecked(selected.contains(path));
			return convertView;
		}
	}
}
