// Stand-in for the Weibo sign-in SDK's SsoHandler (sign-in through the Weibo client, which this
// device does not have: LoginButton hands out none).
package com.weibo.sdk.android.sso;

import android.content.Intent;

public class SsoHandler {
	public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
	}
}
