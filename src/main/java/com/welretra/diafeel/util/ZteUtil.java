package com.welretra.diafeel.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.math.BigDecimal;

/**
 * Small helpers: sizes, money text, version, toasts.
 */
public class ZteUtil {

	/** dp to pixels on this screen. */
	public static int dip2px(Context context, float dp) {
		float scale = context.getResources().getDisplayMetrics().density;
		return (int) (dp * scale + 0.5f);
	}

	/** An amount with two decimals ("12" gives "12.00"); "0.00" when it is no number. */
	public static String getUnitMoney(String money) {
		if (TextUtils.isEmpty(money)) {
			return "0.00";
		}
		try {
			return new BigDecimal(money.trim()).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString();
		} catch (NumberFormatException e) {
			return "0.00";
		}
	}

	public static String getUnitMoney(Double money) {
		return money == null ? "0.00" : getUnitMoney(BigDecimal.valueOf(money).toPlainString());
	}

	/** The app's version code as text ("" when unknown). */
	public static String getVersionCode(Context context) {
		try {
			return String.valueOf(context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			return "";
		}
	}

	public static void showToast(Context context, String text, int duration) {
		Toast.makeText(context, text, duration).show();
	}
}
