package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/** Comments on a wish. execute(wallId, content, type, touserid); posts 151 done, 152 refused, 0 on failure. */
public class CommentWishTask extends PublicAsyncTask {
	public CommentWishTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Wish/CommentWish", 151, 152);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("wallId", args[0]);
		params.put("content", args[1]);
		params.put("type", args[2]);
		params.put("touserid", args[3]);
	}
}
