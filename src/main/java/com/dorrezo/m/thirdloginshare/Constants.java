/*
 * Holds the WeChat, Weibo and QQ app identifiers. Each one is picked from its array at the index
 * getAppType returns. Also holds the Weibo redirect URL and permission scope, and a WeChat
 * token-exchange URL template.
 */
package com.dorrezo.m.thirdloginshare;

public class Constants {


	public static class Weichat{

        public static final String[] APP_ID_ARR = {"YOUR_WECHAT_APP_ID"};
        /**
         * Resolved once, when the nested class is initialized. With getAppType returning 0, each
         * array needs at least one entry, or class initialization fails with an
         * ArrayIndexOutOfBoundsException.
         */
        public final static String APP_ID = APP_ID_ARR[getAppType()];

        /**
		 * 用code换取access_token和openid的接口地址
		 */
		public final static String ACCESS_TOKEN="https://api.weixin.qq.com/sns/oauth2/access_token?appid=%s&secret=%s&grant_type=authorization_code&code=%s";
	}

	public static class SinaWeibo {

        public final static String[] APP_KEY_ARR = {"YOUR_WEIBO_APP_KEY"};
        public final static String APP_KEY = APP_KEY_ARR[getAppType()];

		public final static String[] REDIRECT_URL_ARR = {"https://www.app.example/writter.html"};
        public final static String REDIRECT_URL = REDIRECT_URL_ARR[getAppType()];

		/**
		 * A comma-separated permission list. It is passed to AuthInfo by both Weibo login and
		 * Weibo web sharing.
		 */
		public final static String SCOPE = // 应用申请的高级权限
				"email,direct_messages_read,direct_messages_write,"
						+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
						+ "follow_app_official_microblog," + "invitation_write";

	}

	public static class QQ{
        public static final String[] APP_ID_ARR = {"YOUR_QQ_APP_ID"};
        public final static String APP_ID = APP_ID_ARR[getAppType()];
    }

    /**
     * Shared index into every *_ARR array. Adding array entries changes nothing unless this
     * returns a different index.
     */
    public static int getAppType() {
        return 0;
    }
}
