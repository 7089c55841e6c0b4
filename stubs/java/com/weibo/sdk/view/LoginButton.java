// Stand-in for the Weibo sign-in SDK's LoginButton: a plain Button; no Weibo client on the device,
// so there is no SsoHandler.
package com.weibo.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

import com.weibo.sdk.android.sso.SsoHandler;

public class LoginButton extends Button {

	public LoginButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setCurrentActivity(Activity activity) {
	}

	public SsoHandler getSsoHandler() {
		return null;
	}
}
