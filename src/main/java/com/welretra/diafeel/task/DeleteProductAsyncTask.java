package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Takes a goods out of the owner's shop: execute(productId); 40 when removed, 170 when refused. */
public class DeleteProductAsyncTask extends PublicAsyncTask {
	public DeleteProductAsyncTask(Context context, Handler handler) {
		super(context, handler, "/ProductServer/Product/DeleteProduct", 40, 170);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("productId", args[0]);
	}
}
