/*
 * Decodes bitmaps and controls access to the external player package. installApk only checks that
 * the package is present and warns the user when it is not. startApkService then sends an explicit
 * service intent that carries the node and content ids. Callers are expected to check before
 * starting the service.
 */
package com.privilin.cnrvideo.util;

import java.io.InputStream;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Bitmap helpers and the gate to the player plug-in. The plug-in is an outside app (package
 * PLAYER_PACKAGE): it plays paid items and live channels and answers with the broadcast
 * "com.cmv.sdk.AppactReceive" (extra "Cmv_ErrorCode").
 */
public class Tools {
	/** 播放插件的包名 */
	public static final String PLAYER_PACKAGE = "com.cmv.sdk";
	/** 播放插件的服务 */
	private static final String PLAYER_SERVICE_ACTION = PLAYER_PACKAGE + ".AppactService";

	/** Decodes a stream in RGB_565 to halve the memory of the picture. */
	public static Bitmap readBitMap(InputStream is) {
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		// Returns null when the stream cannot be decoded. The stream is not closed here, so the
		// caller keeps ownership of it.
		return BitmapFactory.decodeStream(is, null, opt);
	}

	public static Bitmap getBitmapFromResources(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}

	/**
	 * 检查播放插件是否已安装 (the package check of NewActivity.checkApkExist). When it is not,
	 * tells the user and returns false.
	 */
	public static boolean installApk(Context context) {
		try {
			// Flag 0 asks for no extra info, because only whether NameNotFoundException is thrown
			// matters.
			context.getPackageManager().getApplicationInfo(PLAYER_PACKAGE, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			// The toast is shown on whatever thread calls this, so callers are expected to be on
			// the main thread.
			DialogTools.showToast(context, "未安装播放插件(" + PLAYER_PACKAGE + ")，无法播放");
			return false;
		}
	}

	/** 启动播放插件的服务, 播放oms节目单omsNodeId中的节目omsContentId (直播时为null). */
	public static void startApkService(Context context, String omsNodeId, String omsContentId) {
		Intent intent = new Intent(PLAYER_SERVICE_ACTION);
		// setPackage makes the intent explicit, so only the player package's service receives it.
		// Recent Android versions reject implicit service intents.
		intent.setPackage(PLAYER_PACKAGE);
		intent.putExtra("omsNodeId", omsNodeId);
		// A null content id is still put as an extra, so the service sees the key with a null
		// value.
		intent.putExtra("omsContentId", omsContentId);
		context.startService(intent);
	}
}
