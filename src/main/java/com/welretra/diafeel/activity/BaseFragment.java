package com.welretra.diafeel.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.welretra.diafeel.R;
import com.welretra.diafeel.util.FontUtil;

/**
 * Base of the app's tab pages: the common top bar (layout common_top) inside the page, toasts,
 * and the reading of the server's replies.
 */
public class BaseFragment extends Fragment implements View.OnClickListener {
	protected Context mContext;

	protected LinearLayout ll_back;
	protected ImageView iv_back;
	protected TextView tv_top_title;
	protected EditText et_top_title;
	protected TextView tv_right_title;
	protected ImageView iv_right_title;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = activity;
	}

	/** Finds the views of the common top bar inside view. */
	protected void initTopView(View view) {
		ll_back = (LinearLayout) view.findViewById(R.id.ll_back);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		tv_top_title = (TextView) view.findViewById(R.id.tv_top_title);
		et_top_title = (EditText) view.findViewById(R.id.et_top_title);
		tv_right_title = (TextView) view.findViewById(R.id.tv_right_title);
		iv_right_title = (ImageView) view.findViewById(R.id.iv_right_title);
		if (tv_top_title != null) {
			FontUtil.setFont(tv_top_title, view.getContext(), "fonts/zhunyuan.ttf");
		}
	}

	/** Shows the title only. */
	public void setTopViewTitle(String title) {
		if (tv_top_title != null) {
			tv_top_title.setVisibility(View.VISIBLE);
			tv_top_title.setText(title);
		}
	}

	/** Shows the title, and icon buttons on the left and on the right. */
	public void setTopView(String title, int leftIcon, View.OnClickListener leftListener, int rightIcon,
			View.OnClickListener rightListener) {
		setTopViewTitle(title);
		if (ll_back != null) {
			ll_back.setVisibility(View.VISIBLE);
			ll_back.setOnClickListener(leftListener);
			if (iv_back != null) {
				iv_back.setImageResource(leftIcon);
			}
		}
		if (iv_right_title != null) {
			iv_right_title.setVisibility(View.VISIBLE);
			iv_right_title.setImageResource(rightIcon);
			iv_right_title.setOnClickListener(rightListener);
		}
	}

	public void turnToActivity(Class<?> cls) {
		startActivity(new Intent(mContext, cls));
	}

	/** Opens the detail of the goods of that id. */
	public void goToGoodsDetail(String goodsId) {
		startActivity(new Intent(mContext, GoodsDetailActivity.class).putExtra("id", goodsId));
	}

	public View getView(View parent, int id) {
		return parent.findViewById(id);
	}

	@Override
	public void onClick(View v) {
	}

	public void showToast(String text) {
		Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
	}

	public void showToast(int resId) {
		Toast.makeText(mContext, resId, Toast.LENGTH_SHORT).show();
	}

	/** As {@link BaseActivity#handleHttpResult2(Object, boolean, boolean)}. */
	public boolean handleHttpResult2(Object reply, boolean needData, boolean showMessage) {
		return HttpResults.handle(mContext, reply, needData, showMessage);
	}
}
