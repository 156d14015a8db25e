package com.welretra.diafeel.util;

import java.io.File;

/**
 * File helpers.
 */
public class FileUtil {

	public static boolean isFolderExist(String path) {
		return path != null && new File(path).isDirectory();
	}

	/** Deletes the file or folder at path with everything inside it. */
	public static void deleteFile(String path) {
		delete(new File(path));
	}

	private static void delete(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				delete(child);
			}
		}
		file.delete();
	}
}
