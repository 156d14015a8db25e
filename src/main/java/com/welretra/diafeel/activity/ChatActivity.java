/*
 * A chat between the owner's shop and another one. onCreate posts a load of the conversation, and
 * the send button posts the typed text; post adds tostoreid to both. Either reply's Data array
 * goes to the adapter, the list scrolls to the last row, and a send also clears the field. Each
 * request is tagged by its own path, so a send can cancel a pending load and onDestroy cancels
 * both.
 */
package com.welretra.diafeel.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.welretra.diafeel.R;
import com.welretra.diafeel.adapter.ChatMessageAdapter;
import com.welretra.diafeel.http.VolleyHelper;

import org.json.JSONException;
import org.json.JSONObject;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * The messages between the owner's shop and another (extras "name", "storeid"), oldest first,
 * and a field to send one. The server answers both with the whole conversation.
 */
public class ChatActivity extends BaseActivity {
	private static final String URL_MESSAGES = "/StoreServer/Store/GainChatMessages";
	private static final String URL_SEND = "/StoreServer/Store/SendChatMessage";

	/**
	 * Comes from the "storeid" extra; added to every request and exposed through getToStoreId.
	 */
	private String toStoreId;
	private ChatMessageAdapter adapter;
	private ListView lv_chat;
	private EditText et_chat_content;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat);
		toStoreId = getIntent().getStringExtra("storeid");
		initTopView();
		setTopViewTitleBack(getIntent().getStringExtra("name"));
		lv_chat = (ListView) findViewById(R.id.lv_chat);
		et_chat_content = (EditText) findViewById(R.id.et_chat_content);
		// The adapter receives only a weak reference to this screen, not a strong one.
		adapter = new ChatMessageAdapter(new WeakReference<Context>(this));
		lv_chat.setAdapter(adapter);
		findViewById(R.id.btn_send).setOnClickListener(this);
		post(URL_MESSAGES, new HashMap<String, String>());
	}

	public String getToStoreId() {
		return toStoreId;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btn_send) {
			String content = et_chat_content.getText().toString().trim();
			if (!TextUtils.isEmpty(content)) {
				HashMap<String, String> params = new HashMap<String, String>();
				params.put("content", content);
				// The reply to a send holds every message: an older load still on its way must not replace it.
				VolleyHelper.cancelRequest(URL_MESSAGES);
				post(URL_SEND, params);
			}
		} else {
			super.onClick(v);
		}
	}

	private void post(final String url, HashMap<String, String> params) {
		// Writes into the caller's map; each caller passes a fresh map, so no parameters carry
		// over between requests.
		params.put("tostoreid", toStoreId);
		VolleyHelper.post(url, url, params, new VolleyHelper.VolleyResponse() {
			@Override
			public void onSucceed(String result) {
				if (handleHttpResult2(result, false, true)) {
					try {
						// A reply without a Data array throws here and is shown with the time-out
						// toast.
						adapter.updateChatData(new JSONObject(result).getJSONArray("Data"));
						adapter.notifyDataSetChanged();
						// Scrolls to the last row, the newest message, since the conversation is
						// oldest first.
						lv_chat.setSelection(adapter.getCount() - 1);
						// Only a send clears the field, so text typed while a load is returning is
						// kept.
						if (URL_SEND.equals(url)) {
							et_chat_content.setText("");
						}
					} catch (JSONException e) {
						showToast(R.string.common_network_timeout);
					}
				}
			}

			@Override
			public void onFailed(String error) {
				showToast(R.string.common_network_timeout);
			}
		});
	}

	@Override
	protected void onDestroy() {
		VolleyHelper.cancelRequest(URL_MESSAGES);
		VolleyHelper.cancelRequest(URL_SEND);
		super.onDestroy();
	}
}
