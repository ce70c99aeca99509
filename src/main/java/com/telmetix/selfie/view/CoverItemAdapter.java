/*
 * Lays out cover choices three to a grid row and reports which one was tapped. Row position p
 * shows list items 3p, 3p+1 and 3p+2, and slots past the end of the list are hidden. Selection ids
 * are one-based, so item 3p+k (k from 0 to 2) has id 3p+k+1. setId stores the chosen id and
 * redraws, getView draws a checked frame on the matching slot, and a tap passes that id to the
 * AddTitleActivity host's onSelectCover.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.AddTitleActivity;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.util.Debug;

import java.util.ArrayList;

public class CoverItemAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<CommonData> mDatas;
	Bitmap[] bitmaps;
	private LayoutInflater mInflater;
	
	/**
	 * -1 matches no slot, since every id that getView compares with is at least 1.
	 */
	int selectedID = -1;
	
	public CoverItemAdapter(Context context, ArrayList<CommonData> data)
	{
		mContext = context;
		mDatas = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bitmaps = new Bitmap[data.size()];
	}

	@Override
	public int getCount() {
		// Each row holds three covers, so the count is rounded up: 7 items give (7+2)/3 = 3
		// rows, and an empty list gives none.
		return mDatas==null?0:(mDatas.size()+2)/3;
	}

	@Override
	public Object getItem(int arg0) {
		// Indexes the flat item list directly, not by row, and returns null at or past its end.
		if(mDatas == null || mDatas.size() <=arg0) return null;
		return mDatas.get(arg0);
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}
	
	public void setId(int selectedID)
	{
		this.selectedID = selectedID;
		notifyDataSetChanged();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		// convertView is ignored and a fresh row is inflated on each call, so no state carries
		// over from a previously shown row.
		View v = mInflater.inflate(R.layout.view_coveritem, null);
		
		Debug.e("mDatas.size() : " + mDatas.size());
		CommonData data = mDatas.get(position * 3 + 0);	
		Debug.e("getView : " + (position * 3 + 0) + "0");
		// 사진 1
		ImageView img_photo1 = (ImageView)v.findViewById(R.id.img_photo1);
		ImageView img_photo1_bg = (ImageView)v.findViewById(R.id.img_photo1_bg);
		// For example, row 2's first slot holds item 6 and is checked when selectedID is 7.
		if(position*3 + 1 == selectedID)
		{
			img_photo1_bg.setBackgroundResource(R.drawable.icon_cover_photosmall_check);
		}else
		{
			img_photo1_bg.setBackgroundResource(R.drawable.icon_cover_photosmall);
		}
		// Field 0 of the item is the image source handed to Glide, cropped to fill the slot; field
		// 6 is the caption below it.
		Glide.with(mContext)
		.load(data.getData(0))
		.centerCrop()
		.into(img_photo1);
		
		TextView txt_name1 = (TextView)v.findViewById(R.id.txt_name1);
		txt_name1.setText(data.getData(6));
		
		img_photo1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((AddTitleActivity)mContext).onSelectCover(position * 3 + 1);
			}
		});
		
		
		// On the last row the list can end before this slot. The index error is caught and turned
		// into null, so the slot is hidden instead of crashing. With 7 items, row 2 asks for items
		// 7 and 8, both missing, so only item 6 shows.
		try{
			data = mDatas.get(position * 3 + 1);	
			Debug.e("getView : " + (position * 3 + 1));
		}catch(Exception e)
		{
			Debug.e("getView out : " + (position * 3 + 1));
			data = null;
		}
		// 사진 2
		ImageView img_photo2 = (ImageView)v.findViewById(R.id.img_photo2);
		ImageView img_photo2_bg = (ImageView)v.findViewById(R.id.img_photo2_bg);
		
		TextView txt_name2 = (TextView)v.findViewById(R.id.txt_name2);
		if(data != null)
		{
			img_photo2.setVisibility(View.VISIBLE);
			txt_name2.setVisibility(View.VISIBLE);
			if(position*3 + 2 == selectedID)
			{
				img_photo2_bg.setBackgroundResource(R.drawable.icon_cover_photosmall_check);
			}else
			{
				img_photo2_bg.setBackgroundResource(R.drawable.icon_cover_photosmall);
			}
			Glide.with(mContext)
			.load(data.getData(0))
			.centerCrop()
			.into(img_photo2);
			
			txt_name2.setText(data.getData(6));
			
			img_photo2.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					((AddTitleActivity)mContext).onSelectCover(position * 3 + 2);
				}
			});
		}else
		{
			img_photo2.setVisibility(View.GONE);
			txt_name2.setVisibility(View.GONE);
		}
		
		try{
			data = mDatas.get(position * 3 + 2);
			Debug.e("getView : " + (position * 3 + 2));
		}catch(Exception e)
		{
			Debug.e("getView out : " + (position * 3 + 2));
			data = null;
		}
		// 사진 3
		ImageView img_photo3 = (ImageView)v.findViewById(R.id.img_photo3);
		ImageView img_photo3_bg = (ImageView)v.findViewById(R.id.img_photo3_bg);
		TextView txt_name3 = (TextView)v.findViewById(R.id.txt_name3);
		if(data != null)
		{
			img_photo3.setVisibility(View.VISIBLE);
			txt_name3.setVisibility(View.VISIBLE);
			if(position*3 + 3 == selectedID)
			{
				img_photo3_bg.setBackgroundResource(R.drawable.icon_cover_photosmall_check);
			}else
			{
				img_photo3_bg.setBackgroundResource(R.drawable.icon_cover_photosmall);
			}
			
			Glide.with(mContext)
			.load(data.getData(0))
			.centerCrop()
			.into(img_photo3);
			
			txt_name3.setText(data.getData(6));
			
			img_photo3.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View arg0) {
					((AddTitleActivity)mContext).onSelectCover(position * 3 + 3);
				}
			});
		}else
		{
			img_photo3.setVisibility(View.GONE);
			txt_name3.setVisibility(View.GONE);
		}
		
		return v;
	}

}
