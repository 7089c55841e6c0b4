// Stand-in for the Weibo share SDK's IWeiboAPI: hands messages to the Weibo client, which this
// device does not have, so registering and sending both answer false.
package com.sina.weibo.sdk.api;

import android.app.Activity;

public class IWeiboAPI {
	public boolean registerApp() {
		return false;
	}

	public boolean sendRequest(Activity activity, SendMessageToWeiboRequest request) {
		return false;
	}
}
