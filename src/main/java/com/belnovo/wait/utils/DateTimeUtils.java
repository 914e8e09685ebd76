/*
 * Static helpers convert dates to and from pattern strings, build a date from year, month and day,
 * step a time forward half an hour, and render a minute count as English text. Each call creates
 * its own SimpleDateFormat or Calendar, so no formatter state is shared between calls.
 */
package com.belnovo.wait.utils;

import android.annotation.SuppressLint;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

@SuppressLint("SimpleDateFormat")
public class DateTimeUtils {
	
	public static String DATE_STRING_FORMAT = "yyyy-MM-dd";
	public static String DATE_TIME_STRING_FORMAT = "yyyy-MM-dd HH:mm";

	public static String dateToString(Date d, String strformat) {
		SimpleDateFormat sf = new SimpleDateFormat(strformat);
		return sf.format(d);
	}

	public static Date stringToDate(String str, String strformat) {
		Date date = null;
		SimpleDateFormat sf = new SimpleDateFormat(strformat); 
		try {
			date = sf.parse(str); 
		} catch (ParseException e) {
			// On a parse failure the trace is printed and null is returned, so callers must check
			// the result.
			e.printStackTrace();
		}
		return date;
	}
	
	public static Date getDate(int year, int month, int day){
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.YEAR,year);
		// Calendar months are zero-based, so 0 means January; the time of day keeps the current
		// clock values.
		cal.set(Calendar.MONTH,month);
		cal.set(Calendar.DAY_OF_MONTH, day);
		return cal.getTime();
	}
	
	// Advances by 30 minutes and clears the seconds.
	public static Date getNextDate(Date date){
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Minute overflow carries into the hour, so 10:45 becomes 11:15; milliseconds are left as
		// they were.
		cal.set(Calendar.MINUTE, cal.get(Calendar.MINUTE)+30);
		cal.set(Calendar.SECOND, 0);
		return cal.getTime();
	}
	
	public static String strTime(int wait_time) {
		String ret = "0 minute";
		if(wait_time<60) {
			if(wait_time == 1) {
				ret = "1 minute";
			} else {
				ret = String.valueOf(wait_time) + " minutes";
			}
		} else if(wait_time == 60) {
			ret = "1 hour";
		} else if(wait_time < 120){
			if((wait_time-60) == 1) {
				ret = "1 hour 1 minute";
			} else {
				ret = "1 hour " + String.valueOf(wait_time - 60) + " minutes";
			}
		} else if(wait_time == 120) {
			ret = "2 hours";
		} else if(wait_time < 180) {
			if((wait_time-120) == 1) {
				ret = "2 hours 1 minute";
			} else {
				ret = "2 hours " + String.valueOf(wait_time - 120) + " minutes";
			}
		} else if(wait_time == 180) {
			ret = "3 hours";
		}
		return ret;
	}
}
