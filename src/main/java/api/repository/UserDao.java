/*
 * Converts user accounts between the app's User and AccountResponse models, the ZWUser table and
 * UserDao records built by createUser. The from factories and readUser all pass through
 * createUser. insertUser and updateUser turn a record into ContentValues through creator, and
 * toUser turns a record back into a User. The status column marks active accounts: the list
 * methods select status 1, and deactivateAllUsers sets every row to 0. The remark slot of a record
 * carries the pen name in both directions.
 */
package api.repository;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.support.annotation.Nullable;

import com.dorrezo.reader.api.model.User;
import com.dorrezo.reader.app.App;
import com.dorrezo.reader.utils.NumberUtils;
import com.dorrezo.writer.api.response.AccountResponse;

import app.db.contract.UserInfo;

import java.util.ArrayList;
import java.util.List;

public abstract class UserDao implements UserInfo {

    static {
        UserDao.class.getSimpleName().toLowerCase();
    }

   /**
    * insertUser and updateUser get the ContentValues of a record from creator.
    */
   public static final Factory<UserDao> creator = new Factory<>(new UserInfo.Source<UserDao>() {
    });
    /**
     * Returns a UserRecord holding the fields in this order. The boxed isAuthor, booksCount and
     * status are passed on as given, including null.
     */
    public static UserDao createUser(long userId,
                                     @Nullable String name,
                                     @Nullable String nickName,
                                     @Nullable String avatar,
                                     @Nullable String mobileNum,
                                     @Nullable Long isAuthor,
                                     @Nullable String remark,
                                     @Nullable Long booksCount,
                                     @Nullable String qq,
                                     @Nullable String token,
                                     @Nullable Long status,
                                     @Nullable long rejected,
                                     @Nullable long charsSize,
                                     @Nullable long mobileCheck,
                                     @Nullable long accountStatus
    ) {
        return new UserRecord(userId
                , name
                , nickName , avatar , mobileNum, isAuthor, remark, booksCount, qq,token,status,rejected,charsSize,mobileCheck,accountStatus);
    }

    /**
     * Reads ZWUser columns 0 to 14 by position, in createUser's parameter order, so the table's
     * column order must match. NULL numeric columns become 0 and NULL text columns null. Column 0,
     * the user id, is read without a NULL check.
     */
    public static UserDao readUser(Cursor cursor) {
        return createUser(
                cursor.getLong(0)//userId
                , cursor.isNull(1) ? null : cursor.getString(1)//name
                , cursor.isNull(2) ? null : cursor.getString(2)//nickName
                ,  cursor.isNull(3) ? null : cursor.getString(3)//avatar
                ,  cursor.isNull(4) ? null : cursor.getString(4)//mobileNum
                ,  cursor.isNull(5) ? 0 : cursor.getLong(5)//isAuthor
                ,  cursor.isNull(6) ? null : cursor.getString(6)//remark
                ,  cursor.isNull(7) ? 0 : cursor.getLong(7)//booksCount
                ,  cursor.isNull(8) ? null : cursor.getString(8)//qq
                ,  !cursor.isNull(9) ? cursor.getString(9) : null //token
                ,  cursor.isNull(10) ? 0 : cursor.getLong(10)//status
                ,  cursor.isNull(11) ? 0 : cursor.getLong(11) //rejected
                ,  cursor.isNull(12) ? 0 : cursor.getLong(12) //charsSize
                ,  cursor.isNull(13) ? 0 : cursor.getLong(13) //手机验证
                ,  !cursor.isNull(14) ? cursor.getLong(14) : 0 //作者号状态栏
        );
    }



    /**
     * Copies a User, converting isAuthor, booksCount and rejected with NumberUtils.toLong. The pen
     * name goes into the remark slot, and status comes from the caller rather than from the User.
     */
    public static UserDao fromUser(User user, long status) {
        return createUser(
                user.getUserId()
                , user.getUserName()
                , user.getNickName()
                , user.getAvatarUrl()
                , user.getMobileNum()
                , NumberUtils.toLong(user.getIsAuthor())
                , user.getPenName()
                , NumberUtils.toLong(user.getBooksCount())
                , user.getQq(), user.getToken(),
                status,
                NumberUtils.toLong(user.getRejected()),
                user.getCharsSize(),
                user.getMobileCheck(),
                user.getAccountStatus()
        );
    }

    /**
     * Takes id, user name, nick name, avatar, booksCount, token and accountStatus from the User,
     * and every other field from the arguments. The int rejected and mobileCheck widen to long.
     */
    public static UserDao fromUserWithOverrides(User user, String mobileNum, String penName, String qq, int rejected, int isAuthor, long status, long charsSize, int mobileCheck) {
        return createUser(
                user.getUserId()
                , user.getUserName()
                , user.getNickName()
                , user.getAvatarUrl()
                , mobileNum
                , NumberUtils.toLong(isAuthor)
                , penName
                , NumberUtils.toLong(user.getBooksCount())
                , qq, user.getToken(), status,
                rejected,
                charsSize,
                mobileCheck,
                user.getAccountStatus()
        );
    }

    /**
     * Maps an account response the same way. isAuthor and booksCount go through
     * NumberUtils.toLong, while rejected, charsSize, mobileCheck and accountStatus are passed
     * directly. status comes from the caller.
     */
    public static UserDao fromAccountResponse(AccountResponse accountResponse, long status) {
        return createUser(
                accountResponse.userId
                , accountResponse.userName
                , accountResponse.nickName
                , accountResponse.avatarUrl
                , accountResponse.mobileNum
                , NumberUtils.toLong(accountResponse.isAuthor)
                , accountResponse.penName
                , NumberUtils.toLong(accountResponse.booksCount)
                , accountResponse.qq
                , accountResponse.token
                , status,
                accountResponse.rejected,
                accountResponse.charsSize,
                accountResponse.mobileCheck,
                accountResponse.accountStatus
        );
    }




    /**
     * Like the other single-field updates below, it changes only the row whose userId matches; an
     * unknown userId changes nothing and reports nothing.
     */
    public static synchronized void updateCharsSize(String userId, long charsSize) {
        ContentValues values = new ContentValues();
        values.put("charsSize", charsSize);
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        db.update("ZWUser", values, "userId=?", new String[]{userId});
    }

    public static synchronized void updateQq(String userId, String qq) {
        ContentValues values = new ContentValues();
        values.put("qq", qq);
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        db.update("ZWUser", values, "userId=?", new String[]{userId});
    }

    public static synchronized void updateAccountStatus(String userId, int accountStatus) {
        ContentValues values = new ContentValues();
        values.put("accountStatus", accountStatus);
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        db.update("ZWUser", values, "userId=?", new String[]{userId});
    }

    /**
     * A new mobile number also sets mobileCheck to 1 in the same update.
     */
    public static synchronized void updateMobile(String userId, String mobile) {
        ContentValues values = new ContentValues();
        values.put("mobileNum", mobile);
        values.put("mobileCheck", 1);
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        db.update("ZWUser", values, "userId=?", new String[]{userId});
    }

    /**
     * Returns only the ids of rows with status 1, as longs, or an empty list when no user is
     * active.
     */
    public static synchronized List<Long> listActiveUserIds() {
        List<Long> userIds = new ArrayList<>();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String getUserSql ="select ZWUser.userId from ZWUser where ZWUser.status = 1";
        Cursor cursor = db.rawQuery(getUserSql, null);
        while(cursor.moveToNext()) {
            userIds.add(cursor.getLong(0));
        }
        cursor.close();
        return userIds;
    }

    /**
     * Uses the same status 1 filter as listActiveUserIds but reads whole rows through readUser.
     */
    public static synchronized List<UserDao> listActiveUsers() {
        List<UserDao> users = new ArrayList<>();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String getUserSql ="SELECT * from ZWUser where status = 1";
        Cursor cursor = db.rawQuery(getUserSql, null);
        while(cursor.moveToNext()) {
            UserDao ownerBook = readUser(cursor);
            users.add(ownerBook);
        }
        cursor.close();
        return users;
    }

    /**
     * Sets status 0 on every ZWUser row with no filter, so both active-user lists stay empty until
     * a row is written with status 1.
     */
    public static void deactivateAllUsers() {
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.execSQL("UPDATE ZWUser SET status=0");
    }

    /**
     * Writes rejected together with the penName column, which receives the third argument.
     */
    public static void updateRejected(String userId, int rejected, String penneRemark) {
        ContentValues values = new ContentValues();
        values.put("rejected", rejected);
        values.put("penName", penneRemark);
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        db.update("ZWUser", values, "userId=?", new String[]{userId});
    }

    /**
     * CONFLICT_REPLACE makes this an upsert: a row with a conflicting key is replaced by the new
     * values. It returns the row id, or -1 on failure.
     */
    public static long insertUser(UserDao user) {
        ContentValues values =  creator.create(user).getValues();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.insertWithOnConflict("ZWUser", null, values, SQLiteDatabase.CONFLICT_REPLACE);
    }

    /**
     * Matches the row by the record's user id as a string and returns the number of rows changed.
     * Unlike insertUser it never creates a row, so an unknown user gives 0.
     */
    public static int updateUser(UserDao user) {
        ContentValues values =  creator.create(user).getValues();
        WriterDbHelper mDbHelper = WriterDbHelper.getInstance(App.getInstance().getApplicationContext());
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        return db.update("ZWUser",
                values,
                "userId=?",
                new String[]{String.valueOf(user.getUserId())});
    }

    /**
     * Rebuilds a User from a record. Long fields go through NumberUtils.toInt, charsSize is passed
     * as it is, and the remark slot becomes the pen name, the reverse of fromUser.
     */
    public static User toUser(UserDao element) {
        User item = new User();
        item.setUserId(NumberUtils.toInt(element.getUserId()));
        item.setUserName(element.getUserName());
        item.setNickName(element.getNickName());
        item.setAvatarUrl(element.getAvatarUrl());
        item.setMobileNum(element.getMobileNum());
        item.setIsAuthor(NumberUtils.toInt(element.getIsAuthor()));
        item.setPenName(element.getRemark());
        item.setQq(element.getQq());
        item.setToken(element.getToken());
        item.setRejected(NumberUtils.toInt(element.getRejected()));
        item.setCharsSize(element.getCharsSize());
        item.setStatus(NumberUtils.toInt(element.getStatus()));
        item.setMobileCheck(NumberUtils.toInt(element.getMobileCheck()));
        item.setBooksCount(NumberUtils.toInt(element.getBooksCount()));
        item.setAccountStatus(NumberUtils.toInt(element.getAccountStatus()));
        return item;
    }
}
