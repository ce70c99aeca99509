/*
 * Shows the user's album shopping cart, fetched from the server, and lets them select rows to buy
 * or delete, edit a row, change its count, or preview it. loadList queues request code 2117
 * through App.addNet; onReceiveData parses the reply into mItemList and posts run_makelist to
 * reprice and rebuild the ListView. Each row is a CommonData whose slots are addressed by the
 * DATA_ constants, with DATA_IN_USE holding the "Y"/"N" selection read by every price and count
 * loop. The codes passed to makePopup reappear as request codes in onActivityResult, where a
 * result of 1 runs the confirmed action. Replies to delete (2110) and count edit (2106) requests
 * reload the list or reprice it.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.BasketAdapter;
import com.telmetix.selfie.view.FolderAdapterSubBig;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ShopBasket extends BaseActivity {
	private ListView mBasketList;
	private BasketAdapter mListAdapter;
	ArrayList<CommonData> mItemList;
	TextView txt_sumprice;
	TextView txt_pager;
	/**
	 * Default shipping cost, kept when initUI cannot read "shipping_cost" from the stored common
	 * info.
	 */
	int shipping_cost = 2500;
	private TextView mNotice;
	private TextView mNoticeTitle;
	private String mNoticeText;

	/**
	 * Slot indices into each row's CommonData, filled in onReceiveData; DATA_IN_USE is the
	 * selection flag that checkBuy, checkDelete, delete, changePrice and isPack all test for "Y".
	 */
	public static final int DATA_ALBUM_INDEX = 0;
	public static final int DATA_TITLE = 1;
	public static final int DATA_SUB_TITLE = 2;
	public static final int DATA_REG_DATE = 3;
	public static final int DATA_ALBUM_TYPE_CODE = 4;
	public static final int DATA_ALBUM_TYPE_NAME = 5;
	public static final int DATA_ALBUM_UNIT_COST = 6;
	public static final int DATA_ORDER_COUNT = 7;
	public static final int DATA_ORDER_COST = 8;
	public static final int DATA_COVER_INDEX = 9;
	public static final int DATA_COVER_IMG_URL = 10;
	public static final int DATA_IN_USE = 11;

	FolderAdapterSubBig mAdt_mainsubbig;
	ArrayList<CommonData> mPrevData;
	ViewPager mPager_sub;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_basket);
		// Clears any earlier checkout selection; case 101 in onActivityResult rebuilds payData
		// from the selected rows.
		App.getInstance().payData = null;

		// initUI must come first because changePrice writes to txt_sumprice; mItemList is still
		// null here, so this first changePrice shows a total of 0.
		initUI();
		loadList();
		changePrice();

		// Any value other than -1 means package mode, where the footer shows the remaining book
		// count instead of a price.
		if (App.mCurrentPackage != -1) {
			TextView txt_sumprice_left = (TextView) findViewById(R.id.txt_sumprice_left);
			txt_sumprice_left.setText(R.string.sumprice2);
		}
	}

	/**
	 * Posted from onReceiveData after mItemList is replaced, so the total is recomputed from the
	 * new rows before the adapter is rebuilt.
	 */
	Runnable run_makelist = new Runnable() {

		@Override
		public void run() {
			changePrice();
			makeList();
			mNotice.setText(mNoticeText);
			Debug.e("Notice: "+mNoticeText);
		}
	};

	private void loadList() {
		// The command name and login index are sent with code 2117, the code onReceiveData matches
		// to parse the cart list.
		String[] temp = new String[] { "ALBUM_ORDER_CART_LIST", String.valueOf(PreferData.getLoginIDX()) };
		MultiData data = new MultiData(temp.length);
		data.setCode(2117);
		data.setActivity(this);
		data.setData(temp);
		App.getInstance().addNet(data);
	}

	private void initUI() {
		findViewById(R.id.lay_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		mBasketList = (ListView) findViewById(R.id.list_main);
		txt_sumprice = (TextView) findViewById(R.id.txt_sumprice);
		mNotice = (TextView)findViewById(R.id.text_notice_detail);
		mNoticeTitle = (TextView)findViewById(R.id.basket_notice_title);

		findViewById(R.id.btn_select_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// While an upload is in progress, buying is blocked by a warning popup instead of
				// checkBuy.
				if (App.getInstance().uploader != null) {
					makeUploadWarningPopup();
				} else {
					checkBuy();
				}
			}
		});
		findViewById(R.id.btn_select_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				checkDelete();
			}
		});
		// If the stored info is not valid JSON or lacks an integer "shipping_cost", the 2500
		// default stays.
		try {
			JSONObject obj = new JSONObject(PreferData.getCommonInfo());
			shipping_cost = obj.getInt("shipping_cost");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();

		// Reloading here refreshes the cart on every return to the screen; on first start onCreate
		// and onResume both queue a 2117 request, and each reply rebuilds the list with all
		// selections reset to "N".
		loadList();
		changePrice();
	}

	/**
	 * The row is handed over through App.mBasketModItem; a result of 1 for request 1111 shows a
	 * success popup and reloads.
	 */
	public void modifyAlbum(int position) {
		App.getInstance().mBasketModItem = mItemList.get(position);
		startActivityForResult(new Intent(this, ShopBasketItemModify.class), 1111);
	}

	/**
	 * -1 means no single row is pending deletion, so deleteSelected sends nothing.
	 */
	private int mDeletePosition = -1;

	public void deleteAlbum(int position) {
		mDeletePosition = position;
		// getData(1) is the row's DATA_TITLE, shown in the confirmation text; a yes answer arrives
		// as request 102.
		makePopup(102, getString(R.string.deletebasket),
				getString(R.string.deletebasket_select, mItemList.get(position).getData(1)),
				getString(R.string.popup_yes), getString(R.string.popup_no));
	}

	/**
	 * Drops only the row chosen in deleteAlbum, with code 2110; the 2110 reply triggers loadList.
	 */
	public void deleteSelected() {
		if (mDeletePosition >= 0) {
			String[] temp = new String[] { "ALBUM_DROP", String.valueOf(PreferData.getLoginIDX()),
					mItemList.get(mDeletePosition).getData(DATA_ALBUM_INDEX) };
			MultiData mdata = new MultiData(temp.length);
			mdata.setCode(2110);
			mdata.setActivity(this);
			mdata.setData(temp);
			App.getInstance().addNet(mdata);
		}
	}

	/**
	 * The package limit is checked before counting. For example, two selected rows with counts 2
	 * and 3 turn "%%DD건" into "2건(총5권)" and open popup 101; an empty count string would make
	 * parseInt throw.
	 */
	public void checkBuy() {
		if (isPack()) {
			int len = (mItemList != null ? mItemList.size() : 0);

			int count = 0;
			int sum = 0;
			for (int i = 0; i < len; i++) {
				CommonData data = mItemList.get(i);
				if (data.getData(DATA_IN_USE).equals("Y")) {
					count++;
					sum += Integer.parseInt(data.getData(DATA_ORDER_COUNT));
				}
			}
			if (count > 0) {
				String str = Extra.getString(R.string.buybasket_msg);
				str = str.replace("%%DD건", count + "건(총" + sum + "권)");
				makePopup(101, Extra.getString(R.string.buybasket), str,
						Extra.getString(R.string.popup_yes), Extra.getString(R.string.popup_no));
			} else {
				makePopup(0, Extra.getString(R.string.noselect),
						Extra.getString(R.string.noselect_msg), Extra.getString(R.string.popup_yes), null);
			}
		} else {
			errorPackNumber();
		}
	}

	/**
	 * Counts selected rows without a package check; with 3 selected, "%%DD" becomes "3" in popup
	 * 100.
	 */
	public void checkDelete() {
		int len = (mItemList != null ? mItemList.size() : 0);

		int count = 0;
		for (int i = 0; i < len; i++) {
			if (mItemList.get(i).getData(DATA_IN_USE).equals("Y")) {
				count++;
			}
		}

		if (count > 0) {
			String str = Extra.getString(R.string.deletebasket_msg);
			str = str.replace("%%DD", "" + count);
			makePopup(100, Extra.getString(R.string.deletebasket), str,
					Extra.getString(R.string.popup_yes), Extra.getString(R.string.popup_no));
		} else {
			makePopup(0, Extra.getString(R.string.noselect),
					Extra.getString(R.string.noselect_msg), Extra.getString(R.string.popup_yes), null);
		}
	}

	/**
	 * Reached only after popup 100, which checkDelete opens only when a row is selected. Selected
	 * album indexes are joined with "|", e.g. 12 and 15 give "12|15"; rows whose count is "0" are
	 * left out.
	 */
	public void delete() {

		int len = mItemList.size();
		String ids = "";
		for (int i = 0; i < len; i++) {
			CommonData data = mItemList.get(i);
			if (data.getData(DATA_IN_USE).equals("Y") && !data.getData(DATA_ORDER_COUNT).equals("0")) {
				if (ids.length() > 0) {
					ids += "|";
				}
				ids += data.getData(DATA_ALBUM_INDEX);
			}
		}

		String[] temp = new String[] { "ALBUM_DROP", "" + PreferData.getLoginIDX(), ids };
		MultiData mdata = new MultiData(temp.length);
		mdata.setCode(2110);
		mdata.setActivity(this);
		mdata.setData(temp);
		App.getInstance().addNet(mdata);
	}

	/**
	 * Sums order cost and order count over selected rows. Without a package the cost is shown
	 * comma-formatted; with one the remaining count is shown, e.g. package count 10 minus selected
	 * 4 shows "6" with "권".
	 */
	public void changePrice() {
		int sum = 0;
		int price = 0;
		int len = (mItemList != null ? mItemList.size() : 0);
		for (int i = 0; i < len; i++) {
			CommonData data = mItemList.get(i);
			if (data.getData(DATA_IN_USE).equals("Y")) {
				price += Integer.parseInt(data.getData(DATA_ORDER_COST));
				sum += Integer.parseInt(mItemList.get(i).getData(DATA_ORDER_COUNT));
			}
		}

		if (App.mCurrentPackage == -1) {
			txt_sumprice.setText("" + Extra.getComma(price));
		} else {
			TextView txt_sumprice_right = (TextView) findViewById(R.id.txt_sumprice_right);
			txt_sumprice_right.setText("권");
			txt_sumprice.setText("" + (App.mCurrentPackageCount - sum));
		}

	}

	/**
	 * Sends the count currently stored in the row with code 2106 and reprices at once; the 2106
	 * reply reprices again.
	 */
	public void changeCount(int position) {
		CommonData data = mItemList.get(position);
		String[] temp = new String[] { "ALBUM_EDIT_COUNT", data.getData(DATA_ORDER_COUNT),
				data.getData(DATA_ALBUM_INDEX) };
		MultiData mdata = new MultiData(temp.length);
		mdata.setCode(2106);
		mdata.setActivity(this);
		mdata.setData(temp);
		App.getInstance().addNet(mdata);
		changePrice();
	}

	/**
	 * Always true without a package. With one, the selected order counts must not exceed
	 * App.mCurrentPackageCount. Before the list has loaded nothing is selected.
	 */
	public boolean isPack() {
		boolean isPackage = false;
		if (App.mCurrentPackage == -1) {
			isPackage = true;
		} else {
			int len = (mItemList != null ? mItemList.size() : 0);
			int sum = 0;
			for (int i = 0; i < len; i++) {
				if (mItemList.get(i).getData(DATA_IN_USE).equals("Y")) {
					sum += Integer.parseInt(mItemList.get(i).getData(DATA_ORDER_COUNT));
				}
			}
			Debug.e("isPack : " + sum + " " + App.mCurrentPackageCount);
			// Equality passes, so selecting exactly the package count, e.g. 10 of 10, is allowed.
			if (sum <= App.mCurrentPackageCount) {
				isPackage = true;
			} else {
				isPackage = false;
			}
		}
		return isPackage;
	}

	public void errorPackNumber() {
		makePopup(0, "상품 구매", "현재 구매할 수 있는 수량을 초과하였습니다. 수량을 확인해 주세요.", "확인", null);
	}

	@Override
	protected void onDestroy() {

		// The adapter exists only after makeList has run at least once.
		if (mListAdapter != null) {
			mListAdapter.clear();
		}
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case 100:
			if (resultCode == 1) {
				delete();
			}
			break;
		// The selected CommonData rows are collected into payData, AddressActivity is started and
		// the basket closes.
		case 101:
			if (resultCode == 1) {
				int len = mItemList.size();
				App.getInstance().payData = new ArrayList<CommonData>();
				for (int i = 0; i < len; i++) {
					CommonData cdata = mItemList.get(i);
					if (cdata.getData(DATA_IN_USE).equals("Y")) {
						App.getInstance().payData.add(cdata);
					}
				}

				Intent intent = new Intent(App.getInstance(), AddressActivity.class);
				startActivity(intent);
				finish();
			}
			break;
		// 99 is the empty-basket popup from makeList; any answer closes the screen.
		case 99:
			finish();
			break;
		// 200 is the preview notice from openPreview, and nothing is done with its answer here.
		case 200:

			break;
		case 102:
			if (resultCode == 1) {
				deleteSelected();
			}
			break;
		case 1111:
			if (resultCode == 1) {
				makePopup(0, "수정 완료", "수정을 성공적으로 완료했습니다.", "확인", null);
				loadList();
			}
			break;
		}
	}

	@Override
	public void onReceiveData(NetData data, JSONObject obj) {
		super.onReceiveData(data, obj);
		// Created lazily on the first reply, on the thread that delivers it.
		if (mHandler == null) {
			mHandler = new Handler();
		}
		if (data.getCode() == 2117) {
			// The list is replaced before parsing; if parsing throws partway, the partial list
			// stays and run_makelist is not posted.
			mItemList = new ArrayList<CommonData>();
			try {

				// A reply without "info" has no notice text; its list is still read.
				JSONObject info = obj.optJSONObject("info");
				mNoticeText = info != null ? info.optString("cart_u_guide") : "";

				JSONArray arr = obj.optJSONArray("list");
				if (arr != null) {
					for (int i = 0; i < arr.length(); i++) {
						JSONObject adata = arr.getJSONObject(i);
						// Room for 15 slots; this parser fills slots 0 through 11.
						CommonData cdata = new CommonData(15);

						// Each field that is JSON null or absent becomes an empty string; the two
						// id fields are read as ints and stored as text.
						if (adata.isNull("album_idx") == false) {
							cdata.setData(DATA_ALBUM_INDEX, String.valueOf(adata.getInt("album_idx")));
						} else {
							cdata.setData(DATA_ALBUM_INDEX, "");
						}

						if (adata.isNull("title") == false) {
							cdata.setData(DATA_TITLE, adata.getString("title"));
						} else {
							cdata.setData(DATA_TITLE, "");
						}

						if (adata.isNull("sub_title") == false) {
							cdata.setData(DATA_SUB_TITLE, adata.getString("sub_title"));
						} else {
							cdata.setData(DATA_SUB_TITLE, "");
						}

						if (adata.isNull("albm_reg_dt") == false) {
							cdata.setData(DATA_REG_DATE, adata.getString("albm_reg_dt"));
						} else {
							cdata.setData(DATA_REG_DATE, "");
						}

						if (adata.isNull("albm_gods_id") == false) {
							cdata.setData(DATA_ALBUM_TYPE_CODE, adata.getString("albm_gods_id"));
						} else {
							cdata.setData(DATA_ALBUM_TYPE_CODE, "");
						}

						if (adata.isNull("albm_gods_nm") == false) {
							cdata.setData(DATA_ALBUM_TYPE_NAME, adata.getString("albm_gods_nm"));
						} else {
							cdata.setData(DATA_ALBUM_TYPE_NAME, "");
						}

						if (adata.isNull("albm_gods_amt") == false) {
							cdata.setData(DATA_ALBUM_UNIT_COST, adata.getString("albm_gods_amt"));
						} else {
							cdata.setData(DATA_ALBUM_UNIT_COST, "");
						}

						if (adata.isNull("ord_qutty") == false) {
							cdata.setData(DATA_ORDER_COUNT, adata.getString("ord_qutty"));
						} else {
							cdata.setData(DATA_ORDER_COUNT, "");
						}

						if (adata.isNull("ord_amount") == false) {
							cdata.setData(DATA_ORDER_COST, adata.getString("ord_amount"));
						} else {
							cdata.setData(DATA_ORDER_COST, "");
						}

						if (adata.isNull("albm_c_id") == false) {
							cdata.setData(DATA_COVER_INDEX, String.valueOf(adata.getInt("albm_c_id")));
						} else {
							cdata.setData(DATA_COVER_INDEX, "");
						}

						if (adata.isNull("albm_cov_img_url") == false) {
							cdata.setData(DATA_COVER_IMG_URL, adata.getString("albm_cov_img_url"));
						} else {
							cdata.setData(DATA_COVER_IMG_URL, "");
						}

						// Every reloaded row starts unselected, so earlier selections are lost.
						cdata.setData(DATA_IN_USE, "N");
						mItemList.add(cdata);

					}

				}
				mHandler.post(run_makelist);

			} catch (Exception e) {
				e.printStackTrace();
			}
		} else if (data.getCode() == 2110) {
			loadList();
		} else if (data.getCode() == 2106) {
			changePrice();
		}
	}

	/**
	 * A new adapter is made for each reply; an empty or null list opens popup 99, whose answer
	 * finishes the activity.
	 */
	public void makeList() {
		mListAdapter = new BasketAdapter(this, mItemList);
		mBasketList.setAdapter(mListAdapter);
		setFullHeight();
		mListAdapter.notifyDataSetChanged();
		if (mItemList == null || mItemList.size() == 0) {
			makePopup(99, "장바구니", "장바구니가 비어 있습니다.", "확인", null);
		}
	}

	/**
	 * Sizes the ListView to the summed height of all its rows so it shows every row without
	 * scrolling inside itself.
	 */
	public void setFullHeight() {
		ListAdapter adapter = mBasketList.getAdapter();

		if (adapter != null) {

			// The list's current width is passed with UNSPECIFIED mode, so rows are measured
			// without a width constraint.
			int desiredWidth = View.MeasureSpec.makeMeasureSpec(mBasketList.getWidth(), View.MeasureSpec.UNSPECIFIED);
			int totalHeight = 0;
			View view = null;
			for (int i = 0; i < adapter.getCount(); i++) {
				// The previous row view is passed back as convertView, so a single view may be
				// reused for every measurement.
				view = adapter.getView(i, view, mBasketList);
				if (i == 0)
					view.setLayoutParams(new ViewGroup.LayoutParams(desiredWidth, ViewGroup.LayoutParams.WRAP_CONTENT));

				view.measure(desiredWidth, View.MeasureSpec.UNSPECIFIED);

				totalHeight += view.getMeasuredHeight();
			}
			ViewGroup.LayoutParams params = mBasketList.getLayoutParams();
			// Dividers lie only between rows, e.g. 3 rows of 100px with a 1px divider give 302.
			params.height = totalHeight + (mBasketList.getDividerHeight() * (adapter.getCount() - 1));
			mBasketList.setLayoutParams(params);
		}
	}

	int mPrevIndex = 0;
	FrameLayout lay_bg;
	Button btn_closeprev;

	/**
	 * Stores the index and shows the data-charge notice as popup 200.
	 */
	public void openPreview(int index) {
		mPrevIndex = index;
		makePopup(200, "미리보기 알림",
				"미리보기 시 데이터요금이 발생할 수 있습니다. 가능한 WIFI 환경을 이용해 주세요.\n\n미리보기에서는 수정이나 편집은 지원하지 않습니다. 편집이 필요하거나 수정할 내용이 있는 경우 고객센터를 이용해 주세요.",
				"확인", "취소");
	}

	/**
	 * Pads to at least three digits: 7 gives "007", 42 gives "042", 123 stays "123".
	 */
	public String getZero(long number) {
		if (number < 10) {
			return "00" + number;
		} else if (number < 100) {
			return "0" + number;
		} else {
			return "" + number;
		}
	}
}
