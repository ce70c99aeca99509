/*
 * Shows a list of addresses, one row per entry with the zip code and the address text. Tapping a
 * row sends its position to whichever of the two address activities hosts the list. The list is
 * kept by reference, so changes the caller makes show up on the next redraw.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.AddressActivity;
import com.telmetix.selfie.activity.AddressActivity2;
import com.telmetix.selfie.data.CommonData;

import java.util.ArrayList;

public class AddressAdapter extends BaseAdapter
{
    ArrayList<CommonData> mDatas;
    Context mContext;

    private LayoutInflater mInflater;

    public AddressAdapter(Context context, ArrayList<CommonData> datas) {
        mContext = context;
        mDatas = datas;
        mInflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        // A null list counts as empty instead of failing.
        return (mDatas == null) ? 0 : mDatas.size();
    }

    @Override
    public Object getItem(int position) {
        // An out-of-range position returns null instead of throwing.
        return (mDatas != null && mDatas.size() > position) ? mDatas.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call and convertView is ignored, so no state carries over
        // between rows.
        View view = mInflater.inflate( R.layout.view_address, null);

        final CommonData data = mDatas.get(position);

        TextView txt_zipcode = (TextView) view.findViewById(R.id.txt_zipcode);
        TextView txt_address = (TextView) view.findViewById(R.id.txt_address);

        // Column 2 holds the zip code and column 0 the address line.
        txt_zipcode.setText(data.getData(2));
        txt_address.setText(data.getData(0));

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // the adapter is used by either address activity
                try {
                    ((AddressActivity) mContext).selectAddress(position);
                }catch (Exception e){}

                // Each cast throws ClassCastException unless the context is that activity, and the
                // empty catches swallow it. So only the matching activity's selectAddress runs,
                // and any exception it throws is swallowed too.
                try {
                    ((AddressActivity2) mContext).selectAddress(position);
                }catch (Exception e){}
            }
        });

        return view;
    }
}
