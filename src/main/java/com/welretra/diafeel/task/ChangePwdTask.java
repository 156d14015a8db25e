/*
 * Turns the old and new passwords given to execute into form fields for the ChangePassword path.
 * The path and the code 43 are handed to PublicAsyncTask.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Changes the password of the signed-in account. execute(oldPassword, newPassword). Posts 43.
 */
public class ChangePwdTask extends PublicAsyncTask {

    public ChangePwdTask(Context context, Handler handler) {
        super(context, handler, "/StoreServer/Store/ChangePassword", 43);
    }

    @Override
    protected void putParams(Map<String, String> params, String... args) {
        params.put("oldpassword", args[0]);
        params.put("password", args[1]);
    }
}
