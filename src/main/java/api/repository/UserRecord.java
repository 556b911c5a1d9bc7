/*
 * Holds one user's ZWUser fields as an immutable value behind the UserDao accessors. The
 * constructor copies all fifteen values into final fields, and each getter hands its field back
 * unchanged, with penName exposed through getRemark. equals and hashCode both cover every field,
 * so two records are equal only when all their values match. toString prints all the fields under
 * a ZWUser label.
 */
package api.repository;

import android.support.annotation.Nullable;

final class UserRecord extends UserDao {
   /**
    * userId is the only primitive field and is always present. Every other field may be null, and
    * the numeric ones are boxed Long, which keeps a null distinct from 0.
    */
   private final long userId;
   private final String userName;
   private final String nickName;
   private final String avatarUrl;
   private final String mobileNum;
   private final Long isAuthor;
   private final String penName;
   private final Long booksCount;
   private final String qq;
   private final String token;
   private final Long status;
   private final Long rejected;
   private final Long charsSize;
   private final Long mobileCheck;
   private final Long accountStatus;


    /**
     * Stores the arguments as given, without checks. Only userId cannot be null.
     */
    UserRecord(long userId, @Nullable String userName, @Nullable String nickName, @Nullable String avatarUrl, @Nullable String mobileNum, @Nullable Long isAuthor, @Nullable String penName, @Nullable Long booksCount, @Nullable String qq, @Nullable String token, @Nullable Long status, @Nullable Long rejected, @Nullable Long charsSize, @Nullable Long mobileCheck, @Nullable Long accountStatus) {
        this.userId = userId;
        this.userName = userName;
        this.nickName = nickName;
        this.avatarUrl = avatarUrl;
        this.mobileNum = mobileNum;
        this.isAuthor = isAuthor;
        this.penName = penName;
        this.booksCount = booksCount;
        this.qq = qq;
        this.token = token;
        this.status = status;
        this.rejected = rejected;
        this.charsSize = charsSize;
        this.mobileCheck = mobileCheck;
        this.accountStatus = accountStatus;
    }

    @Nullable
    @Override public java.lang.Long getIsAuthor() {
        return isAuthor;
    }

    @Nullable
    @Override public java.lang.Long getBooksCount() {
        return booksCount;
    }

    /**
     * This class exposes penName only through this getter, and equals compares penName against the
     * other object's getRemark.
     */
    @Nullable
    @Override public java.lang.String getRemark() {
        return penName;
    }

    @Nullable
    @Override public java.lang.String getToken() {
        return token;
    }

    @Nullable
    @Override public java.lang.String getNickName() {
        return nickName;
    }

    /**
     * Accepts any UserDao, not only another UserRecord, and reads the other side through its
     * getters. As a result, another UserDao implementation with the same values also compares
     * equal from this side. Each nullable field matches when both are null or when equals holds.
     * Long values compare by value, so 5L in two separate boxes still match.
     */
    @Override public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (o instanceof UserDao) {
            UserDao that = (UserDao) o;
            return (this.userId == that.getUserId())
             && ((this.userName == null) ? (that.getUserName() == null) : this.userName.equals(that.getUserName()))
             && ((this.nickName == null) ? (that.getNickName() == null) : this.nickName.equals(that.getNickName()))
             && ((this.avatarUrl == null) ? (that.getAvatarUrl() == null) : this.avatarUrl.equals(that.getAvatarUrl()))
             && ((this.mobileNum == null) ? (that.getMobileNum() == null) : this.mobileNum.equals(that.getMobileNum()))
             && ((this.isAuthor == null) ? (that.getIsAuthor() == null) : this.isAuthor.equals(that.getIsAuthor()))
             && ((this.penName == null) ? (that.getRemark() == null) : this.penName.equals(that.getRemark()))
             && ((this.booksCount == null) ? (that.getBooksCount() == null) : this.booksCount.equals(that.getBooksCount()))
             && ((this.qq == null) ? (that.getQq() == null) : this.qq.equals(that.getQq()))
             && ((this.token == null) ? (that.getToken() == null) : this.token.equals(that.getToken()))
             && ((this.status == null) ? (that.getStatus() == null) : this.status.equals(that.getStatus()))
             && ((this.rejected == null) ? (that.getRejected() == null) : this.rejected.equals(that.getRejected()))
             && ((this.charsSize == null) ? (that.getCharsSize() == null) : this.charsSize.equals(that.getCharsSize()))
             && ((this.mobileCheck == null) ? (that.getMobileCheck() == null) : this.mobileCheck.equals(that.getMobileCheck()))
             && ((this.accountStatus == null) ? (that.getAccountStatus() == null) : this.accountStatus.equals(that.getAccountStatus()));
        }
        return false;
    }

    @Nullable
    @Override public java.lang.Long getRejected() {
        return rejected;
    }

    @Nullable
    @Override public java.lang.Long getAccountStatus() {
        return accountStatus;
    }

    @Nullable
    @Override public java.lang.String getUserName() {
        return userName;
    }

    @Nullable
    @Override public java.lang.Long getCharsSize() {
        return charsSize;
    }

    @Nullable
    @Override public java.lang.String getMobileNum() {
        return mobileNum;
    }

    /**
     * Mixes the fields in the same order as equals: it multiplies by 1000003 before XOR-ing in
     * each field's hash, using 0 for a null field. The 64-bit userId is folded by XOR-ing its
     * upper half into its lower half, and the compound ^= keeps only the low 32 bits. For userId
     * 5: h starts at 1, becomes 1000003 after the first multiply, then 1000003 ^ 5 = 1000006
     * before userName is mixed in.
     */
    @Override public int hashCode() {
        int h = 1;
        h *= 1000003;
        h ^= (this.userId >>> 32) ^ this.userId;
        h *= 1000003;
        h ^= (this.userName == null) ? 0 : this.userName.hashCode();
        h *= 1000003;
        h ^= (this.nickName == null) ? 0 : this.nickName.hashCode();
        h *= 1000003;
        h ^= (this.avatarUrl == null) ? 0 : this.avatarUrl.hashCode();
        h *= 1000003;
        h ^= (this.mobileNum == null) ? 0 : this.mobileNum.hashCode();
        h *= 1000003;
        h ^= (this.isAuthor == null) ? 0 : this.isAuthor.hashCode();
        h *= 1000003;
        h ^= (this.penName == null) ? 0 : this.penName.hashCode();
        h *= 1000003;
        h ^= (this.booksCount == null) ? 0 : this.booksCount.hashCode();
        h *= 1000003;
        h ^= (this.qq == null) ? 0 : this.qq.hashCode();
        h *= 1000003;
        h ^= (this.token == null) ? 0 : this.token.hashCode();
        h *= 1000003;
        h ^= (this.status == null) ? 0 : this.status.hashCode();
        h *= 1000003;
        h ^= (this.rejected == null) ? 0 : this.rejected.hashCode();
        h *= 1000003;
        h ^= (this.charsSize == null) ? 0 : this.charsSize.hashCode();
        h *= 1000003;
        h ^= (this.mobileCheck == null) ? 0 : this.mobileCheck.hashCode();
        h *= 1000003;
        h ^= (this.accountStatus == null) ? 0 : this.accountStatus.hashCode();
        return h;
    }

    @Nullable
    @Override public java.lang.Long getStatus() {
        return status;
    }

    @Nullable
    @Override public java.lang.String getQq() {
        return qq;
    }

    @Override public long getUserId() {
        return userId;
    }

    @Nullable
    @Override public java.lang.Long getMobileCheck() {
        return mobileCheck;
    }

    @Nullable
    @Override public java.lang.String getAvatarUrl() {
        return avatarUrl;
    }

    /**
     * Prints every field as a name=value pair inside ZWUser{...}. A null field prints as the text
     * null.
     */
    @Override public java.lang.String toString() {
        return "ZWUser{"
         + "userId=" + userId + ", "
         + "userName=" + userName + ", "
         + "nickName=" + nickName + ", "
         + "avatarUrl=" + avatarUrl + ", "
         + "mobileNum=" + mobileNum + ", "
         + "isAuthor=" + isAuthor + ", "
         + "penName=" + penName + ", "
         + "booksCount=" + booksCount + ", "
         + "qq=" + qq + ", "
         + "token=" + token + ", "
         + "status=" + status + ", "
         + "rejected=" + rejected + ", "
         + "charsSize=" + charsSize + ", "
         + "mobileCheck=" + mobileCheck + ", "
         + "accountStatus=" + accountStatus
        + "}";
    }

}
