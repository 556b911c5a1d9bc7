/*
 * Reads and writes a book's outlines in the ZWOutline table, filtered by userId and bookId. A
 * visiable column of 1 or 0 separates the shown list from hidden entries. Writes go through
 * insertOutline, which replaces whole rows, or through single-column updates that also refresh
 * updateTime. Most methods are static synchronized and serialize on OutlineDao.class, but
 * hasHiddenOutline and insertOutline are not synchronized. Rows come back as Outline objects built
 * only from a few leading columns.
 */
package api.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.writer.ui.model.Outline;

import app.db.contract.Marker;

import java.util.ArrayList;
import java.util.List;

public abstract class OutlineDao implements Marker {

    /**
     * Loads every hidden outline only to test whether at least one exists, and returns false when
     * none match.
     */
    public static boolean hasHiddenOutline(String bookId, String userId) {
        List<Outline> outlines = new ArrayList<>();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String sql = "SELECT * FROM ZWOutline WHERE userId=? And bookId=? And visiable =0";
        Cursor cursor = db.rawQuery(sql, new String[]{userId,bookId});
        while(cursor.moveToNext()) {

            Outline outline = readOutline(cursor);
            outlines.add(outline);
        }
        cursor.close();
        return outlines.size() > 0 ? true : false;
    }

    /**
     * Returns the first outline with that id for the user and book, or null when none matches.
     */
    public static synchronized Outline getOutline(String userId, String bookId, String outlineId) {
        List<Outline> outlines = new ArrayList<>();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String sql = "SELECT * FROM ZWOutline WHERE userId=? And bookId=? And id =?";
        Cursor cursor = db.rawQuery(sql, new String[]{userId,bookId,outlineId});
        while(cursor.moveToNext()) {

            Outline outline = readOutline(cursor);
            outlines.add(outline);
        }
        cursor.close();
        if (outlines.size() > 0)
            return outlines.get(0);
        else
            return null;
    }
    /**
     * Rewrites bookId from localBookId to bookId on all of the user's outlines with that book id.
     */
    public static synchronized void updateOutlineBookId(String userId,String bookId,String localBookId) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.update("ZWOutline", values,
                "userId=? and bookId=?", new String[]{userId, localBookId});

    }
    /**
     * Deletes each id in turn, and a null or empty list returns at once. Each deleteOutline call
     * takes the class lock this method already holds, which Java allows.
     */
    public static synchronized void deleteOutlines(List<String> outlineIds, String bookId, String userId) {
        if (outlineIds == null || outlineIds.size() == 0)
            return ;
        for (String outlineId : outlineIds) {
            deleteOutline(userId, bookId, outlineId);
        }
    }

    /**
     * Returns only outlines with visiable 1, or an empty list when there are none.
     */
    public static synchronized List<Outline> listVisibleOutlines(String userId, String bookId) {
        List<Outline> outlines = new ArrayList<>();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String sql = "SELECT * FROM ZWOutline WHERE userId=? And bookId=? And visiable =1";
        Cursor cursor = db.rawQuery(sql, new String[]{userId,bookId});
        while(cursor.moveToNext()) {

            Outline outline = readOutline(cursor);
            outlines.add(outline);
        }
        cursor.close();
        return outlines;
    }

    public static synchronized void deleteOutline(String userId, String bookId, String outlineId) {
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("ZWOutline", "userId=? and bookId=? and id=?", new String[]{userId, bookId, outlineId});
    }

    /**
     * INSERT OR REPLACE: an outline with an existing key is overwritten in full. It returns the
     * row id, or -1 on failure.
     */
    public static long insertOutline(ContentValues contentValue) {
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.replace("ZWOutline", null, contentValue);
    }


    /**
     * Copies every stored field of the outline and stamps updateTime with the current time in
     * seconds, so any save marks the row as changed now.
     */
    private static ContentValues toContentValues(Outline outline) {
        ContentValues values = new ContentValues();
        values.put("id", outline.id);
        values.put("bookId", outline.bookId);
        values.put("userId", outline.userId);
        values.put("bookName", outline.bookName);
        values.put("classId", outline.classId);
        values.put("name", outline.name);
        values.put("content", outline.content);
        values.put("synced", outline.synced);
        values.put("force", outline.force);
        values.put("updateTime", TimeFormatUtils.currentTimeSeconds());
        values.put("visiable", outline.visible);
        return values;
    }
    /**
     * Changes only the name and updateTime of one outline and returns the number of rows updated,
     * which is 0 when the id does not exist for that user and book. Placeholders are bound in the
     * order userId, id, bookId.
     */
    public static synchronized int updateOutlineName(String name, String id, String bookId, String userId) {
        ContentValues values = new ContentValues();
        values.put("name", name);
        values.put("updateTime", TimeFormatUtils.currentTimeSeconds());
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.update("ZWOutline", values,
                "userId=? and id=?and bookId=?", new String[]{userId, id, bookId});
    }

    /**
     * Saving reuses insertOutline, so an outline whose id already exists replaces the old row.
     */
    public static synchronized void saveOutline(Outline outline) {
        insertOutline(toContentValues(outline));

    }
    /**
     * A null list throws in the loop, and an empty one writes nothing.
     */
    public static synchronized void saveOutlines(List<Outline> outlines) {
        for (Outline outline : outlines) {
            saveOutline(outline);
        }
    }
    /**
     * Mirrors updateOutlineName for the content column and returns the same row count.
     */
    public static synchronized int updateOutlineContent(String content, String id, String bookId, String userId) {
        ContentValues values = new ContentValues();
        values.put("content", content);
        values.put("updateTime", TimeFormatUtils.currentTimeSeconds());
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.update("ZWOutline", values,
                "userId=? and id=?and bookId=?", new String[]{userId, id, bookId});
    }
    /**
     * Reads columns 0, 1, 2, 3, 5 and 6 by position. Column 4 and any column after 6 are not read,
     * so returned outlines carry nothing from them.
     */
    private static Outline readOutline(Cursor cursor) {
        return new Outline(
                cursor.getString(0),//id
                cursor.isNull(1) ? null : cursor.getString(1),//bookId
                cursor.isNull(2) ? null : cursor.getString(2),//userId
                cursor.isNull(3) ? null : cursor.getString(3),//bookName
                cursor.isNull(5) ? null : cursor.getString(5),//classId
                cursor.isNull(6) ? null : cursor.getString(6)//name
        );
    }
}
