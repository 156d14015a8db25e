package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Sets a new password with an SMS code. execute(code, newPassword, phone). Posts 42.
 */
public class ResetPwdTask extends PublicAsyncTask {

    public ResetPwdTask(Context context, Handler handler) {
        super(context, handler, "/StoreServer/Store/ResetPassword", 42);
    }

    @Override
    protected void putParams(Map<String, String> params, String... args) {
        params.put("smscode", args[0]);
        params.put("password", args[1]);
        params.put("phonenumber", args[2]);
    }
}
