/*
 * Runs one form-encoded POST off the main thread and reports the outcome to a Handler on the main
 * thread. doInBackground gathers the subclass's params through putParams and then the common ones
 * from VolleyHelper. It posts them to Contents.BASE_URL plus the path and returns the reply text,
 * or null on any IOException. onPostExecute parses that text as JSON and picks the message code.
 * As an AsyncTask, an instance executes only once.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.welretra.diafeel.http.VolleyHelper;
import com.welretra.diafeel.util.Contents;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A form POST to one server path whose reply goes to a Handler: what = successCode when the
 * reply's ResultCode is "1000", refusedCode for another ResultCode, 0 when the server could not be
 * reached; obj = the reply text (null for 0). Subclasses name the path and codes and put their
 * params in {@link #putParams}.
 */
public class PublicAsyncTask extends AsyncTask<String, Integer, String> {
	private static final int TIMEOUT_MS = 15000;

	protected final Context mContext;
	protected final Handler mHandler;
	private final String mPath;
	private final int mSuccessCode;
	private final int mRefusedCode;

	/**
	 * With one code, refused replies carry the same what as accepted ones, so the handler must
	 * read ResultCode in obj.
	 */
	public PublicAsyncTask(Context context, Handler handler, String path, int successCode) {
		this(context, handler, path, successCode, successCode);
	}

	public PublicAsyncTask(Context context, Handler handler, String path, int successCode, int refusedCode) {
		// Only the application context is kept, so a running task holds no activity.
		mContext = context.getApplicationContext();
		mHandler = handler;
		mPath = path;
		mSuccessCode = successCode;
		mRefusedCode = refusedCode;
	}

	/** Puts the form params taken from execute(args). */
	protected void putParams(Map<String, String> params, String... args) {
	}

	@Override
	protected String doInBackground(String... args) {
		Map<String, String> params = new LinkedHashMap<String, String>();
		// The LinkedHashMap keeps insertion order, so the form lists the subclass params before
		// the common ones.
		putParams(params, args);
		VolleyHelper.addCommonParams(mContext, params);
		try {
			return post(Contents.BASE_URL + mPath, params);
		} catch (IOException e) {
			return null;
		}
	}

	@Override
	protected void onPostExecute(String result) {
		// Without a handler the result is dropped.
		if (mHandler == null) {
			return;
		}
		Message msg = mHandler.obtainMessage();
		// Starts at 0, so a null result or a reply that is not JSON is reported as unreachable,
		// with obj left null.
		msg.what = 0;
		if (result != null) {
			try {
				// optString gives "" when ResultCode is missing, so that reply counts as refused.
				// {"ResultCode":1000} matches, because optString turns the number into "1000".
				// {"ResultCode":"1001"} gives mRefusedCode.
				boolean ok = "1000".equals(new JSONObject(result).optString("ResultCode"));
				msg.what = ok ? mSuccessCode : mRefusedCode;
				msg.obj = result;
			} catch (JSONException e) {
				// not a reply of the server: a failure
			}
		}
		mHandler.sendMessage(msg);
	}

	/**
	 * Connect and read each time out after 15 s, which bounds how long doInBackground blocks.
	 */
	private static String post(String url, Map<String, String> params) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			conn.setConnectTimeout(TIMEOUT_MS);
			conn.setReadTimeout(TIMEOUT_MS);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(encode(params).getBytes("UTF-8"));
			out.close();
			// Any status but 200 becomes an IOException, so error pages never reach the JSON
			// parsing.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			int n;
			while ((n = in.read(buf)) > 0) {
				body.write(buf, 0, n);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs even when writing or reading throws.
			conn.disconnect();
		}
	}

	private static String encode(Map<String, String> params) throws UnsupportedEncodingException {
		StringBuilder sb = new StringBuilder();
		for (Map.Entry<String, String> e : params.entrySet()) {
			if (sb.length() > 0) {
				sb.append('&');
			}
			// A null value is sent as an empty field. For example, {a=null, b="x y"} encodes as
			// "a=&b=x+y".
			sb.append(URLEncoder.encode(e.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(e.getValue() == null ? "" : e.getValue(), "UTF-8"));
		}
		return sb.toString();
	}
}
