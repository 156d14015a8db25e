/*
 * Posts the login credentials from execute(username, password). The base class maps the reply to
 * what 68 or 69.
 */
package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Signs in with execute(username, password): 68 accepted, 69 refused, 0 no answer.
 */
public class LoginAsyncTask extends PublicAsyncTask {

	public LoginAsyncTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Login/UserLogin", 68, 69);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		// Both arguments are read unchecked, so execute needs two.
		params.put("username", args[0]);
		params.put("password", args[1]);
	}
}
