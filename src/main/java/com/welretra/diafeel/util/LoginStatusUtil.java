package com.welretra.diafeel.util;

import android.content.Context;
import android.content.Intent;

import com.welretra.diafeel.activity.MainActivity;
import com.welretra.diafeel.activity.ProfileActivity;

import org.json.JSONObject;

/**
 * What happens after a successful login: the reply's account data is saved and the main screen
 * opens (in a fresh task, so no login or sign-up screen stays behind it).
 * <p>
 * The reply's Data: {"storeid", "username", "isAgency" (0/1), "myshop" {id, storeName, storeLogo,
 * storeUrl, ...}, "sales" {myorderrate, ...}}. Saved as the prefs "storeid", "username",
 * "password", "isAgency" (boolean), "myshop" and "sales_json" (JSON texts).
 */
public class LoginStatusUtil {
	public static final String KEY_IS_AGENCY = "isAgency";

	/** Login from the splash screen, or again after a password change or sign-up. */
	public static void onLoginSuccess(Context context, JSONObject reply, String username, String password) {
		saveLogin(context, reply, username, password);
		openMain(context);
	}

	/** Login from the login screen (password or third-party account). */
	public static void onLoginSuccessFromLoginActivity(Context context, JSONObject reply, String username, String password) {
		saveLogin(context, reply, username, password);
		openMain(context);
	}

	/** Login right after sign-up: the profile opens, over the main screen's "me" tab, to be filled in. */
	public static void onLoginSuccessToFillShopperInfo(Context context, JSONObject reply, String username, String password) {
		saveLogin(context, reply, username, password);
		MainActivity.index = 4;
		Intent main = new Intent(context, MainActivity.class);
		main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivities(new Intent[] { main, new Intent(context, ProfileActivity.class) });
	}

	private static void saveLogin(Context context, JSONObject reply, String username, String password) {
		SharedPreferencesUtil prefs = SharedPreferencesUtil.getInstance(context);
		JSONObject data = reply == null ? null : reply.optJSONObject("Data");
		if (data == null) {
			data = new JSONObject();
		}
		if (username == null) {
			username = data.optString("username", null);
		}
		if (username != null) {
			prefs.putStringValue("username", username);
		}
		if (password != null) {
			prefs.putStringValue("password", password);
		}
		prefs.putStringValue("storeid", data.optString("storeid", ""));
		prefs.putBooleanValue(KEY_IS_AGENCY, data.optInt("isAgency", 0) == 1);
		JSONObject myshop = data.optJSONObject("myshop");
		prefs.putStringValue("myshop", (myshop != null ? myshop : new JSONObject()).toString());
		JSONObject sales = data.optJSONObject("sales");
		prefs.putStringValue("sales_json", (sales != null ? sales : new JSONObject()).toString());
	}

	private static void openMain(Context context) {
		MainActivity.index = 0;
		Intent intent = new Intent(context, MainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		context.startActivity(intent);
	}
}
