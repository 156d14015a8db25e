/*
 * Requests one page of money records, with path and 305 passed to PublicAsyncTask. putParams maps
 * four positional arguments onto form fields.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * One page of the money records. execute(page, pageSize, sort, sequence). Posts 305.
 */
public class GainFinanceRecordsTask extends PublicAsyncTask {

    public GainFinanceRecordsTask(Context context, Handler handler) {
        super(context, handler, "/FinanceServer/Finance/GainFinanceRecords", 305);
    }

    @Override
    protected void putParams(Map<String, String> params, String... args) {
        params.put("page", args[0]);
        params.put("pageSize", args[1]);
        params.put("sort", args[2]);
        params.put("sequence", args[3]);
    }
}
