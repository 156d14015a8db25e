package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

/**
 * The wallet's index: money, diamonds, card counts, bank and identity states. execute(). Posts 301.
 */
public class GainFinanceIndexTask extends PublicAsyncTask {

    public GainFinanceIndexTask(Context context, Handler handler) {
        super(context, handler, "/FinanceServer/Finance/GainFinanceIndex", 301);
    }
}
