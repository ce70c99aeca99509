/*
 * Shows a general message dialog whose title, text and button labels come from the "title", "msg",
 * "btn1" and "btn2" extras. The OK button returns RESULT_FIRST_USER when btn1 has non-blank text.
 * The cancel button is made visible only when btn2 has non-blank text, and it returns 99, as does
 * back.
 */
package com.telmetix.selfie.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmetix.selfie.R;

/**
 * Activity : <팝업 처리 액티비티>
 */
public class PopupActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_popup);
		
		TextView txt_title = (TextView) findViewById(R.id.txt_title);
		TextView txt_popup_msg = (TextView) findViewById(R.id.txt_popup_msg);
		Button btn_ok = (Button) findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) findViewById(R.id.btn_cancel);

		Intent intent = getIntent();
		
		String title = intent.getStringExtra("title");
		txt_title.setText(title);
		
		String msg = intent.getStringExtra("msg");
		txt_popup_msg.setText(msg);
		
		String ok = intent.getStringExtra("btn1");
		btn_ok.setText(ok);
		
		// With a blank or missing btn1, OK gets no listener and cannot close the popup.
		if(ok != null && ok.trim().length() > 0)
			btn_ok.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(Activity.RESULT_FIRST_USER);
					finish();
					
				}
			});

		String cancel = intent.getStringExtra("btn2");
		btn_cancel.setText(cancel);
		// When btn2 is blank, btn_cancel keeps the visibility set in the layout and gets no
		// listener.
		if(cancel != null && cancel.trim().length() > 0){
			btn_cancel.setVisibility(View.VISIBLE);
			btn_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					setResult(99);
					finish();
				}
			});
		}
		
		
	}

	@Override
	public void onBackPressed() {

		// Back returns the same 99 as the cancel button, so callers cannot tell the two apart.
		setResult(99);
		finish();
	}
}
