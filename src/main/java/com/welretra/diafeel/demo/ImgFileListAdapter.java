/*
 * Lists the picture folders of the picker from a list of string maps, each row showing the
 * folder's name, its picture count as text and a thumbnail of the picture at "imgpath". The
 * thumbnail is loaded from local storage through the universal image loader, but only when that
 * loader has been initialized.
 */
package com.welretra.diafeel.demo;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.welretra.diafeel.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The picture folders of the picker: each row shows the folder's first picture ("imgpath"),
 * its name ("filename") and how many pictures it holds ("filecount").
 */
public class ImgFileListAdapter extends BaseAdapter {

	private final Context context;
	/**
	 * Kept by reference; rows read it on each getView, so it must not change without a notify.
	 */
	private final ArrayList<HashMap<String, String>> listdata;

	public ImgFileListAdapter(Context context, ArrayList<HashMap<String, String>> listdata) {
		this.context = context;
		this.listdata = listdata;
	}

	@Override
	public int getCount() {
		return listdata.size();
	}

	@Override
	public Object getItem(int position) {
		return listdata.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_imgfilelist, parent, false);
		}
		HashMap<String, String> map = listdata.get(position);
		((TextView) convertView.findViewById(R.id.filename_textview)).setText(map.get("filename"));
		((TextView) convertView.findViewById(R.id.filecount_textview)).setText(map.get("filecount"));
		ImageView photo = (ImageView) convertView.findViewById(R.id.filephoto_imgview);
		String imgpath = map.get("imgpath");
		// With no path, or before the image loader is initialized, the row still shows its name
		// and count, and the image view is left untouched.
		if (imgpath != null && ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().displayImage("file://" + imgpath, photo);
		}
		return convertView;
	}
}
