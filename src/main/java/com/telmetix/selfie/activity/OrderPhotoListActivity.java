/*
 * Loads the photos of one order album that may still be edited, lists them, and lets the user send
 * a final edit-complete check to the server. onCreate reads the order and album indexes from the
 * launching Intent, shows a spinner and queues request 2309. onReceiveData parses the reply into
 * CommonData rows, and makeList binds those rows to the ListView and arms the final-check button.
 * That button queues request 2311 at once when every row's status slot holds 240003; otherwise it
 * does so only after popup 104 returns result 1. Popup and child results come back through
 * onActivityResult under the same numbers and act on the shared arr_main and adt_main.
 */
package com.telmetix.selfie.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.view.OrderPhotoListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderPhotoListActivity extends BaseActivity {
    /**
     * Built only in makeList, so it stays null until a successful list reply arrives; onDestroy
     * checks for that.
     */
    OrderPhotoListAdapter adt_main;
    ListView photo_list;
    /**
     * Each row has 11 slots filled in onReceiveData: 3 is the album date, 4 the title, 8 the check
     * status code and 10 the order index. The whole list is replaced on every 2309 reply.
     */
    ArrayList<CommonData> arr_main;
    String order_idx, album_idx;
    String  status_cd;
    ProgressDialog progDailog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_photo_list);
        // A missing extra leaves its field null; a null order_idx leaves slot 10 of every row
        // unset.
        Intent intent = getIntent();
        status_cd = intent.getStringExtra("status_cd");
        order_idx = intent.getStringExtra("order_idx");
        album_idx = intent.getStringExtra("album_idx");
        // One dialog is built here and reused; loadorder shows it and makeList dismisses it.
        progDailog = makeLoadingAni();
        initUI();
        loadorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        // onResume does not show the dialog again, so a list that arrives after the activity
        // restarts appears without a spinner.
        if (progDailog != null) {
            progDailog.dismiss();
        }
        super.onStop();

    }

    private ProgressDialog makeLoadingAni() {
        ProgressDialog progDailog = new ProgressDialog(this);
        progDailog.setMessage("Loading...");
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Not cancelable, so the spinner stays until makeList, the refused list's popup (2309)
        // or onStop dismisses it.
        progDailog.setCancelable(false);
        return progDailog;
    }

    private void initUI() {
        FrameLayout lay_back = findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        photo_list = findViewById(R.id.photo_list);

        Button close_btn = (Button)findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // All three buttons only close the screen; none of them sends anything to the server.
        Button chg_calcel_btn = (Button)findViewById(R.id.chg_calcel_btn);
        chg_calcel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadorder() {
        progDailog.show();
        // The first element names the server action and the rest are its parameters in the order
        // login, album, order; the +"" turns the login value into a String.
        String[] temp = {"ORDER_PHOTO_CHG_LIST", PreferData.getLoginIDX()+"", album_idx, order_idx};
        MultiData data = new MultiData(temp.length);
        // onReceiveData matches the reply by this same code.
        data.setCode(2309);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    private void makeList() {
        // A new adapter is built for each reply so that it wraps the arr_main just parsed.
        adt_main = new OrderPhotoListAdapter(this, arr_main);
        photo_list.setAdapter(adt_main);
        adt_main.notifyDataSetChanged();
        progDailog.dismiss();
        // An empty list raises popup 99, and onActivityResult finishes the activity when that
        // popup returns.
        if (arr_main == null || arr_main.size() == 0) {
            makePopup(99, "주문앨범 조회", "수정할 주문앨범 내역이 없습니다.", "확인", null);
        }

        // The listener is attached only here, so the button does nothing until a list reply
        // succeeds.
        Button final_check_btn = (Button) findViewById(R.id.final_check_btn);
        final_check_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // For statuses 240003, X, 240003, the loop stops at the second row and raises
                // popup 104. When every row holds 240003, or the list is empty, the loop finds
                // nothing and final_checker runs at once.
                for (int i = 0; i < arr_main.size(); i++) {
                    if(!arr_main.get(i).getData(8).equals("240003")){
                        makePopup(104, "안내", "미확인 사진이 남아있습니다. \n 그래도 수정 완료를 계속 진행 하시겠습니까?.", "확인", "취소");
                        return;
                    }
                }
                final_checker();
            }
        });
    }
    private void final_checker() {
        // The same action-first layout as loadorder, but here the parameters come in the order
        // album, order, login.
        String[] temp = {"ORDER_PHOTO_CHG_FINAL_CHECK", album_idx, order_idx, PreferData.getLoginIDX()+""};
        MultiData mData = new MultiData(temp.length);
        mData.setCode(2311);
        mData.setActivity(this);
        mData.setData(temp);
        App.getInstance().addNet(mData);
    }

        @Override
        protected void onActivityResult ( int requestCode, int resultCode, Intent data){
            super.onActivityResult(requestCode, resultCode, data);
            if (requestCode == 99) {
                finish();

            } else if (requestCode == 2309) {
                // The list request was refused and its popup closed: the loading dialog goes too.
                progDailog.dismiss();
            } else if (requestCode == 101) {

                if (resultCode == RESULT_OK) {
                    // The default of -1 stands for a result with no position, and in that case no
                    // row is changed.
                    int position = data.getIntExtra("position", -1);
                    String albumTitle = data.getStringExtra("photo_title");
                    String albumDt = data.getStringExtra("album_date");
                    if (position != -1) {
                        // Setting 240003 is exactly what the final-check loop tests for, so this
                        // row no longer triggers popup 104. For example, position 2 updates
                        // arr_main.get(2), and slots 4 and 3 take the returned title and date.
                        arr_main.get(position).setData(8, "240003");
                        arr_main.get(position).setData(4, albumTitle);
                        arr_main.get(position).setData(3, albumDt);
                        adt_main.notifyDataSetChanged();
                    }
                }
            } else if (requestCode == 103) {
                // This branch runs after the success popup raised for reply 2311 and moves the
                // user to the order list screen.
                Intent intent = new Intent(this, OrderListActivity.class);
                startActivity(intent);
                finish();
            } else if (requestCode == 104) {
                // Only result code 1 goes on to the final check; any other result leaves the
                // screen as it is.
                if (resultCode == 1) {
                    final_checker();
                }
            }
        }

        @Override
        protected void onDestroy () {
            // Stays null when no list reply ever succeeded, so the check skips the clear.
            if (adt_main != null) {
                adt_main.clear();
            }
            super.onDestroy();
        }

        @Override
        public void onReceiveData (NetData data, JSONObject obj){
            super.onReceiveData(data, obj);
            if (data.getCode() == 2309) {

                // The list is replaced before parsing, so an exception leaves an empty list and
                // makeList is not called, keeping the loading dialog up until onStop. A refused
                // request does not come here; its popup (2309) closes the dialog.
                arr_main = new ArrayList<CommonData>();
                try {
                    // A non-"0000" rcode shows rmsg as a toast and also skips makeList, so the
                    // spinner stays up.
                    if (!obj.getString("rcode").equals("0000")) {
                        Toast.makeText(getApplicationContext(), obj.getString("rmsg"), Toast.LENGTH_LONG).show();

                    } else {
                        JSONArray list = obj.getJSONArray("list");
                        if (list.length() > 0) {
                            for (int i = 0; i < list.length(); i++) {
                                JSONObject adata = list.getJSONObject(i);
                                // Fields that are absent or JSON null are skipped, leaving their
                                // slots at whatever CommonData starts them with.
                                CommonData cdata = new CommonData(11);
                                if (!adata.isNull("album_idx")) {
                                    cdata.setData(0, adata.getString("album_idx"));
                                }
                                if (!adata.isNull("photo_no")) {
                                    cdata.setData(1, adata.getString("photo_no"));
                                }
                                if (!adata.isNull("tot_photo_count")) {
                                    cdata.setData(2, adata.getString("tot_photo_count"));
                                }
                                if (!adata.isNull("album_date")) {
                                    cdata.setData(3, adata.getString("album_date"));
                                }
                                if (!adata.isNull("photo_title")) {
                                    cdata.setData(4, adata.getString("photo_title"));
                                }
                                if (!adata.isNull("file_src")) {
                                    cdata.setData(5, adata.getString("file_src"));
                                }
                                if (!adata.isNull("thum_img_src")) {
                                    cdata.setData(6, adata.getString("thum_img_src"));
                                }
                                if (!adata.isNull("check_innum")) {
                                    cdata.setData(7, adata.getString("check_innum"));
                                }
                                if (!adata.isNull("check_stat_cd")) {
                                    cdata.setData(8, adata.getString("check_stat_cd"));
                                }
                                if (!adata.isNull("check_cont")) {
                                    cdata.setData(9, adata.getString("check_cont"));
                                }
                                // Slot 10 holds the same order index for every row.
                                if (order_idx != null) {
                                    cdata.setData(10, order_idx);
                                }
                                arr_main.add(cdata);
                            }
                        }
                        makeList();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (data.getCode() == 2310) {
                try {
                    if (!obj.getString("rcode").equals("0000")) {
                        Toast.makeText(getApplicationContext(), obj.getString("rmsg"), Toast.LENGTH_LONG).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else if (data.getCode() == 2311) {
                try {
                    if (!obj.getString("rcode").equals("0000")) {
                        Toast.makeText(getApplicationContext(), obj.getString("rmsg"), Toast.LENGTH_LONG).show();
                    } else {
                        // Raised only on success; its result (103) opens the order list and closes
                        // this screen.
                        makePopup(103, "수정 완료", "수정이 완료되었습니다. \n 주문정보 조회화면으로 이동합니다.", "확인", null);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
    }
