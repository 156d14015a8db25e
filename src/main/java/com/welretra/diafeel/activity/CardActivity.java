/*
 * Lists the user's pickup cards, lets them bind a new card with a number and password, and returns
 * a chosen card to the caller. onCreate starts GrainCardAsyncTask; BindCardAsyncTask starts when
 * the add form is confirmed. Results come back through handler: message 225 goes to refreshList,
 * which renders the list, and 224 goes to refreshAdd, which appends the new card. The screen
 * switches between the list or empty panel and the add form (ll_add), and back steps out of the
 * form first. After every message the handler dismisses the loading dialog and cancels and clears
 * both task fields.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.CardAdapter;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.BindCardAsyncTask;
import com.welretra.diafeel.task.GrainCardAsyncTask;
import com.welretra.diafeel.util.FontUtil;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 提货卡页面
 */
public class CardActivity extends BaseActivity {

	private LinearLayout ll_top, ll_back, ll_card, ll_none, ll_add;
	private TextView tv_nocard, tv_confirm, tv_title;
	private ImageView iv_nocard;
	private EditText et_number, et_pwd;

	/**
	 * Card objects shown in the list and shared with the adapter; null until a load returns
	 * success.
	 */
	private JSONArray value = null;
	/**
	 * Taken from the "card" extra and passed to every CardAdapter; a missing extra becomes an
	 * empty string.
	 */
	private String CARD_USED = "";

	private BindCardAsyncTask bindCardAsyncTask = null;
	private GrainCardAsyncTask grainCardAsyncTask = null;

	private PullToRefreshListView lv_card;
	private ListView lv_list;
	private CardAdapter adapter;
	/**
	 * Taken from the "buy" extra (default true) and copied onto the adapter each time one is built
	 * or refreshed.
	 */
	Boolean BUY = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		setContentView(R.layout.activity_card);
		initView();
		initValue();
	}

	@Override
	public void onBackPressed() {
		// A hidden add form means the list screen, so back finishes as usual. Otherwise back only
		// leaves the form, showing the list if value has cards or the empty panel if not.
		if (ll_add.getVisibility() == View.GONE)
			super.onBackPressed();
		else {
			tv_title.setText(R.string.card_title);
			if (value != null && value.length() > 0) {
				ll_none.setVisibility(View.GONE);
				lv_card.setVisibility(View.VISIBLE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);
			} else {
				ll_none.setVisibility(View.VISIBLE);
				lv_card.setVisibility(View.GONE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_confirm:
			onAdd();
			break;
		// Tapping ll_card opens the add form and hides the list, the empty panel and ll_card
		// itself until back or a successful bind.
		case R.id.ll_card:
			ll_none.setVisibility(View.GONE);
			lv_card.setVisibility(View.GONE);
			ll_add.setVisibility(View.VISIBLE);
			tv_title.setText(R.string.card_add);
			ll_card.setVisibility(View.GONE);
			break;
		case R.id.tv_use:
			onUse(v);
			break;
		// Back goes through onBackPressed, so it follows the same form-or-finish rule as the
		// system back key.
		case R.id.ll_back:
			tv_title.setText(R.string.card_title);
			onBackPressed();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		// Tasks are cancelled first so that no result arrives while views are being released.
		stopAllTask();
		// destroyView failures are swallowed. lv_list is only set once a list has been rendered,
		// and when it is still null the resulting exception also ends up here.
		try {
			destroyView(findViewById(R.id.tv_nocard));
			destroyView(findViewById(R.id.iv_nocard));
			for (int i = 0; i < lv_list.getChildCount(); i++)
				destroyView(lv_list.getChildAt(i).findViewById(R.id.iv_image));
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	/**
	 * 初始化view
	 */
	private void initView() {
		ll_top = (LinearLayout) findViewById(R.id.view_top);
		tv_title = (TextView) findViewById(R.id.tv_top_title);
		tv_title.setText(R.string.card_title);
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		ll_back.setVisibility(View.VISIBLE);
		ll_card = (LinearLayout) findViewById(R.id.ll_card);
		ll_card.setVisibility(View.VISIBLE);
		ll_none = (LinearLayout) findViewById(R.id.ll_none);
		ll_add = (LinearLayout) findViewById(R.id.ll_add);
		tv_nocard = (TextView) findViewById(R.id.tv_nocard);
		iv_nocard = (ImageView) findViewById(R.id.iv_nocard);
		tv_confirm = (TextView) findViewById(R.id.tv_confirm);
		lv_card = (PullToRefreshListView) findViewById(R.id.lv_card);
		et_number = (EditText) findViewById(R.id.et_number);
		et_pwd = (EditText) findViewById(R.id.et_pwd);
		ll_back.setOnClickListener(this);
		ll_card.setOnClickListener(this);
		tv_confirm.setOnClickListener(this);
		FontUtil.changeFonts(ll_card, this, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_title, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(tv_confirm, mContext, "fonts/zhunyuan.ttf");
		FontUtil.setFont(et_number, mContext, "fonts/xiyuan.ttf");
		FontUtil.setFont(et_pwd, mContext, "fonts/xiyuan.ttf");
		// The list stays hidden until refreshList or refreshAdd has cards to show.
		lv_card.setVisibility(View.GONE);
	}

	/**
	 * 初始化数据
	 */
	private void initValue() {
		CARD_USED = getIntent().getStringExtra("card");
		BUY = getIntent().getBooleanExtra("buy", true);
		if (CARD_USED == null)
			CARD_USED = "";
		LoadingDialog.showProgressDialog(mContext, handler);
		grainCardAsyncTask = new GrainCardAsyncTask(mContext, handler);
		// GrainCardAsyncTask takes no arguments, so a null array is passed as the varargs.
		String[] params = null;
		grainCardAsyncTask.execute(params);
	}

	/**
	 * 渲染列表数据
	 * 
	 * @param obj
	 * @throws Exception
	 */
	private void refreshList(Object obj) throws Exception {
		ll_card.setVisibility(View.VISIBLE);
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			// Success needs ResultCode "1000" and a Data value that is neither the text "null" nor
			// empty. Otherwise the server's Message is toasted. For example, Data "[]" (length 2)
			// passes, value ends up empty, and the empty panel is shown.
			if (jo.getString("ResultCode").equals("1000") && !jo.getString("Data").equalsIgnoreCase("null")
					&& jo.getString("Data").length() > 0) {
				JSONArray temp = jo.getJSONArray("Data");
				// value is rebuilt from scratch on every load by copying each card object.
				value = new JSONArray();
				for (int i = 0; i < temp.length(); i++) {
					jo = temp.getJSONObject(i);
					value.put(jo);
				}
				if (value != null && value.length() > 0) {
					ll_none.setVisibility(View.GONE);
					lv_card.setVisibility(View.VISIBLE);
					lv_card.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					lv_list = lv_card.getRefreshableView();
					registerForContextMenu(lv_list);
					// A new adapter is built on every load, carrying the current CARD_USED and
					// BUY.
					adapter = new CardAdapter(this, value, CARD_USED);
					adapter.BUY = BUY;
					lv_card.setAdapter(adapter);
				} else {
					ll_none.setVisibility(View.VISIBLE);
					lv_card.setVisibility(View.GONE);
				}
			} else {
				// 默认提示
				Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * 新增提货卡
	 * 
	 * @param obj
	 * @throws Exception
	 */
	private void refreshAdd(Object obj) throws Exception {
		if (obj != null) {
			JSONObject jo = new JSONObject(obj.toString());
			// The server message is shown whether or not the bind succeeded.
			Toast.makeText(mContext, jo.getString("Message"), Toast.LENGTH_SHORT).show();
			if (jo.getString("ResultCode").equals("1000")) {
				// 清空输入框
				et_number.setText("");
				et_pwd.setText("");
				// 显示新增后的数据
				ll_none.setVisibility(View.GONE);
				lv_card.setVisibility(View.VISIBLE);
				ll_add.setVisibility(View.GONE);
				ll_card.setVisibility(View.VISIBLE);

				// 刷新数据
				if (value != null && value.length() > 0) {
					value.put(jo.getJSONObject("Data"));
					adapter.value = value;
					adapter.BUY = BUY;
					adapter.notifyDataSetChanged();
					lv_card.onRefreshComplete();
				} else {
					value = new JSONArray();
					value.put(jo.getJSONObject("Data"));
					lv_card.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
					lv_list = lv_card.getRefreshableView();
					registerForContextMenu(lv_list);
					adapter = new CardAdapter(this, value, CARD_USED);
					adapter.BUY = BUY;
					lv_card.setAdapter(adapter);
				}
			}
		}
	}

	/**
	 * 新增提货卡
	 */
	private void onAdd() {
		// Both fields must be non-empty. They are not trimmed, so a field holding only spaces
		// passes this check.
		if (!TextUtils.isEmpty(et_number.getText().toString()) && !TextUtils.isEmpty(et_pwd.getText().toString())) {
			LoadingDialog.showProgressDialog(mContext, handler);
			bindCardAsyncTask = new BindCardAsyncTask(mContext, handler);
			// BindCardAsyncTask receives the number first and the password second.
			String[] params = new String[] { et_number.getText().toString(), et_pwd.getText().toString() };
			bindCardAsyncTask.execute(params);
		} else {
			Toast.makeText(mContext, getString(R.string.card_add_error), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * 使用提货卡
	 * 
	 * @param v
	 */
	private void onUse(View v) {
		JSONObject tag = (JSONObject) v.getTag();
		Intent intent = new Intent();
		// The tag's JSON text is returned as the "card" extra with RESULT_OK, and the activity
		// finishes.
		intent.putExtra("card", v.getTag().toString());
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * 关闭后台任务进程
	 */
	private void stopAllTask() {
		// Each task is cancelled and nulled only if present, so calling this repeatedly does
		// nothing further.
		if (bindCardAsyncTask != null) {
			bindCardAsyncTask.cancel(true);
			bindCardAsyncTask = null;
		}
		if (grainCardAsyncTask != null) {
			grainCardAsyncTask.cancel(true);
			grainCardAsyncTask = null;
		}
	}

	/**
	 * 进度对话框handler
	 */
	@SuppressLint("NewApi")
	Handler handler = new Handler() {
		// Message codes: 0 means network timeout, 225 is the card list result and 224 is the bind
		// result. The dialog is dismissed before any handling.
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
					break;
				case 225: {
					refreshList(msg.obj);
				}
					break;
				case 224: {
					refreshAdd(msg.obj);
				}
					break;
				}
			} catch (Exception e) {
				// Any failure while rendering, such as a JSON parse error, is reported to the user
				// as a network timeout.
				Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				return;
			} finally {
				// This runs even after the early return, so every message leaves both task fields
				// null.
				stopAllTask();
			}
		}
	};

}
