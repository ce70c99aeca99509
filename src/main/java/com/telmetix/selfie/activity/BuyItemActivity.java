/*
 * Shows the logged-in user's order and shipping history in a list. Each time the screen resumes,
 * loadorder queues an ORDER_LIST request with code 2304 through App's network queue. The reply
 * arrives in onReceiveData, which rebuilds arr_main from the JSON and passes it to makeList to
 * bind a new BuyAdapter. Row actions call writeReply and modifyaddress with a position, and both
 * read ids out of arr_main at that index. An empty history shows a popup given request code 99,
 * the same code that onActivityResult answers by finishing the activity.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.view.BuyAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class BuyItemActivity extends BaseActivity {
    ListView list_main;
    BuyAdapter adt_main;
    /**
     * Rows parsed from the latest 2304 reply. It is null until the first reply arrives and is
     * replaced as a whole on each reply. writeReply and modifyaddress index into it by adapter
     * position.
     */
    ArrayList<CommonData> arr_main;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buyitem);

        initUI();
    }

    @Override
    protected void onResume() {
        // Reloading on every resume, not just on create, refreshes the list after returning from
        // the review or address screens opened below.
        loadorder();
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


    }



    private void loadorder() {
        // Request array: slot 0 names the server command and slot 1 is the login index as text.
        // MultiData is sized from this array, so the two always agree in length.
        String[] temp = new String[2];
        temp[0] = "ORDER_LIST";
        temp[1] = PreferData.getLoginIDX() + "";

        MultiData data = new MultiData(temp.length);
        // 2304 is the code onReceiveData matches to recognise this reply, so both places must
        // change together.
        data.setCode(2304);
        data.setActivity(this);
        data.setData(temp);

        App.getInstance().addNet(data);
    }

    private void makeList() {

        // A new adapter is built over the freshly parsed list on every reply instead of refreshing
        // the previous one.
        adt_main = new BuyAdapter(this, arr_main);
        list_main.setAdapter(adt_main);
        adt_main.notifyDataSetChanged();

        // The popup gets request code 99, the value onActivityResult answers by finishing, so an
        // empty history leads back out of this screen.
        if(arr_main==null || arr_main.size()==0){
            makePopup(99, "주문배송 조회", "주문배송 내역이 없습니다.", "확인", null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 99) {
            finish();
        }
    }

    /**
     * Opens WriteReplyActivity for the row at idx. idx must be a valid index into arr_main, which
     * exists only after a reply has been parsed.
     */
    public void writeReply(int idx) {
        // 리뷰작성
        CommonData cdata = arr_main.get(idx);
        Intent intent = new Intent(App.getInstance(), WriteReplyActivity.class);
        // Slot 0 holds order_idx and slot 3 holds album_idx, as filled in onReceiveData. Either
        // slot stays unset when the server sent null for that field.
        intent.putExtra("order_idx", cdata.getData(0));
        intent.putExtra("album_idx", cdata.getData(3));
        startActivity(intent);
    }

    /**
     * Opens AddressActivity2 for the row's order, passing only order_idx from slot 0.
     */
    public void modifyaddress(int idx) {
        Intent intent = new Intent(App.getInstance(), AddressActivity2.class);
        intent.putExtra("order_idx", arr_main.get(idx).getData(0));
        startActivity(intent);
    }

    @Override
    protected void onDestroy() {
        // adt_main is still null if the screen closes before any reply was bound.
        if (adt_main != null) {
            adt_main.clear();

        }
        super.onDestroy();
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        if (data.getCode() == 2304) {
            // A fresh list is made per reply, so repeated resumes replace rows rather than
            // appending duplicates.
            arr_main = new ArrayList<CommonData>();
            try {
                // The loop bound comes from info.total_count. Any JSON error inside the try jumps
                // to the catch, which skips makeList for this reply.
                int count = obj.getJSONObject("info").getInt("total_count");

                if (count > 0) {
                    JSONArray list = obj.getJSONArray("list");
                    for (int i = 0; i < count; i++) {
                        JSONObject adata = list.getJSONObject(i);
                        // There are 19 slots, one per field below, in the order checked. isNull is
                        // true for both an absent key and a JSON null, so such a field is left as
                        // CommonData created it. Example: an order whose tracking_no is null keeps
                        // slot 9 unset while slot 8 still gets shipping_state.
                        CommonData cdata = new CommonData(19);
                        if (!adata.isNull("order_idx")) {
                            cdata.setData(0, adata.getString("order_idx"));
                        }
                        if (!adata.isNull("order_no")) {
                            cdata.setData(1, adata.getString("order_no"));
                        }
                        if (!adata.isNull("regdate")) {
                            cdata.setData(2, adata.getString("regdate"));
                        }
                        if (!adata.isNull("album_idx")) {
                            cdata.setData(3, adata.getString("album_idx"));
                        }
                        if (!adata.isNull("title")) {
                            cdata.setData(4, adata.getString("title"));
                        }
                        if (!adata.isNull("cover_img_url")) {
                            cdata.setData(5, adata.getString("cover_img_url"));
                        }
                        if (!adata.isNull("album_name")) {
                            cdata.setData(6, adata.getString("album_name"));
                        }
                        if (!adata.isNull("album_order_count")) {
                            cdata.setData(7, adata.getString("album_order_count"));
                        }
                        if (!adata.isNull("shipping_state")) {
                            cdata.setData(8, adata.getString("shipping_state"));
                        }
                        if (!adata.isNull("tracking_no")) {
                            cdata.setData(9, adata.getString("tracking_no"));
                        }
                        if (!adata.isNull("shipping_bp")) {
                            cdata.setData(10, adata.getString("shipping_bp"));
                        }
                        if (!adata.isNull("user_name")) {
                            cdata.setData(11, adata.getString("user_name"));
                        }
                        if (!adata.isNull("user_phoneno")) {
                            cdata.setData(12, adata.getString("user_phoneno"));
                        }
                        if (!adata.isNull("user_zipcode")) {
                            cdata.setData(13, adata.getString("user_zipcode"));
                        }
                        if (!adata.isNull("user_address1")) {
                            cdata.setData(14, adata.getString("user_address1"));
                        }
                        if (!adata.isNull("user_address2")) {
                            cdata.setData(15, adata.getString("user_address2"));
                        }
                        if (!adata.isNull("shipping_state_code")) {
                            cdata.setData(16, adata.getString("shipping_state_code"));
                        }
                        if (!adata.isNull("tracking_url")) {
                            cdata.setData(17, adata.getString("tracking_url"));
                        }
                        if (!adata.isNull("pg_cost")) {
                            cdata.setData(18, adata.getString("pg_cost"));
                        }

                        arr_main.add(cdata);
                    }
                }
                // makeList also runs when total_count is 0, with an empty list, which brings up
                // the empty-history popup.
                makeList();
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
