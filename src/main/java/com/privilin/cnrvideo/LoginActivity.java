/*
 * Collects a user name and password and checks them through HttpDataUtil.getUser on a pooled
 * worker thread. On success the returned profile is stored in the "setting" SharedPreferences and
 * in Mconst.user. The worker touches no views: it writes strLoginAlert when needed and sends one
 * of three codes to mHandler, which either toasts and finishes or shows an alert dialog. When
 * launched with the from_share extra, the activity reports RESULT_OK after login or
 * RESULT_CANCELED on back; otherwise it sets no result. Other links open registration and a
 * password-reset web page.
 */
package com.privilin.cnrvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.httputil.HttpDataUtil;
import com.privilin.cnrvideo.model.User;
import com.privilin.cnrvideo.util.DialogTools;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.NetTools;
import com.privilin.cnrvideo.util.ThreadPoolWrap;

public class LoginActivity extends WapForbiddenActivity {
	private EditText txtUser;
	private EditText txtPwd;

	private String pwd;
	/**
	 * Runs the blocking login request off the UI thread.
	 */
	private ThreadPoolWrap tp;

	/**
	 * Opened once in onCreate and reused by every login attempt; it is written only after a status
	 * of 0.
	 */
	private SharedPreferences.Editor edit;
	private String uid = null;
	/**
	 * Decides whether setReturnResult reports anything to the caller.
	 */
	private boolean isFromShare = false;

	public static final String FROM_SHARE_KEY = "from_share";
	public static final int SHARE = 1;

	protected void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.login);
			Intent intent = getIntent();
			if (intent != null) {
				isFromShare = intent.getBooleanExtra(FROM_SHARE_KEY, false);
			}
			tp = ThreadPoolWrap.getThreadPool();

			SharedPreferences settings = getSharedPreferences("setting", MODE_PRIVATE);
			edit = settings.edit();
			uid = Mconst.uid;
			txtUser = (EditText) this.findViewById(R.id.txtUser);
			txtPwd = (EditText) this.findViewById(R.id.txtPwd);

			final Button btnLogin = (Button) this.findViewById(R.id.btnLogin);
			Button btnRe = (Button) this.findViewById(R.id.btnRe);
			btnLogin.setOnClickListener(new View.OnClickListener() {

				public void onClick(View v) {
					// Checks the network first, so an offline tap shows a dialog and starts no
					// worker.
					if (!NetTools.checkNetworkAvalible(LoginActivity.this)) {
						DialogTools.buildDialog(LoginActivity.this,
								getString(R.string.checknetwork),
								getString(R.string.exit_yes)).show();
						return;
					}
					// Both fields must hold something besides whitespace; a name of three spaces
					// trims to empty and only shows the input_name_info toast.
					if (txtUser.getText().toString() != null
							&& !txtUser.getText().toString().trim().equals("")) {
						if (txtPwd.getText().toString() != null
								&& !txtPwd.getText().toString().trim()
										.equals("")) {
							Toast.makeText(LoginActivity.this, "登录中...",
									Toast.LENGTH_SHORT).show();
							Runnable t = new Runnable() {
								public void run() {
									try {
										String user = txtUser.getText()
												.toString();
										pwd = txtPwd.getText().toString();
										uid = Mconst.uid;
										User u = HttpDataUtil.getUser(user,
												pwd, uid);

										// Only status 0 leads to storing the profile; any other
										// status becomes a failure message.
										int status = u.getStatus();
										if (status == 0) {
											LogUtil.i("uid", "Mconst.uid"
													+ Mconst.uid);
											edit.putBoolean("user_login", true);
											edit.putInt("user_status", status);
											// Null Id, Level and Score are skipped, so values
											// saved by an earlier login stay in the preferences.
											if (u.getId() != null) {
												edit.putLong("user_id",
														u.getId());
											}
											String pp = u.getPassPort();
											edit.putString("user_passPort", pp);
											edit.putString("user_nickName",
													u.getNickName());
											if (u.getLevel() != null) {
												edit.putInt("user_level",
														u.getLevel());
											}
											if (u.getScore() != null) {
												edit.putInt("user_score",
														u.getScore());
											}
											edit.putString("user_sex",
													u.getSex());
											edit.putString("user_birthday",
													u.getBirthday());
											edit.putString("user_mobile",
													u.getMobile());
											edit.putString("user_mail",
													u.getMail());
											edit.putString("user_smallPhoto",
													u.getSmallPhoto());
											// Commits before publishing Mconst.user and sending
											// the success message, so the stored profile is
											// written before the screen closes.
											edit.commit();
											Mconst.user = u;
											mHandler.sendEmptyMessage(M_LOGINSUCCESS);
										} else {
											// Status 3 and 4 get specific messages; every other
											// non-zero status gets the generic one.
											if (u.getStatus() == 3) {
												strLoginAlert = "用户名或密码错误";
											} else if (u.getStatus() == 4) {
												strLoginAlert = "用户未激活，请先登录您的个人邮箱点击邮件中的激活链接";
											} else {
												strLoginAlert = "登录失败";
											}
											mHandler.sendEmptyMessage(M_LOGINFAILED);
										}
									} catch (Exception e) {
										// An Exception becomes the network-error dialog; an Error
										// is only logged and sends no message, so no dialog
										// appears.
										mHandler.sendEmptyMessage(M_UNKNOWN_ERROR);
										LogUtil.printStackTrace(e);
									} catch (Error er) {
										LogUtil.printStackTrace(er);
									}

								}
							};
							// The click returns at once; the result arrives later through
							// mHandler.
							tp.executeTask(t);
						} else {
							String tem = LoginActivity.this
									.getString(R.string.input_passwd_info);
							Toast.makeText(LoginActivity.this, tem,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						String tem = LoginActivity.this
								.getString(R.string.input_name_info);
						Toast.makeText(LoginActivity.this, tem,
								Toast.LENGTH_SHORT).show();
					}

				}
			});
			btnRe.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setAction("com.privilin.cnrvideo.action.reg");
						// With CLEAR_TOP and SINGLE_TOP, an existing registration activity in the
						// task is brought forward instead of stacking a new one.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
								| Intent.FLAG_ACTIVITY_SINGLE_TOP);
						LoginActivity.this.startActivity(intent);
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error er) {
						LogUtil.printStackTrace(er);
					}
				}
			});
			TextView lblXiugaiMima = (TextView) this
					.findViewById(R.id.lblXiugaiMima);
			lblXiugaiMima.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					try {
						Intent intent = new Intent();
						intent.setAction("android.intent.action.VIEW");
						// The reset page is opened in the stock browser activity, with Mconst.uid
						// as the uid query parameter.
						Uri CONTENT_URI_BROWSERS = Uri.parse("http://203.0.113.10:8080/VideoStore/user.cli"
								+ "?method=repass&uid=" + Mconst.uid);
						intent.setData(CONTENT_URI_BROWSERS);
						intent.setClassName("com.android.browser",
								"com.android.browser.BrowserActivity");
						LoginActivity.this.startActivity(intent);
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error er) {
						LogUtil.printStackTrace(er);
					}
				}
			});
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
	}

	/**
	 * Sets RESULT_OK, which reaches the caller only when launched with from_share, then closes.
	 */
	private void loginSuccess() {
		Toast.makeText(LoginActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
		setReturnResult(Activity.RESULT_OK);
		LoginActivity.this.finish();
	}

	/**
	 * Without from_share no result is set, so the caller gets the Activity default.
	 */
	private void setReturnResult(int resultCode) {
		if (isFromShare) {
			Intent intent = new Intent();
			setResult(resultCode, intent);
		}

	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Sets RESULT_CANCELED before super handles back, so the result is in place when the
		// activity finishes.
		if (KeyEvent.KEYCODE_BACK == keyCode) {
			setReturnResult(Activity.RESULT_CANCELED);
		}
		if (keyCode == KeyEvent.KEYCODE_SEARCH) {
			Intent intent = new Intent("com.privilin.cnrvideo.action.search");
			startActivity(intent);
		}

		return super.onKeyDown(keyCode, event);
	}

	String loginRe = "";
	/**
	 * Written by the worker and read by the handler for M_LOGINFAILED; it is always assigned
	 * before that message is sent.
	 */
	private String strLoginAlert = "登录失败";

	private static final int M_LOGINSUCCESS = 1;
	private static final int M_LOGINFAILED = 2;
	private static final int M_UNKNOWN_ERROR = 3;
	Bitmap bm = null;
	/**
	 * Created during activity construction, so its messages run on the UI thread where toasts and
	 * dialogs can be shown.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case M_LOGINSUCCESS:
				loginSuccess();
				break;
			case M_LOGINFAILED:
				alertDialog(strLoginAlert);
				break;
			case M_UNKNOWN_ERROR:
				alertDialog("网络异常,请重试！");
				break;
			}
		}

	};

	/**
	 * Builds a new one-button dialog each call; the button only dismisses it.
	 */
	private void alertDialog(String msg) {
		try {
			AlertDialog.Builder b = new AlertDialog.Builder(this);
			b.setMessage(msg);
			b.setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					try {
						dialog.dismiss();
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					}
				}
			});
			AlertDialog alert = b.create();
			alert.show();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error er) {
			LogUtil.printStackTrace(er);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		try {

			// The menu key is reported as handled and never dispatched; if dispatching throws, the
			// event is also reported as handled.
			return (event.getKeyCode() == KeyEvent.KEYCODE_MENU) ? true : super
					.dispatchKeyEvent(event);
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}

		return true;
	}
}
