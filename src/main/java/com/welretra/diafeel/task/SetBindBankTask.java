package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Binds (or edits) the shop's bank card; execute(json of the card). */
public class SetBindBankTask extends PublicAsyncTask {

	public SetBindBankTask(Context context, Handler handler) {
		super(context, handler, "/FinanceServer/Finance/SetBindBank", 402);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("json", args[0]);
	}
}
