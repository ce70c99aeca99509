/*
 * Shows a WebView page. When it is started with the "isSign" extra, it also shows agree and
 * decline buttons. It reports result 1 for agree and result 2 for every other way out.
 */
package com.telmetix.selfie.activity;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.telmetix.selfie.R;

public class LawActivity extends BaseActivity{
	WebView web_main;
	LinearLayout lay_btns;
	boolean isSign = false;
	
	String mUrl;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_law);

		isSign = getIntent().getBooleanExtra("isSign", false);
		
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
		
		mUrl = "";
		
		web_main = (WebView) findViewById(R.id.web_main);
		web_main.loadUrl(mUrl);
		
		lay_btns = (LinearLayout) findViewById(R.id.lay_btns);
		// The button row appears only in sign mode; otherwise it is hidden.
		if(isSign){
			lay_btns.setVisibility(View.VISIBLE);
			
			Button btn_pack1 = (Button) findViewById(R.id.btn_pack1);
			btn_pack1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Result 1 marks agreement, which the caller can tell apart from result 2.
					setResult(1);
					finish();
				}
			});
			Button btn_pack2 = (Button) findViewById(R.id.btn_pack2);
			btn_pack2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
		}
		else
			lay_btns.setVisibility(View.GONE);
	}
	
	@Override
	public void onBackPressed() {
		// Back, the back control and the decline button all end here, so every exit other than
		// agree reports result 2.
		setResult(2);
		finish();
	}
}
