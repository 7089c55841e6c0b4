/*
 * Runs one upload through QE_Post.post on its own thread and reports to the given Handler: what=1
 * when the JSON reply's status field equals 200, what=0 otherwise or on any exception.
 */
package com.obdeno.leha.http;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import java.io.File;
import java.util.Map;

import org.json.JSONObject;

/**
 * 后台传送服务
 * 
 */
public class UploadFileThread extends Thread{
	String url;
	String postFileName;
	Handler handler;
	Map<String, String> params;
	Map<String, File> files;
	String message="";
	public UploadFileThread(String url,Handler handler,Map<String, String> params,Map<String, File> files,String postFileName){		
		this.handler=handler;
		this.params=params;
		this.files=files;
		this.url=url;
		this.postFileName =postFileName;
	}

	@Override
	public void run() {
		try {
			// Gives this thread a looper, which is never started.
			Looper.prepare(); 
			String json="";
			json=QE_Post.post(url, params, files,this.postFileName);
			Log.d("UploadFileThread-json=", json+"");
			JSONObject jsonObj = new JSONObject(json);
			// getString throws when status is missing, leading to what=0; a numeric 200 also
			// matches because getString converts it to text.
			String ret =jsonObj.getString("status");
			if("200".equals(ret)){
				Message msg = handler.obtainMessage();
				msg.what=1;
				handler.sendMessage(msg);
			}else{
				Message msg = handler.obtainMessage();
				msg.what=0;
				handler.sendMessage(msg);
			}	
		} catch (Exception e) {
			e.printStackTrace();
			Message msg = handler.obtainMessage();
			msg.what=0;
			handler.sendMessage(msg);
		}
		super.run();
	}
}
