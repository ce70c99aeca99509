/*
 * Customer-center screen. It has a back control, a button that opens SettingCenterAskActivity, and
 * a bank account line built from the common info JSON kept in PreferData.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.PreferData;

import org.json.JSONObject;

public class GuestCenterActivity extends BaseActivity{
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_guestcenter);
		
		initUI();
	}
	
	private void initUI(){
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		Button btn_ask = (Button) findViewById(R.id.btn_ask);
		btn_ask.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.getInstance(), SettingCenterAskActivity.class);
				startActivity(intent);
			}
		});
		
		TextView txt_bankname = (TextView) findViewById(R.id.txt_bankname);
		try{
			// Needs account_bank_name, account_number and account_holder. If parsing fails or a
			// key is missing, the exception is caught and the text view keeps its layout text.
			JSONObject obj = new JSONObject(PreferData.getCommonInfo());
			String account_bank_name = obj.getString("account_bank_name");
			String account_number = obj.getString("account_number");
			String account_holder = obj.getString("account_holder");
			txt_bankname.setText("은행명 : " + account_bank_name + " " + account_number + "\n예금주 : " + account_holder);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
}
