/*
 * Static helpers that turn raw values into display strings: digit grouping for counts,
 * hour:minute:second text for second counts, and a lowercase hex MD5 digest of a string's GBK
 * bytes. The methods share no state. Each one catches its own failures and returns a fallback,
 * null or an empty string, instead of throwing.
 */
package com.privilin.cnrvideo.util;

import java.security.MessageDigest;
import java.text.DecimalFormat;

/**
 * 一些格式化功能
 */
public class FormatUtil {

	/**
	 * 给数字加千分位符 9000000->9,000,000
	 * 
	 * @param num
	 * @return
	 */
	public static String getNumString(String num) {
		// Null or empty input skips formatting and falls through to the final null. A non-numeric
		// or out-of-range string makes Long.valueOf throw, which is caught and also yields null.
		// Example: "1234567" becomes "1,234,567", using the grouping separator of the default
		// locale.
		try {
			DecimalFormat df = new DecimalFormat("#,###");
			if(num!=null && !"".equalsIgnoreCase(num)){
				return df.format(Long.valueOf(num));
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
		return null;

	}

	/**
	 * 获取小时:分:秒格式的时间长度
	 * 
	 * @param timeLength
	 * @return
	 */
	public static String getStrTimeLength(Long timeLength) {
		// Starts empty, so a null argument returns "" rather than null: the unboxing below throws
		// before anything is appended, and the catch swallows it.
		String t = "";
		try {
			// 小时
			int h = (int) (timeLength / 3600);
			t += (h >= 10 ? "" + h : "0" + h);
			t += ":";
			// 分
			int m = (int) (timeLength % 3600) / 60;
			t += (m >= 10 ? "" + m : "0" + m);
			t += ":";
			// 秒
			int s = (int) (timeLength % 60);
			t += (s >= 10 ? "" + s : "0" + s);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
		return t;

	}
	
	/**
	 * 将秒转换为"00:00:00"格式
	 * @param timeLength
	 * @return
	 */
	public static String secondToString(Long timeLength) {
		// Stays null when timeLength is null, because the unboxing just below throws and the catch
		// leaves it unset.
		String strtime = null;
		try {
			long l = timeLength;
			int timeLen = (int) l;
			// The arithmetic is done on the int value, and minutes come from what is left after
			// whole hours. Example: 7384 gives hour=2, minuter=(7384-7200)/60=3 and second=4, so
			// the result is "02:03:04".
			int hour = timeLen / 3600;
			int minuter = (timeLen - hour * 3600) / 60;
			int second = timeLen % 60;

			String StrHour = String.valueOf(hour);
			if (hour < 10) {
				StrHour = "0" + StrHour;
			}
			
			String Strminuter = String.valueOf(minuter);
			if (minuter < 10) {
				Strminuter = "0" + Strminuter;
			}
			String Strsecond = String.valueOf(second);
			if (second < 10) {
				Strsecond = "0" + Strsecond;
			}

			strtime = StrHour + ":" + Strminuter + ":" + Strsecond;

		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error er) {
			er.printStackTrace();
		}
		return strtime;
	}
	
	/**
	 * 以GBK编码计算MD5，返回小写十六进制串；null或空串原样返回，出错返回空串
	 * @param str
	 * @return
	 */
	public static String crypt(String str) {
        // Null and empty strings skip hashing and are returned unchanged.
        if (str != null && str.length() != 0) {
            StringBuffer hexString = new StringBuffer();
            try {
                    MessageDigest md = MessageDigest.getInstance("MD5");
                    md.update(str.getBytes("GBK"));
                    byte[] hash = md.digest();

                    for (int i = 0; i < hash.length; i++) {
                            // Masking with 0xff turns the signed byte into 0–255. Values below
                            // 0x10 get a leading zero so that every byte takes exactly two hex
                            // digits, for example 0x0a becomes "0a". The 16-byte digest therefore
                            // gives 32 characters.
                            if (((int) hash[i] & 0xff) < 0x10) {
                                    hexString.append("0" + Integer.toHexString(((int) hash[i] & 0xff)));
                            } else {
                                    hexString.append(Integer.toHexString(((int) hash[i] & 0xff)));
                            }
                    }
            } catch (Exception e) {
                    // Reached if the MD5 algorithm or the GBK charset is unavailable, so callers
                    // receive an empty string instead of an exception.
                    str= "";
                    return str;
            }
            str = hexString.toString();
        }
        return str;
	}
}
