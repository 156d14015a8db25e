/*
 * Runs the first step of a password reset for the phone number passed in as the userName extra.
 * Tapping the code label checks the number, sends a code request and locks the label for 60
 * seconds; tapping next sends the typed five-character code to the server for checking. Both
 * requests report to one Handler, which closes the loading dialog, parses the reply as JSON and,
 * once the check succeeds, opens ResetPwdActivity with the code and the phone number. Each task
 * field also acts as an in-flight guard and is nulled when its reply or a failure arrives.
 */
package com.welretra.diafeel.activity;

import android.animation.ValueAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.VerifyPhoneNumberTask;
import com.welretra.diafeel.task.VerifySignCodeTask;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwdActivity extends BaseActivity {

	private LinearLayout ll_back;

	/**
	 * Replaced on every countdown start and kept so stopCountDown and onDestroy can cancel the
	 * running one.
	 */
	private ValueAnimator mAnimator;
	/**
	 * Non-null while a code request is in flight, and runVerifyPhoneNumberTask sends nothing while
	 * it is set.
	 */
	private VerifyPhoneNumberTask verifyPhoneNumberTask;
	private VerifySignCodeTask verifySignCodeTask;
	private String userName = null; // 用户名
	private TextView tv_top_title;
    private Button btn_reg_next; // 下一步btn
    
    /**
     * Request type, sent as the first parameter of the code request.
     */
    private static final String SMSTYPE_FORGETPWD = "2";

    /**
     *  用户输入的验证码
     */
    private String rankcode;
    // 手机号
    @Bind(R.id.tv_phone)
    TextView tv_phone;
    // 输入验证码
    @Bind(R.id.et_reg_sms)
    EditText et_reg_sms;
    // 获取验证码
    @Bind(R.id.tv_getcode)
    TextView tv_getcode;
    
    
    @OnClick(R.id.tv_getcode)
    void onGetSmsCode() {
		getSignCode();
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_pwd);
        ButterKnife.bind(this);
        mContext = this;
        // initTopBar must run before initView, because it reads userName and initView writes that
        // value into tv_phone.
        initTopBar();
        initView();
    }
    
    private void initTopBar() {
    	userName = getIntent().getStringExtra("userName");
    	
    	
    	ll_back = (LinearLayout) findViewById(R.id.ll_back);
        tv_top_title = (TextView) findViewById(R.id.tv_top_title);
        
        ll_back.setVisibility(View.VISIBLE);
        tv_top_title.setVisibility(View.VISIBLE);
        
        ll_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
        
        tv_top_title.setText(R.string.tv_forget_pw);
    }
    
    private void startCountDown() {
		// Counts from 60 down to 0 over 60 000 ms with a linear interpolator, so the value drops
		// about one per second. After 15 s the label shows the text for 45 and stays unclickable.
		// At 0 it is clickable again and shows the request text.
		mAnimator = ValueAnimator.ofInt(60, 0);
		mAnimator.setDuration(60 * 1000);
		mAnimator.setInterpolator(new LinearInterpolator());
		mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {

			@Override
			public void onAnimationUpdate(ValueAnimator valueAnimator) {
				int value = (Integer) valueAnimator.getAnimatedValue();
				if (value == 0) {
					tv_getcode.setClickable(true);
					tv_getcode.setText(R.string.settings_set_pay_get_verify);
				} else {
					tv_getcode.setClickable(false);
					tv_getcode.setText(getString(R.string.unit_s,
                            String.valueOf(value)));
				}
			}
		});
		mAnimator.start();
	}
    
    
    private void stopCountDown() {
		if (mAnimator != null) {
			// cancel stops the animator where it is without a final update to 0, so the label is
			// reset by hand below.
			mAnimator.cancel();
		}
		tv_getcode.setClickable(true);
		tv_getcode.setText(R.string.settings_set_pay_get_verify);
	}
    
    public void onNext(){
    	// The code the server accepted goes on as rankCode and the number as phone. Finishing
    	// removes this screen from the back stack.
    	Intent intent = new Intent(mContext, ResetPwdActivity.class);
		intent.putExtra("rankCode", rankcode);
		intent.putExtra("phone", userName);
		startActivity(intent);
		finish();
    }
    
    private void setSignCode() {
		// 验证码判断
		String sms = et_reg_sms.getText().toString();
		Log.i("fish","onClick-sms length="+sms.length());
		if (TextUtils.isEmpty(sms)) {
			Toast.makeText(this, getString(
					R.string.edit_fragment_sms_vcode_hint),
					Toast.LENGTH_SHORT).show();
			return;
		}

		// The code must be exactly five characters: "1234" or "123456" shows the validation-code
		// error and nothing is sent.
		if (sms.length() != 5) {
			Toast.makeText(this, getString(
					R.string.RegActivity_validate_code_error),
					Toast.LENGTH_SHORT).show();
			return;
		}
		// Only one check runs at a time. The field is nulled when reply 7 arrives or when
		// stopAllTask runs.
		if (verifySignCodeTask == null) {
			// Stored with the request it is sent in, so onNext hands on the code the server checked.
			rankcode = sms;
			verifySignCodeTask = new VerifySignCodeTask(this, handler);
			String[] params = new String[2];
			params[0] = sms;
			params[1] = userName;
			LoadingDialog.showProgressDialog(mContext, handler);
			verifySignCodeTask.execute(params);
		}
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message, timeouts included, closes the loading dialog before its code is read.
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case 0:
                    	// A timeout cancels and clears both requests, so either button can send
                    	// again.
                    	stopAllTask();
                    	Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                        
                    case 5:
                    	stopAllTask();
                    	Toast.makeText(mContext,jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                    	// Any result code other than 1000 ends the lockout at once, so the user
                    	// can ask for another code.
                    	if (jsonObject.getInt("ResultCode") != 1000) {
                        	stopCountDown();
                        }
                    	break;
                    case 155:
                    	stopAllTask();
                    	break;
                    case 7:
                    	// Clearing the field lets the next tap on the next button send a new
                    	// check.
                    	verifySignCodeTask = null;
                    	if (jsonObject.getInt("ResultCode") == 1000) {
                        	stopCountDown();
                        	// ResultCode 1000 accepts the code and moves on. Any other code shows
                        	// the server's Message and keeps the user on this screen.
                        	onNext();
                        }else{
                        	toastResultMessage(jsonObject);
                        	stopCountDown();
                        }
                        
                        break;
                    default:
                    	break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    };
    
    private void initView() {
        tv_phone.setText(userName);
        et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);
        btn_reg_next = (Button) findViewById(R.id.btn_reg_next);
        // The activity itself handles the next button, in onClick.
        btn_reg_next.setOnClickListener(this);
    }

    @Override 
    public void onClick(View v) {
    	switch (v.getId()) {
	    	case R.id.btn_reg_next:
	    		setSignCode();
	    		break;
	    	case R.id.ll_back:
	    		onBackPressed();
	    		break;
    		default:
    			break;
    	
    	}
    	
    }
    
    
    private void getSignCode() {
        // The number must be non-empty and pass isPhoneNumberValid. Each failure shows its own
        // toast, and nothing is sent.
        if (!TextUtils.isEmpty(userName)) {
            if (isPhoneNumberValid(userName)) {
                LoadingDialog.showProgressDialog(mContext, handler);
                runVerifyPhoneNumberTask();
                // The countdown starts together with the request rather than on its reply, so the
                // label stays locked while the request is pending.
                startCountDown();
            } else {
                Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone),Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_phone),Toast.LENGTH_SHORT).show();
        }
    }
    
    public static boolean isPhoneNumberValid(String phoneNumber) {
		boolean isValid = false;

	    // Accepts exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits.
	    // "13812345678" matches. "12812345678" fails on its second digit, and a ten-digit number
	    // fails on length.
	    String expression = "^[1](([3-9])[0-9])[0-9]{8}$"; 
	    
	    CharSequence inputStr = phoneNumber;
	    Pattern pattern = Pattern.compile(expression);
	    Matcher matcher = pattern.matcher(inputStr);
	    if (matcher.matches()) {
	        isValid = true;
	    }
	    return isValid;
	}
    
    private void runVerifyPhoneNumberTask() {
        // If a request is already in flight it is left alone, and no second one is sent.
        if (verifyPhoneNumberTask == null) {
            verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
            String[] params = new String[2];
            params[0] = SMSTYPE_FORGETPWD;
            params[1] = userName;
            verifyPhoneNumberTask.execute(params);
        }
    }
    
    /**
     * Cancels both tasks with interruption and nulls both fields, which reopens the in-flight
     * guard of each request.
     */
    private void stopAllTask() {
		if (verifyPhoneNumberTask != null) {
			verifyPhoneNumberTask.cancel(true);
			verifyPhoneNumberTask = null;
		}
		if (verifySignCodeTask != null) {
			verifySignCodeTask.cancel(true);
			verifySignCodeTask = null;
		}
	}
    
    @Override
	protected void onDestroy() {
		// Cancels pending requests and the countdown before the views are released by
		// ButterKnife.unbind below.
		stopAllTask();
		if (mAnimator != null) {
			mAnimator.cancel();
		}
		super.onDestroy();
		ButterKnife.unbind(this);
	}
    
    private void toastResultMessage(JSONObject jo) {
		try {
			// If the reply has no Message key, only the stack trace is logged and no toast
			// appears.
			Toast.makeText(this, jo.getString("Message"), Toast.LENGTH_SHORT).show();
		} catch (JSONException e) {
			
			e.printStackTrace();
		}
	}
}
