/*
 * Drives phone registration, including binding a phone number for a user who arrives through
 * OAuth. getSignCode checks the phone number, starts VerifyPhoneNumberTask and runs a 60-second
 * countdown on the get-code label. The task's replies arrive at handler, which clears the task
 * reference and may stop the countdown. register checks the form and posts it through
 * VolleyHelper, and a success opens a dialog whose confirm either returns to login or performs an
 * OAuth login. isFromOauth and mUserInfo come from the launching intent and change the title, the
 * tip view, the request parameters and the confirm action.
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
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.welretra.diafeel.R;
import com.welretra.diafeel.bean.OAuthUserInfo;
import com.welretra.diafeel.dialog.LicenseDialog;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.task.VerifyPhoneNumberTask;
import com.welretra.diafeel.util.LoginStatusUtil;
import com.welretra.diafeel.util.SharedPreferencesUtil;

import java.util.HashMap;
import java.util.Timer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 用户注册界面
 */
public class RegisterActivity extends BaseActivity {

    private final static String TAG = "RegisterActivity";

    /**
     * Sets both the countdown's start value and its length: 60 becomes 60 * 1000 = 60000 ms in
     * startCountDown.
     */
    private final static int VERIFYCODE_VILID_TIME = 60;//验证码有限时间

    private LinearLayout llBack;
    private TextView tvTopTitle;
    private CheckBox cb_reg_phone;

    @Bind(R.id.et_reg_sms)
    EditText et_reg_sms;
    @Bind(R.id.edit_phone)
    EditText edit_phone;
    @Bind(R.id.et_set_pwd)
    EditText et_set_pwd;
    @Bind(R.id.tv_getcode)
    TextView tv_getcode;

    @Bind(R.id.tv_oauth_bind_phone_tip)
    TextView tv_oauth_bind_phone_tip;

    /**
     * Sent as the first parameter of VerifyPhoneNumberTask, ahead of the phone number.
     */
    private final static String SMSTYPE_REGISTE = "1";
    /**
     * Filled from the phone field in getSignCode and register. It is passed, together with
     * password, to the LoginStatusUtil helpers after login.
     */
    private String username = null;
    private String password = null;
    private String phonenum = null;
    private int timenum = 0;
    private ValueAnimator mAnimator;

    private Timer time;
    /**
     * Null means no code request is running. runVerifyPhoneNumberTask starts one only while it is
     * null, and stopAllTask resets it.
     */
    private VerifyPhoneNumberTask verifyPhoneNumberTask = null;

    /**
     * Set by register from its argument and read when handler gets message 68. The only shown
     * caller passes false, which selects onLoginSuccess.
     */
    private boolean jumpToProfileActivityTag = false;

    private OAuthUserInfo mUserInfo;
    /**
     * Read in initTopBar. When true, mUserInfo must be non-null, because loadRegister and
     * loadOauthLogin read it without a check.
     */
    private boolean isFromOauth = false;

    @OnClick(R.id.tv_getcode)
    void onGetSmsCode() {
        getSignCode();
    }

    @OnClick(R.id.tv_des1)
    void onAggrement1() {
        showLicenseDialog(getString(R.string.register_license));
    }

    @OnClick(R.id.tv_des2)
    void onAggrement2() {
        showLicenseDialog(getString(R.string.register_goods_limit));
    }

    @OnClick(R.id.btn_register)
    void onRegister() {
        register(false);
    }


    /**
     * Each message dismisses the loading dialog and parses msg.obj as JSON when it is present.
     * Each listed case first calls stopAllTask, so a new code request can start. A JSONException
     * from parsing or from a missing key is treated like a timeout.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LoadingDialog.dismissProgressDialog();
            JSONObject jsonObject = null;
            try {
                if (msg.obj != null) {
                    jsonObject = new JSONObject(msg.obj.toString());
                }
                switch (msg.what) {
                    case 0:
                        stopAllTask();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        break;
                    // The server's Message is always shown. If ResultCode is anything but 1000,
                    // the countdown is cancelled, so the user can ask again at once instead of
                    // waiting out the 60 seconds.
                    case 5:
                        stopAllTask();


                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getInt("ResultCode") != 1000) {
                            stopCountDown();
                        }
                        break;
                    // On ResultCode 1000 this case does the reverse of case 5: it stops the
                    // countdown and opens the success dialog.
                    case 216:
                        stopAllTask();
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                        if (jsonObject.getInt("ResultCode") == 1000) {
                            stopCountDown();
                            showRegisterDialog();
                        }
                        break;
                    case 155:
                        stopAllTask();
                        break;
                    // The login result JSON is passed on with the username and password typed on
                    // this screen.
                    case 68:
                        stopAllTask();
                        if (jumpToProfileActivityTag) {
                            LoginStatusUtil.onLoginSuccessToFillShopperInfo(mContext, jsonObject, username, password);
                        } else {
                            LoginStatusUtil.onLoginSuccess(mContext, jsonObject, username, password);
                        }
                        break;
                    case 69:
                        stopAllTask();
                        Toast.makeText(mContext, jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    };

    /**
     * Title, message and button are set only inside initFinished, once the fragment reports it is
     * ready. Confirm does an OAuth login for OAuth users. Otherwise it closes the dialog and goes
     * back, which opens LoginActivity.
     */
    private void showRegisterDialog() {
        final CommonDialogFragment dialogFragment = CommonDialogFragment.newInstance();
        dialogFragment.setCallback(new CommonDialogFragment.IDialogCallback() {
            @Override
            public void initFinished() {
                dialogFragment.setTitle(R.string.reg_succeed_title);
                dialogFragment.setMessage(R.string.reg_succeed_msg);
                dialogFragment.setPositiveButton(R.string.common_confirm, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isFromOauth) {
                            loadOauthLogin();
                        } else {
                            dialogFragment.dismiss();
                            onBackPressed();
                        }
                    }
                });
            }
        });
        dialogFragment.show(getSupportFragmentManager(), "register");
    }

    /**
     * Logs in with the OAuth openId, token and platform name. When handleHttpResult2 accepts the
     * reply, platformName is saved to SharedPreferences before the reply is handed to the login
     * helper.
     */
    private void loadOauthLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("oauthOpenId", mUserInfo.getUserId());
        params.put("oauthToken", mUserInfo.getToken());
        params.put("oauthName", mUserInfo.getPlatformName());

        LoadingDialog.showProgressDialog(mContext);
        VolleyHelper.post("/StoreServer/Login/UserLogin", "/StoreServer/Login/UserLogin", params, new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                try {
                    if (handleHttpResult2(result, true, true)) {
                        SharedPreferencesUtil.getInstance(mContext).putStringValue("platformName", mUserInfo.getPlatformName());
                        LoginStatusUtil.onLoginSuccessFromLoginActivity(mContext, new JSONObject(result), username, password);
                    }
                } catch (JSONException e) {
                    Log.e(TAG, e.toString());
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
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);

        mContext = this;
        initTopBar();
        initview();
    }

    /**
     * Always opens LoginActivity and finishes, so going back from here lands on the login screen
     * whatever started this activity.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(this, LoginActivity.class));
        finish();
        super.onBackPressed();
    }

    /**
     * Must run before initview, because initview reads the isFromOauth value set here. onCreate
     * calls them in that order.
     */
    private void initTopBar() {
        isFromOauth = getIntent().getBooleanExtra("isFromOauth", false);
        mUserInfo = (OAuthUserInfo) getIntent().getSerializableExtra("mUserInfo");

        tvTopTitle = (TextView) findViewById(R.id.tv_top_title);
        tvTopTitle.setVisibility(View.VISIBLE);
        if (isFromOauth) {
            tvTopTitle.setText(R.string.oauth_bind_phone);
        } else {
            tvTopTitle.setText(R.string.tv_reg);
        }

        llBack = (LinearLayout) findViewById(R.id.ll_back);
        llBack.setVisibility(View.VISIBLE);
        // The activity itself is the listener, and onClick below handles ll_back.
        llBack.setOnClickListener(this);
    }

    /**
     * The tip view is shown only for OAuth users. The agreement checkbox is looked up here and
     * read later by register.
     */
    private void initview() {
        et_reg_sms = (EditText) findViewById(R.id.et_reg_sms);
        edit_phone = (EditText) findViewById(R.id.edit_phone);
        cb_reg_phone = (CheckBox) findViewById(R.id.cb_reg_phone);
        tv_getcode = (TextView) findViewById(R.id.tv_getcode);
        if (isFromOauth) {
            tv_oauth_bind_phone_tip.setVisibility(View.VISIBLE);
        } else {
            tv_oauth_bind_phone_tip.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_back:
                onBackPressed();
                break;
            default:
                break;
        }
    }

    private void showLicenseDialog(String content) {
        final LicenseDialog mDialog = new LicenseDialog(this);
        mDialog.setOneContentViewText(content);
        mDialog.setPositiveBtnListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDialog.cancel();
            }
        });
        mDialog.show();
    }

    //注册获取验证码
    private void getSignCode() {
        // The phone number is trimmed before checking. Empty input and a bad format each get their
        // own toast, and nothing is sent.
        phonenum = edit_phone.getText().toString().trim();
        if (!TextUtils.isEmpty(phonenum)) {
            if (isPhoneNumberValid(phonenum)) {
                username = phonenum;

                // The countdown starts as soon as the request is sent, without waiting for the
                // reply. Case 5 in handler can cancel it later.
                LoadingDialog.showProgressDialog(mContext, handler);
                runVerifyPhoneNumberTask();
                startCountDown();
            } else {
                Toast.makeText(mContext, getString(R.string.RegActivity_input_right_phone), Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A linear int animation from 60 down to 0. For example, about 15 s in, the value is 45, the
     * label reads 45 through unit_s and cannot be clicked. At 0 the label is clickable again and
     * shows the get-code text. Updates come each frame, so the same number is set many times.
     */
    private void startCountDown() {
        mAnimator = ValueAnimator.ofInt(VERIFYCODE_VILID_TIME, 0);
        mAnimator.setDuration(VERIFYCODE_VILID_TIME * 1000);
        mAnimator.setInterpolator(new LinearInterpolator());
        mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (int) valueAnimator.getAnimatedValue();
                // ButterKnife.unbind in onDestroy nulls tv_getcode; onDestroy cancels the animator
                // before it.
                if (tv_getcode != null) {
                    if (value == 0) {
                        tv_getcode.setClickable(true);
                        tv_getcode.setText(R.string.settings_set_pay_get_verify);
                    } else {
                        tv_getcode.setClickable(false);
                        tv_getcode.setText(getString(R.string.unit_s, String.valueOf(value)));
                    }
                }
            }
        });

        mAnimator.start();
    }

    /**
     * cancel does not push a final update of 0 to the listener, so the label and clickability are
     * restored here by hand. It assumes startCountDown has already created mAnimator.
     */
    private void stopCountDown() {
        mAnimator.cancel();
        if (tv_getcode != null) {
            tv_getcode.setClickable(true);
            tv_getcode.setText(R.string.settings_set_pay_get_verify);
        }
    }

    private void runVerifyPhoneNumberTask() {
        // 获取验证码
        if (verifyPhoneNumberTask == null) {
            verifyPhoneNumberTask = new VerifyPhoneNumberTask(mContext, handler);
            String[] params = {SMSTYPE_REGISTE, phonenum};

            verifyPhoneNumberTask.execute(params);
        }
    }

    /**
     * Needs exactly 11 digits: a 1, then a digit from 3 to 9, then nine more digits. For example,
     * 13812345678 passes, while 12812345678 fails on the second digit and 1381234567 fails with
     * only 10 digits.
     */
    public static boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
        String expression = "^[1](([3-9])[0-9])[0-9]{8}$";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    /**
     * The checks run in order and only the first failure is shown: empty phone, empty code, empty
     * password, then length, then the agreement checkbox. For example, a 5-character password with
     * the box unchecked gets the length toast, not the agreement one.
     */
    private void register(boolean jumpToModiftyTag) {
        String smscode = et_reg_sms.getText().toString().trim();
        username = edit_phone.getText().toString().trim();
        password = et_set_pwd.getText().toString().trim();

        if (TextUtils.isEmpty(username)) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_phone), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(smscode)) {
            Toast.makeText(mContext, getString(R.string.edit_fragment_sms_vcode_hint), Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(password)) {
            Toast.makeText(mContext, getString(R.string.RegActivity_input_password), Toast.LENGTH_SHORT).show();
        } else if ((password.length() >= 6 && password.length() <= 16)) {
            if (!cb_reg_phone.isChecked()) {
                Toast.makeText(mContext, getString(R.string.RegActivity_read_ruler), Toast.LENGTH_SHORT).show();
            } else {
                // Stored before the request so handler can read it on message 68.
                jumpToProfileActivityTag = jumpToModiftyTag;
                LoadingDialog.showProgressDialog(mContext);
                loadRegister(smscode);
            }
        } else {
            Toast.makeText(mContext, getString(R.string.RegActivity_password_length_error), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The loading dialog is opened by register and closed in both callbacks here. checkpassword
     * repeats password because the screen has only one password field. OAuth users also send
     * openId, platform, nickname and avatar, so the new account is tied to that login.
     */
    private void loadRegister(String smscode) {
        HashMap<String, String> params = new HashMap<>();
        params.put("phonenumber", username);
        params.put("smscode", smscode);
        params.put("password", password);
        params.put("checkpassword", password);
        if (isFromOauth) {
            params.put("oauthOpenId", mUserInfo.getUserId());
            params.put("oauthName", mUserInfo.getPlatformName());
            params.put("nickName", mUserInfo.getUserName());
            params.put("userImage", mUserInfo.getUserIcon());
        }

        VolleyHelper.post("/StoreServer/Store/RegisterStoreForZqzb", "/StoreServer/Store/RegisterStoreForZqzb", params, new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                if (handleHttpResult2(result, true, true)) {
                    showRegisterDialog();
                }
            }

            @Override
            public void onFailed(String error) {
                LoadingDialog.dismissProgressDialog();
                showToast(R.string.common_network_timeout);
            }
        });
    }

    /**
     * Cancels the code request and clears the reference, so runVerifyPhoneNumberTask can start a
     * new one.
     */
    private void stopAllTask() {
        if (verifyPhoneNumberTask != null) {
            verifyPhoneNumberTask.cancel(true);
            verifyPhoneNumberTask = null;
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels any pending code request and the countdown first. unbind then nulls the bound
        // views.
        stopAllTask();
        if (mAnimator != null) {
            mAnimator.cancel();
        }
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
