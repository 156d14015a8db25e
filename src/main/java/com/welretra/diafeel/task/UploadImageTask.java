package com.welretra.diafeel.task;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

/**
 * Uploads one picture file. The form carries the file's bytes in Base64 ("image"), its name
 * ("fileName"), the kind of picture ("type": 0 shop pictures and logos, 14 identity photos) and
 * the caller's execute argument, if any, as "tag". The server stores the file and answers with
 * "status" "1" and the stored file's "path" (starting with "/upload/", served under the base
 * URL). Posts 17 with the reply text when stored, 221 when the server refuses (or the file can't
 * be read: the server gets an empty "image"), 0 when the server can't be reached.
 */
public class UploadImageTask extends PublicAsyncTask {

	private final String filePath;
	private final String fileName;
	private final int type;

	public UploadImageTask(Context context, Handler handler, String filePath, String fileName, int type) {
		super(context, handler, "/StoreServer/Store/UploadImage", 17, 221);
		this.filePath = filePath;
		this.fileName = fileName;
		this.type = type;
	}

	@Override
	protected void putParams(Map<String, String> params, String... args) {
		params.put("type", String.valueOf(type));
		params.put("fileName", fileName == null ? "" : fileName);
		params.put("image", readBase64(filePath));
		if (args != null && args.length > 0 && args[0] != null) {
			params.put("tag", args[0]);
		}
	}

	private static String readBase64(String path) {
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			int n;
			while ((n = in.read(buffer)) != -1) {
				out.write(buffer, 0, n);
			}
			return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
		} catch (Exception e) {
			return "";
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException ignored) {
				}
			}
		}
	}
}
