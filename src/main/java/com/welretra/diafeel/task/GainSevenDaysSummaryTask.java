package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/** The shop's last seven days: Data {Sales (orders), MoneyCount, ScanCount (visits)}; 520. */
public class GainSevenDaysSummaryTask extends PublicAsyncTask {
	public GainSevenDaysSummaryTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GainSevenDaysSummary", 520);
	}
}
