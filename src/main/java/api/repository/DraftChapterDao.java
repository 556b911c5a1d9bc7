/*
 * Stores chapter drafts of a writer's books in the ZWDraftChapter table and reconciles them with
 * chapter lists from the server. Every method gets its database from WriterDbHelper. Rows are
 * matched by userId and bookId plus either the row id, which is a local id, or the server
 * chapterId. The synced and force columns carry the upload state: new local drafts are written
 * with synced 0 and force 1, edits set synced 0, and listUnsynced returns synced 0 rows whose
 * force is not 3, the value syncChapters stores for chapters flagged C. Cursor reading is
 * positional, so the readers depend on the table's column order.
 */
package api.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.HashUtils;
import com.dorrezo.reader.utils.TimeFormatUtils;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.api.response.ChapterResponse;
import com.dorrezo.writer.api.response.SynChapterResponse;
import com.dorrezo.writer.api.response.SysUploadChapter;

import app.db.contract.DraftChapterContract;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public abstract class DraftChapterDao implements DraftChapterContract {

    /**
     * Returns every draft of one book for the user, newest localTime first, or an empty list when
     * nothing matches. The parameters come as (bookId, userId), but the query binds userId first.
     */
    public static List<SynChapterResponse> listDrafts(String bookId, String userId) {
        List<SynChapterResponse> drafts = new ArrayList<>();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String sql = "SELECT * FROM ZWDraftChapter WHERE userId=? And bookId=? ORDER BY localTime DESC";
        Cursor cursor = db.rawQuery(sql, new String[]{userId,bookId});

        while(cursor.moveToNext()) {
            SynChapterResponse response = readChapterResponse(cursor);
            drafts.add(response);
        }

        cursor.close();
        return drafts;
    }

    /**
     * Collects the rows still waiting for upload. synced 0 excludes rows written from server data,
     * because toDraftValues with synced false stores 1. force <> 3 leaves out chapters that
     * syncChapters marked with flag C. A row whose force is NULL also fails the SQL comparison and
     * is left out.
     */
    public static List<SysUploadChapter> listUnsynced(String userId, String bookId) {
        List<SysUploadChapter> mList = new ArrayList<>();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        final String sql = "SELECT * FROM ZWDraftChapter WHERE userId=? And synced=0 AND bookId = ? AND force <> 3";
        Cursor cursor = db.rawQuery(sql, new String[]{userId, bookId});

        while(cursor.moveToNext()) {
            SysUploadChapter ownerBook = readUploadChapter(cursor);
            mList.add(ownerBook);
        }

        cursor.close();
        return mList;
    }

    /**
     * Reads the force of the first row matching the user, book and server chapterId. It returns 0
     * when no row matches or that row's force is NULL; syncChapters uses it to leave force 3 rows
     * untouched.
     */
    public static int getForce(String userId, String bookId,String chapterId) {
        List<Integer> forces = new ArrayList<>();

        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();

        String sql = "SELECT force FROM ZWDraftChapter WHERE userId=? And bookId=? AND chapterId = ?";
        Cursor cursor = db.rawQuery(sql, new String[]{userId,bookId,chapterId});

        if (cursor.moveToNext()) {

            int force = cursor.isNull(0) ? 0 : cursor.getInt(0);
            forces.add(force);
        }

        cursor.close();

        return !forces.isEmpty() && forces.get(0) != null ? forces.get(0) : 0;
    }

    public static void deleteChapter(String userId, String bookId,String chapterId) {
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // Matches on the server chapterId, so every draft row of the book that shares this
        // chapterId is removed.
        db.delete("ZWDraftChapter", "userId=? AND bookId=? AND chapterId=?", new String[]{userId, bookId, chapterId});
    }

    /**
     * Despite the parameter name, the value is compared with the row's id column; syncChapters
     * passes the chapter's localId here.
     */
    public static void deleteChapterById(String userId, String bookId,String chapterId) {
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.delete("ZWDraftChapter", "userId=? AND bookId=? AND id=?", new String[]{userId, bookId, chapterId});
    }

    /**
     * Sets force and synced on the row whose id is the chapter's localId, or bookId+chapterId when
     * localId is empty. isSync true stores synced 0, the value listUnsynced treats as pending, and
     * false stores 1. A row whose id matches neither form is not touched.
     */
    public static int updateForce(ChapterResponse data, String bookId,String userId,boolean isSync,int force) {
        ContentValues values = new ContentValues();
        String localId = chooseLocalId(data.localId,bookId,data.chapterId);
        values.put("force", force);
        values.put("synced", isSync ? 0 : 1);

        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.update("ZWDraftChapter", values,
                "userId=? and id=?", new String[]{userId, localId});
        return 0;
    }

    /**
     * Row ids are either a generated local id or book id and server chapter id joined. For
     * example, localId null, bookId "b7" and chapterId "42" give "b742". A null localId and an
     * empty one both fall back to the joined form.
     */
    private static String chooseLocalId(String localId,String bookId,String chapterId) {
        if (!TextUtils.isEmpty(localId))
            return localId;
        else
            return bookId + chapterId;
    }

    /**
     * Maps a row to an upload item by column position: 0 id, 2 bookId, 3 chapterId, 14, 7
     * chapterName, 8 content, 12 intro, 9 isVip, 6 force, 11 localTime. NULL text becomes "" and
     * NULL numbers become 0, so apart from column 0 no value passed in is null.
     */
    private static SysUploadChapter readUploadChapter(Cursor cursor) {
        return new SysUploadChapter(
                cursor.getString(0),//id
                cursor.isNull(2) ? "" : cursor.getString(2),//bookId
                cursor.isNull(3) ? "" : cursor.getString(3), //chapterId
                cursor.isNull(14) ? "" : cursor.getString(14),
                cursor.isNull(7) ? "" : cursor.getString(7),//chapterName
                cursor.isNull(8) ? "" : cursor.getString(8),//content
                !cursor.isNull(12) ? cursor.getString(12) : "",//intro
                cursor.isNull(9) ? 0 : cursor.getInt(9),//isVip
                cursor.isNull(6) ? 0 : cursor.getInt(6),//force
                cursor.isNull(11) ? 0 : cursor.getLong(11)//localTime 本地更新时间
        );
    }

    /**
     * Maps columns 0 to 15 in order. Unlike readUploadChapter, a NULL userId, bookId, chapterName,
     * content, intro, volName or extend stays null, while chapterId and column 14 become "".
     * Adding or moving a table column shifts every index here.
     */
    private static SynChapterResponse readChapterResponse(Cursor cursor) {
        return new SynChapterResponse(
                cursor.getString(0),//id
                cursor.isNull(1) ? null : cursor.getString(1),//userId
                cursor.isNull(2) ? null : cursor.getString(2),//bookId
                cursor.isNull(3) ? "" : cursor.getString(3), //chapterId

                cursor.isNull(4) ? 0 : cursor.getLong(4),//time
                cursor.isNull(5) ? 0 : cursor.getInt(5),//volId
                cursor.isNull(6) ? 0 : cursor.getInt(6),//force
                cursor.isNull(7) ? null : cursor.getString(7),//chapterName
                cursor.isNull(8) ? null : cursor.getString(8),//content
                cursor.isNull(9) ? 0 : cursor.getInt(9),//isVip
                cursor.isNull(10) ? 0 : cursor.getInt(10),//chapterPrice
                !cursor.isNull(11) ? cursor.getLong(11) : 0,//localTime
                cursor.isNull(12) ? null : cursor.getString(12),//intro
                cursor.isNull(13) ? null : cursor.getString(13),//volName
                cursor.isNull(14) ? "" : cursor.getString(14),
                cursor.isNull(15) ? null : cursor.getString(15)//extend
        );
    }

    public static long insertDraft(ContentValues contentValue) {
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        // replace is SQLite INSERT OR REPLACE. A row with the same key is deleted and the new
        // values inserted, so columns missing from contentValue do not keep their old values. It
        // returns the new row id, or -1 on failure.
        return db.replace("ZWDraftChapter", null, contentValue);
    }

    /**
     * Moves every draft of the user from localBookId to bookId in one update; other users' rows
     * are untouched.
     */
    public static int updateBookId(String userId,String bookId,String localBookId) {
        ContentValues values = new ContentValues();
        values.put("bookId", bookId);
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.update("ZWDraftChapter", values,
                "userId=? and bookId=?", new String[]{userId, localBookId});
        return 0;

    }
    /**
     * Applies a server chapter list to local drafts one chapter at a time. A null or empty list
     * does nothing. An exception in one chapter is caught, so the remaining chapters are still
     * processed. Flags other than D, C and N are ignored.
     */
    public static void syncChapters(List<ChapterResponse> newChapters, String bookId, int extend, String userId) {
        if (newChapters == null || newChapters.size() == 0) {
            return;
        }
        for (ChapterResponse newChapter : newChapters) {
            try {
                // D: delete the local copy; C: mark it force=3; N: replace the local copy unless its force is 3
                if ("D".equals(newChapter.syncFlag)) {
                    // Without a localId the chapter is matched by chapterId; otherwise it is
                    // matched by local id.
                    if (TextUtils.isEmpty(newChapter.localId))
                        DraftChapterDao.deleteChapter(userId, bookId, newChapter.chapterId);
                    else
                        DraftChapterDao.deleteChapterById(userId, bookId, newChapter.localId);
                } else if ("C".equals(newChapter.syncFlag)) {
                    // isSync false writes synced 1 along with force 3. Force 3 keeps the row out
                    // of listUnsynced and out of later N replacements.
                    DraftChapterDao.updateForce(newChapter, bookId, userId, false, 3);
                } else if ("N".equals(newChapter.syncFlag) && getForce(UserSessionUtil.getUserIdString(), bookId, newChapter.chapterId) != 3) {
                    // The old row is removed first, by local id when present and otherwise by
                    // chapterId, so the insert below leaves no stale copy under another id.
                    if (!TextUtils.isEmpty(newChapter.localId))
                        DraftChapterDao.deleteChapterById(userId, bookId, newChapter.localId);
                    else
                        DraftChapterDao.deleteChapter(userId, bookId, newChapter.chapterId);
                    // Written with synced false (column 1) and force 0, and localTime taken from
                    // the server's updatedAt, so this server copy is not listed for upload.
                    DraftChapterDao.insertDraft(toDraftValues(newChapter, bookId, extend, userId, false, 0));
                }

            } catch (Exception e) {
                continue;
            }
        }
    }


    /**
     * A random part keeps two calls for the same book within one second from hashing the same input.
     */
    public static String generateLocalId(String bookId) {
        return HashUtils.getInstance().hash(bookId + TimeFormatUtils.currentTimeSeconds() + UUID.randomUUID().toString());
    }

    /**
     * Flags a chapter for upload again: synced 0, plus force 4 when doNotSync is true and 5
     * otherwise. It returns true only if at least one row with that server chapterId changed, so a
     * draft with no chapterId yet is never matched.
     */
    public static boolean markUnsynced(String userId, String bookId, String chapterId, boolean doNotSync) {
        ContentValues values = new ContentValues();
        values.put("synced", 0);
        values.put("force", doNotSync ? 4 : 5);
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long size = db.update("ZWDraftChapter", values, "userId=? and bookId=? and chapterId=?",
                new String[]{userId, bookId, chapterId});
        return size > 0;
    }

    /**
     * Saves edited text and volume data and sets synced 0, so the draft is listed for upload. A
     * draft with a server chapterId also gets force 2 and is located by bookId and chapterId; one
     * without is located by its row id. The result is true for any non-negative update count,
     * including 0 rows.
     */
    public static boolean updateChapter(String userId, String localId, String bookId, String chapterId, String chapterName, String content, String chapterIntro, int chapterSize, String volId, String volName) {
        ContentValues values = new ContentValues();
        values.put("chapterName", chapterName);
        values.put("content", content);
        values.put("intro", chapterIntro);
        values.put("synced", 0);
        if (!TextUtils.isEmpty(chapterId)) {
            values.put("force", 2);
        }
        values.put("chapterSize", chapterSize);
        // An empty or "0" volId is stored as "1000". For example, volId "0" gives "1000", while
        // "3" stays "3".
        values.put("volId", TextUtils.isEmpty(volId) || volId.equals("0") ? "1000" : volId);
        values.put("volName", volName);

        String updateWhere = null;
        String[] updateWhereArgs = null;
        int wordNum = 0;

        if (TextUtils.isEmpty(chapterId)) {
            updateWhere = "userId=? and id=?";
            // chapterId is empty here, so chooseLocalId yields localId, or with an empty localId
            // the bookId joined with chapterId. For example, bookId "b7" and chapterId "" give
            // "b7".
            updateWhereArgs = new String[]{userId, chooseLocalId(localId, bookId, chapterId)};
        } else {
            updateWhere = "userId=? and bookId=? and chapterId=?";
            updateWhereArgs = new String[]{userId, bookId, chapterId};
        }
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        wordNum = db.update("ZWDraftChapter", values, updateWhere, updateWhereArgs);
        return wordNum < 0 ? false : true;
    }

    /**
     * Creates and stores a new local draft. It returns the generated localId when insertDraft
     * yields a row id above 0, or null when the insert fails. price is used both as inReview and
     * as the extend value. Stored with synced 0 and force 1, the draft appears in listUnsynced.
     */
    public static String buildChapterResponse(String userId, String bookId, String chapterName,String content,String chapterIntro,int price,int isVip,int chapterPrice,String volId,String volName) {
        SynChapterResponse response = newLocalResponse(bookId, chapterName, content, chapterIntro, price, isVip, chapterPrice, volId, volName);
        return insertDraft(toDraftValues(response, bookId, price, userId, true, 1)) > 0 ? response.localId : null;
    }

    /**
     * Builds an unsaved draft in memory: a fresh localId, createdAt and locTime as the current
     * time in seconds, an empty chapterId, sysced 0 and force 1. With chapterId empty,
     * toDraftValues uses the generated localId as the row id.
     */
    public static SynChapterResponse newLocalResponse(String bookId,String chapterName,String content,String chapterIntro,int inReview,int isVip,int chapterPrice,String volId,String volName){
        SynChapterResponse response = new SynChapterResponse();
        response.localId = DraftChapterDao.generateLocalId(bookId);
        response.createdAt = TimeFormatUtils.currentTimeSeconds();
        response.bookId = bookId;
        response.chapterName = chapterName;
        response.chapterId = "";
        response.volId = volId;
        response.volName = volName;
        response.content = content;
        response.chapterIntro = chapterIntro;
        response.inReview = inReview;
        response.isVip = isVip;
        response.chapterPrice = chapterPrice;
        response.sysced = 0;
        response.force = 1;
        response.locTime = TimeFormatUtils.currentTimeSeconds();
        return response;
    }

    /**
     * Converts a chapter into a full row for insertDraft. synced true stores synced 0 and
     * localTime now; false stores 1 and the chapter's updatedAt. The force argument overrides the
     * chapter's own, and the row id comes from chooseLocalId.
     */
    private static ContentValues toDraftValues(ChapterResponse newChapter, String bookId, int extend, String userId, boolean synced, int force) {
        ContentValues values = new ContentValues();
        String localId = chooseLocalId(newChapter.localId,bookId,newChapter.chapterId);
        values.put("id", localId);   //首先尝试使用本地id
        values.put("userId", userId);
        values.put("bookId", bookId);
        values.put("chapterId", newChapter.chapterId);
        values.put("time", newChapter.createdAt);
        values.put("volId", newChapter.volId);
        values.put("volName", newChapter.volName);
        values.put("chapterName", newChapter.chapterName);
        values.put("content", newChapter.content);
        values.put("intro", newChapter.chapterIntro);
        values.put("isVip", newChapter.isVip);
        values.put("force", force);
        values.put("synced", synced ? 0 : 1);
        values.put("chapterSize", newChapter.chapterSize);
        values.put("localTime", synced ? TimeFormatUtils.currentTimeSeconds() : newChapter.updatedAt);
        values.put("extend", describeExtend(newChapter, extend));
        return values;
    }

    /**
     * Packs extend and eleven chapter attributes into one ", "-separated string in a fixed order:
     * extend, isEditable, isDeletable, isLocked, isPublished, disableEditTips, updatedAt,
     * createdAt, publishedAt, effectedAt, chapterPrice, chapterOrder. Code that reads the extend
     * column back must split it in this order.
     */
    private static String describeExtend(ChapterResponse newChapter, int extend) {
        return extend + ", " + newChapter.isEditable + ", " + newChapter.isDeletable + ", " + newChapter.isLocked + ", " + newChapter.isPublished + ", " + newChapter.disableEditTips + ", " + newChapter.updatedAt + ", " + newChapter.createdAt + ", " + newChapter.publishedAt + ", " + newChapter.effectedAt + ", " + newChapter.chapterPrice + ", " + newChapter.chapterOrder;
    }
}
