/*
 * Describes a user record through fifteen getters; all of them may return null except the
 * primitive user id. ValuesBuilder copies every getter of a source into a new ContentValues under
 * column-name keys. Its chained setters each overwrite one key and return the same builder.
 * Factory.create is the public way to reach the package-private ValuesBuilder constructor.
 */
package app.db.contract;

import android.content.ContentValues;
import android.support.annotation.Nullable;

/**
 * 用户信息
 */
public interface UserInfo {

    long getUserId();

    @Nullable
    String getMobileNum();

    @Nullable
    String getUserName();

    @Nullable
    String getNickName();

    @Nullable
    String getAvatarUrl();

    @Nullable
    Long getIsAuthor();

    @Nullable
    Long getAccountStatus();

    @Nullable
    String getToken();

    @Nullable
    String getRemark();

    @Nullable
    Long getBooksCount();

    @Nullable
    String getQq();

    @Nullable
    Long getStatus();

    @Nullable
    Long getRejected();

    @Nullable
    Long getMobileCheck();

    @Nullable
    Long getCharsSize();

    final class ValuesBuilder {

        /**
         * getValues hands out this same instance, so setter calls made after it was returned still
         * change that map.
         */
        protected final ContentValues values;

        /**
         * A null source leaves the map empty. A non-null source fills all fifteen keys, and
         * getters that return null store a null value under their key.
         */
        ValuesBuilder(@Nullable UserInfo source) {
            this.values = new ContentValues();

            if (source != null) {
                setUserId(source.getUserId());
                setUserName(source.getUserName());
                setNickName(source.getNickName());
                setAvatarUrl(source.getAvatarUrl());
                setMobileNum(source.getMobileNum());
                setIsAuthor(source.getIsAuthor());
                setRemark(source.getRemark());
                setBooksCount(source.getBooksCount());
                setQq(source.getQq());
                setToken(source.getToken());
                setStatus(source.getStatus());
                setRejected(source.getRejected());
                setCharsSize(source.getCharsSize());
                setMobileCheck(source.getMobileCheck());
                setAccountStatus(source.getAccountStatus());
            }
        }

        public ContentValues getValues() {
            return values;
        }

        public ValuesBuilder setMobileNum(String mobileNum) {
            values.put("mobileNum", mobileNum);
            return this;
        }

        public ValuesBuilder setNickName(String nickName) {
            values.put("nickName", nickName);
            return this;
        }

        public ValuesBuilder setIsAuthor(Long isAuthor) {
            values.put("isAuthor", isAuthor);
            return this;
        }

        public ValuesBuilder setQq(String qq) {
            values.put("qq", qq);
            return this;
        }

        public ValuesBuilder setToken(String token) {
            values.put("token", token);
            return this;
        }

        public ValuesBuilder setUserName(String userName) {
            values.put("userName", userName);
            return this;
        }

        /**
         * userId is a primitive long, so a builder made from a source always has this key.
         */
        public ValuesBuilder setUserId(long userId) {
            values.put("userId", userId);
            return this;
        }

        public ValuesBuilder setBooksCount(Long booksCount) {
            values.put("booksCount", booksCount);
            return this;
        }

        public ValuesBuilder setCharsSize(Long charsSize) {
            values.put("charsSize", charsSize);
            return this;
        }

        public ValuesBuilder setRemark(String remark) {
            // The remark is stored under the penName key, not under remark.
            values.put("penName", remark);
            return this;
        }

        public ValuesBuilder setMobileCheck(Long mobileCheck) {
            values.put("mobileCheck", mobileCheck);
            return this;
        }

        public ValuesBuilder setRejected(Long rejected) {
            values.put("rejected", rejected);
            return this;
        }

        public ValuesBuilder setStatus(Long status) {
            values.put("status", status);
            return this;
        }

        public ValuesBuilder setAvatarUrl(String avatarUrl) {
            values.put("avatarUrl", avatarUrl);
            return this;
        }

        public ValuesBuilder setAccountStatus(Long accountStatus) {
            values.put("accountStatus", accountStatus);
            return this;
        }
    }

    final class Factory<T extends UserInfo> {

        /**
         * The source argument is accepted but not kept.
         */
        public Factory(Source<T> source) {

        }

        /**
         * Each call returns a fresh builder; a null source gives an empty map.
         */
        public ValuesBuilder create(UserInfo source) {
            return new ValuesBuilder(source);
        }
    }


    public static interface Source<T extends UserInfo> {
    }
}
