/*
 * Answers fixed environment questions. isSupportTwoPlayer is hardwired to false, and mode reports
 * whether a process listing shows the monkey test tool running, but only before a fixed time
 * cutoff.
 */
package com.privilin.cnrvideo.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Date;

public class CheckUtil {
	

	
	/**
	 * 不支持双程序同时播放
	 * @return false:解码器单开
	 */
	public static boolean isSupportTwoPlayer(){
		return false;
	}

	public static boolean mode(){
	    LogUtil.i("ChangeDifinition", "mode()");
		boolean value= false;
		// Cutoff in epoch milliseconds; once the clock passes it, mode returns false without
		// running the process check.
		long lLimitDate=1322668867710L;
		Date date=new Date();
		long lGetDate=date.getTime();
		if(lGetDate<=lLimitDate){
			
			value= isTheMode();
		}
		return value;
	}
	
	private static boolean isTheMode(){
	    LogUtil.i("ChangeDifinition", "isTheMode()");
		boolean value=false;
		
		 Process process=null;
		 InputStream in = null;
		 ByteArrayOutputStream byteOutput = null;
		try {
		    // Runs the shell ps command and reads its whole output into memory in 8192-byte
		    // chunks.
		    process = Runtime.getRuntime().exec("ps");
			System.out.println("hello moto");
		    in = process.getInputStream();
			byte[] data = new byte[8192];
			int len;
			byteOutput = new ByteArrayOutputStream();
			while (true) {
				len = in.read(data);
				if (len == -1)
					break;
				byteOutput.write(data, 0, len);

			}
			byteOutput.flush();
			data = null;
			data = byteOutput.toString().getBytes();

			String code = new String(data);
			data = null;
			// A match on "com.android.commands.monkey" anywhere in the listing yields true; an
			// IOException leaves the result false.
			if (code.contains("com.android.commands.monkey")) {
				value=true;
			} else
				value=false;
			code = null;
		} catch (IOException e) {

		}finally{
			try {
				if(in!=null)
					in.close();
			} catch (IOException e) {
				
				e.printStackTrace();
			} catch (Exception e) {
			}catch(Error er){
				
			}
			if(byteOutput!=null )
				byteOutput.reset();
		}
	    LogUtil.i("ChangeDifinition", "end isTheMode():"+value);
		return value;
		
	}

}
