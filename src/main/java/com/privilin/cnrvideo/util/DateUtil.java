/*
 * Stateless date and duration helpers that build a new formatter on every call, so no formatter is
 * shared between threads.
 */
package com.privilin.cnrvideo.util;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Formatter;
import java.util.Locale;

public class DateUtil {
	/**
	 * Parses time with the given pattern; returns null for null input or when parsing fails.
	 */
	public static Date formatString(String time, String aMask) {
		if (time != null) {
			SimpleDateFormat formater = new SimpleDateFormat(aMask);
			try {
				return formater.parse(time);
			} catch (Exception e) {
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}
		return null;
	}

	public static String getDateTime(Date aDate, String aMask) {
		if (aDate != null) {
			try {
				SimpleDateFormat simpleDateFormat = new SimpleDateFormat(aMask);
				return simpleDateFormat.format(aDate);
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error er) {
				LogUtil.printStackTrace(er);
			}
		}

		return null;
	}

	/**
	 * Example: 3725000 ms gives 3725 s, so hours 1, minutes 2 and seconds 5, formatted as
	 * "1:02:05"; 65000 ms has no hours and gives "01:05".
	 */
	public static String stringForTime(int timeMs) {
		int totalSeconds = timeMs / 1000;
		int seconds = totalSeconds % 60;
		int minutes = (totalSeconds / 60) % 60;
		int hours = totalSeconds / 3600;
		final StringBuilder mFormatBuilder;
		final Formatter mFormatter;
		mFormatBuilder = new StringBuilder();
		mFormatter = new Formatter(mFormatBuilder, Locale.getDefault());
		mFormatBuilder.setLength(0);
		return hours > 0 ? mFormatter.format("%d:%02d:%02d", hours, minutes,
				seconds).toString() : mFormatter.format("%02d:%02d", minutes,
				seconds).toString();
	}
	
	/**
	 * Takes seconds, not milliseconds: 3725 becomes "01:02:05"; hours are not wrapped at 24, so
	 * 90000 gives "25:00:00".
	 */
	public static String getStrTimeLength(Long timeLength){
    	String result = "";
    	int hour = (int) (timeLength/3600);
    	result += (hour >= 10) ? hour : "0" + hour;
    	
    	result += ":";
    	
    	int minute = (int) (timeLength%3600)/60;
    	result += (minute >= 10) ? minute : "0" + minute;
    	
    	result += ":";
    	
    	int second = (int) (timeLength%60);
    	result += (second >= 10) ? second : "0" + second;
    	
    	return result;
    }
}
