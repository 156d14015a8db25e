/*
 * Shows a store's profile: it reads the store name and id from the starting Intent, runs two
 * background tasks on a two-thread pool to fetch profile fields and background pictures, and fills
 * EditText fields and an image slider from their JSON replies, which arrive as handler messages. A
 * message button opens ChatActivity with the same name and id. Any exception while applying a
 * reply is handled like a network failure, and onDestroy cancels both tasks and shuts the pool
 * down.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainPersonalImage;
import com.welretra.diafeel.task.GetMyProfileV4Task;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.widget.androidimageslider.BaseSliderView;
import com.welretra.widget.androidimageslider.DefaultSliderView;
import com.welretra.widget.androidimageslider.DescriptionAnimation;
import com.welretra.widget.androidimageslider.SliderLayout;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StarShopInfoActivity extends BaseActivity {

	private SliderLayout mSliderLayout;
	private LinearLayout ll_back;
	private TextView tv_top_title, star_shop_message;
	private EditText et_nickname, et_birth, et_weixin, et_signature, et_emotion, et_job,et_area,
			et_company, et_school, et_movie, et_music, et_introduce;

	private String storeid = null;
	private String storeName = null;

	private GetMyProfileV4Task getMyProfileTask = null;	
	private GainPersonalImage gainPersonalImageTask = null;
	/**
	 * Two threads let the profile request and the picture request run at the same time.
	 */
	private ExecutorService threadPool = Executors.newFixedThreadPool(2);

	/**
	 * Every message dismisses the loading dialog, so the first reply to arrive hides it even if
	 * the other task is still running; code 95 carries profile data and code 288 carries pictures.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				super.handleMessage(msg);
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0: // http 网络接口访问失败
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;
				case 95:
					getMyProfileTask=null;
					onSetInfo(msg.obj);
					break;
				case 288:
					gainPersonalImageTask=null;
					onSetBackground(msg.obj);
					break;
				default:
					break;
				}

			} catch (Exception e) {
				e.printStackTrace();
				LoadingDialog.dismissProgressDialog();
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_starshop_info);
		mContext = this;
		initView();
		initValue();
	}

	/**
	 * gainPersonalImageTask is cancelled here because stopAllTask only handles the profile task;
	 * shutdown refuses new work for the pool.
	 */
	@Override
	public void onDestroy() {
		stopAllTask();
		if (gainPersonalImageTask != null) {
			gainPersonalImageTask.cancel(true);
		}
		threadPool.shutdown();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;
		// ChatActivity receives the same name and storeid extras that opened this screen.
		case R.id.star_shop_message:
			Intent intent=new Intent(mContext,ChatActivity.class);
			intent.putExtra("name", storeName);
			intent.putExtra("storeid",storeid);
			mContext.startActivity(intent);
			break;
		}
	}

	private void initView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setOnClickListener(this);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		tv_top_title.setVisibility(View.VISIBLE);
		et_nickname = (EditText) findViewById(R.id.et_nickname);
		et_birth = (EditText) findViewById(R.id.et_birth);
		et_weixin = (EditText) findViewById(R.id.et_weixin);
		et_signature = (EditText) findViewById(R.id.et_signature);
		et_emotion = (EditText) findViewById(R.id.et_emotion);
		et_job = (EditText) findViewById(R.id.et_job);
		et_company = (EditText) findViewById(R.id.et_company);
		et_school = (EditText) findViewById(R.id.et_school);
		et_movie = (EditText) findViewById(R.id.et_movie);
		et_music = (EditText) findViewById(R.id.et_music);
		et_area = (EditText) findViewById(R.id.et_area);
		et_introduce = (EditText) findViewById(R.id.et_introduce);
		mSliderLayout = (SliderLayout) findViewById(R.id.star_shop_slider);
		// Accordion transition, bottom-centre indicator and a duration value of 4000 for the
		// slider.
		mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Accordion);
		mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
		mSliderLayout.setCustomAnimation(new DescriptionAnimation());
		mSliderLayout.setDuration(4000);
		star_shop_message=(TextView) findViewById(R.id.star_shop_message);
		star_shop_message.setOnClickListener(this);
		FontUtil.setFont(tv_top_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(et_nickname, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_birth, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_weixin, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_signature, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_emotion, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_job, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_company, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_school, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_movie, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_music, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_area, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_introduce, mContext, "fonts/xiyuan.ttf");
	}

	private void initValue() {

		storeName = getIntent().getStringExtra("name");
		// A missing name extra is appended as the text null by string concatenation.
		tv_top_title.setText((storeName) + getString(R.string.star_shop_info));
		storeid = getIntent().getStringExtra("storeid");

		// Makes sure a usable pool exists before both tasks are queued on it.
		if (threadPool == null || threadPool.isShutdown()) {
			threadPool = Executors.newFixedThreadPool(2);
		}
		// One loading dialog covers both tasks.
		LoadingDialog.showProgressDialog(StarShopInfoActivity.this, handler);
		getMyProfileTask = new GetMyProfileV4Task(StarShopInfoActivity.this, handler);
		getMyProfileTask.executeOnExecutor(threadPool, storeid);
		
		gainPersonalImageTask = new GainPersonalImage(handler, this);
		gainPersonalImageTask.executeOnExecutor(threadPool, storeid);
	}

	/**
	 * Replaces all slides with one CenterCrop slide per URL, in list order; the click listener
	 * does nothing.
	 */
	private void initSliderValus(List<String> bgList) throws JSONException {
		mSliderLayout.removeAllSliders();
		DefaultSliderView defaultSliderView;
		int size =bgList.size();
		for (int i = 0; i < size; i++) {
			defaultSliderView = new DefaultSliderView(mContext);
			String imgUrl = bgList.get(i);
			Log.e("sliderLayout", "imgUrl：" + imgUrl);
			defaultSliderView.image(imgUrl).setScaleType(BaseSliderView.ScaleType.CenterCrop).setOnSliderClickListener(new BaseSliderView.OnSliderClickListener() {

				@Override
				public void onSliderClick(BaseSliderView slider) {
				}
			});
			mSliderLayout.addSlider(defaultSliderView);
		}

	}

	private void onSetInfo(Object obj) throws JSONException {

		JSONObject jo = new JSONObject(obj.toString());
		// Accepted only when ResultCode is "1000" and Data is neither the literal null nor empty;
		// otherwise the server's Message is shown, and a missing key throws to the handler's
		// catch.
		if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() > 0) {
			refreshViewValue(jo.getJSONObject("Data"));
		} else {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	private void onSetBackground(Object obj) throws JSONException {
		JSONObject jo = new JSONObject(obj.toString());
		// The length test is on Data's string form, so an empty array "[]" (length 2) fails it and
		// shows Message instead of clearing the slider; each entry must have a pic_url.
		if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null") && jo.getString("Data").length() >= 5) {
			JSONArray ListBackgroundArray = jo.getJSONArray("Data");
			List<String> bgList = new ArrayList<String>();
			for (int i = 0, size = ListBackgroundArray.length(); i < size; i++) {
				bgList.add(ListBackgroundArray.getJSONObject(i).getString("pic_url"));
			}
			initSliderValus(bgList);
		} else {
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Maps each server key to its field, for example marry to et_emotion and personaldesc to
	 * et_introduce.
	 */
	private void refreshViewValue(JSONObject jsonObject) throws JSONException {
		setViewValue(jsonObject, "nickname", et_nickname);
		setViewValue(jsonObject, "birthday", et_birth);
		setViewValue(jsonObject, "weixin", et_weixin);
		setViewValue(jsonObject, "note", et_signature);
		setViewValue(jsonObject, "marry", et_emotion);
		setViewValue(jsonObject, "occupation", et_job);
		setViewValue(jsonObject, "company", et_company);
		setViewValue(jsonObject, "school", et_school);
		setViewValue(jsonObject, "hb_movie", et_movie);
		setViewValue(jsonObject, "hb_music", et_music);
		setViewValue(jsonObject, "hb_area", et_area);
		setViewValue(jsonObject, "personaldesc", et_introduce);
	}

	/**
	 * Empty values leave the field's current text, and a missing key is caught here, so one absent
	 * key does not stop the remaining fields from filling.
	 */
	private void setViewValue(JSONObject jsonObject, String key, EditText tv) {
		try {
			String value = jsonObject.getString(key);
			if (!TextUtils.isEmpty(value))
				tv.setText(value);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 停止所有异步任务
	 */
	private void stopAllTask() {
		// Cancels only the profile task and clears its reference; the picture task is cancelled in
		// onDestroy.
		if (getMyProfileTask != null) {
			getMyProfileTask.cancel(true);
			getMyProfileTask = null;
		}

	}
}
