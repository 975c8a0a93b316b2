/*
 * Installs a home-screen launcher shortcut and decides when to prompt the user to create one,
 * keeping the prompt state in a private preferences file. isNeedCreate reads a created flag, a
 * notice flag, the last save time and a counter. saveInfo writes all four and bumps the counter.
 * createShortcut calls saveInfo(true, false) after broadcasting the install request, so later
 * checks return false.
 */
package com.privilin.cnrvideo.shortcut;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Parcelable;

import com.privilin.cnrvideo.R;

import java.util.Date;

public class Shortcut {
	/**
     * 保存快捷方式是否已经创建的key值
     */
    private final String ISCREATED = "isCreated";
    
    /**
     * 保存程序下次启动是否再创建的key值
     */
    private final String ISNOTICE = "isNotice";
    
    /**
     * 快捷按钮提醒的时间的key值
     */
    private final String TIME = "time";
    
    /**
     * 提醒创建快捷方式的提示框显示的累计次数的key值
     */
    private final String TIMES = "times";

    /**
     * 快捷按钮方式存放的文件名
     */
    private String shareName = "sohutv_shortcut";
    
    /**
     * 快捷按钮提醒的时间间隔，一个星期提醒一次
     */
    private long duration = 7 * 24 * 60 * 60 * 1000;
    
    /**
     * 提醒创建快捷方式的提示框显示的最多累计次数
     */
    private int maxTimes = 3;
    
    private Context mContext;

	public Shortcut(Context context) {
		mContext = context;
	}
    
    /**
     * 创建快捷方式的方法
     */
    public void createShortcut() {
        // Broadcasts the launcher's install action; the launcher reads the name, icon, target
        // intent and duplicate flag from the extras set below.
        Intent shortcut = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式的名称
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, mContext.getString(R.string.app_name));
        Parcelable icon = Intent.ShortcutIconResource.fromContext(mContext, R.drawable.icon);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, icon);

        shortcut.putExtra("duplicate", false); // 不允许重复创建

        // The target is the package's own launch intent with the LAUNCHER category, so tapping the
        // shortcut opens the app's main entry.
        Intent myIntent =mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
        myIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, myIntent);
        mContext.sendBroadcast(shortcut); // 发送参数设置好的隐式intent

        // 保存创建快捷按钮之后的状态
        saveInfo(true, false);   
    }
    
    /**
     * 在程序启动时调用，判断当前是否需要显示创建快捷方式的提示框
     * @return true 需要创建快捷方式 
     */
    public boolean  isNeedCreate() {
        SharedPreferences preferences = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        boolean iscreatd = preferences.getBoolean(ISCREATED, false);      
        boolean isNotice = preferences.getBoolean(ISNOTICE, true);
        // Missing values default to time 0 and count 1, so on first launch the interval test
        // passes and a prompt is due.
        long time = preferences.getLong(TIME, 0);
        int times = preferences.getInt(TIMES, 1);
        
        // The counter allows at most three prompts: it starts at 1 and each saveInfo stores one
        // more, so after three saves it reads 4 and exceeds maxTimes.
        return (!iscreatd && isNotice &&
                ((new Date().getTime() - time) >= duration) && (times <= maxTimes));
    }
    
    /**
     * 保存用户对提示框操作后的状态
     * @param isCreated 是否创建过快捷方式
     * @param isNotice 是否再次创建
     */
    public void saveInfo(boolean isCreated, boolean isNotice) {
        SharedPreferences preferences = mContext.getSharedPreferences(shareName, Context.MODE_PRIVATE);
        int times = preferences.getInt(TIMES, 1);
        
        // The stored time restarts the one-week wait, and commit writes synchronously before
        // returning.
        preferences.edit().putBoolean(ISCREATED, isCreated)
        .putBoolean(ISNOTICE, isNotice)
        .putLong(TIME, new Date().getTime())
        .putInt(TIMES, ++times)
        .commit();
    }
}
