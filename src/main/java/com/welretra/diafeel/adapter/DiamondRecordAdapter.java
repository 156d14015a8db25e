package com.welretra.diafeel.adapter;

import android.content.Context;

import org.json.JSONArray;

/**
 * The latest diamond records on the diamond screen: rows as in the full list.
 */
public class DiamondRecordAdapter extends DiamondRecord2Adapter {

	public DiamondRecordAdapter(Context context, JSONArray value) {
		super(context, value);
	}
}
