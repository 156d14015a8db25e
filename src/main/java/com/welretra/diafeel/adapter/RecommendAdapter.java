/*
 * Builds the rows of a product list. getCount counts only the goods array, and getView turns every
 * position into a goods row with image, name, price, rebate and an operate icon. Each row's holder
 * is cached on the row view under a resource-id tag key. Clickable views carry either a JSON
 * object or an index as their tag, and their clicks go to the fragment. Other builders lay out a
 * flash-sale banner, ten-slot hot grids, two-up activity rows, a recommend grid and a broadcast
 * pager. The broadcast pager is driven by mHandler: getMessgeList fills mMsgs, then a message
 * refreshes the pager and starts a self-rescheduling auto-advance loop.
 */
package com.welretra.diafeel.adapter;

import android.annotation.SuppressLint;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.activity.BaseFragment;
import com.welretra.diafeel.util.UILApplication;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.DirectionalViewPager;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The suppressions cover inflating rows with a null parent, the anonymous Handler subclass, and
 * the pager touch listener that consumes every event.
 */
@SuppressLint({ "InflateParams", "HandlerLeak", "ClickableViewAccessibility" })
public class RecommendAdapter extends BaseAdapter {
	private static final String TAG = "RecommendAdapter";
	private BaseFragment mFragment;
	private LayoutInflater mInflater;
	private JSONArray mJsonArrayBroadcast;// 消息
	// Starts as an empty array rather than null, so length and index reads work before setJsonTime
	// runs; the setter can still store null, which getTimeCount checks for.
	private JSONArray mJsonArrayTime = new JSONArray();// 限时抢购
	private JSONArray mJsonArrayGoods;// 推荐商品
	// Also starts empty, so getHotCount returns 0 before setJsonActivity is called.
	private JSONArray mJsonArrayActivity = new JSONArray();;// 专题活动
	private ScrollMsgAdapter mAdapter;
	// Page views for the broadcast pager; getMessgeList rebuilds this list in place, and
	// ScrollMsgAdapter is handed this same list.
	private List<View> mMsgs = new ArrayList<View>();
	// Pager page to show next; it starts at 0 and is only ever incremented, once per MSG_ANIMATION
	// step.
	private int mIndex = 0;
	// Milliseconds between carousel steps, passed to sendEmptyMessageDelayed.
	private static final int ANIMATION_DELAY = 4000;// 轮播时间间隔
	// Set true by startAnimation; MSG_ANIMATION reschedules itself only while this is true.
	private boolean isAnimation = false;
	private static final int MSG_ANIMATION = 0;// 轮播
	private static final int MSG_GETDATA_SUCCEED = 1;// 更新轮播
	// These counts are written by getCount (hotCount is never assigned and stays 0) and then read
	// by getGoodOppositePosition, so they reflect the most recent getCount call.
	private int timeCount;//限时秒杀类型
	private int hotCount;//热卖专题类型
	private int goodsCount;//商品类型
	private int mBoardcastCount;//广播消息类型
	// jsonArrayRecommend is not stored. Broadcast and goods arrays come from here, and time and activity
	// arrays come from their setters.
	public RecommendAdapter(BaseFragment fragment, JSONArray jsonArrayBroadcast,
			JSONArray jsonArrayRecommend, JSONArray jsonArrayGoods) {
		mJsonArrayBroadcast = jsonArrayBroadcast; //消息
		mJsonArrayGoods = jsonArrayGoods;//products 
		mFragment = fragment;
		// The inflater comes from the fragment's activity, so the fragment needs to be attached
		// when the adapter is built.
		mInflater = LayoutInflater.from(fragment.getActivity());
	}

	// Setters only swap the reference; the list refreshes only when the caller calls
	// notifyDataSetChanged.
	public void setJsonArrayBroadcast(JSONArray jsonArray) {
		mJsonArrayBroadcast = jsonArray;
	}

	public void setJsonArrayRecommend(JSONArray jsonArray) {
	}

	public void setJsonArrayGoods(JSONArray jsonArray) {
		mJsonArrayGoods = jsonArray;
	}

	// Returns the same array the rows are bound from, so a click handler can resolve the index
	// stored in a tag against it.
	public JSONArray getmJsonArrayGoods(){
		return mJsonArrayGoods;
	}
	public void setJsonActivity(JSONArray jsonArray) {
		mJsonArrayActivity = jsonArray;
	}

	public void setJsonTime(JSONArray jsonArray) {
		mJsonArrayTime = jsonArray;
	}

	// Time and broadcast counts are reset to 0 on each call, so the total equals the goods count;
	// for example, 12 goods give 12 rows. mJsonArrayGoods must be non-null here.
	@Override
	public int getCount() {
		// 目前只显示商品
		int count = 0;
		timeCount = 0;
		count += timeCount;
		mBoardcastCount = 0;
		count += mBoardcastCount;
		goodsCount = mJsonArrayGoods.length();
		return count + goodsCount;
	}
	private int getTimeCount(){
		// The flash-sale section is at most one row: 1 when the array has any element, else 0.
		return (mJsonArrayTime == null || mJsonArrayTime.length() == 0)?0:1;
	}
	private int getHotCount(){
		// Ceiling division by ten, because each hot row holds ten activities: 20 gives 2, 23 gives
		// 3, and 0 gives 0.
		int activityCount = mJsonArrayActivity.length();
		int result = 0;
		if(activityCount % 10 == 0){
			result = activityCount / 10;
		}else{
			result = activityCount / 10 + 1;
		}
		return result;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Every position becomes a goods row whose holder is tagged under getViewKey3.
		return addGoodsView(convertView, position, R.string.getViewKey3);
	}

	public int getGoodOppositePosition(int absolutePos){
		// Maps a list position to a goods index by subtracting the section counts and 2 more; with
		// all counts at 0, as getCount leaves them, position 5 maps to goods index 3.
		return absolutePos - (mBoardcastCount + hotCount + timeCount) - 2;
	}
	// 限时抢购
	private View addTimeBuyView(View convertView, int key) {
		TimeBuyView itemView = null;
		if (convertView == null || convertView.getTag(key) == null) {
			itemView = new TimeBuyView();
			convertView = mInflater.inflate(R.layout.item_panic_buy, null);
			itemView.img_time_buy = (ImageView) convertView
					.findViewById(R.id.img_time_buy);
			convertView.setTag(key, itemView);
		} else {
			itemView = (TimeBuyView) convertView.getTag(key);
		}
		try {
			// Only the first time entry is shown. On an empty array getJSONObject throws
			// JSONException, which is caught below, leaving the image as it was.
			JSONObject timeBuyJsonObject = mJsonArrayTime.getJSONObject(0);
			if (timeBuyJsonObject != null) {
				String productImage = timeBuyJsonObject
						.getString("activityImage");
				if (TextUtils.isEmpty(productImage)) {
					itemView.img_time_buy
							.setBackgroundResource(R.drawable.bg_flash_sale_default);
				} else {
					DisplayImageOptions options = UILApplication
							.setOptionsDefaultType(1);
					ImageLoader imageLoader = ImageLoader.getInstance();
					imageLoader.displayImage(productImage,
							itemView.img_time_buy, options);
				}

			} else {
				itemView.img_time_buy
						.setBackgroundResource(R.drawable.bg_flash_sale_default);
			}
			// The whole JSON object is stored as the tag, so the fragment's click handler can read
			// the entry directly.
			itemView.img_time_buy.setTag(timeBuyJsonObject);
			itemView.img_time_buy.setOnClickListener(mFragment);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return convertView;
	}

	private View addHotView(View convertView, int position, int key) {
		HotItemView itemView = null;
		// The holder under this key is cast to HotItemView without a type check.
		if (convertView != null && convertView.getTag(key) != null) {
			itemView = (HotItemView) convertView.getTag(key);
		} else {
			convertView = mInflater.inflate(R.layout.item_hot_view, null);
			itemView = new HotItemView();
			itemView.img_hot_0 = (ImageView) convertView
					.findViewById(R.id.img_hot_0);
			itemView.img_hot_1 = (ImageView) convertView
					.findViewById(R.id.img_hot_1);
			itemView.img_hot_2 = (ImageView) convertView
					.findViewById(R.id.img_hot_2);
			itemView.img_hot_3 = (ImageView) convertView
					.findViewById(R.id.img_hot_3);
			itemView.img_hot_4 = (ImageView) convertView
					.findViewById(R.id.img_hot_4);
			itemView.img_hot_5 = (ImageView) convertView
					.findViewById(R.id.img_hot_5);
			itemView.img_hot_6 = (ImageView) convertView
					.findViewById(R.id.img_hot_6);
			itemView.img_hot_7 = (ImageView) convertView
					.findViewById(R.id.img_hot_7);
			itemView.img_hot_8 = (ImageView) convertView
					.findViewById(R.id.img_hot_8);
			itemView.img_hot_9 = (ImageView) convertView
					.findViewById(R.id.img_hot_9);
			
			
			itemView.ll_hot_0 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_0);
			itemView.ll_hot_1 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_1);
			itemView.ll_hot_2 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_2);
			itemView.ll_hot_3 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_3);
			itemView.ll_hot_4 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_4);
			itemView.ll_hot_5 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_5);
			itemView.ll_hot_6 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_6);
			itemView.ll_hot_7 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_7);
			itemView.ll_hot_8 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_8);
			itemView.ll_hot_9 = (FrameLayout) convertView
					.findViewById(R.id.ll_hot_9);
			itemView.ll_hot_234 = (LinearLayout) convertView
					.findViewById(R.id.ll_hot_234);
			itemView.ll_hot_567 = (LinearLayout) convertView
					.findViewById(R.id.ll_hot_567);
			itemView.ll_hot_89 = (LinearLayout) convertView
					.findViewById(R.id.ll_hot_89);
			
			convertView.setTag(key, itemView);
		}
		try {
			// Hot row n shows activities n*10 through n*10+9; row 1 reads indices 10 to 19. Slot 0
			// is always read, so an out-of-range index throws and leaves every slot unchanged.
			JSONObject json = mJsonArrayActivity
					.getJSONObject(position * 10 + 0);
			itemView.ll_hot_0.setTag(json);
			itemView.ll_hot_0.setOnClickListener(mFragment);

			String productImage = json.getString("activityImage");
			DisplayImageOptions options = UILApplication
					.setOptionsDefaultType(2);
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemView.img_hot_0, options);

			
			
			// Slots 1 to 9 are filled only when their index exists. A missing slot 2, 5 or 8 hides
			// the whole container of its group (234, 567, 89) rather than only its frame. With 13
			// activities and row 1, slots 0 to 2 show, slots 3 and 4 are hidden, and containers
			// 567 and 89 are hidden.
			if (position * 10 + 1 < mJsonArrayActivity.length()) {
				itemView.ll_hot_1.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 1);
				itemView.ll_hot_1.setTag(json);
				itemView.ll_hot_1.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				// Options type 3 set here is reused for slots 2 through 8; slots 0 and 9 use type
				// 2.
				options = UILApplication.setOptionsDefaultType(3);
				imageLoader.displayImage(productImage, itemView.img_hot_1,
						options);
			}else{
				itemView.ll_hot_1.setVisibility(View.GONE);
			}

			if (position * 10 + 2 < mJsonArrayActivity.length()) {
				itemView.ll_hot_2.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 2);
				itemView.ll_hot_2.setTag(json);
				itemView.ll_hot_2.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				imageLoader.displayImage(productImage, itemView.img_hot_2,
						options);
			}else{
				itemView.ll_hot_234.setVisibility(View.GONE);
			}

			if (position * 10 + 3 < mJsonArrayActivity.length()) {
				itemView.ll_hot_3.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 3);
				itemView.ll_hot_3.setTag(json);
				itemView.ll_hot_3.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				imageLoader.displayImage(productImage, itemView.img_hot_3,
						options);
			}else{
				itemView.ll_hot_3.setVisibility(View.GONE);
			}

			if (position * 10 + 4 < mJsonArrayActivity.length()) {
				itemView.ll_hot_4.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 4);
				itemView.ll_hot_4.setTag(json);
				itemView.ll_hot_4.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				imageLoader.displayImage(productImage, itemView.img_hot_4,
						options);
			}else{
				itemView.ll_hot_4.setVisibility(View.GONE);
			}

			if (position * 10 + 5 < mJsonArrayActivity.length()) {
				itemView.ll_hot_5.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 5);
				itemView.ll_hot_5.setTag(json);
				itemView.ll_hot_5.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				imageLoader.displayImage(productImage, itemView.img_hot_5,
						options);
			}else{
				itemView.ll_hot_567.setVisibility(View.GONE);
			}
			if (position * 10 + 6 < mJsonArrayActivity.length()) {
				itemView.ll_hot_6.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 6);
				itemView.ll_hot_6.setTag(json);
				itemView.ll_hot_6.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				imageLoader.displayImage(productImage, itemView.img_hot_6,
						options);
			}else{
				itemView.ll_hot_6.setVisibility(View.GONE);
			}
			if (position * 10 + 7 < mJsonArrayActivity.length()) {
				itemView.ll_hot_7.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 7);
				itemView.ll_hot_7.setTag(json);
				itemView.ll_hot_7.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				imageLoader.displayImage(productImage, itemView.img_hot_7,
						options);
			}else{
				itemView.ll_hot_7.setVisibility(View.GONE);
			}
			if (position * 10 + 8 < mJsonArrayActivity.length()) {
				itemView.ll_hot_8.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 8);
				itemView.ll_hot_8.setTag(json);
				itemView.ll_hot_8.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				imageLoader.displayImage(productImage, itemView.img_hot_8,
						options);
			}else{
				itemView.ll_hot_89.setVisibility(View.GONE);
			}
			if (position * 10 + 9 < mJsonArrayActivity.length()) {
				itemView.ll_hot_9.setVisibility(View.VISIBLE);

				json = mJsonArrayActivity.getJSONObject(position * 10 + 9);
				itemView.ll_hot_9.setTag(json);
				itemView.ll_hot_9.setOnClickListener(mFragment);

				productImage = json.getString("activityImage");
				options = UILApplication.setOptionsDefaultType(2);
				imageLoader.displayImage(productImage, itemView.img_hot_9,
						options);
			}else{
				itemView.ll_hot_9.setVisibility(View.GONE);
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return convertView;
	}

	private View addActivityView(View convertView, int position, int key) {
		ActivityView itemView = null;
		// The instanceof check keeps a convert view holding a different holder type under this key
		// from being cast to ActivityView.
		if (convertView != null && convertView.getTag(key) != null
				&& convertView.getTag(key) instanceof ActivityView) {
			itemView = (ActivityView) convertView.getTag(key);
		} else {
			itemView = new ActivityView();
			convertView = mInflater.inflate(R.layout.item_home_activity, null);
			itemView.iv_act_0 = (ImageView) convertView
					.findViewById(R.id.iv_act_0);
			itemView.iv_act_1 = (ImageView) convertView
					.findViewById(R.id.iv_act_1);
			convertView.setTag(key, itemView);
		}

		try {
			// Each activity row shows the items at position and position + 1; the tag stores the
			// item's index, not its JSON.
			JSONObject json = mJsonArrayActivity.getJSONObject(position);
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(json.getString("activityImage"),
					itemView.iv_act_0, options);
			itemView.iv_act_0.setTag(R.string.getJsonKey0, position);
			itemView.iv_act_0.setOnClickListener(mFragment);

			if (mJsonArrayActivity.length() > position + 1) {
				json = mJsonArrayActivity.getJSONObject(position + 1);
				imageLoader.displayImage(json.getString("activityImage"),
						itemView.iv_act_1, options);
				itemView.iv_act_1.setTag(R.string.getJsonKey0, position + 1); // 这里需要加1
				itemView.iv_act_1.setOnClickListener(mFragment);
				itemView.iv_act_1.setVisibility(View.VISIBLE);
			} else
				itemView.iv_act_1.setVisibility(View.GONE);
			
			// Integer halving decides where the divider shows: with 5 items, position 4 gives 2 ==
			// 2, so it is visible, while position 2 gives 2 vs 1, so it is hidden.
			if(mJsonArrayActivity.length() / 2 ==  position / 2){
				convertView.findViewById(R.id.view_line).setVisibility(View.VISIBLE);
			}else{
				convertView.findViewById(R.id.view_line).setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		return convertView;
	}

	private View addGoodsView(View convertView, int position, int key) {
		GoodsView itemView = null;
		if (convertView != null && convertView.getTag(key) != null
				&& convertView.getTag(key) instanceof GoodsView) {
			itemView = (GoodsView) convertView.getTag(key);
		} else {
			itemView = new GoodsView();
			convertView = mInflater.inflate(R.layout.item_goods, null);
			itemView.iv_pic = (ImageView) convertView.findViewById(R.id.iv_pic);
			itemView.tv_name = (TextView) convertView.findViewById(R.id.tv_name);
			itemView.tv_price = (TextView) convertView
					.findViewById(R.id.tv_price);
			itemView.tv_rebate = (TextView) convertView
					.findViewById(R.id.tv_rebate);
			itemView.tv_operate = (TextView) convertView
					.findViewById(R.id.tv_operate);
			convertView.setTag(key, itemView);
		}
		try {
			// Reads productImage_300_300, productName, productPrice, rebates and flage in that
			// order. A missing key throws JSONException and is logged; fields set before the
			// failure keep their new values, and the rest keep whatever the reused view showed.
			JSONObject json = mJsonArrayGoods.getJSONObject(position);
			String productImage = json.getString("productImage_300_300");
			DisplayImageOptions options = UILApplication.setOptions();
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage(productImage, itemView.iv_pic, options);
			itemView.tv_name.setText(json.getString("productName"));
			// The price is the money-unit string followed by ZteUtil.getUnitMoney of productPrice;
			// the rebate is inserted into the agency_profit format string.
			itemView.tv_price.setText(mFragment.getResources().getString(
					R.string.common_money_unit)
					+ ZteUtil.getUnitMoney(json.getString("productPrice")));
			itemView.tv_rebate.setText(mFragment.getResources().getString(
					R.string.agency_profit,
					ZteUtil.getUnitMoney(json.getString("rebates"))));

			// flage 1 puts the share icon above the operate text; any other value puts the add
			// icon.
			if (json.getInt("flage") == 1) {
				Drawable img = mFragment.getResources().getDrawable(R.drawable.home_share);
				itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
			} else {
				Drawable img = mFragment.getResources().getDrawable(R.drawable.home_add);
				itemView.tv_operate.setCompoundDrawablesWithIntrinsicBounds(null, img, null, null);
			}
			// The goods index is stored as the tag, so the fragment can look the item up in
			// getmJsonArrayGoods.
			itemView.tv_operate.setTag(R.string.getJsonKey0, position);
			itemView.tv_operate.setOnClickListener(mFragment);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		return convertView;
	}

	// 重组推荐
	private View addRecommedView(View convertView, int key) {
		RecommedView itemView = null;
		if (convertView != null && convertView.getTag(key) != null) {
			itemView = (RecommedView) convertView.getTag(key);
		} else {
			convertView = mInflater.inflate(R.layout.common_gridview, null);
			itemView = new RecommedView();
			itemView.gridview = (GridView) convertView
					.findViewById(R.id.gridview);
			convertView.setTag(key, itemView);
		}
		// A new RecommendItemAdapter built from the time array is set on every bind, including
		// when the convert view is reused.
		itemView.gridview.setAdapter(new RecommendItemAdapter(mFragment,
				mJsonArrayTime));
		return convertView;
	}

	// Holds the most recently bound broadcast holder; the handler pages through this field, so a
	// broadcast row must be bound before MSG_ANIMATION runs.
	private BroadcastView itemMessageView = null;

	private View addBroadcastView(View convertView, int key) {
		if (convertView != null && convertView.getTag(key) != null) {
			itemMessageView = (BroadcastView) convertView.getTag(key);
		} else {
			convertView = mInflater
					.inflate(R.layout.view_scroll_broadcast, null);
			itemMessageView = new BroadcastView();
			itemMessageView.directviewPager = (DirectionalViewPager) convertView
					.findViewById(R.id.viewpager);
			// Returning true consumes every touch, so the pager never follows swipes and moves
			// only through the handler.
			itemMessageView.directviewPager
					.setOnTouchListener(new View.OnTouchListener() {

						@Override
						public boolean onTouch(View v, MotionEvent event) {
							return true;
						}
					});
			convertView.setTag(key, itemMessageView);
		}

		
			// Each bind rebuilds the page list and sets a new adapter; getMessgeList also posts
			// MSG_GETDATA_SUCCEED, which starts or continues the loop.
			getMessgeList();
			mAdapter = new ScrollMsgAdapter(mMsgs);
			itemMessageView.directviewPager.setAdapter(mAdapter);
		
		
		return convertView;
	}

	// The no-argument Handler constructor binds to the Looper of the thread that creates the
	// adapter, so messages run there.
	Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_ANIMATION:

				// Advances one page and schedules the next step, so the loop keeps running every
				// ANIMATION_DELAY ms while isAnimation is true.
				if (isAnimation) {
					// Handler处理轮播消息
					mIndex++;
					itemMessageView.directviewPager.setCurrentItem(mIndex);
					mHandler.sendEmptyMessageDelayed(MSG_ANIMATION,
							ANIMATION_DELAY);
				}
				break;

			case MSG_GETDATA_SUCCEED:
				// Runs after getMessgeList has rebuilt mMsgs: the pager adapter is refreshed
				// first, then the loop starts.
				mAdapter.notifyDataSetChanged();
				startAnimation();
				break;
			}
		}

	};

	private void startAnimation() {
		isAnimation = true;
		// The hasMessages check keeps repeated rebuilds from queuing parallel loops, and an empty
		// page list starts no loop.
		if (!mHandler.hasMessages(MSG_ANIMATION) && mMsgs.size() > 0)// 如果队列中没有则发送消息到队列
			mHandler.sendEmptyMessageDelayed(MSG_ANIMATION, ANIMATION_DELAY);
	}

	public void getMessgeList() {

		// One broadcast gives three identical pages, and two give four pages in the order 0, 1, 0,
		// 1 (i % 2). Any other count gives one page per item, so zero broadcasts give no pages.
		mMsgs.clear();
		try {
			if (mJsonArrayBroadcast.length() == 1) {
				for (int i = 0; i < 3; i++) {
					View wishView = mInflater.inflate(
							R.layout.item_scroll_broadcast, null);
					TextView mMessageView = (TextView) wishView
							.findViewById(R.id.tv_message);

					ImageView iv_message = ((ImageView) wishView
							.findViewById(R.id.iv_message));
					TextView tv_message_store_name = ((TextView) wishView
							.findViewById(R.id.tv_message_store_name));

					String productImage = mJsonArrayBroadcast.getJSONObject(0)
							.getString("storeLogo");
					// An empty storeLogo hides the icon; otherwise the logo loads with the
					// DEGREE_90 display options.
					if (productImage.equals("")) {
						iv_message.setVisibility(View.GONE);
					} else {
						DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(productImage, iv_message,
								options);
					}
					tv_message_store_name.setText(mJsonArrayBroadcast
							.getJSONObject(0).getString("storeName"));
					mMessageView.setText(mJsonArrayBroadcast.getJSONObject(0)
							.getString("tipTile"));
					mMsgs.add(wishView);
				}
			} else if (mJsonArrayBroadcast.length() == 2) {
				for (int i = 0; i < 4; i++) {
					View wishView = mInflater.inflate(
							R.layout.item_scroll_broadcast, null);
					TextView mMessageView = (TextView) wishView
							.findViewById(R.id.tv_message);
					mMessageView.setText(mJsonArrayBroadcast.getJSONObject(
							i % 2).getString("tipTile"));
					ImageView iv_message = ((ImageView) wishView
							.findViewById(R.id.iv_message));
					TextView tv_message_store_name = ((TextView) wishView
							.findViewById(R.id.tv_message_store_name));
					tv_message_store_name.setText(mJsonArrayBroadcast
							.getJSONObject(i % 2).getString("storeName"));
					String productImage = mJsonArrayBroadcast.getJSONObject(
							i % 2).getString("storeLogo");
					if (productImage.equals("")) {
						iv_message.setVisibility(View.GONE);
					} else {					
						DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(productImage, iv_message,
								options);
					}
					mMsgs.add(wishView);
				}
			} else {
				for (int i = 0; i < mJsonArrayBroadcast.length(); i++) {
					View wishView = mInflater.inflate(
							R.layout.item_scroll_broadcast, null);
					TextView mMessageView = (TextView) wishView
							.findViewById(R.id.tv_message);
					mMessageView.setText(mJsonArrayBroadcast.getJSONObject(i)
							.getString("tipTile"));
					ImageView iv_message = ((ImageView) wishView
							.findViewById(R.id.iv_message));
					TextView tv_message_store_name = ((TextView) wishView
							.findViewById(R.id.tv_message_store_name));
					tv_message_store_name.setText(mJsonArrayBroadcast
							.getJSONObject(i).getString("storeName"));
					String productImage = mJsonArrayBroadcast.getJSONObject(i)
							.getString("storeLogo");
					if (productImage.equals("")) {
						iv_message.setVisibility(View.GONE);
					} else {
						DisplayImageOptions options = UILApplication.setOptions(UILApplication.DEGREE_90);
						ImageLoader imageLoader = ImageLoader.getInstance();
						imageLoader.displayImage(productImage, iv_message,
								options);
					}
					mMsgs.add(wishView);
				}
			}

		} catch (JSONException e) {
			// Pages built before a JSONException stay in mMsgs, and the refresh message below is
			// still sent.
			Log.e(TAG, e.toString());
		}
		mHandler.sendEmptyMessage(MSG_GETDATA_SUCCEED);
	}

	// Holder for the two image views of an activity row, stored on the row view under the tag key.
	private static class ActivityView {

		ImageView iv_act_0;

		ImageView iv_act_1;

	}

	// Holder for a goods row's views, so a reused view skips its findViewById lookups.
	private static class GoodsView {

		ImageView iv_pic;

		TextView tv_name;

		TextView tv_price;

		TextView tv_rebate;

		TextView tv_operate;

	}

	private static class RecommedView {

		GridView gridview;

	}

	private static class BroadcastView {

		DirectionalViewPager directviewPager;

	}

	// Non-static inner holder for the flash-sale image, so each instance holds a reference to the
	// adapter.
	private class TimeBuyView {

		ImageView img_time_buy;
	}

	// Ten image and frame pairs for one hot row, plus three containers grouping slots 2–4, 5–7 and
	// 8–9, which are hidden as a group.
	private class HotItemView {

		ImageView img_hot_0;

		ImageView img_hot_1;

		ImageView img_hot_2;

		ImageView img_hot_3;

		ImageView img_hot_4;

		ImageView img_hot_5;

		ImageView img_hot_6;

		ImageView img_hot_7;

		ImageView img_hot_8;

		ImageView img_hot_9;

		FrameLayout ll_hot_0;

		FrameLayout ll_hot_1;

		FrameLayout ll_hot_2;

		FrameLayout ll_hot_3;

		FrameLayout ll_hot_4;

		FrameLayout ll_hot_5;

		FrameLayout ll_hot_6;

		FrameLayout ll_hot_7;

		FrameLayout ll_hot_8;

		FrameLayout ll_hot_9;

		LinearLayout ll_hot_234;
		
		LinearLayout ll_hot_567;

		LinearLayout ll_hot_89;
	}
}
