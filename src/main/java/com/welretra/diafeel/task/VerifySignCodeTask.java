/*
 * Posts the SMS code and phone number for checking. Since only 7 is given, the handler must read
 * ResultCode in obj to tell a right code from a wrong one.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Checks an SMS code. execute(code, phone). Posts 7.
 */
public class VerifySignCodeTask extends PublicAsyncTask {

    public VerifySignCodeTask(Context context, Handler handler) {
        super(context, handler, "/StoreServer/Store/VerifySmsCode", 7);
    }

    @Override
    protected void putParams(Map<String, String> params, String... args) {
        params.put("smscode", args[0]);
        params.put("phonenumber", args[1]);
    }
}
