/*
 * Lays out cover choices three to a row, each cell showing an image from column 0 and a name from
 * column 6. Row p holds items 3p, 3p+1 and 3p+2, and the second and third cells are hidden when
 * the list runs out. A tap reports the chosen cover to the hosting ShopBasketItemModify activity
 * as the item's list index plus one.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.ShopBasketItemModify;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.util.Debug;

import java.util.ArrayList;

public class BasketCoverAdapter extends BaseAdapter{
    ArrayList<CommonData> mDatas;
    Context mContext;

    private LayoutInflater mInflater;


    public BasketCoverAdapter(Context context, ArrayList<CommonData> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    // three covers per row
    @Override
    public int getCount() {
        // Rows are the item count divided by three, rounded up, e.g. 7 covers give (9)/3 = 3
        // rows and no covers give none.
        return (mDatas == null) ? 0 : (mDatas.size()+2)/3;
    }

    @Override
    public Object getItem(int position) {
        // Indexes the list by the row position itself, not by the first item of that row.
        return (mDatas != null && mDatas.size() > position) ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A fresh row is inflated every time, so the visibility set below never carries over from
        // a recycled view.
        View view = mInflater.inflate( R.layout.view_coveritem, null);

        Debug.e("mDatas.size() : " + mDatas.size() );

        // The first cell always exists, because getCount adds a row only when at least one item
        // remains for it.
        CommonData data = mDatas.get(position*3+0);
        Debug.e("getView : " + position*3+0);
        ImageView img_photo1 = (ImageView) view.findViewById(R.id.img_photo1);
        Glide.with(mContext).load(data.getData(0)).centerCrop().into(img_photo1);
        TextView txt_name1 = (TextView) view.findViewById(R.id.txt_name1);
        txt_name1.setText(data.getData(6));
        // Sends position*3+1, one more than this cell's list index. For example, the first cell of
        // row 2 holds item 6 and sends 7.
        img_photo1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ShopBasketItemModify)mContext).onSelected(position*3+1);
            }
        });

        // Reading past the end throws IndexOutOfBoundsException, and the catch sets data to null,
        // which hides this cell below.
        try{
            data = mDatas.get(position*3+1);
            Debug.e("getView : " + (position*3+1));
        }catch (Exception e){
            Debug.e("getView out : " + (position*3+1));
            data = null;
        }

        ImageView img_photo2 = (ImageView) view.findViewById(R.id.img_photo2);
        TextView txt_name2 = (TextView) view.findViewById(R.id.txt_name2);

        if(data != null) {
            img_photo2.setVisibility(View.VISIBLE);
            txt_name2.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.getData(0)).centerCrop().into(img_photo2);
            txt_name2.setText(data.getData(6));
            // Sends position*3+2, one more than the second cell's index.
            img_photo2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShopBasketItemModify)mContext).onSelected(position*3+2);
                }
            });
        }else{
            img_photo2.setVisibility(View.GONE);
            txt_name2.setVisibility(View.GONE);
        }

        try {
            data = mDatas.get(position * 3 + 2);
            Debug.e("getView : " + (position * 3 + 2));
        }catch (Exception e){
            Debug.e("getView out : " + (position*3+2));
            data = null;
        }

        ImageView img_photo3 = (ImageView) view.findViewById(R.id.img_photo3);
        TextView txt_name3 = (TextView) view.findViewById(R.id.txt_name3);
        // With 7 items, for example, row 2 has only item 6, so the catches above leave data null
        // and cells two and three are hidden.
        if(data != null) {
            img_photo3.setVisibility(View.VISIBLE);
            txt_name3.setVisibility(View.VISIBLE);
            Glide.with(mContext).load(data.getData(0)).centerCrop().into(img_photo3);
            txt_name3.setText(data.getData(6));
            img_photo3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ((ShopBasketItemModify)mContext).onSelected(position*3+3);
                }
            });
        }else{
            img_photo3.setVisibility(View.GONE);
            txt_name3.setVisibility(View.GONE);
        }

        return view;
    }


}
