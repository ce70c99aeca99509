/*
 * Renders a purchase history list, reading every field from fixed columns of CommonData. Each row
 * shows a cover thumbnail, order title, date, album name with quantity, delivery details, status
 * label and tracking text. Column 16 is a status code that picks the status colour, shows the
 * bank-transfer request when it is "3", and shows the address edit button when it is "0" or "3".
 * Thumbnails are cached in a per-position bitmap array and set inside a Handler post, and clear()
 * drops the handler and recycles the cache.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.BuyItemActivity;
import com.telmetix.selfie.activity.SelfActivity;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Extra;

import java.util.ArrayList;

import org.json.JSONObject;

public class BuyAdapter extends BaseAdapter{
    ArrayList<CommonData> mDatas;
    Context mContext;
    Bitmap[] bitmaps;
    private LayoutInflater mInflater;
    Handler handler = new Handler();


    public BuyAdapter(Context context, ArrayList<CommonData> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Holds one cache slot per item in the initial list.
        bitmaps = new Bitmap[datas.size()];
    }

    @Override
    public int getCount() {
        return (mDatas == null)?0:mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return (mDatas != null && mDatas.size() > position)?mDatas.get(position):null;
    }

    public void clear(){

        // After this, getView skips all binding and returns bare rows.
        if(handler != null){
            handler = null;
        }

        // Slots that were never filled are null, and their NullPointerException is caught.
        for (int i = 0; i < bitmaps.length; i++) {
            try {
                bitmaps[i].recycle();
            }catch (Exception e){}
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final View view = mInflater.inflate( R.layout.view_buyitem, null);

        final CommonData data = mDatas.get(position);

        if(handler != null) {
            handler.post(new Runnable() {
                public void run() {

                    final ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);

                    // Checks the cache first, then App's stored cover_small image keyed by column
                    // 5. Only when both are empty is the ImageView handed to App.addImage, and the
                    // slot stays null so the next bind looks again.
                    if (bitmaps[position] == null) {
                        bitmaps[position] = App.getInstance().getImage(data.getData(5), "cover_small");

                        if (bitmaps[position] == null) {
                            App.getInstance().addImage(data.getData(5), img_photo, "cover_small");
                        } else {
                            img_photo.setImageBitmap(bitmaps[position]);
                        }
                    } else {
                        img_photo.setImageBitmap(bitmaps[position]);
                    }

                    img_photo.clearFocus();
                    view.clearFocus();
                }
            });

            TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
            txt_title.setText(data.getData(4));

            TextView txt_date = (TextView)view.findViewById(R.id.txt_date);
            txt_date.setText(data.getData(2));

            TextView txt_album = (TextView)view.findViewById(R.id.txt_album);
            String albumTitle = data.getData(6);
            // A quantity in column 7 other than "1" appends a red "(xN)" through Html. For
            // example, title "A" with quantity "3" gives "A (x3)" with the suffix in red, and
            // &nbsp; keeps the space from breaking.
            if(!data.getData(7).equals("1")){
                albumTitle += "&nbsp;<font color=\"#fb674a\">(x"+data.getData(7)+")</font>";
            }
            txt_album.setText(Html.fromHtml(albumTitle));

            TextView txt_info = (TextView)view.findViewById(R.id.txt_info);

            // Columns 11 to 15 are the recipient name, phone, zip code, address and a further
            // address line, under a "delivery info" heading.
            String deli_info = "배송지정보\n이름 : " + data.getData(11)+"\n전화번호 : "+data.getData(12)+"\n우편번호 : "+data.getData(13)+"\n주소 : "+data.getData(14)+"\n"+data.getData(15);
            txt_info.setText(deli_info);

            TextView btn_status = (TextView)view.findViewById(R.id.btn_status);
            btn_status.setText(data.getData(8));

            TextView txt_cost = (TextView)view.findViewById(R.id.txt_cost);

            // Status "2" uses the app colour. Status "3" (awaiting deposit) also shows the
            // requested amount from column 18 and the bank account from the stored common info.
            if(data.getData(16).equals("2")){
                btn_status.setBackgroundResource(R.color.appcolor);
            }else if(data.getData(16).equals("3")){
                //입금대기

                String account_bank_name = "";
                String account_number = "";
                String account_holder = "";
                String account = "";

                try {
                    // The account text is built only after all three keys are read, so any parse
                    // or missing-key exception leaves it empty and only the amount line shows.
                    JSONObject commonJson = new JSONObject(PreferData.getCommonInfo());
                    account_bank_name = commonJson.getString("account_bank_name");
                    account_number = commonJson.getString("account_number");
                    account_holder = commonJson.getString("account_holder");

                    account = "은행명 : "+account_bank_name+" "+account_number+"\n"+account_holder;

                }catch (Exception e){e.printStackTrace();}

                btn_status.setBackgroundColor(Color.RED);
                txt_cost.setVisibility(View.VISIBLE);
                txt_cost.setText("입금요청액 : " +Extra.getComma(data.getData(18))+"원\n"+account);
            }

            // Only rows with a non-blank URL in column 17 are tappable, and a tap opens
            // SelfActivity with that URL and isDeliver set.
            if(data.getData(17) != null && data.getData(17).trim().length() > 0) {
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        String url = data.getData(17);
                        Intent intent = new Intent(App.getInstance(), SelfActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("isDeliver", true);
                        mContext.startActivity(intent);
                    }
                });
            }


            Button btn_config = (Button)view.findViewById(R.id.btn_config);
            // The address can be changed only for status "0" or "3". Other rows hide the button
            // and clear its listener.
            if(data.getData(16).equals("0") || data.getData(16).equals("3")) {
                btn_config.setVisibility(View.VISIBLE);
                btn_config.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ((BuyItemActivity) mContext).modifyaddress(position);
                    }
                });
            }else{
                btn_config.setVisibility(View.GONE);
                btn_config.setOnClickListener(null);
            }

            TextView txt_number = (TextView)view.findViewById(R.id.txt_number);

            // Column 9 is the tracking value and column 10 its label, and a value of "1" or an
            // empty value shows nothing. For example, label "X" and value "123" give "X : 123",
            // and a value with an empty label is shown alone.
            if(data.getData(9).length() > 0) {
                if (data.getData(9).equals("1")) {
                    txt_number.setText("");
                } else if (!data.getData(9).equals("1") && data.getData(10).length() > 0) {
                    txt_number.setText(data.getData(10) + " : " + data.getData(9));
                } else {
                    txt_number.setText(data.getData(9));
                }
            }else{
                txt_number.setText("");
            }
        }

        return view;
    }


}
