/*
 * Coupon screen. On create it requests the profile (code 1101) and the coupon list (code 1301),
 * and the button registers the typed serial number (code 1302). Every reply arrives in
 * onReceiveData and is routed by request code: 1101 shows the balance point, 1301 rebuilds the
 * list adapter, and 1302 shows the server message and reloads the list. The two tab buttons only
 * change styling, since both set the same texts.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.CouponAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class InsertCoupon extends BaseActivity{
	TextView txt_insert;
	TextView txt_point;
	ListView list_coupon;
	Button btn_coupon;
	EditText edt_coupon;
	CouponAdapter adt_coupon;
	Button btn_menu1;
	Button btn_menu2;
	
	/**
	 * Parsed coupon rows, replaced with a new list on every 1301 reply.
	 */
	ArrayList<CommonData> arr_coupon;
	
	int coupon_type = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insertcoupon);
		
		initUI();
		
		loadInfo();
		
		loadCupon();
	}
	
	private void initUI(){
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		txt_insert = (TextView) findViewById(R.id.txt_insert);
		txt_point = (TextView) findViewById(R.id.txt_point);
		list_coupon = (ListView) findViewById(R.id.list_coupon);
		edt_coupon = (EditText) findViewById(R.id.edt_coupon);
		
		btn_coupon = (Button) findViewById(R.id.btn_coupon);
		btn_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String str = edt_coupon.getText() + "";
				
				// Whitespace-only input counts as empty and shows an error popup instead of
				// sending a request.
				if(str.trim().length() == 0){
					makePopup(0, "등록 오류", "일련번호를 넣어 주세요", "확인", null);
				}
				else{
					setCoupon(str);
				}
			}
		});
		
		btn_menu1 = (Button) findViewById(R.id.btn_menu1);
		btn_menu1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMenu(0);
			}
		});
		btn_menu2 = (Button) findViewById(R.id.btn_menu2);
		btn_menu2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeMenu(1);
			}
		});
		
		// Placeholder label until the 1101 reply replaces it with the formatted balance.
		txt_point.setText("· 보유 포인트 : ");
		changeMenu(0);
	}
	
	/**
	 * type 0 highlights the left tab and any other value highlights the right tab. The label, hint
	 * and button text are the same either way.
	 */
	public void changeMenu(int type){
		if(type == 0){
			btn_menu1.setTextColor(getResources().getColor(R.color.white));
			btn_menu1.setBackgroundResource(R.drawable.bg_tab_left_press);
			btn_menu2.setTextColor(getResources().getColor(R.color.appcolor));
			btn_menu2.setBackgroundResource(R.drawable.bg_tab_right);
		}
		else{
			btn_menu1.setTextColor(getResources().getColor(R.color.appcolor));
			btn_menu1.setBackgroundResource(R.drawable.bg_tab_left);
			btn_menu2.setTextColor(getResources().getColor(R.color.white));
			btn_menu2.setBackgroundResource(R.drawable.bg_tab_right_press);
		}
		
		txt_insert.setText(R.string.coupon_insert_msg3);
		edt_coupon.setHint(R.string.coupon_insert_hint3);
		btn_coupon.setText(R.string.coupon_insert);
	}
	
	private void loadInfo(){
		String[] temp = new String[] {"PROFILE_INFO", "" + PreferData.getLoginIDX()};
		MultiData data = new MultiData(temp.length);
		data.setCode(1101);
		data.setActivity(this);
		data.setData(temp);
		App.getInstance().addNet(data);
	}
	
	private void loadCupon(){
		// Coupon list request carrying the login index, followed by two empty fields.
		String[] temp = new String[] {"ETC_COUPON_LIST", "" + PreferData.getLoginIDX(), "", ""};
		MultiData data = new MultiData(temp.length);
		data.setCode(1301);
		data.setActivity(this);
		data.setData(temp);
		App.getInstance().addNet(data);
	}
	
	public void setCoupon(String str){
		String[] temp = new String[] {"ETC_COUPON_REG", "" + PreferData.getLoginIDX(), str};
		MultiData data = new MultiData(temp.length);
		data.setCode(1302);
		data.setActivity(this);
		data.setData(temp);
		App.getInstance().addNet(data);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// A result with request code 100 reloads the coupon list.
		if(requestCode == 100){
			loadCupon();
		}
	}
	
	@Override
	public void onReceiveData(NetData data, JSONObject obj) {
		super.onReceiveData(data, obj);
		
		// After a registration reply, the list is reloaded, the keyboard hidden and the input
		// cleared, whether or not "rmsg" could be read.
		if(data.getCode() == 1302){
			try{
				String msg = obj.getString("rmsg");
				makePopup(100, Extra.getString(R.string.coupon_title2), msg, Extra.getString(R.string.popup_ok), null);
			}catch(Exception e){
				e.printStackTrace();
			}
			loadCupon();
			hideKeyboard();
			edt_coupon.setText("");
		}else if(data.getCode() == 1101){
			try{
				JSONObject jobj = obj.getJSONObject("info");
				int user_balancepoint = jobj.getInt("balance_point");
				
				// The HTML font tag colors the amount and its unit red once Html.fromHtml renders
				// it; the number is formatted by Extra.getComma.
				String str = "· 보유 포인트 : <font color=red>" + Extra.getComma(user_balancepoint) + " point</font>";
				
				txt_point.setText(Html.fromHtml(str));
			}catch(Exception e){
				e.printStackTrace();
			}
		}
		else if(data.getCode() == 1301){
			try{
				// A fresh list is made before parsing, so a parse failure leaves it partial or
				// empty, and the adapter below is still set with it.
				arr_coupon = new ArrayList<CommonData>();
				JSONObject jobj = obj.getJSONObject("info");
				// total_count, read from "info", sets the loop length, while the rows come from
				// the top-level "list" array.
				int count = jobj.getInt("total_count");
				
				if(count > 0){
					JSONArray list = obj.getJSONArray("list");
					for(int i = 0; i < count; i++){
						JSONObject adata = list.getJSONObject(i);
					
						// Nine slots in a fixed order: 0 album_code, 1 end_date, 2 title, 3
						// user_idx, 4 used_type, 5 start_date, 6 cost, 7 coupon_no, 8 coupon_type.
						// Fields that are missing or JSON null leave their slot unset.
						CommonData cdata = new CommonData(9);
						if(!adata.isNull("album_code"))
							cdata.setData(0, adata.getString("album_code"));
						if(!adata.isNull("end_date"))
							cdata.setData(1, adata.getString("end_date"));
						if(!adata.isNull("title"))
							cdata.setData(2, adata.getString("title"));
						if(!adata.isNull("user_idx"))
							cdata.setData(3, adata.getString("user_idx"));
						if(!adata.isNull("used_type"))
							cdata.setData(4, adata.getString("used_type"));
						if(!adata.isNull("start_date"))
							cdata.setData(5, adata.getString("start_date"));
						if(!adata.isNull("cost"))
							cdata.setData(6, adata.getString("cost"));
						if(!adata.isNull("coupon_no"))
							cdata.setData(7, adata.getString("coupon_no"));
						if(!adata.isNull("coupon_type"))
							cdata.setData(8, adata.getString("coupon_type"));
						
						arr_coupon.add(cdata);
					}

					list_coupon.setVisibility(View.VISIBLE);
				}
				else
					list_coupon.setVisibility(View.GONE);
			}catch(Exception e){
				e.printStackTrace();
			}
			// Rebuilt after every list reply, including one whose parsing threw an exception.
			adt_coupon = new CouponAdapter(this, arr_coupon);
			adt_coupon.isList(true);
			list_coupon.setAdapter(adt_coupon);
		}
	}
}
