/*
 * Edits the delivery address of one existing order. onCreate reads order_idx from the launching
 * Intent and closes the screen if it is blank. Otherwise initUI wires the form and loadAddress
 * requests the user's order list; the 2304 reply fills the form from the row matching order_idx. A
 * postal search panel sends a zipcode query (2113), shows the results through makeAddressList, and
 * selectAddress copies the picked result into the form. The submit button runs checkInput and then
 * sendNewAddress (2306). onReceiveData tells replies apart by the code set on each MultiData
 * request.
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
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.view.AddressAdapter;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddressActivity2 extends BaseActivity {

    Button btn_search, btn_no_address, btn_newadd, btn_oldadd, btn_pay, btn_point, btn_equal, btn_no_coupon;
    LinearLayout lay_orderinfo, lay_checkequal, lay_point, lay_address, lay_coupon, lay_coupon2, lay_coupon_p, lay_coupone_popup,
            lay_pay;
    View view_bg;
    ListView list_address;
    TextView edt_post, edt_address1, txt_coupon, txt_date, txt_checkequal, txt_price, txt_point, txt_priceall,
            txt_box;
    EditText edt_address2, edt_buyname, edt_buyphone, edt_buyemail, edt_name, edt_phone, edt_search, edt_point;
    int user_balancepoint = 0, user_userpoint = 0;
    /**
     * selected_address is the position in arr_address of the last search result picked, set by
     * selectAddress; it is 0 before any pick.
     */
    int selected_address = 0, selected_coupon = 0;
    boolean isEqual = false;
    boolean isPack = false;
    int packType = -1;
    AddressAdapter adt_address;
    /**
     * arr_address holds one CommonData of three slots per search result: slot 0 is the address
     * text, slot 1 is the "no" value and slot 2 is the zipcode. Each 2113 reply replaces the whole
     * list.
     */
    ArrayList<CommonData> arr_address;
    ArrayList<CommonData> arr_coupon;
    /**
     * Sent as the third value of each zipcode search; btn_oldadd and btn_newadd switch it together
     * with the matching search hint.
     */
    int addressType = 1; // 1 : 동이름, 2 : 도로명
    /**
     * Key of the order being edited. Every request that needs it is sent only after onCreate has
     * checked it, and the 2304 handling matches list rows against it.
     */
    String order_idx = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        order_idx = getIntent().getStringExtra("order_idx");
        // A missing or whitespace-only extra finishes the activity before any view lookup or
        // request, so initUI, loadAddress and sendNewAddress can rely on order_idx being set.
        if (order_idx != null && order_idx.trim().length() != 0) {
            initUI();
            loadAddress();
        } else {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes the search overlay and its dim background while they are showing; it
        // leaves the activity only when the panel is hidden. The back frame in initUI routes here
        // too.
        if (lay_address.getVisibility() == View.VISIBLE) {
            lay_address.setVisibility(View.GONE);
            view_bg.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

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
                if (arr_address != null)
                    arr_address = new ArrayList<CommonData>();
                // makeAddressList runs before the search request, so the panel opens at once; the
                // 2113 reply later builds a fresh list from the results.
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

        btn_newadd = (Button) findViewById(R.id.btn_newadd);
        btn_newadd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lay_address.setVisibility(View.VISIBLE);
                view_bg.setVisibility(View.VISIBLE);

                // Switching the search mode also clears the keyword, so the next search sends only
                // text typed for the new mode.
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
        btn_pay.setText("주문하기");
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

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
        lay_coupon_p = (LinearLayout) findViewById(R.id.lay_coupon_p);
        lay_coupone_popup = (LinearLayout) findViewById(R.id.lay_coupone_popup);
        txt_coupon = (TextView) findViewById(R.id.txt_coupon);
        txt_date = (TextView) findViewById(R.id.txt_date);
        lay_pay = (LinearLayout) findViewById(R.id.lay_pay);
        txt_price = (TextView) findViewById(R.id.txt_price);
        txt_box = (TextView) findViewById(R.id.txt_box);
        txt_point = (TextView) findViewById(R.id.txt_point);
        txt_priceall = (TextView) findViewById(R.id.txt_priceall);

        // Prefills the buyer email from the login; the order-list response later overwrites it,
        // with an empty string as its rows carry no buyer.
        edt_buyemail.setText(PreferData.getLoginID());

        // Hides every section that an address edit does not use (order info, equality check,
        // points, coupons, payment) and starts with the search overlay closed.
        lay_orderinfo.setVisibility(View.GONE);
        lay_checkequal.setVisibility(View.GONE);
        lay_point.setVisibility(View.GONE);
        lay_coupon.setVisibility(View.GONE);
        lay_coupon_p.setVisibility(View.GONE);
        lay_pay.setVisibility(View.GONE);
        lay_address.setVisibility(View.GONE);
        list_address.setVisibility(View.GONE);
        view_bg.setVisibility(View.GONE);
        ((TextView) findViewById(R.id.txt_title)).setText("배송정보수정");
        btn_pay.setText("수정하기");
        // setOnClickListener replaces the listener set earlier, so a tap runs checkInput and sends
        // the edit only if it returns true.
        btn_pay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (checkInput())
                    sendNewAddress();
            }
        });
    }

    /**
     * Builds the edit request as positional strings: the command name, the login's user index,
     * order_idx, then the recipient name, phone, zipcode, base address and detail address read
     * from the form. The "" + prefix turns each field's text into a String. The reply is handled
     * as code 2306.
     */
    public void sendNewAddress() {

        String[] temp = new String[]{"ORDER_EDIT_ADDRESS",
                "" + PreferData.getLoginIDX(),
                order_idx,
                "" + edt_name.getText(),
                "" + edt_phone.getText(),
                "" + edt_post.getText(),
                "" + edt_address1.getText(),
                "" + edt_address2.getText()};
        // MultiData is sized to temp.length so every string in the array has a slot.
        MultiData data = new MultiData(temp.length);
        data.setCode(2306);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    /**
     * Copies a search result into the form: slot 2 (zipcode) goes to the postal field and slot 0
     * (address text) to the base address, then the panel closes. idx must be a valid position in
     * arr_address, or get throws.
     */
    public void selectAddress(int idx) {
        CommonData data = arr_address.get(idx);
        edt_post.setText(data.getData(2));
        edt_address1.setText(data.getData(0));
        lay_address.setVisibility(View.GONE);
        view_bg.setVisibility(View.GONE);
        selected_address = idx;
        // The detail address is cleared so that detail text typed for the earlier address is not
        // kept with the new one.
        edt_address2.setText("");
    }

    private void searchAddress() {
        String keyword = edt_search.getText() + "";
        // Only a keyword that is non-blank after trimming is sent, but it is sent untrimmed: "  "
        // sends nothing, while " Main " is sent as " Main ". The keyboard is hidden in both cases.
        if (keyword.trim().length() > 0) {
            String[] temp = new String[]{"ALBUM_ORDER_ZIPCODE",
                    keyword, "" + addressType};
            MultiData data = new MultiData(temp.length);
            data.setCode(2113);
            data.setActivity(this);
            data.setData(temp);
            App.getInstance().addNet(data);
        }
        hideKeyboard();
    }

    /**
     * Asks for the user's order list, whose row of this order prefills the form with its delivery
     * address; the reply arrives as code 2304.
     */
    private void loadAddress() {
        String[] temp = new String[]{"ORDER_LIST",
                "" + PreferData.getLoginIDX()};
        MultiData data = new MultiData(temp.length);
        data.setCode(2304);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    /**
     * Builds a new adapter over the current arr_address each time it runs and makes the panel, the
     * list and the dim background visible, so calling it also opens the panel.
     */
    public void makeAddressList() {
        adt_address = new AddressAdapter(
                this, arr_address);
        list_address.setAdapter(adt_address);
        lay_address.setVisibility(View.VISIBLE);
        list_address.setVisibility(View.VISIBLE);
        view_bg.setVisibility(View.VISIBLE);
        adt_address.notifyDataSetChanged();
    }

    /**
     * Checks recipient name, phone and detail address in that order, and a popup names only the
     * first empty one. Zipcode and base address are not checked. The result is true only when all
     * three fields have text.
     */
    public boolean checkInput() {
        boolean isOK = false;
        if (edt_name.getText().length() == 0) {
            makePopup(0, "정보입력 오류",
                    "배송지의 받는 사람 이름을 넣어 주세요.", "확인", null);
        } else if (edt_phone.getText().length() == 0) {
            makePopup(0, "정보입력 오류",
                    "배송지의 받는 사람 전화번호를 넣어 주세요.", "확인", null);
        } else if (edt_address2.getText().length() == 0) {
            makePopup(0, "정보입력 오류",
                    "배송지의 받는 사람 상세주소를 넣어 주세요.", "확인", null);
        } else
            isOK = true;
        return isOK;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        // The parent's handling runs first. The branches then dispatch on the request code: 2113
        // for zipcode results, 2304 for the order list and 2306 for the edit result.
        super.onReceiveData(data, obj);
        if (data.getCode() == 2113) {
            arr_address = new ArrayList<CommonData>();
            try {
                // The loop runs total_count times and reads list by index, so list must hold at
                // least that many entries. A shorter list throws into the catch, and
                // makeAddressList is then skipped.
                int len = obj.getJSONObject("info").getInt("total_count");
                if (len > 0) {
                    JSONArray list = obj.getJSONArray("list");
                    for (int i = 0; i < len; i++) {
                        JSONObject adata = list.getJSONObject(i);
                        CommonData cdata = new CommonData(3);
                        // A field that is missing or null leaves its CommonData slot unset.
                        if (!adata.isNull("address"))
                            cdata.setData(0, adata.getString("address").trim().replace("  ", ""));
                        if (!adata.isNull("no"))
                            cdata.setData(1, adata.getString("no"));
                        if (!adata.isNull("zipcode"))
                            cdata.setData(2, adata.getString("zipcode"));

                        arr_address.add(cdata);
                    }
                }
                // This also runs when total_count is 0, which shows an empty list.
                makeAddressList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.getCode() == 2304) {
            try {
                // Starts from an empty object, so when no row matches order_idx every isNull check
                // below is true and every field is filled with an empty string.
                JSONObject info = new JSONObject();
                JSONArray rows = obj.getJSONArray("list");
                // Every row is scanned, so when several rows share order_idx the last one wins.
                // optString returns "" for a row without the key, and "" never equals the
                // non-blank order_idx.
                for (int i = 0; i < rows.length(); i++)
                    if (order_idx.equals(rows.getJSONObject(i).optString("order_idx")))
                        info = rows.getJSONObject(i);
                // Each value defaults to "", so a field that is absent clears the form text
                // instead of leaving its earlier value.
                String user_zipcode = "", buyuser_name = "",
                        buyuser_phoneno = "", buyuser_email = "",
                        user_name = "", user_phoneno = "",
                        user_address1 = "", user_address2 = "";
                if (!info.isNull("order_name"))
                    buyuser_name = info.getString("order_name");
                if (!info.isNull("order_phoneno"))
                    buyuser_phoneno = info.getString("order_phoneno");
                if (!info.isNull("order_email"))
                    buyuser_email = info.getString("order_email");

                if (!info.isNull("user_name"))
                    user_name = info.getString("user_name");
                if (!info.isNull("user_phoneno"))
                    user_phoneno = info.getString("user_phoneno");
                if (!info.isNull("user_zipcode"))
                    user_zipcode = info.getString("user_zipcode");
                if (!info.isNull("user_address1"))
                    user_address1 = info.getString("user_address1");
                if (!info.isNull("user_address2"))
                    user_address2 = info.getString("user_address2");

                edt_buyname.setText(buyuser_name);
                edt_buyphone.setText(buyuser_phoneno);
                edt_buyemail.setText(buyuser_email);

                edt_name.setText(user_name);
                edt_phone.setText(user_phoneno);
                edt_post.setText(user_zipcode);
                edt_address1.setText(user_address1);
                edt_address2.setText(user_address2);

            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.getCode() == 2306) {
            try {
                // If rmsg is missing, getString throws and no popup appears.
                String msg = obj.getString("rmsg");
                makePopup(data.getCode(), "배송지정보수정", msg, "확인", null);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // finish runs whether or not the message could be read, so every 2306 reply closes the
            // screen.
            finish();
        }
    }
}
