/*
 * Edits the print count of one selected photo, stored as string field 4 of an entry in
 * App.selectedData and identified by the "index" extra. Minus and plus change a local count that
 * stays at 1 or more, and the total across all photos stays within App's SIZE. Save writes the
 * count back and returns 1, delete returns 2 so the caller can remove the entry, and cancel or
 * back returns 99. Results 1 and 2 both carry the index extra.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;

public class PhotoOptionActivity extends BaseActivity {
	
	/**
	 * -1 means no index was passed; onCreate then finishes without building the UI.
	 */
	int mIndex = -1;
	int mCount = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_photo_option);
		
		mIndex = getIntent().getIntExtra("index", -1);
		
		if(mIndex < 0){
			finish();
		}else{
			// Field 4 must hold a decimal integer, or parseInt throws; an index outside the list
			// throws as well.
			mCount = Integer.parseInt(App.getInstance().selectedData.get(mIndex).getData(4));
			initUI();
		}
	}
	
	private void initUI(){
		txt_count = (TextView) findViewById(R.id.txt_count);
		btn_minus = (Button) findViewById(R.id.btn_minus);
		btn_plus = (Button) findViewById(R.id.btn_plus);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_cancel = (Button) findViewById(R.id.btn_cancel);
		btn_save = (Button) findViewById(R.id.btn_save);
		
		btn_minus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Clamped at 1: pressing minus at 1 leaves 1.
				mCount--;
				if(mCount < 1){
					mCount = 1;
				}
				txt_count.setText(""+mCount);
			}
		});
		
		btn_plus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The check uses the count before the increment: if SIZE were 20, other photos
				// summed to 17 and mCount were 2, then 19 < 20 gives 3 and a total of 20. The next
				// press computes 20, which fails the check, so the total never passes SIZE.
				int sum = getSum()+mCount;
				
				if(sum < App.getInstance().SIZE){
					mCount++;
					txt_count.setText(""+mCount);
				}
				
			}
		});
		
		btn_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra("index", mIndex);
				// Result 2 with the index asks the caller to remove the entry; selectedData is not
				// changed here.
				setResult(2, intent);
				finish();
			}
		});
		
		btn_save.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only save writes the count back; minus and plus change just mCount, so cancel
				// discards them. The entry is updated in place and then set again at the same
				// index.
				CommonData item = App.getInstance().selectedData.get(mIndex);
				item.setData(4, ""+mCount);
				
				App.getInstance().selectedData.set(mIndex, item);
				
				Intent intent = new Intent();
				intent.putExtra("index", mIndex);
				setResult(1, intent);
				finish();
			}
		});
		
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		txt_count.setText(""+mCount);
	}

	@Override
	public void onBackPressed() {
		setResult(99);
		finish();
	}
	
	Button btn_minus;
	Button btn_plus;
	Button btn_delete;
	Button btn_save;
	Button btn_cancel;
	
	TextView txt_count;
	
	/**
	 * Adds field 4 of every entry except the one being edited, so the plus check can use the live
	 * mCount in its place.
	 */
	public int getSum(){
		int sum = 0;
		
		int len = App.getInstance().selectedData.size();
		for(int i = 0; i < len; i++){
			if(i != mIndex)
				sum += Integer.parseInt(App.getInstance().selectedData.get(i).getData(4));
		}
		
		return sum;
	}
}
