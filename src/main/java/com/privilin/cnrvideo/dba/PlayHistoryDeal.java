/*
 * Stores and reads rows of the PlayHistory table, where each row holds playback progress fields
 * keyed by playId and grouped by tvVideoId. The constructor opens one writable database through
 * the helper and keeps it until release() closes both, so every other method has to run between
 * those two calls. Inserts first trim the table so its _id span stays small, and updates rewrite
 * the rows that match a playId. The readers map each row into a PlayHistory object, either one at
 * a time or as lists ordered by _id. All query methods share the cursor field, and each one
 * reassigns it and closes it within the same call.
 */
package com.privilin.cnrvideo.dba;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privilin.cnrvideo.model.PlayHistory;
import com.privilin.cnrvideo.util.LogUtil;

import java.util.ArrayList;

/**
 * 视频播放记录操作类
 */
public class PlayHistoryDeal {

	private Context ct;
	private CMyHelper helper;
	private SQLiteDatabase db;
	/**
	 * Shared by every query method below. Each one reassigns it and closes it before a normal
	 * return, so no open cursor is held between completed calls.
	 */
	private Cursor cursor;
	
	public int totalCount = 0;

	public PlayHistoryDeal(Context context) {
		ct = context;
		helper = new CMyHelper(ct);
		// The database is opened once here and reused by every method, so release() must be the
		// last call made on an instance.
		db = helper.getWritableDatabase();
	}
	
	public void release() {
		// Closes the database first, then the helper that opened it.
		if (db != null) {
			db.close();
		}
		if (helper != null) {
			helper.close();
		}
	}

	/**
	 * 插入播放历史
	 */
	public void InsertPlayHistory(Long playId, Long tvVideoId, int playOrder,
			int currentIndex,int currentPostion, int oldDuration,int oldMili,int isover,String playTitle,String playMp4, int zongJiShu, String subjectId) {
		// Trimming runs before the insert, so room is made before the new row arrives. "_id" is
		// passed as the null-column hack, which lets an otherwise empty set of values still
		// produce a row.
		checkTotalSum();
		ContentValues values = new ContentValues();
		values.put("playId", playId);
		values.put("tvVideoId", tvVideoId);
		values.put("playOrder", playOrder);
		values.put("currentIndex", currentIndex);
		values.put("currentPostion", currentPostion);
		values.put("oldDuration", oldDuration);
		values.put("oldMili", oldMili);
		values.put("play_title", playTitle);
		values.put("isover", isover);
		values.put("playMp4", playMp4);
		values.put("ZongJiShu", zongJiShu);
		values.put("subjectId", subjectId);
		db.insert("PlayHistory", "_id", values);
		values.clear();
	}

	/**
	 * 总数控制
	 */
	private void checkTotalSum() {
		// Bounds the table by the gap between its highest and lowest _id rather than by row count.
		// When that gap exceeds 29, only the row with the lowest _id is deleted. Example: with ids
		// 1..30 the gap is 29, so nothing is removed and the insert adds 31; on the next insert
		// 31-1=30, so id 1 is deleted. When the ids have gaps, fewer than 30 rows can already
		// trigger a delete.
		Long min_id = 0L;
		Long max_id = 0L;
		cursor = db.rawQuery("select max(_id),min(_id) from PlayHistory", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			max_id = cursor.getLong(0);
			min_id = cursor.getLong(1);
			cursor.moveToNext();
		}
		cursor.close();
		if((max_id-min_id) > 29){
			db.execSQL("delete from PlayHistory where _id=?", new Long[] { min_id });
		}
	}
	
	/**
	 * 判断是否存在数据记录
	 */
	public boolean hasPlayedVideo(Long TvVideoId) {
		// Returns true if any row has this tvVideoId. The loop visits every match, but only the
		// flag is used.
		boolean hasFlag = false;
		cursor = db.rawQuery("select _id from PlayHistory where tvVideoId = ?",
				new String[] { String.valueOf(TvVideoId) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			hasFlag = true;
			cursor.moveToNext();
		}
		cursor.close();
		return hasFlag;
	}
	
	/**
	 * 判断是否存在集数的数据记录
	 */
	public boolean hasPlayedJi(Long playId) {
		// Same check as hasPlayedVideo, but on playId, which is the key that updatePlayHistory and
		// getPlayHistory match on.
		boolean hasFlag = false;
		cursor = db.rawQuery("select _id from PlayHistory where playId = ?",
				new String[] { String.valueOf(playId) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			hasFlag = true;
			cursor.moveToNext();
		}
		cursor.close();
		return hasFlag;
	}

	/**
	 * 修改播放历史
	 */
	public void updatePlayHistory(Long playId,Long tvVideoId,int playOrder,int currentIndex,int currentPostion,int oldDuration,int oldMili,int isover ,String playTitle,String playMp4, int zongJiShu) {
		// Rewrites every row whose playId matches. subjectId is not among the values, so the
		// stored value is kept. If no row matches, nothing is written and no row is created.
		ContentValues values = new ContentValues();
		values.put("playId", playId);
		values.put("tvVideoId", tvVideoId);
		values.put("playOrder", playOrder);
		values.put("currentIndex", currentIndex);
		values.put("currentPostion", currentPostion);
		values.put("oldDuration", oldDuration);
		values.put("oldMili", oldMili);
		values.put("isover", isover);
		values.put("play_title", playTitle);
		values.put("playMp4", playMp4);
		values.put("ZongJiShu", zongJiShu);
		// playId must be non-null here because toString() is called on it, whereas the readers
		// pass their id through String.valueOf.
		db.update("PlayHistory", values, "playId=?", new String[] { playId.toString() });
		values.clear();
	}

	/**
	 * 获取指定视频的播放历史
	 */
	public PlayHistory getPlayHistory(Long playId) {
		PlayHistory ph = null;
		// Column indexes are looked up by name once, before the loop, and reused for each row.
		cursor = db.rawQuery("select * from PlayHistory where playId=?", new String[] { String.valueOf(playId) });
		int col2 = cursor.getColumnIndex("tvVideoId");
		int col3 = cursor.getColumnIndex("playOrder");
		int col4 = cursor.getColumnIndex("currentIndex");
		int col5 = cursor.getColumnIndex("currentPostion");
		int col6 = cursor.getColumnIndex("oldDuration");
		int col7 = cursor.getColumnIndex("oldMili");
		int col8 = cursor.getColumnIndex("isover");
		int col9 = cursor.getColumnIndex("play_title");
		int col10 = cursor.getColumnIndex("playMp4");
		int col11 = cursor.getColumnIndex("ZongJiShu");
		int col12 = cursor.getColumnIndex("subjectId");
		cursor.moveToFirst();
		// If several rows share the playId, each pass replaces ph, so the last row in cursor order
		// is the one returned. With no match, ph stays null.
		while (!cursor.isAfterLast()) {
			ph = new PlayHistory();
			// playId is taken from the argument rather than from the row, since the query already
			// matched on it.
			ph.setPlayId(playId);
			ph.setTvVideoId(cursor.getLong(col2));
			ph.setPlayOrder(cursor.getInt(col3));
			ph.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			ph.setCurrentIndex(cursor.getInt(col4));
			ph.setCurrentPostion(cursor.getInt(col5));
			ph.setOldDuration(cursor.getInt(col6));
			ph.setOldMili(cursor.getInt(col7));
			ph.setIsover(cursor.getInt(col8));
			ph.setPlayTitle(cursor.getString(col9));
			ph.setPlayMp4(cursor.getString(col10));
			ph.setZongJiShu(cursor.getInt(col11));
			ph.setSubjectId(cursor.getString(col12));
			cursor.moveToNext();
		}
		cursor.close();
		return ph;
	}
	
	/**
	 * 获取全部的播放历史
	 */
	public ArrayList<PlayHistory> getAllHistoryList() {
		// Rows come back in descending _id order. An empty table yields an empty list, not null.
		cursor = db.rawQuery("select * from PlayHistory order by _id desc", null);
		int col1 = cursor.getColumnIndex("playId");
		int col2 = cursor.getColumnIndex("tvVideoId");
		int col3 = cursor.getColumnIndex("playOrder");
		int col4 = cursor.getColumnIndex("currentIndex");
		int col5 = cursor.getColumnIndex("currentPostion");
		int col6 = cursor.getColumnIndex("oldDuration");
		int col7 = cursor.getColumnIndex("oldMili");
		int col8 = cursor.getColumnIndex("isover");
		int col9 = cursor.getColumnIndex("play_title");
		int col10 = cursor.getColumnIndex("playMp4");
		int col11 = cursor.getColumnIndex("ZongJiShu");
		int col12 = cursor.getColumnIndex("subjectId");
		ArrayList<PlayHistory> PlayHistoryList = new ArrayList<PlayHistory>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PlayHistory ph = new PlayHistory();
			ph.setPlayId(cursor.getLong(col1));
			ph.setTvVideoId(cursor.getLong(col2));
			ph.setPlayOrder(cursor.getInt(col3));
			ph.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			ph.setCurrentIndex(cursor.getInt(col4));
			ph.setCurrentPostion(cursor.getInt(col5));
			ph.setOldDuration(cursor.getInt(col6));
			ph.setOldMili(cursor.getInt(col7));
			ph.setIsover(cursor.getInt(col8));
			ph.setPlayTitle(cursor.getString(col9));
			ph.setPlayMp4(cursor.getString(col10));
			ph.setZongJiShu(cursor.getInt(col11));
			ph.setSubjectId(cursor.getString(col12));
			PlayHistoryList.add(ph);
			cursor.moveToNext();
		}
		cursor.close();
		return PlayHistoryList;
	}
	
	/**
	 * 获取PlayHistory列表
	 */
	public ArrayList<PlayHistory> getPlayHistoryList(Long TvVideoId) {
		// Uses the same row mapping as getAllHistoryList, but is limited to one tvVideoId and
		// returns rows in ascending _id order.
		cursor = db.rawQuery("select * from PlayHistory where tvVideoId=? order by _id asc", new String[] { String.valueOf(TvVideoId) });
		int col1 = cursor.getColumnIndex("playId");
		int col2 = cursor.getColumnIndex("tvVideoId");
		int col3 = cursor.getColumnIndex("playOrder");
		int col4 = cursor.getColumnIndex("currentIndex");
		int col5 = cursor.getColumnIndex("currentPostion");
		int col6 = cursor.getColumnIndex("oldDuration");
		int col7 = cursor.getColumnIndex("oldMili");
		int col8 = cursor.getColumnIndex("isover");
		int col9 = cursor.getColumnIndex("play_title");
		int col10 = cursor.getColumnIndex("playMp4");
		int col11 = cursor.getColumnIndex("ZongJiShu");
		int col12 = cursor.getColumnIndex("subjectId");
		ArrayList<PlayHistory> PlayHistoryList = new ArrayList<PlayHistory>();
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			PlayHistory ph = new PlayHistory();
			ph.setPlayId(cursor.getLong(col1));
			ph.setTvVideoId(cursor.getLong(col2));
			ph.setPlayOrder(cursor.getInt(col3));
			ph.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			ph.setCurrentIndex(cursor.getInt(col4));
			ph.setCurrentPostion(cursor.getInt(col5));
			ph.setOldDuration(cursor.getInt(col6));
			ph.setOldMili(cursor.getInt(col7));
			ph.setIsover(cursor.getInt(col8));
			ph.setPlayTitle(cursor.getString(col9));
			ph.setPlayMp4(cursor.getString(col10));
			ph.setZongJiShu(cursor.getInt(col11));
			ph.setSubjectId(cursor.getString(col12));
			PlayHistoryList.add(ph);
			cursor.moveToNext();
		}
		cursor.close();
		return PlayHistoryList;
	}

	/**
	 * 获取指定电视剧的最新播放历史
	 */
	public PlayHistory getLastPlayHistory(Long TvVideoId) {
		LogUtil.i("215", "tvVideoId:" + TvVideoId);
		PlayHistory ph = null;
		// Sorting by descending _id with limit 1 keeps only the row with the highest _id for this
		// tvVideoId, so the loop runs at most once. Returns null when the id has no rows.
		cursor = db.rawQuery("select * from PlayHistory where tvVideoId=? order by _id desc limit 1 offset 0", new String[] { String.valueOf(TvVideoId) });
		int col1 = cursor.getColumnIndex("playId");
		int col2 = cursor.getColumnIndex("tvVideoId");
		int col3 = cursor.getColumnIndex("playOrder");
		int col4 = cursor.getColumnIndex("currentIndex");
		int col5 = cursor.getColumnIndex("currentPostion");
		int col6 = cursor.getColumnIndex("oldDuration");
		int col7 = cursor.getColumnIndex("oldMili");
		int col8 = cursor.getColumnIndex("isover");
		int col9 = cursor.getColumnIndex("play_title");
		int col10 = cursor.getColumnIndex("playMp4");
		int col11 = cursor.getColumnIndex("ZongJiShu");
		int col12 = cursor.getColumnIndex("subjectId");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			ph = new PlayHistory();
			ph.setPlayId(cursor.getLong(col1));
			ph.setTvVideoId(cursor.getLong(col2));
			ph.setPlayOrder(cursor.getInt(col3));
			ph.setId(cursor.getInt(cursor.getColumnIndex("_id")));
			ph.setCurrentIndex(cursor.getInt(col4));
			ph.setCurrentPostion(cursor.getInt(col5));
			ph.setOldDuration(cursor.getInt(col6));
			ph.setOldMili(cursor.getInt(col7));
			ph.setIsover(cursor.getInt(col8));
			ph.setPlayTitle(cursor.getString(col9));
			ph.setPlayMp4(cursor.getString(col10));
			ph.setZongJiShu(cursor.getInt(col11));
			ph.setSubjectId(cursor.getString(col12));
			cursor.moveToNext();
		}
		cursor.close();
		return ph;
	}
}
