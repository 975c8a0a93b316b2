/*
 * Runs the home screen: after a startup delay it checks the network type, then loads a gallery
 * list and a per-category video map through DataProvider and builds the UI only once both have
 * arrived. One main-thread Handler turns results from pool threads and timers (network errors,
 * progress ticks, download-check outcomes) into UI changes. Update checks run on the HTTP pool,
 * compare dotted version strings, and can download an APK and hand it to the installer while a
 * progress dialog advances in one-percent steps. Exit goes through dialogs that inspect the
 * offline download queue on the database pool, may pause it, then finish, with delayed fallbacks
 * that finish anyway if no result is reported.
 */
package com.privilin.cnrvideo;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.privilin.cnrvideo.adapter.FocusNavigationAdapter;
import com.privilin.cnrvideo.adapter.GridViewAdapter;
import com.privilin.cnrvideo.adapter.NewImageGalleryAdapter;
import com.privilin.cnrvideo.config.Mconst;
import com.privilin.cnrvideo.customwidget.GalleryFlow;
import com.privilin.cnrvideo.dba.PreloadDeal;
import com.privilin.cnrvideo.httputil.HttpDataUtil;
import com.privilin.cnrvideo.httputil.ServerUtil;
import com.privilin.cnrvideo.httputil.StatUtil;
import com.privilin.cnrvideo.listener.BindTopbarBtnListener;
import com.privilin.cnrvideo.listener.FootBtnListener;
import com.privilin.cnrvideo.medium.DataProvider;
import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.model.User;
import com.privilin.cnrvideo.model.Version;
import com.privilin.cnrvideo.model.Video;
import com.privilin.cnrvideo.predownload.DownloadThreadManager;
import com.privilin.cnrvideo.shortcut.Shortcut;
import com.privilin.cnrvideo.util.DbThreadPoolWrap;
import com.privilin.cnrvideo.util.DialogTools;
import com.privilin.cnrvideo.util.LogUtil;
import com.privilin.cnrvideo.util.NetTools;
import com.privilin.cnrvideo.util.PhoneState;
import com.privilin.cnrvideo.util.SdCard;
import com.privilin.cnrvideo.util.ThreadPoolWrap;
import com.privilin.cnrvideo.util.httpThreadPoolWrap;
import com.privilin.cnrvideo.views.ZhuyeHorizontalsv;
import com.privilin.common.http.HttpGetResult;
import com.privilin.common.imageloader.ImageFetcher;
import com.privilin.common.imageloader.ImageWorker;
import com.privilin.common.pool.ThreadPoolManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

public class NewActivity extends Activity {

	/**
	 * Message code sent by tCheckDowning when the offline queue still has unfinished work, so the
	 * handler must ask the user before leaving.
	 */
	private static final int CHECKDOWNIF = 31;

	/**
	 * Message code meaning the activity can clear download threads and finish; sent both when
	 * nothing is unfinished and after pauseAll has stopped every entry.
	 */
	private static final int CHECKDOWNELSE = 32;

	/**
	 * Serves as both the preference key and the stored value: getXml falls back to "not_never", so
	 * a stored value equal to this constant means the user ticked the checkbox in the mobile-data
	 * prompt.
	 */
	public static final String NEVER_3G = "never";

	/**
	 * Sent by the data callbacks and by the 20-second load timeout; the handler drops both data
	 * sets so the next init reloads them, and shows the network-error layout.
	 */
	private static final int NETWORK_ERROR = 2;

	/**
	 * Dialog ids for showDialog/onCreateDialog; building LOADING_APK_DIALOG also assigns
	 * updateProgressDialog, which the progress messages act on.
	 */
	private static final int UPDATE_DIALOG = 11;
	private static final int LOADING_APK_DIALOG = 12;
	private static final int UPDATE_DIALOGForce = 13;

	/**
	 * Dialog id for the blocking "checking" dialog of a manual update check; rcheckUpdate
	 * dismisses it in its finally block on every outcome.
	 */
	private static final int CHECKING_NEW_VERSION = 64;

	/**
	 * Each message of this code adds 1 to a bar whose maximum is 100, so roughly one message is
	 * sent per downloaded percent.
	 */
	private static final int ADD_PROGRESS = 65;

	/**
	 * Sent only when the APK download fails; it closes the progress dialog.
	 */
	private static final int DISMISS_PROGRESS = 66;

	private static final int WAP_TIP_DIALOG = 67;

	/**
	 * Dialog id of the prompt shown on a mobile network; its positive button continues startup in
	 * place of the caller.
	 */
	private static final int MOBILE_TIP_DIALOG = 68;

	private static final int DISCLAIM_DIALOG = 69;

	/**
	 * Used both as a handler message code and as a dialog id: the delayed message simply shows the
	 * dialog of the same number.
	 */
	private static final int SHORTCUT = 70;

	/**
	 * Makes the mobile-data prompt appear at most once per activity instance, even though
	 * checkNetType runs again on each restart.
	 */
	private boolean hasCheckNetState = false;

	/**
	 * Limits the silent background update check to once per instance, although init runs on every
	 * restart.
	 */
	private boolean hasCheckUpdate = false;

	/**
	 * Set by pool threads when their work reports back; the delayed kill runnables read them 3
	 * seconds later and finish the activity if they are still false.
	 */
	private boolean checkDowningFinish = false;
	/**
	 * Same role as checkDowningFinish, for the pauseAll task and killProgrameIfPauseAllError.
	 */
	private boolean pauseAllFinish = false;

	/**
	 * Path of the last downloaded APK; it is persisted so the next onCreate deletes the file.
	 */
	private String currentTempFilePath = "";
	/**
	 * Replaced by the server's Content-Length before use; divided by 100 it gives the byte step
	 * between progress ticks.
	 */
	private double apkSize = 1000000;
	private ProgressDialog updateProgressDialog;
	private SharedPreferences sharePreferences;
	private SharedPreferences.Editor edit;

	private Version version = null;

	private RelativeLayout galleryLayout;

	private ImageButton imgbtnNew;
	private ImageButton imgbtnRank;
	private ImageButton imgbtnCategory;
	private ImageButton imgbtnCollect;
	private ImageButton imgbtnMore;
	private ImageButton imgbtnHistory;
	private ImageButton imgbtnLogin;
	private ImageButton imgbtnExit;
	private TextView lblNickName;

	// Label Gallary

	private GalleryFlow newImageGallery;
	private ImageWorker iWorker;
	private GridView navigationGallery;
	private TextView lblGalleryImageTitle;

	private List<Video> videoListGallery;
	private LinearLayout mulListBody;
	private Map<String, List<Video>> videoList;

	private LinearLayout linearLayListLoading;

	private LinearLayout mLoadingLinearLayout;
	private LinearLayout mCheckNetworkLayout;

	private CheckBox checkBox;
	/**
	 * A cancelled Timer can't take new tasks, so onRestart replaces this one after onStop cancels
	 * it.
	 */
	private Timer loadTimeoutTimer = new Timer();

	/**
	 * Set first in onDestroy so late data callbacks and progress messages skip touching views of a
	 * destroyed activity.
	 */
	private boolean hasdestroy = false;
	private Shortcut shortcut;
	/**
	 * Created while the activity is constructed on the main thread, so handleMessage runs there
	 * and is where pool threads and timers hand over UI work; the outer catch stops any failure
	 * from escaping the loop.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			try {
				switch (msg.what) {
				// Nulling both collections makes the readiness checks in init fail, so a later
				// init reloads both sets.
				case NETWORK_ERROR:
					try {
						if (videoListGallery != null) {
							videoListGallery.clear();
							videoListGallery = null;
						}

						if (videoList != null) {
							videoList.clear();
							videoList = null;
						}

						// The loading container stays visible, but its spinner part is hidden and
						// the error part shown.
						linearLayListLoading.setVisibility(View.VISIBLE);
						mLoadingLinearLayout.setVisibility(View.GONE);
						mCheckNetworkLayout.setVisibility(View.VISIBLE);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					break;
				case CHECKDOWNIF:
					tCheckDowningIf();
					break;
				case CHECKDOWNELSE:
					tCheckDowningElse();
					break;
				case ADD_PROGRESS:
					// The download thread may still send ticks after destruction, so they are
					// ignored once hasdestroy is set.
					if (!hasdestroy) {
						try {
							updateProgressDialog.incrementProgressBy(1);
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				case SHORTCUT:
					showDialog(SHORTCUT);
					break;
				case DISMISS_PROGRESS:
					if (!hasdestroy) {
						try {
							if (updateProgressDialog != null) {
								updateProgressDialog.dismiss();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					break;
				default:
					break;
				}
			} catch (Exception e2) {
				e2.printStackTrace();
			}

		}
	};

	/**
	 * Posted 2 seconds after a fresh onCreate; when checkNetType passes it handles a search
	 * intent, records page views, schedules removal of the welcome view and runs init, otherwise
	 * the mobile-data dialog's positive button continues startup.
	 */
	private Runnable disclaimRunnable = new Runnable() {
		@Override
		public void run() {
			if ("".equals("123")) {
				boolean isDisclaimerDialogShowed = NewActivity.this
						.getSharedPreferences("SharedPreferences",
								Context.MODE_WORLD_READABLE).getBoolean(
								"IsDisclaimerShowed", false);
				if (!isDisclaimerDialogShowed) {
					showDialog(DISCLAIM_DIALOG);
					return;
				}
			}
			if (checkNetType()) {
				processSearchIntent();
				/**
				 * 记录PV
				 */
				StatUtil.submitPV(NewActivity.this, "NewActivity");
				StatUtil.tStatRecord(NewActivity.this);

				// 删除开机欢迎界面
				handler.postDelayed(removeWelRunnable, 2000);
				// 初始化
				init();
			} 
		}
	};

	/**
	 * Marks the disclaimer as shown and then runs the same startup path as disclaimRunnable,
	 * without the page-view records.
	 */
	private DialogInterface.OnClickListener disclaimOKListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 记录免责声明已显示
			SharedPreferences preferences = NewActivity.this
					.getSharedPreferences("SharedPreferences",
							Context.MODE_WORLD_READABLE);
			preferences.edit().putBoolean("IsDisclaimerShowed", true).commit();

			if (checkNetType()) {
				processSearchIntent();
				// 删除开机欢迎界面
				handler.postDelayed(removeWelRunnable, 2000);
				// 初始化
				init();
			}

		}
	};

	/**
	 * Declining the disclaimer ends the whole process, not just this activity.
	 */
	private DialogInterface.OnClickListener disclaimCancelListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			try {
				dialog.dismiss();
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			}
			android.os.Process.killProcess(android.os.Process.myPid());
		}
	};

	/**
	 * 登出
	 */
	private Runnable rlogout = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on the ThreadPoolWrap pool after logout() has already cleared local state;
				// the server is contacted only when a non-empty passport is still stored.
				String uid = Mconst.uid;
				if (sharePreferences.getString("user_passPort", "").length() > 0) {
					HttpDataUtil.logout(sharePreferences.getString("user_passPort", ""), uid);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * 判断开机欢迎界面是否存在
	 */
	private boolean isWelExist = true;
	/**
	 * Once the welcome view is gone, isWelExist turns false, which lets onKeyDown handle back and
	 * search and lets the options menu group appear. Restarts post this again; with the view
	 * already removed, findViewById yields null, the lookup fails inside the try, and nothing
	 * changes.
	 */
	private Runnable removeWelRunnable = new Runnable() {
		@Override
		public void run() {
			try {
				View linearLayWel = findViewById(R.id.linearLayWel);
				ViewGroup parent = (ViewGroup) linearLayWel.getParent();
				parent.removeView(linearLayWel);
				isWelExist = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	/**
	 * Posted 3 seconds before tCheckDowning starts; if the pool task has not reported by then, the
	 * activity finishes anyway.
	 */
	private Runnable killProgrameIfcheckDowningError = new Runnable() {
		public void run() {
			if (checkDowningFinish == false) {
				finish();
			}
		}
	};

	/**
	 * Fallback for pauseAll: finishes the activity if the pause task has not reported within 3
	 * seconds.
	 */
	private Runnable killProgrameIfPauseAllError = new Runnable() {
		public void run() {
			if (pauseAllFinish == false) {
				finish();
			}
		}
	};

	// 在启动线程中检查更新
	private Runnable rcheckUpdateBackground = new Runnable() {
		@Override
		public void run() {
			// Silent check started by init: it shows a dialog only when a newer version exists,
			// and ignores errors and any force value other than "normal" or "force".
			try {
				if (isNewVersionExist()) {
					// "normal" offers an optional update and "force" a dialog whose only button
					// starts the download; comparison ignores case and surrounding spaces.
					if (version.getForce().trim().equalsIgnoreCase("normal")) {
						handler.post(rUpdate);
					} else if (version.getForce().trim().equalsIgnoreCase(
							"force")) {
						handler.post(rUpdateForce);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	// 界面点击检查更新
	private Runnable rcheckUpdate = new Runnable() {
		@Override
		public void run() {
			// Menu-driven check: unlike the background one it reports a missing network, a failed
			// fetch or an up-to-date app by toast, and it assigns the version field that
			// getDataSource later reads.
			try {
				// 检查网络
				if (!NetTools.checkNetworkAvalible(NewActivity.this)) {
					handler.post(rHttpError);
					return;
				}
				// 当前版本
				String currentVersion = getVersion();
				// 获取最新版本
				version = new ServerUtil()
						.getNewVersion(
								NewActivity.this,
								Mconst.APK_VERSION_URL);

				// A null Version or a missing edition counts as a network failure, not as "no
				// update".
				if (version == null || version.getEdition() == null) {
					handler.post(rHttpError);
					return;
				}

				String newVersion = version.getEdition();
				// 通过版本号判断是否需要升级
				boolean isNewVersionExist = false;
				// An empty edition string means no update; otherwise checkVersion compares it with
				// the installed versionName.
				if (null != newVersion && !"".equals(newVersion.trim())) {
					if (checkVersion(newVersion, currentVersion)) {
						isNewVersionExist = true;
					} else {
						isNewVersionExist = false;
					}
				} else {
					isNewVersionExist = false;
				}

				if (isNewVersionExist) {
					if (version.getForce().trim().equalsIgnoreCase("normal")) {
						handler.post(rUpdate);
					} else if (version.getForce().trim().equalsIgnoreCase(
							"force")) {
						handler.post(rUpdateForce);
					}
				} else {
					handler.post(rNoNewVersion);
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			} finally {
				handler.post(dissmissCheckingUpdateDlgRunnable);
			}
		}
	};

	private Runnable dissmissCheckingUpdateDlgRunnable = new Runnable() {
		@Override
		public void run() {
			// Posted from rcheckUpdate's finally block so the checking dialog closes after both
			// successful and failed checks.
			dismissDialog(CHECKING_NEW_VERSION);
		}
	};

	// 正常升级
	private Runnable rUpdate = new Runnable() {
		@Override
		public void run() {
			// Posted from pool threads so the managed dialog is shown on the main thread.
			showDialog(UPDATE_DIALOG);
		}
	};

	// 强制升级
	private Runnable rUpdateForce = new Runnable() {
		@Override
		public void run() {
			showDialog(UPDATE_DIALOGForce);
		}
	};

	// 当前为最新版本
	private Runnable rNoNewVersion = new Runnable() {
		public void run() {
			DialogTools.showToast(NewActivity.this, R.string.no_new_version);
		}
	};

	// 网络错误
	private Runnable rHttpError = new Runnable() {
		public void run() {
			DialogTools.showToast(NewActivity.this, R.string.checknetwork);
		}
	};

	/**
	 * 离线列表为空时删除本地全部缓存视频
	 */
	private Runnable rDeleteAllLocalVideoIfDataEmpty = new Runnable() {
		@Override
		public void run() {
			try {
				// Runs on the database pool from onCreate so file deletion stays off the main
				// thread; all failures, including Errors, are only logged.
				deleteAllLocalVideoIfDataEmpty();
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}

		}
	};

	/**
	 * Listener of the WAP dialog: the positive button opens system settings and finishes, the
	 * negative one just finishes.
	 */
	private DialogTools.DialogOnClickListener mWAPOnClickListerner = new DialogTools.DialogOnClickListener() {

		@Override
		public void onDialogClick(DialogInterface dialog, int whichButton,
				int source) {
			switch (source) {
			case DialogTools.SOURCE_POSITIVE:
				startActivityForResult(new Intent(
						android.provider.Settings.ACTION_SETTINGS), 0);
				finish();
				break;

			case DialogTools.SOURCE_NEGATIVE:
				// 退出
				finish();
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Positive creates the launcher shortcut; negative calls saveInfo(false, true) instead; both
	 * do nothing when shortcut is null.
	 */
	private DialogTools.DialogOnClickListener mShortCutOnClickListerner = new DialogTools.DialogOnClickListener() {

		@Override
		public void onDialogClick(DialogInterface dialog, int whichButton,
				int source) {
			switch (source) {
			case DialogTools.SOURCE_POSITIVE:
				if (shortcut != null) {
					shortcut.createShortcut();
				}
				break;

			case DialogTools.SOURCE_NEGATIVE:
				if (shortcut != null) {
					shortcut.saveInfo(false, true);
				}
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Listener of the mobile-data dialog: negative finishes the activity; positive saves the
	 * "never" choice if ticked, then schedules welcome removal and runs init, without the
	 * search-intent handling or page-view records of disclaimRunnable.
	 */
	private DialogTools.DialogOnClickListener myOnClickListerner = new DialogTools.DialogOnClickListener() {

		@Override
		public void onDialogClick(DialogInterface dialogInterface, int id,
				int source) {
			switch (source) {
			case DialogTools.SOURCE_NEGATIVE:
				// 退出
				finish();
				break;

			case DialogTools.SOURCE_POSITIVE:
				try {
					if (checkBox.isChecked()) {
						updateXml(NEVER_3G);
					}
					// The dialog holding this checkbox appears at most once per instance because
					// hasCheckNetState is set before showing it.
					checkBox = null;
					dialogInterface.dismiss();

					// 删除开机欢迎界面
					handler.postDelayed(removeWelRunnable, 2000);

					// 初始化
					init();
				} catch (Exception e) {
				}
				break;

			default:
				break;
			}

		}

	};
	
	/**
	 * Posted on the main handler from onCreate, so the activation log call runs on the main
	 * thread.
	 */
	private Runnable runActivityLog = new Runnable() {
		@Override
		public void run() {
			StatUtil.activationLog();
		}
	};

	/**
	 * Called by both data callbacks; the gallery and category rows are built only on the call
	 * where both data sets are present, while every call schedules the shortcut prompt 3 seconds
	 * later.
	 */
	private void initList() {
		if (null != videoListGallery && null != videoList) {
			linearLayListLoading.setVisibility(View.GONE);
			initGalleryLayout();
			fillGalleryData(mulListBody, videoList);
		}
		Message message = new Message();
		message.what = SHORTCUT;
		handler.sendMessageDelayed(message, 3000);
	}

	/**
	 * 填充
	 * */
	private void fillGalleryData(LinearLayout mulLayout,
			Map<String, List<Video>> list) {

		// Rows are created in this fixed order and looked up in the map by these names (news,
		// movies, TV series, variety, entertainment, fashion); map keys outside this array are
		// never shown.
		String[] typeNameList = new String[] { "新闻", "电影", "电视剧", "综艺", "娱乐",
				"时尚" };
		if (list != null && list.size() > 0) {
			for (final String typename : typeNameList) {
				View child = LayoutInflater.from(this).inflate(
						R.layout.two_mullist_item, null);
				TextView mullist_item_title = (TextView) child
						.findViewById(R.id.mullist_item_title);
				mullist_item_title.setText(typename);
				ZhuyeHorizontalsv zhuyeHorizontalsv = (ZhuyeHorizontalsv) child
						.findViewById(R.id.mullist_item_list);
				GridView gridView = (GridView) child
						.findViewById(R.id.mullist_item_grid);
				// Default row width is six item widths from the dimension resource; the wide-image
				// categories below replace these params with a fixed 978-pixel width.
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						(int) (6 * getResources().getDimension(
								R.dimen.one_mullist_item_width)),
						LinearLayout.LayoutParams.WRAP_CONTENT);
				gridView.setLayoutParams(params);
				gridView.setStretchMode(GridView.NO_STRETCH);
				gridView.setNumColumns(list.size());
				boolean horizontalImg = false;
				// News, entertainment and fashion rows use a 160-pixel-high scroller and 160-pixel
				// columns and tell the adapter to use horizontal images.
				if (typename.equals("新闻") || typename.equals("娱乐")
						|| typename.equals("时尚")) {
					LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
							LinearLayout.LayoutParams.WRAP_CONTENT, 160);
					zhuyeHorizontalsv.setLayoutParams(param);
					gridView.setColumnWidth(160);
					LinearLayout.LayoutParams para = new LinearLayout.LayoutParams(
							978, LinearLayout.LayoutParams.WRAP_CONTENT);
					gridView.setLayoutParams(para);
					horizontalImg = true;
				} else if (typename.equals("电影") || typename.equals("电视剧")) {
				} else if (typename.equals("综艺")) {
				}
				final GridViewAdapter gridViewAdapter = new GridViewAdapter(
						list.get(typename), NewActivity.this, iWorker,
						horizontalImg);
				// Routes a click by category: news, entertainment and fashion open
				// NewsDetailActivity under the key "newsVideo"; movies and variety open their own
				// detail screens under "video"; every other row, meaning TV series, opens
				// TvseriesDetailActivity. The position indexes the same list that was given to the
				// adapter.
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (typename.equalsIgnoreCase("新闻")
								|| typename.equalsIgnoreCase("娱乐")
								|| typename.equalsIgnoreCase("时尚")) {
							Intent intent = new Intent(NewActivity.this,
									NewsDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("newsVideo", list.get(
									typename).get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (typename.equalsIgnoreCase("电影")) {
							Intent intent = new Intent(NewActivity.this,
									MovieDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("video", list.get(typename)
									.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						} else if (typename.equalsIgnoreCase("综艺")) {
							Intent intent = new Intent(NewActivity.this,
									VarietyDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("video", list.get(typename)
									.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						} else {
							Intent intent = new Intent(NewActivity.this,
									TvseriesDetailActivity.class);
							Bundle bundle = new Bundle();
							bundle.putSerializable("video", list.get(typename)
									.get(position));
							intent.putExtras(bundle);
							startActivity(intent);
						}
					}
				});
				gridView.setAdapter(gridViewAdapter);
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
					}
				});
				mulLayout.addView(child);
			}
		}
	}

	/**
	 * Does nothing until the gallery list exists; the dot grid gets one item per gallery entry so
	 * each dot position matches an image position.
	 */
	private void initGalleryLayout() {
		// bulid navigationGallery
		if (videoListGallery != null) {
			navigationGallery.setAdapter(new FocusNavigationAdapter(
					videoListGallery.size()));

			newImageGallery.setAdapter(new NewImageGalleryAdapter(this,
					videoListGallery));

			final TextView lblGalleryImageTitle = this.lblGalleryImageTitle;

			newImageGallery
					.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

						@Override
						public void onItemSelected(AdapterView<?> parent,
								View view, int position, long id) {
							// Selecting an image shows its subject title and lights the dot at the
							// same position.
							if (videoListGallery != null) {
								Video video = videoListGallery.get(position);
								lblGalleryImageTitle.setText(video
										.getSubjectTitle());
								changeAdapterViewItemBackground(
										navigationGallery, position,
										R.drawable.mv_dot_light,
										R.drawable.mv_dot);
							}

						}

						@Override
						public void onNothingSelected(AdapterView<?> parent) {
						}
					});

			newImageGallery
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {

						@Override
						public void onItemClick(AdapterView<?> parent,
								View view, int position, long id) {
							// Category id picks the detail screen: movie and variety ids have
							// their own, while a null video or any other id falls through to
							// TvseriesDetailActivity.
							Video video = videoListGallery.get(position);
							if (video != null
									&& video.getCategoryId().longValue() == Mconst.CATEGORY_MOVIE) {
								Intent intent = new Intent(parent.getContext(),
										MovieDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("video", video);
								intent.putExtras(bundle);
								view.getContext().startActivity(intent);
							} else if (video != null
									&& video.getCategoryId().longValue() == Mconst.CATEGORY_VARIETY) {
								Intent intent = new Intent(parent.getContext(),
										VarietyDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("video", video);
								intent.putExtras(bundle);
								view.getContext().startActivity(intent);
							} else {
								Intent intent = new Intent(parent.getContext(),
										TvseriesDetailActivity.class);
								Bundle bundle = new Bundle();
								bundle.putSerializable("video", video);
								intent.putExtras(bundle);
								view.getContext().startActivity(intent);
							}

						}
					});
		}

	}

	/**
	 * Walks the visible children by index; for example position 2 among 5 children lights child 2
	 * and resets children 0, 1, 3 and 4.
	 */
	private void changeAdapterViewItemBackground(AdapterView<?> parent,
			int position, int selectedId, int unselectedId) {
		// 选中项与其他项使用不同背景
		int childCount = parent.getChildCount();
		for (int i = 0; i < childCount; i++) {
			View child = parent.getChildAt(i);
			if (i == position) {
				child.setBackgroundResource(selectedId);
			} else {
				child.setBackgroundResource(unselectedId);
			}
		}
	}

	/**
	 * 应该在必要的时候调用
	 * */
	private void freeAdapterViewItemBackground(AdapterView<?> parent) {
		// Called from freeAllObject during onDestroy; drops each child's background drawable and
		// tolerates a null parent or child.
		if (parent != null) {
			int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				View child = parent.getChildAt(i);
				if (child != null) {
					child.setBackgroundDrawable(null);
				}
			}
		}
	}

	/**
	 * Must run before init, which restyles these button fields; imgbtnNew is looked up but given
	 * no listener.
	 */
	private void addFootBarListener() {
		FootBtnListener footBtnListener = new FootBtnListener();
		// 获取foot按钮
		imgbtnNew = (ImageButton) findViewById(R.id.imgbtnNew);
		imgbtnRank = (ImageButton) findViewById(R.id.imgbtnRank);
		imgbtnCategory = (ImageButton) findViewById(R.id.imgbtnCategory);
		imgbtnCollect = (ImageButton) findViewById(R.id.imgbtnCollect);
		imgbtnMore = (ImageButton) findViewById(R.id.imgbtnMore);

		// 添加监听器
		imgbtnRank.setOnClickListener(footBtnListener);
		imgbtnCategory.setOnClickListener(footBtnListener);
		imgbtnCollect.setOnClickListener(footBtnListener);
		imgbtnMore.setOnClickListener(footBtnListener);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		try {
			super.onCreate(savedInstanceState);
			((SohuApplication) getApplication()).setmNewActivity(this);
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.new_main_layout);
			checkDowningFinish = false;
			pauseAllFinish = false;
			iWorker = new ImageFetcher(this, 255, 255);
			sharePreferences = getSharedPreferences("setting", MODE_PRIVATE);
			edit = sharePreferences.edit();
			String uid = sharePreferences.getString("uid", "");
			// The device id is used only when no uid is stored, and a random UUID only when the
			// device id is empty; the result is persisted so later launches reuse the same value.
			if (uid == null || uid.trim().length() == 0) {
				uid = PhoneState.getDeviceId(this);
				if (uid == null || uid.trim().length() == 0) {
					uid = UUID.randomUUID().toString();
				}

				edit.putString("uid", uid).commit();
			}
			Mconst.uid = uid;

			WindowManager windowManager = getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			Mconst.screenwidth = display.getWidth();
			Mconst.screenheight = display.getHeight();
			// When nothing is stored, the built-in Mconst value is saved; otherwise the stored
			// value overrides Mconst.
			String partnerNo = sharePreferences.getString("partnerNo", "");
			if (partnerNo == null || partnerNo.trim().length() == 0) {
				partnerNo = Mconst.partnerNo;

				edit.putString("partnerNo", partnerNo).commit();
			} else {
				Mconst.partnerNo = partnerNo;
			}

			// Rebuilds the logged-in user from preferences, defaulting each missing field to 0 or
			// an empty string.
			if (sharePreferences.getBoolean("user_login", false)) {
				User u = new User();
				u.setStatus(sharePreferences.getInt("user_status", 0));
				u.setId(sharePreferences.getLong("user_id", 0L));
				u.setPassPort(sharePreferences.getString("user_passPort", ""));
				u.setNickName(sharePreferences.getString("user_nickName", ""));
				u.setLevel(sharePreferences.getInt("user_level", 0));
				u.setScore(sharePreferences.getInt("user_score", 0));
				u.setSex(sharePreferences.getString("user_sex", ""));
				u.setBirthday(sharePreferences.getString("user_birthday", ""));
				u.setMobile(sharePreferences.getString("user_mobile", ""));
				u.setMail(sharePreferences.getString("user_mail", ""));
				u.setSmallPhoto(sharePreferences
						.getString("user_smallPhoto", ""));
				Mconst.user = u;
			}

			// delete cache temp file
			currentTempFilePath = sharePreferences.getString(
					"currentTempFilePath", "");
			// Deletes APK files left by earlier updates; paths are read under four separate keys
			// and each empty path is skipped.
			if (null != currentTempFilePath && currentTempFilePath.length() > 0) {
				delFile(currentTempFilePath);
			}
			
			String currentTempFilePathXinwen = sharePreferences.getString("currentTempFilePathXinwen", "");
			if (null != currentTempFilePathXinwen && currentTempFilePathXinwen.length() > 0) {
				delFile(currentTempFilePathXinwen);
			}
			
			String currentTempFilePathYule = sharePreferences.getString("currentTempFilePathYule", "");
			if (null != currentTempFilePathYule && currentTempFilePathYule.length() > 0) {
				delFile(currentTempFilePathYule);
			}
			
			String currentTempFilePathDapeng = sharePreferences.getString("currentTempFilePathDapeng", "");
			if (null != currentTempFilePathDapeng && currentTempFilePathDapeng.length() > 0) {
				delFile(currentTempFilePathDapeng);
			}

			galleryLayout = (RelativeLayout) findViewById(R.id.one_gallery);
			navigationGallery = (GridView) galleryLayout
					.findViewById(R.gallery.home_page_focus_navigation);
			newImageGallery = (GalleryFlow) galleryLayout
					.findViewById(R.id.newImageGallery);
			mulListBody = (LinearLayout) findViewById(R.id.one_mullist);

			lblGalleryImageTitle = (TextView) galleryLayout
					.findViewById(R.id.lblGalleryImageTitle);

			linearLayListLoading = (LinearLayout) findViewById(R.id.linearLayListLoading);
			mLoadingLinearLayout = (LinearLayout) findViewById(R.layout.linearLayListLoading);
			mCheckNetworkLayout = (LinearLayout) findViewById(R.layout.checknetwork_error);
			lblNickName = (TextView) findViewById(R.id.lblNickName);
			imgbtnLogin = (ImageButton) findViewById(R.id.imgbtnLogin);
			imgbtnExit = (ImageButton) findViewById(R.id.imgbtnExit);
			imgbtnLogin.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					startActivity(new Intent(NewActivity.this, LoginActivity.class));
				}
			});
			imgbtnExit.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					logout();
				}
			});
			shortcut = new Shortcut(this);

			/**
			 * 绑定一级模块内topbar按钮事件
			 */
			BindTopbarBtnListener.bindAllBtnListener(this);

			// 底部按钮事件
			addFootBarListener();

			// A recreated activity skips the 2-second disclaimer delay and goes straight to the
			// network check and init.
			if (null != savedInstanceState) {
				if (checkNetType()) {
					// 删除开机欢迎界面
					handler.postDelayed(removeWelRunnable, 2000);
					// 初始化
					init();
				} 
			} else {
				// 延迟执行启动流程
				handler.postDelayed(disclaimRunnable, 2000);
			}

			handler.post(runActivityLog);

			// Removes cached video files off the main thread when the offline list is empty.
			DbThreadPoolWrap.getThreadPool().executeTask(
					rDeleteAllLocalVideoIfDataEmpty);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * dismissDialog throws when the id was never shown; that case is only logged here.
	 */
	private void safeDissmisDialog(int dialog) {
		try {
			dismissDialog(dialog);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRestart() {
		// onStop cancelled the load timeout's timer; init schedules on a new one
		loadTimeoutTimer = new Timer();
		// Coming back to the activity reruns the network check and init; init reloads only
		// whichever data set is still missing.
		if (checkNetType()) {
			// 删除开机欢迎界面
			handler.postDelayed(removeWelRunnable, 2000);
			// 初始化
			init();
		}
		super.onRestart();
	}

	private void processSearchIntent() {
		// After 1 second, a launch through the custom BROWSE action is forwarded to SearchActivity
		// with its artist, album and track extras; setIntent(null) makes later runs return early.
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				Intent intent = NewActivity.this.getIntent();
				if (intent == null) {
					return;
				}

				String action = intent.getAction();
				if ("com.motoblur.musicvideo.android.intent.BROWSE"
						.equals(action)) {
					Intent searchIntent = new Intent(NewActivity.this,
							SearchActivity.class);
					searchIntent
							.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
									| Intent.FLAG_ACTIVITY_SINGLE_TOP);
					searchIntent.putExtra("artist",
							intent.getCharSequenceExtra("artist"));
					searchIntent.putExtra("album",
							intent.getCharSequenceExtra("album"));
					searchIntent.putExtra("track",
							intent.getCharSequenceExtra("track"));
					NewActivity.this.startActivity(searchIntent);
					NewActivity.this.setIntent(null);
				}
			}

		}, 1000);
	}

	/**
	 * 初始化界面与数据
	 * */
	private void init() {
		// Starts the update check once, requests whichever data set is missing, and arms a
		// 20-second timeout; with no network it shows the error layout instead. Footer and top-bar
		// styling are then applied according to login state.
		try {
			// 检查更新
			if (!hasCheckUpdate) {
				checkUpdate();
				hasCheckUpdate = true;
			}

			// 数据
			boolean isVideoListReady = false;
			boolean isVideoListGalleryReady = false;

			if (videoList != null && videoList.size() > 0) {
				isVideoListReady = true;
			}

			if (videoListGallery != null && videoListGallery.size() != 0) {
				isVideoListGalleryReady = true;
			}

			if (!isVideoListReady || !isVideoListGalleryReady) {
				if (NetTools.checkNetworkAvalible(NewActivity.this)) {
					linearLayListLoading.setVisibility(View.VISIBLE);
					mLoadingLinearLayout.setVisibility(View.VISIBLE);
					mCheckNetworkLayout.setVisibility(View.GONE);
					if (!isVideoListReady) {
						loadVideoList();
					}
					if (!isVideoListGalleryReady) {
						loadImageGallery();
					}

					// TimerTask runs on the Timer's own thread, so it only posts NETWORK_ERROR; if
					// either set is still null or empty after 20 seconds, the error layout
					// replaces the spinner.
					loadTimeoutTimer.schedule(new TimerTask() {
						@Override
						public void run() {
							if (videoListGallery == null
									|| videoListGallery.size() == 0
									|| videoList == null
									|| videoList.size() == 0) {
								NewActivity.this.handler
										.sendEmptyMessage(NETWORK_ERROR);
							}
						}
					}, 20000);
				} else {
					// The toast is shown only while the welcome view still exists; on a later
					// restart only the error layout changes.
					View welLayout = findViewById(R.id.linearLayWel);
					if (welLayout != null) {
						Toast.makeText(NewActivity.this, R.string.checknetwork,
								Toast.LENGTH_SHORT).show();
					}
					linearLayListLoading.setVisibility(View.VISIBLE);
					mLoadingLinearLayout.setVisibility(View.GONE);
					mCheckNetworkLayout.setVisibility(View.VISIBLE);
				}

			}

			imgbtnNew.setBackgroundResource(R.drawable.new_hover2);
			imgbtnRank.setBackgroundResource(R.drawable.rank_bg);
			imgbtnCategory.setBackgroundResource(R.drawable.topic_bg);
			imgbtnCollect.setBackgroundResource(R.drawable.preload_bg);
			imgbtnMore.setBackgroundResource(R.drawable.btn_bottom_my_bg);

			imgbtnHistory = (ImageButton) findViewById(R.id.imgbtnHistory);

			// Status 0 counts as logged in. Without a nickname, the greeting uses the passport's
			// text before the first "@"; for example an "@" at index 5 gives the first five
			// characters, and an "@" at index 0 or none at all leaves the label unchanged.
			if (Mconst.user != null
					&& Mconst.user.getStatus().intValue() == 0) {
				if (Mconst.user.getNickName() != null) {
					lblNickName.setText("Hi，" + Mconst.user.getNickName());
				} else {
					if (Mconst.user.getPassPort() != null
							&& Mconst.user.getPassPort().indexOf("@") > 0) {
						lblNickName.setText("Hi，"
								+ Mconst.user.getPassPort().substring(0,
										Mconst.user.getPassPort().indexOf("@")));
					}
				}
				lblNickName.setVisibility(View.VISIBLE);
				imgbtnLogin.setVisibility(View.GONE);
				imgbtnExit.setVisibility(View.VISIBLE);
				imgbtnHistory.setBackgroundResource(R.drawable.btn_historycloud_bg);
			} else {
				lblNickName.setVisibility(View.GONE);
				imgbtnExit.setVisibility(View.GONE);
				imgbtnLogin.setVisibility(View.VISIBLE);
				imgbtnHistory
						.setBackgroundResource(R.drawable.btn_history_bg_over);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns false only when it has just shown the mobile-data dialog, which then drives startup;
	 * a WAP connection, Wi-Fi, no network or an already-asked state all return true. Exceptions
	 * also yield true.
	 */
	private boolean checkNetType() {
		boolean isright = true;
		try {
			// Closes any mobile-data dialog still showing, so only one copy is open.
			safeDissmisDialog(MOBILE_TIP_DIALOG);
			ConnectivityManager connMgr = (ConnectivityManager) this
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
			if (networkInfo != null && networkInfo.isAvailable()) {
				String extraInfo = networkInfo.getExtraInfo();
				// An active network whose extra info contains "wap" skips the mobile-data prompt
				// entirely.
				if (extraInfo != null
						&& extraInfo.toLowerCase().contains("wap")) {
					return isright;
				}
			}
			if (!hasCheckNetState) {
				if (networkInfo != null
						&& networkInfo.isAvailable()
						&& networkInfo.getTypeName().toLowerCase()
								.equals("mobile")) {
					hasCheckNetState = true;
					if (getXml(NEVER_3G).equals(NEVER_3G)) {
					} else {
						showDialog(MOBILE_TIP_DIALOG);
						isright = false;
					}
				}
			}
			return isright;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isright;
	}

	/**
	 * 用户注销后进行处理
	 */
	private void logout() {
		// Local login state and buttons are reset first; the server logout then runs on a pool
		// thread using the passport still kept in preferences.
		try {
			Mconst.user = null;
			edit.putBoolean("user_login", false).commit();
			lblNickName.setVisibility(View.GONE);
			imgbtnExit.setVisibility(View.GONE);
			imgbtnLogin.setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.imgbtnHistory))
					.setBackgroundResource(R.drawable.btn_history_bg_over);
			ThreadPoolWrap.getThreadPool().executeTask(rlogout);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void loadVideoList() {
		try {
			String url = Mconst.VIDEO_MAIN;
			// Fills videoList with the category map; a null map leaves it unset, and the 20-second
			// timeout in init then reports the failure. An Exception thrown here is only logged,
			// while an Error posts NETWORK_ERROR.
			DataProvider.getInstance().getData(url,
					new DataProvider.DataListener() {
						@Override
						public void onDataReady(DataProvider.DataHolder dataHolder) {
							if (hasdestroy) {
								return;
							}
							if (dataHolder.mvideoHashMap != null) {
								videoList = dataHolder.mvideoHashMap;
								initList();
							}
						}

						@Override
						public void onNoData(int responseCode) {
							handler.sendEmptyMessage(NETWORK_ERROR);
						}
					}, DataProvider.PARSE_VIDEO);
		} catch (Exception e) {
			e.printStackTrace();
		} catch (Error e) {
			handler.sendEmptyMessage(NETWORK_ERROR);
			e.printStackTrace();
		}
	}

	public boolean checkApkExist(Context context, String packageName) {
		// Returns false for null or empty names without querying; GET_UNINSTALLED_PACKAGES also
		// matches packages uninstalled with their data kept.
		if (packageName == null || "".equals(packageName))
			return false;
		try {
			context.getPackageManager().getApplicationInfo(packageName,
					PackageManager.GET_UNINSTALLED_PACKAGES);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	private void loadImageGallery() {
		try {
			String url = Mconst.VIDEO_TV_HOME;
			// Mirror of loadVideoList for the gallery list, except that an Exception here also
			// posts NETWORK_ERROR.
			DataProvider.getInstance().getData(url,
					new DataProvider.DataListener() {
						@Override
						public void onDataReady(DataProvider.DataHolder dataHolder) {
							if (hasdestroy) {
								return;
							}
							if (dataHolder.mVideoList != null) {
								videoListGallery = dataHolder.mVideoList;
								initList();
							}
						}

						@Override
						public void onNoData(int responseCode) {
							handler.sendEmptyMessage(NETWORK_ERROR);
						}
					}, DataProvider.PARSE_VIDEO_LIST);
		} catch (Exception e) {
			handler.sendEmptyMessage(NETWORK_ERROR);
			e.printStackTrace();
		} catch (Error e) {
			handler.sendEmptyMessage(NETWORK_ERROR);
			e.printStackTrace();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent msg) {
		boolean flag = false;
		// While the welcome view is present every key is reported as handled and ignored.
		if (isWelExist) {
			flag = true;
		} else {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				// Back opens the exit dialog and returns without calling super, so the activity is
				// not finished by the key itself.
				showDialog(0);
				return flag;
			case KeyEvent.KEYCODE_SEARCH:
				// Search starts the search action, then the key still passes to super.
				final Intent intent = new Intent("com.privilin.cnrvideo.action.search");
				startActivity(intent);
				break;
			default:
				break;
			}
			flag = super.onKeyDown(keyCode, msg);
		}

		return flag;
	}

	private void tCheckDowning() {
		// Runs on the HTTP pool; the result message is sent before the flag is set, and if
		// checkDowning throws neither happens, so the 3-second fallback finishes the activity.
		Runnable t = new Runnable() {
			@Override
			public void run() {
				try {
					if (checkDowning()) {
						handler.sendEmptyMessage(CHECKDOWNIF);
						checkDowningFinish = true;
					} else {
						handler.sendEmptyMessage(CHECKDOWNELSE);
						checkDowningFinish = true;
					}
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}
			}
		};

		httpThreadPoolWrap.getThreadPool().executeTask(t);
	}

	private void tCheckDowningIf() {
		try {
			// Not cancelable and every key is swallowed, so the user must choose: "Yes" (continue
			// in background) finishes without pausing; "No" pauses all downloads with a 3-second
			// fallback.
			AlertDialog newDialog2 = new AlertDialog.Builder(this)
					.setIcon(R.drawable.icon)
					.setTitle("提示")
					.setMessage("缓存队列有任务运行,是否转入后台继续?")
					.setCancelable(false)
					.setPositiveButton("是",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									finish();
								}
							})
					.setNegativeButton("否",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									handler.postDelayed(
											killProgrameIfPauseAllError, 3000);
									pauseAll();
								}
							}).create();

			newDialog2.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode,
						KeyEvent event) {
					return true;// 消耗掉,不处理
				}
			});
			newDialog2.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void tCheckDowningElse() {
		// Clears download threads before finishing; reached both when nothing was unfinished and
		// after pauseAll.
		DownloadThreadManager.clearThread();
		finish();
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs: the framework calls this once per id and reuses the result, so a
		// returned dialog keeps its listeners and views; id 0 is the exit confirmation and null
		// means nothing to show.
		switch (id) {
		case UPDATE_DIALOG:
			try {
				return buildDialogUpdate(NewActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case UPDATE_DIALOGForce:
			try {
				return buildDialogUpdateForce(NewActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case LOADING_APK_DIALOG:
			try {
				return buildLoadingDialog(NewActivity.this);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case CHECKING_NEW_VERSION:
			try {
				ProgressDialog pdlg = new ProgressDialog(NewActivity.this);
				pdlg.setTitle(R.string.update_hint);
				pdlg.setMessage(getString(R.string.checking_new_version));
				pdlg.setCancelable(false);
				pdlg.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;// 消耗掉,不处理
					}
				});
				return pdlg;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case WAP_TIP_DIALOG:
			try {
				return DialogTools.getMessageDialog(
						NewActivity.this,
						"友好提示",
						"本程序不支持WAP模式，您可以切换到其他联网方式来使用",
						"设置", null, "退出", mWAPOnClickListerner);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case SHORTCUT:
			try {
				// Returns null when no shortcut is needed, so the delayed SHORTCUT message shows
				// nothing.
				if (shortcut != null&&shortcut.isNeedCreate()) {
					return DialogTools.getMessageDialog(
							NewActivity.this,
							"友好提示",
							"是否要创建桌面图标",
							"创建", null, "取消", mShortCutOnClickListerner);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case MOBILE_TIP_DIALOG:
			try {
				LayoutInflater inflater = getLayoutInflater();
				View view = inflater.inflate(R.layout.netinfo_dialog,
						(ViewGroup) findViewById(R.layout.netinfo_dialog));

				// The checkbox is kept in a field because myOnClickListerner reads it when the
				// positive button is pressed.
				checkBox = (CheckBox) view.findViewById(R.id.never_checkBox);
				String title = "友好提示";
				return DialogTools.dialogCustom(this, title, R.drawable.icon,
						view, "确定", null, "退出", myOnClickListerner);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case DISCLAIM_DIALOG:
			try {
				return DialogTools.buildDisclaimerDialog(NewActivity.this,
						disclaimOKListener, disclaimCancelListener);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;

		case 0:
			try {
				AlertDialog newDialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.icon)
						.setTitle(R.string.exit_content)
						.setCancelable(false)
						.setPositiveButton(R.string.exit_yes,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
										// If the download check has not reported within 3 seconds,
										// the activity finishes anyway.
										handler.postDelayed(
												killProgrameIfcheckDowningError,
												3000);
										tCheckDowning();
									}
								})
						.setNegativeButton(R.string.exit_no,
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog,
											int whichButton) {
									}
								}).create();

				newDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
					@Override
					public boolean onKey(DialogInterface dialog, int keyCode,
							KeyEvent event) {
						return true;// 消耗掉,不处理
					}
				});
				return newDialog;
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
		return null;
	}

	public void checkUpdate() {
		// Runs the silent check off the main thread; the menu's manual check removes this task if
		// it is still queued.
		httpThreadPoolWrap.getThreadPool().executeTask(rcheckUpdateBackground);
	}

	private boolean isNewVersionExist() {
		// 当前版本
		String currentVersion = getVersion();
		// 获取最新版本
		String newVersion = null;
		// Overwrites the version field as a side effect; a null result gives a null edition, which
		// checkVersion turns into false.
		version = new ServerUtil().getNewVersion(NewActivity.this,
				Mconst.APK_VERSION_URL);
		if (version != null) {
			newVersion = version.getEdition();
		}

		return checkVersion(newVersion, currentVersion);
	}

	private boolean checkVersion(String newVersion, String currentVersion) {
		// Dots are stripped and the rest compared as integers, e.g. "2.1.0" against "2.0.9" gives
		// 210 > 209, so true. A null or non-numeric string throws inside the try and yields false.
		boolean isright = false;
		try {
			String newVersionDigits = newVersion.replace(".", "");
			String currentVersionDigits = currentVersion.replace(".", "");
			if (Integer.parseInt(newVersionDigits) > Integer.parseInt(currentVersionDigits)) {
				isright = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isright;
	}

	/**
	 * 下载新版本安装包并打开安装
	 */
	private void getDataSource() {
		// Runs on the HTTP pool after an update dialog's button. A URL ending in "/app.apk" gives
		// fileNa "app" and fileEx "apk", used for the temp file name.
		try {
			String strURL = version.getUrl();
			String fileEx = strURL.substring(strURL.lastIndexOf(".") + 1,
					strURL.length()).toLowerCase();
			String fileNa = strURL.substring(strURL.lastIndexOf("/") + 1,
					strURL.lastIndexOf("."));
			URL myURL;
			InputStream is = null;
			File myTempFile = null;
			HttpURLConnection conn = null;
			FileOutputStream fos = null;
			try {
				myURL = new URL(strURL);
				conn = (HttpURLConnection) myURL.openConnection();
				conn.setConnectTimeout(5000);
				conn.connect();
				// getContentLength is -1 when the server sends no length; the step below then
				// becomes -0.01, so every read sends a tick.
				apkSize = conn.getContentLength();
				is = conn.getInputStream();
				String temp = fileNa + "." + fileEx;
				File tempfile = new File(temp);
				if (Environment.getExternalStorageState().equals(
						Environment.MEDIA_MOUNTED)) {
					// With external storage mounted, the APK goes to a temp file in the default
					// temporary directory; otherwise it goes to app-private storage through
					// openFileOutput.
					myTempFile = File.createTempFile(fileNa, "." + fileEx);
					currentTempFilePath = myTempFile.getAbsolutePath();
					fos = new FileOutputStream(myTempFile);
				} else {
					try {
						fos = getApplicationContext().openFileOutput(
								tempfile.getName(), MODE_WORLD_READABLE);
					} catch (Exception e1) {
						e1.printStackTrace();
					}
				}
				byte[] buf = new byte[10240];
				int sum = 0, len = 0;
				// 每下载约1%发送一次进度
				double percent = apkSize / 100;
				while ((len = is.read(buf)) > 0) {
					sum += len;
					if (sum > percent) {
						handler.sendEmptyMessage(ADD_PROGRESS);
						sum = 0;
					}

					fos.write(buf, 0, len);
				}

				// openFileOutput gives no File object, so the file is rebuilt from the app's files
				// directory path so the installer and later cleanup can find it.
				if (myTempFile == null) {
					String packageName = this.getApplicationContext()
							.getPackageName();
					// 拼接文件路径
					String path = "/data/data/" + packageName + "/files/"
							+ tempfile.getName();
					// 创建文件
					myTempFile = new File(path);
				}
				currentTempFilePath = myTempFile.getAbsolutePath();
				// Saving the path lets the next onCreate delete this APK.
				edit.putString("currentTempFilePath", currentTempFilePath);
				edit.commit();
				openFile(myTempFile);
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// Only failures close the progress dialog; on success the installer opens on top
				// of it.
				handler.sendEmptyMessage(DISMISS_PROGRESS);
			} finally {
				try {
					if (fos != null) {
						fos.close();
					}
				} catch (Exception e) {
				}
				try {
					if (is != null) {
						is.close();
					}
				} catch (Exception e) {
				}
				if (conn != null) {
					conn.disconnect();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	private void delFile(String strFileName) {
		// A missing file is skipped; failures are only logged.
		try {
			File myFile = new File(strFileName);
			if (myFile.exists()) {
				myFile.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void openFile(File f) {
		// Hands the file to the package installer through ACTION_VIEW with the APK MIME type;
		// NEW_TASK lets it start as its own task.
		try {
			Intent intent = new Intent();
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(android.content.Intent.ACTION_VIEW);
			intent.setDataAndType(Uri.fromFile(f),
					"application/vnd.android.package-archive");
			startActivity(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/***************************************************************************
	 *
	 * Function: 强制升级对话框(只有“确定”按钮)
	 */

	private Dialog buildDialogUpdateForce(Context context) {
		// Not cancelable and every key is swallowed, so the single button is the only way out: it
		// dismisses, shows the progress dialog, then downloads on the HTTP pool.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("有新版本");
		builder.setMessage("星河影音为您升级全新体验");
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;// 消耗掉,不处理
			}
		});
		// 这里添加一个确定按钮
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					try {
						dialog.dismiss();
					} catch (Exception e) {
					}
					// 显示对话框
					showDialog(LOADING_APK_DIALOG);

					Runnable tgetDataSource = new Runnable() {
						@Override
						public void run() {
							try {
								getDataSource();
							} catch (Exception e) {
								LogUtil.printStackTrace(e);
							} catch (Error e) {
								LogUtil.printStackTrace(e);
							}
						}
					};
					httpThreadPoolWrap.getThreadPool().executeTask(
							tgetDataSource);
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				}

			}

		});

		return builder.create();
	}

	private Dialog buildDialogUpdate(Context context) {
		// Same flow as the forced dialog but with a "No" button that closes it; here only
		// Exceptions from the download are caught, not Errors.
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("有新版本");
		builder.setMessage("是否升级？");
		builder.setCancelable(false);
		builder.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				return true;// 消耗掉,不处理
			}
		});
		// 这里添加一个确定按钮
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				try {
					dialog.dismiss();
					// 显示对话框
					showDialog(LOADING_APK_DIALOG);

					Runnable tgetDataSource = new Runnable() {
						@Override
						public void run() {
							try {
								getDataSource();
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					};
					httpThreadPoolWrap.getThreadPool().executeTask(
							tgetDataSource);
				} catch (Exception e) {
					e.printStackTrace();
				}

			}

		});
		// 这里添加一个否按钮
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		return builder.create();
	}

	/***************************************************************************
	 * Function: 自定义dialog(有进度显示的)
	 */
	public Dialog buildLoadingDialog(Context context) {
		// The managed dialog is built once, so this field stays the instance the ADD_PROGRESS and
		// DISMISS_PROGRESS messages act on; its 0..100 range matches one tick per percent.
		updateProgressDialog = new ProgressDialog(context);
		// 横向进度条
		updateProgressDialog
				.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
		// 设置最大值
		updateProgressDialog.setMax(100);

		updateProgressDialog.setProgress(0);
		// 设置 ProgressDialog 标题.
		updateProgressDialog.setTitle("正在升级");
		// 设置 ProgressDialog 提示信息.
		updateProgressDialog.setMessage("升级进度：");
		return updateProgressDialog;
	}

	/**
	 * 版本号
	 */
	private String getVersion() {
		// Returns the installed versionName, or an empty string on failure, which checkVersion
		// then treats as no update.
		String version = "";
		try {
			PackageManager pm = this.getPackageManager();
			PackageInfo pi;
			pi = pm.getPackageInfo(this.getPackageName(), 0);
			version = pi.versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return version;
	}

	/**
	 * 检查是否有下载未结束
	 */
	private boolean checkDowning() {
		// An entry is unfinished when its loading flag is 1 and either its finish flag is 0 or its
		// current bytes differ from the total, e.g. loading 1, finished 1, 500 of 800 bytes.
		// Release is called right after reading and again in finally.
		boolean hasUnfinished = false;
		PreloadDeal preloadDeal = null;
		try {
			preloadDeal = new PreloadDeal(this);
			ArrayList<Preload> preloadList = preloadDeal.getPreloadList();
			if (preloadDeal != null) {
				preloadDeal.release();
			}
			if (null != preloadList) {
				for (Preload preload : preloadList) {
					if (1 == preload.getLoading().intValue()) {
						if (preload.getLoadFinish().intValue() == 0) {
							hasUnfinished = true;
						} else if (preload.getLoadCurrentByte().intValue() != preload
								.getLoadSumByte().intValue()) {
							hasUnfinished = true;
						}
					}
				}
			}

		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		} finally {
			try {
				if (preloadDeal != null) {
					preloadDeal.release();
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
		return hasUnfinished;
	}

	/**
	 * 离线list表为空，则删除磁盘上所有视频
	 */
	private void deleteAllLocalVideoIfDataEmpty() {
		// Returns early as soon as the offline list has any row; otherwise deletes the entries
		// directly inside the external and internal video directories, without descending into
		// subdirectories.
		PreloadDeal preloadDeal = null;
		try {
			preloadDeal = new PreloadDeal(this);
			ArrayList<Preload> preloadList = preloadDeal.getPreloadList();
			if (preloadDeal != null) {
				preloadDeal.release();
			}
			if (null != preloadList && 0 != preloadList.size()) {
				return;
			}
			// 删除Sdcard目录下的全部Cache视频
			String extVideoPath = SdCard.getTestExVideoPath();
			File fsdcard_ext_video = new File(extVideoPath);
			if (fsdcard_ext_video.exists() && fsdcard_ext_video.isDirectory()) {
				for (File f : fsdcard_ext_video.listFiles()) {
					if (f.exists()) {
						f.delete();
					}
				}
			}
			// 删除内存下的全部Cache视频
			String inVideoPath = SdCard.getTestVideoPath(this);
			File finVideoPath = new File(inVideoPath);
			if (finVideoPath.exists() && finVideoPath.isDirectory()) {
				for (File f : finVideoPath.listFiles()) {
					if (f.exists()) {
						f.delete();
					}
				}
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		} finally {
			try {
				if (preloadDeal != null) {
					preloadDeal.release();
				}
			} catch (Exception e) {
				LogUtil.printStackTrace(e);
			} catch (Error e) {
				LogUtil.printStackTrace(e);
			}
		}
	}

	/**
	 * On the database pool, sets the loading flag to 0 for every entry with flag 1, ignoring
	 * per-entry failures, then sends CHECKDOWNELSE to finish; the flag is set only after that
	 * message goes out.
	 */
	private void pauseAll() {
		Runnable t = new Runnable() {
			@Override
			public void run() {
				PreloadDeal preloadDeal = null;
				try {
					preloadDeal = new PreloadDeal(NewActivity.this);
					ArrayList<Preload> preloadList = null;
					try {
						preloadList = preloadDeal.getPreloadList();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (null != preloadList) {
						for (Preload preload : preloadList) {
							if (1 == preload.getLoading().intValue()) {
								try {
									preloadDeal.updatePreloadLoading(
											preload.getLoadPlayId(), 0);
								} catch (Exception e) {
								}
							}
						}
					}
					handler.sendEmptyMessage(CHECKDOWNELSE);
					pauseAllFinish = true;
				} catch (Exception e) {
					LogUtil.printStackTrace(e);
				} catch (Error e) {
					LogUtil.printStackTrace(e);
				} finally {
					try {
						if (preloadDeal != null) {
							preloadDeal.release();
						}
					} catch (Exception e) {
						LogUtil.printStackTrace(e);
					} catch (Error e) {
						LogUtil.printStackTrace(e);
					}
				}
			}
		};
		DbThreadPoolWrap.getThreadPool().executeTask(t);
	}

	/**
	 * Writes to the default shared preferences under the NEVER_3G key, not to the "setting" file
	 * used in onCreate.
	 */
	private void updateXml(String string) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		SharedPreferences.Editor editor = sp.edit();
		editor.putString(NEVER_3G, string);
		editor.commit();
	}

	private String getXml(String key) {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// "not_never" stands in for a missing entry, so an unset preference never equals NEVER_3G.
		return sp.getString(key, "not_never");
	}

	// 选项菜单
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.menu_xml_file, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// The activity's menu group stays hidden until removeWelRunnable has removed the welcome
		// view.
		menu.setGroupVisible(R.menugroup.new_activity_menugroup,
				findViewById(R.id.linearLayWel) == null);
		return super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.menuitem.about:
			String appVersion = com.privilin.cnrvideo.util.Common.getAppVersion(NewActivity.this);
			// An empty version string is shown as "1.0".
			if (appVersion.equals("")) {
				appVersion = "1.0";
			}
			new AlertDialog.Builder(NewActivity.this)
					.setIcon(R.drawable.icon)
					.setTitle(R.string.about)
					.setPositiveButton(R.string.ok, null)
					.setMessage(
							"星河播放器\nAndroid V"
									+ appVersion
									+ "\n星河影音公司版权所有\nCopyright©2011 Example Inc All Rights Reserved")
					.show();
			break;
		case R.menuitem.checkupdate:
			// Shows the blocking dialog, removes the background check if it is still queued so the
			// two don't race on the version field, then submits the manual check.
			showDialog(CHECKING_NEW_VERSION);
			// 移除后台检查更新
			httpThreadPoolWrap.getThreadPool().removeTask(
					rcheckUpdateBackground);
			// 线程池提交任务
			httpThreadPoolWrap.getThreadPool().executeTask(rcheckUpdate);
			break;
		case R.menuitem.cancel:
			showDialog(0);
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume() {
		super.onResume();
		// The flag is static and shared with WapForbiddenActivity; it is reset after finishing so
		// later instances start normally.
		if (WapForbiddenActivity.mIsCloseWapForbiddenActivits) {
			finish();
			WapForbiddenActivity.mIsCloseWapForbiddenActivits = false;
		} else {
			if (newImageGallery != null) {
				newImageGallery.startFlow();
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		// Gallery flow runs only while resumed; onResume starts it again.
		if (newImageGallery != null) {
			newImageGallery.stopFlow();
		}
	}

	@Override
	protected void onDestroy() {
		try {
			// The flag is set before anything else so callbacks arriving during teardown already
			// skip their UI work; pending startup runnables and progress messages are removed.
			hasdestroy = true;
			handler.removeCallbacks(disclaimRunnable);
			handler.removeCallbacks(removeWelRunnable);
			handler.removeMessages(ADD_PROGRESS);
			handler.removeMessages(DISMISS_PROGRESS);
			freeAllObject();
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
		super.onDestroy();
	}

	@Override
	public void onStop() {
		super.onStop();
		// 停止加载超时检测
		loadTimeoutTimer.cancel();
	}

	@Override
	protected void finalize() throws Throwable {
		System.out.println("finalize");
		super.finalize();
	}

	private void freeAllObject() {
		// Drops queued image and string HTTP requests and releases button and dot backgrounds;
		// this assumes the button fields were assigned in onCreate and init.
		ThreadPoolManager.clearQueue(HttpGetResult.TAG_IMAGE);
		ThreadPoolManager.clearQueue(HttpGetResult.TAG_STRING);
		freeAdapterViewItemBackground(navigationGallery);
		imgbtnNew.setBackgroundDrawable(null);
		imgbtnRank.setBackgroundDrawable(null);
		imgbtnCategory.setBackgroundDrawable(null);
		imgbtnCollect.setBackgroundDrawable(null);
		imgbtnMore.setBackgroundDrawable(null);
		imgbtnHistory.setBackgroundDrawable(null);
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean flag = true;
		try {

			int keycode = event.getKeyCode();
			// Only volume, home, back, search and menu keys reach normal dispatch; every other key
			// is consumed here, so D-pad and typing keys never reach the views.
			if ( // 音量增加键
			keycode == KeyEvent.KEYCODE_VOLUME_UP ||
			// 音量减小键
					keycode == KeyEvent.KEYCODE_VOLUME_DOWN ||
					// HOME键
					keycode == KeyEvent.KEYCODE_HOME ||
					// Back键
					keycode == KeyEvent.KEYCODE_BACK ||
					// 搜索键
					keycode == KeyEvent.KEYCODE_SEARCH ||
					// 菜单键
					keycode == KeyEvent.KEYCODE_MENU) {
				flag = super.dispatchKeyEvent(event);
			} else {
				flag = true;
			}
		} catch (Exception e) {
			LogUtil.printStackTrace(e);
		} catch (Error e) {
			LogUtil.printStackTrace(e);
		}
		return flag;
	}

}
