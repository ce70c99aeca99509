/*
 * Builds rows of photos, each with an optional bitmap matched by position and a two-line caption
 * of time and location. The bitmap array and the data list are set separately, so they stay paired
 * only if the caller keeps them in the same order.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;

import java.util.List;

public class AlignAdapter extends ArrayAdapter<CommonData> {

    List<CommonData> objects;
    Bitmap[] mBitmap;

    private LayoutInflater mInflater = null;

    public AlignAdapter(Context context, int resource, int textViewResourceId,
                        List<CommonData> objects) {
        super(context, resource, textViewResourceId, objects);
        mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.objects = objects;
    }

    /**
     * Positions index straight into this array, and its length need not match the list.
     */
    public void setBitmap(Bitmap[] bms){
        this.mBitmap = bms;
    }

    /**
     * Replaces the list that getView, getItem and getCount read. Nothing here tells the view to
     * refresh.
     */
    public void setData(List<CommonData> dataSet){
        objects = dataSet;
    }

    public List<CommonData> getData(){
        return objects;
    }

    public View getView(int position, View row, ViewGroup parent) {

        View view = mInflater.inflate( R.layout.view_align, parent, false);

        ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);

        // A null or too-short array throws here and is caught, which leaves the layout's default
        // image.
        try {
            if (mBitmap[position] != null) {
                img_photo.setImageBitmap(mBitmap[position]);
            }
        }catch (Exception e){

        }

        TextView txt_temp = (TextView) view.findViewById(R.id.txt_temp);

        String weather = "";

        // Column 5 is the time and column 6 the location, and an empty value shows a placeholder
        // ("no time info" or "no location info"). For example, "" and "10:00" give the time
        // placeholder line followed by 10:00.
        if(objects.get(position).getData(5).equals("")){
            weather += "시간 정보 없음\n";
        }else{
            weather += objects.get(position).getData(5) + "\n";
        }
        if(objects.get(position).getData(6).equals("")){
            weather += "위치 정보 없음";
        }else{
            weather += objects.get(position).getData(6);
        }

        txt_temp.setText(weather);

        return view;

    }

    /**
     * Reads from the list kept in this class (replaced by setData), not the list given to the
     * superclass.
     */
    public CommonData getItem(int position) {
        return objects.get(position);
    }

    public int getCount() {
        return objects.size();
    }

}
