/*
 * Password-reset screen. It checks the typed email, sends an AUTH_FIND_PW request with code 1205
 * through the app's network queue, and when the reply arrives shows the server message and closes.
 */
package com.telmetix.selfie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;

import org.json.JSONObject;

public class FindPWActivity extends BaseActivity{
	Button btn_findpw;
	EditText txt_input_email;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_findpw);
		
		initUI();
	}
	
	private void initUI(){
		
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		txt_input_email = (EditText) findViewById(R.id.txt_input_email);
		
		btn_findpw = (Button) findViewById(R.id.btn_findpw);
		btn_findpw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// checkData returns 0 for a usable email, which sends the request, and 1
				// otherwise, which shows an input-error popup.
				int result = checkData();
				if(result == 0)
					sendData();
				else if(result == 1)
					makePopup(0, "입력 오류", "이메일주소를 정확히 넣어 주세요.", "확인", null);
			}
		});
	}
	
	public int checkData(){
		// Appending "" turns the editable text into a String.
		String email = txt_input_email.getText() + "";
		// Rejects blank text and text lacking a "." or an "@"; for example, "a@b" fails because it
		// has no dot.
		if(email == null || email.trim().length() == 0 || !email.contains(".") || !email.contains("@"))
			return 1;
		
		return 0;
	}
	
	public void sendData(){
		String[] temp = new String[] {"AUTH_FIND_PW", txt_input_email.getText() + ""};

		// Sized to the two entries: the command name and the email.
		MultiData data = new MultiData(temp.length);
		data.setCode(1205);
		data.setActivity(this);
		data.setData(temp);
		App.getInstance().addNet(data);
	}
	
	@Override
	public void onReceiveData(NetData data, JSONObject obj) {
		super.onReceiveData(data, obj);
		
		if(data.getCode() == 1205){
			// Default message, used when the reply has no readable "rmsg".
			String str = "요청하신 이메일 주소로 메일이 발송 되었습니다.";
			try{
				str = obj.getString("rmsg");
			}catch(Exception e){
				e.printStackTrace();
			}
			makePopup(100, "이메일발송", str, "확인", null);
			finish();
		}

	}
}
