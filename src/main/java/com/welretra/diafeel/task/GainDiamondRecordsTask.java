/*
 * Requests one page of diamond records, with path and 404 passed to PublicAsyncTask. putParams
 * maps four positional arguments onto form fields.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * One page of the diamond records. execute(sequence, page, pageSize, sort). Posts 404.
 */
public class GainDiamondRecordsTask extends PublicAsyncTask {

    public GainDiamondRecordsTask(Context context, Handler handler) {
        super(context, handler, "/FinanceServer/Finance/GainDiamondRecords", 404);
    }

    @Override
    protected void putParams(Map<String, String> params, String... args) {
        params.put("sequence", args[0]);
        params.put("page", args[1]);
        params.put("pageSize", args[2]);
        params.put("sort", args[3]);
    }
}
