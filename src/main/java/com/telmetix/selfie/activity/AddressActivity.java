/*
 * Collects the buyer and delivery details for an album or package order, works out the amounts to
 * show, and submits the order. onCreate reads isPack and packType from the intent and queues
 * server requests through App.addNet, each tagged with a numeric code. Replies come back through
 * onReceiveData, which branches on that code to fill the address, point, coupon and price views,
 * and often calls calculate again. calculate rebuilds App.finalpay, the shared CommonData record
 * that last_pay, sendPay, sendPay2 and calculatePrice read. Payment runs from last_pay, optionally
 * through PayOption and onActivityResult, into sendPay or sendPay2, and then the server reply
 * chooses the next screen.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.AddressAdapter;
import com.telmetix.selfie.view.CouponAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity extends BaseActivity {
	TextView txt_price, txt_point, txt_box, txt_priceall, txt_checkequal;
	EditText edt_name, edt_phone, edt_search, edt_point, edt_address2, edt_buyemail, edt_buyphone, edt_buyname;
	TextView txt_coupon, txt_coupon_p;
	/**
	 * edt_post and edt_address1 are plain TextViews, so they are filled only from a picked search
	 * result (selectAddress) or from the latest-order reply (code 2305).
	 */
	TextView txt_date, txt_date_p, edt_post, edt_address1;
	Button btn_search, btn_no_address, btn_newadd, btn_oldadd, btn_no_coupon, btn_pay, btn_point, btn_equal;
	ArrayList<CommonData> arr_address, arr_coupon, arr_coupon_p;
	ListView list_address, list_coupon, list_coupon_p;
	LinearLayout lay_address, lay_point, lay_coupon, lay_coupone_popup, lay_orderinfo, lay_checkequal;
	LinearLayout lay_coupon2, lay_coupon2_p, lay_coupon_p;
	/**
	 * user_balancepoint comes from the 1101 reply; user_userpoint is the amount btn_point applied,
	 * clamped to the range 0..user_balancepoint.
	 */
	int user_balancepoint = 0, user_userpoint = 0;
	/**
	 * These are indexes into arr_address, arr_coupon and arr_coupon_p. Index 0 of each coupon list
	 * is the placeholder row added by the 1301/1303 handlers, so 0 means no coupon chosen.
	 */
	int selected_address = 0, selected_coupon = 0, selected_coupon_p = 0;
	boolean isEqual = false;
	AddressAdapter adt_address;
	CouponAdapter adt_coupon, adt_coupon_p;
	View view_bg;
	/**
	 * calculate sets isMinus when a discount coupon from arr_coupon_p drives the total below zero;
	 * btn_pay then asks for confirmation instead of paying at once.
	 */
	boolean isPack = false, isMinus = false;
	/**
	 * -1 means not a package purchase. onCreate forces -1 unless isPack is set, and checkInput
	 * demands recipient fields only while it is -1.
	 */
	int packType = -1;
	int addressType = 1; // 1 : 동주소, 2 : 도로명주소
	int coupon_type = 1; // 1 : 가격할인쿠폰, 2 : 앨범할인쿠폰

	/**
	 * Set from the 2115 reply; calculate reads it as the shipping charge before the free-shipping
	 * threshold is applied.
	 */
	int mTotalShippingCharge = 0;
	int mTotalPrice = 0;
	int mTotalPointAndCoupon = 0;
	int mAlbumPrice = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_address);

		Intent intent = getIntent();
		isPack = intent.getBooleanExtra("isPack", false);
		packType = intent.getIntExtra("packType", -1);

		// A pack purchase hides the user info block and renames the screen, so only buyer data is
		// collected.
		if (isPack) {
			findViewById(R.id.lay_user_info).setVisibility(View.GONE);
			((TextView) findViewById(R.id.txt_title)).setText("결제정보입력");
		} else {
			// Outside a pack purchase, any packType in the intent is discarded, so calculatePrice
			// always sends -1 for it.
			packType = -1;
		}

		// initUI binds every view before any request is queued, because the reply handlers and
		// calculate write into those fields.
		initUI();

		loadAddress();
		loadInfo();

		// Coupons are requested only for a plain order: no current package (App.mCurrentPackage ==
		// -1) and not a pack purchase.
		if (App.mCurrentPackage == -1 && !isPack) {
			loadCupon();
			loadCupon_p();
		} else {
			lay_coupon.setVisibility(View.GONE);
			lay_coupon_p.setVisibility(View.GONE);

			// With a package in progress, the order info block, equal-address checkbox and coupon
			// popup are hidden and the totals are recomputed for that layout.
			if (App.mCurrentPackage != -1) {
				lay_coupone_popup.setVisibility(View.GONE);
				view_bg.setVisibility(View.GONE);
				lay_orderinfo.setVisibility(View.GONE);
				lay_checkequal.setVisibility(View.GONE);
				calculate();
			}
		}
	}

	/**
	 * Binds views, installs click handlers and ends with calculate, so App.finalpay exists before
	 * any reply or pay press reads it. The handlers refer to fields bound further down; that works
	 * because they run only on click, after this method returns.
	 */
	private void initUI() {
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		btn_search = (Button) findViewById(R.id.btn_search);
		btn_search.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The list is reset and shown before the search is sent; the 2113 reply replaces
				// arr_address and redraws it if the popup is still open.
				if (arr_address != null)
					arr_address = new ArrayList<CommonData>();
				makeAddressList();
				searchAddress();
			}
		});

		btn_no_address = (Button) findViewById(R.id.btn_no_address);
		btn_no_address.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lay_address.setVisibility(View.GONE);
				view_bg.setVisibility(View.GONE);
			}
		});

		btn_no_coupon = (Button) findViewById(R.id.btn_no_coupon);
		btn_no_coupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lay_coupone_popup.setVisibility(View.GONE);
				view_bg.setVisibility(View.GONE);
			}
		});

		btn_point = (Button) findViewById(R.id.btn_point);
		btn_point.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Empty or non-numeric input leaves 0. Example: balance 5000 and input 8000 gives
				// tss 5000, the field is rewritten to 5000 and popup 400 is shown before the
				// applied notice.
				int tss = 0;
				try {
					tss = Integer.parseInt(edt_point.getText() + "");
				} catch (Exception e) {
				}
				if (tss < 0)
					tss = 0;
				else if (tss > user_balancepoint) {
					tss = user_balancepoint;
					edt_point.setText(tss + "");
					makePopup(400, "포인트 입력", "가용포인트보다 높은 숫자를 입력하셨습니다.\n사용 가능한 포인트를 입력해 주세요.", "확인", null);
				}
				user_userpoint = tss;
				calculate();

				hideKeyboard();
				makePopup(0, "포인트 적용", "입력하신 포인트가 적용되었습니다.", "확인", null);
			}
		});

		btn_newadd = (Button) findViewById(R.id.btn_newadd);
		btn_newadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lay_address.setVisibility(View.VISIBLE);
				view_bg.setVisibility(View.VISIBLE);
				// addressType is sent as the third field of the 2113 request in searchAddress,
				// selecting road-name search here and dong-name search in btn_oldadd.
				addressType = 2;
				edt_search.setText("");
				edt_search.setHint("도로명 이름을 입력 후 검색하세요.");

				if (arr_address != null)
					arr_address = new ArrayList<CommonData>();
				makeAddressList();

			}
		});
		btn_oldadd = (Button) findViewById(R.id.btn_oldadd);
		btn_oldadd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				lay_address.setVisibility(View.VISIBLE);
				view_bg.setVisibility(View.VISIBLE);

				addressType = 1;
				edt_search.setText("");
				edt_search.setHint("동이름을 입력 후 검색하세요.");

				if (arr_address != null)
					arr_address = new ArrayList<CommonData>();
				makeAddressList();
			}
		});

		btn_pay = (Button) findViewById(R.id.btn_pay);
		if (App.mCurrentPackage != -1) {
			btn_pay.setText("주문하기");
		}
		btn_pay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Code 900 matches the branch in onActivityResult that calls last_pay when the
				// result is 1.
				if (isMinus) {
					makePopup(900, "결제 알림", "선택하신 쿠폰의 금액이 결제할 금액보다  더 큽니다. 할인쿠폰은 한번 사용하면 추가 재 사용이 불가 하오니 신중히 사용해 주시길 바랍니다.", "확인", "취소");
				} else
					last_pay();
			}
		});

		btn_equal = (Button) findViewById(R.id.btn_equal);
		btn_equal.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checking needs both buyer name and phone, or the toggle reverts. Only non-blank
				// buyer values are copied into the recipient fields, and unchecking leaves them as
				// they are.
				isEqual = !isEqual;
				if (isEqual) {
					if (edt_buyname.getText().length() == 0 || edt_buyphone.getText().length() == 0) {
						makePopup(0, "배송지입력", "주문자정보를 먼저 입력하세요.", "확인", null);
						isEqual = false;
						return;
					} else {
						btn_equal.setBackgroundResource(R.drawable.check_on);
						String temp = edt_buyname.getText() + "";
						if (temp.trim().length() > 0)
							edt_name.setText(temp);
						temp = edt_buyphone.getText() + "";
						if (temp.trim().length() > 0)
							edt_phone.setText(temp);
					}
				} else {
					btn_equal.setBackgroundResource(R.drawable.check_off);
				}
				hideKeyboard();
			}
		});

		lay_orderinfo = (LinearLayout) findViewById(R.id.lay_orderinfo);
		lay_checkequal = (LinearLayout) findViewById(R.id.lay_checkequal);
		txt_checkequal = (TextView) findViewById(R.id.txt_checkequal);
		edt_buyname = (EditText) findViewById(R.id.edt_buyname);
		edt_buyphone = (EditText) findViewById(R.id.edt_buyphone);
		edt_buyemail = (EditText) findViewById(R.id.edt_buyemail);
		edt_name = (EditText) findViewById(R.id.edt_name);
		edt_phone = (EditText) findViewById(R.id.edt_phone);
		edt_search = (EditText) findViewById(R.id.edt_search);
		edt_point = (EditText) findViewById(R.id.edt_point);

		edt_post = (TextView) findViewById(R.id.edt_post);
		edt_address1 = (TextView) findViewById(R.id.edt_address1);
		edt_address2 = (EditText) findViewById(R.id.edt_address2);

		lay_point = (LinearLayout) findViewById(R.id.lay_point);
		lay_address = (LinearLayout) findViewById(R.id.lay_address);
		list_address = (ListView) findViewById(R.id.list_address);
		view_bg = findViewById(R.id.view_bg);

		lay_coupon = (LinearLayout) findViewById(R.id.lay_coupon);
		lay_coupon2 = (LinearLayout) findViewById(R.id.lay_coupon2);
		lay_coupone_popup = (LinearLayout) findViewById(R.id.lay_coupone_popup);
		list_coupon = (ListView) findViewById(R.id.list_coupon);

		txt_coupon = (TextView) findViewById(R.id.txt_coupon);
		txt_date = (TextView) findViewById(R.id.txt_date);

		lay_coupon_p = (LinearLayout) findViewById(R.id.lay_coupon_p);
		lay_coupon2_p = (LinearLayout) findViewById(R.id.lay_coupon2_p);
		txt_coupon_p = (TextView) findViewById(R.id.txt_coupon_p);
		txt_date_p = (TextView) findViewById(R.id.txt_date_p);

		// The popup opens only when the list has rows. A 1301 reply with a positive count always
		// adds the placeholder row, so it can open with nothing but "not used".
		lay_coupon2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (arr_coupon != null && arr_coupon.size() > 0)
					makeCouponList();
				hideKeyboard();
			}
		});

		lay_coupon2_p.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (arr_coupon_p != null && arr_coupon_p.size() > 0)
					makeCouponList_p();
				hideKeyboard();
			}
		});

		txt_price = (TextView) findViewById(R.id.txt_price);
		txt_box = (TextView) findViewById(R.id.txt_box);
		txt_point = (TextView) findViewById(R.id.txt_point);
		txt_priceall = (TextView) findViewById(R.id.txt_priceall);

		// Prefills the buyer email with the login ID. The 2305 reply overwrites it and restores
		// the login ID when the saved email is blank.
		edt_buyemail.setText(PreferData.getLoginID());

		LinearLayout lay_user_info = (LinearLayout) findViewById(R.id.lay_user_info);
		lay_user_info.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				hideKeyboard();
			}
		});

		calculate();
	}

	/**
	 * Recalculates first so finalpay holds the current field values, then validates. Pack
	 * purchases go to PayOption with code 600. A plain order with a non-zero amount goes with code
	 * 500. A package order, or an amount of "0", skips the option screen and sends a free order.
	 * Example: total 5000 with 5000 points applied gives amount "0", so sendPay(0) runs.
	 */
	public void last_pay() {
		calculate();
		if (checkInput()) {
			Debug.e("payPopUpVals : mCurrentPackage = " + App.mCurrentPackage + ",  selected_coupon = " + selected_coupon
					+ ", payData.size = " + (App.getInstance().payData == null ? 0 : App.getInstance().payData.size()) + ", tot_payment_amount = " + App.getInstance().finalpay.getData(3)
					+ ", isPack = " + isPack);

			if (isPack) {
				Intent i = new Intent(App.getInstance(), PayOption.class);
				startActivityForResult(i, 600);
			} else {
				if (App.mCurrentPackage == -1 && !App.getInstance().finalpay.getData(3).equals("0")) {
					Intent i = new Intent(App.getInstance(), PayOption.class);
					startActivityForResult(i, 500);
				} else {
					sendPay(0);
				}
			}
			hideKeyboard();
		}
	}

	/**
	 * Stops at the first empty field with a popup. Buyer fields are required only without a
	 * current package, and recipient fields only when packType is -1. Only length is checked, so
	 * whitespace passes.
	 */
	public boolean checkInput() {
		if (App.mCurrentPackage == -1) {
			if (edt_buyname.getText().length() == 0) {
				makePopup(0, "정보입력 오류", "주문자의 이름을 넣어 주세요.", "확인", null);
				return false;
			}
			if (edt_buyphone.getText().length() == 0) {
				makePopup(0, "정보입력 오류", "주문자의 전화번호를 넣어 주세요.", "확인", null);
				return false;
			}
			if (edt_buyemail.getText().length() == 0) {
				makePopup(0, "정보입력 오류", "주문자의 이메일주소를 넣어 주세요.", "확인", null);
				return false;
			}
		}
		if (packType == -1) {
			if (edt_name.getText().length() == 0) {
				makePopup(0, "정보입력 오류", "배송지의 받는 사람 이름을 넣어 주세요.", "확인", null);
				return false;
			}
			if (edt_phone.getText().length() == 0) {
				makePopup(0, "정보입력 오류", "배송지의 받는 사람 전화번호를 넣어 주세요.", "확인", null);
				return false;
			}
			if (edt_address2.getText().length() == 0) {
				makePopup(0, "정보입력 오류", "배송지의 받는 사람 상세주소를 넣어 주세요.", "확인", null);
				return false;
			}
		}
		return true;
	}

	/**
	 * Adds field 7 of every payData row; calculate sums field 8 instead.
	 */
	public int getSum() {
		int sum = 0;
		if (App.getInstance().payData != null) {
			int len = App.getInstance().payData.size();
			for (int i = 0; i < len; i++) {
				sum += Integer.parseInt(App.getInstance().payData.get(i).getData(7));
			}
		}
		return sum;
	}

	public void calculate() {
		// A coupon from arr_coupon excludes the arr_coupon_p row. Any pick there is reset to the
		// placeholder at index 0 with a toast, and its label is reset to the placeholder text.
		if (selected_coupon > 0) {
			lay_coupon_p.setVisibility(View.GONE);
			if (selected_coupon_p != 0) {
				Toast.makeText(App.getInstance(), "상품권과 할인쿠폰을 동시에 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
				selected_coupon_p = 0;
				txt_coupon_p.setText(arr_coupon_p.get(selected_coupon_p).getData(2));
				txt_date_p.setText("");
			}
		} else {
			if (arr_coupon_p != null && arr_coupon_p.size() > 0) {
				lay_coupon_p.setVisibility(View.VISIBLE);
				if (selected_coupon != 0) {
					Toast.makeText(App.getInstance(), "상품권과 할인쿠폰을 동시에 사용할 수 없습니다.", Toast.LENGTH_SHORT).show();
					selected_coupon = 0;
					txt_coupon.setText(arr_coupon.get(selected_coupon).getData(2));
					txt_date.setText("");
				}
			}
		}

		// 총가격
		String t = Extra.getString(R.string.price_unit);
		// The subtotal is the sum of field 8 over all payData rows; each must parse as an int.
		int sum = 0, len = 0;
		if (App.getInstance().payData != null)
			len = App.getInstance().payData.size();
		for (int i = 0; i < len; i++) {
			CommonData data = App.getInstance().payData.get(i);
			sum += Integer.parseInt(data.getData(8));
		}
		txt_price.setText(Extra.getComma(sum) + "" + t);

		// 배송비
		int box = 0;
		// The threshold comes from the stored common info JSON. A missing key or bad JSON falls
		// back to 30000.
		int shipping_free = 0;
		try {
			JSONObject tobj = new JSONObject(PreferData.getCommonInfo());
			shipping_free = tobj.getInt("shipping_free_album_cost");
		} catch (Exception e) {
			shipping_free = 30000;
			e.printStackTrace();
		}
		// The shipping comes from mTotalShippingCharge, set by the 2115 reply, and is free from
		// shipping_free on.
		box = mTotalShippingCharge;
		if (sum >= shipping_free) {
			box = 0;
		}

		// 배송비
		if (mTotalShippingCharge > 0) {
			String tempShippingCharge = Extra.getComma(mTotalShippingCharge) + t;
			txt_box.setText(tempShippingCharge);
		} else {
			txt_box.setText(String.valueOf(0) + t);
		}

		// 사용포인트: the points applied by btn_point, capped at the balance
		String s_spoint = user_userpoint + "";
		if (s_spoint.trim().length() == 0)
			s_spoint = "0";
		int cpoint = 0;
		int spoint = Integer.parseInt(s_spoint);
		int spoint2 = 0;
		// For an arr_coupon_p pick, cpoint is its cost (field 6); a parse failure leaves 0. The
		// label shows points plus that cost.
		if (selected_coupon_p != 0) {
			try {
				CommonData data = arr_coupon_p.get(selected_coupon_p);
				if (data != null)
					cpoint = Integer.parseInt(data.getData(6));
			} catch (Exception e) {
			}
			txt_point.setText(Extra.getComma((spoint + cpoint) + "") + "" + t);
		} else if (selected_coupon > 0) {
			if (shipping_free != -1) {
				spoint2 += Integer.parseInt(arr_coupon.get(selected_coupon).getData(6));
				if (sum < shipping_free) {
					spoint2 += box;
				}
			}
			int totpoint = spoint2 + spoint;
			txt_point.setText(Extra.getComma(totpoint) + "" + t);
		} else
			txt_point.setText(Extra.getComma(s_spoint) + "" + t);

		// 결제금액
		int allprice = sum + box - spoint - cpoint - spoint2;
		if (allprice < 0) {
			allprice = 0;
			if (selected_coupon_p != 0)
				isMinus = true;
		} else
			isMinus = false;
		txt_priceall.setText(Extra.getComma(allprice) + "" + t);

		// Field layout: 0 album price, 1 shipping, 2 points, 3 amount due, 4 coupon number, 5-7
		// zip and address, 8-9 recipient, 13 "A" or "P", 14-16 buyer, 17 coupon cost. Fields 10-12
		// are filled later by the 2114 reply, and replacing the object drops any earlier values.
		CommonData finalpay = new CommonData(18);
		finalpay.setData(0, App.getInstance().albumprice[0] + "");
		finalpay.setData(1, box + "");
		finalpay.setData(2, (spoint) + "");
		finalpay.setData(3, allprice + "");
		if (selected_coupon > 0)
			finalpay.setData(4, arr_coupon.get(selected_coupon).getData(7));
		else if (selected_coupon_p > 0)
			finalpay.setData(4, arr_coupon_p.get(selected_coupon_p).getData(7));
		else
			finalpay.setData(4, "");
		finalpay.setData(5, edt_post.getText() + "");
		finalpay.setData(6, edt_address1.getText() + "");
		finalpay.setData(7, edt_address2.getText() + "");
		finalpay.setData(8, edt_name.getText() + "");
		finalpay.setData(9, edt_phone.getText() + "");
		finalpay.setData(14, edt_buyname.getText() + "");
		// Dashes are stripped from the buyer phone, so "010-1234" is stored as "0101234".
		finalpay.setData(15, (edt_buyphone.getText() + "").replace("-", ""));
		finalpay.setData(16, edt_buyemail.getText() + "");
		finalpay.setData(17, cpoint + "");

		if (App.mCurrentPackage == -1)
			finalpay.setData(13, "A");
		else
			finalpay.setData(13, "P");

		// calculate ends by calling calculatePrice, whose 2116 reply does not call calculate, so
		// the two do not loop.
		App.getInstance().finalpay = finalpay;

		// 가격 계산 - 상품권, 쿠폰의 담긴 내용이 변경될 때 마다
		calculatePrice();
	}

	/**
	 * Code 2305; the reply fills the buyer and recipient fields, queues a shipping query and
	 * recalculates.
	 */
	private void loadAddress() {
		// 최근 주문정보 조회
		String cmd = "ORDER_LATEST_INFO";

		String temp[] = new String[] { cmd, PreferData.getLoginIDX() + "" };
		MultiData data = new MultiData(temp.length);
		data.setCode(2305);
		data.setActivity(this);
		data.setData(temp);

		App.getInstance().addNet(data);
	}

	/**
	 * Code 1101; the reply sets user_balancepoint and shows or hides the points row.
	 */
	private void loadInfo() {
		String cmd = "PROFILE_INFO";

		String temp[] = new String[] { cmd, PreferData.getLoginIDX() + "" };
		MultiData data = new MultiData(temp.length);
		data.setCode(1101);
		data.setActivity(this);
		data.setData(temp);

		App.getInstance().addNet(data);
	}

	/**
	 * Joins the distinct field-4 values of payData with "|". Example: rows "A", "B", "A" give
	 * "A|B". This is sent with type "1"; the reply is 1301.
	 */
	private void loadCupon() {
		int len = App.getInstance().payData.size();
		ArrayList<String> arr = new ArrayList<String>();
		for (int i = 0; i < len; i++) {
			if (!arr.contains(App.getInstance().payData.get(i).getData(4)))
				arr.add(App.getInstance().payData.get(i).getData(4));
		}
		String kind = "";
		if (arr.size() > 0) {
			for (int i = 0; i < arr.size(); i++) {
				if (kind.trim().length() > 0)
					kind += "|";
				kind += arr.get(i);
			}
		}

		String temp[] = new String[] { "ETC_COUPON_LIST", PreferData.getLoginIDX() + "", kind, "1" };
		MultiData data = new MultiData(temp.length);
		data.setCode(1301);
		data.setActivity(this);
		data.setData(temp);

		App.getInstance().addNet(data);
	}

	/**
	 * Asks for the second coupon list with no kind filter and type "2"; the reply is 1303.
	 */
	private void loadCupon_p() {
		String temp[] = new String[] { "ETC_COUPON_LIST", PreferData.getLoginIDX() + "", "", "2" };
		MultiData data = new MultiData(temp.length);
		data.setCode(1303);
		data.setActivity(this);
		data.setData(temp);

		App.getInstance().addNet(data);
	}

	/**
	 * The zip triggers a 2115 shipping query, whose reply reruns calculate with the new charge.
	 * edt_address2 is cleared after calculate, so finalpay field 7 keeps the old detail until the
	 * next calculate, which last_pay runs first.
	 */
	public void selectAddress(int idx) {
		CommonData data = arr_address.get(idx);
		edt_post.setText(data.getData(2));
		queryDeliverCostWithZipCode(data.getData(2));
		edt_address1.setText(data.getData(0));
		lay_address.setVisibility(View.GONE);
		view_bg.setVisibility(View.GONE);
		selected_address = idx;
		calculate();
		edt_address2.setText("");
	}

	/**
	 * 선택한 우편번호에 따른 배송비 조회
	 * 
	 * @param zipCode
	 */
	public void queryDeliverCostWithZipCode(String zipCode) {
		// Called with an empty zip too when the 2305 reply has none.
		String cmd = "ALBUM_ORDER_SHPC";

		String temp[] = new String[] { cmd, zipCode };
		MultiData data = new MultiData(temp.length);
		data.setCode(2115);
		data.setActivity(this);
		data.setData(temp);

		App.getInstance().addNet(data);
	}

	/**
	 * 선택한 우편번호에 따른 결제 금액 계산
	 */
	public void calculatePrice() {
		// Returns before any request while finalpay has no zip code (field 5), so server pricing
		// starts only once an address exists.
		CommonData finalpay = App.getInstance().finalpay;

		if (finalpay.getData(5) == null || finalpay.getData(5).length() == 0) {
			return;
		}

		String album_idx = "";
		int len = 0;
		if (App.getInstance().payData != null)
			len = App.getInstance().payData.size();
		for (int i = 0; i < len; i++) {
			CommonData data = App.getInstance().payData.get(i);
			if (album_idx.trim().length() > 0)
				album_idx += "|";
			album_idx += data.getData(0);
		}

		String coupon_no = finalpay.getData(4);
		// App.mCurrentPackage -1 becomes "", so the server gets an empty package code for
		// non-package orders.
		String package_code = String.valueOf(App.mCurrentPackage);

		if (coupon_no == null || coupon_no.isEmpty()) {
			coupon_no = "";
		}

		// 패키지가 아닌 경우에 서버에 보내는 값이 package_code = -1
		if (package_code.equals("-1")) {
			package_code = "";
		}

		String temp[] = new String[] {
				"ALBUM_ORDER_CT_AMT", // 0
				PreferData.getLoginIDX() + "", // 1
				album_idx, // 2
				finalpay.getData(5), // 3
				finalpay.getData(2), // 4
				coupon_no, // 5
				package_code, // 6
				packType + "", // 7
				isPack ? "Y" : "N", // 8
		};

		MultiData data = new MultiData(temp.length);
		data.setCode(2116);
		data.setActivity(this);
		data.setData(temp);

		App.getInstance().addNet(data);
	}

	/**
	 * coupon_type is set by whichever list popup was opened last. Both lists share list_coupon, so
	 * idx is read against that list.
	 */
	public void selectCoupon(int idx) {
		if (coupon_type == 1) {
			CommonData data = arr_coupon.get(idx);

			txt_coupon.setText(data.getData(2));
			txt_date.setText(data.getData(1));
			lay_coupone_popup.setVisibility(View.GONE);
			view_bg.setVisibility(View.GONE);
			selected_coupon = idx;
			calculate();
			try {
				// A coupon with a cover index above 0 (field 8) shows popup 300. The placeholder
				// row has no such field, and the parse failure is ignored.
				int tp = Integer.parseInt(data.getData(8));
				if (tp > 0) {
					makePopup(300, "쿠폰 사용 알림", "선택하신 상품권은 커버디자인이 지정되어 있는 상품권입니다.\n선택하신 커버가 아닌 지정된 커버로 앨범이 제작됩니다.", "확인", null);
				}
			} catch (Exception e) {
			}
		} else {
			CommonData data = arr_coupon_p.get(idx);

			txt_coupon_p.setText(data.getData(2));
			txt_date_p.setText(data.getData(1));
			lay_coupone_popup.setVisibility(View.GONE);
			view_bg.setVisibility(View.GONE);
			selected_coupon_p = idx;
			calculate();
		}
		// run_scr_right scrolls the main ScrollView to its end after a pick.
		runOnUiThread(run_scr_right);
	}

	Runnable run_scr_right = new Runnable() {
		@Override
		public void run() {
			ScrollView scr = (ScrollView) findViewById(R.id.scr_main);
			scr.fullScroll(ScrollView.FOCUS_DOWN);
		}
	};

	/**
	 * A blank keyword sends nothing but still hides the keyboard; the reply is 2113.
	 */
	private void searchAddress() {
		String cmd = "ALBUM_ORDER_ZIPCODE";

		String keyword = edt_search.getText() + "";
		if (keyword.trim().length() > 0) {
			String temp[] = new String[] { cmd, keyword, addressType + "" };
			MultiData data = new MultiData(temp.length);
			data.setCode(2113);
			data.setActivity(this);
			data.setData(temp);

			App.getInstance().addNet(data);
		}
		hideKeyboard();
	}

	// 0: 무료(-1), 1:무통장, 2:신용카드, 3:휴대폰
	public void sendPay(int type) {
		CommonData finalpay = App.getInstance().finalpay;
		if (type == 0) {
			finalpay.setData(3, "0");
		}
		String cmd = "ALBUM_ORDER_NEW";

		String t = type + "";
		if (App.mCurrentPackage != -1)// 무료패키지 주문시
			t = "P";

		String album_idx = "";
		int len = 0;
		if (App.getInstance().payData != null)
			len = App.getInstance().payData.size();
		for (int i = 0; i < len; i++) {
			CommonData data = App.getInstance().payData.get(i);
			if (album_idx.trim().length() > 0)
				album_idx += "|";
			album_idx += data.getData(0);
		}
		String pack_idx = "";
		if (App.mCurrentPackage != -1)
			pack_idx = App.mCurrentPackage + "";
		// Request order: command, user index, album ids, recipient name, recipient phone without
		// dashes, zip, address 1, address 2, points, coupon number, pay type, amount, package
		// index, buyer name, phone, email.
		String temp[] = new String[] { cmd, PreferData.getLoginIDX() + "", album_idx, finalpay.getData(8), finalpay.getData(9).replace("-", ""),
				finalpay.getData(5), finalpay.getData(6), finalpay.getData(7), finalpay.getData(2), finalpay.getData(4), t, finalpay.getData(3),
				pack_idx, finalpay.getData(14), finalpay.getData(15), finalpay.getData(16) };

		MultiData data = new MultiData(temp.length);
		data.setCode(2114);
		data.setActivity(this);
		data.setData(temp);

		App.getInstance().addNet(data);
	}

	// 0: 무료(-1), 1:무통장, 2:신용카드, 3:휴대폰
	public void sendPay2(int type) {
		// 패키이지 주문 결제방법설정부분
		App.getInstance().finalpay = new CommonData(19);

		try {
			JSONArray arr = new JSONArray(PreferData.getPackageInfo());
			int len = arr.length();
			for (int i = 0; i < len; i++) {
				JSONObject tempPackageObj = arr.getJSONObject(i);

				// Field 3 gets the cost of the package_info entry whose package_code equals
				// packType; if none matches, field 3 stays unset.
				if (!tempPackageObj.isNull("package_code")) {
					if (tempPackageObj.getString("package_code").equals(packType + "")) {
						App.getInstance().finalpay.setData(3, tempPackageObj.getString("package_cost"));
					}
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

		App.getInstance().finalpay.setData(12, type + "");// pay_type
		App.getInstance().finalpay.setData(14, edt_buyname.getText() + "");
		App.getInstance().finalpay.setData(15, (edt_buyphone.getText() + "").replace("-", ""));
		App.getInstance().finalpay.setData(16, edt_buyemail.getText() + "");

		getPackKey();
	}

	// 패키지 결제
	private void getPackKey() {
		String cmd = "PACKAGE_REG"; // , 사용자고유번호, 패키지종류번호(PACKAGE_INFO),
									// 주문자명, 주문자전화번호, 주문자이메일, 결제종류번호(PAY_TYPE)

		String temp[] = new String[] { cmd, PreferData.getLoginIDX() + "", packType + "", App.getInstance().finalpay.getData(14),
				App.getInstance().finalpay.getData(15), App.getInstance().finalpay.getData(16), App.getInstance().finalpay.getData(12) };
		MultiData data = new MultiData(temp.length);
		data.setCode(2201);
		data.setActivity(this);
		data.setData(temp);

		App.getInstance().addNet(data);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results 1-3 (the pay types) continue; any other result, such as cancelling
		// PayOption, leaves the screen as it is.
		if (requestCode == 500) {
			if (resultCode >= 1 && resultCode <= 3)
				sendPay(resultCode);
		} else if (requestCode == 600) {
			if (resultCode >= 1 && resultCode <= 3)
				sendPay2(resultCode);
		} else if (requestCode == 900) {
			if (resultCode == 1)
				last_pay();
			// isMinus is cleared after last_pay, which recalculates; the next pay press skips the
			// warning until calculate runs again.
			isMinus = false;
		}
	}

	@Override
	public void onReceiveData(NetData data, JSONObject retobj) {
		super.onReceiveData(data, retobj);
		if (data.getCode() == 2113) {
			// Each reply starts a new list. Rows are read up to total_count, so a shorter list
			// throws inside the try and keeps the rows already added.
			arr_address = new ArrayList<CommonData>();

			try {
				JSONObject ret_info = retobj.getJSONObject("info");
				int len = ret_info.getInt("total_count");

				if (len > 0) {
					JSONArray ret_list = retobj.getJSONArray("list");

					for (int i = 0; i < len; i++) {
						JSONObject obj = ret_list.getJSONObject(i);
						CommonData tdata = new CommonData(3);

						if (!obj.isNull("address"))
							tdata.setData(0, obj.getString("address").trim().replace("  ", ""));
						if (!obj.isNull("no"))
							tdata.setData(1, obj.getString("no"));
						if (!obj.isNull("zipcode"))
							tdata.setData(2, obj.getString("zipcode"));

						arr_address.add(tdata);
					}
				}

				if (lay_address.getVisibility() == View.VISIBLE)
					makeAddressList();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.getCode() == 1101) {
			try {
				JSONObject info = retobj.getJSONObject("info");
				user_balancepoint = info.getInt("balance_point");

				// The points row is hidden for package orders or a zero balance; otherwise the
				// hint shows the balance.
				if (App.mCurrentPackage != -1)
					lay_point.setVisibility(View.GONE);
				else if (user_balancepoint > 0) {
					lay_point.setVisibility(View.VISIBLE);
					edt_point.setHint(Extra.getString(R.string.point_hint) + ":" + user_balancepoint);
				} else
					lay_point.setVisibility(View.GONE);
					
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		// [1301]기타쿠폰내역 -----------------------------------------------------------------
		else if (data.getCode() == 1301) {
			try {
				arr_coupon = new ArrayList<CommonData>();
				JSONObject ret_info = retobj.getJSONObject("info");
				int len = ret_info.getInt("total_count");
				if (len > 0) {
					JSONArray ret_list = retobj.getJSONArray("list");

					// The placeholder at index 0 is why a selected index of 0 means no coupon.
					CommonData tdata = new CommonData(8);
					tdata.setData(2, Extra.getString(R.string.coupon_nouse));
					arr_coupon.add(tdata);

					for (int i = 0; i < len; i++) {
						// optJSONObject yields null for a non-object entry, which is skipped
						// rather than aborting the list.
						JSONObject obj = ret_list.optJSONObject(i);

						if (obj != null) {

							CommonData mdata = new CommonData(9);

							if (!obj.isNull("album_code"))
								mdata.setData(0, obj.getString("album_code"));
							if (!obj.isNull("end_date"))
								mdata.setData(1, "(" + obj.getString("end_date") + ")");
							if (!obj.isNull("title"))
								mdata.setData(2, obj.getString("title"));
							if (!obj.isNull("user_idx"))
								mdata.setData(3, obj.getString("user_idx"));
							if (!obj.isNull("used_type"))
								mdata.setData(4, obj.getString("used_type"));
							if (!obj.isNull("start_date"))
								mdata.setData(5, obj.getString("start_date"));
							if (!obj.isNull("cost"))
								mdata.setData(6, obj.getString("cost"));
							if (!obj.isNull("coupon_no"))
								mdata.setData(7, obj.getString("coupon_no"));
							if (!obj.isNull("cover_idx"))
								mdata.setData(8, obj.getString("cover_idx"));

							// Only coupons with used_type "0" are listed.
							if (mdata.getData(4).equals("0"))
								arr_coupon.add(mdata);
						}
					}
					lay_coupon.setVisibility(View.VISIBLE);
				} else
					lay_coupon.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.getCode() == 1303) {
			try {
				arr_coupon_p = new ArrayList<CommonData>();
				JSONObject ret_info = retobj.getJSONObject("info");
				int len = ret_info.getInt("total_count");
				if (len > 0) {
					JSONArray ret_list = retobj.getJSONArray("list");

					CommonData tdata = new CommonData(8);
					tdata.setData(2, Extra.getString(R.string.coupon_p_nouse));
					arr_coupon_p.add(tdata);

					for (int i = 0; i < len; i++) {
						// Unlike the 1301 branch, a bad entry here throws and ends the loop inside
						// the try.
						JSONObject obj = ret_list.getJSONObject(i);
						CommonData mdata = new CommonData(9);

						if (!obj.isNull("album_code"))
							mdata.setData(0, obj.getString("album_code"));
						if (!obj.isNull("end_date"))
							mdata.setData(1, "(" + obj.getString("end_date") + ")");
						if (!obj.isNull("title"))
							mdata.setData(2, obj.getString("title"));
						if (!obj.isNull("user_idx"))
							mdata.setData(3, obj.getString("user_idx"));
						if (!obj.isNull("used_type"))
							mdata.setData(4, obj.getString("used_type"));
						if (!obj.isNull("start_date"))
							mdata.setData(5, obj.getString("start_date"));
						if (!obj.isNull("cost"))
							mdata.setData(6, obj.getString("cost"));
						if (!obj.isNull("coupon_no"))
							mdata.setData(7, obj.getString("coupon_no"));
						if (!obj.isNull("cover_idx"))
							mdata.setData(8, obj.getString("cover_idx"));

						if (mdata.getData(4).equals("0"))
							arr_coupon_p.add(mdata);
					}
					lay_coupon_p.setVisibility(View.VISIBLE);
				} else
					lay_coupon_p.setVisibility(View.GONE);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.getCode() == 2114) {
			try {
				JSONObject info = retobj.getJSONObject("info");

				CommonData fpay = App.getInstance().finalpay;
				// Order number, order index and payment type go into finalpay fields 10-12 for the
				// next screen.
				fpay.setData(10, info.getString("order_no"));
				fpay.setData(11, info.getString("order_idx"));
				fpay.setData(12, info.getString("payment_type"));

				App.getInstance().finalpay = fpay;

				// A package order builds the result JSON by hand and opens PayResult directly.
				if (App.mCurrentPackage != -1) {
					// 패키지 주문시 -> 무료결재페이지 -> 주문완료페이지 -> 패키지>내패키지현황페이지
					String json = "{\"order_no\":\"" + info.getString("order_no") + "\",\"user_idx\":\"" + info.getString("user_idx")
							+ "\",\"goods_type\":\"p\",\"device_os_type\":\"G\",\"pg_result\":\"0\",\"pg_msg\":\"\"}";

					Debug.e(json);

					Intent i = new Intent(App.getInstance(), PayResult.class);
					i.putExtra("data", json);
					startActivity(i);
					finish();

				} else {
					// Payment type 3 opens BookBankActivity, 1 and 2 open PayCashActivity, and 0
					// opens BuyItemActivity; any other value stays on this screen.
					if (fpay.getData(12).equals("3")) { // 휴대폰
						Intent i = new Intent(App.getInstance(), BookBankActivity.class);
						startActivity(i);
						finish();
					} else if (fpay.getData(12).equals("1")) { // 무통장
						Intent i = new Intent(App.getInstance(), PayCashActivity.class);
						startActivity(i);
						finish();
					} else if (fpay.getData(12).equals("2")) { // 신용카드
						Intent i = new Intent(App.getInstance(), PayCashActivity.class);
						startActivity(i);
						finish();
					} else if (fpay.getData(12).equals("0")) { // 무료
						Intent i = new Intent(App.getInstance(), BuyItemActivity.class);
						startActivity(i);
						finish();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.getCode() == 2305) {

			String buyuser_name, buyuser_phoneno, buyuser_email;
			String user_name, user_phoneno, user_zipcode, user_address1, user_address2;

			// Each field defaults to "" and is overwritten only when present, so missing keys
			// clear the views.
			buyuser_name = buyuser_phoneno = buyuser_email = "";
			user_name = user_phoneno = user_zipcode = user_address1 = user_address2 = "";

			try {
				JSONObject ret_info = retobj.getJSONObject("info");

				if (!ret_info.isNull("order_name"))
					buyuser_name = ret_info.getString("order_name");
				if (!ret_info.isNull("order_phoneno"))
					buyuser_phoneno = ret_info.getString("order_phoneno");
				if (!ret_info.isNull("order_email"))
					buyuser_email = ret_info.getString("order_email");

				if (!ret_info.isNull("user_name"))
					user_name = ret_info.getString("user_name");
				if (!ret_info.isNull("user_phoneno"))
					user_phoneno = ret_info.getString("user_phoneno");
				if (!ret_info.isNull("user_zipcode"))
					user_zipcode = ret_info.getString("user_zipcode");
				if (!ret_info.isNull("user_address1"))
					user_address1 = ret_info.getString("user_address1");
				if (!ret_info.isNull("user_address2"))
					user_address2 = ret_info.getString("user_address2");

				edt_buyname.setText(buyuser_name);
				edt_buyphone.setText(buyuser_phoneno);
				edt_buyemail.setText(buyuser_email);

				edt_name.setText(user_name);
				edt_phone.setText(user_phoneno);
				edt_post.setText(user_zipcode);
				queryDeliverCostWithZipCode(user_zipcode);
				edt_address1.setText(user_address1);
				edt_address2.setText(user_address2);

				calculate();

			} catch (Exception e) {
				e.printStackTrace();
			}

			// This runs even when the try failed, so the email is never left blank while a login
			// ID is stored.
			if (buyuser_email == null || buyuser_email.trim().length() == 0)
				edt_buyemail.setText(PreferData.getLoginID());

		} else if (data.getCode() == 2201) {
			try {
				JSONObject info = retobj.getJSONObject("info");

				// The package index goes into finalpay field 11 and order kind "P" into field 13.
				// Routing below runs even if parsing failed.
				int packidx = Integer.parseInt(info.getString("package_idx"));

				App.getInstance().finalpay.setData(11, packidx + "");
				App.getInstance().finalpay.setData(13, "P");

			} catch (Exception e) {
				e.printStackTrace();
			}

			String fp_pay_type = App.getInstance().finalpay.getData(12);
			App.getInstance().finalpay.debug();

			// fp_pay_type is the field 12 value set by sendPay2 from the PayOption result.
			if (fp_pay_type.equals("3")) { // 휴대폰
				Intent i = new Intent(App.getInstance(), BookBankActivity.class);
				startActivity(i);
				finish();
			} else if (fp_pay_type.equals("1")) { // 무통장
				Intent i = new Intent(App.getInstance(), PayCashActivity.class);
				startActivity(i);
				finish();
			} else if (fp_pay_type.equals("2")) { // 신용카드
				Intent i = new Intent(App.getInstance(), PayCashActivity.class);
				startActivity(i);
				finish();
			} else if (fp_pay_type.equals("0")) { // 무료
				Intent i = new Intent(App.getInstance(), BuyItemActivity.class);
				startActivity(i);
				finish();
			}
		} else if (data.getCode() == 2115) { // 배송비 리턴
			try {
				JSONObject info = retobj.getJSONObject("info");

				// A parse failure keeps the previous charge; calculate runs either way.
				mTotalShippingCharge = Integer.parseInt(info.getString("tot_shp_charge"));

			} catch (Exception e) {
				e.printStackTrace();
			}

			calculate();
		} else if (data.getCode() == 2116) { // 결제 금액 관련
			try {
				JSONObject info = retobj.getJSONObject("info");

				String goodsAmount = "";
				String tot_shp_charge = "";
				String mem_use_point = "";
				String coupon_use_amount = "";
				String tot_payment_amount = "";

				// An absent field stays "". parseInt then throws on it after finalpay fields 0-3
				// are already set, so the labels keep the values from calculate.
				if (!info.isNull("goods_amount")) {
					goodsAmount = info.getString("goods_amount");
				}

				if (!info.isNull("tot_shp_charge")) {
					tot_shp_charge = info.getString("tot_shp_charge");
				}

				if (!info.isNull("mem_use_point")) {
					mem_use_point = info.getString("mem_use_point");
				}

				if (!info.isNull("coupon_use_amount")) {
					coupon_use_amount = info.getString("coupon_use_amount");
				}

				if (!info.isNull("tot_payment_amount")) {
					tot_payment_amount = info.getString("tot_payment_amount");
				}

				App.getInstance().finalpay.setData(0, goodsAmount);
				App.getInstance().finalpay.setData(1, tot_shp_charge);
				App.getInstance().finalpay.setData(2, mem_use_point);
				App.getInstance().finalpay.setData(3, tot_payment_amount);

				int totalPoint = Integer.parseInt(mem_use_point) + Integer.parseInt(coupon_use_amount);

				// The server's values are shown as raw strings, without the comma formatting and
				// unit that calculate adds.
				txt_price.setText(goodsAmount);
				txt_box.setText(tot_shp_charge);
				txt_point.setText(String.valueOf(totalPoint));
				txt_priceall.setText(tot_payment_amount);

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

	}

	/**
	 * Builds a new adapter over arr_address each time and opens the popup with its dimmed
	 * background.
	 */
	public void makeAddressList() {
		adt_address = new AddressAdapter(this, arr_address);
		list_address.setAdapter(adt_address);

		lay_address.setVisibility(View.VISIBLE);
		view_bg.setVisibility(View.VISIBLE);

		adt_address.notifyDataSetChanged();
	}

	public void makeCouponList() {
		// Both coupon lists reuse list_coupon and one popup; coupon_type tells selectCoupon which
		// list the index belongs to.
		coupon_type = 1;
		adt_coupon = new CouponAdapter(this, arr_coupon);
		list_coupon.setAdapter(adt_coupon);

		lay_coupone_popup.setVisibility(View.VISIBLE);
		view_bg.setVisibility(View.VISIBLE);

		adt_coupon.notifyDataSetChanged();

		TextView title = (TextView) findViewById(R.id.txt_coupone_title);
		title.setText("상품권 목록");
	}

	public void makeCouponList_p() {
		coupon_type = 2;
		adt_coupon_p = new CouponAdapter(this, arr_coupon_p);
		list_coupon.setAdapter(adt_coupon_p);

		lay_coupone_popup.setVisibility(View.VISIBLE);
		view_bg.setVisibility(View.VISIBLE);

		adt_coupon_p.notifyDataSetChanged();
		TextView title = (TextView) findViewById(R.id.txt_coupone_title);
		title.setText("할인쿠폰 목록");
	}

	@Override
	public void onBackPressed() {
		// Back closes the address popup first, then the coupon popup, and leaves the screen only
		// when neither is open.
		if (lay_address.getVisibility() == View.VISIBLE) {
			lay_address.setVisibility(View.GONE);
			view_bg.setVisibility(View.GONE);
		} else if (lay_coupone_popup.getVisibility() == View.VISIBLE) {
			lay_coupone_popup.setVisibility(View.GONE);
			view_bg.setVisibility(View.GONE);
		} else
			super.onBackPressed();
	}
}
