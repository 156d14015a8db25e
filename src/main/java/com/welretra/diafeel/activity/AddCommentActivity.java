/*
 * Lets the user write a comment on the item named by wallId and send it through CommentWishTask.
 * onCreate reads the wall id, a reply prefix and the target user from the launching intent. A tap
 * on either send control checks for non-blank text, shows a loading dialog and starts the task.
 * commentHandler then gets the task's result codes and either finishes with RESULT_OK or shows an
 * error. The task field also acts as a busy flag: a new send starts only while it is null, and
 * success or stopAllTask resets it.
 */
package com.welretra.diafeel.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.CommentWishTask;
import com.welretra.diafeel.util.FontUtil;
import com.welretra.diafeel.util.StringUtils;
import com.welretra.diafeel.util.VpAux;

import org.json.JSONObject;

public class AddCommentActivity extends BaseActivity {
	private LinearLayout backLinearLayout;
	private LinearLayout sendLinearLayout;
	private TextView commentmSend,pageTitle;
	private EditText commentEditText;

	/**
	 * Non-null while a send is running; runCommentInfoWishTask ignores further taps until the
	 * handler or stopAllTask clears it.
	 */
	private CommentWishTask commentTask = null;
	
	private String wallId = null;
	/**
	 * Text put in front of the typed comment when it is sent (see runCommentInfoWishTask).
	 */
	private String replayInfo = null;
	private String toUserName = null;
	/**
	 * A value of "0" means there is no reply target; any other value changes the input hint to
	 * name toUserName.
	 */
	private String toUserId = null;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_comment);
		mContext =this;
		
		wallId = getIntent().getStringExtra("wallId");
		replayInfo =getIntent().getStringExtra("replayInfo");
		toUserId =getIntent().getStringExtra("touserid");
		toUserName =getIntent().getStringExtra("tousername");
		Log.i("devlog","wallId:"+wallId);
		initView();
	}
	
	private void initView(){
		backLinearLayout = (LinearLayout) findViewById(R.id.ll_back);
		backLinearLayout.setOnClickListener(this);
		
		sendLinearLayout = (LinearLayout) findViewById(R.id.ll_send);
		sendLinearLayout.setOnClickListener(this);
		
		pageTitle =(TextView) findViewById(R.id.tv_top_title);
		pageTitle.setText(getResources().getText(R.string.commnet_info).toString());
		FontUtil.setFont(pageTitle, mContext, "fonts/zhunyuan.ttf");	
		
		commentmSend =(TextView) findViewById(R.id.et_title_text);
		commentmSend.setText(getResources().getText(R.string.AddWishActivity_send).toString());
		commentmSend.setVisibility(View.VISIBLE);
		commentmSend.setOnClickListener(this);
		FontUtil.setFont(commentmSend, mContext, "fonts/zhunyuan.ttf");	
		
		commentEditText =(EditText) findViewById(R.id.et_add_comment);
		FontUtil.setFont(commentEditText, mContext, "fonts/xiyuan.ttf");	
		commentEditText.setFocusable(true);
		commentEditText.requestFocus();
		if (!toUserId.equals("0")) {
			// The hint is the reply string, then the user name, then the more string; for example
			// a name "Ann" sits between the two resource texts.
			commentEditText.setHint(getString(R.string.comment_reply)+toUserName+getString(R.string.comment_more));
		}
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ll_back:
			finish();
			break;

		// The title-bar send text and the send layout take the same path; the text is trimmed
		// first, so input of only spaces shows the warning instead of sending.
		case R.id.et_title_text:
		case R.id.ll_send:
			
			if(commentEditText.getText().toString().trim().length() == 0){
				Toast.makeText(mContext,getResources().getText(R.string.comment_no_content_warning).toString(), Toast.LENGTH_SHORT).show();
			}else{
				runCommentInfoWishTask(commentEditText.getText().toString().trim());
			}
			break;
			
		default:
			break;
		}
		
	}
	
	private void runCommentInfoWishTask(String content){
		if (commentTask == null) {
			LoadingDialog.showProgressDialog(this, commentHandler);
			commentTask = new CommentWishTask(mContext, commentHandler);
			Log.i("wh","发布评论wallId:"+wallId+ "| content:"+ content+"|toUserId:"+toUserId);
			
			// The content goes through StringUtils.changeSign before it is joined to replayInfo;
			// the task reads the wall id, the full text, a fixed "0" and the reply target id in
			// that order.
			String s = StringUtils.changeSign(content);
			
			String[] par = { wallId, replayInfo + s, "0",toUserId};
			commentTask.execute(par);
		}
	
	}
	
	Handler commentHandler = new Handler() {
		@Override
		@SuppressLint("NewApi")
		public void handleMessage(Message msg) {
			// The message body, when present, is parsed as JSON; a parse failure goes to the catch
			// below, which shows the timeout toast and cancels the task.
			JSONObject jsonObject = null;
			try {
				if (msg.obj != null) {
					jsonObject = new JSONObject(msg.obj.toString());
				}
				switch (msg.what) {
				// On code 151 the task field is cleared and RESULT_OK is set, so the opening
				// screen gets a result before this one finishes.
				case 151:
                	Log.i("wh","发表评论成功了");
					LoadingDialog.dismissProgressDialog();
					commentTask = null;
					Toast.makeText(mContext, getString(R.string.AddWishActivity_send_success), Toast.LENGTH_SHORT).show();
					
					Intent intent =new Intent();
					setResult(RESULT_OK, intent);
					
                    finish();
					break;

				// Code 152 shows the server's Message field, and stopAllTask frees the task field
				// so the user can send again.
				case 152:
					LoadingDialog.dismissProgressDialog();
					Toast.makeText(mContext,jsonObject.getString("Message"), Toast.LENGTH_SHORT).show();
					stopAllTask();
					break;

				// Code 155 only cancels and clears the task.
				case 155:
					
					stopAllTask();
					break;
				default:
					break;
				}
			} catch (Exception ex) {
				ex.printStackTrace();
				Toast.makeText(mContext,getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
				stopAllTask();
			}
		}
	};
	
	/**
	 * Cancels a running send and nulls the field so the next tap can start a new one; does nothing
	 * when no task is held.
	 */
	private void stopAllTask() {
		if (commentTask != null) {
			commentTask.cancel(true);
			commentTask = null;
		}
	}
	
	@Override
	protected void onDestroy() {
		destoryImageBackGround();
		super.onDestroy();
		// The send task is cancelled here as well, after the views are released through VpAux and
		// the base teardown has run.
		stopAllTask();
	}
	
	private void destoryImageBackGround() {
		VpAux.destroyView(this);		
		VpAux.destroyView(this.findViewById(R.id.et_add_comment));
	}


}
