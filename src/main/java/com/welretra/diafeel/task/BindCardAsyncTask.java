package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Adds a pickup card by number and password; execute(cardno, cardpass). Data: the card. */
public class BindCardAsyncTask extends PublicAsyncTask {

	public BindCardAsyncTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/BindPickupCard", 224);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("cardno", args[0]);
		params.put("cardpass", args[1]);
	}
}
