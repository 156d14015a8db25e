/*
 * Shows the user's balance summary. On creation it posts one GainFinanceBalance request through
 * VolleyHelper and fills four ArrowItemViews with amounts formatted by ZteUtil.getUnitMoney. The
 * available amount is also kept in available_money for the withdrawal check. The withdraw button,
 * wired through Butter Knife, leads to onPickUpMoney, which picks the next screen from that amount
 * and two flags read from SharedPreferencesUtil. ButterKnife.bind must run before the request
 * starts, and onDestroy cancels the request before unbinding, because the reply writes
 * ll_pickup_money.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.ArrowItemView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 个人财务基本信息界面
 */
public class FinanceDetailActivity extends BaseActivity {
	private ArrowItemView ll_total_money;
	private ArrowItemView ll_available_money;
	private ArrowItemView ll_disable_money;
	private Button bt_topup_finance;
	private LinearLayout ll_back;
	private TextView tv_top_title;
	/**
	 * Stays 0.0 until a successful reply arrives. A withdraw tap before then, with the flags
	 * matching, gets the too-little toast.
	 */
	private double available_money = 0.0;
	/**
	 * isidentity and isbank are read only once, in initData, so changes made elsewhere are not
	 * seen while this activity lives.
	 */
	private int isidentity = 0;
	private int isbank = 0;
	@Bind(R.id.ll_pickup_money) ArrowItemView ll_pickup_money;

	// 点击申请提现
	@OnClick(R.id.bt_withdraw_cash)
	void onWithDrawCash() {
		onPickUpMoney();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_finance_detail);
		ButterKnife.bind(this);
		mContext = this;
		initTopBar();
		initView();
		initData();

	}

	private void initData() {
		loadGainFinanceBalance();
		isbank = SharedPreferencesUtil.getInstance(mContext)
				.getIntegerValue("key_isbank");
		isidentity = SharedPreferencesUtil.getInstance(mContext)
				.getIntegerValue("key_isidentity");
	}

	private void initView() {
		ll_total_money = (ArrowItemView) findViewById(R.id.ll_total_money);
		ll_total_money.setOnClickListener(this);
		ll_available_money = (ArrowItemView) findViewById(R.id.ll_available_money);
		ll_available_money.setOnClickListener(this);
		ll_disable_money = (ArrowItemView) findViewById(R.id.ll_disable_money);
		ll_disable_money.setOnClickListener(this);
		bt_topup_finance = (Button) findViewById(R.id.bt_topup_finance);
		bt_topup_finance.setOnClickListener(this);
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
		tv_top_title.setText(R.string.income_my);
	}

	private void loadGainFinanceBalance() {
		LoadingDialog.showProgressDialog(mContext);
		// The same path string is given to cancelRequest in onDestroy, so both places must change
		// together.
		VolleyHelper.post("/FinanceServer/Finance/GainFinanceBalance",
				"/FinanceServer/Finance/GainFinanceBalance",
				new VolleyHelper.VolleyResponse() {
					@Override
					public void onSucceed(String result) {
						LoadingDialog.dismissProgressDialog();
						// Fields are filled only when handleHttpResult2 accepts the reply;
						// otherwise the rows keep their layout values.
						if (handleHttpResult2(result, true, true)) {
							try {
								JSONObject jsonObject = new JSONObject(
										getServerData(result));
								ll_total_money.setMiddleText(ZteUtil
										.getUnitMoney(jsonObject
												.getString("total_money")));
								// The formatted text is parsed back to a double so onPickUpMoney
								// can compare it numerically, then formatted again for display.
								available_money = Double
										.parseDouble(ZteUtil
												.getUnitMoney(jsonObject
														.getString("available_money")));
								ll_available_money.setMiddleText(ZteUtil
										.getUnitMoney(available_money + ""));
								ll_disable_money
										.setMiddleText(ZteUtil
												.getUnitMoney(jsonObject
														.getString("assets_freeze_money")));
								ll_pickup_money
										.setMiddleText(ZteUtil
												.getUnitMoney(jsonObject
														.getString("already_withdraw_money")));
							} catch (JSONException e) {
								e.printStackTrace();
							}
						}
					}

					@Override
					public void onFailed(String error) {
						LoadingDialog.dismissProgressDialog();
						showToast(R.string.common_network_timeout);
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Only the total row reacts here. The available and frozen rows and the top-up button fall
		// through to default and reach only super.onClick.
		case R.id.ll_total_money:
			startActivity(new Intent(FinanceDetailActivity.this,
					FinanceRecordsActivity.class));

			break;
		default:
			break;

		}
		super.onClick(v);
	}

	private void onPickUpMoney() {
		// Withdrawal is offered only when isbank is 4 and isidentity is 2; any other pair opens
		// WithdrawFailActivity. For example, with the flags matching, 49.99 shows the
		// withdraw_less toast, while 50 opens FinanceWithdrawCashActivity with the amount as a
		// double extra.
		if (isbank == 4 && isidentity == 2) {
			if (available_money < 50) {
				showToast(R.string.withdraw_less);
			} else {
				Intent intent = new Intent(FinanceDetailActivity.this,
						FinanceWithdrawCashActivity.class);
				intent.putExtra("available_money", available_money);
				startActivity(intent);
			}

		} else {
			startActivity(new Intent(FinanceDetailActivity.this,
					WithdrawFailActivity.class));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops a balance request still running, whose reply would use ll_pickup_money.
		VolleyHelper.cancelRequest("/FinanceServer/Finance/GainFinanceBalance");
		ButterKnife.unbind(FinanceDetailActivity.this);
	}
}
