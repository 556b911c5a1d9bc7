/*
 * Reads and writes a user's rows in the ZWBook table, converting between rows and
 * WriteBookInfoResponse objects. Methods that open the database themselves get it from
 * WriterDbHelper.getInstance; listBooksFrom instead uses a handle its caller passes in. readBook
 * turns a cursor row into a response by column position, and toValues goes the other way by column
 * name, so both stay tied to the ZWBook layout in WriterDbHelper. replaceBooks combines
 * deleteBooks and insertBook to swap a user's whole book list for a new one. The synchronized
 * methods share the lock on the BookDao class.
 */
package api.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import app.db.contract.ModelHolder;
import com.dorrezo.reader.app.App;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;

import java.util.ArrayList;
import java.util.List;

public abstract class BookDao implements ModelHolder {
    static {
        new ModelHolder.Builder<>(new ModelHolder.Source<BookDao>() {
        });
    }

    /**
     * Returns null when either id is null or empty, without touching the database. bookId is the
     * primary key of ZWBook, so the query yields at most one row and the first list element is the
     * whole result. No match also gives null.
     */
    public static synchronized WriteBookInfoResponse findBook(String userId, String bookId) {
        if(TextUtils.isEmpty(bookId) || TextUtils.isEmpty(userId)) {
            return null;
        }
        List<WriteBookInfoResponse> books = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ZWBook WHERE userId=? And bookId=?", new String[]{userId, bookId});
        while (cursor.moveToNext()) {
            WriteBookInfoResponse book = readBook(cursor);
            books.add(book);
        }
        cursor.close();
        if(books.isEmpty()) {
            return null;
        } else {
            return books.get(0);
        }
    }

    public static synchronized List<WriteBookInfoResponse> listBooks(String userId) {
        List<WriteBookInfoResponse> books = new ArrayList<>();
        SQLiteDatabase sqLiteDatabase = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
        Cursor cursor = sqLiteDatabase.rawQuery("SELECT * FROM ZWBook WHERE userId=?", new String[]{userId});
        while (cursor.moveToNext()) {
            WriteBookInfoResponse book = readBook(cursor);
            books.add(book);
        }
        cursor.close();
        return books;
    }

    /**
     * coverStatus decides which column receives coverUrl: 0 writes it to bookCoverUrl, 1 writes it
     * to inReviewCover, and any other value stores only the status and leaves both URLs unchanged.
     * For example, updateCover(u, b, url, 1) sets inReviewCover to url and coverStatus to 1, and
     * bookCoverUrl keeps its old value. No row is created when none matches.
     */
    public static synchronized void updateCover(String userId, String bookId, String coverUrl, int coverStatus){
        ContentValues values = new ContentValues();
        if(coverStatus==0){
            values.put("bookCoverUrl", coverUrl);
        }else if(coverStatus==1){
            values.put("inReviewCover", coverUrl);
        }
        values.put("coverStatus", coverStatus);
        SQLiteDatabase sqLiteDatabase = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
        sqLiteDatabase.update("ZWBook", values, "userId=? and bookId=?", new String[]{userId, bookId});
    }

    /**
     * Runs the same query as listBooks, but on the database handle it is given rather than the
     * shared helper's. This lets WriterDbHelper.resetDraftTable read books from the database it is
     * already working on.
     */
    public static synchronized List<WriteBookInfoResponse> listBooksFrom(SQLiteDatabase database, String userId) {
        List<WriteBookInfoResponse> books = new ArrayList<>();
        Cursor cursor = database.rawQuery("SELECT * FROM ZWBook WHERE userId=?", new String[]{userId});
        while (cursor.moveToNext()) {
            WriteBookInfoResponse book = readBook(cursor);
            books.add(book);
        }
        cursor.close();
        return books;
    }

    /**
     * Maps one row of SELECT * FROM ZWBook by column index, so index 0 must be bookId and index 25
     * isCompetition, in the order onCreate declares and the upgrade steps append them. Column 0 is
     * the NOT NULL key and is read directly. For the others, a NULL becomes null for text and 0
     * for numbers.
     */
    private static WriteBookInfoResponse readBook(Cursor cursor) {
        WriteBookInfoResponse book = new WriteBookInfoResponse(
                cursor.getString(0),
                cursor.isNull(1) ? null : cursor.getString(1),
                cursor.isNull(2) ? null : cursor.getString(2),
                cursor.isNull(3) ? null : cursor.getString(3),
                cursor.isNull(4) ? null : cursor.getString(4),
                cursor.isNull(5) ? null : cursor.getString(5),
                cursor.isNull(6) ? null : cursor.getString(6),
                cursor.isNull(7) ? 0 : cursor.getLong(7),
                cursor.isNull(8) ? null : cursor.getString(8),
                cursor.isNull(9) ? null : cursor.getString(9),
                cursor.isNull(10) ? null : cursor.getString(10),
                cursor.isNull(11) ? 0 : cursor.getInt(11),
                cursor.isNull(12) ? 0 : cursor.getInt(12),
                cursor.isNull(13) ? 0 : cursor.getInt(13),
                cursor.isNull(14) ? 0 : cursor.getInt(14),
                cursor.isNull(15) ? 0 : cursor.getInt(15),
                cursor.isNull(16) ? null : cursor.getString(16),
                cursor.isNull(17) ? null : cursor.getString(17),
                cursor.isNull(18) ? null : cursor.getString(18),
                cursor.isNull(19) ? 0 : cursor.getLong(19),
                cursor.isNull(20) ? null : cursor.getString(20),
                cursor.isNull(21) ? 0 : cursor.getInt(21),
                cursor.isNull(22) ? 0 : cursor.getLong(22),
                cursor.isNull(23) ? null : cursor.getString(23),
                cursor.isNull(24) ? null : cursor.getString(24),
                cursor.isNull(25) ? 0 : cursor.getInt(25));
        return book;
    }

    public static synchronized void updateCharSize(String userId, String bookId, long charSize) {
        ContentValues values = new ContentValues();
        values.put("charSize", charSize);
        SQLiteDatabase sqLiteDatabase = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getReadableDatabase();
        sqLiteDatabase.update("ZWBook", values, "userId=? AND bookId=?", new String[]{userId, bookId});
    }

    /**
     * SQLiteDatabase.replace is an INSERT OR REPLACE, so a row whose bookId already exists is
     * overwritten as a whole rather than rejected. It returns the new row id, or -1 on error.
     */
    public static long insertBook(ContentValues values) {
        SQLiteDatabase sqLiteDatabase = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        return sqLiteDatabase.replace("ZWBook", null, values);
    }

    public static void deleteBooks(String userId) {
        SQLiteDatabase writableDatabase = WriterDbHelper.getInstance(App.getInstance().getApplicationContext()).getWritableDatabase();
        writableDatabase.delete("ZWBook", "userId=?", new String[]{userId});
    }

    /**
     * A null or empty list returns before deleteBooks runs, so the user's stored books are kept
     * rather than wiped. Otherwise every ZWBook row of the user is removed first, and then each
     * book is written back through toValues.
     */
    public static void replaceBooks(List<WriteBookInfoResponse> books, String userId) {
        if((books == null) || (books.size() == 0)) {
            return;
        }
        deleteBooks(userId);
        for(WriteBookInfoResponse book:books) {
            // Each book has its own try block. A book that throws is skipped along with its
            // applyId step, and the loop carries on with the remaining books.
            try {
                insertBook(toValues(book, userId));
                // Only an applyId that is non-empty and not the string "0" is passed, together
                // with the bookId, to DraftChapterDao.updateBookId and
                // OutlineDao.updateOutlineBookId.
                if((!TextUtils.isEmpty(book.applyId)) && !("0".equals(book.applyId))) {
                    DraftChapterDao.updateBookId(userId, book.bookId, book.applyId);
                    OutlineDao.updateOutlineBookId(userId, book.bookId, book.applyId);
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Keys are ZWBook column names. Two differ from the field names: inReviewCoverUrl goes to
     * inReviewCover and bookCoverStatus goes to coverStatus. userId comes from the argument, not
     * from the book, and applyId is not written.
     */
    private static ContentValues toValues(WriteBookInfoResponse book, String userId) {
        ContentValues values = new ContentValues();
        values.put("bookId", book.bookId);
        values.put("userId", userId);
        values.put("bookName", book.bookName);
        values.put("bookDesc", book.bookDesc);
        values.put("classId", book.classId);
        values.put("bookCoverUrl", book.bookCoverUrl);
        values.put("lastChapterTitle", book.lastChapterTitle);
        values.put("lastChapterUpdateTime", book.lastChapterUpdateTime);
        values.put("editor", book.editor);
        values.put("editorQQ", book.editorQQ);
        values.put("totalChapters", book.totalChapters);
        values.put("totalVolumes", book.totalVolumes);
        values.put("fullFlag", book.fullFlag);
        values.put("inReview", book.inReview);
        values.put("vipEnabled", book.vipEnabled);
        values.put("site", book.site);
        values.put("bookStatus", book.bookStatus);
        values.put("commission", book.commission);
        values.put("className", book.className);
        values.put("updatedAt", book.updatedAt);
        values.put("inReviewCover", book.inReviewCoverUrl);
        values.put("coverStatus", book.bookCoverStatus);
        values.put("charSize", book.charSize);
        values.put("qyeditor", book.qyeditor);
        values.put("qyeditorQQ", book.qyeditorQQ);
        values.put("isCompetition", book.isCompetition);
        return values;
    }
}
