package com.welretra.diafeel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;
import com.welretra.diafeel.dialog.LoadingDialog;
import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.util.FontUtil;

import org.json.JSONObject;

import java.util.HashMap;

/**
 * Base of the app's screens: the common top bar (layout common_top), toasts, and the reading of
 * the server's replies.
 */
public class BaseActivity extends FragmentActivity implements View.OnClickListener {
	public static ImageLoader mImageLoader = ImageLoader.getInstance();

	protected Context mContext;
	protected BaseActivity mActivity;

	protected LinearLayout ll_back;
	protected ImageView iv_back;
	protected TextView tv_top_title;
	protected EditText et_top_title;
	protected TextView tv_right_title;
	protected ImageView iv_right_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		mActivity = this;
	}

	/** Finds the views of the common top bar in the current layout. */
	protected void initTopView() {
		ll_back = (LinearLayout) findViewById(R.id.ll_back);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		tv_top_title = (TextView) findViewById(R.id.tv_top_title);
		et_top_title = (EditText) findViewById(R.id.et_top_title);
		tv_right_title = (TextView) findViewById(R.id.tv_right_title);
		iv_right_title = (ImageView) findViewById(R.id.iv_right_title);
		if (tv_top_title != null) {
			FontUtil.setFont(tv_top_title, this, "fonts/zhunyuan.ttf");
		}
	}

	/** Shows the title and the back button (which closes the screen). */
	public void setTopViewTitleBack(String title) {
		setTitleText(title);
		setBack(0, null);
	}

	/** Shows the title, the back button, and a text button on the right. */
	public void setTopView(String title, String rightText, View.OnClickListener rightListener) {
		setTitleText(title);
		setBack(0, null);
		setRightText(rightText, rightListener);
	}

	/** Shows the title, a left button with the given icon, and a text button on the right. */
	public void setTopView(String title, int leftIcon, View.OnClickListener leftListener, String rightText,
			View.OnClickListener rightListener) {
		setTitleText(title);
		setBack(leftIcon, leftListener);
		setRightText(rightText, rightListener);
	}

	private void setTitleText(String title) {
		if (tv_top_title != null) {
			tv_top_title.setVisibility(View.VISIBLE);
			tv_top_title.setText(title);
		}
	}

	private void setBack(int icon, View.OnClickListener listener) {
		if (ll_back == null) {
			return;
		}
		ll_back.setVisibility(View.VISIBLE);
		if (icon != 0 && iv_back != null) {
			iv_back.setImageResource(icon);
		}
		ll_back.setOnClickListener(listener != null ? listener : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFinish();
			}
		});
	}

	private void setRightText(String text, View.OnClickListener listener) {
		if (tv_right_title != null) {
			tv_right_title.setVisibility(View.VISIBLE);
			tv_right_title.setText(text);
			tv_right_title.setOnClickListener(listener);
		}
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ll_back) {
			onFinish();
		}
	}

	/** Closes the screen (hiding the keyboard first). */
	public void onFinish() {
		View focus = getCurrentFocus();
		if (focus != null) {
			InputMethodManager imm = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(focus.getWindowToken(), 0);
		}
		finish();
	}

	/** Opens the detail of the goods of that id. */
	public void goToGoodsDetail(String goodsId, boolean fromMyShop) {
		Intent intent = new Intent(this, GoodsDetailActivity.class);
		intent.putExtra("id", goodsId);
		intent.putExtra("isFromMyShop", fromMyShop);
		startActivity(intent);
	}

	public View getView(int id) {
		return findViewById(id);
	}

	/** Lets go of the pictures a view holds. */
	public void destroyView(View v) {
		if (v == null) {
			return;
		}
		if (v instanceof ImageView) {
			((ImageView) v).setImageDrawable(null);
		}
		v.setBackgroundDrawable(null);
	}

	public void showToast(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Whether the reply (text or JSON) is a success: ResultCode "1000" and, if needData, a
	 * non-empty Data. showMessage toasts the Message of a refused reply.
	 */
	public boolean handleHttpResult2(Object reply, boolean needData, boolean showMessage) {
		return HttpResults.handle(this, reply, needData, showMessage);
	}

	public boolean handleHttpResult(JSONObject reply, boolean needData, boolean showMessage) {
		return HttpResults.handle(this, reply, needData, showMessage);
	}

	/** The reply's Data as text. */
	public String getServerData(String reply) {
		return HttpResults.data(reply);
	}

	/** Toasts the reply's Message. */
	public void showServerMessage(String reply) {
		HttpResults.showMessage(this, reply);
	}

	/** What a screen does with a reply that {@link #postForm} found accepted. */
	protected interface OnAccepted {
		void onAccepted(String reply);
	}

	/**
	 * Posts the form with the loading dialog shown (the path is also the request's tag); an
	 * accepted reply goes to onAccepted, a refusal shows its Message, a failure the time-out text.
	 */
	protected void postForm(String path, HashMap<String, String> params, final OnAccepted onAccepted) {
		LoadingDialog.showProgressDialog(mContext);
		VolleyHelper.post(path, path, params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				LoadingDialog.dismissProgressDialog();
				if (handleHttpResult2(result, false, true)) {
					onAccepted.onAccepted(result);
				}
			}

			@Override
			public void onFailed(String error) {
				LoadingDialog.dismissProgressDialog();
				showToast(R.string.common_network_timeout);
			}
		});
	}
}
