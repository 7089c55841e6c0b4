// Stand-in for the Weibo sign-in SDK's WeiboException.
package com.weibo.sdk.android;

public class WeiboException extends Exception {
}
