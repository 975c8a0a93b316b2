/*
 * Static checks for phone numbers and email addresses, plus the current time as a string that
 * sorts correctly.
 */
package com.privilin.cnrvideo.util;

import java.util.Date;
import java.util.regex.Pattern;

public class StrUtil {
	/**
	 * Compiled once and reused. matches needs the whole string to fit, so "12345678901" passes but
	 * " 12345678901" or a 12-digit string fails.
	 */
	private static final Pattern PHONE = Pattern.compile("^1\\d{10}$");
	private static final Pattern EMAIL = Pattern
			.compile("^[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+$");

	/** 手机号码: 1开头的11位数字 */
	public static boolean checkPhone(String str) {
		return str != null && PHONE.matcher(str).matches();
	}

	/** 邮箱地址 */
	public static boolean checkEmailUserName(String str) {
		// Null input gives false instead of throwing.
		return str != null && EMAIL.matcher(str).matches();
	}

	/** 当前时间, 按文字排序即按时间排序 */
	public static String getDate() {
		return DateUtil.getDateTime(new Date(), "yyyy-MM-dd HH:mm:ss");
	}
}
