/*
 * Shows a list of coupon records in one of two row styles and reports a tapped row back to the
 * host screen. The isList flag, changed through isList(boolean), picks both the row layout and how
 * fields 1, 2, 7 and 8 of each CommonData are formatted, and changing it redraws the list. A tap
 * calls selectCoupon with the row position, but only when the adapter was built with an
 * AddressActivity context.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.AddressActivity;
import com.telmetix.selfie.data.CommonData;

import java.util.ArrayList;

public class CouponAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<CommonData> mDatas;
	private LayoutInflater mInflater;
	
	boolean isList = false;
	
	public CouponAdapter(Context context, ArrayList<CommonData> data)
	{
		mContext = context;
		mDatas = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDatas==null?0:mDatas.size();
	}

	@Override
	public Object getItem(int arg0) {
		// Returns null instead of throwing when the list is absent or the index is at or past its
		// end.
		if(mDatas == null || mDatas.size() <=arg0) return null;
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public void isList(boolean isList)
	{
		this.isList = isList;;
		
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v=null;
		
		if(!isList)
		{
			v = mInflater.inflate(R.layout.view_coupon, null);
		}else
		{
			v = mInflater.inflate(R.layout.view_coupon2, null);
		}
		
		CommonData data = mDatas.get(position);
		
		TextView txt_name = (TextView)v.findViewById(R.id.txt_name);
		TextView txt_date = (TextView)v.findViewById(R.id.txt_date);
		
		if(!isList)
		{	
			// 쿠폰 명
			txt_name.setText(data.getData(2));
			// 유효 기간
			txt_date.setText(data.getData(1));
		}else
		{
			ImageView img_bar = (ImageView)v.findViewById(R.id.img_bar);
			
			String label = "";
			
			// Field 8 equal to "1" marks a gift certificate, shown with a red label and an orange
			// bar; any other value is labelled as a coupon in blue.
			if(data.getData(8).equals("1"))
			{
				label = "<font color=red>상품권</font> : " + data.getData(2);
				img_bar.setBackgroundColor(0xFFF79646);
			}else
			{
				label = "<font color=#558ED5>쿠폰</font> : " + data.getData(2);
				img_bar.setBackgroundColor(0xFF558ED5);
			}
			
			// 쿠폰 명
			txt_name.setText(Html.fromHtml(label));
			// 유효 기간
			txt_date.setText("번호 : " + data.getData(7) + "  유효기간 : " + data.getData(1));
		}
		
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The cast fails for any other context type, and the exception is swallowed, so
				// the tap then does nothing.
				try{
					((AddressActivity)mContext).selectCoupon(position);
				}catch(Exception e)
				{
					
				}
			}
		});
		
		return v;
	}

}
