/*
 * Lets the user enter or edit a bank card and submit it. When key_isbank in shared preferences is
 * nonzero, it loads the saved card by key_isbank_id through GainBindBankByIdTask and prefills the
 * form. Submitting checks every field, then sends the values through SetBindBankTask. Both tasks
 * report to mHandler: what 0 means timeout, 401 is the load and 402 is the submit. After any
 * message the handler cancels and clears both task fields. A successful submit flags the list
 * screen for reload and opens the done screen.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.ChoiseAreaDialog;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.GainBindBankByIdTask;
import com.welretra.diafeel.task.SetBindBankTask;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.widget.TitleEditView;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *	绑卡界面
 */
public class BindcardActivity extends BaseActivity {
	
	protected static final String TAG = "BindcardActivity";
	
	/**
	 * These are looked up by id in initView, so the listeners, the handler and commitBankCard must
	 * not use them before that runs.
	 */
	private TitleEditView tev_bankcard_account, tev_bankcard_type, tev_bankcard_number, tev_bankcard_start,
				tev_bankcard_address, tev_bankcard_branch;
	/**
	 * ButterKnife.bind fills this in onCreate and ButterKnife.unbind clears it in onDestroy.
	 */
	@Bind(R.id.tev_bankcard_status)
	TitleEditView tev_bankcard_status;

	private Button btn_commit;
	
	/**
	 * This is the card id sent with each submit. It stays 0 unless initData finds key_isbank
	 * nonzero and reads key_isbank_id.
	 */
	private int id = 0;
	private String accountholder = "", bankType = "", bankCardcode = "", bankName = "", bankSubbranch = "";
	/**
	 * The region parts come from the area dialog or the loaded card and are sent as separate keys.
	 * bankAddress only holds the joined display text, which is used for the empty check.
	 */
	private String province = "", city = "", area = "", bankAddress = "";
	/**
	 * Each task field is non-null while its request runs. The run methods start a request only
	 * when the field is null, which blocks a double submit or a double load.
	 */
	private SetBindBankTask setBindBankTask = null;
	private GainBindBankByIdTask gainBindBankByIdTask = null;
	
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 401:
					refreshGainBindBankById(msg.obj);
					break;
				case 402:
					refreshSetBindBank(msg.obj);
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			} finally {
				// This runs after every message, so both task fields are reset even when only one
				// task replied.
				stopAllTask();
			}
		}

		// It parses only when handleHttpResult2 accepts the reply. province, city and area are
		// also kept in fields so that a later submit and the area dialog reuse them. The reply is
		// read with key "Area", while the submit payload writes "area".
		private void refreshGainBindBankById(Object obj) {
			if (handleHttpResult2(obj, false, true)) {
				try {
					JSONObject jsonObject = new JSONObject(obj.toString());
					JSONObject jsonItem = jsonObject.getJSONObject("Data");
					tev_bankcard_account.setText(jsonItem.getString("accountholder"));
					tev_bankcard_type.setText(jsonItem.getString("bankType"));
					tev_bankcard_number.setText(jsonItem.getString("bankCardcode"));
					tev_bankcard_start.setSelectContent(jsonItem.getString("bankName"));
					tev_bankcard_branch.setText(jsonItem.getString("bankSubbranch"));
					province = jsonItem.getString("province");
					city = jsonItem.getString("city");
					area = jsonItem.getString("Area");
					// The parts are joined with single spaces, the same format showAddressSelect
					// uses. For example, province A, city B and area C show "A B C".
					tev_bankcard_address.setText(province + " " + city + " " + area);
				} catch (JSONException e) {
					Log.e(TAG, e.toString());
				}
			}
		}
	};
	
	
	private void runSetBindBankTask() {
		if (null == setBindBankTask) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			setBindBankTask = new SetBindBankTask(mContext, mHandler);
			JSONObject jsonObject = new JSONObject();
			// If a put fails, the error is only logged and the payload is still sent with the keys
			// added so far.
			try {
				jsonObject.put("id", id);
				jsonObject.put("accountholder", accountholder);
				jsonObject.put("bankType", bankType);
				jsonObject.put("bankCardcode", bankCardcode);
				jsonObject.put("bankName", bankName);
				jsonObject.put("bankSubbranch", bankSubbranch);
				jsonObject.put("province", province);
				jsonObject.put("city", city);
				jsonObject.put("area", area);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			setBindBankTask.execute(jsonObject.toString());
		}
	}
	
	/**
	 * Setting each field to null after cancel is what lets runSetBindBankTask and
	 * runGainBindBankByIdTask start again.
	 */
	protected void stopAllTask() {
		if (setBindBankTask != null) {
			setBindBankTask.cancel(true);
			setBindBankTask = null;
		}
		if (gainBindBankByIdTask != null) {
			gainBindBankByIdTask.cancel(true);
			gainBindBankByIdTask = null;
		}
	}

	/**
	 * 	绑卡结果处理
	 * @param obj
	 */
	protected void refreshSetBindBank(Object obj) {
		// needRefresh makes BindcardListActivity reload in its next onResume. If handleHttpResult2
		// rejects the reply, nothing happens and the user stays on the form.
		if (handleHttpResult2(obj, false, true)) {
			BindcardListActivity.needRefresh = true;
			showCommitBindCardDialog();
		}
	}

	private void showCommitBindCardDialog() {
		// The title, message and button are set inside initFinished rather than before show.
		final CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance();
		dialogFragment.setCallback(new CommonDialogFragment.IDialogCallback() {
			@Override
			public void initFinished() {
				dialogFragment.setTitle(R.string.bindcard_commit_title);
				dialogFragment.setMessage(R.string.bankcard_bind_done);
				dialogFragment.setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Confirming closes both the dialog and this screen, and opens the done screen.
						dialogFragment.dismiss();
						startActivity(new Intent(mContext, BindcardDoneActivity.class));
						finish();
					}
				});
			}
		});
		dialogFragment.show(getSupportFragmentManager(), "bindbankcard");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bindcard);
		// This must run before initView, because initView touches tev_bankcard_status and bind is
		// what fills it.
		ButterKnife.bind(this);
		mContext = this;
		
		// Order matters here: initEvent needs the views that initView finds, and initData may
		// start a load whose reply writes into them.
		initTopView();
		initView();
		initEvent();
		initData();
	}

	private void initData() {
		// A nonzero value loads the saved card so it can be edited. Zero leaves an empty form, and
		// the submit then sends id 0.
		int isbank = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank");
		if (isbank != 0) {
			id = SharedPreferencesUtil.getInstance(mContext).getIntegerValue("key_isbank_id");
			runGainBindBankByIdTask();
		} 
	}

	private void runGainBindBankByIdTask() {
		if (gainBindBankByIdTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			gainBindBankByIdTask = new GainBindBankByIdTask(mContext, mHandler);
			gainBindBankByIdTask.execute(String.valueOf(id));
		}
	}

	private void initEvent() {
		// TYPE_NULL plus a listener that consumes every touch keeps the keyboard closed. Only
		// ACTION_DOWN opens the picker, so one tap opens it once.
		tev_bankcard_address.setInputTypes(InputType.TYPE_NULL);
		tev_bankcard_address.getEditText().setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					showAddressSelect();
					break;

				default:
					break;
				}
				return true;
			}
		});
	}
	
	protected void showAddressSelect() {
		final ChoiseAreaDialog mDialog = new ChoiseAreaDialog(mContext, province, city, area, true);
		mDialog.setCancelBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mDialog != null) {
					mDialog.cancel();
				}
			}
		});
		mDialog.setOkBtnListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// If the region is partial, OK shows a toast and leaves the dialog open. Only a
				// full choice replaces all three parts and the address text.
				if (!mDialog.isFullArea()) {
					Toast.makeText(mContext, getString(R.string.choise_full_area), Toast.LENGTH_LONG).show();
				} else {
					province = mDialog.getProvince();
					city = mDialog.getCity();
					area = mDialog.getCounty();
					tev_bankcard_address.setText(province + " " + city + " " + area);

					if (mDialog != null) {
						mDialog.cancel();
					}
				}
			}
		});
		mDialog.show();
	}

	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(mContext.getResources().getString(R.string.wallet_bankcard_bind_title));
	}

	private void initView() {
		tev_bankcard_account = (TitleEditView) getView(R.id.tev_bankcard_account);
		tev_bankcard_type = (TitleEditView) getView(R.id.tev_bankcard_type);
		// The card type is prefilled and its editor disabled, so the user cannot change it.
		tev_bankcard_type.setText(getString(R.string.bankcard_type_jieji));
		tev_bankcard_type.getEditText().setEnabled(false);
		tev_bankcard_number = (TitleEditView) getView(R.id.tev_bankcard_number);
		tev_bankcard_start = (TitleEditView) getView(R.id.tev_bankcard_start);
		tev_bankcard_address = (TitleEditView) getView(R.id.tev_bankcard_address);
		tev_bankcard_branch = (TitleEditView) getView(R.id.tev_bankcard_branch);
		limitInput();
		
		btn_commit = (Button) getView(R.id.btn_commit);
		btn_commit.setOnClickListener(this);
		
		tev_bankcard_status.getEditText().setFocusable(false);
		tev_bankcard_status.getEditText().setFocusableInTouchMode(false);
	}
	
	/*
	 * 帐号20位
	 * 卡号20位
	 */
	private void limitInput() {
		// Both editors accept at most 20 characters, and the card number editor also gets the
		// numeric input type.
		tev_bankcard_account.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		tev_bankcard_number.getEditText().setFilters(new InputFilter[] { new InputFilter.LengthFilter(20) });
		tev_bankcard_number.getEditText().setInputType(InputType.TYPE_CLASS_NUMBER);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.btn_commit:
			commitBankCard();
			break;

		default:
			break;
		}
	}
	
	/*
	 * 判断是否填写完整
	 */
	private void commitBankCard() {
		// All fields are read first, then checked in form order, and only the first empty field
		// gets a toast. For example, if both account and card number are empty, only the account
		// message appears.
		accountholder = tev_bankcard_account.getText();
		bankType = tev_bankcard_type.getText();
		bankCardcode = tev_bankcard_number.getText();
		bankName = tev_bankcard_start.getSelectContent();
		bankSubbranch = tev_bankcard_branch.getText();
		bankAddress = tev_bankcard_address.getText();
		if (TextUtils.isEmpty(accountholder)) {
			showToast(R.string.bankcard_account_null);
		} else if (TextUtils.isEmpty(bankType)) {
			showToast(R.string.bankcard_type_null);
		} else if (TextUtils.isEmpty(bankCardcode)) {
			showToast(R.string.bankcard_number_null);
		} else if (TextUtils.isEmpty(bankName)) {
			showToast(R.string.bankcard_start_null);
		} else if (TextUtils.isEmpty(bankSubbranch)) {
			showToast(R.string.bankcard_branch_null);
		} else if (TextUtils.isEmpty(bankAddress)) {
			showToast(R.string.bankcard_address_null);
		} else {
			runSetBindBankTask();
		}
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This cancels and clears any running request before the bound view is released.
		stopAllTask();
		ButterKnife.unbind(this);
	}
}
