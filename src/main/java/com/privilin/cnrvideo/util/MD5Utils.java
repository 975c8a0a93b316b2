/*
 * Thin static wrapper whose hashing is done entirely by FormatUtil.crypt.
 */
package com.privilin.cnrvideo.util;

public class MD5Utils {

	/**
	 * 小写十六进制 MD5，同 FormatUtil.crypt
	 */
	public static String getMD5Lower(String s) {
		return FormatUtil.crypt(s);
	}
}
