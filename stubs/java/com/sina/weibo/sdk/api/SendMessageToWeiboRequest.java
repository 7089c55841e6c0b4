// Stand-in for the Weibo share SDK's SendMessageToWeiboRequest.
package com.sina.weibo.sdk.api;

public class SendMessageToWeiboRequest {
	public String transaction;
	public WeiboMessage message;
}
