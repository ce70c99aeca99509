/*
 * Loads the notice board list when created and shows it in a ListView through NoticeAdapter.
 * loadData queues a BOARD_NOTI_LIST request with code 3201 and the login index. onReceiveData
 * turns each JSON item into a nine-slot CommonData, builds a new adapter and then marks one row.
 * Slot 8 is a flag: update(position) writes "Y" to the row at position and "N" to every other row,
 * scrolls to that row and refreshes the adapter. The row marked after the first reply comes from
 * the "index" intent extra.
 */
package com.telmetix.selfie.activity;

import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.view.NoticeAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class NoticeActivity extends BaseActivity {
    Handler handler = new Handler();

    ListView list_notice;
    NoticeAdapter adt_notice;
    ArrayList<CommonData> arr_notice;

    int option = 0;
    int index = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notice);
        // Defaults to -1 when the extra is missing, and then no row is marked "Y".
        index = getIntent().getIntExtra("index", -1);

        initUI();

        loadData();
    }

    private void initUI(){
        FrameLayout lay_back = (FrameLayout)findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        list_notice = (ListView)findViewById(R.id.list_notice);

    }

    /**
     * The handler is created again if onDestroy has set it to null.
     */
    @Override
    protected void onResume() {
        if(handler==null)
            handler = new Handler();


        super.onResume();
    }

    @Override
    protected void onDestroy() {
        if(handler!=null)
            handler = null;


        super.onDestroy();
    }

    private void loadData(){
        String[] temp = {"BOARD_NOTI_LIST", "0", "30", String.valueOf(PreferData.getLoginIDX())};
        MultiData data = new MultiData(temp.length);
        data.setCode(3201);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    /**
     * Needs arr_notice and adt_notice, which exist only after onReceiveData has built them. A
     * position outside the list, such as -1, matches no row, so every row becomes "N".
     */
    public void update(int position){

        int len = arr_notice.size();
        for(int i = 0 ; i < len ; i++){
            CommonData data = arr_notice.get(i);

            if(position==i) {
                data.setData(8, "Y");
            }else{
                data.setData(8, "N");
            }
            arr_notice.set(i, data);
        }

        // Scrolls the list so the marked row is visible.
        list_notice.setSelection(position);
        adt_notice.notifyDataSetChanged();
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        // Every reply that reaches this screen rebuilds the list; the reply code is not checked.
        arr_notice = new ArrayList<CommonData>();

        try {
            JSONArray arr = obj.getJSONArray("list");
            int count = obj.getJSONObject("info").getInt("total_count");
            JSONObject adata;
            // Uses the smaller of the server's total_count and the items actually sent. A total of
            // 5 with 30 items gives 5 rows; a total of 40 with 30 items gives 30 rows.
            for (int i = 0; i < Math.min(count, arr.length()); i++) {
                adata = arr.getJSONObject(i);
                CommonData cdata = new CommonData(9);

                cdata.setData(0, adata.getString("board_idx"));

                cdata.setData(1, adata.getString("title"));

                cdata.setData(2, adata.getString("contents"));

                cdata.setData(3, adata.getString("is_popup"));

                cdata.setData(4, adata.getString("regdate"));

                cdata.setData(5, adata.getString("start_date"));

                cdata.setData(6, adata.getString("end_date"));

                cdata.setData(7, adata.getString("ordered_no"));

                // "F" lasts only until update() below overwrites slot 8 with "Y" or "N".
                cdata.setData(8, "F");

                arr_notice.add(cdata);
            }

            adt_notice = new NoticeAdapter(NoticeActivity.this, arr_notice);
            list_notice.setAdapter(adt_notice);

            // After the first reply the index is reset to -1, so any later reply calls update(-1)
            // and marks every row "N".
            update(index);
            index = -1;

        }catch(Exception e){
            e.printStackTrace();
        }
    }
}
