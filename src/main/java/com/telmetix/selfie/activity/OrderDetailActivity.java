/*
 * Shows one order's details from a JSON string passed in the "info" intent extra. It fills in the
 * title, subtitle, cover name, quantity, guide text, goods name, and total amount formatted with
 * thousands separators. The cover image is downloaded and decoded on a background thread, and the
 * bitmap is posted to the main thread through handler. The change button gets its listener and
 * becomes visible only when ord_state_cd is "50009". It opens OrderPhotoListActivity with the
 * status code, album index and order index. Network replies get only the base-class handling.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.data.NetData;

import java.io.InputStream;
import java.net.URL;
import java.text.DecimalFormat;

import org.json.JSONException;
import org.json.JSONObject;

public class OrderDetailActivity extends BaseActivity {
    FrameLayout lay_back;
    EditText order_album_title;
    TextView order_album_subtitle;
    ImageView basket_item_cover_image;
    TextView basket_item_cover_name;
    TextView order_album_count;
    TextView order_album_guide;
    Button order_album_chg_btn;
    TextView order_album_name;
    TextView ord_tot_price;

    String album_idx;
    String order_idx;
    String status_cd;
    JSONObject info;

    /**
     * A Handler made with no arguments is bound to the Looper of the thread that creates the
     * activity, which is the main thread. That is why runnables posted from the download thread
     * can touch views.
     */
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_detail);

        order_album_title = (EditText)findViewById(R.id.order_album_title);
        order_album_subtitle = (TextView)findViewById(R.id.order_album_subtitle);
        basket_item_cover_image = (ImageView)findViewById(R.id.basket_item_cover_image);
        basket_item_cover_name = (TextView)findViewById(R.id.basket_item_cover_name);
        order_album_count = (TextView)findViewById(R.id.order_album_count);
        order_album_guide = (TextView)findViewById(R.id.order_album_guide);
        order_album_chg_btn = (Button)findViewById(R.id.order_album_chg_btn);
        order_album_name = (TextView)findViewById(R.id.order_album_name);
        ord_tot_price = (TextView)findViewById(R.id.ord_tot_price);
        lay_back = (FrameLayout)findViewById(R.id.lay_back);

        Intent intent = getIntent();

        try {
            // Each getString throws JSONException for a missing key. Setup then stops at that key,
            // so views and listeners assigned later in this block, including the back-button
            // listener, stay unset.
            info = new JSONObject(intent.getStringExtra("info"));
            album_idx = info.getString("album_idx");
            order_idx = info.getString("order_idx");
            order_album_title.setText(info.getString("title"));
            order_album_subtitle.setText(info.getString("sub_title"));

            // Android does not allow network access on the main thread, so the cover download runs
            // on its own thread. info is assigned before start(), so the thread can read it.
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        URL url = new URL(info.getString("albm_cov_img_url"));
                        InputStream is = url.openStream();

                        // decodeStream returns null for data it cannot decode;
                        // setImageBitmap(null) then leaves the view with no image.
                        final Bitmap bm = BitmapFactory.decodeStream(is);

                        // Views may only be changed on the main thread, so the bitmap is handed
                        // over through the main-thread handler.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                basket_item_cover_image.setImageBitmap(bm);
                            }
                        });
                    } catch (Exception ee) { }
                }
            });

            t.start();

            lay_back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onBackPressed();
                }
            });

            basket_item_cover_name.setText(info.getString("cover_title"));
            order_album_count.setText(info.getString("ord_qutty"));
            order_album_guide.setText(info.getString("info_chg_guide"));

            status_cd = info.getString("ord_state_cd");

            // The button stays in its layout state unless the order state is exactly "50009".
            if(status_cd.equals("50009")) {
                order_album_chg_btn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(OrderDetailActivity.this, OrderPhotoListActivity.class);

                        // These three values let the next screen know which order and album to
                        // work on.
                        intent.putExtra("status_cd", status_cd);
                        intent.putExtra("album_idx", album_idx);
                        intent.putExtra("order_idx", order_idx);
                        startActivity(intent);
                    }
                });

                order_album_chg_btn.setVisibility(View.VISIBLE);
            }

            order_album_name.setText(info.getString("albm_gods_nm"));
            // ord_amount goes through makeStringComma, so a value such as "25000" shows as
            // "25,000".
            ord_tot_price.setText(makeStringComma(info.getString("ord_amount")));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * This override does not call super, so results from started activities are not passed on
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);
    }

    /**
     * Formats a whole-number string with thousands separators, so "1234567" becomes "1,234,567".
     * An empty string returns "" without parsing. A non-numeric string makes Long.parseLong throw
     * NumberFormatException.
     */
    public String makeStringComma(String str) {
        if (str.length() == 0)
            return "";
        long value = Long.parseLong(str);
        DecimalFormat format = new DecimalFormat("###,###");
        return format.format(value);
    }
}
