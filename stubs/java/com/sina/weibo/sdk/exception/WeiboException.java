// Stand-in for the Weibo SDK (com.sina.weibo.sdk): an error a WeiboAuthListener receives.
package com.sina.weibo.sdk.exception;

public class WeiboException extends RuntimeException {
}
