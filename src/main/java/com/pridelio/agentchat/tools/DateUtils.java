/*
 * Converts between date strings and epoch milliseconds, building a new SimpleDateFormat from the
 * pattern on each call. An unparseable string yields 0, and a time of zero or below yields an
 * empty string.
 */
package com.pridelio.agentchat.tools;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class DateUtils {

	public static long parseDate(String format, String ds) {
		long date=0;
		try {
			date = new SimpleDateFormat(format).parse(ds).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return date;
	}



	public static String formatDate(long time, String format) {
		if (time <= 0) 
			return "";
		return new SimpleDateFormat(format).format(Long.valueOf(time));
	}

}
