// Stand-in for the Weibo sign-in SDK's WeiboDialogError.
package com.weibo.sdk.android;

public class WeiboDialogError extends Exception {
}
