/*
 * Lets the user edit one basket item held in App.getInstance().mBasketModItem (title, subtitle,
 * cover and order count) and send the change to the server. onCreate saves the four editable
 * fields, wires the buttons, requests the cover list (code 2102) and shows the edit screen.
 * changeScreen switches between the edit layout and the cover list, and onReceiveData fills
 * mCoverData when the cover response arrives. Every edit writes straight into the shared basket
 * item, and checkModification compares it with the saved values to decide whether leaving needs a
 * confirm popup. Saving runs through popup 1002: onActivityResult shows the progress dialog and
 * calls requestModify, which builds a title image and sends the change (code 2118) on a worker
 * thread, then finishes on the UI thread through handler.
 */
package com.telmetix.selfie.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Connector2;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.BasketCoverAdapter;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShopBasketItemModify extends BaseActivity{

	private TextView mTitleCounter;
	private TextView mSubTitleCounter;
	private ScrollView mInfoEditLayout;
	private LinearLayout mCoverListLayout;
	/**
	 * Worker thread started by requestModify, which renders the title image and sends the change
	 * request; it is cleared in the success branch of its own UI callback.
	 */
	Thread titleSend;
	private ListView mCoverListView;

	private EditText mEditTitle;
	private EditText mEditSubTitle;

	private ImageView mCurrentImage;
	private TextView mCoverName;
	private TextView mItemCount;
	private TextView mCurrentAlbumType;
	private TextView mCurrentPrice;

	/**
	 * Values taken in onCreate before any edit; checkModification compares the live item fields
	 * against these four values.
	 */
	private String mBackupTitle;
	private String mBackupSubTitle;
	private String mBackupCoverIndex;
	private String mBackupOrderCount;
	private View mDimBackground;
	private ArrayList<CommonData> mCoverData;

	private static final int SCR_MODE_EDIT = 0;
	private static final int SCR_MODE_COVER_LIST = 1;
	private static final int SCR_MODE_COVER_DETAIL = 2;
	/**
	 * Set by changeScreen and read by onBackPressed to decide whether back closes the cover list
	 * or leaves the activity.
	 */
	private int mCurrentScreen = SCR_MODE_EDIT;
	/**
	 * Guards makeCoverList so the header and adapter are attached only once, however often the
	 * cover list screen is opened; a second addHeaderView call would show the header twice.
	 */
	private boolean bCoverListCompleted;

	/**
	 * Created during field initialisation with the activity, so Runnables posted from titleSend
	 * run on the UI thread, where the dialog and popups may be touched.
	 */
	Handler handler = new Handler();

	ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_basket_modify);

		// basket item fields: 1 title, 2 sub title, 9 cover index, 7 order count
		mBackupTitle = App.getInstance().mBasketModItem.getData(1);
		mBackupSubTitle = App.getInstance().mBasketModItem.getData(2);
		mBackupCoverIndex = App.getInstance().mBasketModItem.getData(9);
		mBackupOrderCount = App.getInstance().mBasketModItem.getData(7);

		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processBackward();
			}
		});

		findViewById(R.id.basket_mod_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				processBackward();
			}
		});

		findViewById(R.id.basket_mod_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the title is required; an empty subtitle passes straight to the save
				// confirmation.
				if (mEditTitle.getText().length() == 0) {
					makePopup(1000, "에러", "앨범제목을 입력해주세요.", "확인", null);
				} else {
					makePopup(1002, getString(R.string.basket_mod_title), getString(R.string.basket_mod_upload_query),
							getString(R.string.popup_save), getString(R.string.popup_cancel));
				}
			}
		});

		findViewById(R.id.basket_item_change_cover_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeScreen(SCR_MODE_COVER_LIST);
			}
		});

		findViewById(R.id.basket_button_minus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The count is stored as a string in field 7 and has a floor of 1. For example, a
				// count of 2 and a unit price of 15000 in field 6 become a count of 1, and 15000
				// is passed to Extra.getComma for the price label.
				int currentCount = Integer.valueOf(App.getInstance().mBasketModItem.getData(7));
				if (currentCount != 1) {
					currentCount--;
					App.getInstance().mBasketModItem.setData(7, String.valueOf(currentCount));
					mItemCount.setText(String.valueOf(currentCount));
					int price = Integer.valueOf(App.getInstance().mBasketModItem.getData(6));
					mCurrentPrice.setText(Extra.getComma(currentCount * price));
				}
			}
		});

		findViewById(R.id.basket_button_plus).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				int currentCount = Integer.valueOf(App.getInstance().mBasketModItem.getData(7));
				// The ceiling is 100, and the displayed total is recomputed the same way as for
				// the minus button.
				if (currentCount != 100) {
					currentCount++;
					App.getInstance().mBasketModItem.setData(7, String.valueOf(currentCount));
					mItemCount.setText(String.valueOf(currentCount));
					int price = Integer.valueOf(App.getInstance().mBasketModItem.getData(6));
					mCurrentPrice.setText(Extra.getComma(currentCount * price));
				}
			}
		});

		findViewById(R.id.basket_get_album_list_button).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Opens the photo list; no result from it is handled in this activity.
				Intent intent = new Intent(App.getInstance(), CartPhotoListActivity.class);
				startActivity(intent);

			}
		});

		mDimBackground = findViewById(R.id.dimm_background);
		mInfoEditLayout = (ScrollView) findViewById(R.id.basket_mod_info_edit);
		mCoverListLayout = (LinearLayout) findViewById(R.id.basket_mod_cover_layout);

		mTitleCounter = (TextView) findViewById(R.id.basket_mod_title_counter);
		mSubTitleCounter = (TextView) findViewById(R.id.basket_mod_subcounter);
		mEditTitle = (EditText) findViewById(R.id.basket_title_edit);
		mEditTitle.addTextChangedListener(mTitleWatcher);
		mEditSubTitle = (EditText) findViewById(R.id.basket_sub_edit);
		mEditSubTitle.addTextChangedListener(mSubTitleWatcher);
		mCurrentImage = (ImageView) findViewById(R.id.basket_item_cover_image);
		mCoverName = (TextView) findViewById(R.id.basket_item_cover_name);
		mItemCount = (TextView) findViewById(R.id.basket_item_count);
		mCurrentAlbumType = (TextView) findViewById(R.id.basket_mod_selected);
		mCurrentPrice = (TextView) findViewById(R.id.basket_mod_price_value);
		mCoverListView = (ListView) findViewById(R.id.basket_mod_cover_list);
		bCoverListCompleted = false;

		// The dialog is only shown in onActivityResult for a confirmed save. loadCoverList runs
		// before the first changeScreen, but its response comes later, so the first redraw sets no
		// cover name until onReceiveData calls setCoverName.
		progressDialog = makeLoadingAni();
		//대표이미지 변경 커스텀뷰 데이터생성
		loadCoverList();
		//화면 변경
		changeScreen(SCR_MODE_EDIT);

	}

	@Override
	public void onBackPressed() {
		// Back from the cover list returns to the edit screen. From the edit screen it uses the
		// default handling, which skips the unsaved-changes popup that processBackward shows.
		if (getScreenMode() == SCR_MODE_COVER_LIST) {
			changeScreen(SCR_MODE_EDIT);
		} else {
			super.onBackPressed();
		}

	}

	private ProgressDialog makeLoadingAni() {
		ProgressDialog progDailog = new ProgressDialog(this);
		progDailog.setMessage("Loading...");
		progDailog.setIndeterminate(false);
		progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDailog.setCancelable(false);
		return progDailog;
	}

	/**
	 * Popup 1001 asks for confirmation only when a field differs from the saved values; a yes
	 * answer is handled in onActivityResult, which sets result 99 and finishes.
	 */
	private void processBackward() {
		if (checkModification()) {
			makePopup(1001, getString(R.string.basket_mod_title), getString(R.string.basket_mod_cancel_query),
					getString(R.string.popup_yes), getString(R.string.popup_no));
		} else {
			finish();
		}
	}

	private boolean checkModification() {
		// No change is reported only when the title, subtitle, cover index (9) and order count (7)
		// all equal their saved strings.
		return !(mBackupTitle.equals(App.getInstance().mBasketModItem.getData(1)) && mBackupSubTitle
				.equals(App.getInstance().mBasketModItem.getData(2))
				&& mBackupCoverIndex.equals(App.getInstance().mBasketModItem.getData(9)) && mBackupOrderCount
					.equals(App.getInstance().mBasketModItem.getData(7)));

	}

	private void redrawScreen() {
		// setText on the edit fields fires the TextWatchers, which write the same text back into
		// fields 1 and 2 and refresh the length counters.
		mEditTitle.setText(App.getInstance().mBasketModItem.getData(1));
		mEditSubTitle.setText(App.getInstance().mBasketModItem.getData(2));
		// Field 10 holds the cover image URL, which onSelected replaces when another cover is
		// picked.
		Glide
		 .with(this)
		 .load(App.getInstance().mBasketModItem.getData(10))
		 .centerCrop()
		 .bitmapTransform(new RoundedCornersTransformation(Glide.get(this).getBitmapPool(), 3, 0))
		 .into(mCurrentImage);
		Debug.e("URL : " + App.getInstance().mBasketModItem.getData(10));
		setCoverName();
		mItemCount.setText(App.getInstance().mBasketModItem.getData(7));
		mCurrentAlbumType.setText(App.getInstance().mBasketModItem.getData(5));

		int count = Integer.valueOf(App.getInstance().mBasketModItem.getData(7));
		int price = Integer.valueOf(App.getInstance().mBasketModItem.getData(6));
		mCurrentPrice.setText(Extra.getComma(count * price));
	}

	/**
	 * Looks up the cover whose index (field 2) matches the item's cover index (field 9). With no
	 * cover data or no match, name stays null and the label is cleared.
	 */
	private void setCoverName() {
		String name = null;
		if (mCoverData != null && mCoverData.size() > 0) {
			// cover fields: 2 cover index, 6 cover title
			for (CommonData data : mCoverData) {
				if (data.getData(2).equals(App.getInstance().mBasketModItem.getData(9))) {
					name = data.getData(6);
					break;
				}
			}
		}
		mCoverName.setText(name);
	}

	/**
	 * Entry 0 of mCoverData goes into the list header, and the adapter gets entries 1 to n-1. The
	 * header takes position 0 in the ListView, so list positions line up with mCoverData indices.
	 */
	public void makeCoverList() {
		if (mCoverData != null && mCoverData.size() > 0) {
			if(!bCoverListCompleted){
				// the first cover is shown as the list header, the rest in the list
				ArrayList<CommonData> arr_cover2 = new ArrayList<CommonData>();
				int len = mCoverData.size();
				for (int i =1 ;i< len;i++){
					arr_cover2.add(mCoverData.get(i));
				}

				View header = getLayoutInflater().inflate(R.layout.view_coveritem_header, null, false);
				CommonData databest = mCoverData.get(0);

				ImageView img_coverbest = (ImageView)header.findViewById(R.id.img_coverbest);
				Glide.with(this).load(databest.getData(0)).centerCrop().into(img_coverbest);
				TextView txt_cover0 = (TextView)header.findViewById(R.id.txt_cover0);
				txt_cover0.setText(databest.getData(6));
				img_coverbest.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onSelected(0);
					}
				});
				mCoverListView.addHeaderView(header);
				mCoverListView.setAdapter(new BasketCoverAdapter(this, arr_cover2));
				mCoverListView.setDivider(null);
				bCoverListCompleted = true;
			}

		} else {
			// Reached when covers have not arrived yet or none were active. It returns to the edit
			// screen from inside changeScreen(SCR_MODE_COVER_LIST), so mCurrentScreen ends as
			// SCR_MODE_EDIT.
			makePopup(1000, "에러", "앨범 커버를 받아오는 중입니다 잠시만 기다려주세요.", "확인", null);
			changeScreen(SCR_MODE_EDIT);
		}
	}

	/**
	 * Copies the chosen cover's index and image URL into item fields 9 and 10. The changeScreen
	 * call then redraws the edit screen, which reloads the image from field 10.
	 */
	public void onSelected(int pos) {
		CommonData data = mCoverData.get(pos);
		if (data != null) {
			App.getInstance().mBasketModItem.setData(9, data.getData(2));
			App.getInstance().mBasketModItem.setData(10, data.getData(0));
			mCoverName.setText(data.getData(6));
		}
		changeScreen(SCR_MODE_EDIT);
	}

	public void changeScreen(int toScreen) {
		// Assigned before the switch, so a nested changeScreen call made from makeCoverList leaves
		// its own mode as the final value.
		mCurrentScreen = toScreen;
		switch (toScreen) {
			case SCR_MODE_EDIT :
				mInfoEditLayout.setVisibility(View.VISIBLE);
				mDimBackground.setVisibility(View.GONE);
				mCoverListLayout.setVisibility(View.GONE);
				redrawScreen();
				break;
			case SCR_MODE_COVER_LIST :
				mInfoEditLayout.setVisibility(View.GONE);
				mDimBackground.setVisibility(View.VISIBLE);
				mCoverListLayout.setVisibility(View.VISIBLE);
				makeCoverList();
				break;
		}
	}

	public int getScreenMode() {
		return mCurrentScreen;
	}

	private void loadCoverList() {
		String cover_size = App.getInstance().mBasketModItem.getData(ShopBasket.DATA_ALBUM_TYPE_CODE);
		// The request carries the request type, the item's album type code and the login index;
		// the reply is handled in onReceiveData under code 2102.
		String[] requestData = new String[]{"CHL_ALBUM_COVER_LIST", cover_size, String.valueOf(PreferData.getLoginIDX()),};

		MultiData net = new MultiData(requestData.length);
		net.setCode(2102);
		net.setActivity(this);
		net.setData(requestData);
		App.getInstance().addNet(net);

	}

	/**
	 * Each keystroke stores the title in field 1, so checkModification sees typed changes at once;
	 * the counter shows the current length.
	 */
	private final TextWatcher mTitleWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mTitleCounter.setText(getString(R.string.basket_mod_title_count, String.valueOf(s.length())));
			App.getInstance().mBasketModItem.setData(1, s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};

	private final TextWatcher mSubTitleWatcher = new TextWatcher() {
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			mSubTitleCounter.setText(getString(R.string.basket_mod_sub_count, String.valueOf(s.length())));
			App.getInstance().mBasketModItem.setData(2, s.toString());
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	};

	private void requestModify(){

		final String sTitle, sTitle2;
		// The texts are read on the UI thread before the worker starts, because the EditTexts must
		// not be read from the worker.
		sTitle = mEditTitle.getText().toString();
		sTitle2 = mEditSubTitle.getText().toString();

		titleSend = new Thread(new Runnable() {
			public void run() {

				// At 4 bytes per pixel this bitmap needs 2010 × 1200 × 4 = 9,648,000 bytes, about
				// 9.6 MB.
				Bitmap bmTitle = Bitmap.createBitmap(2010, 1200, Bitmap.Config.ARGB_8888);
				Canvas Title = new Canvas(bmTitle);
				Paint p_title = new Paint(Paint.ANTI_ALIAS_FLAG);
				//제목 표지생성
				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				p_title.setColor(Color.rgb(255, 255, 255));
				p_title.setStrokeWidth(0);
				Title.drawRect(0, 0, 2010, 1200, p_title);

				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				p_title.setColor(Color.rgb(245, 245, 245));
				p_title.setStrokeWidth(0);
				Title.drawRect(0, 0, 2010, 1200, p_title);

				try {
					Thread.sleep(100);
				} catch (Exception e) {
				}
				p_title.setColor(Color.rgb(78, 78, 78));
				p_title.setTextAlign(Paint.Align.CENTER);
				p_title.setStyle(Paint.Style.FILL);
				p_title.setTextSize(55);
				// With CENTER alignment, x = 1005 is the horizontal middle of the 2010-pixel
				// width; the title baseline is at 610 and the subtitle baseline at 820.
				Title.drawText(sTitle, 1005, 610, p_title);

				p_title.setColor(Color.rgb(176, 176, 176));
				p_title.setTextAlign(Paint.Align.CENTER);
				p_title.setTextSize(40);
				Title.drawText(sTitle2, 1005, 820, p_title);

				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}

				ByteArrayOutputStream stream = new ByteArrayOutputStream();
				try {
					bmTitle.compress(Bitmap.CompressFormat.JPEG, 100, stream);
					Debug.e("done title");
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (stream.size() > 0) {
					byte[] result = stream.toByteArray();
					// The JPEG bytes are kept in App.tempByte, and their length becomes the
					// file_length value of the request below.
					App.tempByte = result;

				}
				//생성된 표지 이미지 데이터를 등록 요청
				int count = Integer.valueOf(App.getInstance().mBasketModItem.getData(7));
				int price = Integer.valueOf(App.getInstance().mBasketModItem.getData(6));
				App.getInstance().mBasketModItem.setData(8, String.valueOf(count * price));
				
				String data_title = "";
				String sub_title = "";
				try {
					// The titles are Base64-encoded from the platform default charset and then
					// URL-encoded. Base64 output can contain '+', '/' and '=', and Base64.DEFAULT
					// adds a line break, so URL-encoding keeps them from breaking the key=value
					// query built below.
					data_title = URLEncoder.encode(Base64.encodeToString(App.getInstance().mBasketModItem.getData(1).getBytes(), Base64.DEFAULT), "UTF-8");
					sub_title = URLEncoder.encode(Base64.encodeToString(App.getInstance().mBasketModItem.getData(2).getBytes(), Base64.DEFAULT), "UTF-8");
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}

				// param and pair are parallel arrays that must stay the same length and order,
				// since the loop pairs param[i] with pair[i] up to param.length.
				String[] param = {
					"req_type"
					, "user_idx"
					, "album_idx"
					, "title"
					, "sub_title"
					, "albm_c_id"
					, "ord_qutty"
					, "albm_gods_amt"
					, "file_type"
					, "file_length"
				};

				String[] pair = {
					"ALBUM_ORDER_CART_CHG_NEW"
					, String.valueOf(PreferData.getLoginIDX())
					, App.getInstance().mBasketModItem.getData(0)
					, data_title
					, sub_title
					, App.getInstance().mBasketModItem.getData(9)
					, App.getInstance().mBasketModItem.getData(7)
					, App.getInstance().mBasketModItem.getData(8)
					, "jpg"
					, App.tempByte.length + ""
				};
				StringBuffer sb = new StringBuffer();
				int length = param.length;
				String TEMP = "";
				// Produces a single query string such as
				// "req_type=ALBUM_ORDER_CART_CHG_NEW&user_idx=...", with '&' only between pairs.
				for (int i = 0; i < length; i++) {
					if (i != 0) {
						sb.append("&");
					}
					sb.append(param[i] + "=" + pair[i]);
				}
				TEMP = sb.toString();

				final NetData net = new NetData();
				net.setCode(2118);
				net.setData(TEMP);
				net.setAct(ShopBasketItemModify.this);
				net.setPair(null);
				Connector2 connector = new Connector2(net);
				// The response is read on this worker thread and handed to the UI thread through
				// handler for the dialog and popups.
				final JSONObject obj = connector.getObj();

				handler.post(new Runnable() {
					public void run() {

						progressDialog.dismiss();
						
						// Only rcode "0000" counts as success. A null obj or a missing key throws
						// inside this try, and the catch turns that into the generic failure
						// popup.
						try {
							if (!obj.getString("rcode").equals("0000")) {
								makePopup(0, "에러", obj.getString("rmsg"), "확인", null);
							} else {
								
								// 바구니 수정 성공처리
								App.getInstance().mBasketModItem = null;
								titleSend.interrupt();
								titleSend = null;

								setResult(1, getIntent());
								finish();
							}

						} catch (Exception e) {

							makePopup(0, "에러", "수정에 실패하였습니다. \n잠시후 다시 시도해 주세요.", "확인", null);
						}
					}
				});

			}
		});

		titleSend.start();
	}

	@Override
	protected void onResume() {

		// The dialog is recreated here if it is null, so the progressDialog.show() call after a
		// save confirmation has a dialog to show.
		if(progressDialog == null)
			progressDialog = makeLoadingAni();

		super.onResume();
	}

	@Override
	protected void onStop() {

		// The dialog is dismissed when the activity stops so it does not stay on screen while the
		// activity is not visible.
		if(progressDialog != null)
			progressDialog.dismiss();

		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Request codes 1001 (leave without saving) and 1002 (save) match the popup ids used
		// above; result code 1 is taken as the positive answer.
		if(requestCode == 1001){

			if(resultCode == 1){
				setResult(99);
				finish();
			}

		}else if(requestCode == 1002){

			if(resultCode == 1){

				progressDialog.show();
				requestModify();
			}

		}
	}

	@Override
	public void onReceiveData(NetData info, JSONObject obj) {
		super.onReceiveData(info, obj);
		// Code 2118 is skipped here because requestModify reads the save response directly from
		// Connector2.
		if (info.getCode() != 2118) {
			if (info.getCode() == 2102) {
				// The cover list is replaced on each response. Only entries with is_activated "Y"
				// are kept, so 5 entries with 2 inactive give 3 covers, and the first active one
				// becomes the list header.
				mCoverData = new ArrayList<>();
				try {
					int total = obj.getJSONObject("info").getInt("total_count");
					if (total > 0) {
						Debug.e("cover count " + total);
						JSONArray list = obj.getJSONArray("list");
						for (int i = 0; i < total; i++) {
							JSONObject jdata = list.getJSONObject(i);
							CommonData cdata = new CommonData(7);
							if (!jdata.isNull("cover_img_url")) {
								cdata.setData(0, jdata.getString("cover_img_url"));
							}
							if (!jdata.isNull("cover_comment")) {
								cdata.setData(1, jdata.getString("cover_comment"));
							}
							if (!jdata.isNull("cover_idx")) {
								cdata.setData(2, jdata.getString("cover_idx"));
							}
							if (!jdata.isNull("is_recommend")) {
								cdata.setData(3, jdata.getString("is_recommend"));
							}
							if (!jdata.isNull("is_activated")) {
								cdata.setData(4, jdata.getString("is_activated"));
							}
							if (!jdata.isNull("regdate")) {
								cdata.setData(5, jdata.getString("regdate"));
							}
							if (!jdata.isNull("cover_title")) {
								cdata.setData(6, jdata.getString("cover_title"));
							}
							if (cdata.getData(4).equals("Y")) {
								Debug.e("add cover");
								mCoverData.add(cdata);
							}
						}
					}
					// The cover name is set again after parsing, because the first redraw in
					// onCreate ran before any cover data existed.
					setCoverName();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
	}
}
