/*
 * Runs a two-tab support screen where the user either writes a categorized inquiry (mMenuType 0)
 * or browses past inquiries and their answers (mMenuType 1). Button handlers and the category
 * popup only change mMenuType and mAskType, then call changeMenu, which redraws the tabs, the
 * visible panel and the category label from those two fields. Sending builds a "QNA_SEND"
 * MultiData with code 3206 and queues it through App.addNet. The reply comes back in
 * onReceiveData, which then switches to the list tab and sends "QNA_LIST" with code 3205. That
 * reply is parsed into CommonData rows and handed to a new adapter.
 */
package com.telmetix.selfie.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.view.SettingCenterAskAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class SettingCenterAskActivity extends BaseActivity {
	
	Button btn_ask;
	Button btn_result;
	Button btn_send;
	CheckBox chk_ask_agree;
	EditText txt_ask_write;
	
	FrameLayout lay_ask_left;
	LinearLayout lay_ask_right;
	RelativeLayout lay_setting_ask_background;
	RelativeLayout lay_setting_ask_gender_popup;
	
	TextView txt_ask_select;
	TextView txt_asktype0;
	TextView txt_asktype1;
	TextView txt_asktype2;
	TextView txt_asktype3;
	
	ListView list_ask_right;
	ProgressDialog progDailog;

	
	/**
	 * Compose tab when 0, result tab otherwise; the caller can pass "type" 1 in the intent to open
	 * straight onto the list.
	 */
	int mMenuType = 0;
	/**
	 * Index into types, kept within 0..3 by every setter; it starts at 1, so the label first shows
	 * the second category.
	 */
	int mAskType = 1;
	
	/**
	 * Category label resources, read by changeMenu using mAskType as the index.
	 */
	int[] types = {R.string.setting_center_ask_type0, R.string.setting_center_ask_type1,R.string.setting_center_ask_type2,R.string.setting_center_ask_type3};
	
	ArrayList<CommonData> arr_list;
	SettingCenterAskAdapter adt_list;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_center_ask);
		
		Intent intent = getIntent();
		mMenuType = intent.getIntExtra("type", 0);
		
		initUI();
		
		// A login index of -1 means no user, so the screen hands off to login and closes.
		// Otherwise, only the result tab needs a network load at start.
		if(PreferData.getLoginIDX() != -1){
			if(mMenuType == 1){
				changeMenu();
				requestList();
			}
		}
		else{
			Intent newActivity = new Intent(App.getInstance(), LoginActivity.class);
			startActivity(newActivity);
			finish();
		}
	}
	private void initUI(){
		
		FrameLayout lay_back = (FrameLayout)findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		btn_ask = (Button)findViewById(R.id.btn_ask);
		btn_result = (Button)findViewById(R.id.btn_result);
		btn_send = (Button)findViewById(R.id.btn_send);
		chk_ask_agree = (CheckBox)findViewById(R.id.chk_ask_agree);
		
		lay_ask_left = (FrameLayout)findViewById(R.id.lay_ask_left);
		lay_ask_right = (LinearLayout)findViewById(R.id.lay_ask_right);
		
		lay_setting_ask_background = (RelativeLayout)findViewById(R.id.lay_setting_ask_background);
		lay_setting_ask_gender_popup = (RelativeLayout)findViewById(R.id.lay_setting_ask_gender_popup);
		
		txt_ask_write = (EditText)findViewById(R.id.txt_ask_write);
		txt_ask_select = (TextView)findViewById(R.id.txt_ask_select);
		txt_asktype0 = (TextView)findViewById(R.id.txt_asktype0);
		txt_asktype1 = (TextView)findViewById(R.id.txt_asktype1);
		txt_asktype2 = (TextView)findViewById(R.id.txt_asktype2);
		txt_asktype3 = (TextView)findViewById(R.id.txt_asktype3);
		
		list_ask_right = (ListView)findViewById(R.id.list_ask_right);
		
		btn_ask.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				mMenuType = 0;
				changeMenu();
			}
		});
		btn_result.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				mMenuType = 1;
				changeMenu();
				requestList();
			}
		});
		btn_send.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
				// Unlike onCreate, this opens login without finishing, so the user comes back to
				// the filled-in form.
				if(PreferData.getLoginIDX() == -1 ){
					Intent newActivity = new Intent(App.getInstance(), LoginActivity.class);
					startActivity(newActivity);
				}
				else{
					// With the agreement box unchecked, the click does nothing and shows no
					// message.
					if(chk_ask_agree.isChecked()){
						progDailog = new ProgressDialog(SettingCenterAskActivity.this);
						progDailog.setMessage("문의를 등록중입니다.");
						progDailog.setIndeterminate(false);
						progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
						progDailog.setCancelable(false);
						progDailog.show();
						// Concatenating with "" turns the Editable into a String.
						String msg = "" + txt_ask_write.getText();
						// Removes the setting_center_ask_msg4 text from the message before
						// sending; received question text gets the same removal.
						msg = msg.replace(getResources().getString(R.string.setting_center_ask_msg4), "");
						
						// Field order is command, user index, category index, message text;
						// MultiData is sized to this array.
						String temp[] = new String[]{"QNA_SEND",( PreferData.getLoginIDX() + ""),(mAskType + ""), msg };
						MultiData request = new MultiData(temp.length);
						request.setCode(3206);
						request.setActivity(SettingCenterAskActivity.this);
						request.setData(temp);
						App.getInstance().addNet(request);
					}
				}
			}
		});
		
		txt_ask_select.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				txt_ask_write.clearFocus();
				// The dim background and the popup are always shown and hidden as a pair, here, by
				// the category picks and by the back key.
				lay_setting_ask_background.setVisibility(View.VISIBLE);
				lay_setting_ask_gender_popup.setVisibility(View.VISIBLE);
			}
		});
		txt_asktype0.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				// Each category pick sets the index, closes the popup, and lets changeMenu refresh
				// the label.
				mAskType = 0;
				lay_setting_ask_background.setVisibility(View.GONE);
				lay_setting_ask_gender_popup.setVisibility(View.GONE);
				changeMenu();
			}
		});
		txt_asktype1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				mAskType = 1;
				lay_setting_ask_background.setVisibility(View.GONE);
				lay_setting_ask_gender_popup.setVisibility(View.GONE);
				changeMenu();
			}
		});
		txt_asktype2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				mAskType = 2;
				lay_setting_ask_background.setVisibility(View.GONE);
				lay_setting_ask_gender_popup.setVisibility(View.GONE);
				changeMenu();
			}
		});
		txt_asktype3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				hideKeyboard();
				mAskType = 3;
				lay_setting_ask_background.setVisibility(View.GONE);
				lay_setting_ask_gender_popup.setVisibility(View.GONE);
				changeMenu();				
			}
		});
		
		// Draws the initial state after all views are bound, since changeMenu touches them.
		changeMenu();
	}
	
	/**
	 * Waits 300 ms on the text view's message queue, then resets the form (category 1, default
	 * text, box unchecked) and shows the refreshed list.
	 */
	public void afterSend(){
		txt_ask_write.postDelayed(new Runnable() {
			@Override
			public void run() {
				hideKeyboard();
				mAskType = 1;
				txt_ask_write.setText(getResources().getString(R.string.setting_center_ask_msg));
				chk_ask_agree.setChecked(false);
				mMenuType = 1;
				changeMenu();
				requestList();
			}
		}, 300);
	}
	/**
	 * The code 3205 reply is handled in onReceiveData, which rebuilds arr_list from scratch.
	 */
	public void requestList(){
		String temp[] = new String[]{"QNA_LIST",( PreferData.getLoginIDX() + "")};
		MultiData request = new MultiData(temp.length);
		request.setCode(3205);
		request.setActivity(this);
		request.setData(temp);
		App.getInstance().addNet(request);
	}
	
	private void changeMenu(){
		// Opaque ARGB text colour for the tab that is not selected.
		int originColor = 0xff6ac2e4;
		if(mMenuType == 0){
			btn_ask.setBackgroundResource(R.drawable.bg_tab_left_press);
			btn_ask.setTextColor(Color.WHITE);
		}
		else{
			btn_ask.setBackgroundResource(R.drawable.bg_tab_left);
			btn_ask.setTextColor(originColor);
		}
		if(mMenuType == 1){
			btn_result.setBackgroundResource(R.drawable.bg_tab_right_press);
			btn_result.setTextColor(Color.WHITE);
		}
		else{
			btn_result.setBackgroundResource(R.drawable.bg_tab_right);
			btn_result.setTextColor(originColor);
		}
		
		if(mMenuType == 0){
			lay_ask_left.setVisibility(View.VISIBLE);
			lay_ask_right.setVisibility(View.GONE);
		}
		else{
			lay_ask_left.setVisibility(View.GONE);
			lay_ask_right.setVisibility(View.VISIBLE);
		}
		
		// The two leading spaces pad the label. A mAskType outside 0..3 would throw here.
		String str = getResources().getString(types[mAskType]);
		txt_ask_select.setText("  " + str);
	}
	
	/**
	 * A new adapter is built for every list reply instead of updating the old one.
	 */
	private void makeRightList(){

		adt_list = new SettingCenterAskAdapter(this, arr_list);
		list_ask_right.setAdapter(adt_list);
		list_ask_right.setCacheColorHint(Color.TRANSPARENT);
	}
	
	/**
	 * Sets slot 7 to "Y" for exactly the row at index and "N" for all others. For example, index 2
	 * over 5 rows marks only row 2, while an index outside the list leaves every row "N".
	 */
	public void update(int index){
		if(arr_list != null){
			int len = arr_list.size();
			for(int i = 0; i < len; i++){
				CommonData data = arr_list.get(i);
				if(index != i){
					data.setData(7, "N");
				}
				else{
					data.setData(7, "Y");
				}
				arr_list.set(i, data);
			}
			adt_list.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onBackPressed() {
		// The back key closes an open category popup first and only then leaves the screen.
		if(lay_setting_ask_gender_popup.getVisibility() == View.VISIBLE){
			lay_setting_ask_gender_popup.setVisibility(View.GONE);
			lay_setting_ask_background.setVisibility(View.GONE);
		}
		else{
			super.onBackPressed();
		}
	}
	
	@Override
	public void onReceiveData(NetData data, final JSONObject object) {
		super.onReceiveData(data, object);
		if(data.getCode() == 3206){
			// Nulled after dismissing so a later reply cannot dismiss it twice.
			if(progDailog != null){
				progDailog.dismiss();
				progDailog = null;
			}
			try {
				// Reading "rmsg" only checks that it exists. If it is missing, the exception skips
				// the popup, but the lines after the catch still switch to the list and refresh
				// it.
				object.getString("rmsg");
				makePopup(0, "문의하기", "문의하신 내용이 관리자에게 전달되었습니다.\r\n빠른 답변을 드릴 수 있도록 하겠습니다.", "확인", null);
			} catch (Exception e) {
				e.printStackTrace();
			}
			hideKeyboard();
			mMenuType = 1;
			changeMenu();
			requestList();
		}
		else if(data.getCode() == 3205){
			// Row slots: 0 id, 1 type, 2 question, 3 answered flag, 4 answer, 5 question date, 6
			// answer date, 7 selection flag used by update.
			arr_list = new ArrayList<CommonData>();
			try {
				// The loop count comes from info.total_count, not from the array's own length.
				int len = object.getJSONObject("info").getInt("total_count");
				JSONArray arr = object.getJSONArray("list");
				for(int i = 0; i < len; i++){
					JSONObject aobj = arr.getJSONObject(i);
					CommonData cdata = new CommonData(8);
					cdata.setData(0, aobj.getString("qna_idx"));
					cdata.setData(1, aobj.getString("qna_type"));
					String question = aobj.getString("question_text").replace(getResources().getString(R.string.setting_center_ask_msg4), "");
					cdata.setData(2, question);
					cdata.setData(3, aobj.getString("is_answer"));
					cdata.setData(4, aobj.getString("answer_text"));
					cdata.setData(5, aobj.getString("question_date"));
					cdata.setData(6, aobj.getString("answer_date"));
					cdata.setData(7, "N");
					
					arr_list.add(cdata);
				}
				makeRightList();
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	
}
