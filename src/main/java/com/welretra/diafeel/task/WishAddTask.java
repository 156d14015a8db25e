package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * Publishes a wish. execute(content, ownerId, ownerName, productId, productName, productPrice,
 * images (comma separated paths), productOldPrice, productImage, productDetailUrl, likeNumGoal);
 * posts 267 with the reply, 0 on failure.
 */
public class WishAddTask extends PublicAsyncTask {
	private static final String[] KEYS = { "content", "ownerId", "ownerName", "productId", "productName",
			"productPrice", "images", "productOldPrice", "productImage", "productDetailUrl", "likeNumGoal" };

	public WishAddTask(Context context, Handler handler) {
		super(context, handler, "/StoreServer/Wish/AddWish", 267);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		for (int i = 0; i < KEYS.length && i < args.length; i++) {
			params.put(KEYS[i], args[i]);
		}
	}
}
