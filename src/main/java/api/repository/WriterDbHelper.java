/*
 * Owns the zw.db SQLite file and keeps its schema at VERSION through SQLiteOpenHelper. A fresh
 * file gets all six tables in their current form from onCreate. An older file is brought forward
 * by onUpgrade, which replays only the ALTER TABLE and CREATE TABLE helpers it still lacks.
 * getInstance hands out one cached helper, and DAOs such as BookDao open their databases from it.
 * resetDraftTable rebuilds the draft table empty and zeroes a per-book preference for the session
 * user's books.
 */
package api.repository;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorrezo.reader.utils.Preferences;
import com.dorrezo.reader.utils.UserSessionUtil;
import com.dorrezo.writer.api.response.WriteBookInfoResponse;

import java.util.List;

public final class WriterDbHelper extends SQLiteOpenHelper {

    public static final String DB_NAME = "zw.db";
    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the stored version as oldVersion.
     * Each new value therefore needs onCreate updated and a matching step added to every case of
     * onUpgrade.
     */
    public static final int VERSION = 9;
    private static WriterDbHelper sInstance;

    public WriterDbHelper(Context context) {
        super(context, DB_NAME, null, VERSION);
    }

    /**
     * Builds the helper on the first call and returns that same object afterwards, so the context
     * passed on later calls is ignored. Callers in BookDao pass the application context.
     */
    public static WriterDbHelper getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new WriterDbHelper(context);
        }
        return sInstance;
    }

    private void addMessageAvatar(SQLiteDatabase db) {
        db.execSQL("alter table ZWMessage add avatarUrl String");
    }

    /**
     * The default 0 means existing user rows read 0 at once, the same as a table built by
     * onCreate.
     */
    private void addUserAccountStatus(SQLiteDatabase db) {
        db.execSQL("alter table ZWUser add accountStatus INTEGER default 0");
    }

    /**
     * Existing rows get NULL in both new columns, since neither has a default here, whereas
     * onCreate gives coverStatus a default of 0. BookDao.readBook reads a NULL coverStatus as 0.
     */
    private void addBookCover(SQLiteDatabase db) {
        db.execSQL("alter table ZWBook add inReviewCover String");
        db.execSQL("alter table ZWBook add coverStatus INTEGER");
    }

    /**
     * Adds both ZWUser columns in one step, each defaulting to 0 as in onCreate.
     */
    private void addUserCharsSize(SQLiteDatabase db) {
        db.execSQL("alter table ZWUser add charsSize INTEGER default 0");
        db.execSQL("alter table ZWUser add mobileCheck INTEGER default 0");
    }

    private void addBookCharSize(SQLiteDatabase db) {
        db.execSQL("alter table ZWBook add charSize INTEGER default 0");
    }

    /**
     * Must stay identical to the ZWOutline definition in onCreate, because a database that reached
     * the current version by upgrade gets its outline table only from here.
     */
    private void createOutlineTable(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE ZWOutline (\n" +
                "    id TEXT NOT NULL PRIMARY KEY,\n" +
                "    bookId TEXT,\n" +
                "    userId TEXT,\n" +
                "    bookName TEXT,\n" +
                "    classId TEXT,\n" +
                "    name TEXT,\n" +
                "    content TEXT,\n" +
                "    synced INTEGER default 0,\n" +
                "    force INTEGER default 0,\n" +
                "    updateTime INTEGER default 0,\n" +
                "    visiable INTEGER default 1\n" +
                ")");
    }

    private void addBookQyeditor(SQLiteDatabase db) {
        db.execSQL("alter table ZWBook add qyeditor String");
        db.execSQL("alter table ZWBook add qyeditorQQ String");
    }

    /**
     * Rows present before the upgrade hold NULL in isCompetition rather than the 0 that onCreate's
     * default gives. BookDao.readBook turns that NULL into 0.
     */
    private void addBookCompetition(SQLiteDatabase db) {
        db.execSQL("alter table ZWBook add isCompetition INTEGER");
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {
        sqLiteDatabase.execSQL("CREATE TABLE ZWMessage (\n" +
                "    id TEXT NOT NULL PRIMARY KEY,\n" +
                "    userId INTEGER,\n" +
                "    type TEXT,\n" +
                "    title TEXT,\n" +
                "    content TEXT,\n" +
                "    actionInfo TEXT,\n" +
                "    timestamp INTEGER default 0,\n" +
                "    url TEXT,\n" +
                "    sender TEXT,\n" +
                "    feedbackId TEXT,\n" +
                "    read INTEGER default 0,\n" +
                "    avatarUrl TEXT\n" +
                ")");
        // BookDao.readBook reads this table by position after SELECT *, so this order, from bookId
        // at 0 through isCompetition at 25, is part of the contract. A new column belongs at the
        // end, and must be added in the same place by its upgrade step and in readBook.
        sqLiteDatabase.execSQL("CREATE TABLE ZWBook (\n" +
                "    bookId TEXT NOT NULL PRIMARY KEY,\n" +
                "    userId TEXT,\n" +
                "    bookName TEXT,\n" +
                "    bookDesc TEXT,\n" +
                "    classId TEXT,\n" +
                "    bookCoverUrl TEXT,\n" +
                "    lastChapterTitle TEXT,\n" +
                "    lastChapterUpdateTime INTEGER default 0,\n" +
                "    editor TEXT,\n" +
                "    editorQQ TEXT,\n" +
                "    totalChapters TEXT,\n" +
                "    totalVolumes INTEGER default 0,\n" +
                "    fullFlag INTEGER default 0,\n" +
                "    inReview INTEGER default 0,\n" +
                "    vipEnabled INTEGER default 0,\n" +
                "    site INTEGER default 0,\n" +
                "    bookStatus TEXT,\n" +
                "    commission TEXT,\n" +
                "    className TEXT,\n" +
                "    updatedAt INTEGER default 0,\n" +
                "    inReviewCover TEXT,\n" +
                "    coverStatus INTEGER default 0,\n" +
                "    charSize INTEGER default 0,\n" +
                "    qyeditor TEXT,\n" +
                "    qyeditorQQ TEXT,\n" +
                "    isCompetition INTEGER default 0\n" +
                ")");
        sqLiteDatabase.execSQL("CREATE TABLE ZWVolume (\n" +
                "    volId TEXT NOT NULL PRIMARY KEY,\n" +
                "    userId TEXT,\n" +
                "    bookId TEXT,\n" +
                "    volName TEXT,\n" +
                "    volDesc TEXT,\n" +
                "    volOrder INTEGER default 0,\n" +
                "    chaptersCount INTEGER default 0,\n" +
                "    isEditable INTEGER default 0,\n" +
                "    isDeletable INTEGER default 0\n" +
                ")");
        // synced defaults to 1 here but to 0 in ZWOutline. resetDraftTable creates this table with
        // its own copy of the statement, and the two copies have to agree.
        sqLiteDatabase.execSQL("CREATE TABLE ZWDraftChapter (\n" +
                "    id TEXT NOT NULL PRIMARY KEY,\n" +
                "    userId TEXT,\n" +
                "    bookId TEXT,\n" +
                "    chapterId TEXT,\n" +
                "    time INTEGER default 0,\n" +
                "    synced INTEGER default 1,\n" +
                "    force INTEGER default 0,\n" +
                "    chapterName TEXT,\n" +
                "    content TEXT,\n" +
                "    isVip INTEGER default 0,\n" +
                "    chapterSize INTEGER default 0,\n" +
                "    localTime INTEGER default 0,\n" +
                "    intro TEXT,\n" +
                "    extend TEXT,\n" +
                "    volId TEXT,\n" +
                "    volName TEXT\n" +
                ")");
        // userId is an INTEGER key here, while the other tables store userId as TEXT.
        sqLiteDatabase.execSQL("CREATE TABLE ZWUser (\n" +
                "    userId INTEGER NOT NULL PRIMARY KEY,\n" +
                "    userName TEXT,\n" +
                "    nickName TEXT,\n" +
                "    avatarUrl TEXT,\n" +
                "    mobileNum TEXT,\n" +
                "    isAuthor INTEGER default 0,\n" +
                "    penName TEXT,\n" +
                "    booksCount INTEGER default 0,\n" +
                "    qq TEXT,\n" +
                "    token TEXT,\n" +
                "    status INTEGER default 0,\n" +
                "    rejected INTEGER default 0,\n" +
                "    charsSize INTEGER default 0,\n" +
                "    mobileCheck INTEGER default 0,\n" +
                "    accountStatus INTEGER default 0\n" +
                ")");
        sqLiteDatabase.execSQL("CREATE TABLE ZWOutline (\n" +
                "    id TEXT NOT NULL PRIMARY KEY,\n" +
                "    bookId TEXT,\n" +
                "    userId TEXT,\n" +
                "    bookName TEXT,\n" +
                "    classId TEXT,\n" +
                "    name TEXT,\n" +
                "    content TEXT,\n" +
                "    synced INTEGER default 0,\n" +
                "    force INTEGER default 0,\n" +
                "    updateTime INTEGER default 0,\n" +
                "    visiable INTEGER default 1\n" +
                ")");
    }

    // Each case runs every migration still missing from that old version.
    @Override
    public void onUpgrade(SQLiteDatabase sqLiteDatabase, int oldVersion, int newVersion) {
        // Each case ends with break, so its listed steps are the whole path from that version. For
        // example, opening a version-5 file runs addBookQyeditor, addMessageAvatar,
        // addUserAccountStatus and addBookCompetition and nothing else. ALTER TABLE appends
        // columns at the end, and the ZWBook steps run in the order addBookCover, addBookCharSize,
        // addBookQyeditor, addBookCompetition, which matches what onCreate declares and readBook
        // expects. An oldVersion outside 1 to 8 falls to default and changes nothing.
        switch (oldVersion) {
            // A version-1 file runs all eight helpers, starting with addBookCover, the only step
            // no later case repeats.
            case 1:
                addBookCover(sqLiteDatabase);
                addUserCharsSize(sqLiteDatabase);
                addBookCharSize(sqLiteDatabase);
                createOutlineTable(sqLiteDatabase);
                addBookQyeditor(sqLiteDatabase);
                addMessageAvatar(sqLiteDatabase);
                addUserAccountStatus(sqLiteDatabase);
                addBookCompetition(sqLiteDatabase);
                break;
            case 2:
                addUserCharsSize(sqLiteDatabase);
                addBookCharSize(sqLiteDatabase);
                createOutlineTable(sqLiteDatabase);
                addBookQyeditor(sqLiteDatabase);
                addMessageAvatar(sqLiteDatabase);
                addUserAccountStatus(sqLiteDatabase);
                addBookCompetition(sqLiteDatabase);
                break;
            case 3:
                addBookCharSize(sqLiteDatabase);
                createOutlineTable(sqLiteDatabase);
                addBookQyeditor(sqLiteDatabase);
                addMessageAvatar(sqLiteDatabase);
                addUserAccountStatus(sqLiteDatabase);
                addBookCompetition(sqLiteDatabase);
                break;
            case 4:
                createOutlineTable(sqLiteDatabase);
                addBookQyeditor(sqLiteDatabase);
                addMessageAvatar(sqLiteDatabase);
                addUserAccountStatus(sqLiteDatabase);
                addBookCompetition(sqLiteDatabase);
                break;
            case 5:
                addBookQyeditor(sqLiteDatabase);
                addMessageAvatar(sqLiteDatabase);
                addUserAccountStatus(sqLiteDatabase);
                addBookCompetition(sqLiteDatabase);
                break;
            case 6:
                addMessageAvatar(sqLiteDatabase);
                addUserAccountStatus(sqLiteDatabase);
                addBookCompetition(sqLiteDatabase);
                break;
            case 7:
                addUserAccountStatus(sqLiteDatabase);
                addBookCompetition(sqLiteDatabase);
                break;
            case 8:
                addBookCompetition(sqLiteDatabase);
                break;
            default:
                break;
        }
    }

    /**
     * Drops ZWDraftChapter with all its rows and recreates it empty with the same columns as
     * onCreate, so every local draft row is lost. It works on the database handle passed in rather
     * than opening one through getInstance.
     */
    public void resetDraftTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS ZWDraftChapter");
        database.execSQL("CREATE TABLE ZWDraftChapter (\n" +
                "    id TEXT NOT NULL PRIMARY KEY,\n" +
                "    userId TEXT,\n" +
                "    bookId TEXT,\n" +
                "    chapterId TEXT,\n" +
                "    time INTEGER default 0,\n" +
                "    synced INTEGER default 1,\n" +
                "    force INTEGER default 0,\n" +
                "    chapterName TEXT,\n" +
                "    content TEXT,\n" +
                "    isVip INTEGER default 0,\n" +
                "    chapterSize INTEGER default 0,\n" +
                "    localTime INTEGER default 0,\n" +
                "    intro TEXT,\n" +
                "    extend TEXT,\n" +
                "    volId TEXT,\n" +
                "    volName TEXT\n" +
                ")");
        // Books are read from the same handle, for the user id UserSessionUtil reports. For each
        // book, the long preference stored under draft_last_sys_time plus its bookId is set to 0,
        // so those per-book values restart along with the emptied table.
        List<WriteBookInfoResponse> books = BookDao.listBooksFrom(database, UserSessionUtil.getUserIdString());
        if (books.size() > 0) {
            for (WriteBookInfoResponse book : books) {
                Preferences.putLong("draft_last_sys_time" + book.bookId, 0L);
            }
        }
    }
}
