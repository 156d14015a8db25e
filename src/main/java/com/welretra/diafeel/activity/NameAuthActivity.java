/*
 * Runs the real-name verification screen, where the user gives a name, an ID number and two
 * uploaded ID photos. The status passed in the intent under "isidentity" decides which fields can
 * be edited, and any nonzero status first fetches the earlier submission to fill the form. Picking
 * a photo returns through onActivityResult to an upload task. The upload, fetch and submit tasks
 * all post their results to mHandler, which dismisses the loading dialog and dispatches on
 * msg.what. In its finally block the handler cancels and clears every task field, and each run
 * method starts a task only while its field is null.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.Toast;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.image.select.BaseSelectActivity;
import com.welretra.diafeel.task.GainRealNameAuthenticationTask;
import com.welretra.diafeel.task.RealNameAuthenticationTask;
import com.welretra.diafeel.task.UploadImageTask;
import com.welretra.diafeel.util.Contents;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.ZteUtil;
import com.welretra.widget.TitleEditView;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class NameAuthActivity extends BaseSelectActivity {

	/**
	 * These values are stored in mSelectPicType before the picker opens, so
	 * handleUploadImageResult knows which side the returned path belongs to.
	 */
	private static final int PIC_FRONT = 0;
	private static final int PIC_BACK = 1;
	
	/**
	 * Read from the intent in onCreate, before initView needs it. It picks the hint, colour and
	 * editability in handleNameAuthStatus, and initData fetches the saved record for any nonzero
	 * value.
	 */
	private int isidentity = 0;//0为第一次认证 1为已经认证  2为认证通过  3为认证未通过
	
	private TitleEditView tev_name;
	private TitleEditView tev_idnum;
	/**
	 * This is the only field filled by ButterKnife; the other views are looked up by hand in
	 * initView.
	 */
	@Bind(R.id.tev_status)
	TitleEditView tev_status;
	private ImageButton ib_front;
	private ImageButton ib_back;
	private Button btn_commit;
	
	private int mSelectPicType;
	private UploadImageTask mUploadImageTask;
	
	/**
	 * These eight fields are copied one-for-one, under the same key names, into the JSON sent by
	 * runRealNameAuthenticationTask. id and the picture paths come from the fetched record or from
	 * uploads, and the two texts come from the inputs at commit time.
	 */
	private int id = 0;
	private String storemasterguid = "";
	private int identityFlag = 0;
	private String realName = "";
	private String idNum = "";
	private boolean isIdentity = false;
	private String idCorrectsidePicture = "";
	private String idOppositePicture = "";
	
	protected static final String TAG = "NameAuthActivity";
	private RealNameAuthenticationTask realNameAuthenticationTask = null;
	private GainRealNameAuthenticationTask gainRealNameAuthenticationTask;
	/**
	 * The upload task is cancelled with interruption and cleared, so uploadImageSingle can start
	 * the next one.
	 */
	private void stopUploadImgTask() {
		if (mUploadImageTask != null) {
			mUploadImageTask.cancel(true);
			mUploadImageTask = null;
		}
	}
	/**
	 * A submit is ignored while one is pending. If a put fails, the exception is only logged and
	 * whatever was already built is still sent.
	 */
	private void runRealNameAuthenticationTask(){
		if(realNameAuthenticationTask == null){
			LoadingDialog.showProgressDialog(mContext, mHandler);
			realNameAuthenticationTask = new RealNameAuthenticationTask(mContext, mHandler);
			
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("id", id);
				jsonObject.put("storemasterguid", storemasterguid);
				jsonObject.put("identityFlag", identityFlag);
				jsonObject.put("realName", realName);
				jsonObject.put("idNum", idNum);
				jsonObject.put("isIdentity", isIdentity);
				jsonObject.put("idCorrectsidePicture", idCorrectsidePicture);
				jsonObject.put("idOppositePicture", idOppositePicture);
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
			realNameAuthenticationTask.execute(new String[]{jsonObject.toString()});
		}
	}
	
	/**
	 * Called from the handler's finally block after every message and again in onDestroy. It
	 * clears all three task fields so their null checks let new requests start.
	 */
	protected void stopAllTask() {
		stopUploadImgTask();
		if (realNameAuthenticationTask != null) {
			realNameAuthenticationTask.cancel(true);
			realNameAuthenticationTask = null;
		}
		if(gainRealNameAuthenticationTask != null){
			gainRealNameAuthenticationTask.cancel(true);
			gainRealNameAuthenticationTask = null;
		}
	}
	
	/**
	 * handleHttpResult2 is inherited. When it returns true, the done screen opens and this
	 * activity finishes, so Back does not return to the filled form.
	 */
	protected void handleRealNameAuthentication(Object obj) {
		if (handleHttpResult2(obj, false, true)) {
			startActivity(new Intent(mContext, NameAuthDoneActivity.class));	
			finish();
		}
	}
	@SuppressLint("NewApi")
	protected void handleGainRealNameAuthentication(Object obj) {
		if (handleHttpResult2(obj, false, false)){
			try {
				JSONObject jo = new JSONObject(obj.toString());
				JSONObject data = jo.getJSONObject("Data");
				String str_realName = data.getString("realName");
				if(!TextUtils.isEmpty(str_realName))tev_name.setText(str_realName);
				String str_idNum = data.getString("idNum");
				if(!TextUtils.isEmpty(str_idNum))tev_idnum.setText(str_idNum);
				// getInt and getString throw when a key is missing. The catch below then leaves
				// that field and all later ones as they were.
				id = data.getInt("id");
				idCorrectsidePicture = data.getString("idCorrectsidePicture");
				idOppositePicture = data.getString("idOppositePicture");
				// The full URLs are shown before trimming, because the trimmed paths match the
				// form that uploads store, and uploads add Contents.PIC_URL_HTTP only for display.
				// Example: ".../upload/a.jpg" is shown, then kept as "/upload/a.jpg". If "/upload"
				// is absent, indexOf gives -1 and substring throws; the handler catch then shows
				// the timeout toast.
				mImageLoader.displayImage(idCorrectsidePicture , ib_front);
				mImageLoader.displayImage(idOppositePicture , ib_back);
				//只保留从/upload开始的路径部分
				idCorrectsidePicture = idCorrectsidePicture.substring(idCorrectsidePicture.indexOf("/upload"));
				idOppositePicture = idOppositePicture.substring(idOppositePicture.indexOf("/upload"));
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
			}
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// ButterKnife must bind before initView, which uses tev_status. isidentity must be read
		// before initView, which styles the screen from it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_name_auth);
		ButterKnife.bind(this);
		mContext = this;
		isidentity = getIntent().getIntExtra("isidentity", 0);
		initTopView();
		initView();
		initData();		
	}
	private void initData() {
		// The store id is read from preferences and sent as storemasterguid with the submit
		// request.
		storemasterguid = SharedPreferencesUtil.getInstance(mContext).getStringValue("storeid");
		if(isidentity!=0){
			runGainRealNameAuthenticationTask();
		}
		
	}
	private void runGainRealNameAuthenticationTask(){
		if(gainRealNameAuthenticationTask == null){
			LoadingDialog.showProgressDialog(mContext, mHandler);
			gainRealNameAuthenticationTask = new GainRealNameAuthenticationTask(mContext, mHandler);
			// Passes an empty argument array; the task posts its result to mHandler as what 415.
			gainRealNameAuthenticationTask.execute(new String[] {});
		}
	}
	@Override
	protected void initTopView() {
		super.initTopView();
		setTopViewTitleBack(mContext.getResources().getString(R.string.name_auth_title));
	}
	
	/**
	 * handleNameAuthStatus runs only after every view is found, because editEnable touches all of
	 * them. The status field is made unfocusable, so it only shows its hint and never takes input.
	 */
	private void initView() {
		tev_name = (TitleEditView) getView(R.id.tev_name);
		tev_idnum = (TitleEditView) getView(R.id.tev_idnum);
		tev_name.getTextView().setMinWidth(ZteUtil.dip2px(mContext, 80.0F));
		tev_idnum.getTextView().setMinWidth(ZteUtil.dip2px(mContext, 80.0F));
		ib_front = (ImageButton) getView(R.id.ib_front);
		ib_back = (ImageButton) getView(R.id.ib_back);
		btn_commit = (Button) getView(R.id.btn_commit);
		
		ib_front.setOnClickListener(this);
		ib_back.setOnClickListener(this);
		btn_commit.setOnClickListener(this);
		
		handleNameAuthStatus();
		tev_status.getEditText().setFocusable(false);
		tev_status.getEditText().setFocusableInTouchMode(false);
	}
	
	/**
	 * Status 0, 3 and any unknown value leave the form editable, with gray hints for 0 and unknown
	 * and a red hint for 3. Status 1 (red) and 2 (green) lock the form and hide the commit button.
	 */
	private void handleNameAuthStatus() {
		switch (isidentity) {
		case 0:
			tev_status.getEditText().setHint(R.string.nameauth_status0);
			tev_status.getEditText().setHintTextColor(Color.parseColor("#666666"));
			btn_commit.setText(R.string.name_auth_status0);
			editEnable(true);
			break;
		case 1:
			tev_status.getEditText().setHint(R.string.nameauth_status1);
			tev_status.getEditText().setHintTextColor(Color.parseColor("#E84630"));
			btn_commit.setText(R.string.name_auth_status1);
			editEnable(false);
			break;
		case 2:
			tev_status.getEditText().setHint(R.string.nameauth_status2);
			tev_status.getEditText().setHintTextColor(Color.parseColor("#60BAA1"));
			btn_commit.setText(R.string.name_auth_status2);
			editEnable(false);
			break;
		case 3:
			tev_status.getEditText().setHint(R.string.nameauth_status3);
			tev_status.getEditText().setHintTextColor(Color.parseColor("#E84630"));
			btn_commit.setText(R.string.name_auth_status3);
			editEnable(true);
			break;
		default:
			tev_status.getEditText().setHint(R.string.nameauth_status0);
			tev_status.getEditText().setHintTextColor(Color.parseColor("#666666"));
			btn_commit.setText(R.string.name_auth_status0);
			editEnable(true);
			break;
		}
	}

	/**
	 * The commit button is made unclickable and also hidden when editing is off, so a locked form
	 * cannot be resubmitted.
	 */
	private void editEnable(boolean isEdit) {
		tev_name.getEditText().setEnabled(isEdit);
		tev_idnum.getEditText().setEnabled(isEdit);
		ib_front.setEnabled(isEdit);
		ib_back.setEnabled(isEdit);
		btn_commit.setClickable(isEdit);
		if(isEdit)
			btn_commit.setVisibility(View.VISIBLE);
		else
			btn_commit.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.ib_front:
			// The side is recorded before the picker opens, because the upload result carries no
			// side of its own.
			mSelectPicType = PIC_FRONT;
			onSelectPhoto();
			break;
		case R.id.ib_back:
			mSelectPicType = PIC_BACK;
			onSelectPhoto();
			break;
		case R.id.btn_commit:
			commitNameAuth();
			break;

		default:
			break;
		}
	}

	/**
	 * The checks run in order, and only the first empty value gets its toast. Both picture paths
	 * are nonempty only after an upload or a fetched record has filled them.
	 */
	private void commitNameAuth() {
		realName = tev_name.getText();
		idNum = tev_idnum.getText();
		if(TextUtils.isEmpty(realName))
			showToast(R.string.name_auth_realname_null);
		else if (TextUtils.isEmpty(idNum))
			showToast(R.string.name_auth_idnum_null);
		else if (TextUtils.isEmpty(idCorrectsidePicture))
			showToast(R.string.name_auth_idnum_photo0_null);
		else if (TextUtils.isEmpty(idOppositePicture))
			showToast(R.string.name_auth_idnum_photo1_null);
		else
			runRealNameAuthenticationTask();
	}

	//在选择完图片后会返回结果到这个函数
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Selected paths are joined with no separator, so the result is one file path only when
		// exactly one image was chosen; "a.jpg" and "b.jpg" would give "a.jpgb.jpg".
		if(requestCode==REQUEST_SELECT&&resultCode==RESULT_OK){
			ArrayList<String> pathList = data.getStringArrayListExtra("select_result");
			StringBuilder builder = new StringBuilder();
			for(String p : pathList){
				builder.append(p);
			}
			String path = builder.toString();
			Log.i(TAG, "path = "+path);
			uploadImageSingle(path);
		}
	}

	public void uploadImageSingle(String path) {
		Log.e("UploadImageTask", "==path==   " + path);
		// Only one upload runs at a time; a second pick made while one is pending is dropped.
		if (mUploadImageTask == null) {
			LoadingDialog.showProgressDialog(mContext, mHandler);
			mUploadImageTask = new UploadImageTask(mContext, mHandler, path,
					getPathName(path), 14);
			mUploadImageTask.execute();
		}
	}
	
	/**
	 * handler消息接收函数
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The loading dialog is dismissed for every message. Code 0 means timeout, 414 is the
			// submit result, 415 the fetch result, 17 a finished upload and 221 a failed one. Any
			// exception from a handler method shows the timeout toast.
			try {
				LoadingDialog.dismissProgressDialog();
				switch (msg.what) {
				case 0:
					showToast(getString(R.string.common_network_timeout));
					break;
				case 414://提交认证
					handleRealNameAuthentication(msg.obj);
					break;
				case 415://查询提交记录
					handleGainRealNameAuthentication(msg.obj);
					break;				
				case 17:
					stopUploadImgTask();
					handleUploadImageResult(msg);
					break;
				case 221:
					stopUploadImgTask();
					Toast.makeText(mContext,
							getString(R.string.name_auth_commit_photo_fail), Toast.LENGTH_SHORT)
							.show();
					break;
				default:
					break;
				}
			} catch (Exception e) {
				showToast(getString(R.string.common_network_timeout));
				Log.e(TAG, e.toString());
			}finally{
				stopAllTask();
			}
		}

	};
	
	
	@Override
	protected void onDestroy() {
		// Tasks are stopped so none posts into a destroyed activity; ButterKnife then releases
		// tev_status.
		super.onDestroy();
		stopAllTask();
		ButterKnife.unbind(this);
	}

	private void handleUploadImageResult(Message msg) {
		// A null result or the literal "anyType{}" is ignored. Otherwise the JSON "path" is stored
		// raw for submission and shown with Contents.PIC_URL_HTTP in front.
		if (msg.obj != null && !msg.obj.equals("anyType{}")) {
			try {
				JSONObject dataObject = new JSONObject(msg.obj.toString());
				String picturePath = dataObject.getString("path");
				if(mSelectPicType==PIC_FRONT){
					idCorrectsidePicture = picturePath;
					mImageLoader.displayImage(Contents.PIC_URL_HTTP + picturePath, ib_front);
				}else{
					idOppositePicture = picturePath;
					mImageLoader.displayImage(Contents.PIC_URL_HTTP + picturePath, ib_back);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		Log.i("fish", "msg.obj:" + msg.obj);
	}
}
