/*
 * Lets the user choose an album size of 30 or 50 before picking photos. Either button stores the
 * size in App.SIZE and clears App.selectedData so no earlier selection carries over. It then opens
 * FolderActivity and finishes this screen, so back does not return here.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;

public class SelectActivity extends BaseActivity {

	Button btn_30, btn_50;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_select);

		initUI();
	}
	
	public void initUI() {
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		btn_30 = (Button) findViewById(R.id.btn_30);
		btn_30.setOnClickListener(onclick);
		btn_50 = (Button) findViewById(R.id.btn_50);
		btn_50.setOnClickListener(onclick);
	}
	
	/**
	 * One listener serves both buttons and tells them apart by view id.
	 */
	View.OnClickListener onclick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if(v.getId() == btn_30.getId()) {
				Intent intent = new Intent(App.getInstance(), FolderActivity.class);
				App.getInstance().selectedData = null;
				App.getInstance().SIZE = 30;
				startActivity(intent);
				finish();
				
			} else if(v.getId() == btn_50.getId()) {
				Intent intent = new Intent(App.getInstance(), FolderActivity.class);
				App.getInstance().selectedData = null;
				App.getInstance().SIZE = 50;
				startActivity(intent);
				finish();
			}	
		}
	};
	
	
	
}
