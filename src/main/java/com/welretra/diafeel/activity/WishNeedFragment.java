/*
 * Lists the owner's wishes. Each row shows a wish's text, its picture count, its comment count and
 * its first picture. Tapping a wish opens AddCommentActivity for it, and a RESULT_OK from there
 * reloads the list. onResume also reloads the list on the first show, or when setNeedRefresh(true)
 * has been called from elsewhere. The request uses the fragment's TAG and is cancelled when the
 * view is destroyed.
 */
package com.welretra.diafeel.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.util.Contents;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** The owner's wishes; a wish opens AddCommentActivity to comment on it. */
public class WishNeedFragment extends BaseFragment {
	private static final String TAG = "WishNeedFragment";
	private static final int REQUEST_COMMENT = 1;
	/**
	 * Static, so it is shared by every instance, and other screens can set it without holding the
	 * fragment. onResume clears it when it starts a reload.
	 */
	private static boolean needRefresh = false;

	/**
	 * Stays null until the first reply is parsed. onResume uses this to trigger the first load,
	 * and the adapter shows zero rows while it is null.
	 */
	private JSONArray mWishes;
	private final WishAdapter mAdapter = new WishAdapter();

	public static void setNeedRefresh(boolean refresh) {
		needRefresh = refresh;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_wish_need, container, false);
		ListView list = (ListView) view.findViewById(R.id.lv_wishs);
		// The empty view shows while the adapter's count is 0, which covers both before the first
		// load and an empty reply.
		list.setEmptyView(view.findViewById(R.id.tv_wish_empty));
		list.setAdapter(mAdapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				Intent intent = new Intent(mContext, AddCommentActivity.class);
				// Sends the wish's "Id" as "wallId" along with empty reply fields and a "touserid"
				// of "0".
				intent.putExtra("wallId", mWishes.optJSONObject(position).optString("Id"));
				intent.putExtra("replayInfo", "");
				intent.putExtra("touserid", "0");
				intent.putExtra("tousername", "");
				startActivityForResult(intent, REQUEST_COMMENT);
			}
		});
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		if (needRefresh || mWishes == null) {
			// The flag is cleared before the request starts, so a failed load is not retried on
			// the next resume unless mWishes is still null.
			needRefresh = false;
			loadWishes();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reloads only when the comment screen returns RESULT_OK, so the comment counts stay up to
		// date.
		if (requestCode == REQUEST_COMMENT && resultCode == Activity.RESULT_OK) {
			loadWishes();
		}
	}

	private void loadWishes() {
		VolleyHelper.post(TAG, "/StoreServer/Wish/GainMyWishes", new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				// A null getActivity means the fragment is no longer attached, so the reply is
				// dropped before any view or toast is touched.
				if (getActivity() == null || !handleHttpResult2(result, false, true)) {
					return;
				}
				try {
					// Replaces the whole list with the reply's "Data" array. If "Data" is missing,
					// the old list stays and a toast is shown.
					mWishes = new JSONObject(result).getJSONArray("Data");
					mAdapter.notifyDataSetChanged();
				} catch (JSONException e) {
					showToast(R.string.common_network_timeout);
				}
			}

			@Override
			public void onFailed(String error) {
				if (getActivity() != null) {
					showToast(R.string.common_network_timeout);
				}
			}
		});
	}

	@Override
	public void onDestroyView() {
		// Cancelled here, in onDestroyView and not onDestroy, because the callbacks update this
		// fragment's list view.
		VolleyHelper.cancelRequest(TAG);
		super.onDestroyView();
	}

	private class WishAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return mWishes == null ? 0 : mWishes.length();
		}

		@Override
		public Object getItem(int position) {
			return mWishes.optJSONObject(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.item_wish, parent, false);
			}
			JSONObject wish = mWishes.optJSONObject(position);
			JSONArray images = wish.optJSONArray("Images");
			// A wish without an "Images" array counts as having 0 pictures. That count is shown in
			// the info line together with "CommentCount".
			int pics = images == null ? 0 : images.length();
			((TextView) convertView.findViewById(R.id.tv_wish_content)).setText(wish.optString("Content"));
			((TextView) convertView.findViewById(R.id.tv_wish_info)).setText(
					getString(R.string.wish_row_info, pics, wish.optInt("CommentCount")));
			ImageView pic = (ImageView) convertView.findViewById(R.id.iv_wish_pic);
			if (pics > 0) {
				// Only the first image is shown, at a URL built by joining Contents.url_image and
				// that image's path.
				BaseActivity.mImageLoader.displayImage(Contents.url_image + images.optString(0), pic);
			}
			return convertView;
		}
	}
}
