/*
 * Edits the shop's name and notice, shows its background picture, and lists the owner's pictures
 * in a grid. The name and notice come from extras, and the top bar's save button posts them to the
 * server. After a successful save it updates the cached "myshop" JSON, marks the shop tab for
 * refresh and closes. The pictures are fetched by a GainPersonalImage task that reports to
 * mHandler, which fills mPictures for the grid's adapter. Tapping a picture opens it in
 * PreviewPicSingleActivity, and a RESULT_OK from there reloads the grid.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.task.GainPersonalImage;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.WeiApplication;
import com.welretra.diafeel.util.ZteUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.HashMap;

/**
 * 店铺设置: the shop's name and notice (extras "shopName", "notice"; saved by the top-right
 * button), its background ("shopBgImage"), and the owner's pictures: a tap opens one.
 */
public class ShopSettingActivity extends BaseActivity {
	/**
	 * Serves as both the request tag and the path in save(), and onDestroy cancels by the same
	 * string.
	 */
	private static final String PATH_SAVE = "/StoreServer/Store/UpdateStoreInfo";
	/**
	 * Request code of the picture preview; only its RESULT_OK triggers a reload.
	 */
	private static final int REQUEST_PICTURE = 1;

	private EditText et_shop_name;
	private EditText et_notice;
	/**
	 * Starts as an empty array, so the grid shows no cells and getView is never called before the
	 * first load finishes.
	 */
	private JSONArray mPictures = new JSONArray();
	private BaseAdapter mPictureAdapter;
	/**
	 * Non-null only while a picture load is running; loadPictures checks it so that two loads
	 * never run at once.
	 */
	private GainPersonalImage mPictureTask;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shop_setting);
		initTopView();
		setTopView(getString(R.string.shop_settings), getString(R.string.shop_setting_save), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				save();
			}
		});
		et_shop_name = (EditText) findViewById(R.id.et_shop_name);
		et_notice = (EditText) findViewById(R.id.et_notice);
		et_shop_name.setText(getIntent().getStringExtra("shopName"));
		et_notice.setText(getIntent().getStringExtra("notice"));
		WeiApplication.getInstance().showImagge(this, getIntent().getStringExtra("shopBgImage"), (ImageView) findViewById(R.id.iv_shop_bg));
		initPictures();
		loadPictures();
	}

	private void initPictures() {
		GridView grid = (GridView) findViewById(R.id.gv_pictures);
		// Each cell is a square of 100 dp, converted to pixels for the current screen density.
		final int size = ZteUtil.dip2px(this, 100);
		mPictureAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPictures.length();
			}

			@Override
			public Object getItem(int position) {
				return mPictures.optJSONObject(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is; a new ImageView is built and sized only when
				// the grid has none to give.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(mContext);
					image.setLayoutParams(new AbsListView.LayoutParams(size, size));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// Loads the "pic_url" of the picture at this position into the cell, whether the
				// cell is new or recycled.
				WeiApplication.getInstance().showImagge(mContext, mPictures.optJSONObject(position).optString("pic_url"), image);
				return image;
			}
		};
		grid.setAdapter(mPictureAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The preview receives the picture's "id" and "pic_url" as "pic_id" and
				// "thumb_path".
				JSONObject picture = mPictures.optJSONObject(position);
				Intent intent = new Intent(mContext, PreviewPicSingleActivity.class);
				intent.putExtra("pic_id", picture.optString("id"));
				intent.putExtra("thumb_path", picture.optString("pic_url"));
				startActivityForResult(intent, REQUEST_PICTURE);
			}
		});
	}

	/**
	 * Gets the picture task's result. It clears mPictureTask first, whatever the message, so that
	 * a later loadPictures can start a new task.
	 */
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			mPictureTask = null;
			// Message 288 carries the reply. The list is replaced only when handleHttpResult2
			// accepts that reply; message 0 means the request timed out.
			if (msg.what == 288 && handleHttpResult2(msg.obj, false, true)) {
				try {
					// Parses the text that getServerData returns from the reply. If that text is
					// not a JSON array, the grid is emptied rather than left showing old pictures.
					mPictures = new JSONArray(getServerData(msg.obj.toString()));
				} catch (JSONException e) {
					mPictures = new JSONArray();
				}
				mPictureAdapter.notifyDataSetChanged();
			} else if (msg.what == 0) {
				showToast(R.string.common_network_timeout);
			}
		}
	};

	/**
	 * Does nothing while a load is already running, so repeated preview results cannot stack up
	 * tasks.
	 */
	private void loadPictures() {
		if (mPictureTask == null) {
			mPictureTask = new GainPersonalImage(mHandler, this);
			mPictureTask.execute();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PICTURE && resultCode == RESULT_OK) {
			loadPictures();
		}
	}

	/** Saves name and notice; the shop tab reloads them when shown again. */
	private void save() {
		// The name is trimmed before it is checked, so a name of only spaces counts as empty and
		// no request is sent.
		final String name = et_shop_name.getText().toString().trim();
		if (name.isEmpty()) {
			showToast(R.string.shop_setting_name_empty);
			return;
		}
		HashMap<String, String> params = new HashMap<String, String>();
		params.put("storeName", name);
		// The notice is trimmed too and may be empty, and it is sent under the key "Gonggao".
		params.put("Gonggao", et_notice.getText().toString().trim());
		VolleyHelper.post(PATH_SAVE, PATH_SAVE, params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				// Work is done only when handleHttpResult2 accepts the reply; a rejected reply
				// keeps the screen open for another try.
				if (handleHttpResult2(result, false, true)) {
					SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(mContext);
					try {
						// Rewrites only storeName inside the cached "myshop" JSON. If nothing is
						// cached or the text is not JSON, the exception is swallowed and the save
						// still completes.
						JSONObject myshop = new JSONObject(prefs.getStringValue("myshop"));
						myshop.put("storeName", name);
						prefs.putStringValue("myshop", myshop.toString());
					} catch (JSONException | NullPointerException e) {
						// nothing saved to update
					}
					showServerMessage(result);
					// Marks the shop tab as needing a refresh before the screen closes, so the tab
					// reloads when it is shown again.
					ShopFragment2.setNeedRefresh();
					finish();
				}
			}

			@Override
			public void onFailed(String error) {
				showToast(R.string.common_network_timeout);
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Cancels the save by its tag and stops any running picture task, so neither callback runs
		// after the screen is gone.
		VolleyHelper.cancelRequest(PATH_SAVE);
		if (mPictureTask != null) {
			mPictureTask.cancel(true);
		}
		super.onDestroy();
	}
}
