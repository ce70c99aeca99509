/*
 * Lists the logged-in user's orders and opens the detail screen for an order. Each onResume calls
 * loadorder, which queues an ORDER_HISTORY request with code 2307 and the login index, so the list
 * is reloaded whenever the user returns here. A 2307 reply turns each list entry into a 14-slot
 * CommonData and attaches a new OrderListAdapter. If the list is absent, it shows a popup with id
 * 99, and onActivityResult answers request code 99 by opening MainActivity and closing this
 * screen. A 2308 reply with rcode "0000" opens OrderDetailActivity with the order's info JSON. Any
 * other rcode shows rmsg in a toast.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.view.OrderListAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class OrderListActivity extends BaseActivity {
    ListView order_list;

    ArrayList<CommonData> arr_main;
    OrderListAdapter adt_main;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        initUI();
    }

    @Override
    protected void onResume() {

        // The request is queued before super.onResume(), on every resume. That covers both the
        // first display and every return from the detail screen.
        loadorder();

        super.onResume();
    }

    private void initUI(){
        FrameLayout lay_back = (FrameLayout)findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });



        order_list = (ListView)findViewById(R.id.order_list);
    }


    @Override
    public void onBackPressed() {
        // This skips the default back handling and closes the screen directly.
        finish();
    }


    private void loadorder() {
        // -1 means no login index is stored, and the screen is asked to close.
        if(PreferData.getLoginIDX()==-1 || (""+PreferData.getLoginIDX()).equals("")) {
            finish();
        }

        // 2307 is the code onReceiveData tests to recognize the history reply.
        String[] temp = {"ORDER_HISTORY", ""+PreferData.getLoginIDX()};
        MultiData data = new MultiData(temp.length);
        data.setCode(2307);
        data.setActivity(OrderListActivity.this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    private void makeList(){
        // A new adapter is built for each reply, replacing the previous one on the ListView.
        adt_main = new OrderListAdapter(OrderListActivity.this, arr_main);
        order_list.setAdapter(adt_main);
        adt_main.notifyDataSetChanged();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 99 is the id passed to makePopup for the empty-history case in onReceiveData.
        if(requestCode==99){
            Intent intent = new Intent(OrderListActivity.this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onDestroy() {

        // The adapter exists only after a list reply has been received, so it is cleared only when
        // set.
        if(adt_main!=null){
            adt_main.clear();
        }

        super.onDestroy();
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        if(data.getCode()== 2307){
            arr_main = new ArrayList<CommonData>();

            try{
                // org.json isNull is true both for a missing key and for a JSON null, and either
                // case takes the popup branch.
                if(!obj.isNull("list")){
                    JSONArray list = obj.getJSONArray("list");
                    JSONObject adata;
                    CommonData cdata;
                    for(int i = 0 ; i < list.length() ; i++){
                        adata = list.getJSONObject(i);
                        // The slots are fixed by position: 0 holds album_idx, 10 holds the cover
                        // image URL, 11 the state code and 13 order_idx. The adapter relies on
                        // this layout. Each key that is null or missing leaves its slot unset
                        // instead of failing the whole row.
                        cdata = new CommonData(14);

                        if(!adata.isNull("album_idx")) {
                            cdata.setData(0, adata.getString("album_idx"));
                        }

                        if(!adata.isNull("title")) {
                            cdata.setData(1, adata.getString("title"));
                        }

                        if(!adata.isNull("sub_title")) {
                            cdata.setData(2, adata.getString("sub_title"));
                        }

                        if(!adata.isNull("albm_reg_dt")) {
                            cdata.setData(3, adata.getString("albm_reg_dt"));
                        }

                        if(!adata.isNull("albm_gods_id")) {
                            cdata.setData(4, adata.getString("albm_gods_id"));
                        }

                        if(!adata.isNull("albm_gods_nm")) {
                            cdata.setData(5, adata.getString("albm_gods_nm"));
                        }

                        if(!adata.isNull("albm_gods_amt")) {
                            cdata.setData(6, adata.getString("albm_gods_amt"));
                        }

                        if(!adata.isNull("ord_qutty")) {
                            cdata.setData(7, adata.getString("ord_qutty"));
                        }

                        if(!adata.isNull("ord_amount")) {
                            cdata.setData(8, adata.getString("ord_amount"));
                        }

                        if(!adata.isNull("albm_c_id")) {
                            cdata.setData(9, adata.getString("albm_c_id"));
                        }

                        if(!adata.isNull("albm_cov_img_url")) {
                            cdata.setData(10, adata.getString("albm_cov_img_url"));
                        }

                        if(!adata.isNull("ord_state_cd")) {
                            cdata.setData(11, adata.getString("ord_state_cd"));
                        }

                        if(!adata.isNull("ord_state_nm")) {
                            cdata.setData(12, adata.getString("ord_state_nm"));
                        }

                        if(!adata.isNull("order_idx")) {
                            cdata.setData(13, adata.getString("order_idx"));
                        }

                        // Each entry is added even if every key was null, so the row count always
                        // equals the list length.
                        arr_main.add(cdata);
                    }

                    makeList();
                } else {
                    // Same id 99 that onActivityResult checks.
                    makePopup(99, "\uc8fc\ubb38 \uc568\ubc94 \uc218\uc815", "\uc218\uc815\ud560 \uc8fc\ubb38 \uc568\ubc94\uc774 \uc5c6\uc2b5\ub2c8\ub2e4.", "\ud655\uc778", null);
                }
            }catch(Exception e){
                // A malformed entry stops the loop; makeList is then skipped and the list view
                // keeps its previous adapter.
                e.printStackTrace();
            }
        } else if(data.getCode()== 2308){
            arr_main = new ArrayList<CommonData>();

            try {
                // "0000" is the success code; for any other code only the server's rmsg is shown.
                if(!obj.getString("rcode").equals("0000")){
                    Toast.makeText(getApplicationContext(), obj.getString("rmsg"), Toast.LENGTH_LONG).show();
                } else {
                    JSONObject info = obj.getJSONObject("info");

                    Intent intent = new Intent(this, OrderDetailActivity.class);
                    // JSONObject cannot be put into an Intent directly, so it is sent as a string
                    // and OrderDetailActivity parses it back with new JSONObject.
                    intent.putExtra("info", info.toString());
                    startActivity(intent);
                }
            } catch (Exception e){
                e.printStackTrace();
            }
        }

    }

}
