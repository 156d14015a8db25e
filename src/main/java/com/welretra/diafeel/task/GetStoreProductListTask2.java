package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;

import java.util.Map;

/**
 * The goods of a shop by page: execute(sort, storeid, page, categoryid, sequence, pageSize,
 * keyword); Data [{id, productName, productPrice, productImage_300_300, ...}]; 78.
 */
public class GetStoreProductListTask2 extends PublicAsyncTask {
	private static final String[] KEYS = { "sort", "storeid", "page", "categoryid", "sequence", "pageSize", "keyword" };

	public GetStoreProductListTask2(Handler handler, Context context) {
		super(context, handler, "/ProductServer/Product/GetStoreProductList2", 78);
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		for (int i = 0; args != null && i < args.length && i < KEYS.length; i++) {
			params.put(KEYS[i], args[i]);
		}
	}
}
