package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Asks the server to send an SMS code. execute(smsType, phone): type "1" register, "2" forgotten
 * password. Posts 5.
 */
public class VerifyPhoneNumberTask extends PublicAsyncTask {

    public VerifyPhoneNumberTask(Context context, Handler handler) {
        super(context, handler, "/StoreServer/Store/SendSmsCode", 5);
    }

    @Override
    protected void putParams(Map<String, String> params, String... args) {
        params.put("type", args[0]);
        params.put("phonenumber", args[1]);
    }
}
