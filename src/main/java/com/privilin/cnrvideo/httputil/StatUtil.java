/*
 * Sends usage statistics, feedback and share records to the server. Most methods wrap one
 * HttpDataUtil call in a Runnable and hand it to the shared thread pool, so they return at once
 * and log any Exception or Error instead of throwing. The three URL-template logs at the end call
 * HttpUtil on the caller's thread instead. tStatRecord and tStatVideo read the "muid" value in the
 * "setting" preferences, and tStatRecord is the method that first stores it.
 */
package com.privilin.cnrvideo.httputil;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import com.privilin.cnrvideo.R;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.listener.HttpResponseListener;
import com.privilin.cnrvideo.util.CheckNetUtil;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.PhoneState;
import com.privilin.cnrvideo.util.ThreadPoolWrap;

import java.text.MessageFormat;

import org.json.JSONObject;

public class StatUtil {
	/**
	 * Obtained once when the class loads and shared by every queued task.
	 */
	private static ThreadPoolWrap tp = ThreadPoolWrap.getThreadPool();

	/**
	 * 用户行为统计（当前不提交任何数据）
	 * 
	 * @param in_output_attr
	 * @param in_output_type
	 * @param out_attr
	 * @param out_type
	 */
	public static void submitVV(Context context, String in_output_attr, String in_output_type,
			Long out_attr, Long out_type, String note) {
	}

	/**
	 * 记录pv（当前不提交任何数据）
	 * 
	 * @param note
	 */
	public static void submitPV(Context context, String note) {
	}

	/**
	 * 用户注册统计
	 * 
	 * @param context
	 */
	public static void tStatRecord(final Context context) {
		// Runs on the shared pool.
		Runnable t = new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences sharePreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
					String muid = sharePreferences.getString("muid", "");
					JSONObject json = null;
					String result = "";
					// With no stored muid the call registers the device; the returned "uid"
					// becomes muid and is committed, and "" is stored again if the response lacks
					// uid.
					if (muid == null || muid.length() == 0) {
						result = HttpDataUtil.statRecord(context.getString(R.string.version_no),
								PhoneState.getSystemVersion(), Mconst.uid,
								PhoneState.getProjectModel(), muid);
						Log.e(StatUtil.class.toString(), result.toString());
						// A response that is not a JSON object throws here and is only logged, so
						// neither muid nor nativeIp changes.
						json = new JSONObject(result);
						if (json.has("uid")) {
							muid = json.getString("uid");
						}
						sharePreferences.edit().putString("muid", muid).commit();
						// Both branches refresh Mconst.nativeIp whenever the response has that
						// key.
						if (json.has("nativeIp")) {
							Mconst.nativeIp = json.getInt("nativeIp");
						}
					} 
					else {
						result = HttpDataUtil.statRecord(context.getString(R.string.version_no),
								PhoneState.getSystemVersion(), Mconst.uid,
								PhoneState.getProjectModel(), muid);
						Log.e(StatUtil.class.toString() + "==", result.toString());
						json = new JSONObject(result);
						if (json.has("nativeIp")) {
							Mconst.nativeIp = json.getInt("nativeIp");
						}
					}

				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		tp.executeTask(t);
	}

	/**
	 * 视频点播统计
	 * 
	 * @param context
	 * @param vid
	 * @param ontime
	 * @param type
	 * @param code
	 */
	public static void tStatVideo(final Context context, final Long vid, final Long ontime, final String type,
			final String code,final String subjectid) {
		Runnable t = new Runnable() {
			@Override
			public void run() {
				try {
					SharedPreferences sharePreferences = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
					String muid = sharePreferences.getString("muid", "");
					// Rounds milliseconds to the nearest second: 1499 ms gives 1999 / 1000 = 1,
					// and 1500 ms gives 2000 / 1000 = 2. A null ontime or vid throws here or
					// below, and the report is dropped.
					Long second = (ontime + 500L) / 1000L;
					Integer isnet = 1;
					// isnet is sent as "2" when CheckNetUtil.checkNetState returns true and as "1"
					// otherwise.
					if (CheckNetUtil.checkNetState(context)) {
						isnet = 2;
					}
					HttpDataUtil.statVideo(type, code, vid.toString(),subjectid, second.toString(),
							context.getString(R.string.version_no),PhoneState.getSystemVersion(), Mconst.uid,
							PhoneState.getProjectModel(), isnet.toString(), muid);

				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		tp.executeTask(t);
	}

	/**
	 * 节目评价
	 * 
	 * @param params
	 */
	public static void rateVideo(final String... params) {
		Runnable t = new Runnable() {
			@Override
			public void run() {
				try {
					HttpDataUtil.rateVideo(params);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}

			}
		};
		tp.executeTask(t);
	}

	/**
	 * 意见反馈
	 * 
	 * @param context
	 * @param telephone
	 * @param content
	 */
	public static void submitFeedback(final Context context,
			final String telephone, final String content) {
		Runnable t = new Runnable() {
			@Override
			public void run() {
				try {
					// The first argument joins system version and model with "|", and the device
					// ID is read through the passed context.
					HttpDataUtil.feedbackSave(PhoneState.getSystemVersion() + "|"
							+ PhoneState.getProjectModel(), PhoneState.getDeviceId(context),
							context.getString(R.string.version_no), telephone, content);
				} catch (Exception e) {
					e.printStackTrace();
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}

			}
		};

		tp.executeTask(t);
	}

	/**
	 * 分享记录
	 * 
	 * @param muid
	 * @param uid
	 * @param vid
	 * @param mRequestListener
	 */
	public static void submitShare(final String muid, final String uid,
			final long vid, final HttpResponseListener mRequestListener) {
		Runnable t = new Runnable() {
			@Override
			public void run() {
				try {
					// The listener goes to HttpDataUtil as is, and this call runs on a pool
					// thread.
					HttpDataUtil.shareVideo(muid, uid, vid, mRequestListener);
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		};
		tp.executeTask(t);
	}



	/**
	 * 应用激活日志
	 * 
	 */
	public static void activationLog() {
		try {
			// Unlike the pooled methods, this blocks the caller's thread for the whole request;
			// Mconst.uid fills argument {0} of the template.
			String httpurl = MessageFormat.format(Mconst.ACTIVATION_URL, Mconst.uid);
			// The response is discarded, and HttpUtil turns network failures into "", so this
			// catch mainly sees errors from formatting the pattern.
			HttpUtil.getResponseString(httpurl);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 第三方应用下载记录
	 * 
	 * @param appid
	 *            应用ID
	 * @param progress
	 */
	public static void appDownloadLog(String appid, String progress) {
		try {
			// uid, appid and progress fill arguments {0}, {1} and {2} of the template, and like
			// activationLog this blocks the calling thread.
			String httpurl = MessageFormat.format(Mconst.THIRDAPP_DOWNLOADLOG_URL, Mconst.uid, appid, progress);
			HttpUtil.getResponseString(httpurl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 节目收费日志
	 * 
	 * @param feetype
	 * @param errorcode
	 */
	public static void feelog(String feetype, String errorcode) {
		try {
			// Same pattern as appDownloadLog, with feetype and errorcode as arguments {1} and {2}.
			String httpurl = MessageFormat.format(Mconst.FEE_LOG_URL, Mconst.uid, feetype, errorcode);
			HttpUtil.getResponseString(httpurl);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
