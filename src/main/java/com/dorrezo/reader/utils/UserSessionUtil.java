/*
 * Tracks the logged-in user. The first active user from UserDao counts as current and is looked up
 * afresh on each call. Its id is cached in a static field until resetSession or logout clears it.
 */
package com.dorrezo.reader.utils;

import android.content.Context;

import com.dorrezo.reader.api.model.User;

import api.repository.UserDao;

import java.util.List;

public class UserSessionUtil {

    /**
     * 0 means either not loaded yet or no user; getUserIdString queries again on every call while
     * it stays 0.
     */
    public static long cachedUserId = 0L;

    public static boolean isLoggedIn(Context context) {
        User user = UserSessionUtil.getCurrentUser();
        return user != null;
    }

    public static void resetSession() {
        resetCachedUserId();
        onSessionCleared();
    }

    public static void onSessionCleared() {
    }

    /**
     * 获取当前的用户信息
     *
     * @return User 返回当前登陆的用户信息;未登陆用户返回null
     */
    public static User getCurrentUser() {
        // Returns the first user from listActiveUsers, or null when the list is empty.
        List<UserDao> userList = UserDao.listActiveUsers();
        return !userList.isEmpty() ? UserDao.toUser(userList.get(0)) : null;
    }

    /**
     * 获取当前的用户登录ID
     *
     * @return 0 : 未登陆
     */
    public static String getUserIdString() {
        if (cachedUserId == 0L) {
            List<Long> userIds = UserDao.listActiveUserIds();
            // The appended null means an empty result still has an element 0; it is null, so the
            // cache stays at 0.
            userIds.add(null);
            if (!userIds.isEmpty() && userIds.get(0) != null) {
                cachedUserId = userIds.get(0);
            }
        }

        return String.valueOf(cachedUserId);
    }

    /**
     * 退出登陆
     */
    public static void logout() {
        // Clears the cached id before UserDao deactivates all users.
        UserSessionUtil.resetSession();
        UserDao.deactivateAllUsers();
    }

    public static void resetCachedUserId() {
        cachedUserId = 0;
    }
}
