/*
 * Opens the app's SQLite database file "cnrvideo.db" at schema version 10 and defines its tables:
 * news, collect and history lists, play history, three preload tables, two hot-word tables and a
 * download log. The public string constants are the table and column names, so other code can
 * build queries and ContentValues with the same spelling. SQLiteOpenHelper calls onCreate when the
 * file does not exist yet, and onUpgrade when the stored version is lower than VERSION. onUpgrade
 * rebuilds only some tables, chosen by the old version, and their rows are lost.
 */
package com.privilin.cnrvideo.dba;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.privilin.cnrvideo.util.LogUtil;

public class CMyHelper extends SQLiteOpenHelper {

	/** 数据库版本 */
	private static final int VERSION = 10;

	public CMyHelper(Context context){
		// A null CursorFactory means the default cursor is used.
		super(context, "cnrvideo.db", null, VERSION);
	}

	/**
	 * Every table built from these constants uses this as an INTEGER PRIMARY KEY, which aliases
	 * SQLite's rowid, so an insert without a value gets the next row id.
	 */
	public static final String ID = "_id";

	/**
	 * Runs only for a new database file. IF NOT EXISTS keeps each statement from failing if its
	 * table is already present.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// SQLite accepts any type name and gives one containing CHAR text affinity, so VERCHAR
		// columns store text.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + APP_PARTNER + "(" + ID + " INTEGER PRIMARY KEY," + PARTNER_NO + " VERCHAR)");

		// 新闻列表数据表
		db
				.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NEWS
						+ "(" + ID + " INTEGER PRIMARY KEY,"
						+ COLLECTID + " INTEGER,"
						+ TITLE + " VERCHAR,"
						+ PUBDATE + " VERCHAR,"
						+ PLAYNUM + " INTEGER,"
						+ VALUECOUNT + " INTEGER,"
						+ SMALLPIC + " VERCHAR,"

						+ MP4URL + " VERCHAR,"
						+ UPTIME + " VERCHAR,"
						+ PIC + " VERCHAR" + ")");

		// 收藏列表数据表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_COLLECT + "("
				+ ID + " INTEGER PRIMARY KEY," + COLLECTID
				+ " INTEGER," + TITLE + " VERCHAR,"
				+ COLLECTDATE + " VERCHAR," + PUBDATE + " VERCHAR,"
				+ PLAYNUM + " INTEGER," + VALUECOUNT + " INTEGER,"
				+ SMALLPIC + " VERCHAR,"

				+ MP4URL + " VERCHAR,"
				+ UPTIME + " VERCHAR,"
				+ TYPENAME + " VERCHAR,"
				+ DIRECTOR + " VERCHAR,"
				+ MAINACTOR + " VERCHAR,"
				+ TVYEAR + " INTEGER,"
				+ VCOUNT + " INTEGER,"
				+ TOTAL + " INTEGER,"
				+ DES + " VERCHAR,"
				+ VIDEOTYPE + " INTEGER,"
				+ PIC + " VERCHAR" + ")");

		// 历史列表数据表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_HISTORY + "("
				+ ID + " INTEGER PRIMARY KEY," + HISTORYID
				+ " INTEGER," + TITLE + " VERCHAR,"
				+ HISTORYDATE + " VERCHAR," + PUBDATE + " VERCHAR,"
				+ PLAYNUM + " INTEGER," + VALUECOUNT + " INTEGER,"
				+ SMALLPIC + " VERCHAR,"

				+ MP4URL + " VERCHAR,"
				+ UPTIME + " VERCHAR,"
				+ TYPENAME + " VERCHAR,"
				+ DIRECTOR + " VERCHAR,"
				+ MAINACTOR + " VERCHAR,"
				+ TVYEAR + " INTEGER,"
				+ VCOUNT + " INTEGER,"
				+ TOTAL + " INTEGER,"
				+ DES + " VERCHAR,"
				+ VIDEOTYPE + " INTEGER,"
				+ PIC + " VERCHAR" + ")");

		//播放记录表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_PLAY_HISTORY + "("
				+ ID + " INTEGER PRIMARY KEY,"
				+ TV_VIDEO_ID + " INTEGER,"
				+ PLAY_ORDER + " INTEGER,"
				+ PLAY_ID + " INTEGER,"
				+ CURRENT_INDEX + " INTEGER,"
				+ CURRENT_POSITION + " INTEGER,"
				+ OLD_DURATION + " INTEGER,"
				+ OLD_MILI + " INTEGER,"
				+ ISOVER + " INTEGER, "
				+ PLAY_TITLE + " VERCHAR, "
				+ PLAY_MP4 + " VERCHAR, "
				+ ZONG_JI_SHU + " INTEGER,"
				+ SUBJECT_ID + " VERCHAR" + ")");

		// 预加载传MP4
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_PRE_LOAD + "("
				+ ID + " INTEGER PRIMARY KEY,"
				+ LOAD_PLAY_ID + " INTEGER,"
				+ LOAD_PLAY_TITLE + " VERCHAR,"
				+ LOAD_CURRENT_DURATION + " INTEGER,"
				+ LOAD_SUM_DURATION + " INTEGER,"
				+ LOAD_CURRENT_BYTE + " INTEGER,"
				+ LOAD_SUM_BYTE + " INTEGER,"
				+ LOAD_URL + " VERCHAR,"
				+ LOAD_LOCAL_PATH + " VERCHAR,"
				+ LOAD_FINISH + " INTEGER,"
				+ LOADING + " INTEGER,"
				+ NEW_POSITION + " INTEGER" + ")");

		// 预加载小视频表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_SMALL_PRE_LOAD + "("
				+ ID + " INTEGER PRIMARY KEY,"
				+ LOAD_PLAY_ID + " INTEGER,"
				+ LOAD_PLAY_TITLE + " VERCHAR,"
				+ LOAD_CURRENT_DURATION + " INTEGER,"
				+ LOAD_SUM_DURATION + " INTEGER,"
				+ LOAD_CURRENT_BYTE + " INTEGER,"
				+ LOAD_SUM_BYTE + " INTEGER,"
				+ LOAD_URL + " VERCHAR,"
				+ LOAD_LOCAL_PATH + " VERCHAR,"
				+ LOAD_FINISH + " INTEGER,"
				+ LOADING + " INTEGER,"
				+ LOADING_URLORDER + " INTEGER,"
				+ SPLIT_TIMELENGTH + " VERCHAR,"
				+ NEW_POSITION + " INTEGER" + ")");

		// 预加载小视频URL表
		db.execSQL("CREATE TABLE IF NOT EXISTS "
				+ TB_URL_SMALL_PRE_LOAD + "("
				+ ID + " INTEGER PRIMARY KEY,"
				+ LOAD_PLAY_ID + " INTEGER,"
				+ LOAD_PLAY_TITLE + " VERCHAR,"
				+ LOAD_CURRENT_DURATION + " INTEGER,"
				+ LOAD_SUM_DURATION + " INTEGER,"
				+ LOAD_CURRENT_BYTE + " INTEGER,"
				+ LOAD_SUM_BYTE + " INTEGER,"
				+ LOAD_URL + " VERCHAR,"
				+ LOAD_LOCAL_PATH + " VERCHAR,"
				+ LOAD_FINISH + " INTEGER,"
				+ LOADING + " INTEGER,"
				+ URL_ORDER + " INTEGER" + ")");
		
		// These two hot-word tables have the same names as those in DBhelper, but they live in a
		// different file ("cnrvideo.db" rather than "cnr.db"), so their rows are separate.
		db.execSQL("CREATE TABLE IF NOT EXISTS hotwords (id integer primary key autoincrement, hotword varchar(30))");
		db.execSQL("CREATE TABLE IF NOT EXISTS hotwords1 (id integer primary key autoincrement, hotword varchar(30))");
		
	  // Columns hold a download path, a thread number and the length downloaded.
	  db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");  

	}

	/**
	 * Only the three ifs below change anything, and each rebuild is a DROP followed by a CREATE.
	 * Every row in a rebuilt table is discarded. sohuNews, sohuCollect and sohuHistory are never
	 * touched here, so an upgraded install keeps whatever columns those tables already had.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		LogUtil.i("0323", "onUpgrade db");

		// PlayHistory
		if (newVersion > oldVersion) {
			// The branches are separate ifs, not else-if, so an old version runs every branch
			// whose bound it is under. For example, oldVersion 8 rebuilds PlayHistory (8 < 10) and
			// the preload, hot-word and download-log tables (8 < 9), and keeps appPartner (8 is
			// not < 6). For oldVersion 3, all three branches run.
			if (oldVersion < 10) {
				db.execSQL("DROP TABLE IF EXISTS " + TB_PLAY_HISTORY);
				// This column list must stay identical to the one in onCreate; otherwise upgraded
				// installs and new installs end up with different PlayHistory schemas.
				db.execSQL("CREATE TABLE IF NOT EXISTS "
						+ TB_PLAY_HISTORY + "("
						+ ID + " INTEGER PRIMARY KEY,"
						+ TV_VIDEO_ID + " INTEGER,"
						+ PLAY_ORDER + " INTEGER,"
						+ PLAY_ID + " INTEGER,"
						+ CURRENT_INDEX + " INTEGER,"
						+ CURRENT_POSITION + " INTEGER,"
						+ OLD_DURATION + " INTEGER,"
						+ OLD_MILI + " INTEGER,"
						+ ISOVER + " INTEGER, "
						+ PLAY_TITLE + " VERCHAR, "
						+ PLAY_MP4 + " VERCHAR, "
						+ ZONG_JI_SHU + " INTEGER,"
						+ SUBJECT_ID + " VERCHAR" + ")");
			}
			// Only installs from version 5 or lower lose their appPartner rows.
			if (oldVersion < 6) {
				db.execSQL("DROP TABLE IF EXISTS " + APP_PARTNER);
				db.execSQL("CREATE TABLE IF NOT EXISTS " + APP_PARTNER + "(" + ID + " INTEGER PRIMARY KEY," + PARTNER_NO + " VERCHAR)");
			}
			if (oldVersion < 9) {
				// The three preload tables are dropped and recreated with the same column lists as
				// in onCreate. Any change to one of those lists has to be made in both places.
				db.execSQL("DROP TABLE IF EXISTS "+ TB_PRE_LOAD);
				db.execSQL("CREATE TABLE IF NOT EXISTS "	+ TB_PRE_LOAD + "("
						+ ID + " INTEGER PRIMARY KEY,"
						+ LOAD_PLAY_ID + " INTEGER,"
						+ LOAD_PLAY_TITLE + " VERCHAR,"
						+ LOAD_CURRENT_DURATION + " INTEGER,"
						+ LOAD_SUM_DURATION + " INTEGER,"
						+ LOAD_CURRENT_BYTE + " INTEGER,"
						+ LOAD_SUM_BYTE + " INTEGER,"
						+ LOAD_URL + " VERCHAR,"
						+ LOAD_LOCAL_PATH + " VERCHAR,"
						+ LOAD_FINISH + " INTEGER,"
						+ LOADING + " INTEGER,"
						+ NEW_POSITION + " INTEGER" + ")");
				
				db.execSQL("DROP TABLE IF EXISTS " + TB_SMALL_PRE_LOAD);
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_SMALL_PRE_LOAD + "("
						+ ID + " INTEGER PRIMARY KEY,"
						+ LOAD_PLAY_ID + " INTEGER,"
						+ LOAD_PLAY_TITLE + " VERCHAR,"
						+ LOAD_CURRENT_DURATION + " INTEGER,"
						+ LOAD_SUM_DURATION + " INTEGER,"
						+ LOAD_CURRENT_BYTE + " INTEGER,"
						+ LOAD_SUM_BYTE + " INTEGER,"
						+ LOAD_URL + " VERCHAR,"
						+ LOAD_LOCAL_PATH + " VERCHAR,"
						+ LOAD_FINISH + " INTEGER,"
						+ LOADING + " INTEGER,"
						+ LOADING_URLORDER + " INTEGER,"
						+ SPLIT_TIMELENGTH + " VERCHAR,"
						+ NEW_POSITION + " INTEGER" + ")");
				
				db.execSQL("DROP TABLE IF EXISTS " + TB_URL_SMALL_PRE_LOAD);
				db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_URL_SMALL_PRE_LOAD + "("
						+ ID + " INTEGER PRIMARY KEY,"
						+ LOAD_PLAY_ID + " INTEGER,"
						+ LOAD_PLAY_TITLE + " VERCHAR,"
						+ LOAD_CURRENT_DURATION + " INTEGER,"
						+ LOAD_SUM_DURATION + " INTEGER,"
						+ LOAD_CURRENT_BYTE + " INTEGER,"
						+ LOAD_SUM_BYTE + " INTEGER,"
						+ LOAD_URL + " VERCHAR,"
						+ LOAD_LOCAL_PATH + " VERCHAR,"
						+ LOAD_FINISH + " INTEGER,"
						+ LOADING + " INTEGER,"
						+ URL_ORDER + " INTEGER" + ")");
				
				// Dropping before creating is needed here, because CREATE ... IF NOT EXISTS alone
				// would leave the old tables and their rows in place.
				db.execSQL("DROP TABLE IF EXISTS hotwords");
				db.execSQL("DROP TABLE IF EXISTS hotwords1");
				db.execSQL("CREATE TABLE IF NOT EXISTS hotwords (id integer primary key autoincrement, hotword varchar(30))");
				db.execSQL("CREATE TABLE IF NOT EXISTS hotwords1 (id integer primary key autoincrement, hotword varchar(30))");
				// The download log is cleared along with the preload tables for installs older
				// than version 9.
				db.execSQL("DROP TABLE IF EXISTS filedownlog");
			  db.execSQL("CREATE TABLE IF NOT EXISTS filedownlog (id integer primary key autoincrement, downpath varchar(100), threadid INTEGER, downlength INTEGER)");  
			}
		}
	}

	/** 新闻选集表 */
	public static final String TB_NEWS = "sohuNews";		
	/**
	 * The column name "id" is also held by PICID and HISTORYID. In sohuNews and sohuCollect this
	 * constant names that column, next to the separate _id key.
	 */
	public static final String COLLECTID = "id";		

	/** 收藏选集表 */
	public static final String TB_COLLECT = "sohuCollect";
	/**
	 * The columns from here down to PIC are shared by sohuNews, sohuCollect and sohuHistory. Only
	 * the collect and history tables add TYPENAME through VIDEOTYPE.
	 */
	public static final String TITLE = "title";		
	public static final String COLLECTDATE = "collectDate";		
	public static final String PUBDATE = "pubDate";
	public static final String PLAYNUM = "playNum";
	public static final String VALUECOUNT = "valueCount";
	public static final String SMALLPIC = "smallPic";

	public static final String MP4URL = "mp4Url";
	public static final String UPTIME = "upTime";
	public static final String TYPENAME = "typeName";
	public static final String DIRECTOR = "director";
	public static final String MAINACTOR = "mainActor";
	public static final String TVYEAR = "tvYear";
	public static final String VCOUNT = "vcount";
	public static final String TOTAL = "total";
	public static final String DES = "des";
	public static final String VIDEOTYPE = "videoType";
	//小图的url
	public static final String PIC = "pic";
	/**
	 * Holds the same string as COLLECTID and HISTORYID. This class never uses it in a CREATE
	 * statement.
	 */
	public static final String PICID = "id";
	
	
	/** 历史选集表 */
	public static final String TB_HISTORY = "sohuHistory";
	/**
	 * In sohuHistory this "id" column takes the place that COLLECTID has in the other two list
	 * tables.
	 */
	public static final String HISTORYID = "id";
	public static final String HISTORYDATE = "historyDate";
	
	/** AppPartner */
	public static final String APP_PARTNER = "appPartner";
	public static final String PARTNER_NO = "partnerNo";

	/** 播放历史 */ 
	public static final String TB_PLAY_HISTORY = "PlayHistory";
	public static final String TV_VIDEO_ID = "tvVideoId";
	public static final String PLAY_ORDER = "playOrder";
	public static final String PLAY_ID = "playId";
	public static final String CURRENT_INDEX = "currentIndex";
	/**
	 * The value is the stored column name, as spelled here. Changing the string would fail to
	 * match existing databases unless PlayHistory is rebuilt, which onUpgrade does only for
	 * versions below 10.
	 */
	public static final String CURRENT_POSITION = "currentPostion";
	public static final String OLD_DURATION = "oldDuration";
	public static final String OLD_MILI = "oldMili";
	public static final String ISOVER = "isover";
	public static final String PLAY_TITLE = "play_title";
	public static final String PLAY_MP4 = "playMp4";
	public static final String ZONG_JI_SHU = "ZongJiShu";
	public static final String SUBJECT_ID = "subjectId";

	/** 预加载视频表 */
	public static final String TB_PRE_LOAD = "tbPreLoad";
	/**
	 * The LOAD_* columns, LOADING and NEW_POSITION are used by all three preload tables. Each
	 * table then adds its own ordering column.
	 */
	public static final String LOAD_PLAY_ID = "loadPlayId";
	public static final String LOAD_PLAY_TITLE = "loadPlayTitle";
	public static final String LOAD_CURRENT_DURATION = "loadCurrentDuration";
	public static final String LOAD_SUM_DURATION = "loadSumDuration";
	public static final String LOAD_CURRENT_BYTE = "loadCurrentByte";
	public static final String LOAD_SUM_BYTE = "loadSumByte";
	public static final String LOAD_URL = "loadUrl";
	public static final String LOAD_LOCAL_PATH = "loadLocalPath";
	public static final String LOAD_FINISH = "loadFinish";
	public static final String LOADING = "loading";
	/**
	 * Same spelling rule as CURRENT_POSITION: the string is the stored name, and it appears in
	 * tbPreLoad and tbSmallPreLoad.
	 */
	public static final String NEW_POSITION = "newPostion";
	
	/** 预加载小视频表 */
	public static final String TB_SMALL_PRE_LOAD = "tbSmallPreLoad";
	/**
	 * These two columns exist only in tbSmallPreLoad.
	 */
	public static final String LOADING_URLORDER = "loadingUrlOrder";
	public static final String SPLIT_TIMELENGTH = "splitTimeLength";
	
	/** 预加载小视频URL表 */
	public static final String TB_URL_SMALL_PRE_LOAD = "tbUrlSmallPreLoad";
	/**
	 * Exists only in tbUrlSmallPreLoad, where it replaces the NEW_POSITION column of the other
	 * preload tables.
	 */
	public static final String URL_ORDER = "urlOrder";
	
}
