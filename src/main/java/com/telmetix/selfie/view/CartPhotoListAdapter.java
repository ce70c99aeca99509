/*
 * Lists the photos of a cart album, each row showing a caller-supplied bitmap and a "display
 * number/total" counter. Tapping a row opens CartPhotoModifyActivity for that photo through the
 * hosting CartPhotoListActivity, with request code 101. The bitmap array is shared with the caller
 * and must line up with the data list by position.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.CartPhotoListActivity;
import com.telmetix.selfie.activity.CartPhotoModifyActivity;
import com.telmetix.selfie.data.CommonData;

import java.util.ArrayList;

public class CartPhotoListAdapter extends BaseAdapter{
    ArrayList<CommonData> mDatas;
    Context mContext;
    private LayoutInflater mInflater;
    Bitmap[] bitmaps;

    public CartPhotoListAdapter(Context context, ArrayList<CommonData> datas, Bitmap[] bms) {
        mContext = context;
        mDatas = datas;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Kept by reference, so clear() recycles the caller's bitmaps as well.
        bitmaps = bms;
    }

    /**
     * Every slot must hold a bitmap here, because nothing catches a null. Once recycled, the
     * bitmaps must not be drawn again.
     */
    public void clear(){
        for (int i = 0; i < bitmaps.length; i++) {
            bitmaps[i].recycle();
        }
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

        final View view = mInflater.inflate( R.layout.view_cart_photo_list, null);
        final CommonData data = mDatas.get(position);

        ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);
        // The bitmap is set directly from the array with no loading step, so it must be ready
        // before the list is shown.
        img_photo.setImageBitmap(bitmaps[position]);
        img_photo.clearFocus();
        view.clearFocus();

        TextView photo_num = (TextView) view.findViewById(R.id.photo_num);
        // Column 2 is the display number and column 3 the total, so "3" and "20" show "3/20".
        photo_num.setText(data.getData(2)+"/"+data.getData(3));
        view.clearFocus();

        FrameLayout adapter_layout = (FrameLayout) view.findViewById(R.id.adapter_layout);
        // The cast requires the context to be CartPhotoListActivity, and the result comes back
        // under request code 101.
        adapter_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the album index, photo number, date, title and file source from columns
                // 0, 1, 5, 6 and 7, along with the row position and the display number and total.
                Intent intent = new Intent(mContext, CartPhotoModifyActivity.class);
                intent.putExtra("album_idx",data.getData(0));
                intent.putExtra("photo_no", data.getData(1));
                intent.putExtra("album_dt", data.getData(5));
                intent.putExtra("album_photo_title",data.getData(6));
                intent.putExtra("file_src", data.getData(7));
                intent.putExtra("position", position);
                intent.putExtra("tot_photo_count", data.getData(3));
                intent.putExtra("photo_disp_no", data.getData(2));
                ((CartPhotoListActivity)mContext).startActivityForResult(intent, 101);
            }
        });

        return view;
    }
}
