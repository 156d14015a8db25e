package com.welretra.diafeel.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/** Date helpers. */
public class MUtil {
	/** The date the text gives in that pattern (e.g. "yyyy/MM/dd HH:mm:ss"), or null when it does not parse. */
	public static Date strDate2ObjDate(String pattern, String date) {
		try {
			return new SimpleDateFormat(pattern).parse(date);
		} catch (ParseException e) {
			return null;
		} catch (NullPointerException e) {
			return null;
		}
	}
}
