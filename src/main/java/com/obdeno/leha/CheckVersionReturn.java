/*
 * Plain holder for a version-check result: a low version code with its message, the current
 * version code, a URL and a feature text, each with a getter and a setter.
 */
package com.obdeno.leha;

public class CheckVersionReturn {
	/**
	 * No field has a default, so every getter returns null until its setter has run.
	 */
	private String LowMsg;
	private String LowVerCode;
	private String VerCode;
	private String Url;
	private String Feature;

	public String getFeature() {
		return Feature;
	}

	public String getLowMsg() {
		return LowMsg;
	}

	public String getLowVerCode() {
		return LowVerCode;
	}

	public String getUrl() {
		return Url;
	}

	public String getVerCode() {
		return VerCode;
	}

	public void setFeature(String feature) {
		Feature = feature;
	}

	public void setLowMsg(String lowMsg) {
		LowMsg = lowMsg;
	}

	public void setLowVerCode(String lowVerCode) {
		LowVerCode = lowVerCode;
	}

	public void setUrl(String url) {
		Url = url;
	}

	public void setVerCode(String verCode) {
		VerCode = verCode;
	}
}
