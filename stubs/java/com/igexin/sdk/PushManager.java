// Stand-in for the push SDK's PushManager: nothing to connect to here; feedback is accepted.
package com.igexin.sdk;

import android.content.Context;

public class PushManager {

	private static final PushManager instance = new PushManager();

	public static PushManager getInstance() {
		return instance;
	}

	public void initialize(Context context) {
	}

	public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
		return context != null && taskid != null && messageid != null;
	}
}
