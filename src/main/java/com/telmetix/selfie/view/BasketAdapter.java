/*
 * Renders shopping-basket rows, each with a thumbnail, date, title, subtitle, formatted price and
 * a check mark. Each row also has modify and delete buttons that pass its position to the hosting
 * ShopBasket activity. Toggling the check writes "Y" or "N" into column 11 of the shared item,
 * then asks the activity whether the selection still fits its pack rule and reverts the check if
 * not. Image loading is posted to a Handler, and once clear() drops that handler, getView returns
 * rows with nothing bound.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.ShopBasket;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.util.Extra;

import java.util.ArrayList;

public class BasketAdapter extends BaseAdapter{
    ArrayList<CommonData> mDatas;
    Context mContext;
    /**
     * Posting through this handler runs the Glide load after getView has returned.
     */
    Handler handler = new Handler();
    Bitmap[] bitmaps;

    private LayoutInflater mInflater;


    public BasketAdapter(Context context, ArrayList<CommonData> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        bitmaps = new Bitmap[datas.size()];
    }

    @Override
    public int getCount() {
        return (mDatas == null) ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        return (mDatas != null && mDatas.size() > position) ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final View view = mInflater.inflate( R.layout.view_basket, null);

        final CommonData data = mDatas.get(position);

        // A null handler means clear() has run, and the row is returned unfilled.
        if(handler != null) {

            handler.post(new Runnable() {
                public void run() {
                    final ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);

                    // Column 10 holds the image source.
                    Glide.with(mContext).load(data.getData(10)).centerCrop().into(img_photo);
                    img_photo.clearFocus();
                    view.clearFocus();
                }
            });

            TextView txt_reg_date = (TextView) view.findViewById(R.id.photo_reg_date);
            txt_reg_date.setText(data.getData(3));
            TextView txt_title = (TextView) view.findViewById(R.id.txt_item_title);
            txt_title.setText(data.getData(1));
            TextView txt_album_type = (TextView) view.findViewById(R.id.txt_item_subtitle);
            txt_album_type.setText(data.getData(5));
            TextView txt_price = (TextView) view.findViewById(R.id.txt_item_price);
            // Column 8 must parse as an integer, or parseInt throws NumberFormatException and the
            // row is not built. The parsed value is formatted by Extra.getComma into the
            // album_item_cost string.
            txt_price.setText(mContext.getString(R.string.album_item_cost, Extra.getComma(Integer.parseInt(data.getData(8)))));

            ImageView btn_use = (ImageView) view.findViewById(R.id.btn_use);

            // Any value other than "N" counts as checked.
            if(data.getData(11).equals("N")){
                btn_use.setImageResource(R.drawable.check_off);
            }else{
                btn_use.setImageResource(R.drawable.check_on);
            }

            btn_use.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The item is read again at click time rather than using the one captured when
                    // the row was bound.
                    CommonData data = mDatas.get(position);

                    // Saved so a rejected check can write column 7 back to its value from before
                    // isPack ran.
                    int count = Integer.parseInt(data.getData(7));

                    if(data.getData(11).equals("N")){
                        //체크
                        data.setData(11, "Y");
                        mDatas.set(position, data);
                        notifyDataSetChanged();
                        // The item is marked checked before isPack is called, so the activity
                        // judges a selection that includes it. If the check fails, the mark is
                        // undone, errorPackNumber is shown, and changePrice is skipped.
                        if(!((ShopBasket)mContext).isPack()) {
                            // revert the selection when the pack count does not fit
                            data.setData(7, "" + count);
                            data.setData(11, "N");
                            mDatas.set(position, data);
                            notifyDataSetChanged();
                            ((ShopBasket)mContext).errorPackNumber();
                            return;
                        }else{
                            ((ShopBasket)mContext).changeCount(position);
                        }
                    }else{
                        //체크해제
                        data.setData(11, "N");
                    }
                    // Both the accepted check and the uncheck end here, and then the activity
                    // recomputes the price.
                    mDatas.set(position, data);

                    notifyDataSetChanged();

                    ((ShopBasket)mContext).changePrice();
                }
            });


            Button mModify = (Button)view.findViewById(R.id.btn_modify);
            mModify.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ShopBasket)mContext).modifyAlbum(position);
                }
            });
            Button mDelete = (Button)view.findViewById(R.id.btn_delete);
            mDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((ShopBasket)mContext).deleteAlbum(position);
                }
            });
        }

        return view;
    }

    /**
     * Nulling the handler makes later getView calls return bare rows. Each stored bitmap is then
     * recycled, and the NullPointerException from an empty slot is swallowed by the catch.
     */
    public void clear(){

        if(handler != null){
            handler = null;
        }

        for (int i = 0; i < bitmaps.length; i++) {
            try {
                bitmaps[i].recycle();
            }catch (Exception e){}
        }
    }
}
