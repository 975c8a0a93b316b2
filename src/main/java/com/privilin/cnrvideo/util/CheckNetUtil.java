/*
 * Reports whether the shared network observer's current type string equals "2"; the context
 * argument is never read.
 */
package com.privilin.cnrvideo.util;

import android.content.Context;

public class CheckNetUtil {
	
	/**
	 * 检查当前网络类型是否为"2"
	 * 
	 * @param context
	 * @return
	 */
	public static boolean checkNetState(Context context) {
        if(NetworkInfoObservable.getInstance().getNetType().equals("2")){
        	return true;
        }
		return false;
	}

}
