/*
 * Sets a new password. The launching intent supplies rankCode and the phone number. resetPwd
 * checks the two typed passwords and starts ResetPwdTask, whose replies arrive at handler. When
 * ResultCode is 1000, handler opens LoginActivity flagged with isforgetPwd and closes this screen.
 * resetPwdTask is the shared state: non-null while a request runs, cleared when a reply arrives or
 * the screen is destroyed.
 */
package com.welretra.diafeel.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.task.ResetPwdTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @Description 重置密码界面
 */
public class ResetPwdActivity extends BaseActivity {

    private LinearLayout ll_back;
    private TextView tv_top_title;
    private ResetPwdTask resetPwdTask;

    /**
     * Both come from the intent extras rankCode and phone in initValue. They are sent unchanged
     * with the new password.
     */
    String rankCode;
    private String phonenum;


    /**
     * Each message closes the loading dialog first and parses msg.obj as JSON when present. A
     * JSONException, including a missing ResultCode, gets the timeout toast and cancels the task.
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
                    // The reference is cleared without cancel because the task has already
                    // replied. This lets a failed reset be retried. The Message toast is shown
                    // whatever the ResultCode.
                    case 42:
                        resetPwdTask = null;
                        toastResultMessage(jsonObject);
                        if (jsonObject.getInt("ResultCode") == 1000) {
                            Intent intent = new Intent(ResetPwdActivity.this, LoginActivity.class);
                            intent.putExtra("isforgetPwd", true);
                            startActivity(intent);
                            finish();

                        }
                        break;
                    case 155:
                        stopAllTask();
                        break;
                }
            } catch (JSONException e) {
                e.printStackTrace();
                Toast.makeText(mContext, getString(R.string.common_network_timeout), Toast.LENGTH_SHORT).show();
                stopAllTask();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        ButterKnife.bind(this);
        mContext = this;
        initTopBar();
        initValue();
    }

    private void initValue() {
        Intent intent = getIntent();
        rankCode = intent.getStringExtra("rankCode");
        phonenum = intent.getStringExtra("phone");
    }

    private void initTopBar() {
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
        tv_top_title.setText(R.string.tv_resetPwd);
    }

    /**
     * The View argument is not used. Both fields are read as typed, without trimming. If the
     * length and the match both fail, two toasts appear. For example, abc against abd gives the
     * pattern toast and then the mismatch toast. Lengths from 6 to 16 are accepted.
     */
    public void resetPwd(View v) {
        TextView et_set_pwd = (TextView) findViewById(R.id.et_pwd_new);
        String newPwd = et_set_pwd.getText().toString();
        TextView et_set_repeatpassword = (TextView) findViewById(R.id.et_pwd_new_retype);
        String newPwdRetype = et_set_repeatpassword.getText().toString();
        if ((newPwd.length() > 5) && (newPwd.length() < 17) && newPwdRetype.equals(newPwd)) {
            LoadingDialog.showProgressDialog(this, handler);
            runResetPwdTask(rankCode, newPwd);
        } else {
            if (newPwd.length() < 6 || newPwd.length() > 16) {
                Toast.makeText(this, getString(R.string.RegActivity_password_pattern), Toast.LENGTH_SHORT).show();
            }
            if (!newPwdRetype.equals(newPwd)) {
                Toast.makeText(this, getString(R.string.RegActivity_password_diffrent), Toast.LENGTH_SHORT).show();
            }
        }
    }


    /**
     * While a reset is running, further taps do nothing. The parameter order is rankCode, new
     * password, phone.
     */
    private void runResetPwdTask(String rankCode, String newPassword) {
        if (resetPwdTask == null) {
            resetPwdTask = new ResetPwdTask(this, handler);
            String[] params = {rankCode, newPassword, phonenum};
            resetPwdTask.execute(params);
        }
    }

    /**
     * If the reply has no Message, the exception is printed and no toast is shown.
     */
    private void toastResultMessage(JSONObject jo) {
        try {
            Toast.makeText(this, jo.getString("Message"), Toast.LENGTH_SHORT).show();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void stopAllTask() {
        if (resetPwdTask != null) {
            resetPwdTask.cancel(true);
            resetPwdTask = null;
        }
    }

    /**
     * A running reset is cancelled before teardown, and the bound views are released afterwards.
     */
    @Override
    protected void onDestroy() {
        stopAllTask();
        super.onDestroy();
        ButterKnife.unbind(this);
    }
}
