/*
 * Reads and writes rows of the ZWVolume table through the database that WriterDbHelper returns for
 * the application context. Rows are keyed by user, book and volume id. Reads turn each cursor row
 * into a VolumeResponse by column position in cursorToVolume. Writes build a row through
 * toContentValues. replaceVolumes deletes every volume of a book and then inserts the given list
 * one at a time. Only the two query methods are synchronized.
 */
package api.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import app.db.contract.Entity;

import com.dorrezo.reader.app.App;
import com.dorrezo.writer.api.response.VolumeResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class VolumeDao implements Entity {

    static {
        // Runs once when the class is initialized; the Builder constructor receives the holder but
        // keeps nothing from it.
        new Entity.Builder<>(new Entity.Holder<VolumeDao>() {});
    }

    /**
     * 删除所有卷
     */
    public static void deleteVolumes(String bookId,String userId) {
        SQLiteDatabase db = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        String selection = "bookId=? AND userId=?";
        // The arguments bind to the placeholders in order, so bookId fills bookId=? and userId
        // fills userId=?.
        String[] selectionArgs = {bookId,userId};
        db.delete("ZWVolume", selection, selectionArgs);
    }

    /**
     * 查询某本书的卷，按倒序排序
     *
     * @param userId
     * @param bookId
     * @return
     */
    public static synchronized List<VolumeResponse> queryVolumes(String userId, String bookId) {
        List<VolumeResponse> volumes = new ArrayList<>();
        SQLiteDatabase db = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
        // Parameters come as userId then bookId here, the reverse of deleteVolumes. Rows arrive
        // with the highest volOrder first: volOrders 1, 2, 3 come back as 3, 2, 1.
        Cursor cursor = db.rawQuery("SELECT * FROM ZWVolume WHERE userId=? And bookId=? ORDER BY volOrder DESC", new String[]{userId, bookId});
        while (cursor.moveToNext()) {
            volumes.add(cursorToVolume(cursor));
        }
        cursor.close();
        return volumes;
    }

    /**
     * 查询按照倒序排序后的最后一个卷
     *
     * @param userId
     * @param bookId
     * @return
     */
    public static synchronized VolumeResponse queryLatestVolume(String userId, String bookId) {
        List<VolumeResponse> volumes = new ArrayList<>();
        SQLiteDatabase db = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
        //倒序获取第一条--最大的那个
        Cursor cursor = db.rawQuery("SELECT * FROM ZWVolume WHERE userId=? And bookId=? ORDER BY volOrder DESC limit 1", new String[]{userId, bookId});
        // With LIMIT 1 the loop adds at most one volume.
        while (cursor.moveToNext()) {
            volumes.add(cursorToVolume(cursor));
        }
        cursor.close();
        // Returns null when the user has no volume for this book.
        return !volumes.isEmpty() ? volumes.get(0) : null;
    }

    /**
     * 删除一个卷
     *
     * @param bookId
     * @param volId
     */
    public static void deleteVolume(String bookId, String volId, String userId) {
        SQLiteDatabase db = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        String selection = "bookId=? AND userId=? AND volId=?";
        // The placeholders take bookId, userId, volId in that order, while the method's parameters
        // arrive as bookId, volId, userId.
        String[] selectionArgs = {bookId, userId,volId};
        db.delete("ZWVolume", selection, selectionArgs);
    }

    /**
     * Maps by position, so it depends on the column order that SELECT * returns for ZWVolume.
     * Column 0 is read as a string with no null check. Columns 1 to 4 are strings that stay null
     * for SQL NULL, and columns 5 to 8 are ints where SQL NULL becomes 0.
     */
    private static VolumeResponse cursorToVolume(Cursor cursor) {
        return new VolumeResponse(
            cursor.getString(0),
            cursor.isNull(1) ? null : cursor.getString(1),
            cursor.isNull(2) ? null : cursor.getString(2),
            cursor.isNull(3) ? null : cursor.getString(3),
            cursor.isNull(4) ? null : cursor.getString(4),
            cursor.isNull(5) ? 0 : cursor.getInt(5),
            cursor.isNull(6) ? 0 : cursor.getInt(6),
            cursor.isNull(7) ? 0 : cursor.getInt(7),
            cursor.isNull(8) ? 0 : cursor.getInt(8)
        );
    }

    /**
     * bookId and userId come from the arguments rather than from the volume, so one volume object
     * can be written under any book and user.
     */
    private static ContentValues toContentValues(VolumeResponse volume, String bookId, String userId) {
        ContentValues values = new ContentValues();
        values.put("volId", volume.volId);
        values.put("userId", userId);
        values.put("bookId", bookId);
        values.put("volName", volume.volName);
        values.put("volDesc", volume.volDesc);
        values.put("volOrder", volume.volOrder);
        values.put("chaptersCount", volume.chaptersCount);
        values.put("isEditable", volume.isEditable);
        values.put("isDeletable", volume.isDeletable);

        return values;
    }

    /**
     * 插入一个卷
     *
     * @param volume
     * @param bookId
     * @return
     */
    public static long insertVolume(VolumeResponse volume, String bookId, String userId) {
        SQLiteDatabase db = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        // With CONFLICT_REPLACE, a row that clashes on a unique key is deleted and the new row is
        // inserted. Returns the new row id, or -1 on error.
        return db.insertWithOnConflict("ZWVolume", null, toContentValues(volume, bookId, userId), SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * 更新一个卷
     *
     * @param entry
     * @param bookId
     * @return
     */
    public static int updateVolume(VolumeResponse entry, String bookId, String userId, String volumeId) {
        SQLiteDatabase db = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        String selection = "userId=? AND bookId=? AND volId=?";
        // String.valueOf leaves a non-null userId unchanged and turns a null one into the text
        // "null".
        String[] selectionArgs = {String.valueOf(userId), bookId, volumeId};
        // Rewrites all nine columns, including volId taken from the entry, so a matching row can
        // take on a new volume id. Returns the number of rows changed, which is zero if none
        // matched.
        return db.update("ZWVolume", VolumeDao.toContentValues(entry, bookId, userId), selection, selectionArgs);
    }

    /**
     * 全量覆盖数据库,先删除某本书下所有卷，然后添加新的卷
     *
     * @param allVolume
     * @param userId
     * @param bookId
     */
    public static void replaceVolumes(List<VolumeResponse> allVolume, String userId, String bookId) {
        // A null or empty list returns before anything is deleted, so the book's existing volumes
        // stay.
        if (allVolume == null || allVolume.size() == 0) {
            return;
        }
        deleteVolumes(bookId, String.valueOf(userId));
        for (VolumeResponse volume : allVolume) {
            VolumeDao.insertVolume(volume, bookId, userId);
        }
    }
}
