/*
 * Reads and writes the tbPreLoad table, whose rows are keyed by loadPlayId and hold a title,
 * durations, byte progress, a URL, a local path and finish/loading flags. Either constructor opens
 * a database through the helper; if that throws, the exception is printed and db stays null. Every
 * method checks db first, so with a null db it does nothing or returns false, null or an empty
 * list. Rows are added with InsertPreLoad, changed with the update methods, and mapped back into
 * Preload objects by column position. release() closes the database and the helper.
 */
package com.privilin.cnrvideo.dba;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privilin.cnrvideo.model.Preload;
import com.privilin.cnrvideo.util.LogUtil;

import java.util.ArrayList;

/**
 * 预加载操作类
 */
public class PreloadDeal {

	private Context ct;
	private CMyHelper helper;
	private SQLiteDatabase db;

	public PreloadDeal(Context context) {
		ct = context;
		try {
			helper = new CMyHelper(ct);
			db = helper.getWritableDatabase();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public PreloadDeal(Context context, int openmode) {
		ct = context;
		try {
			helper = new CMyHelper(ct);
			// An openmode of 0 asks for a readable database; any other value asks for a writable
			// one.
			if (openmode == 0) {
				db = helper.getReadableDatabase();
			} else {
				db = helper.getWritableDatabase();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void release() {
		if (db != null) {
			db.close();
		}
		if (helper != null) {
			helper.close();
		}
	}

	/**
	 * 插入预加载
	 */
	public void InsertPreLoad(Long loadPlayId, String loadPlayTitle, int loadCurrentDuration, int loadSumDuration, int loadCurrentByte, int loadSumByte, String loadUrl, String loadLocalPath, int loadFinish,
			int loading) {
		// newPostion is not set here. It is written separately by updatePreloadNewPostion.
		if (db != null) {
			ContentValues values = new ContentValues();
			values.put("loadPlayId", loadPlayId);
			values.put("loadPlayTitle", loadPlayTitle);
			values.put("loadCurrentDuration", loadCurrentDuration);
			values.put("loadSumDuration", loadSumDuration);
			values.put("loadCurrentByte", loadCurrentByte);
			values.put("loadSumByte", loadSumByte);
			values.put("loadUrl", loadUrl);
			values.put("loadLocalPath", loadLocalPath);
			values.put("loadFinish", loadFinish);
			values.put("loading", loading);
			db.insert("tbPreLoad", "_id", values);
			values.clear();
		}
	}

	/**
	 * 判断是否存在数据记录
	 */
	public boolean hasPreload(Long loadPlayId) {
		boolean hasFlag = false;
		if (db != null) {
			Cursor cursor = db.rawQuery("select _id from tbPreLoad where loadPlayId = ?", new String[] { String.valueOf(loadPlayId) });
			// Only the row count matters, so no column is read.
			if (cursor.getCount() > 0) {
				hasFlag = true;
			}
			cursor.close();
		}
		return hasFlag;
	}

	/**
	 * 删除记录
	 */
	public void deletePreload(Long loadPlayId) {
		if (db != null) {
			// Removes every row with this loadPlayId.
			db.execSQL("delete from tbPreLoad where loadPlayId = ?", new Object[] { loadPlayId });
		}
	}
	
	/**
	 * 改变 当前字节、总字节、完成状态、加载状态
	 */
	public void updatePreload(Long loadPlayId,int loadCurrentByte,int loadSumByte,int loadFinish,int loading) {
		if (db != null) {
			// Changes every row with this loadPlayId and leaves the title, URL, path and position
			// columns as they were. If no row matches, nothing changes.
			db.execSQL("update tbPreLoad set loadCurrentByte=?,loadSumByte=?,loadFinish=?,loading=? where loadPlayId=?",
					new Object[] { loadCurrentByte,loadSumByte,loadFinish,loading,loadPlayId});
		}
	}

	/**
	 * 改变 当前字节、总字节
	 */
	public void updatePreloadLoadsize(Long loadPlayId,int loadCurrentByte,int loadSumByte) {
		if (db != null) {
			db.execSQL("update tbPreLoad set loadCurrentByte=?,loadSumByte=? where loadPlayId=?",new Object[] { loadCurrentByte,loadSumByte,loadPlayId});
		}
	}
	
	/**
	 * 改变 状态
	 */
	public void updatePreloadLoading(Long loadPlayId, int loading) {
		LogUtil.i("0622", "loadPlayId:" + loadPlayId + "loading:" + loading);
		if (db != null) {
			db.execSQL("update tbPreLoad set loading=? where loadPlayId=?",
					new Object[] { loading, loadPlayId });
		}
	}
	
	/**
	 * 改变 新位置
	 */
	public void updatePreloadNewPostion(Long loadPlayId,int newPostion) {
		if (db != null) {
			db.execSQL("update tbPreLoad set newPostion=? where loadPlayId=?",
					new Object[] { newPostion, loadPlayId });
		}
	}
	
	/**
	 * 获取预加载列表
	 */
	public ArrayList<Preload> getPreloadList() {
		ArrayList<Preload> preloadList = new ArrayList<Preload>();
		if (db != null) {
			// Columns are read by position, so this mapping depends on the table's column order:
			// _id, loadPlayId, title, current and total duration, current and total bytes, URL,
			// local path, finish, loading, newPostion. There is no ORDER BY, so the list comes
			// back in whatever order SQLite returns.
			Cursor c = db.rawQuery("select * from tbPreLoad", null);
			c.moveToFirst();
			while (!c.isAfterLast()) {
				Preload p = new Preload();
				p.set_id(c.getLong(0));
				p.setLoadPlayId(c.getLong(1));
				p.setLoadPlayTitle(c.getString(2));
				p.setLoadCurrentDuration(c.getInt(3));
				p.setLoadSumDuration(c.getInt(4));
				p.setLoadCurrentByte(c.getInt(5));
				p.setLoadSumByte(c.getInt(6));
				p.setLoadUrl(c.getString(7));
				p.setLoadLocalPath(c.getString(8));
				p.setLoadFinish(c.getInt(9));
				p.setLoading(c.getInt(10));
				p.setNewPostion(c.getInt(11));
				preloadList.add(p);
				c.moveToNext();
			}
			c.close();
			return preloadList;
		}else {
			return preloadList;
		}
	}
	
	/**
	 * 获取指定预加载
	 */
	public Preload getPreload(Long loadPlayId) {
		Preload p = null;
		if (db != null) {
			// loadPlayId must be non-null because toString() is called on it. If several rows
			// match, the last one read is returned; with none, the result is null.
			Cursor c = db.rawQuery("select * from tbPreLoad where loadPlayId=?", new String[] { loadPlayId.toString() });
			c.moveToFirst();
			while (!c.isAfterLast()) {
				p = new Preload();
				p.set_id(c.getLong(0));
				p.setLoadPlayId(c.getLong(1));
				p.setLoadPlayTitle(c.getString(2));
				p.setLoadCurrentDuration(c.getInt(3));
				p.setLoadSumDuration(c.getInt(4));
				p.setLoadCurrentByte(c.getInt(5));
				p.setLoadSumByte(c.getInt(6));
				p.setLoadUrl(c.getString(7));
				p.setLoadLocalPath(c.getString(8));
				p.setLoadFinish(c.getInt(9));
				p.setLoading(c.getInt(10));
				p.setNewPostion(c.getInt(11));
				c.moveToNext();
			}
			c.close();
			return p;
		}else {
			return p;
		}
	}
	/**
	 * 判断预加载数量是否达到上限
	 */
	public boolean hasGoLimit() {
		boolean hasFlag = false;
		if (db != null) {
			// Counts distinct loadPlayId values rather than rows, so duplicate rows for one id
			// count once. A count of 10 or more reports the limit as reached.
			Cursor cursor = db.rawQuery("select distinct(loadPlayId) from tbPreLoad", null);
			if (cursor.getCount() >= 10) {
				hasFlag = true;
			}
			cursor.close();
		}
		return hasFlag;
	}
}
