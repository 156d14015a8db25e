/*
 * Logs the user in with either a phone number and password or a third-party account. Password
 * login runs LoginAsyncTask, which reports back through handler messages 68, 69, 0 and 155.
 * Third-party login goes through onAuthorize: an already valid authorization goes straight to
 * oauthLogin, otherwise the platform is asked for user info and the PlatformActionListener
 * callbacks post messages that lead to oauthLogin on the handler. oauthLogin builds mUserInfo from
 * the platform's stored data and posts it to the UserLogin endpoint, and a 1012 result code sends
 * the user to registration with that info. username, password, mUserInfo and loginAsyncTask are
 * shared between these paths.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.welretra.diafeel.R;
import com.welretra.diafeel.bean.OAuthUserInfo;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.task.LoginAsyncTask;
import com.welretra.diafeel.util.LoginStatusUtil;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.WeiApplication;
import com.welretra.diafeel.util.ZteUtil;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *登录 LoginActivity
 */
@SuppressLint({"NewApi"})
public class LoginActivity extends BaseActivity implements PlatformActionListener {
    protected static final String TAG = "LoginActivity";
    // What codes posted by the PlatformActionListener callbacks; they are distinct from the 0, 68,
    // 69 and 155 codes the handler also receives.
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    // ResultCode from UserLogin that makes loadOauthLogin open RegisterActivity in OAuth mode.
    private static final int OAUTH_UNBIND_CODE = 1012;

    private EditText et_username = null;
    private EditText et_password = null;

    // Kept so stopAllTask can cancel the running task on timeout, failure or destroy.
    private LoginAsyncTask loginAsyncTask = null;
    SharedPreferencesUtil sharedPreferencesUtil = null;
    // Filled from preferences or the input fields and passed to the login success handler.
    String username = "";
    String password = "";

    // Set by oauthLogin, then read by loadOauthLogin and turnToRegister.
    private OAuthUserInfo mUserInfo = null;                // 第三方登录信息
    private String mPlatformName = null;                   // 第三方平台名称

    @OnClick(R.id.ib_oauth_qq)
    void onOAuthQQ() {
        onAuthorize(ShareSDK.getPlatform(QQ.NAME));
    }

    @OnClick(R.id.ib_oauth_sina)
    void onOAuthSina() {
        onAuthorize(ShareSDK.getPlatform(SinaWeibo.NAME));
    }

    @OnClick(R.id.ib_oauth_wechat)
    void onOAuthWechat() {
        onAuthorize(ShareSDK.getPlatform(Wechat.NAME));
    }

    private void onAuthorize(Platform plat) {
        // "platformName" is written only after a successful UserLogin, so an empty value means no
        // third-party login has completed on this device.
        String platformName = sharedPreferencesUtil.getStringValue("platformName");

        // 本地不存在
        if (TextUtils.isEmpty(platformName)) {
            // With no stored platform, a cached authorization is removed, so the user has to
            // authorize again instead of reusing it.
            if (plat.isAuthValid()) {
                plat.removeAccount();
            }
        }

        // A valid authorization skips the platform prompt and goes straight to the server login.
        if (plat.isAuthValid()) {
            oauthLogin(plat.getName());
        } else {
            plat.SSOSetting(true);
            // The outcome comes back asynchronously through onComplete, onError or onCancel of
            // this activity.
            plat.showUser(null);
            plat.setPlatformActionListener(this);
        }
    }

    private void oauthLogin(String platformName) {
        Platform plat = ShareSDK.getPlatform(platformName);

        // These values come from the platform's local store, which holds them once authorization
        // has succeeded.
        String userId = plat.getDb().getUserId();
        String token = plat.getDb().getToken();
        String userName = plat.getDb().getUserName();
        String userIcon = plat.getDb().getUserIcon();
        String userGender = plat.getDb().getUserGender();

        mUserInfo = new OAuthUserInfo(
                platformName,
                token,
                userId,
                userName,
                userIcon,
                userGender
        );

        loadOauthLogin();
    }

    private void loadOauthLogin() {
        HashMap<String, String> params = new HashMap<>();
        params.put("oauthOpenId", mUserInfo.getUserId());
        params.put("oauthToken", mUserInfo.getToken());
        params.put("oauthName", mUserInfo.getPlatformName());

        // The dialog is dismissed in both onSucceed and onFailed.
        LoadingDialog.showProgressDialog(mContext);
        // The request tag equals the URL; onStop cancels only the VerifyAccount tag, not this one.
        VolleyHelper.post("/StoreServer/Login/UserLogin",
                "/StoreServer/Login/UserLogin",
                params,
                new VolleyHelper.VolleyResponse() {

                    @Override
                    public void onSucceed(String result) {
                        LoadingDialog.dismissProgressDialog();

                        try {
                            // handleHttpResult2 is defined in BaseActivity; its true result counts
                            // as a successful login.
                            if (handleHttpResult2(result, true, true)) {
                                // Storing the platform name lets the next onAuthorize keep the
                                // cached authorization.
                                SharedPreferencesUtil.getInstance(mContext).putStringValue(
                                        "platformName",
                                        mUserInfo.getPlatformName()
                                );

                                // username is set to null before the call, so this path hands the
                                // success handler a null username.
                                username = null;
                                LoginStatusUtil.onLoginSuccessFromLoginActivity(
                                        LoginActivity.this,
                                        new JSONObject(result),
                                        username,
                                        password
                                );
                            } else {
                                // On rejection only ResultCode 1012 leads anywhere, and a
                                // malformed reply is just logged.
                                int oauthCode = new JSONObject(result).getInt("ResultCode");

                                if (oauthCode == OAUTH_UNBIND_CODE) {
                                    turnToRegister(true);
                                }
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
                }
        );
    }

    // Created with no looper argument on the thread that builds the activity, so messages from the
    // task and the platform callbacks are handled on that thread.
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            try {
                // Every message first closes the progress dialog, whatever its code.
                LoadingDialog.dismissProgressDialog();
                switch (msg.what) {
                    case 0:
                        // Code 0 is the timeout case: a toast is shown and the login task is
                        // cancelled.
                        Toast.makeText(LoginActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                        // timeout stop Task at once
                        stopAllTask();
                        break;

                    case 68:
                        // msg.obj holds the server reply; its string form is parsed as JSON.
                        JSONObject jsonObject = null;
                        if (msg.obj != null) {
                            String jsonString = msg.obj.toString();
                            jsonObject = new JSONObject(jsonString);
                        }
                        //更新本地用户资料信息
                        LoginStatusUtil.onLoginSuccessFromLoginActivity(LoginActivity.this, jsonObject, username, password);
                        break;
                    // Code 69 shows the server's "Message" text as a toast.
                    case 69:
                        JSONObject resultJson = null;
                        if (msg.obj != null) {
                            String jsonString = msg.obj.toString();
                            resultJson = new JSONObject(jsonString);
                        }
                        Toast.makeText(LoginActivity.this, resultJson.getString("Message"), Toast.LENGTH_SHORT).show();
                        break;

                    case 155:
                        // network failure stop Task at once
                        stopAllTask();
                        break;
                    case MSG_AUTH_CANCEL:
                        showToast(R.string.auth_cancel);
                        break;
                    case MSG_AUTH_ERROR:
                        showToast(R.string.auth_error);
                        break;
                    // objs[0] is the platform name placed there by onComplete; the user info map
                    // at index 1 is not read here.
                    case MSG_AUTH_COMPLETE: {
                        showToast(R.string.auth_complete1);
                        Object[] objs = (Object[]) msg.obj;
                        String platformName = (String) objs[0];
                        oauthLogin(platformName);
                    }
                    break;
                    default:
                        break;
                }
            } catch (Exception e) {
                // Any exception while handling a message, such as invalid JSON, is treated like a
                // network failure: toast and cancel.
                e.printStackTrace();
                Toast.makeText(LoginActivity.this, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                // network failure stop Task at once
                stopAllTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        // Wires the @OnClick methods through the generated LoginActivity$$ViewBinder.
        ButterKnife.bind(this);
        mContext = this;
        // Must be set before initialization, because initLogin and onAuthorize read preferences
        // through it.
        sharedPreferencesUtil = SharedPreferencesUtil.getInstance(this);

        initialization();
    }

    /**
     * 获取默认的登录用户信息，如果是忘记密码，就不需要获取默认的登录用户信息
     */
    private void initialization() {
        initView();
        // When arriving from the forgot-password flow, the saved credentials are not filled in.
        boolean isforgetPwd = getIntent().getBooleanExtra("isforgetPwd", false);
        if (!isforgetPwd) {
            initLogin();
        }

    }


    /**
     * 重写返回键，监听销毁所有打开的activity
     */
    @Override
    public void onBackPressed() {
        // Back closes the whole app through WeiApplication instead of returning to an earlier
        // screen.
        WeiApplication.getInstance().exit();
    }


    /**
     * 校验手机号码
     *
     * @param phoneNumber
     * @return true 合法, false 不合法
     */

    public static boolean isPhoneNumberValid(String phoneNumber) {
        boolean isValid = false;
        // Matches exactly 11 digits starting with 1 with a second digit from 3 to 9; e.g. a number
        // beginning 13 with 11 digits passes, one beginning 12 fails, and any 10-digit string
        // fails.
        String expression = "^[1](([3-9])[0-9])[0-9]{8}$";
        CharSequence inputStr = phoneNumber;
        Pattern pattern = Pattern.compile(expression);
        Matcher matcher = pattern.matcher(inputStr);
        if (matcher.matches()) {
            isValid = true;
        }
        return isValid;
    }

    public void login(View view) {
        try {
            username = et_username.getText().toString().trim();
            password = et_password.getText().toString().trim();
            // Both trimmed fields must be non-empty before a request is made.
            if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {//非空验证通过
                // The dialog gets the handler so it can report through the same message codes.
                LoadingDialog.showProgressDialog(this, handler);

                String[] par = {username, password};

                // A new task is created on every tap, replacing the previous reference that
                // stopAllTask would cancel.
                loginAsyncTask = new LoginAsyncTask(this, handler);
                loginAsyncTask.execute(par);

            } else {
                //弹出错误提示信息
                ZteUtil.showToast(this, getString(R.string.LoginActivity_login_input), Toast.LENGTH_SHORT);
            }
        } catch (Exception e) {
        }
    }

    /**
     * 请求接口
     */
    private void volleyLogin() {
        // Sends the current username and password to VerifyAccount and, on an accepted reply, runs
        // the same success handling as the task path.
        HashMap<String, String> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        VolleyHelper.post("/StoreServer/Store/VerifyAccount",
                "/StoreServer/Store/VerifyAccount",
                params,
                new VolleyHelper.VolleyResponse() {
                    @Override
                    public void onSucceed(String result) {
                        LoadingDialog.dismissProgressDialog();
                        if (handleHttpResult2(result, true, true)) {
                            try {
                                //更新本地用户资料信息
                                LoginStatusUtil.onLoginSuccessFromLoginActivity(
                                        LoginActivity.this,
                                        new JSONObject(result),
                                        username,
                                        password
                                );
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
                }
        );
    }


    /**
     * 跳转到注册页面
     */
    public void register(View view) {
        turnToRegister(false);
    }

    // isFromOauth true also finishes this screen; from the register button mUserInfo may still be
    // null.
    private void turnToRegister(boolean isFromOauth) {
        Intent intent = new Intent(mContext, RegisterActivity.class);

        intent.putExtra("isFromOauth", isFromOauth);
        intent.putExtra("mUserInfo", mUserInfo);

        startActivity(intent);

        if (isFromOauth) {
            finish();
        }
    }

    /**
     * 忘记密码事件处理
     */
    public void forgetpwd(View view) {
        username = et_username.getText().toString().trim();
        // The forgot-password screen opens only when the username field holds a phone number that
        // passes isPhoneNumberValid.
        if (isPhoneNumberValid(username)) {
            Intent intent = new Intent(mContext, ForgetPwdActivity.class);
            intent.putExtra("userName", username);
            startActivity(intent);
        } else {
            showToast(R.string.RegActivity_input_right_phone);
        }
    }

    /**
     * 初始化
     */
    private void initView() {
        et_username = (EditText) findViewById(R.id.edit_login_username);
        et_password = (EditText) findViewById(R.id.edit_login_pwd);

    }

    /**
     * 设置常用的登录用户
     */
    private void initLogin() {
        username = sharedPreferencesUtil.getStringValue("username");
        password = sharedPreferencesUtil.getStringValue("password");
        // Stored values may be missing, so each field is filled only when its value is non-null.
        if (username != null) {
            et_username.setText(username);
            // Puts the cursor at the end of the prefilled text.
            et_username.setSelection(username.length());
        }

        if (password != null) {
            et_password.setText(password);
            et_password.setSelection(password.length());
        }
    }

    /**
     * 停止所有Task
     */
    public void stopAllTask() {
        if (loginAsyncTask != null) {
            // cancel(true) may interrupt the running task; clearing the reference makes repeated
            // calls do nothing.
            loginAsyncTask.cancel(true);
            loginAsyncTask = null;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        // Cancels any pending VerifyAccount request when the screen leaves the foreground.
        VolleyHelper.cancelRequest("/StoreServer/Store/VerifyAccount");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ButterKnife.unbind(this);

        // Cancels the login task so it does not report to a destroyed activity.
        stopAllTask();
    }

    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
        // Only the user-info action matters; the result is posted to the handler so oauthLogin
        // runs on the handler's thread.
        if (action == Platform.ACTION_USER_INFOR) {
            Message msg = new Message();
            msg.what = MSG_AUTH_COMPLETE;
            msg.obj = new Object[]{platform.getName(), res};
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onError(Platform platform, int action, Throwable throwable) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_ERROR);
        }
        // The error is printed for every action, even when no message is posted.
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }


}
