/*
 * Keeps one SQLite connection open from construction until release, and runs every read and write
 * through it. It covers search words, a second word list, news items, favourites and play history.
 * The word-saving methods look for an existing row first and insert only when none is found, all
 * inside a transaction. History inserts first trim the oldest row once the span of row ids grows
 * past a limit. Existence checks and history deletion share one cursor field, so every method must
 * run after the constructor and before release.
 */
package com.privilin.cnrvideo.dba;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SQLManager {
	/**
	 * Built in the constructor; its database is reused by every method until release closes both.
	 */
	CMyHelper helper;
	SQLiteDatabase db;
	Context context;
	/**
	 * Shared by checkTotalSum, the existence checks and deleteHistory; each call reassigns it and
	 * closes it before returning, so it holds nothing usable between calls.
	 */
	Cursor cursor;
	public int totalCount = 0;

	public SQLManager(Context context) {
		this.context = context;
		helper = new CMyHelper(this.context);
		// Opening the writable database here means an open or upgrade failure is thrown from the
		// constructor rather than from a later call.
		db = helper.getWritableDatabase();
	}

	// 将数据库close掉
	public void release() {
		// The database is closed before the helper; after this, any other method that touches db
		// throws, because the connection is no longer open.
		if (db != null)
			db.close();
		if (helper != null)
			helper.close();
	}

	/*--------------------------------------------保存搜索词--------------------------------------*/
	/**
	 * 保存搜索词
	 */
	public void saveSerach(String keyword) {
		// The lookup and the insert share one transaction on the same connection, so a second save
		// of a word already stored finds the row and inserts nothing.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			values.put("hotword", keyword);
			if (findHotword(keyword) == null) {
				String sql = "insert into hotwords(hotword)  values(?)";
				db.execSQL(sql, new Object[] { keyword });
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	/**
	 * 清空热词数据
	 */
	public void removeAllHotwords() {
		db.delete("hotwords", null, null);
	}

	/**
	 * 查找关键词是否存在
	 */
	public String findHotword(String keyWord) {
		// Returns the stored word when a row matches, or null when none matches or the query
		// throws, since exceptions are printed and swallowed; String.valueOf turns a null keyword
		// into the text "null".
		Cursor cor = null;
		String word = null;
		try {
			String sql = "SELECT * FROM hotwords WHERE hotword=?";
			cor = db.rawQuery(sql, new String[] { String.valueOf(keyWord) });
			if (cor.moveToFirst()) {
				// 存在关键词
				word = cor.getString(cor.getColumnIndex("hotword"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cor != null) {
				cor.close();
			}
		}
		return word;
	}

	/**
	 * 获取热词集合
	 */
	public List<String> getHotWords() {
		List<String> list = new ArrayList<String>();
		String sql = "SELECT * FROM hotwords";
		// Rows come back in SQLite's scan order; an empty table gives an empty list, never null.
		Cursor cor = db.rawQuery(sql, null);
		while (cor.moveToNext()) {
			String hotword = cor.getString(cor.getColumnIndex("hotword"));
			list.add(hotword);
		}
		if (cor != null) {
			cor.close();
		}
		return list;
	}

	public void saveHotWords(ArrayList<String> list) {

		// One transaction covers the whole list: a word repeated in the list is inserted once,
		// because its later lookup on this same connection sees the row written earlier, and an
		// exception before setTransactionSuccessful rolls back every insert of the call.
		db.beginTransaction();
		try {
			ContentValues values = new ContentValues();
			for (int i = 0; i < list.size(); i++) {
				values.put("hotword", list.get(i));
				if (findHotword1(list.get(i)) == null) {
					String sql = "insert into hotwords1(hotword)  values(?)";
					db.execSQL(sql, new Object[] { list.get(i) });
				}
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
		}
	}

	public String findHotword1(String keyWord) {
		Cursor cor = null;
		String word = null;
		try {
			String sql = "SELECT * FROM hotwords1 WHERE hotword=?";
			cor = db.rawQuery(sql, new String[] { String.valueOf(keyWord) });
			if (cor.moveToFirst()) {
				// 存在关键词
				word = cor.getString(cor.getColumnIndex("hotword"));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (cor != null) {
				cor.close();
			}
		}
		return word;
	}

	public ArrayList<String> getHotWords1() {
		ArrayList<String> list = new ArrayList<String>();
		String sql = "SELECT * FROM hotwords1";
		Cursor cor = db.rawQuery(sql, null);
		while (cor.moveToNext()) {
			String hotword = cor.getString(cor.getColumnIndex("hotword"));
			list.add(hotword);
		}
		if (cor != null) {
			cor.close();
		}
		return list;
	}

	public void removeAllHotwords1() {
		db.delete("hotwords1", null, null);
	}

	/*--------------------------------------------保存搜狐视频的新闻--------------------------------------*/
	public void InsertNews(Long id, String title, String smallPic, String pubDate, String upTime, String mp4Url, int playNum, Long valueCount) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("title", title);
		values.put("smallPic", smallPic);
		values.put("pubDate", pubDate);
		values.put("upTime", upTime);
		values.put("mp4Url", mp4Url);
		values.put("playNum", playNum);
		values.put("valueCount", valueCount);
		// Passing "_id" as the null-column hack lets the insert go through even if every value
		// were null; the row id that insert returns is not used.
		db.insert("sohuNews", "_id", values);
		values.clear();
	}

	/*--------------------------------------------保存搜狐的收藏--------------------------------------*/
	public void InsertCollect(Long id, String collectDate, String title, String smallPic, String pubDate, String upTime, String mp4Url,
			int playNum, Long valueCount, String typeName, String director, String mainActor, int tvYear, int vcount, int total, String des,
			int videoType, String pic) {
		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("collectDate", collectDate);
		values.put("title", title);
		values.put("smallPic", smallPic);
		values.put("pubDate", pubDate);
		values.put("upTime", upTime);
		values.put("mp4Url", mp4Url);
		values.put("playNum", playNum);
		values.put("valueCount", valueCount);
		values.put("typeName", typeName);
		values.put("director", director);
		values.put("mainActor", mainActor);
		values.put("tvYear", tvYear);
		values.put("vcount", vcount);
		values.put("total", total);
		values.put("des", des);
		values.put("videoType", videoType);
		values.put("pic", pic);
		db.insert("sohuCollect", "_id", values);
		values.clear();
	}

	/*--------------------------------------------保存搜狐的播放历史--------------------------------------*/
	public void InsertHistory(Long id, String historyDate, String title, String smallPic, String pubDate, String upTime, String mp4Url,
			int playNum, Long valueCount, String typeName, String director, String mainActor, int tvYear, int vcount, int total, String des,
			int videoType, String pic) {

		// Trimming runs before the insert, so it measures the table as it was without the new row.
		checkTotalSum();// 数据库检查

		ContentValues values = new ContentValues();
		values.put("id", id);
		values.put("historyDate", historyDate);
		values.put("title", title);
		values.put("smallPic", smallPic);
		values.put("pubDate", pubDate);
		values.put("upTime", upTime);
		values.put("mp4Url", mp4Url);
		values.put("playNum", playNum);
		values.put("valueCount", valueCount);
		values.put("typeName", typeName);
		values.put("director", director);
		values.put("mainActor", mainActor);
		values.put("tvYear", tvYear);
		values.put("vcount", vcount);
		values.put("total", total);
		values.put("des", des);
		values.put("videoType", videoType);
		values.put("pic", pic);
		db.insert("sohuHistory", "_id", values);
		values.clear();
	}

	/**
	 * 检查下数据库中数据
	 */
	private void checkTotalSum() {
		Long max_id = (long) 0;
		Long min_id = (long) 0;
		// An aggregate query always returns exactly one row, even on an empty table, so the loop
		// body runs once.
		cursor = db.rawQuery("select max(_id),min(_id) from sohuHistory", null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			max_id = cursor.getLong(0);
			min_id = cursor.getLong(1);
			cursor.moveToNext();
		}
		cursor.close();
		// This tests the span of _id values, not the row count: with ids 5 to 35 the span is 30,
		// which is over 29, so row 5 is deleted; only one row is removed per call.
		if (max_id - min_id > 29) {
			db.execSQL("delete from sohuHistory where _id=?", new Long[] { min_id });
		}
	}

	// 查看收藏表中是否有了相同的ID
	public boolean isCollect(Long id) {
		boolean isExist = false;
		// Any row with this id sets the flag to true; the id is placed into the SQL text directly
		// rather than bound.
		cursor = db.rawQuery("select id from sohuCollect where id = " + id, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			isExist = true;
			cursor.moveToNext();
		}
		cursor.close();
		return isExist;
	}

	// 查看历史表中是否有了相同的ID
	public boolean isHistory(Long id) {
		boolean isExist = false;
		cursor = db.rawQuery("select id from sohuHistory where id = " + id, null);
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			isExist = true;
			cursor.moveToNext();
		}
		cursor.close();
		return isExist;
	}

	// 查看历史表中是否有了相同的Title
	public boolean isHistory(String title) {
		boolean isExist = false;
		// Unlike the id checks, the title is bound as a parameter, so quotes inside a title do not
		// change the statement.
		cursor = db.rawQuery("select id from sohuHistory where title = ?", new String[] { String.valueOf(title) });
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			isExist = true;
			cursor.moveToNext();
		}
		cursor.close();
		return isExist;
	}

	// 从收藏表中删除某条数据
	public void deleteCollect(Long collectId) {
		// Deletes every favourite row that carries this id, not just one.
		db.delete("sohuCollect", "id=" + collectId, null);
	}

	// 从历史表中删除某条数据
	public void deleteHistory(Long historyId) {
		db.delete("sohuHistory", "id=" + historyId, null);
	}

	// 从历史表中删除所有的数据
	public void deleteHistory() {
		// Clears history one delete per id read from this cursor; an empty table skips the loop
		// and deletes nothing.
		cursor = db.rawQuery("select id from sohuHistory", null);
		int idIndex = cursor.getColumnIndexOrThrow("id");
		cursor.moveToFirst();
		while (!cursor.isAfterLast()) {
			db.delete("sohuHistory", "id=" + cursor.getInt(idIndex), null);
			cursor.moveToNext();
		}
		cursor.close();
	}

}
