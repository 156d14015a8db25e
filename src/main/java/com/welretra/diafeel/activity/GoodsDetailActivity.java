/*
 * Shows one product's detail page and the actions on it. onCreate reads the launching extras
 * (product id, activity id and type, optional group-buy JSON), builds the views, then starts
 * GetProductByIdTask. That task and AddProductsTask report back through handler, whose message
 * codes route to the handle methods. handleGetProductInfo stores the product's Data object in
 * mJsonObject, and the SKU dialog and the web detail page read that object, so they need it loaded
 * first. Collecting goes through VolleyHelper posts instead, and leaving the screen sets a result
 * that carries the product id when the product was added here.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.bean.ShareInfo;
import com.welretra.diafeel.dialog.AddGoodsToShopDialog;
import com.welretra.diafeel.dialog.ChangePriceDialog;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.task.AddPraiseTask;
import com.welretra.diafeel.task.AddProductsTask;
import com.welretra.diafeel.task.GetProductByIdTask;
import com.welretra.diafeel.util.ChooseInfoDialog;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.diafeel.util.GroupBuyDialog;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.UILApplication;
import com.welretra.diafeel.util.WeiApplication;
import com.welretra.diafeel.util.ZteUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GoodsDetailActivity extends BaseActivity {
	private ShareInfo mShareInfo;
	private SharedPreferencesUtil helper;
	private int activityId;

	private LinearLayout ll_normal_buy, ll_discont_buy, ll_puton_buy, ll_groupbuy;
	/**
	 * The four bottom-bar layouts; setButtomOptionButtonStatus walks this list to hide every one
	 * but the chosen layout.
	 */
	private ArrayList<LinearLayout> buttonList;
	private LinearLayout ll_other_info, ll_getmore, ll_call, ll_header_title, ll_good_comment, ll_gift, ll_goods_related,
			ll_goodpraise;
	private ImageView iv_back, iv_cart, iv_brand_img, iv_title_img, iv_add_img, iv_share, iv_add;
	/**
	 * Non-null while an add request is in flight. runAddProductsTask starts nothing while it is
	 * set, and the add result handlers and stopAllTask reset it.
	 */
	private AddProductsTask addProductsTask = null;
	private GetProductByIdTask mGetProductByIdTask;
	private TextView tv_add, tv_header_praisnum, tv_header_title;
	private TextView tv_platform_tel, tv_header_stock, tv_header_sold, tv_gift, tv_header_rebate, tv_brand_name,
			tv_brand_tel;
	/**
	 * Package-private so the generated ViewBinder can assign them; unbind sets them back to null
	 * in onDestroy.
	 */
	@Bind(R.id.tv_adds)
	TextView tv_adds;
	@Bind(R.id.tv_share)
	TextView tv_share;
	@Bind(R.id.tv_add_cart)
	TextView tv_add_cart;
	@Bind(R.id.tv_collection)
	TextView tv_collection;
	private TextView tv_header_oldprice, tv_comment;

	private Button btn_puton, btn_normal_buy, btn_discont_buy, btn_buy_puton, btn_group_buy, btn_share, btn_cart;

	private AddPraiseTask addPraiseTask;
	/**
	 * Set when a praise request succeeds; the back paths for screens opened with isFromMyShop
	 * consume it instead of setting a result.
	 */
	private boolean addPraiseSuc = false;
	private String mGoodID, mOwnerID;
	/**
	 * Whether the product is already in the user's shop: taken from the server's IsAdded field and
	 * forced to true after an add result.
	 */
	private boolean mIsAdded = false;
	/**
	 * True only after an add finished during this screen; it decides whether the returned result
	 * carries add_goods_id.
	 */
	private boolean mAddGoodSuccess = false;
	private TextView tv_company_tel;
	/**
	 * The Data object of the product response, null until handleGetProductInfo runs; showSKU also
	 * writes gift_tip into it.
	 */
	private JSONObject mJsonObject;
	private JSONArray mGoodsRelated = null;
	private String businessPhone;
	private String mobile;
	private PullToRefreshScrollView mPullView;
	/**
	 * Defaults to "0". getStoreID replaces it from the storeId extra, and setOnShop(true) or a
	 * finished add replace it again from the stored storeid preference.
	 */
	private String storeId = "0";
	private ScrollView sl_product;
	/**
	 * Empty when the product is not opened from an activity; runGetProductByIdTask,
	 * setBottomOptionButton and the share button branch on whether it has text.
	 */
	private String ACTIVITY_ID = "";
	private String ORDERSTYLE_ID = "";
	private String groupBuyData = "";
	private JSONObject groupBuyJson = null;
	/**
	 * Compared against the codes "2", "4" and "5"; any other value is treated like "2" when
	 * loading the product.
	 */
	private String ACTIVITY_TYPE = "";
	private boolean isFromStarStore = false;
	private boolean isCollection = false;
	/**
	 * Receives every background result. The Handler is bound to the looper of the thread that
	 * constructs the activity, so the handle methods run there and may touch views.
	 */
	Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			// Closed first so any message, even one with an unlisted code, takes the loading
			// dialog down.
			LoadingDialog.dismissProgressDialog();
			try {
				switch (msg.what) {
				// Code 0 is a timeout: the toast is followed by cancelling every running task so
				// none delivers a late result.
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 122:
					handleGetProductInfo(msg.obj.toString());
					break;
				// An add finished: the cached cart count is set to 1 before the cart icon is
				// refreshed.
				case 124:
					handleAddProduct(msg.obj.toString());
					SharedPreferencesUtil.getInstance(mContext).putIntegerValue("cartCount", 1);
					refreshShoppingCartPic();
					break;
				// Code 155 carries no data and only cancels the tasks.
				case 155:
					stopAllTask();
					break;
				case 125:
					handleAddProductFail(msg.obj.toString());
					break;
				// 点赞
				case 213:
					handleAddPraiseTask(msg.obj.toString());
					break;
				// Code 217 marks an add as done without touching the views.
				case 217:
					handleAddProductBackgroud();
					break;
				}
			} catch (JSONException e) {
				// A JSONException from any handle method lands here. Tasks are cancelled, and
				// views filled before the bad key keep their values; other exception types are not
				// caught.
				stopAllTask();
				e.printStackTrace();
			}

		}
	};
	private ImageView iv_praise;
	private String launchActivity;
	private boolean bBuy_Puton=false;

	/**
	 * Touch positions and times, reset to zero by initValue.
	 */
	private float Y2;
	private float Y1;
	private long T2;
	private long T1;

	@OnClick(R.id.tv_call)
	void onCall() {
		// businessPhone is set only by handleGetProductInfo, so a tap before the product loads
		// shows the empty-phone toast. ACTION_DIAL opens the dialer with the number filled in and
		// does not place the call.
		if (!TextUtils.isEmpty(businessPhone)) {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + businessPhone));
			startActivity(intent);
		} else {
			showToast(R.string.phoneorders_empty);
		}
	}
	@OnClick(R.id.tv_collection)
	void onCollection() {
		// The request is chosen from the current state, so each tap asks the server for the
		// opposite state; the flag only changes once the server confirms.
		if(isCollection){
			loadDeleteCollection();
		}else{
			loadAddCollection();
		}
	}
	private void loadDeleteCollection() {
		// Sends productIds set to this product's id. Success per handleHttpResult2 shows the
		// server message, clears isCollection and redraws the star; a network failure leaves the
		// flag as it was and shows the timeout toast. Both paths close the loading dialog.
		HashMap<String,String> params = new HashMap<>();
		params.put("productIds", mGoodID);
		LoadingDialog.showProgressDialog(mContext);
		VolleyHelper.post("/ProductServer/Product/DeleteCollection", "/ProductServer/Product/DeleteCollection", params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				LoadingDialog.dismissProgressDialog();
				if (handleHttpResult2(result,false, true)) {
					showServerMessage(result);
					isCollection=false;
					refreshCollectionStatus();
				}
			}
			@Override
			public void onFailed(String error) {
				LoadingDialog.dismissProgressDialog();
				showToast(R.string.common_network_timeout);
			}
		});
	}
	private void refreshCollectionStatus() {
		// Only the label and top drawable differ between states; the 5 dp padding is set in both
		// so the icon spacing stays the same either way.
		if(isCollection){
			// 已收藏
			tv_collection.setText(R.string.goodsdetail_collection_on);
			Drawable top = getResources().getDrawable(R.drawable.goodsdetail_star_press);
			tv_collection.setCompoundDrawablePadding(ZteUtil.dip2px(mContext,5));
			tv_collection.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}else{
			// 未收藏
			tv_collection.setText(R.string.goodsdetail_collection_off);
			Drawable top = getResources().getDrawable(R.drawable.goodsdetail_star_nor);
			tv_collection.setCompoundDrawablePadding(ZteUtil.dip2px(mContext,5));
			tv_collection.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
		}
	}
	private void loadAddCollection() {
		// Mirror of loadDeleteCollection against the AddCollection path; on confirmed success
		// isCollection becomes true.
		HashMap<String,String> params = new HashMap<>();
		params.put("productIds", mGoodID);
		LoadingDialog.showProgressDialog(mContext);
		VolleyHelper.post("/ProductServer/Product/AddCollection", "/ProductServer/Product/AddCollection", params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				LoadingDialog.dismissProgressDialog();
				if (handleHttpResult2(result,false, true)) {
					showServerMessage(result);
					isCollection=true;
					refreshCollectionStatus();
				}
			}

			@Override
			public void onFailed(String error) {
				LoadingDialog.dismissProgressDialog();
				showToast(R.string.common_network_timeout);
			}
		});
	};
	@OnClick(R.id.tv_adds)
	void onAddGoods() {
		runAddProductsTask();
	}
	@OnClick(R.id.tv_share)
	void onShareGoods2() {
		showShareDialog(mShareInfo);
	}

	private void showShareDialog(ShareInfo shareInfo) {
		WeiApplication.getInstance().showShareDialog(mActivity, shareInfo);
	}
	@OnClick(R.id.tv_add_cart)
	void onAddCart() {
		// The add-to-cart label is passed as the SKU dialog title.
		showSKU(getString(R.string.goodsdetail_add_cart));
	}
	@OnClick(R.id.tv_buy)
	void onBuy() {
		// Marks that the add was started from buy, so handleAddProduct opens the buy-now SKU
		// dialog once the add succeeds. A product already in the shop goes straight to the SKU
		// dialog. Otherwise the stored auto_add_goods_to_shop preference decides between adding at
		// once and asking first.
		bBuy_Puton=true;
		if(mIsAdded){
			showSKU(getString(R.string.goodsdetail_buy));
		}else{
			// 判断是否设置自动添加到我的热店
			if(helper.getBooleanValue("auto_add_goods_to_shop")){
				runAddProductsTask();
			}else{
				// 弹窗
				showAddGoodsToShopDialog();
			}
		}
	}
	@OnClick(R.id.rl_goodsdetail_h5)
	void onGoodsDetailH5() {
		// Before the product has loaded there is no page to open.
		if (mJsonObject == null) {
			return;
		}
		try{
			Intent webIntent = new Intent();
			webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
			// Url comes from the loaded product data; a missing key throws JSONException, which is
			// only logged.
			webIntent.putExtra("url", mJsonObject.getString("Url"));
			startActivity(webIntent);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	// 设置此商品是否在星店中
	void setOnShop(boolean isOnShop) {
		// On-shop products show share and add-to-cart, hide the add button and take storeId from
		// the stored preference. Off-shop products show only the add button.
		if (isOnShop) {
			// 设置为星店商品
			tv_share.setVisibility(View.VISIBLE);
			tv_add_cart.setVisibility(View.VISIBLE);
			tv_adds.setVisibility(View.GONE);
			storeId = helper.getStringValue("storeid");
		} else {
			// 非星店商品
			tv_adds.setVisibility(View.VISIBLE);
			tv_share.setVisibility(View.GONE);
			tv_add_cart.setVisibility(View.GONE);
		}
	}
	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters. getExtras() must be non-null, so the activity has to be started with
		// extras. groupBuyJson is parsed before initview because initview fills the group-buy
		// prices from it, getStoreID runs after setup, and the product request is sent last.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_goods_detail);
		ButterKnife.bind(this);
		mActivity = this;
		mContext = this;
		helper = SharedPreferencesUtil.getInstance(mContext);
		isFromStarStore = this.getIntent().getExtras().getBoolean("isFromStarStore", false);
		ACTIVITY_ID = this.getIntent().getExtras().getString("ACTIVITY_ID", "");
		ACTIVITY_TYPE = this.getIntent().getExtras().getString("ACTIVITY_TYPE", "");
		ORDERSTYLE_ID = this.getIntent().getExtras().getString("ORDERSTYLE_ID", "");
		mGoodID = this.getIntent().getExtras().getString("id", "");
		// Read without a default, so it is null when the extra is absent.
		mOwnerID = this.getIntent().getExtras().getString("ownerID");
		groupBuyData = this.getIntent().getExtras().getString("groupbuy", "");
		launchActivity = this.getIntent().getExtras().getString("launchActivity", "");
		initGroupBuyJSON(groupBuyData);
		initview();
		getStoreID();
		runGetProductByIdTask();
	}

	private void initValue() {
		// Puts the touch fields back to zero.
		Y1 = 0;
		Y2 = 0;
		T1 = 0;
		T2 = 0;
	}

	private void initGroupBuyJSON(String data) {
		// An empty string or unparsable JSON leaves groupBuyJson null; parse errors are only
		// logged.
		if (!data.equals("")) {
			try {
				groupBuyJson = new JSONObject(data);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	private void runGetProductByIdTask() {
		// The task gets four strings: product id, "0", a source tag and the activity id. For
		// example, ACTIVITY_ID "12" with ACTIVITY_TYPE "5" sends the tag "bkactive", while type
		// "2" or any unknown type sends "ztactive". With no activity id the last two are null.
		mGetProductByIdTask = new GetProductByIdTask(mContext, handler);
		if (ACTIVITY_ID.length() > 0) {
			String from;
			if (ACTIVITY_TYPE.equals("4")) {
				from = "qgactive";
			} else if (ACTIVITY_TYPE.equals("2")) {
				from = "ztactive";
			} else if (ACTIVITY_TYPE.equals("5")) {
				from = "bkactive";
			} else {
				from = "ztactive";
			}
			String[] params = { mGoodID, "0", from, ACTIVITY_ID };
			mGetProductByIdTask.execute(params);
		} else {
			String[] params = { mGoodID, "0", null, null };
			mGetProductByIdTask.execute(params);
		}
	}

	protected void stopAllTask() {
		// cancel(true) allows interrupting a running task, and each field is nulled so the guards
		// and handlers see no task in flight.
		if (mGetProductByIdTask != null) {
			mGetProductByIdTask.cancel(true);
			mGetProductByIdTask = null;
		}
		if (addPraiseTask != null) {// 点赞任务
			addPraiseTask.cancel(true);
			addPraiseTask = null;
		}
		if (addProductsTask != null) {// 增加商品(购物车)
			addProductsTask.cancel(true);
			addProductsTask = null;
		}
	}

	private void handleGetProductInfo(String data) throws JSONException {
		mGetProductByIdTask = null;
		JSONObject jsonObject = new JSONObject(data);
		// handleHttpResult decides whether the response counts as a success, and only then is Data
		// read. Each getString or getInt below throws when its key is missing, which aborts the
		// rest of this method through the handler's catch.
		if (handleHttpResult(jsonObject, true, true)) {
			jsonObject = jsonObject.getJSONObject("Data");
			// Saved for showSKU, sharing and the web page, which read it later.
			mJsonObject = jsonObject;
			String titleUrl = jsonObject.getString("ImageUrl");
			mImageLoader.displayImage(titleUrl, iv_title_img);
			tv_header_title.setText(jsonObject.getString("ProductName"));
			// 商家电话
			businessPhone = jsonObject.getString("BusinessPhone");
			tv_brand_tel.setText(getString(R.string.GoodsDetailActivity_brand_tel) + businessPhone);
			tv_brand_tel.setTag(businessPhone);
			// The tag holds the number that onClick dials for this view and for ll_call.
			tv_brand_tel.setOnClickListener(this);
			ll_call.setTag(businessPhone);

			// 分享实体
			mShareInfo = new ShareInfo();
			// Share data is built from the title image, name and web Url of the product.
			mShareInfo.setGoodsInfo(titleUrl, jsonObject.getString("ProductName"), mJsonObject.getString("Url"));

			// 平台电话 JgPhone
			String JgPhone = jsonObject.getString("JgPhone");
			tv_platform_tel.setText(getString(R.string.GoodsDetailActivity_platform_tel) + JgPhone);
			tv_platform_tel.setTag(JgPhone);
			tv_platform_tel.setOnClickListener(this);
			// 商品原价
			SpannableString ss = new SpannableString(
					getString(R.string.GoodsDetailActivity_oldprice) + jsonObject.getString("MarketPrice"));
			StrikethroughSpan span = new StrikethroughSpan();
			ss.setSpan(span, 4, ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			tv_header_oldprice.setText(ss);

			// 是否特价
			String superb = jsonObject.getString("Superb");
			tv_header_oldprice.setText((this.getString(R.string.unit_¥,ZteUtil.getUnitMoney(jsonObject.getString("SellPrice")))));

			// 利润
			tv_header_rebate.setText(this.getString(R.string.unit_¥,ZteUtil.getUnitMoney(jsonObject.getString("Rebates"))));
			// 库存
			tv_header_stock.setText(getString(R.string.GoodsDetailActivity_stock) + jsonObject.getString("Stock"));
			// 总销量
			tv_header_sold.setText(getString(R.string.GoodsDetail_whole_sold) + jsonObject.getString("Sales"));

			// Any non-zero IsAdded counts as added. setBottomOptionButton must run after this line
			// because it reads mIsAdded.
			mIsAdded = jsonObject.getInt("IsAdded") != 0;
			setBottomOptionButton();

			String JgName = jsonObject.getString("BusinessName");
			if(!TextUtils.isEmpty(JgName)){
				tv_brand_name.setText(JgName);
			}
			if (mIsAdded) {
				updatePutonStatus();
			} else {
				tv_add.setText(getString(R.string.GoodsDetail_not_add));
				iv_add_img.setBackgroundResource(R.drawable.contact_un);
			}
			// 是否收藏商品
			isCollection = jsonObject.getInt("IsCollection") != 0;
			// The same non-zero rule applies to IsCollection; redrawing right away makes the star
			// match the server.
			refreshCollectionStatus();
			// Stock is compared as text, so only the exact string "0" disables the buttons;
			// showSKU uses the same test.
			if (jsonObject.getString("Stock").equals("0")) {
				btn_discont_buy.setEnabled(false);
				btn_cart.setEnabled(false);
				btn_normal_buy.setEnabled(false);
				btn_puton.setEnabled(false);
				btn_buy_puton.setEnabled(false);
				btn_share.setEnabled(false);
			}
			// 赠品
			JSONArray giftJsonArray = jsonObject.getJSONArray("Gifts");
			// Gift names are joined with a newline plus five tabs between them, none after the
			// last. For example, two gifts A and B give the gift prefix, then A, the separator,
			// then B. An empty array hides the gift row.
			if (giftJsonArray.length() > 0) {
				ll_gift.setVisibility(View.VISIBLE);
				StringBuilder giftString = new StringBuilder();
				giftString.append(getString(R.string.GoodsDetailActivity_gift));
				for (int i = 0; i < giftJsonArray.length(); i++) {
					giftString.append(giftJsonArray.getJSONObject(i).get("ProductName"));
					if (i != giftJsonArray.length() - 1) {
						giftString.append("\n\t\t\t\t\t");
					}
				}
				tv_gift.setText(giftString.toString());
			} else {
				ll_gift.setVisibility(View.GONE);
			}

			// 评论个数
			tv_comment.setText(mJsonObject.getString("CommentCount")+"个评论");

			// Related products are handled last, after every other field has been shown.
			handleGoodsRelated(jsonObject);
		}
	}

	private void updatePutonStatus() {
		tv_add.setText(getString(R.string.GoodsDetail_added));
		iv_add_img.setBackgroundResource(R.drawable.contact);
	}

	private void setBottomOptionButton() {
		// Group-buy screens keep the bar chosen in initview. Otherwise setOnShop runs unless the
		// product comes from a type "4" activity. ACTIVITY_ID "" applies it for any type, and
		// ACTIVITY_ID "12" with type "2" applies it. ACTIVITY_ID "12" with type "4" leaves the bar
		// as laid out.
		if (groupBuyData.equals("")) {
			// 抢购(类型4)活动商品不按星店状态显示
			if (ACTIVITY_ID.length() <= 0 || !ACTIVITY_TYPE.equals("4")) {
				setOnShop(mIsAdded);
			}
		}
	}

	/**
	 * With an activity, the cart button is disabled and hidden. Without one, the cart icon and
	 * button are shown either way, and an added product also reloads storeId from preferences.
	 */
	private void setBottomOptionButtonOld() {
		/** 特价特殊处理 不能购物车* */
		if (ACTIVITY_ID.length() > 0) {
			btn_discont_buy.setEnabled(true);
			btn_cart.setEnabled(false);
			btn_cart.setVisibility(View.GONE);
		} else {
			if (mIsAdded) {
				iv_cart.setVisibility(View.VISIBLE);
				btn_cart.setVisibility(View.VISIBLE);
				storeId = helper.getStringValue("storeid");
			} else {
				iv_cart.setVisibility(View.VISIBLE);
				btn_cart.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 处理相关商品
	 * 
	 * @throws JSONException
	 */
	private void handleGoodsRelated(JSONObject jsonObject) throws JSONException {
		// getJSONArray throws instead of returning null when Relateds is missing. Items are laid
		// out two per row, left at index 2i and right at 2i+1.
		mGoodsRelated = jsonObject.getJSONArray("Relateds");
		if (mGoodsRelated != null && mGoodsRelated.length() > 0) {
			View view_good_related;// 相关商品一组view
			ImageView iv_good_related_left;// 左侧图片
			ImageView iv_good_related_right;// 右侧图片
			TextView tv_good_related_left;// 左侧文本
			TextView tv_good_related_right;// 右侧文本
			RelativeLayout rv_good_related_left;// 左侧布局view
			RelativeLayout rv_good_related_right;// 右侧布局view
			int goodsRelatedLen = mGoodsRelated.length();
			DisplayImageOptions options = UILApplication.setOptions(0);
			ImageLoader imageLoader = ImageLoader.getInstance();
			Log.i("", "==========goodsRelatedLen: " + goodsRelatedLen);
			// 总行数
			int len = goodsRelatedLen % 2 == 0 ? goodsRelatedLen / 2 : goodsRelatedLen / 2 + 1;
			Log.i("", "==========len: " + len);
			// Row count rounds up: 5 items give 5/2+1 = 3 rows. The third row has only a left item
			// (index 4), since index 5 is not below 5.
			for (int i = 0; i < len; i++) {
				// 一组view
				view_good_related = LayoutInflater.from(mContext).inflate(R.layout.view_gooddetail_related, null);
				// 左侧布局view
				rv_good_related_left = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_left);
				// 左侧图片
				iv_good_related_left = (ImageView) rv_good_related_left.findViewById(R.id.iv_good_related_left);
				// 左侧文本
				tv_good_related_left = (TextView) rv_good_related_left.findViewById(R.id.tv_good_related_left);
				// 右侧布局view
				rv_good_related_right = (RelativeLayout) view_good_related.findViewById(R.id.rv_good_related_right);
				// 右侧图片
				iv_good_related_right = (ImageView) rv_good_related_right.findViewById(R.id.iv_good_related_right);
				// 右侧文本
				tv_good_related_right = (TextView) rv_good_related_right.findViewById(R.id.tv_good_related_right);

				// The left slot always exists for a row: with rows rounded up, 2i is at most n-1,
				// e.g. i=2 gives 4 for n=5.
				JSONObject joLeft = mGoodsRelated.getJSONObject(i * 2);
				if (joLeft != null) {
					String leftUrl = joLeft.getString("ImageUrl");
					imageLoader.displayImage(leftUrl, iv_good_related_left, options);
					String leftPrice = joLeft.getString("SellPrice");
					tv_good_related_left.setText(getString(R.string.GoodsDetail_sale_price) + leftPrice);
					String leftId = joLeft.getString("Id");
					// The tag carries the related product id for onClick, which opens another
					// detail screen with it.
					rv_good_related_left.setTag(leftId);
					rv_good_related_left.setVisibility(View.VISIBLE);
					rv_good_related_left.setOnClickListener(this);
				}
				if ((i * 2 + 1) < goodsRelatedLen) {
					JSONObject joRight = mGoodsRelated.getJSONObject(i * 2 + 1);
					if (joRight != null) {
						String rightUrl = joRight.getString("ImageUrl");
						imageLoader.displayImage(rightUrl, iv_good_related_right, options);
						String rightPrice = joRight.getString("SellPrice");
						tv_good_related_right.setText(getString(R.string.GoodsDetail_sale_price) + rightPrice);
						String rightId = joRight.getString("Id");
						rv_good_related_right.setTag(rightId);
						rv_good_related_right.setVisibility(View.VISIBLE);
						rv_good_related_right.setOnClickListener(this);
					}
				}
				// Rows are appended to the container, not replacing earlier ones.
				ll_goods_related.addView(view_good_related);// 添加至liner
			}
		} else {
			// 获取不到相关商品隐藏这部分
			ll_goods_related.setVisibility(View.GONE);
			// With no related items, both the list and its section view are hidden.
			findViewById(R.id.ll_related).setVisibility(View.GONE);
		}
	}

	private void handleAddProductFail(String data) throws JSONException {
		// Clearing the task reference lets the user try the add again; the server's Message is
		// shown as is.
		addProductsTask = null;
		JSONObject jsonObject = new JSONObject(data);
		Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
	}

	/**
	 * 处理添加imone商店 backgroud
	 */
	private void handleAddProductBackgroud() {
		// Result of an add that needs no on-screen change. It marks success for the back result
		// and flags the home and shop lists to reload this product.
		addProductsTask = null;
		mAddGoodSuccess = true;
		// 首页刷新
		RecommendFragment.setNeeRefreshGoods(mGoodID);
		ShopFragment2.setNeedRefresh();
	}

	private void handleAddProduct(String data) throws JSONException {
		addProductsTask = null;
		JSONObject jsonObject = new JSONObject(data);
		// ResultCode "1000" shows the on-shop buttons and any other code the off-shop ones.
		// mIsAdded, mAddGoodSuccess and storeId are updated whatever the code.
		if (!jsonObject.getString("ResultCode").equals("1000")) {
			setOnShop(false);
		} else {
			setOnShop(true);
		}
		mIsAdded = true;
		mAddGoodSuccess = true;
		storeId = helper.getStringValue("storeid");
		Toast.makeText(this, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
		updatePutonStatus();
		// Only the normal-buy bar is left among the four; the others are hidden.
		setButtomOptionButtonStatus(BUTTON_STATUS.normal_buy);
		// 推荐列表刷新
		RecommendFragment.setNeeRefreshGoods(mGoodID);
		// 全部商品刷新
		GoodsTypeFragment.setNeeRefreshGoods(mGoodID);
		ShopFragment2.setNeedRefresh();
		// The add-goods list is flagged only when this screen was launched from
		// AddNewGoodsActivity.
		if(!TextUtils.isEmpty(launchActivity)&&launchActivity.equals("AddNewGoodsActivity")){
			AddGoodsActivity.setNeedRefreshGoods();
		}
		// The flag is cleared before showing the dialog, so a later plain add does not reopen it.
		if(bBuy_Puton){
			bBuy_Puton=false;
			String title=getString(R.string.ChooseInfoDialog_buy_now);
			showSKU(title);
		}
	}

	private void handleAddPraiseTask(String data) throws JSONException {
		// On success the praise flag is set for the back handling and the server message is shown.
		addPraiseTask = null;
		JSONObject jsonObject = new JSONObject(data);
		if (handleHttpResult(jsonObject, true, true)) {
			addPraiseSuc = true;
			Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
			jsonObject = jsonObject.getJSONObject("Data");
		}
	}

	private void initview() {
		// Views are found and given this activity as click listener before any data arrives.
		// initGoodDetailView must run before the hide_profit check because it assigns
		// tv_header_rebate.
		iv_back = (ImageView) findViewById(R.id.iv_good_back);
		iv_back.setOnClickListener(this);

		btn_discont_buy = (Button) findViewById(R.id.btn_discont_buy);
		btn_discont_buy.setOnClickListener(this);

		btn_puton = (Button) findViewById(R.id.btn_puton);
		btn_puton.setOnClickListener(this);

		btn_buy_puton = (Button) findViewById(R.id.btn_buy_puton);
		btn_buy_puton.setOnClickListener(this);

		btn_group_buy = (Button) findViewById(R.id.btn_group_buy);
		btn_group_buy.setOnClickListener(this);

		btn_normal_buy = (Button) findViewById(R.id.btn_normal_buy);
		btn_normal_buy.setOnClickListener(this);

		btn_cart = (Button) findViewById(R.id.btn_cart);
		btn_cart.setOnClickListener(this);

		btn_share = (Button) findViewById(R.id.btn_share);
		btn_share.setOnClickListener(this);
		ll_normal_buy = (LinearLayout) findViewById(R.id.ll_normal_buy);
		ll_discont_buy = (LinearLayout) findViewById(R.id.ll_discont_buy);
		ll_puton_buy = (LinearLayout) findViewById(R.id.ll_puton_buy);
		ll_groupbuy = (LinearLayout) findViewById(R.id.ll_groupbuy);
		// List order matches the BUTTON_STATUS values, but setButtomOptionButtonStatus compares
		// layouts by reference, not by position.
		buttonList = new ArrayList<LinearLayout>();
		buttonList.add(ll_normal_buy);
		buttonList.add(ll_discont_buy);
		buttonList.add(ll_puton_buy);
		buttonList.add(ll_groupbuy);
		initGoodDetailView();
		iv_cart = (ImageView) findViewById(R.id.iv_good_cart);
		iv_cart.setOnClickListener(this);
		refreshShoppingCartPic();

		if (SharedPreferencesUtil.getInstance(mContext).getBooleanValue("hide_profit")) {
			tv_header_rebate.setVisibility(View.GONE);
		}
		ll_goods_related = (LinearLayout) findViewById(R.id.ll_goods_related);

		// A group-buy product shows the group-buy bar and price panel in place of the normal
		// price, and fills the prices from groupBuyJson.
		if (!groupBuyData.equals("")) {
			setButtomOptionButtonStatus(BUTTON_STATUS.group_buy);
			((RelativeLayout) findViewById(R.id.rl_groupbuy_price)).setVisibility(View.VISIBLE);
			((LinearLayout) findViewById(R.id.ll_goods_normal_price)).setVisibility(View.GONE);
			// 设置字体
			FontUtil.changeFonts((RelativeLayout) findViewById(R.id.rl_groupbuy_price), this, "fonts/zhunyuan.ttf");
			initGroupBuyData();
		}
	}

	/**
	 * 初始化商品详情界面view
	 */
	private void initGoodDetailView() {

		// The pull mode is DISABLED, so the refresh listener, which opens the web detail page,
		// only fires if the mode is later changed.
		mPullView = (PullToRefreshScrollView) this.getView(R.id.pull_refresh_scrollview);
		mPullView.setMode(PullToRefreshBase.Mode.DISABLED);
		mPullView.getLoadingLayoutProxy().setPullLabel("");
		mPullView.getLoadingLayoutProxy().setReleaseLabel(this.getString(R.string.release_to_gooddetail));
		mPullView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
				goGoodsDetailActivity();
				mPullView.onRefreshComplete();
			}
		});

		// The title image opens the web detail page in onClick.
		iv_title_img = (ImageView) findViewById(R.id.iv_title_img);
		iv_title_img.setOnClickListener(this);
		iv_brand_img = (ImageView) findViewById(R.id.iv_brand_img);
		iv_add_img = (ImageView) findViewById(R.id.iv_add_img);
		ll_goodpraise = (LinearLayout) findViewById(R.id.ll_goodpraise);
		ll_goodpraise.setOnClickListener(this);
		ll_other_info = (LinearLayout) findViewById(R.id.ll_other_info);
		ll_getmore = (LinearLayout) findViewById(R.id.ll_getmore);
		ll_getmore.setOnClickListener(this);
		ll_header_title = ((LinearLayout) this.getView(R.id.ll_header_title));
		ll_header_title.setOnClickListener(this);
		ll_good_comment = (LinearLayout) findViewById(R.id.ll_good_comment);
		ll_good_comment.setOnClickListener(this);
		ll_call = (LinearLayout) findViewById(R.id.ll_call);
		ll_call.setOnClickListener(this);
		tv_header_oldprice = (TextView) findViewById(R.id.tv_header_oldprice);
		tv_header_rebate = (TextView) findViewById(R.id.tv_header_rebate);
		tv_header_stock = (TextView) findViewById(R.id.tv_header_stock);
		tv_header_sold = (TextView) findViewById(R.id.tv_header_sold);
		tv_gift = (TextView) findViewById(R.id.tv_gift);
		ll_gift = (LinearLayout) findViewById(R.id.ll_gift);
		tv_header_title = (TextView) findViewById(R.id.tv_header_title);
		tv_company_tel = (TextView) findViewById(R.id.tv_company_tel);
		tv_brand_tel = (TextView) findViewById(R.id.tv_brand_tel);
		tv_platform_tel = (TextView) findViewById(R.id.tv_platform_tel);
		tv_comment = (TextView) findViewById(R.id.tv_comment);
		tv_brand_name = (TextView) findViewById(R.id.tv_brand_name);
		tv_add = (TextView) findViewById(R.id.tv_add);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each return to the screen, in addition to the call from initview.
		refreshShoppingCartPic();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * 刷新购物车指示图标
	 */
	private void refreshShoppingCartPic() {
	}

	private enum BUTTON_STATUS

	{
		/**
		 * Each value names one bottom-bar layout from buttonList.
		 */
		normal_buy, puton_buy, discont_buy, group_buy
	}

	private void setButtomOptionButtonStatus(BUTTON_STATUS buttonStatus) {
		// Starts as the normal-buy bar, so the default branch keeps it.
		LinearLayout ll_visible_button = ll_normal_buy;
		switch (buttonStatus) {
		case normal_buy:
			ll_visible_button = ll_normal_buy;
			break;
		case puton_buy:
			ll_visible_button = ll_puton_buy;
			break;
		case discont_buy:
			ll_visible_button = ll_discont_buy;
			break;
		case group_buy:
			ll_visible_button = ll_groupbuy;
			break;
		default:
			break;
		}
		// Only the other layouts are hidden. The chosen one keeps whatever visibility it had, so
		// this call does not make a hidden bar visible.
		for (LinearLayout item : buttonList) {
			if (ll_visible_button != item) {
				item.setVisibility(View.GONE);
			}
		}
	}

	private void initGroupBuyData() {
		TextView tv_origin_price = (TextView) findViewById(R.id.tv_header_groupbuy_oldprice);
		// setFlags replaces the paint's whole flag set with the strike-through flag alone.
		tv_origin_price.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
		TextView tv_groupbuy_price = (TextView) findViewById(R.id.tv_header_groupprice);
		FontUtil.setFont(tv_origin_price, this, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_origin_price, this, "fonts/zhunyuan.ttf");
		FontUtil.setFont(findViewById(R.id.tv_header_groupprice_desc), this, "fonts/zhunyuan.ttf");
		// Reads Article_Market_Price and Group_Price from groupBuyJson; a missing key is only
		// logged, leaving the earlier text.
		try {
			// 商品原价
			tv_origin_price.setText(getString(R.string.groupbuy_originprice)
					+ groupBuyJson.getString("Article_Market_Price"));
			// 团购价格
			tv_groupbuy_price.setText(getString(R.string.groupbuy_money_unit) + groupBuyJson.getString("Group_Price"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onBackPressed() {
		// Result rules: when opened with isFromMyShop and a praise was made here, the flag is
		// cleared and no result is set. Otherwise an add finished here returns add_goods_id with
		// RESULT_OK, and anything else returns RESULT_OK with an empty intent.
		if (getIntent().getBooleanExtra("isFromMyShop", false)) {
			if (addPraiseSuc) {
				addPraiseSuc = false;
			} else if (mAddGoodSuccess) {
				Intent intent = new Intent();
				intent.putExtra("add_goods_id", mGoodID);
				setResult(RESULT_OK, intent);
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
		} else {
			if (mAddGoodSuccess) {
				Intent intent = new Intent();
				intent.putExtra("add_goods_id", mGoodID);
				setResult(RESULT_OK, intent);
			} else {
				Intent intent = new Intent();
				setResult(RESULT_OK, intent);
			}
		}
		super.onBackPressed();
	}

	@Override
	public void onClick(View v) {
		
		// Shared listener for every view registered with this activity; the case is picked by view
		// id.
		switch (v.getId()) {
		case R.id.iv_good_back:
			// Reads the "isFromMyShop" extra, as the back key does. A product that was added before
			// this screen, but not during it, sets no result.
			if (getIntent().getBooleanExtra("isFromMyShop", false) && addPraiseSuc) {
				addPraiseSuc = false;
			} else {
				if (mIsAdded) {
					if (mAddGoodSuccess) {
						Intent intent = new Intent();
						intent.putExtra("add_goods_id", mGoodID);
						setResult(RESULT_OK, intent);
					}
				} else {
					Intent intent = new Intent();
					setResult(RESULT_OK, intent);
				}
			}
			finish();
			break;
		case R.id.iv_good_cart:
			WeiApplication.getInstance().goToShoppingCart(mContext);
			break;
		// 添加商品
		case R.id.btn_puton:
		case R.id.iv_good_add:
			// A plain add, so bBuy_Puton is cleared and no SKU dialog follows.
			bBuy_Puton=false;
			runAddProductsTask();
			break;
		case R.id.btn_buy_puton:
			// Same flow as the not-yet-added branch of onBuy.
			bBuy_Puton=true;
			// 判断是否设置自动添加到我的热店
			if(helper.getBooleanValue("auto_add_goods_to_shop")){
				runAddProductsTask();
			}else{
				// 弹窗
				showAddGoodsToShopDialog();
			}
			break;
		// 立即购买
		case R.id.btn_normal_buy:
			// 加入购物车
		case R.id.btn_cart:
			// 立即购买
		case R.id.btn_discont_buy:
			// The three buttons share this path; the tapped button's own label becomes the dialog
			// title.
			String title = ((TextView) v).getText().toString().trim();
			showSKU(title);
			break;
		// 分享
		case R.id.btn_share:
		case R.id.iv_good_share:
			// With an activity id the activity share path runs; otherwise the change-price dialog
			// opens with the product JSON.
			if (ACTIVITY_ID.length() > 0) {
				onShareHot();
			} else {
				onShareGoods();
			}
			break;
		case R.id.btn_group_buy:
			GroupBuyDialog mDialog = new GroupBuyDialog(mContext, groupBuyJson);
			mDialog.show();
			break;
		case R.id.iv_title_img:
			// Catches every Exception, so a tap before the product loads, while mJsonObject is
			// null, does nothing.
			try{
				Intent webIntent = new Intent();
				webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
				webIntent.putExtra("url", mJsonObject.getString("Url"));
				startActivity(webIntent);
			}catch(Exception e){

			}
			break;
		case R.id.ll_header_title:// 商品图片跳至商品详情页
		case R.id.ll_getmore:
			try{
				Intent webIntent = new Intent();
				webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
				webIntent.putExtra("url", mJsonObject.getString("Url"));
				startActivity(webIntent);
			}catch(Exception e){

			}
			break;
		case R.id.ll_call:// 呼吅该品牌
		case R.id.tv_brand_tel:
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			// The number is the view's tag, set from BusinessPhone when product data arrives.
			intent.setData(Uri.parse("tel:" + v.getTag()));
			startActivity(intent);
			break;
		case R.id.ll_good_comment:// 评论
			startActivity(new Intent(mContext, GoodsCommentActivity.class).putExtra("id", mGoodID));
			break;
		case R.id.tv_platform_tel:
			Intent platformTelIntent = new Intent();
			platformTelIntent.setAction(Intent.ACTION_DIAL);
			// The tag is set from JgPhone in handleGetProductInfo.
			platformTelIntent.setData(Uri.parse("tel:" + v.getTag()));
			startActivity(platformTelIntent);
			break;
		case R.id.rv_good_related_left:// 相关商品-左
		case R.id.rv_good_related_right:// 相关商品-右
			// The new screen receives only the id extra, so its other extras fall back to their
			// defaults.
			String id = (String) v.getTag();
			Intent intentGoodRelated = new Intent(mContext, GoodsDetailActivity.class);
			intentGoodRelated.putExtra("id", id);
			startActivity(intentGoodRelated);
			break;
		}
	}

	private void showSKU(String title) {
		try {
			// Nothing happens before the product loads, and a loaded product with Stock "0" shows
			// the sold-out toast instead of the dialog. Any exception inside is only logged.
			if (mJsonObject != null && !mJsonObject.getString("Stock").equals("0")) {
				// 利润
				if (ACTIVITY_ID.length() <= 0) {
					mJsonObject.getString("Rebates");
				}
				// 赠品
				String gift_tip=getGiftTip();
				// gift_tip is written into the shared mJsonObject, so the dialog receives it in
				// the serialized JSON.
				mJsonObject.put("gift_tip", gift_tip);
				// The last two arguments are true for activity types "4" or "5", and true when the
				// product was in the shop before this screen and no add finished here.
				ChooseInfoDialog mDialog = new ChooseInfoDialog(mContext, handler, title, storeId,
						mJsonObject.toString(), "0", ACTIVITY_TYPE.equals("4") || ACTIVITY_TYPE.equals("5"),mIsAdded&&!mAddGoodSuccess);
				mDialog.ACTIVITY_ID = ACTIVITY_ID;
				mDialog.ORDERSTYLE_ID = ORDERSTYLE_ID;
				mDialog.ACTIVITY_TYPE = ACTIVITY_TYPE;
				Window window = mDialog.getWindow();
				window.setGravity(Gravity.BOTTOM);
				window.setWindowAnimations(R.style.ChooseInfoDialog); // 添加动画
				mDialog.show();
				// 防止dialog大小不固定的问题
				WindowManager windowManager = getWindowManager();
				Display display = windowManager.getDefaultDisplay();
				WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();
				// Sets the dialog window to the full display width after show().
				lp.width = (display.getWidth()); // 设置宽度
				mDialog.getWindow().setAttributes(lp);
			} else if (mJsonObject != null) {
				Toast.makeText(mContext, getString(R.string.GoodsDetailActivity_saled_all), Toast.LENGTH_SHORT).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	private String getGiftTip() throws JSONException {
		// Same joining as the gift row in handleGetProductInfo; an empty Gifts array gives an
		// empty string.
		JSONArray giftJsonArray = mJsonObject.getJSONArray("Gifts");
		StringBuilder giftString = new StringBuilder();
		if (giftJsonArray.length() > 0) {
			giftString.append(getString(R.string.GoodsDetailActivity_gift));
			for (int i = 0; i < giftJsonArray.length(); i++) {
				giftString.append(giftJsonArray.getJSONObject(i).get("ProductName"));
				if (i != giftJsonArray.length() - 1) {
					giftString.append("\n\t\t\t\t\t");
				}
			}
		}
		return giftString.toString();
	}
	// 增加商品至手机
	private void runAddProductsTask() {
		// Only one add at a time: while addProductsTask is non-null, a call does nothing.
		if (addProductsTask == null) {
			addProductsTask = new AddProductsTask(this, handler);
			String[] params = { mGoodID };
			addProductsTask.execute(params);
		}
	}

	private void onShareHot() {
	}

	private void onShareGoods() {
		openChangePriceDialog(mJsonObject);
	}

	/**
	 * 货品分享
	 */
	private void openChangePriceDialog(JSONObject contentJson) {
		// The give-up button only cancels the dialog.
		ChangePriceDialog mdialog = new ChangePriceDialog(mContext, contentJson);
		mdialog.setGiveupOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mdialog.cancel();
			}
		});
		mdialog.show();
	}

	@SuppressLint("NewApi")
	private void getStoreID() {
		// A missing storeId extra leaves "0"; mobile is the stored username.
		storeId = this.getIntent().getExtras().getString("storeId", "0");
		mobile = helper.getStringValue("username");
	}

	// 显示商品添加至我的热店弹窗
	private void showAddGoodsToShopDialog() {
		// Close only cancels. Confirm cancels, stores auto_add_goods_to_shop when the box is
		// ticked so later buys skip this dialog, then starts the add; bBuy_Puton keeps the value
		// set by the caller.
		AddGoodsToShopDialog mDialog = new AddGoodsToShopDialog(this);
		mDialog.setCloseBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				mDialog.cancel();
			}
		});
		mDialog.setConfirmBtnListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 添加商品到我的商店
				mDialog.cancel();

				// 存储自动添加商品到配置
				if (mDialog.getCheckBoxChecked()) {
					helper.putBooleanValue("auto_add_goods_to_shop", true);
				}
				runAddProductsTask();
			}
		});

		mDialog.show();
	}

	private void goGoodsDetailActivity() {
		// Opens the web detail page with the product Url; only JSONException is caught here.
		try{
			Intent webIntent = new Intent();
			webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
			webIntent.putExtra("url", mJsonObject.getString("Url"));
			startActivity(webIntent);
		}catch(JSONException e){
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the four bound fields after the activity is destroyed.
		ButterKnife.unbind(this);
	}

}
