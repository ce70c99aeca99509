/*
 * Shows the outcome of a payment from the JSON string in the "data" extra, which PayCashActivity
 * sends. onCreate binds the views through initUI first and then parses pg_result. "1" shows a
 * failure title with pg_msg, "0" shows a completion message whose details depend on goods_type,
 * and any other value leaves the layout text. The back area and the next button both close the
 * screen.
 */
package com.telmetix.selfie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmetix.selfie.R;

import org.json.JSONObject;

public class PayResult extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payresult);
		// Must run before parsing, because it assigns the text fields written below.
		initUI();
		
		mStr =  getIntent().getStringExtra("data");
		
		// A null or empty extra closes the screen at once; the return keeps the parse from running
		// on it.
		if(mStr == null || mStr.length() == 0){
			finish();
			return;
		}
		
		try{
			JSONObject obj = new JSONObject(mStr);
			// pg_result and pg_msg are both required even on success; if either is missing,
			// getString throws and the screen keeps its layout text.
			String pg_result = obj.getString("pg_result");
			String pg_msg = obj.getString("pg_msg");
			
			if(pg_result != null){
				mResult = pg_result;
				
				if(pg_result.equals("1")){
					txt_title.setText("결제 실패");
					txt_msg.setText("결제가 되지 않았습니다.");
					txt_msg2.setText(pg_msg+"\n\n다시 시도 하시려면 장바구니에서 주문 상품을 선택해서 진행해 주세요.");
				}else if(pg_result.equals("0")){
					txt_title.setText("결제 완료");
					txt_msg.setText("주문이 정상 처리되었습니다.\n마카롱북을 주문해 주셔서 감사합니다.");
					
					String sText = "";
					// goods_type is read only on success. If it, or any field the chosen branch
					// reads, is missing, getString throws and txt_msg2 is never set, while txt_msg
					// keeps the completion line already written.
					String goods_type = obj.getString("goods_type");
					
					// The comparison is case-sensitive: "P" shows the package name and cost,
					// lowercase "p" shows the order number, and any other type shows the product
					// name, cost and a points note.
					if(goods_type.equals("P")){
						// Replaces the general completion line set just above with one for package
						// purchases.
						txt_msg.setText("결제가 정상 처리되었습니다.\n마카롱북을 주문해 주셔서 감사합니다.");
						sText += "\n패키지명 : "+obj.getString("goods_name");
						sText += "\n결제 금액 : "+obj.getString("pg_cost");
						
						sText += "\n"+obj.getString("goods_name")+"을 구매해 주셔서 감사합니다.\n결제하신 상품은 기간내에 언제든지 이용이 가능합니다.";
						sText += "\n\n메인화면으로 이동하셔서 첫번째 마카롱북을 주문해 보세요!";
						sText += "\n\n감사합니다. ";
					}else if(goods_type.equals("p") ){
						sText += "주문번호 : "+obj.getString("order_no");
						sText += "\n\n주문 제작하는 상품의 특성상 배송은 주문일로부터 2~3일이 소요됩니다.\n최대한 빨리 고객님께서 받아 보실 수 있도록 노력 하겠습니다.";
						sText += "\n\n배송이 진행되면 고객님께 안내 알림이 보내집니다.";
						sText += "\n\n감사합니다. ";
					}else{
						sText += "\n상품명 : "+obj.getString("goods_name");
						sText += "\n결제 금액 : "+obj.getString("pg_cost");
						
						sText += "\n결제하신 금액의 3%가 포인트로 적립됩니다.\n(무통장 입금의 경우 입금 확인 후 포인트 적립)";
						sText += "\n\n주문 제작하는 상품의 특성상 배송은 주문일로부터 2~3일이 소요됩니다.\n최대한 빨리 고객님께서 받아 보실 수 있도록 노력 하겠습니다.";
						sText += "\n\n배송이 진행되면 고객님께 안내 알림이 보내집니다.";
						sText += "\n\n감사합니다. ";
					}

					txt_msg2.setText(sText);
					
					
				}
			}
			
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Binds the three TextView fields that onCreate writes and wires both exits: the back area
	 * goes through onBackPressed, while btn_next calls finish directly.
	 */
	public void initUI(){
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		
		txt_title = (TextView) findViewById(R.id.txt_title);
		txt_msg = (TextView) findViewById(R.id.txt_msg);
		txt_msg2 = (TextView) findViewById(R.id.txt_msg2);
		
		Button btn_next = (Button) findViewById(R.id.btn_next);
		btn_next.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	TextView txt_title;
	TextView txt_msg;
	TextView txt_msg2;
	
	/**
	 * Raw JSON from the intent, kept after parsing.
	 */
	String mStr = "";
	/**
	 * Starts as "1", the failure code, and is replaced by pg_result once that field is read.
	 */
	String mResult = "1";
}
