/*
 * Shows a paged list of reviews with their replies, opens a review's photo in a full-screen
 * overlay, and sends the write button to login or to the write screen depending on login state.
 * loadReply queues a request tagged 2402 through App.addNet, and onReceiveData handles the
 * matching response by appending rows to arr_main, rebuilding the adapter and restoring the scroll
 * position. The scroll listener set in makeList calls loadReply again near the bottom of the list.
 * isLoad blocks overlapping requests until a response arrives, and isNext stops paging once the
 * server reports no more rows.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.view.ReplyAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ReplyActivity extends BaseActivity {
	ImageView img_photo;
	View view_photo;

	ListView list_main;
	ReplyAdapter adt_main;
	ArrayList<CommonData> arr_main;
	/**
	 * isNext turns false once a response says is_next_rows is "N"; isLoad is true from a
	 * scroll-triggered request until its response has been handled.
	 */
	boolean isNext = true;
	boolean isLoad = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_reply);

		initUI();
		loadReply();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initUI() {
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		list_main = (ListView) findViewById(R.id.list_main);

		Button btn_write = (Button) findViewById(R.id.btn_write);
		btn_write.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A login index of -1 means no user is logged in.
				if (PreferData.getLoginIDX() == -1) {
					// 로그인이 되어 있지 않은 경우
					Intent intent = new Intent(App.getInstance(), LoginActivity.class);
					startActivity(intent);
				} else {
					// 로그인이 되어 있는 경우
					Intent intent = new Intent(App.getInstance(), WriteReplyActivity.class);
					startActivity(intent);
				}
			}
		});

		// The photo overlay starts hidden; openImage shows it and onBackPressed hides it again.
		img_photo = (ImageView) findViewById(R.id.img_photo);
		img_photo.setVisibility(View.GONE);

		view_photo = (View) findViewById(R.id.view_photo);
		view_photo.setVisibility(View.GONE);
	}

	private void loadReply() {
		if(isNext) {
			// Paging is keyed by the review_idx of the last loaded row, not by a count: the first
			// call sends "0", and later calls send slot 1 of the final item in arr_main.
			String sindex = "0";
			if (arr_main != null && arr_main.size() > 0) {
				sindex = arr_main.get(arr_main.size() - 1).getData(1);
			}

			// Parameters are the request name, the start key, a page size of 20 and the login
			// index, which is -1 when logged out.
			String[] temp = {"REVIEW_LIST", sindex, "20", String.valueOf(PreferData.getLoginIDX())};
			MultiData data = new MultiData(temp.length);
			data.setCode(2402);
			data.setActivity(this);
			data.setData(temp);
			App.getInstance().addNet(data);
		}
	}

	private void makeList() {
		// Called after every response, so the adapter and the scroll listener are recreated over
		// the whole arr_main each time.
		adt_main = new ReplyAdapter(this, arr_main);
		list_main.setAdapter(adt_main);

		list_main.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (isLoad == false && isNext == true) {
					// With 20 rows loaded, firstVisibleItem reaching 17 (or passing it in a fling)
					// triggers the next page; a screen holding more rows triggers it at the end.
					if (firstVisibleItem >= totalItemCount - Math.max(3, visibleItemCount)) {
						// Set before the call so scroll events that fire while the request is
						// pending don't queue duplicates; onReceiveData clears it.
						isLoad = true;
						loadReply();
					}
				}
			}
		});
	}

	@Override
	public void onReceiveData(NetData data, JSONObject jobj) {
		super.onReceiveData(data, jobj);
		if (data.getCode() == 2402) {
			// The first visible row and its pixel offset are captured before the rebuild so the
			// list can be put back where it was instead of jumping to the top.
			int position = 0;
			int y = 0;
			View v = list_main.getChildAt(0);
			if (v != null) {
				y = v.getTop();
			}
			if (list_main != null) {
				position = list_main.getFirstVisiblePosition();
			}

			if(arr_main == null) {
				arr_main = new ArrayList<CommonData>();
			}

			JSONObject info = null;
			JSONArray list = null;
			JSONObject jdata = null;

			try {
				info = jobj.getJSONObject("info");
				String is_next_rows = info.getString("is_next_rows").trim();
				// current_count decides how many entries of list are read; when it is 0 the list
				// array is never touched, but the list is still rebuilt.
				int len = Integer.parseInt(info.getString("current_count"));
				if(len > 0) {
					list = jobj.getJSONArray("list");
					for (int i = 0; i < len; i++) {
						jdata = list.getJSONObject(i);
						// Slots are 0 comment, 1 review_idx (the paging key), 2 regdate, 3
						// content_url (read by openImage), 4 masked email and 5 reply; a null JSON
						// field leaves its slot unset.
						CommonData cdata = new CommonData(6);
						if (!jdata.isNull("comment")) {
							cdata.setData(0, jdata.getString("comment"));
						}

						if (!jdata.isNull("review_idx")) {
							cdata.setData(1, jdata.getString("review_idx"));
						}

						if (!jdata.isNull("regdate")) {
							cdata.setData(2, jdata.getString("regdate"));
						}

						if (!jdata.isNull("content_url")) {
							cdata.setData(3, jdata.getString("content_url"));
						}

						if (!jdata.isNull("email")) {
							String str = jdata.getString("email");
							if(str.length() > 4) {
								str = str.substring(0, 4) +"****";
							} else if(str.length() > 0) {
								str = str.substring(0, str.length() -1)+"*";
							}
							cdata.setData(4, str);
						}

						if (!jdata.isNull("reply")) {
							cdata.setData(5, jdata.getString("reply"));
						}
						arr_main.add(cdata);
					}
				}
				makeList();
				list_main.setSelectionFromTop(position, y);

				// Any value other than "N" keeps paging enabled.
				if(is_next_rows.equals("N")) {
					isNext = false;
				}

			} catch (Exception e) {
				// On a parse failure, rows added before the error stay in arr_main but the list is
				// not rebuilt; isLoad is still cleared below, so scrolling can request again.
				e.printStackTrace();
			}

			isLoad = false;
		}
	}

	/**
	 * Takes the list position of a tapped row and loads slot 3 of that row into the overlay with
	 * Glide.
	 */
	public void openImage(int pos) {
		Debug.e("openImage : "+pos);
		String imageUrl = arr_main.get(pos).getData(3);

		if(!imageUrl.startsWith("http")) {
			imageUrl = ""+imageUrl;
		}

		img_photo.setVisibility(View.VISIBLE);
		view_photo.setVisibility(View.VISIBLE);

		Glide.with(this).load(
				imageUrl).into(img_photo);
	}

	@Override
	public void onBackPressed() {
		// Back first closes an open photo overlay and resets its image to bg_box so the old photo
		// is not left in the view; the screen itself is left only when no overlay is showing.
		if(img_photo.getVisibility() == View.VISIBLE) {
			img_photo.setVisibility(View.GONE);
			view_photo.setVisibility(View.GONE);
			img_photo.setImageResource(R.drawable.bg_box);

		} else {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
