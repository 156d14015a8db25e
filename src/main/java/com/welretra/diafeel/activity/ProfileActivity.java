/*
 * Shows the store owner's profile and lets the owner change the logo, name and gender, and link or
 * unlink QQ, Sina Weibo and WeChat accounts. Startup runs GainStoreMasterInfoTask, whose reply
 * comes back through mHandler and fills both the rows and the three link flags. Linking authorizes
 * through ShareSDK; its listener callbacks are posted to a second Handler, which then posts the
 * platform user id to the server. Unlinking posts the stored open id with status 1. mPlatformName
 * is shared state: the click methods, the dialog, the network callbacks and refreshOauthStatus all
 * read it to choose the platform. A logo change runs in order: picker, crop, JPEG file, upload
 * task, save-logo task.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.bean.OAuthUserInfo;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.task.GainStoreMasterInfoTask;
import com.welretra.diafeel.task.SaveStoreLogoTask;
import com.welretra.diafeel.task.UploadImageTask;
import com.welretra.diafeel.util.Contents;
import com.welretra.diafeel.util.PictureUtil;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.UILApplication;
import com.welretra.diafeel.util.WeiApplication;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.ArrowItemView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ProfileActivity extends BaseActivity implements PlatformActionListener {
    private static final String TAG = "ProfileActivity";
    /**
     * These codes go only to `handler`, not to mHandler, so they only need to differ from each
     * other.
     */
    private static final int MSG_AUTH_CANCEL = 2;
    private static final int MSG_AUTH_ERROR = 3;
    private static final int MSG_AUTH_COMPLETE = 4;
    private ArrowItemView arrow_profile_header;
    private ArrowItemView arrow_profile_name;
    private ArrowItemView arrow_profile_phone;
    private ArrowItemView arrow_profile_sex;
    private ArrowItemView arrow_profile_level;

    /**
     * Index into the genderType string array. It is set from the server reply or from the sex
     * picker, and it is sent as a string when the picker opens.
     */
    private int iGender;
    private GainStoreMasterInfoTask gainStoreMasterInfoTask;
    private SaveStoreLogoTask mSaveStoreLogoTask;
    private String mShopLogoUrl;
    private UploadImageTask uploadImageTask;
    private int mIsIdentity;
    /**
     * Data object of the master-info reply. It stays null until that reply parses, and the level
     * row checks for that.
     */
    private JSONObject mMasterInfoJO;
    private OAuthUserInfo mUserInfo = null;

    /**
     * Names the platform that the next link, unlink or redraw acts on. Each click method sets it
     * first; it starts as QQ.
     */
    private String mPlatformName = QQ.NAME;

    /**
     * Link flags. They are filled from the reply's OAuthType object and flipped by the link and
     * unlink responses. isEnableUnBind counts them to protect the last link.
     */
    private boolean isBindQQ = false;
    private boolean isBindSina = false;
    private boolean isBindWechat = false;

    /**
     * Open ids from the server or from the last successful link. loadUnbindOauth sends the one
     * that matches mPlatformName.
     */
    String mQQOpenId;
    String mSinaOpenId;
    String mWechatOpenId;

    @Bind(R.id.tv_oauth_qq) TextView tv_oauth_qq;
    @Bind(R.id.tv_oauth_sina) TextView tv_oauth_sina;
    @Bind(R.id.tv_oauth_wechat) TextView tv_oauth_wechat;

    /**
     * A tap on a linked platform asks to unlink it; a tap on an unlinked one starts authorization.
     * The Sina and WeChat methods follow the same pattern.
     */
    @OnClick(R.id.tv_oauth_qq) void onBindQQ() {
        mPlatformName = QQ.NAME;
        if (isBindQQ) {
            showUnBindDialog();
        } else {
            onAuthorize(ShareSDK.getPlatform(QQ.NAME));
        }
    }

    @OnClick(R.id.tv_oauth_sina) void onBindSina() {
        mPlatformName = SinaWeibo.NAME;
        if (isBindSina) {
            showUnBindDialog();
        } else {
            onAuthorize(ShareSDK.getPlatform(SinaWeibo.NAME));
        }
    }

    @OnClick(R.id.tv_oauth_wechat) void onBindWechat() {
        mPlatformName = Wechat.NAME;
        if (isBindWechat) {
            showUnBindDialog();
        } else {
            onAuthorize(ShareSDK.getPlatform(Wechat.NAME));
        }
    }

    /**
     * If ShareSDK still holds a valid token, the server link is posted at once. Otherwise showUser
     * starts authorization with SSO allowed, and the outcome comes back through onComplete,
     * onError or onCancel.
     */
    private void onAuthorize(Platform plat) {
        if (plat.isAuthValid()) {
            oauthBind(plat.getName());
        } else {
            plat.SSOSetting(true);
            plat.showUser(null);
            plat.setPlatformActionListener(this);
        }
    }

    /**
     * Reads the authorized account from the platform's ShareSDK database into mUserInfo. Only its
     * user id and platform name are sent by loadBindingOauth.
     */
    private void oauthBind(String platformName) {
        //连接服务器，绑定第三方平台帐号
        Platform plat = ShareSDK.getPlatform(platformName);
        String userId = plat.getDb().getUserId();
        String token = plat.getDb().getToken();
        String userName = plat.getDb().getUserName();
        String userIcon = plat.getDb().getUserIcon();
        String userGender = plat.getDb().getUserGender();

        mUserInfo = new OAuthUserInfo(platformName, token, userId, userName, userIcon, userGender);

        loadBindingOauth();
    }

    /**
     * The message text follows mPlatformName, and a name outside the three leaves it empty.
     * Confirming calls loadUnbindOauth, which reads mPlatformName at that moment.
     */
    private void showUnBindDialog() {
        if (isEnableUnBind()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
            builder.setTitle(R.string.oauth_unbind);

            String msg = "";
            switch (mPlatformName) {
                case "QQ":
                    msg = getString(R.string.oauth_unbind_qq);
                    break;
                case "SinaWeibo":
                    msg = getString(R.string.oauth_unbind_sina);
                    break;
                case "Wechat":
                    msg = getString(R.string.oauth_unbind_wechat);
                    break;
            }
            builder.setMessage(msg);
            builder.setPositiveButton(R.string.common_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                    loadUnbindOauth();
                }
            });
            builder.create().show();
        }
    }

    /**
     * Refuses to remove the last linked account. With 0 or 1 links it shows a toast and returns
     * false; with QQ and WeChat both linked the count is 2, so unlinking either one is allowed.
     */
    private boolean isEnableUnBind() {
        int bindCount = 0;
        if (isBindSina) {
            bindCount++;
        }
        if (isBindQQ) {
            bindCount++;
        }
        if (isBindWechat) {
            bindCount++;
        }

        boolean isEnableUnBind = true;
        if (bindCount <= 1) {
            showToast(R.string.oauth_unbind_failure);
            isEnableUnBind = false;
        }

        return isEnableUnBind;
    }

    /**
     * Sends the link request with status 0, built from mUserInfo, which oauthBind must have
     * filled.
     */
    private void loadBindingOauth() {
        HashMap<String, String> params = new HashMap<>();
        params.put("oauthOpenId", mUserInfo.getUserId());
        params.put("oauthName", mUserInfo.getPlatformName());
        params.put("status", "0");
        params.put("islimit", "1");
        // The reply belongs to this platform and user, even if another button was tapped since.
        final OAuthUserInfo userInfo = mUserInfo;

        VolleyHelper.post("/StoreServer/Store/BindingOrUnOauthAfterLogin", "/StoreServer/Store/BindingOrUnOauthAfterLogin", params, new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                // The switches and refreshOauthStatus below read these fields, so they are
                // restored from the captured copy before use.
                mUserInfo = userInfo;
                mPlatformName = userInfo.getPlatformName();

                // The server message is shown and the flag and open id are recorded only when
                // handleHttpResult2 accepts the reply. For example, a WeChat reply gives bindIndex
                // 2, stores mWechatOpenId and sets isBindWechat.
                if (handleHttpResult2(result, false, true)) {
                    showServerMessage(result);
                    // bindIndex stays -1 for a name outside the three, and then no flag or id
                    // changes.
                    int bindIndex = -1;
                    switch (mPlatformName) {
                        case "QQ":
                            bindIndex = 0;
                            break;
                        case "SinaWeibo":
                            bindIndex = 1;
                            break;
                        case "Wechat":
                            bindIndex = 2;
                            break;
                    }

                    switch (bindIndex) {
                        case 0:
                            mQQOpenId = mUserInfo.getUserId();
                            isBindQQ = true;
                            break;
                        case 1:
                            mSinaOpenId = mUserInfo.getUserId();
                            isBindSina = true;
                            break;
                        case 2:
                            mWechatOpenId = mUserInfo.getUserId();
                            isBindWechat = true;
                            break;
                    }

                    refreshOauthStatus();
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
     * Sends the unlink request with status 1 and the open id chosen by mPlatformName. The Sina id
     * is the starting value, so it is sent when the name matches none of the three.
     */
    private void loadUnbindOauth() {
        HashMap<String, String> params = new HashMap<>();

        String oauthOpenId = mSinaOpenId;
        switch (mPlatformName) {
            case "QQ":
                oauthOpenId = mQQOpenId;
                break;
            case "SinaWeibo":
                oauthOpenId = mSinaOpenId;
                break;
            case "Wechat":
                oauthOpenId = mWechatOpenId;
                break;
        }
        params.put("oauthOpenId", oauthOpenId);
        params.put("oauthName", mPlatformName);
        params.put("status", "1");

        VolleyHelper.post("/StoreServer/Store/BindingOrUnOauthAfterLogin", "/StoreServer/Store/BindingOrUnOauthAfterLogin", params, new VolleyHelper.VolleyResponse() {
            @Override
            public void onSucceed(String result) {
                LoadingDialog.dismissProgressDialog();
                // After an accepted reply the flag is cleared and the button redrawn.
                // removeAccount then drops ShareSDK's stored authorization, so the next link for
                // this platform goes through showUser again instead of the isAuthValid shortcut.
                if (handleHttpResult2(result, false, true)) {
                    showServerMessage(result);
                    switch (mPlatformName) {
                        case "QQ":
                            isBindQQ = false;
                            break;
                        case "SinaWeibo":
                            isBindSina = false;
                            break;
                        case "Wechat":
                            isBindWechat = false;
                            break;
                    }

                    refreshOauthStatus();

                    // 解绑成功之后，将SharedPreferencesUtil中的platformName清掉
                    SharedPreferencesUtil.getInstance(mContext).removePreference("platformName");

                    /** 释放用户信息 **/
                    ShareSDK.getPlatform(mPlatformName).removeAccount();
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
     * Redraws only the button for mPlatformName, taking on/off text and the pressed or normal icon
     * from that platform's flag. handleOauthType switches mPlatformName three times to redraw all
     * three buttons.
     */
    private void refreshOauthStatus() {
        switch (mPlatformName) {
            case "QQ":
                if (isBindQQ) {
                    onAuthBind(getString(R.string.oauth_on), R.drawable.landing_other_qq_press);
                } else {
                    onAuthBind(getString(R.string.oauth_off), R.drawable.landing_other_qq);
                }
                break;
            case "SinaWeibo":
                if (isBindSina) {
                    onAuthBind(getString(R.string.oauth_on), R.drawable.landing_other_weibo_press);
                } else {
                    onAuthBind(getString(R.string.oauth_off), R.drawable.landing_other_weibo);
                }
                break;
            case "Wechat":
                if (isBindWechat) {
                    onAuthBind(getString(R.string.oauth_on), R.drawable.landing_other_wechat_press);
                } else {
                    onAuthBind(getString(R.string.oauth_off), R.drawable.landing_other_wechat);
                }
                break;
        }
    }

    /**
     * Chooses the TextView by mPlatformName, with QQ's view used when the name matches none. It
     * then sets the status text and the top icon with 8dp padding.
     */
    private void onAuthBind(String statusName, int resTopId) {
        TextView tv_platform = tv_oauth_qq;
        switch (mPlatformName) {
            case "QQ":
                tv_platform = tv_oauth_qq;
                break;
            case "SinaWeibo":
                tv_platform = tv_oauth_sina;
                break;
            case "Wechat":
                tv_platform = tv_oauth_wechat;
                break;
        }

        tv_platform.setText(statusName);

        Drawable top = getResources().getDrawable(resTopId);
        top.setBounds(0, 0, ZteUtil.dip2px(mContext, 40), ZteUtil.dip2px(mContext, 40));
        tv_platform.setCompoundDrawablesWithIntrinsicBounds(null, top, null, null);
        tv_platform.setCompoundDrawablePadding(ZteUtil.dip2px(mContext, 8));
    }

    /**
     * Shows the loading dialog. The task reports to mHandler, which dismisses the dialog on every
     * message.
     */
    private void runGainStoreMasterInfoTask() {
        LoadingDialog.showProgressDialog(mContext);
        gainStoreMasterInfoTask = new GainStoreMasterInfoTask(mContext, mHandler);
        gainStoreMasterInfoTask.execute();
    }

    /**
     * Cancels the task and clears the reference so the next run creates a fresh task. A second
     * call finds null and does nothing.
     */
    private void stopGainStoreMasterInfoTask() {
        if (gainStoreMasterInfoTask != null) {
            gainStoreMasterInfoTask.cancel(true);
            gainStoreMasterInfoTask = null;
        }
    }

    /**
     * ButterKnife.bind must follow setContentView so the three account views exist. mContext is
     * set before initView and initData use it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        ButterKnife.bind(this);
        mContext = this;
        initTopView();
        initView();
        initData();
    }

    /**
     * Every message first dismisses the loading dialog, and finally stops the master-info task
     * whatever the code. Codes handled here: 534 master-info reply, 533 save-logo reply, 17 upload
     * reply, 221 upload failure, 95 profile reply, 155 stops the tasks, 0 timeout toast. Any
     * exception thrown while handling, such as a bad gender index, ends in the timeout toast.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            try {
                LoadingDialog.dismissProgressDialog();

                switch (msg.what) {
                    case 155:
                        stopAllTask();
                        break;
                    case 0:
                        showToast(R.string.common_network_timeout);
                        break;

                    case 534:
                        stopGainStoreMasterInfoTask();
                        handleGainStoreMasterInfo(msg.obj);
                        break;

                    case 533:
                        stopSaveStoreLogoTask();
                        handleSaveStoreLogo(msg.obj);
                        break;

                    case 17:
                        stopUploadImgTask();
                        handleUploadImg(msg.obj);
                        break;
                    case 221:
                        stopUploadImgTask();
                        Toast.makeText(mContext, getString(R.string.common_network_timeout),
                                Toast.LENGTH_SHORT).show();
                        break;

                    case 95:
                        refreshGetMyProfileV4(msg.obj);
                        break;
                }
            } catch (Exception e) {
                showToast(R.string.common_network_timeout);
            } finally {
                stopGainStoreMasterInfoTask();
            }

        }
    };

    /**
     * Fills the rows from the Data object. A missing key makes getString throw JSONException; it
     * is printed, and the rows after it, mIsIdentity and the link flags stay unset.
     */
    protected void handleGainStoreMasterInfo(Object obj) {
        if (handleHttpResult2(obj, true, true)) {
            try {
                mMasterInfoJO = new JSONObject(obj.toString()).getJSONObject("Data");

                setShopLogo(mMasterInfoJO.getString("storeLogo"));
                arrow_profile_name.setRightText(mMasterInfoJO.getString("masterName"));
                arrow_profile_phone.setRightText(mMasterInfoJO.getString("userName"));
                arrow_profile_sex.setRightText(getGender(mMasterInfoJO));
                arrow_profile_level.setRightText(mMasterInfoJO.getString("levelName"));
                mIsIdentity = mMasterInfoJO.getInt("isIdentity");

                JSONObject oauthJO = mMasterInfoJO.getJSONObject("OAuthType");
                handleOauthType(oauthJO);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An empty open id string means that platform is unlinked. If any of the three keys is
     * missing, getString throws, and that platform and the ones after it keep their old values.
     * mPlatformName is left as Wechat.
     */
    private void handleOauthType(JSONObject oauthJO) {
        try {
            mSinaOpenId = oauthJO.getString("SinaWeibo");
            mQQOpenId = oauthJO.getString("QQ");
            mWechatOpenId = oauthJO.getString("Wechat");

            if (TextUtils.isEmpty(mSinaOpenId)) {
                isBindSina = false;
            } else {
                isBindSina = true;
            }
            mPlatformName = "SinaWeibo";
            refreshOauthStatus();

            if (TextUtils.isEmpty(mQQOpenId)) {
                isBindQQ = false;
            } else {
                isBindQQ = true;
            }
            mPlatformName = "QQ";
            refreshOauthStatus();

            if (TextUtils.isEmpty(mWechatOpenId)) {
                isBindWechat = false;
            } else {
                isBindWechat = true;
            }
            mPlatformName = "Wechat";
            refreshOauthStatus();

        } catch (JSONException e) {
            Log.e(TAG, e.toString());
        }

    }

    /**
     * Once the server accepts the new logo URL, shows it and writes it into the cached myshop
     * JSON.
     */
    protected void handleSaveStoreLogo(Object obj) {
        if (handleHttpResult2(obj, false, true)) {
            setShopLogo(mShopLogoUrl);

            updateLocalShopLogo(mContext, mShopLogoUrl);
        }

    }

    protected void stopAllTask() {
        stopGainStoreMasterInfoTask();
        stopUploadImgTask();
    }

    /**
     * Handles code 95: shows the gender and caches the whole Data object under "profile".
     */
    protected void refreshGetMyProfileV4(Object obj) {
        if (handleHttpResult2(obj, true, false)) {
            try {
                JSONObject json = new JSONObject(obj.toString()).getJSONObject("Data");
                String sex = getGender(json);
                arrow_profile_sex.setRightText(sex);

                SharedPreferencesUtil sharePreference = SharedPreferencesUtil
                        .getInstance(getApplicationContext());
                sharePreference.putStringValue("profile", json.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Also stores the gender in iGender. The value is used directly as an index, so gender 1 picks
     * the second genderType entry, and a value outside the array throws
     * ArrayIndexOutOfBoundsException.
     */
    private String getGender(JSONObject json) throws JSONException {
        iGender = json.getInt("gender");

        String[] sexArray = mContext.getResources().getStringArray(R.array.genderType);
        return sexArray[iGender];
    }

    private void initData() {
        runGainStoreMasterInfoTask();
    }

    protected void initTopView() {
        super.initTopView();
        setTopViewTitleBack(getString(R.string.profile_title));
    }

    private void initView() {
        arrow_profile_header = (ArrowItemView) getView(R.id.arrow_profile_header);
        arrow_profile_name = (ArrowItemView) getView(R.id.arrow_profile_name);
        arrow_profile_phone = (ArrowItemView) getView(R.id.arrow_profile_phone);
        arrow_profile_sex = (ArrowItemView) getView(R.id.arrow_profile_sex);
        arrow_profile_level = (ArrowItemView) getView(R.id.arrow_profile_level);

        // Agency accounts have no level row.
        if (WeiApplication.getInstance().isAgency()) {
            arrow_profile_level.setVisibility(View.GONE);
        }

        arrow_profile_header.setOnClickListener(this);
        arrow_profile_name.setOnClickListener(this);
        arrow_profile_sex.setOnClickListener(this);
        arrow_profile_level.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.arrow_profile_header:
                onSelectPhoto();
                break;
            case R.id.arrow_profile_name:
                onModifyName();
                break;
            case R.id.arrow_profile_sex:
                onSelectSex();
                break;
            // Needs mMasterInfoJO, which is only set once the master-info response has been
            // parsed; until then the row opens nothing.
            case R.id.arrow_profile_level:
                if (mMasterInfoJO == null) {
                    break;
                }
                Intent intent = new Intent(this, ShopLevelActivity2.class);
                intent.putExtra("masterInfo", mMasterInfoJO.toString());
                startActivity(intent);
                break;
        }
    }

    /**
     * Request code 5; onActivityResult then shows the returned name. isIdentity comes from the
     * master-info reply and is 0 before it arrives.
     */
    private void onModifyName() {
        Intent intent = new Intent(mContext, MasterNameEditActivity.class);
        intent.putExtra("masterName", arrow_profile_name.getRightText());
        intent.putExtra("isIdentity", mIsIdentity);
        startActivityForResult(intent, 5);
    }

    /**
     * Request code 8; the picker returns its paths under "select_result".
     */
    public void onSelectPhoto() {
        Intent intent = new Intent(ProfileActivity.this, ImgFileListActivity.class);
        intent.putExtra("picSelectCount", 1);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        // 最大图片选择数量
        intent.putExtra("max_select_count", 3);
        // 设置模式
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 8);
    }

    /**
     * Request code 1; the picker returns the chosen index as a string, which onActivityResult
     * parses back.
     */
    public void onSelectSex() {
        Intent intent = new Intent(this, SexSelectActivity.class);
        String sGender = "" + iGender;
        intent.putExtra("gender", sGender);
        startActivityForResult(intent, 1);
    }

    /**
     * Starts the system crop with a 1:1 aspect and a 150x150 output returned as a Bitmap in the
     * extras, under request code 4. On KitKat and later the path is first resolved through
     * PictureUtil.getPath.
     */
    private void cropImage(String selectPath) {
        Intent intent = new Intent();
        intent.setAction("com.android.camera.action.CROP"); // 启动剪切程序
        Uri uri = Uri.fromFile(new File(selectPath));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            String path = PictureUtil.getPath(mContext, uri);
            intent.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        } else {
            intent.setDataAndType(uri, "image/*");
        }
        intent.putExtra("crop", "true");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 150);
        intent.putExtra("outputY", 150);
        intent.putExtra("return-data", true);
        startActivityForResult(intent, 4);
    }

    /**
     * Results that are not OK are only logged. The flow is: 8 goes to crop, 4 saves a JPEG and
     * uploads it, 1 sets the gender, 5 sets the name.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            Log.i(TAG,
                    "onActivityResult resultCode= " + resultCode + ", requestCode :"
                            + requestCode);
            return;
        }
        switch (requestCode) {
            case 8:
                // 获取返回的图片列表
                ArrayList<String> items = data
                        .getStringArrayListExtra("select_result");

                // The selected paths are joined with no separator, so with one image chosen the
                // result is exactly that path.
                StringBuilder sb = new StringBuilder();
                for (String p : items) {
                    sb.append(p);
                }
                String path = sb.toString();
                Log.i(TAG, "path = " + path);
                cropImage(path);
                break;
            case 4:
                // after crop
                try {
                    Log.i(TAG, "Enter Success!");
                    Bundle extras = data.getExtras();
                    if (extras != null) {
                        Bitmap photo = (Bitmap) extras.getParcelable("data");
                        try {
                            // 保存图片
                            String loadfilepath = Contents.imagepath + Calendar.getInstance().getTime().getTime()
                                    + ".jpg";
                            FileOutputStream out = new FileOutputStream(loadfilepath);
                            try {
                                // Quality 90; the stream is closed in finally even if compress
                                // throws, and the upload starts only after a successful write.
                                photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
                            } finally {
                                out.close();
                            }
                            // 上传图片
                            uploadImage(loadfilepath);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } catch (Exception e) {
                    Log.e("fish", e.toString());
                }
                break;
            // Uses the same indexing as getGender, so iGender and the shown text stay in step.
            case 1: {
                String newGender = data.getStringExtra("gender");
                iGender = Integer.parseInt(newGender);
                String[] sexArray = mContext.getResources().getStringArray(R.array.genderType);
                String sex = sexArray[iGender];
                arrow_profile_sex.setRightText(sex);
                showToast("修改性别成功");
            }
            break;
            case 5: {
                // 老板修改名字
                updateMasterName(data);
            }
            break;
        }
    }

    /**
     * Reads the cached myshop JSON, replaces storeLogo, writes it back, then marks two fragments
     * for refresh. If the cache is missing or cannot be parsed, the exception is caught and
     * nothing is written or marked.
     */
    static void updateLocalShopLogo(Context context, String newShopLogo) {
        SharedPreferencesUtil sharePreference = SharedPreferencesUtil.getInstance(context);
        try {
            String myshopInfo = sharePreference.getStringValue("myshop");
            JSONObject myshopJson = new JSONObject(myshopInfo);
            myshopJson.put("storeLogo", newShopLogo);
            sharePreference.putStringValue("myshop", myshopJson.toString());

            ShopFragment2.setNeedRefresh();
            MyInfoFragment2.setNeedRefresh();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void updateMasterName(Intent data) {
        String newMasterName = data.getStringExtra("masterName");
        arrow_profile_name.setRightText(newMasterName);
        showToast(R.string.master_name_edit_ok);
    }

    /** 上传头像 */
    public void uploadImage(String image) {
        // The loading dialog gets mHandler. The task reports on mHandler as code 17 with the reply
        // or as code 221 on failure.
        LoadingDialog.showProgressDialog(this, mHandler);
        try {

            Bitmap compressbitmap = PictureUtil.compressBitmap(image, 128, 128);
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            compressbitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
            String[] params = new String[1];
            params[0] = "10";
            String name = new File(image).getName();
            uploadImageTask = new UploadImageTask(this, mHandler, image, name,
                    0);
            uploadImageTask.execute(params);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void stopUploadImgTask() {
        if (uploadImageTask != null) {
            uploadImageTask.cancel(true);
            uploadImageTask = null;
        }
    }


    private void stopSaveStoreLogoTask() {
        if (mSaveStoreLogoTask != null) {
            mSaveStoreLogoTask.cancel(true);
            mSaveStoreLogoTask = null;
        }
    }

    // 图片上传完成后的处理
    private void handleUploadImg(Object obj) {
        try {
            mShopLogoUrl = new JSONObject(obj.toString()).getString("path");

            if (!mShopLogoUrl.startsWith("http://")) mShopLogoUrl = Contents.url_image + mShopLogoUrl;
        } catch (JSONException e) {
            e.printStackTrace();
            showToast(R.string.common_network_timeout);
            return;
        }

        runSaveStoreLogoTask(mShopLogoUrl);
        Log.i("fish", "mShopLogoUrl:" + mShopLogoUrl);
    }

    /**
     * Starts only when no save task is held. stopSaveStoreLogoTask clears the field when code 533
     * arrives, which allows the next save.
     */
    private void runSaveStoreLogoTask(String shopLogoUrl) {
        if (mSaveStoreLogoTask == null) {
            mSaveStoreLogoTask = new SaveStoreLogoTask(mContext, mHandler);
            mSaveStoreLogoTask.execute(mShopLogoUrl);
        }
    }

    /**
     * Loads the URL into the header row's picture through Universal Image Loader, using the
     * options from UILApplication.setOptions(90).
     */
    private void setShopLogo(String shopBgImage) {
        DisplayImageOptions options = UILApplication.setOptions(90);
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage(shopBgImage, arrow_profile_header.getRightPic(), options);
    }

    /**
     * Stops the master-info task. ButterKnife.unbind then sets the three account TextViews to
     * null.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopGainStoreMasterInfoTask();
        ButterKnife.unbind(this);
    }

    /**
     * Only user-info results from showUser are forwarded. Posting to `handler`, which is created
     * with the activity on its thread, makes the toast and oauthBind run there.
     */
    @Override
    public void onComplete(Platform platform, int action, HashMap<String, Object> res) {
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
        throwable.printStackTrace();
    }

    @Override
    public void onCancel(Platform platform, int action) {
        if (action == Platform.ACTION_USER_INFOR) {
            handler.sendEmptyMessage(MSG_AUTH_CANCEL);
        }
    }

    /**
     * On completion obj holds the platform name and the user map. Only the name is used, because
     * oauthBind reads the account from ShareSDK's database.
     */
    Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_AUTH_CANCEL: {
                    // 取消授权
                    showToast(R.string.auth_cancel);
                }
                break;
                case MSG_AUTH_ERROR: {
                    // 授权失败
                    showToast(R.string.auth_error);
                }
                break;
                case MSG_AUTH_COMPLETE: {
                    // 授权成功
                    showToast(R.string.auth_complete1);
                    Object[] objs = (Object[]) msg.obj;
                    String platformName = (String) objs[0];
                    oauthBind(platformName);

                }
                break;
            }
        }

    };
}
