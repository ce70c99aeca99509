/*
 * Lets the user pick one of three payment methods and reports the choice to the caller as a result
 * code. Button labels come from the payment-info JSON array in PreferData. The three taps return
 * RESULT_FIRST_USER times 1, 2 or 3, and back returns 99.
 */
package com.telmetix.selfie.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.data.PreferData;

import org.json.JSONArray;
import org.json.JSONObject;

public class PayOption extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payoption);
		initUI();
	}
	
	private void initUI(){
		TextView txt_cash = (TextView) findViewById(R.id.txt_cash);
		TextView txt_pay_card = (TextView) findViewById(R.id.txt_pay_card);
		TextView txt_bankbook = (TextView) findViewById(R.id.txt_bankbook);
		
		// 결제 정보
		try{
			// Labels are replaced only when the stored array has exactly three entries: entry 0
			// goes to txt_cash, 1 to txt_pay_card and 2 to txt_bankbook. An entry whose
			// payment_name is missing or null keeps the layout's text.
			JSONArray arr = new JSONArray(PreferData.getPaymentInfo());
			int len = arr.length();
			if(len == 3){
				for(int i = 0; i < len; i++){
					JSONObject adata = arr.getJSONObject(i);
					if(!adata.isNull("payment_name")){
						String temp = adata.getString("payment_name");
						if(i == 0){
							txt_cash.setText(temp);
						} else if(i == 1){
							txt_pay_card.setText(temp);
						}else if(i == 2){
							txt_bankbook.setText(temp);
						}
					}
				}
			}
		}catch(Exception e){
			// Bad or absent JSON leaves only the default labels; the click listeners below are
			// still attached.
			e.printStackTrace();
		}
		
		txt_cash.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// RESULT_FIRST_USER is 1, so this button returns 1, the card button returns 2 and
				// the bankbook button returns 3.
				setResult(Activity.RESULT_FIRST_USER);
				finish();
			}
		});
		
		txt_pay_card.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_FIRST_USER+Activity.RESULT_FIRST_USER);
				finish();
			}
		});
		
		txt_bankbook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setResult(Activity.RESULT_FIRST_USER+Activity.RESULT_FIRST_USER+Activity.RESULT_FIRST_USER);
				finish();
			}
		});
	}
	
	@Override
	public void onBackPressed() {
		// 99 marks a cancelled choice, apart from the codes 1 to 3; PhotoOptionActivity and
		// PopupActivity use the same value for back.
		setResult(99);
		finish();
	}
}
