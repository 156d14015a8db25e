/*
 * Builds the home list: a banner slider in the list header, followed by broadcast, activity and
 * recommended-goods rows that RecommendAdapter draws from JSON arrays. Each request is an async
 * task whose field doubles as an in-flight guard: run methods start one only when the field is
 * null, and stop methods cancel it and null the field. Every task reports to mHandler with a
 * message code. The handler dismisses the loading dialog, ends the pull-to-refresh spinner, clears
 * that task's field and hands the payload to a refresh method that updates the arrays, the adapter
 * and the SharedPreferences cache. The static mProductID and neeRefreshGoods let a product be
 * marked as listed, either after AddProductsTask succeeds or at the next onResume.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.RecommendAdapter;
import com.welretra.diafeel.dialog.ChangePriceDialog;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.AddProductsTask;
import com.welretra.diafeel.task.GainActivitiesWithBaoKuanOrTeHuiTask;
import com.welretra.diafeel.task.GainAdvertisementListTask;
import com.welretra.diafeel.task.GainRemindMsgTipTask;
import com.welretra.diafeel.task.TodayRecommedV4Task;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.WeiApplication;
import com.welretra.widget.androidimageslider.BaseSliderView;
import com.welretra.widget.androidimageslider.DefaultSliderView;
import com.welretra.widget.androidimageslider.DescriptionAnimation;
import com.welretra.widget.androidimageslider.SliderLayout;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint({ "InflateParams", "HandlerLeak" })
public class RecommendFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	
	private static final String TAG = "RecommendFragment";
	// Static, so it is shared by every instance. It holds the id of the product being listed; 0
	// means none, and refreshGoodsList does nothing then.
	private static int mProductID = 0;
	// Set by setNeeRefreshGoods and consumed once by the next onResume.
	private static boolean neeRefreshGoods = false;
	
	private SliderLayout mSliderLayout;
	private PullToRefreshListView mPullView;
	private RecommendAdapter mAdapter;
	private ListView mListView;
	
	private JSONArray mJsonArrayBanner = new JSONArray();
	private GainAdvertisementListTask gainAdvertisementListTask = null;
	private JSONArray mJsonArrayBroadcast = new JSONArray(); 
	private GainRemindMsgTipTask gainRemindMsgTipTask = null;
	private JSONArray mJsonArrayRecommend = new JSONArray();
	// Must be the same instance the adapter holds for goods, because upOrDownGoods and onItemClick
	// index into it by row position.
	private JSONArray mJsonArrayGoods = new JSONArray();
	private TodayRecommedV4Task todayRecommedV4Task = null;
	private JSONArray mJsonArrayActivity = new JSONArray();
	private JSONArray mJsonArrayTime = new JSONArray();
	private GainActivitiesWithBaoKuanOrTeHuiTask gainActivitiesWithBaoKuanOrTeHuiTask = null;
	// Four threads let the banner, activity and goods tasks run at the same time instead of
	// queueing on one executor.
	private ExecutorService threadPool = Executors.newFixedThreadPool(4);
	private AddProductsTask addProductsTask = null;
	
	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_common_list2, null);
		mContext = getActivity();
		initTopView(view);
		initView(view);
		// Runs after initView because the handler that the tasks report to touches mPullView and
		// mAdapter.
		initData();
		initEvent();
		return view;
	}
	
	@Override
	protected void initTopView(View view) {
		super.initTopView(view);
		setTopView(getString(R.string.tab_home), R.drawable.footbar_category , new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				turnToActivity(CategoryActivity.class);
			}
		}, R.drawable.footbar_shopcart, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WeiApplication.getInstance().goToShoppingCart(mContext);
			}
		});
		tv_top_title.setVisibility(View.GONE);
		et_top_title.setVisibility(View.VISIBLE);
		// Returning true consumes every touch, so the search box never takes focus or text. A
		// press opens SearchActivity instead.
		et_top_title.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					searchAllGoods();
				}
				return true;
			}
		});
	}
	
	protected void searchAllGoods() {
		turnToActivity(SearchActivity.class);
	}
	
	// Pull-down later repeats the banner and activity requests; the goods request repeats only on
	// pull-up.
	private void initData() {
		runGainAdvertisementListTask();
		runTodayRecommedV4Task();
		runGainActivitiesWithBaoKuanOrTeHuiTask();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (neeRefreshGoods) {
			refreshGoodsList();
			neeRefreshGoods = false;
		}
	}
	
	// Integer.parseInt throws on a non-numeric id before the flag is set, so a bad id leaves no
	// pending refresh.
	public static void setNeeRefreshGoods(String id) {
		mProductID = Integer.parseInt(id);
		neeRefreshGoods = true;
	}

	// The null check blocks a second request while one is in flight. The handler dismisses the
	// loading dialog on any message, even if other tasks are still running.
	private void runGainAdvertisementListTask() {
		if (gainAdvertisementListTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainAdvertisementListTask = new GainAdvertisementListTask(mContext, mHandler);
			gainAdvertisementListTask.executeOnExecutor(threadPool, "");
		}
	}
	
	private void runGainActivitiesWithBaoKuanOrTeHuiTask() {
		if (gainActivitiesWithBaoKuanOrTeHuiTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainActivitiesWithBaoKuanOrTeHuiTask = new GainActivitiesWithBaoKuanOrTeHuiTask(mContext, mHandler);
			gainActivitiesWithBaoKuanOrTeHuiTask.executeOnExecutor(threadPool, "");
		}
	}
	
	private void runAddProductsTask() {
		if (addProductsTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			addProductsTask = new AddProductsTask(mContext, mHandler);
			// Unlike the others, this task uses the default executor rather than threadPool, and
			// it sends the product id as a string.
			addProductsTask.execute(String.valueOf(mProductID));
		}
	}
	
	// The no-argument Handler binds to the looper of the thread that builds the fragment, so the
	// refresh methods run on that thread.
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				// These run for every message, including failures, so no spinner is left running.
				LoadingDialog.dismissProgressDialog();
				mPullView.onRefreshComplete();
				switch (msg.what) {
				case 0:// 网络超时异常
					showToast(R.string.common_network_timeout);
					// The failed request is not named, so every task is dropped and each pull can ask
					// again; a goods page that was asked for steps back to be asked for again.
					if (todayRecommedV4Task != null && page > 1) {
						page--;
					}
					stopAllTask();
					break;
				case 232:// 轮播
					// Nulling the field here lets the next pull start a new request; cancelling a
					// task that has already finished has no effect.
					stopGainAdvertisementListTask();
					refreshBanners(msg.obj);
					break;
				case 296:// 播报
					stopGainRemindMsgTipTask();
					refreshBroadcast(msg.obj);
					break;
				case 103:// 推荐商品
					stopTodayRecommedV4Task();
					refreshGoods(msg.obj);
					break;
				case 169:// 活动
					stopActivityTask();
					refreshActivity(msg.obj);
					break;
				case 125:// 上货被拒 (AddProductsTask posts refusals as 125)
				case 124:// 上货
					stopAddProductsTask();
					refreshAddProducts(msg.obj);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				Log.e(TAG, e.toString());
				showToast(R.string.common_network_timeout);
			}
		};
	};
	
	// When handleHttpResult2 returns true, the row for mProductID is marked as listed.
	protected void refreshAddProducts(Object obj) {
		if (handleHttpResult2(obj, false, true)) {
			refreshGoodsList();
		}
	}
	
	/**
	 *   刷新推荐的商品列表数据
	 */
	private void refreshGoodsList() {
		// Goods rows are the same objects that the list holds, so json.put changes the row in
		// place; hasProductID only decides whether the adapter is told. Example: ids [5, 8] with
		// mProductID 8 sets row 8's flage to 1, while mProductID 3 changes nothing.
		JSONArray freshJsonArray = new JSONArray();
		boolean hasProductID = false;
		if (mProductID > 0) {
			try {
				for (int i = 0; i < mJsonArrayGoods.length(); i++) {
					JSONObject json = mJsonArrayGoods.getJSONObject(i);
					int id = json.getInt("id");
					if (id == mProductID) {
						json.remove("flage");
						json.put("flage", 1);
						hasProductID = true;
					}
					freshJsonArray.put(json);
				}
				if (hasProductID) {
					mJsonArrayGoods = freshJsonArray;
					mAdapter.setJsonArrayGoods(mJsonArrayGoods);
					mAdapter.notifyDataSetChanged();
					// Called only when a matching row was found.
					ShopFragment2.setNeedRefresh();
				}
				
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 *   播报
	 */
	protected void refreshBroadcast(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				// The parsed broadcast list is also cached under today_recomend_broadcast.
				mJsonArrayBroadcast = new JSONObject(obj.toString()).getJSONArray("Data");
				SharedPreferencesUtil.getInstance(mContext)
				.putStringValue("today_recomend_broadcast", mJsonArrayBroadcast.toString());
				mAdapter.setJsonArrayBroadcast(mJsonArrayBroadcast);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	// One-based page number for the goods request, sent with a page size of 15.
	protected int page=1;
	/**
	 *   推荐商品
	 */
	protected void refreshGoods(Object obj) {
		// A failed page steps back, so the next pull-up asks for the same page again.
		if (!handleHttpResult2(obj, true, false)) {
			if(page>1){
				page--;
			}
		}else{
			try {
				JSONArray jsonArray = new JSONObject(obj.toString()).getJSONArray("Data");
				JSONArray moreArray = mAdapter.getmJsonArrayGoods();
				// Page 1, or an empty list, replaces the rows. Later pages are appended to the
				// adapter's own array in place. Example: 15 rows plus a page of 15 new items fills
				// indexes 15 to 29.
				if(moreArray==null||moreArray.length()==0||page==1){
					mAdapter.setJsonArrayGoods(jsonArray);
				}else{
					int index = moreArray.length();
					for(int i=0;i<jsonArray.length();i++){
						// An item is skipped when its JSON text already appears in the text of the
						// whole current list, so a repeated row is dropped.
						if(!moreArray.toString().contains(jsonArray.get(i).toString())){
							moreArray.put(index,jsonArray.get(i));
							index++;
						}
					}
					mAdapter.setJsonArrayGoods(moreArray);
				}
				// Reading the array back keeps mJsonArrayGoods the same instance as the adapter's.
				mJsonArrayGoods = mAdapter.getmJsonArrayGoods();
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	/**
	 *   活动
	 */
	protected void refreshActivity(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				JSONArray array = new JSONObject(obj.toString()).getJSONArray("Data");
				JSONArray tmpActivityJA = new JSONArray();
				JSONArray tmpDiscontTimeJA = new JSONArray();
				// Type "4" entries go to the time array and all others to the activity array.
				// Example: types [1, 4, 2] give activity [1, 2] and time [4].
				for (int i = 0; i < array.length(); ++i) {
					if (!array.getJSONObject(i).getString("type").equals("4")) {
						tmpActivityJA.put(array.getJSONObject(i));
					} else {
						tmpDiscontTimeJA.put(array.getJSONObject(i));
					}
				}
				// The unsplit array is cached. The time key is shared with refreshBanners, so
				// whichever finishes last sets it.
				SharedPreferencesUtil.getInstance(mContext)
				.putStringValue("today_recomend_hot", array.toString());
				SharedPreferencesUtil.getInstance(mContext)
				.putLongValue("today_recomend_time", System.currentTimeMillis());
				mJsonArrayActivity = tmpActivityJA;
				mJsonArrayTime = tmpDiscontTimeJA;
				mAdapter.setJsonActivity(mJsonArrayActivity);
				mAdapter.setJsonTime(mJsonArrayTime);
				mAdapter.notifyDataSetChanged();
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	private void stopGainAdvertisementListTask() {
		if (gainAdvertisementListTask != null) {
			gainAdvertisementListTask.cancel(true);
			gainAdvertisementListTask = null;
		}
	}
	
	private void runTodayRecommedV4Task() {
		if (todayRecommedV4Task == null) {
			LoadingDialog.showProgressDialog(mContext);
			todayRecommedV4Task = new TodayRecommedV4Task(mContext, mHandler);
			// Sends the current page and a page size of 15.
			String[] par =new String[2];
			par[0]=String.valueOf(page);
			par[1]="15";
			todayRecommedV4Task.executeOnExecutor(threadPool, par);
		}
	}
	
	private void stopTodayRecommedV4Task() {
		if (todayRecommedV4Task != null) {
			todayRecommedV4Task.cancel(true);
			todayRecommedV4Task = null;
		}
	}
	
	private void runGainRemindMsgTipTask() {
		if (gainRemindMsgTipTask == null) {
			LoadingDialog.showProgressDialog(mContext);
			gainRemindMsgTipTask = new GainRemindMsgTipTask(mContext, mHandler);
			gainRemindMsgTipTask.executeOnExecutor(threadPool, "");
		}
	}

	private void stopGainRemindMsgTipTask() {
		if (gainRemindMsgTipTask != null) {
			gainRemindMsgTipTask.cancel(true);
			gainRemindMsgTipTask = null;
		}
	}

	private void stopActivityTask() {
		if (gainActivitiesWithBaoKuanOrTeHuiTask != null) {
			gainActivitiesWithBaoKuanOrTeHuiTask.cancel(true);
			gainActivitiesWithBaoKuanOrTeHuiTask = null;
		}
	}
	
	/**
	 *   广告
	 */
	protected void refreshBanners(Object obj) {
		if (handleHttpResult2(obj, true, false)) {
			try {
				mJsonArrayBanner = new JSONObject(obj.toString()).getJSONArray("Data");
				SharedPreferencesUtil.getInstance(mContext)
				.putStringValue("today_recomend_advertisement", mJsonArrayBanner.toString());
				SharedPreferencesUtil.getInstance(mContext)
				.putLongValue("today_recomend_time", System.currentTimeMillis());
				initSliderValus(mJsonArrayBanner);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	
	// Clears and rebuilds every slide. A slide missing activityImage or activityName throws and
	// stops the loop, leaving only the slides before it.
	private void initSliderValus(JSONArray array) {
		mSliderLayout.removeAllSliders();
		try {
			int size = array.length();
			for (int i = 0; i < size; i++) {
				final JSONObject json = (JSONObject) array.get(i);
				DefaultSliderView defaultSliderView = new DefaultSliderView(mContext);
				String imgUrl = json.getString("activityImage");
				String name = json.getString("activityName");
				Log.e("sliderLayout", "imgUrl：" + imgUrl);
				Log.e("sliderLayout", "name：" + name);
				defaultSliderView.description(name).image(imgUrl).setScaleType(BaseSliderView.ScaleType.CenterCrop)
				.setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {
					@Override
					public void onSliderClick(BaseSliderView slider) {
						try {
							// secondType chooses the target: "0" a web page, "1" the single sales
							// list, "2" nothing, "3" goods detail. Any other value does nothing.
							String type = json.getString("secondType");
							if (type.equals("0")) {
								Intent strategyIntent = new Intent(mContext, WebActivity.class);
								strategyIntent.putExtra("title", mContext.getString(R.string.app_name));
								strategyIntent.putExtra("url", json.getString("activityUrl"));
								mContext.startActivity(strategyIntent);
							} else if (type.equals("1")) {
								Intent intent = new Intent(mContext, SalesBestSingleActivity.class);
								intent.putExtra("hot_view", json.getString("productID"));
								intent.putExtra("isHotSale", "2");
								intent.putExtra("activityName", json.getString("activityName"));
								intent.putExtra("coverImage", json.getString("coverImage"));
								intent.putExtra("ORDERSTYLE_ID", "2");
								startActivity(intent);
							} else if (type.equals("2")) {
								// 不跳转
							} else if (type.equals("3")) {
								Intent intent = new Intent(mContext, GoodsDetailActivity.class);
								intent.putExtra("id", json.getString("productID"));
								startActivity(intent);
							}
						} catch (Exception e) {
							Log.e(TAG, e.toString());
						}
						
					}
				}); 
				mSliderLayout.addSlider(defaultSliderView);
				
			}
		} catch (JSONException e1) {
			Log.e(TAG, e1.toString());
		}
		
	}

	private void initView(View view) {
		mPullView = (PullToRefreshListView) getView(view, R.id.mPullView);
		mPullView.setEmptyView(getView(view, R.id.empty_view));
		// BOTH enables pull-down to reload banners and activities and pull-up to load the next
		// goods page.
		mPullView.setMode(PullToRefreshBase.Mode.BOTH);
		mListView = mPullView.getRefreshableView();
		// The adapter receives these array instances. If a field is later given a new array, the
		// adapter only sees it through its setters.
		mAdapter = new RecommendAdapter(this, mJsonArrayBroadcast, mJsonArrayRecommend, mJsonArrayGoods);
		mPullView.setAdapter(mAdapter);
		LayoutInflater mInflater = (LayoutInflater) getActivity()
		.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View headerView = mInflater.inflate(R.layout.slid_layout, null);
		initSliderView(headerView);
		mListView.addHeaderView(headerView);
	}
	
	private void initSliderView(View headerView) {
		// onDestroyView nulls mSliderLayout, so a recreated view binds its own slider here.
		if (mSliderLayout == null) {
			mSliderLayout = (SliderLayout) headerView.findViewById(R.id.slider);
			mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
			mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
			mSliderLayout.setCustomAnimation(new DescriptionAnimation());
			// Each slide stays for 4000 ms.
			mSliderLayout.setDuration(4000L);
		}
	}

	private void initEvent() {
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
				runGainAdvertisementListTask();
				runGainActivitiesWithBaoKuanOrTeHuiTask();
			}
			@Override
			public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
				// Pulling up moves to the next page before requesting it, unless a page is still on
				// its way; a failed load steps the page back.
				if (todayRecommedV4Task == null) {
					page++;
				}
				runTodayRecommedV4Task();
			}
		});
		mListView.setOnItemClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// The clicked views carry their data in tags, which the handlers below read.
		switch (v.getId()) {
		case R.id.tv_operate:
			upOrDownGoods(v);
			break;
		case R.id.ll_hot_0:
		case R.id.ll_hot_1:
		case R.id.ll_hot_2:
		case R.id.ll_hot_3:
		case R.id.ll_hot_4:
		case R.id.ll_hot_5:
		case R.id.ll_hot_6:
		case R.id.ll_hot_7:
		case R.id.ll_hot_8:
		case R.id.ll_hot_9:
			onActivities(v);
			break;
		case R.id.img_time_buy:
			onFlashSale(v);
			break;
		default:
			break;
		}
		
	}
	
	// The tag must be a JSONObject. productShowType "2" opens the double layout and any other
	// value opens the single one. The type is sent as both isHotSale and ORDERSTYLE_ID.
	private void onActivities(View v) {
		JSONObject jo;
		try {
			jo = (JSONObject) v.getTag();
			Intent intent = null;
			if(jo.getString("productShowType").equals("2")){
				intent = new Intent(mContext, SalesBestDoubleActivity.class);
			}else {
				intent = new Intent(mContext, SalesBestSingleActivity.class);
			}
			intent.putExtra("hot_view", jo.getString("id"));
			intent.putExtra("isHotSale", jo.getString("type"));
			intent.putExtra("activityName",jo.getString("activityName"));
			intent.putExtra("coverImage",jo.getString("coverImage"));
			intent.putExtra("ORDERSTYLE_ID", jo.getString("type"));
			startActivity(intent);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	// The whole tagged object is passed on as JSON text.
	private void onFlashSale(View v) {
		JSONObject jo = (JSONObject) v.getTag();
		Intent intent = new Intent(mContext, SaleFlashActivity.class);
		intent.putExtra("data", jo.toString());
		startActivity(intent);
	}
	
	// The tag under R.string.getJsonKey0 is the row index in mJsonArrayGoods. A flage of 1 opens
	// the price dialog and any other value lists the product. A missing flage throws and is only
	// logged.
	public void upOrDownGoods(View v) {
		try {
			int index = (Integer) v.getTag(R.string.getJsonKey0);
			JSONObject json = mJsonArrayGoods.getJSONObject(index);
			if (json.getInt("flage") != 1) {
				addProduct(json);
			} else {
				openChangePriceDialog(json);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	/**
	 *   上货
	 */
	private void addProduct(JSONObject json) {
		try {
			// The id is stored before the task runs because the handler's refreshGoodsList reads
			// it to find the row to mark.
			mProductID = json.getInt("id");
			runAddProductsTask();
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}

	public void onActivity(View v) {
		try {
			// Same routing as onActivities, except the object is looked up by index in
			// mJsonArrayActivity, and type "4" goes to the flash sale screen.
			int index = (Integer) v.getTag(R.string.getJsonKey0);
			JSONObject jo = mJsonArrayActivity.getJSONObject(index);
			if (!jo.getString("type").equals("4")) {
				Intent intent = null;
				if(jo.getString("productShowType").equals("2")){
					intent = new Intent(mContext, SalesBestDoubleActivity.class);
				}else {
					intent = new Intent(mContext, SalesBestSingleActivity.class);
				}
				intent.putExtra("hot_view", jo.getString("id"));
				intent.putExtra("isHotSale", jo.getString("type"));
				intent.putExtra("activityName",jo.getString("activityName"));
				intent.putExtra("coverImage",jo.getString("coverImage"));
				intent.putExtra("ORDERSTYLE_ID", jo.getString("type"));
				startActivity(intent);
			} else {
				Intent intent = new Intent(mContext, SaleFlashActivity.class);
				intent.putExtra("data", jo.toString());
				startActivity(intent);
			}
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}
	}
	
	private void stopAddProductsTask() {
		if (addProductsTask != null) {
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}
	
	// Each stop method is a no-op when its task is null, so this can be called at any time.
	private void stopAllTask() {
		stopAddProductsTask();
		stopGainAdvertisementListTask();
		stopGainRemindMsgTipTask();
		stopTodayRecommedV4Task();
		stopActivityTask();
	}
	
	private void openChangePriceDialog(JSONObject jo){
		final ChangePriceDialog mdialog = new ChangePriceDialog(mContext, jo);
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		// The list redraws once the dialog closes, however it was closed.
		mdialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				mAdapter.notifyDataSetChanged();
			}
		});
		mdialog.show();
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		Log.i(TAG, "onDestroyView");
		// Nulled so initSliderView binds the slider of the next view.
		mSliderLayout = null;
		// Clears every task field, so a recreated view can start fresh requests.
		stopAllTask();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The pool's threads end with the fragment.
		threadPool.shutdown();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Log.i(TAG, "position=="+position);
		// Position 0 is the slider header added in initView, and positions below 2 open nothing.
		// getGoodOppositePosition maps the remaining positions to an index in mJsonArrayGoods.
		if(position>=2){
			try {
				goToGoodsDetail(mJsonArrayGoods.getJSONObject(mAdapter.getGoodOppositePosition(position)).getString("id"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
		}
	}

}
