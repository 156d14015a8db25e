package com.welretra.diafeel.activity;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.welretra.diafeel.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * How the bases read the server's reply {"ResultCode", "Message", "Data"}.
 */
final class HttpResults {
	private HttpResults() {
	}

	/**
	 * True when ResultCode is "1000" and, if needData, Data is not empty. showMessage toasts the
	 * Message of a refused reply (or the time-out text when there is no reply).
	 */
	static boolean handle(Context context, Object reply, boolean needData, boolean showMessage) {
		JSONObject json = null;
		if (reply instanceof JSONObject) {
			json = (JSONObject) reply;
		} else if (reply != null) {
			try {
				json = new JSONObject(reply.toString());
			} catch (JSONException e) {
				json = null;
			}
		}
		if (json == null) {
			if (showMessage) {
				Toast.makeText(context, R.string.common_network_timeout, Toast.LENGTH_SHORT).show();
			}
			return false;
		}
		if (!"1000".equals(json.optString("ResultCode"))) {
			if (showMessage) {
				toast(context, json.optString("Message"));
			}
			return false;
		}
		return !needData || hasData(json);
	}

	private static boolean hasData(JSONObject json) {
		Object data = json.opt("Data");
		if (data == null || data == JSONObject.NULL) {
			return false;
		}
		if (data instanceof JSONArray) {
			return ((JSONArray) data).length() > 0;
		}
		if (data instanceof JSONObject) {
			return ((JSONObject) data).length() > 0;
		}
		String text = data.toString().trim();
		return text.length() > 0 && !"null".equals(text);
	}

	/** The reply's Data as text ("" when there is none). */
	static String data(String reply) {
		try {
			Object data = new JSONObject(reply).opt("Data");
			return data == null || data == JSONObject.NULL ? "" : data.toString();
		} catch (JSONException e) {
			return "";
		}
	}

	/** Toasts the reply's Message, if it has one. */
	static void showMessage(Context context, String reply) {
		try {
			toast(context, new JSONObject(reply).optString("Message"));
		} catch (JSONException e) {
			// no reply to show
		}
	}

	private static void toast(Context context, String text) {
		if (!TextUtils.isEmpty(text)) {
			Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
		}
	}
}
