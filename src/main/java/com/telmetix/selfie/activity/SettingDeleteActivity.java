/*
 * Runs the account-withdrawal screen: a toggle button records agreement, and the OK button opens a
 * confirmation popup with request code 100 only when agreement is on. A "yes" result in
 * onActivityResult sends "AUTH_DEL_USER" with code 1202. The reply shows the server message,
 * clears the local login and closes the screen.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;

import org.json.JSONObject;

public class SettingDeleteActivity extends BaseActivity {
	Button btn_agree;
	WebView web_main;
	Button btn_ok;

	/**
	 * Flipped on each press of btn_agree, which swaps the check drawable. It gates the OK button.
	 */
	boolean isAgree = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_delete);
		initUI();
	}
	
	private void initUI(){
		
		FrameLayout lay_back = (FrameLayout)findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_agree = (Button)findViewById(R.id.btn_agree);
		btn_agree.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				isAgree = !isAgree;
				if(isAgree){
					btn_agree.setBackgroundResource(R.drawable.check_on);
				}
				else{
					btn_agree.setBackgroundResource(R.drawable.check_off);
				}
			}
		});
		
		web_main = (WebView)findViewById(R.id.web_main);
		web_main.loadUrl("");
		
		btn_ok = (Button)findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Without agreement, the click does nothing.
				if(isAgree){
					makePopup(100, "회원 탈퇴", "회원 탈퇴를 하시겠습니까?", "예", "아니오");
				}
			}
		});
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// result code 1 is the popup's "yes" answer
		if(requestCode == 100 && resultCode == 1){
			sendLogOut();
		}
	}
	/**
	 * Sends the delete-user request; the code 1202 reply is matched in onReceiveData.
	 */
	public void sendLogOut(){
		String temp[] = new String[]{"AUTH_DEL_USER",( PreferData.getLoginIDX() + "")};
		MultiData request = new MultiData(temp.length);
		request.setCode(1202);
		request.setActivity(this);
		request.setData(temp);
		App.getInstance().addNet(request);
	}
	
	@Override
	public void onReceiveData(NetData data, final JSONObject object) {
		super.onReceiveData(data, object);
		
		if(data.getCode() == 1202){
			// If "rmsg" is missing, the popup is skipped, but logout and finish still run.
			try {
				String str = object.getString("rmsg");
	    		
				makePopup(100, "회원탈퇴", str, "확인", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			// Clears local login state on any 1202 reply, whatever the server message says.
			PreferData.logout();
			finish();
		}
	}
}
