/*
 * Sends form POSTs through one shared Volley queue. post copies the caller's fields, adds the
 * common storeid and builds a string request that decodes the body by the reply's charset. That
 * request goes to queue with the caller's tag, and cancelRequest can drop it by that tag. Success
 * and failure are passed to the VolleyResponse as plain strings.
 */
package com.welretra.diafeel.http;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.welretra.diafeel.util.Contents;
import com.welretra.diafeel.util.SharedPreferencesUtil;
import com.welretra.diafeel.util.WeiApplication;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

/**
 * Form POSTs to the server (Contents.BASE_URL + path) through Volley; the reply text goes to the
 * given {@link VolleyResponse} on the main thread.
 */
public class VolleyHelper {
	/**
	 * Used with zero retries, so each request gets one attempt of at most 15 seconds.
	 */
	private static final int TIMEOUT_MS = 15000;

	private static RequestQueue sQueue;
	private static Context sQueueOwner;

	public interface VolleyResponse {
		void onSucceed(String result);

		void onFailed(String error);
	}

	/**
	 * synchronized so two threads cannot build two queues at once. The queue is rebuilt, and the
	 * old one stopped, whenever the application instance differs from the one it was built for.
	 */
	private static synchronized RequestQueue queue() {
		Context app = WeiApplication.getInstance();
		if (sQueue == null || sQueueOwner != app) {
			if (sQueue != null) {
				sQueue.stop();
			}
			sQueue = Volley.newRequestQueue(app);
			sQueueOwner = app;
		}
		return sQueue;
	}

	/** Adds the params every request carries: the shop's "storeid" when known and not given. */
	public static void addCommonParams(Context context, Map<String, String> params) {
		// A storeid the caller already put in is left as it is.
		if (!params.containsKey("storeid")) {
			String storeid = SharedPreferencesUtil.getInstance(context).getStringValue("storeid");
			if (!TextUtils.isEmpty(storeid)) {
				params.put("storeid", storeid);
			}
		}
	}

	public static void post(String tag, String path, VolleyResponse response) {
		post(tag, path, new HashMap<String, String>(), response);
	}

	public static void post(String tag, String path, HashMap<String, String> params, final VolleyResponse response) {
		// Copying into a new map keeps addCommonParams from changing the caller's map. Null values
		// become "" so every field is sent as text.
		final Map<String, String> form = new HashMap<String, String>();
		if (params != null) {
			for (Map.Entry<String, String> e : params.entrySet()) {
				form.put(e.getKey(), e.getValue() == null ? "" : e.getValue());
			}
		}
		addCommonParams(WeiApplication.getInstance(), form);
		StringRequest request = new StringRequest(Request.Method.POST, Contents.BASE_URL + path,
				new Response.Listener<String>() {
					@Override
					public void onResponse(String result) {
						response.onSucceed(result);
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The failure text is the VolleyError's toString, not a server message.
						response.onFailed(String.valueOf(error));
					}
				}) {
			@Override
			protected Map<String, String> getParams() {
				return form;
			}

			@Override
			protected Response<String> parseNetworkResponse(NetworkResponse r) {
				String text;
				try {
					// The charset comes from the reply's Content-Type header, with UTF-8 when the
					// header names none. An unknown charset falls back to the platform default.
					text = new String(r.data, HttpHeaderParser.parseCharset(r.headers, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					text = new String(r.data);
				}
				return Response.success(text, HttpHeaderParser.parseCacheHeaders(r));
			}
		};
		request.setTag(tag);
		request.setShouldCache(false);
		// The backoff multiplier has no effect, because there are no retries.
		request.setRetryPolicy(new DefaultRetryPolicy(TIMEOUT_MS, 0, 1f));
		queue().add(request);
	}

	/** Drops the requests sent with tag; their callbacks will not run. */
	public static void cancelRequest(String tag) {
		// Before the first post there is no queue, so there is nothing to cancel.
		if (sQueue != null) {
			sQueue.cancelAll(tag);
		}
	}
}
