/*
 * Carries the three update values from the background reply to the UI thread, where show() passes
 * them to UpdateManager.updateForce.
 */
package com.obdeno.leha;

// What the update dialog tells, read from update.json; show() runs on the UI thread.
public class UpdateDialog {
	private UpdateManager manager;
	private String version, message, apkUrl;

	public UpdateDialog(UpdateManager manager, String version, String message, String apkUrl) {
		this.manager = manager;
		this.version = version;
		this.message = message;
		this.apkUrl = apkUrl;
	}

	void show() {
		manager.updateForce(version, message, apkUrl);
	}
}
