/*
 * A Parcelable pair of a folder name and the full paths of the pictures in it, so a folder can
 * travel between screens in an Intent or Bundle. The folder name is written first and the path
 * list second, and CREATOR reads them back in that same order.
 */
package com.welretra.diafeel.demo;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * A folder of pictures on the device: its name and the full paths of the pictures in it.
 */
public class FileTraversal implements Parcelable {

	public String filename;
	/**
	 * Created empty, so a new instance never has a null list and createFromParcel can fill it in
	 * place.
	 */
	public List<String> filecontent = new ArrayList<String>();

	public FileTraversal() {
	}

	@Override
	public int describeContents() {
		// Holds no file descriptors, so no content flags are needed.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(filename);
		// The order, name then list, must match createFromParcel, or the fields would be read from
		// the wrong places.
		dest.writeStringList(filecontent);
	}

	public static final Parcelable.Creator<FileTraversal> CREATOR = new Parcelable.Creator<FileTraversal>() {
		@Override
		public FileTraversal createFromParcel(Parcel source) {
			FileTraversal ft = new FileTraversal();
			ft.filename = source.readString();
			// readStringList adds to the list that the field initializer already created.
			source.readStringList(ft.filecontent);
			return ft;
		}

		@Override
		public FileTraversal[] newArray(int size) {
			return new FileTraversal[size];
		}
	};
}
