package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The shop's bound bank cards (Data: array). */
public class GainBindBankListTask extends PublicAsyncTask {

	public GainBindBankListTask(Context context, Handler handler) {
		super(context, handler, "/FinanceServer/Finance/GainBindBankList", 400);
	}
}
