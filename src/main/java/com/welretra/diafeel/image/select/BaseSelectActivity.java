package com.welretra.diafeel.image.select;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseActivity;
import com.welretra.diafeel.activity.ImgFileListActivity;

import java.io.File;
import java.util.ArrayList;

/**
 * A screen that picks pictures on the device. {@link #onSelectPhoto()} opens the picker
 * (ImgFileListActivity, then CheckImgsActivity) with request code {@link #REQUEST_SELECT}; it
 * answers RESULT_OK with the picked paths as the ArrayList&lt;String&gt; extra "select_result",
 * which the subclass reads in onActivityResult. Without a grid one picture is picked; after
 * {@link #initSelect(GridView)} up to {@link #MAX_SELECT} are, shown in that grid (through
 * {@link #mAdapter}) with a last "add" cell that opens the picker again.
 */
public class BaseSelectActivity extends BaseActivity {

	public static final int REQUEST_SELECT = 8;
	public static final int MAX_SELECT = 9;

	/** The picked paths (the subclass sets them from "select_result"). */
	protected ArrayList<String> mItems = new ArrayList<String>();
	/** The grid's adapter; null until initSelect. */
	protected SelectImageAdapter mAdapter;

	/** Shows the picked pictures in the grid, whose "add" cell opens the picker. */
	protected void initSelect(GridView gridView) {
		mAdapter = new SelectImageAdapter();
		gridView.setAdapter(mAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mAdapter.isAddCell(position)) {
					onSelectPhoto();
				}
			}
		});
	}

	/** Opens the picker; the paths come back to onActivityResult (request 8, "select_result"). */
	protected void onSelectPhoto() {
		Intent intent = new Intent(this, ImgFileListActivity.class);
		if (mAdapter != null) {
			intent.putStringArrayListExtra("files", new ArrayList<String>(mAdapter.items));
			intent.putExtra("picSelectCount", MAX_SELECT);
		} else {
			intent.putExtra("picSelectCount", 1);
		}
		intent.putExtra("wishdes", "");
		startActivityForResult(intent, REQUEST_SELECT);
	}

	/** The file name of a path (what follows the last "/"). */
	protected String getPathName(String path) {
		return new File(path).getName();
	}

	/** The picked pictures and, while fewer than MAX_SELECT, an "add" cell after them. */
	public class SelectImageAdapter extends BaseAdapter {

		private final ArrayList<String> items = new ArrayList<String>();

		/** Shows these paths instead of the ones shown before. */
		public void add(ArrayList<String> paths) {
			items.clear();
			if (paths != null) {
				items.addAll(paths);
			}
			notifyDataSetChanged();
		}

		boolean isAddCell(int position) {
			return position == items.size();
		}

		@Override
		public int getCount() {
			return items.size() < MAX_SELECT ? items.size() + 1 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return isAddCell(position) ? null : items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(BaseSelectActivity.this).inflate(R.layout.item_select_img, parent, false);
			}
			ImageView image = (ImageView) convertView.findViewById(R.id.iv_select_img);
			if (isAddCell(position)) {
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().cancelDisplayTask(image);
				}
				image.setImageResource(R.drawable.select_img_add);
			} else {
				image.setImageDrawable(null);
				if (ImageLoader.getInstance().isInited()) {
					ImageLoader.getInstance().displayImage("file://" + items.get(position), image);
				}
			}
			return convertView;
		}
	}
}
