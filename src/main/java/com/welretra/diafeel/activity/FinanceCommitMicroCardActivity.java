/*
 * Shows a card's remaining balance taken from the launching intent and, when the commit button is
 * tapped, sends the card number and password through CommitShopingcartBalanceTask. The task
 * reports back through mHandler on the main thread, which closes the loading dialog, passes a
 * code-307 reply to handleResult and then releases the task. A reply that passes the checks opens
 * ActPayResult with a title and message built here, then calls onFinish. onCreate must run
 * initView before initValue, because initValue writes into tev_money_number.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.CommitShopingcartBalanceTask;
import com.welretra.diafeel.typeface.TypefaceHelper;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.widget.TitleEditView;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FinanceCommitMicroCardActivity extends BaseActivity {
	private static final String TAG = "FinanceCommitMicroCardActivity";
	private LinearLayout ll_back;
	private CommitShopingcartBalanceTask commitShopingcartBalanceTask;
	private Button bt_commit_microcard;
	private TitleEditView tev_money_number;
	private String cardNo;
	private String cardPwd;

	/**
	 * Message code 0 shows the timeout toast and code 307 hands msg.obj to handleResult. Any other
	 * code only closes the dialog. The finally block clears the task on every path, so a later tap
	 * can start a new commit.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 307:
					handleResult(msg.obj);
					break;
				}
			} catch (Exception e) {
				// A parse or UI failure inside handleResult ends in the same timeout toast as a
				// network failure.
				showToast(getString(R.string.common_network_timeout));
				e.printStackTrace();
			} finally {
				stopAllTask();
			}
		}

	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(TypefaceHelper
				.getInstance()
				.setTypeface(FinanceCommitMicroCardActivity.this,
						R.layout.activity_finance_commit_microcard,
						TypefaceHelper.FONT_NORMAL));
		mContext = this;
		initTopBar();
		initView();
		initValue();
	}

	/**
	 * Reads the "microcard_json" and "cardpass" extras. On a JSONException, fields set before the
	 * failing key keep their new values and the rest stay unset. For example, a JSON without
	 * "remaining_sum" sets cardNo and cardPwd but leaves the amount field empty.
	 */
	private void initValue() {
		Intent intent = getIntent();
		String microcard_json = intent.getStringExtra("microcard_json");
		String cardpass = intent.getStringExtra("cardpass");
		try {
			JSONObject jsonObject = new JSONObject(microcard_json);
			cardNo = jsonObject.getString("cardno");
			cardPwd = cardpass;
			tev_money_number.setText(jsonObject.getString("remaining_sum"));
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Cancels the running task and nulls the field, which is the only way
	 * runCommitShopingcartBalanceTask can start another one.
	 */
	protected void stopAllTask() {
		if (commitShopingcartBalanceTask != null) {
			commitShopingcartBalanceTask.cancel(true);
			commitShopingcartBalanceTask = null;
		}
	}

	/**
	 * The server Message is shown unless ResultCode is "1000" and Data is neither the text "null"
	 * nor six characters or shorter. For example, a "1000" reply whose Data is "123456" still only
	 * shows a toast. A null obj does nothing.
	 */
	protected void handleResult(Object obj) {
		if (obj != null) {
			try {
				JSONObject jo = new JSONObject(obj.toString());
				if (!jo.getString("ResultCode").equals("1000")
						|| jo.getString("Data").equalsIgnoreCase("null")
						|| jo.getString("Data").length() <= 6) {
					showToast(jo.getString("Message"));
				} else {
					if (jo.getString("ResultCode").equals("1000")) {
						// The amount in the title comes from the on-screen field, which initValue
						// filled from the intent, not from the server reply.
						String PayResultTitle = "感谢您的充值，您的示例商城购物卡已充值"
								+ tev_money_number.getText().toString().trim()
								+ "元，预计2-3分钟后在购物卡资金账户和账户余额里能看到，届时请在交易流水里查看充值记录。";
						String PayResultMessage = "购物卡充值需知\n\t一旦提交充值金额，该购物卡的余额就会充值入您的示例商城账户余额中，且改张购物卡不能被再次验证。";
		
						Intent intent = new Intent(mContext,
								ActPayResult.class);
						intent.putExtra("PayResultTitle", PayResultTitle);
						intent.putExtra("PayResultMessage", PayResultMessage);
						intent.putExtra("PayResultType", 1);
						startActivity(intent);
						onFinish();
					}

				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}

	private void initView() {
		tev_money_number = (TitleEditView) findViewById(R.id.tev_money_number);
		// Editing is disabled, so the committed amount is always the balance read from the intent.
		tev_money_number.getEditText().setEnabled(false);
		bt_commit_microcard = (Button) findViewById(R.id.bt_commit_microcard);
		bt_commit_microcard.setOnClickListener(this);
	}

	private void initTopBar() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		ll_back.setVisibility(View.VISIBLE);
		tv_top_title.setVisibility(View.VISIBLE);
		ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
		tv_top_title.setText(R.string.wallet_choose);
		FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_commit_microcard:
			runCommitShopingcartBalanceTask();
			break;
		default:
			break;
		}
		super.onClick(v);
	}

	private void runCommitShopingcartBalanceTask() {
		// While a task is running the field is non-null, so extra taps are ignored until
		// mHandler's finally block calls stopAllTask.
		if (commitShopingcartBalanceTask == null) {
			LoadingDialog
					.showProgressDialog(FinanceCommitMicroCardActivity.this,
							mHandler);

			// The order is card number first, then password, as passed to the task's execute.
			String[] par = { cardNo, cardPwd };
			commitShopingcartBalanceTask = new CommitShopingcartBalanceTask(
					FinanceCommitMicroCardActivity.this, mHandler);
			commitShopingcartBalanceTask.execute(par);
		}
	}
}
