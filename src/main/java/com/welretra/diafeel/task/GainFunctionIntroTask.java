package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** The notes of the newest version. execute(type, version, sysflage); posts 540 with the reply, 0 on failure. */
public class GainFunctionIntroTask extends PublicAsyncTask {
	public GainFunctionIntroTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Store/GainFunctionIntro", 540);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("type", args[0]);
		params.put("version", args[1]);
		params.put("sysflage", args[2]);
	}
}
