/*
 * Static helpers used across the app: closing and copying streams, checking external storage,
 * formatting byte sizes, digit groups and minute:second durations, mapping numeric codes to
 * display strings, and recycling bitmaps. Most methods catch and log their own failures through
 * LogUtil and return a fallback value instead of throwing. copy is the exception: it lets
 * IOException reach the caller.
 */
package com.privilin.cnrvideo.httputil;

import android.graphics.Bitmap;
import android.os.Environment;

import com.privilin.cnrvideo.util.LogUtil;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

/**
 * @filename Utils.java
 * @description 常用工具类，封装常用方法
 */
public class Utils {

    private static final int IO_BUFFER_SIZE = 4096;
    
    public static int isExit = 1;
    
    /**
     * A null stream is ignored. Any Exception or Error from close is logged rather than thrown, so
     * a call in a finally block cannot mask an earlier exception.
     */
    public static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (Exception e) {
	        	LogUtil.printStackTrace(e);
            } catch (Error er) {
            	LogUtil.printStackTrace(er);
            }
        }
    }
    
    
    /**
     * 将in流中的数据拷到out流中去。
     * 
     * @param in
     * @param out
     * @throws IOException
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // The loop runs until read returns -1 and writes only the bytes actually read. Neither
        // stream is flushed or closed here, so the caller owns both.
        byte[] b = new byte[IO_BUFFER_SIZE];
        int read;
        while ((read = in.read(b)) != -1) {
            out.write(b, 0, read);
        }
    }
    
    /** 判断SD卡设备是否存在 */
    public static boolean checkSDCard() {
    	return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
    }
    
    /** 把byte 为单位的文件大小转成K M G为单位 */
    public static String translateFileSize(long filesize) {
    	String s = "0KB";
    	// Each branch multiplies by 100, truncates to int, then divides by 100f, so the value is
    	// cut to two decimals rather than rounded. For example, 1,572,864 bytes gives 150 and
    	// prints "1.5 M". The limits are strict, so exactly 1,048,576 bytes prints "1024.0 KB".
    	if (filesize < 0) {
    		s = "0KB";
    	} else if (filesize > 1024 * 1024 * 1024) {
    		int gsize = (int) ((filesize * 100) / (1024 * 1024 * 1024));
    		s = Float.toString(gsize / 100f) + " G";
    	} else if (filesize > 1024 * 1024) {
    		int msize = (int) ((filesize * 100) / (1024 * 1024));
    		s = Float.toString(msize / 100f) + " M";
    	} else {
    		int ksize = (int) ((filesize * 100) / 1024);
    		s = Float.toString(ksize / 100f) + " KB";
    	}
    	return s;
    }
    
    
    /** 用户头像 */
    public static int setIcon(String iconid) {
    	if (iconid == null || "".equals(iconid.trim())) {
    		iconid = "0";
    	}
    	
    	Integer value = 0;
    	try {
    		value = Integer.parseInt(iconid);
    	} catch (Exception e) {
        	LogUtil.printStackTrace(e);
        }
    	
        switch (value) {
        }
        
        return 0;
    }
    
    /** 用户性别设置*/
    public static String setGender(String gender) {
    	// gender must not be null, because trim runs outside the try. A blank value becomes code
    	// 2, and unparseable text also leaves value at 2, so both reach the default branch.
    	if("".equals(gender.trim())){
    		gender = "2";
    	}
    	
    	Integer value = 2;
        try {
        	value = Integer.parseInt(gender);
        } catch (Exception e) {
        	LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
        
        switch (value) {
            case 0:
            	gender = "\ufffd\ufffd";
                break;
            case 1:
            	gender = "\u016e";
                break;
            default:
            	gender = "\ufffd\ufffd\ufffd\ufffd";
                break;
        }
        
        return gender;
    }
    
    // 释放图片资源
    public static void freeBitmap(Bitmap bitmap) {
        try {
            bitmap.recycle();
        } catch (Exception e) {
        	LogUtil.printStackTrace(e);
        } catch (Error er) {
        	LogUtil.printStackTrace(er);
        }
    }
    
    // 设置数字字符串，逗号分隔
    public static String getNumString(String temp) {
    	try {
    		DecimalFormat df = new DecimalFormat("#,###");
    		
    		// Null or empty input gives null, and input that Long.valueOf rejects, such as "12a",
    		// is logged and also gives null. Otherwise "1234567" becomes "1,234,567", using the
    		// default locale's grouping sign.
    		if (temp != null && !"".equalsIgnoreCase(temp)) {
    			return df.format(Long.valueOf(temp));
    		} else {
    			return null;
    		}
    	} catch (Exception e) {
        	LogUtil.printStackTrace(e);
        } catch (Error er) {
        	LogUtil.printStackTrace(er);
        }
    	
    	return null;
    }
    
    //设置直播的时长
 	public static String getLength(Integer temp) {
 		StringBuffer timeBuffer = new StringBuffer();
 		try {
 			// With zero-padding below 10, 125 seconds gives "02:05". Minutes are not capped, so
 			// 6000 gives "100:00". A null temp fails on unboxing, is logged, and yields an empty
 			// string.
 			Integer m = temp / 60;
 	 		Integer s = temp % 60;
 	 		if ( m < 10){
 	 			timeBuffer.append("0"+m);
 	 		} else {
 	 			timeBuffer.append(m);
 	 		}
 	 		timeBuffer.append(":");
 	 		if (s < 10) {
 	 			timeBuffer.append("0"+s);
 	 		} else {
 	 			timeBuffer.append(s);
 	 		}
 		} catch (Exception e) {
        	LogUtil.printStackTrace(e);
        } catch (Error er) {
            LogUtil.printStackTrace(er);
        }
 		
 		return timeBuffer.toString();
 	}
    
 	//根据客户端类型标识返回客户端名称
 	public static String getC(int c) {
 		String re = "";
 		// Codes 1 to 3 and 5 to 12 have names. Code 4 and any other code return the empty string.
 		switch(c) {
 		case 1:
 			re = "网页";
 			break;
 		case 2:
 			re = "IPAD";
 			break;
 		case 3:
 			re = "iPhone";
 			break;
 		case 5:
 			re = "Symbian";
 			break;
 		case 6:
 			re = "iFox";
 			break;
 		case 7:
 			re = "lePad";
 			break;
 		case 8:
 			re = "360桌 面";
 			break;
 		case 9:
 			re = "Q+";
 			break;
 		case 10:
 			re = "Android 手机";
 			break;
 		case 11:
 			re = "Android Pad";
 			break;
 		case 12:
 			re = "飞狐影音";
 			break;
 		default:
 			break;
 		}
 		
 		return re;
 	}
}
