/*
 * Offers the same search-word operations as a database manager, but asks its DBhelper for a
 * database inside each method instead of holding one. The writes and full-table reads close the
 * database they opened before returning. The single-word lookups close only their cursor.
 * saveSerach and saveHotWords call a lookup inside their transaction and insert a word only when
 * no matching row is found. removeLoaded deletes rows from a table of loaded videos keyed by URL.
 */
package com.privilin.cnrvideo.dba;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class VideoService {
    /**
     * Created once per service; each method fetches a database from it rather than caching one.
     */
    private DBhelper helper;
    private Context mContext;

    public VideoService(Context context) {
        helper = new DBhelper(context);
        mContext = context;
    }

    public void saveSerach(String keyword) {
        // Inserts the keyword into hotwords only when findHotword returns null for it, so a word
        // already stored is not added again.
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            values.put("hotword", keyword);
            if (findHotword(keyword) == null) {
                String sql = "insert into hotwords(hotword)  values(?)";
                db.execSQL(sql, new Object[]{keyword});
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // Closing after endTransaction releases the handle obtained at the top of this call.
        db.close();
    }

    public String findHotword(String keyWord) {
        Cursor cor = null;
        String word = null;
        try {
            String sql = "SELECT * FROM hotwords WHERE hotword=?";
            // Returns the matching word, or null when no row matches or the query throws; only the
            // cursor is closed here, not this database.
            SQLiteDatabase database = helper.getReadableDatabase();
            cor = database.rawQuery(sql, new String[]{String.valueOf(keyWord)});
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

    public List<String> getHotWords() {
        List<String> list = new ArrayList<String>();
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM hotwords";
        // An empty table yields an empty list; the cursor is closed before the database.
        Cursor cor = database.rawQuery(sql, null);
        while (cor.moveToNext()) {
            String hotword = cor.getString(cor.getColumnIndex("hotword"));
            list.add(hotword);
        }
        if (cor != null) {
            cor.close();
        }
        database.close();
        return list;
    }

    public void removeAllHotwords() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("hotwords", null, null);
        db.close();
    }

    public void saveHotWords(ArrayList<String> list) {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.beginTransaction();
        try {
            ContentValues values = new ContentValues();
            // Each word goes into hotwords1 only if findHotword1 returns null for it; an exception
            // before setTransactionSuccessful rolls back every insert made in this call.
            for (int i = 0; i < list.size(); i++) {
                values.put("hotword", list.get(i));
                if (findHotword1(list.get(i)) == null) {
                    String sql = "insert into hotwords1(hotword)  values(?)";
                    db.execSQL(sql, new Object[]{list.get(i)});
                }
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        db.close();
    }

    public String findHotword1(String keyWord) {
        Cursor cor = null;
        String word = null;
        try {
            String sql = "SELECT * FROM hotwords1 WHERE hotword=?";
            SQLiteDatabase database = helper.getReadableDatabase();
            cor = database.rawQuery(sql, new String[]{String.valueOf(keyWord)});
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
        SQLiteDatabase database = helper.getReadableDatabase();
        String sql = "SELECT * FROM hotwords1";
        Cursor cor = database.rawQuery(sql, null);
        while (cor.moveToNext()) {
            String hotword = cor.getString(cor.getColumnIndex("hotword"));
            list.add(hotword);
        }
        if (cor != null) {
            cor.close();
        }
        database.close();
        return list;
    }

    public void removeAllHotwords1() {
        SQLiteDatabase db = helper.getWritableDatabase();
        db.delete("hotwords1", null, null);
        db.close();
    }

    public void removeLoaded(String url){
        // Removes every row of loaded whose video column equals the URL; if nothing matches,
        // nothing is deleted.
        SQLiteDatabase db = helper.getWritableDatabase();
        String sql = "DELETE FROM loaded WHERE video = ?";
        db.execSQL(sql, new Object[]{url});
        db.close();
    }

}
