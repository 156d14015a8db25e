/*
 * Screen for posting a wish: the user writes text, picks images through the base class's selector
 * and may attach a product passed in as JSON. Submitting checks for text and at least one image,
 * then uploads the images with UploadImagesUtils. Each successful upload adds its returned path to
 * a shared buffer. When mHandler receives MSG_DONE, the buffer becomes a comma-separated list, and
 * WishAddTask sends the wish together with the store read from shared preferences. Code 267
 * carries the server's reply; on success the wish list screen opens, flagged for refresh, and this
 * screen closes.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.image.select.BaseSelectActivity;
import com.welretra.diafeel.task.WishAddTask;
import com.welretra.diafeel.typeface.TypefaceHelper;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.UILApplication;
import com.welretra.diafeel.util.UploadImagesUtils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class AddWishActivity extends BaseSelectActivity {
	private static final String TAG = "AddWishActivity";
	private LinearLayout ll_back;
	private RelativeLayout rl_goods;
	private EditText et_tip;
	private ImageView iv_product;
	private TextView tv_title, submit_btn,tv_product,tv_price,tv_now_price;

	private UploadImagesUtils uploadImagesUtils;

	/**
	 * The product parsed from the data extra; stays null when no product is attached.
	 */
	JSONObject value = null;
	public static Activity activity;
	private WishAddTask mWishAddTask = null;
	/**
	 * Product fields default to empty text, "0" or "0.00", so a wish without a product still sends
	 * a value in every position; productPrice is assigned only here.
	 */
	String likeNumGoal="0",productID = "",productName = "",productPrice="0.00",wishContent = "",productOldPrice = "",productImage="",productDetailUrl="";
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(TypefaceHelper.getInstance().setTypeface(this, R.layout.activity_add_wish, TypefaceHelper.FONT_BOLD));
		GridView gv = (GridView) findViewById(R.id.select_grid);
		initSelect(gv);
		
		initView();
		initValue();
	}
	
	Handler mHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			try {
				// The dialog opened in onAddWish is dismissed on every message, including
				// MSG_DONE, which comes before the wish task starts.
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					stopAllTask();
					Toast.makeText(mContext,   getString(R.string.common_network_timeout),
							Toast.LENGTH_SHORT).show();
					break;
				case 267:
					refreshWishAdd(msg.obj);
					stopAllTask();
					break;
				case UploadImagesUtils.MSG_DONE:
					// The upload helper is released before the wish is sent, so a later submit
					// builds a new one.
					uploadImagesUtils.clean();
					uploadImagesUtils = null;
					
					String images =(String) msg.obj;
					onFinishUploadImagesPatch(images);
					break;
				default:
					break;
				}
			} catch (Exception e) {
				stopAllTask();
				Toast.makeText(mContext,   getString(R.string.common_network_timeout),
						Toast.LENGTH_SHORT).show();

			}
		}
	};
	
	protected void refreshWishAdd(Object obj) throws Exception {

		JSONObject jo = JSON.parseObject(obj.toString());
		Log.i(TAG, "refreshWishAdd:" + jo.toString());
		// Success needs ResultCode "1000" and a Data value that is neither empty nor the text
		// "null"; anything else only shows the server's Message.
		if (jo.getString("ResultCode").equals("1000")
				&& !jo.getString("Data").equalsIgnoreCase("null")
				&& jo.getString("Data").length() > 0) {
			Toast.makeText(AddWishActivity.this, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
			// MyWishsActivity.needRefresh is set before that screen opens, and WishNeedFragment's
			// refresh flag is set after this screen finishes.
			MyWishsActivity.needRefresh = true;
			mContext.startActivity(new Intent(mContext, MyWishsActivity.class));
			
			finish();
			WishNeedFragment.setNeedRefresh(true);
		} else {
			Toast.makeText(AddWishActivity.this, jo.getString("Message"),
					Toast.LENGTH_SHORT).show();
		}
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.rl_goods:
			openGoodsDetail();
			break;
		case R.id.submit_btn:
			onAddWish();
			break;
			
		case R.id.ll_back:
			onBackPressed();
			break;
		default:
			break;
		}
	}
	 
	/**
	 * Opens the product page URL from the data extra in GoodsDetailMoreActivity; the product row
	 * that triggers it is visible only when a product was passed in.
	 */
	private void openGoodsDetail(){
		Intent webIntent = new Intent();
		webIntent.setClass(mContext, GoodsDetailMoreActivity.class);
		webIntent.putExtra("url", productDetailUrl);
		mContext.startActivity(webIntent);
	}

	private void onAddWish() {
		wishContent =    et_tip.getText().toString().trim();
		// Empty text is checked first, then images are required; with both present the dialog
		// shows and the uploads start, and the wish itself is sent only after MSG_DONE.
		if (TextUtils.isEmpty(wishContent)) {
			Toast.makeText(mContext, R.string.wishs_content_null,
					Toast.LENGTH_LONG).show();
		} else if (mItems.size() > 0 && mItems != null) {
			LoadingDialog.showProgressDialog(mContext);

			onUploadImages(mItems, "123");
		} else {
			Toast.makeText(mContext, R.string.wishs_pic_null, Toast.LENGTH_LONG)
					.show();
		}

	}

	private void runWishAddTask(String images) {
		// The store id and name come from the JSON saved under "myshop". The parameter order is
		// fixed: text, owner id, owner name, product id, name, price, image paths, old price,
		// image URL, detail URL, like goal.
		if (mWishAddTask == null) {
			try {
				JSONObject myShop = getSavedStoreInfo();
				String ownerID = myShop.getString("id");
				String ownerName = myShop.getString("storeName");
				mWishAddTask = new WishAddTask(mContext, mHandler);
				mWishAddTask.execute(new String[] { wishContent, ownerID, ownerName, productID, productName,
						productPrice, images, productOldPrice ,productImage ,productDetailUrl,likeNumGoal});
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}

		}
	}

	/**
	 * Falls back to an empty JSONObject when parsing the saved string throws.
	 */
	private JSONObject getSavedStoreInfo() {
		JSONObject json = new JSONObject();
		String myshopInfo = SharedPreferencesUtil.getInstance(mContext)
				.getStringValue("myshop");
		try {
			json = JSON.parseObject(myshopInfo);
		} catch (JSONException e) {
			Log.e(TAG, e.toString());
		}

		return json;
	}

	protected void stopAllTask() {
		if (mWishAddTask != null) {
			mWishAddTask.cancel(true);
			mWishAddTask = null;
		}

	}

	private void initView() {
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.wish_my_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		
		rl_goods = (RelativeLayout) findViewById(R.id.rl_goods);
		ll_back.setVisibility(View.VISIBLE);
		submit_btn = (TextView) findViewById(R.id.submit_btn);
		et_tip = (EditText) findViewById(R.id.et_tip);
		tv_product = (TextView) findViewById(R.id.tv_product);
		tv_price  = (TextView) findViewById(R.id.tv_price);
		tv_now_price  = (TextView) findViewById(R.id.tv_now_price);
		iv_product = (ImageView) findViewById(R.id.iv_product);
		
		ll_back.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		rl_goods.setOnClickListener(this);
		
		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(submit_btn, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_product, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_tip, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_price, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(tv_now_price, mContext, "fonts/xiyuan.ttf");
	}
	
	private void initValue(){
		String productString = getIntent().getStringExtra("data");

		
		// Without a data extra, the product row is hidden and the plain hint is shown. Otherwise
		// the extra is read as JSON with productName, LikeNumGoal, productPrice, id,
		// productImage_300_300 and url keys.
		if(TextUtils.isEmpty(productString)){
			rl_goods.setVisibility(View.GONE);
			et_tip.setHint(R.string.wishs_content_hint);
		}else{
			rl_goods.setVisibility(View.VISIBLE);
			try {
				value = JSON.parseObject(productString);
				productName = value.getString("productName");
				likeNumGoal = value.getString("LikeNumGoal");
				
				// The like goal and the product name fill the resource's two placeholders in that
				// order, for example "20" and "Mug".
				et_tip.setHint(mContext.getResources().getString(R.string.wishs_content_hint_gift,likeNumGoal,productName));
				
				productOldPrice = value.getString("productPrice");
				productID = value.getString("id");
				productImage = value.getString("productImage_300_300");
				productDetailUrl = value.getString("url");
				
				tv_product.setText(productName);
				// The extra's productPrice is shown as the original price; the current price shows
				// the productPrice field, which stays "0.00".
				tv_price.setText("原价:￥"+productOldPrice);
				tv_now_price.setText("现价:￥"+productPrice);
				
				DisplayImageOptions options = UILApplication.setOptions();
				ImageLoader imageLoader = ImageLoader.getInstance();
				imageLoader.displayImage(productImage, iv_product, options);
			} catch (Exception e) {
				Log.e(TAG, e.toString());
			}
		}
		
		
		
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// REQUEST_SELECT is the image picker.
		if (requestCode == REQUEST_SELECT
				&& resultCode == RESULT_OK) {
			// The picked paths replace mItems and are added to the grid adapter; the joined string
			// is used only for the log.
			mItems = data
					.getStringArrayListExtra("select_result");
			mAdapter.add(mItems);
			StringBuilder sb = new StringBuilder();
			for (String p : mItems) {
				sb.append(p);
				sb.append("\n");
			}
			Log.e("onActivityResult", "StringBuilder===  " + sb.toString());

		}
	}

	private void onUploadImages(List<String> items, String content) {


		// Each upload whose JSON status is "1" appends its path and a comma to buffer. Any other
		// result goes to onUploadFail, which only logs, so that image is left out of the list.
		uploadImagesUtils = new UploadImagesUtils(mContext, mHandler, items,
				new UploadImagesUtils.UploadImageListener() {

					@Override
					public void onUploadSuccess(int i, String result) {

						JSONObject jo = JSON.parseObject(result);
						if (jo.getString("status").equals("1")) {
							Log.i("uploadImages",
									"=========================上传文件成功");
							String url = jo.getString("path");

							buffer.append(url + ",");

						} else {
							onUploadFail(i, result);
						}
					}

					@Override
					public void onUploadFail(int i, String result) {
						Log.i("uploadImages", "=========================上传文件失败");
					}

				});

		uploadImagesUtils.beginUploadImages();

	}
	
	int executeCount = 0;
	/**
	 * Collects uploaded image paths as "a,b,"; it is swapped for a new buffer after each
	 * submission so the next one starts empty.
	 */
	StringBuffer buffer = new StringBuffer();

	protected void onFinishUploadImagesPatch(String obj) {
		// drop the trailing comma from the collected image paths
		String path = buffer.deleteCharAt(buffer.length() - 1)
				.toString();
		// For example "p1,p2," becomes "p1,p2" before WishAddTask starts.
		runWishAddTask(path);
		
		buffer = null;
		buffer = new StringBuffer();
	}

	@Override
	protected void onDestroy() {
	
		// Cancels a running wish task before the base teardown.
		stopAllTask();
		
		super.onDestroy();
	}
}
