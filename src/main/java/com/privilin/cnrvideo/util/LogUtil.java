/*
 * Logging helpers gated by isCanLog: wrappers over Android log levels that skip a null tag or
 * message, a stack-trace printer, and an appender that writes timestamped lines to a file on
 * external storage.
 */
package com.privilin.cnrvideo.util;

import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 * 日志类功能
 */
public class LogUtil {
    private static boolean isCanLog = true;// 是否记录日志

    public static void printStackTrace(Throwable e) {

        if (isCanLog && e != null) {
            e.printStackTrace();
            // 遇到Error时结束进程
            if (e instanceof Error) {
                i("LogUtil", " tester ");
                android.os.Process.killProcess(android.os.Process.myPid());
            }
        }
    }

    public static void i(String tag, String msg) {
        if (isCanLog && tag != null && msg != null) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (isCanLog && tag != null && msg != null) {
            Log.d(tag, msg);
        }
    }

    public static void e(String tag, String msg) {
        if (isCanLog && tag != null && msg != null) {
            Log.e(tag, msg);
        }
    }

    /**
     * 文件日志
     * @param tag
     * @param msg
     */
    public static void f(String tag, String msg) {

        FileOutputStream fos = null;
        File file = null;

        // Any failure to create the folder, format the time or write is ignored, and the finally
        // block closes the stream if it was opened.
        try {
            file = new File("/mnt/sdcard/sohu/video/");
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            String time = DateUtil.getDateTime(new Date(), "[yyyy-MM-dd HH:mm:ss] ");
            // Opened in append mode, so each call adds one line ended by CR LF, encoded with the
            // platform default charset.
            fos = new FileOutputStream(file.getPath() + "/sohu_log.s", true);

            String msgs = time + msg + "\r\n";
            fos.write(msgs.getBytes());
            fos.flush();
        } catch (Exception e) {
            // 写日志失败时忽略
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    // 关闭失败时忽略
                }
            }
        }
    }
}
