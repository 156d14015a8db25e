/*
 * Asks for one bound bank card by its id, passing the GainBindBankById path and 401 to
 * PublicAsyncTask.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** One bound bank card; execute(id). */
public class GainBindBankByIdTask extends PublicAsyncTask {

	public GainBindBankByIdTask(Context context, Handler handler) {
		super(context, handler, "/FinanceServer/Finance/GainBindBankById", 401);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("id", args[0]);
	}
}
