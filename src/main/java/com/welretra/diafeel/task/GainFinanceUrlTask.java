/*
 * Asks for a financial product's page by its id, passing the GainFinanceUrl path and 300 to
 * PublicAsyncTask.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * The page of a financial product. execute(financialId). Posts 300.
 */
public class GainFinanceUrlTask extends PublicAsyncTask {

    public GainFinanceUrlTask(Context context, Handler handler) {
        super(context, handler, "/FinanceServer/Finance/GainFinanceUrl", 300);
    }

    @Override
    protected void putParams(Map<String, String> params, String... args) {
        params.put("financial_id", args[0]);
    }
}
