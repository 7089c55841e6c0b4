/*
 * Shows a registration form, validates it, checks the network and then posts the account to the
 * register endpoint. On a "200" status it stores the credentials and the returned uid in SPUtils,
 * marks the app logged in and closes.
 */
package com.obdeno.leha;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obdeno.leha.common.Common;
import com.obdeno.leha.common.MyApplication;
import com.obdeno.leha.http.Http;
import com.obdeno.leha.http.NetWork;
import com.obdeno.leha.tool.SPUtils;
import com.obdeno.leha.widget.TopView;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterActivity extends Activity implements View.OnClickListener {
	TopView topView;
	EditText r_userNameET,r_passwordET,r_mailET;
	CheckBox register_readFlageImg;
	
	String r_userName="",r_password="",r_mail="",phone="";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.register);
		topView = (TopView) findViewById(R.id.register_topView);
		
		topView.setTitle(getResources().getString(R.string.register));
		
		topView.setOnBtnClickListener(onBtnClickListener);
		topView.setRightLv(false);
		//注册
		
		r_userNameET  = (EditText) findViewById(R.id.r_userName);
		r_passwordET  = (EditText) findViewById(R.id.r_password);
	
		r_mailET = (EditText) findViewById(R.id.r_email);
		
		Button registerBtn = (Button) findViewById(R.id.registerBtn);
		
		TextView registerLogin = (TextView) findViewById(R.id.registerLogin);
		
		
		registerBtn.setOnClickListener(this);
		registerLogin.setOnClickListener(this);

		
	}
	
	TopView.OnBtnClickListener onBtnClickListener = new TopView.OnBtnClickListener() {
		
		@Override
		public void OnClick(LinearLayout ll) {
			switch (ll.getId()) {
			case R.id.top_viewLeftLv:
				finish();
				break;
			default:
				break;
			}
		}
	};
	
	/**
	 * Fills the member strings that register() sends, so it must run before register(). Accepted
	 * password lengths are 6 to 20 characters: 5 fails, 20 passes. The email is validated by
	 * Common.checkEmail.
	 */
	public boolean sureStringNotNull(){
		
		r_userName= r_userNameET.getText().toString().trim();
		r_mail = r_mailET.getText().toString().trim();
		r_password = r_passwordET.getText().toString().trim();
		
		if ("".equals(r_userName) ) {
			Toast.makeText(RegisterActivity.this,"用户名不能空" , Toast.LENGTH_SHORT).show();
		}else if("".equals(r_password) ){
			Toast.makeText(RegisterActivity.this,"密码不能空" , Toast.LENGTH_SHORT).show();
		}else if(r_password.length()<6||r_password.length()>20){
			Toast.makeText(RegisterActivity.this,"密码由6-16个字符组成" , Toast.LENGTH_SHORT).show();
		}else if(!Common.checkEmail(r_mail)){
			Toast.makeText(RegisterActivity.this,"邮箱格式错误" , Toast.LENGTH_SHORT).show();
		}else{
			return true;
		}
		return false;
	}

	public void register(){
		
		HashMap<String, Object> map = new HashMap<String, Object>();
		map.put("uname", r_userName);
		// The server gets the upper-cased MD5 result. Locally, at the pwd key, the plain trimmed
		// password is stored.
		map.put("pwd", Common.MD5(r_password).toUpperCase());
		map.put("email", r_mail);
		map.put("sex", "保密");
		
		Http.request("http://api.jokes.example/app/register.php", map,new Http.ProgressableJsonHttpEventHandler(RegisterActivity.this,R.string.register,R.string.registering,R.string.register_failed_net){
			@Override
			public void onSuccess(JSONObject jo) {
				
				try {
					
					// The status is compared as text. Anything other than "200" or "400" gives the
					// user no feedback. A missing key throws JSONException, which is only printed.
					String ok = jo.get("status").toString();
					String msg = jo.get("msg").toString();
					Log.e("register___JSONObject", jo.toString()+"");
					if("200".equals(ok)){
						
						String mid =jo.getString("uid");
						
						SPUtils.setParam(RegisterActivity.this, "uname", r_userName);
						SPUtils.setParam(RegisterActivity.this, "pwd", r_password);
						// The uid is saved as "mid", which PublishJokeActivity sends as userId and
						// uses in uploaded image names.
						SPUtils.setParam(RegisterActivity.this, "mid", mid);
						SPUtils.setParam(RegisterActivity.this, "email", r_mail);
						SPUtils.setParam(RegisterActivity.this, "autoLogin", true);
						MyApplication.isLoginFlag=true;
						
						Toast.makeText(RegisterActivity.this, "注册成功", Toast.LENGTH_SHORT).show();
						finish();
					}else
					if("400".equals(ok)){
						Toast.makeText(RegisterActivity.this, msg, Toast.LENGTH_SHORT).show();
					}
					
				} catch (JSONException e) {
					e.printStackTrace();
				}
				
			}
			
		});
}
	

	@Override
	public void onClick(View v) {
		
		if(v.getId()==R.id.registerLogin){
			
			// Finishing here means Back from the login screen does not return to this form.
			Intent intent = new Intent(RegisterActivity.this,LoginActivity.class);
			startActivity(intent);
			finish();
			
		}else
		if (v.getId()==R.id.registerBtn) {
			
			if(sureStringNotNull()){
				// The decision rests on MyApplication.netWork_flag, which is read right after this
				// call.
				NetWork.isNetworkAvailable(RegisterActivity.this);
				
				if(MyApplication.netWork_flag){
					register();
				}else{
					Toast.makeText(RegisterActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
				}
				
			}
			
		}
		
	}
	
	
}
