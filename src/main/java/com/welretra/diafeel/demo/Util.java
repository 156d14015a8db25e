package com.welretra.diafeel.demo;

import android.content.Context;
import android.database.Cursor;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Finds the pictures on the device, grouped by the folder that holds them: those the media store
 * knows, and those found by walking the external storage (a few levels deep, hidden folders
 * skipped).
 */
public class Util {

	private static final String[] IMAGE_ENDINGS = { ".jpg", ".jpeg", ".png", ".gif", ".bmp", ".webp" };
	private static final int MAX_DEPTH = 5;

	private final Context context;

	public Util(Context context) {
		this.context = context;
	}

	/** The folders that hold pictures, each with its pictures' paths; never null. */
	public List<FileTraversal> localImgFileList() {
		Map<String, FileTraversal> folders = new LinkedHashMap<String, FileTraversal>();
		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
					new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			while (cursor != null && cursor.moveToNext()) {
				String path = cursor.getString(0);
				if (path != null && new File(path).isFile()) {
					add(folders, new File(path));
				}
			}
		} catch (Exception e) {
			// No media store here: the walk below still finds the pictures.
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		walk(Environment.getExternalStorageDirectory(), 0, folders);
		return new ArrayList<FileTraversal>(folders.values());
	}

	private void walk(File dir, int depth, Map<String, FileTraversal> folders) {
		File[] files = dir == null ? null : dir.listFiles();
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.getName().startsWith(".")) {
				continue;
			}
			if (file.isDirectory()) {
				if (depth < MAX_DEPTH) {
					walk(file, depth + 1, folders);
				}
			} else if (isImage(file.getName())) {
				add(folders, file);
			}
		}
	}

	private static void add(Map<String, FileTraversal> folders, File image) {
		File parent = image.getParentFile();
		String key = parent == null ? "" : parent.getAbsolutePath();
		FileTraversal folder = folders.get(key);
		if (folder == null) {
			folder = new FileTraversal();
			folder.filename = parent == null ? "/" : parent.getName();
			folders.put(key, folder);
		}
		if (!folder.filecontent.contains(image.getAbsolutePath())) {
			folder.filecontent.add(image.getAbsolutePath());
		}
	}

	private static boolean isImage(String name) {
		String lower = name.toLowerCase(Locale.US);
		for (String ending : IMAGE_ENDINGS) {
			if (lower.endsWith(ending)) {
				return true;
			}
		}
		return false;
	}
}
