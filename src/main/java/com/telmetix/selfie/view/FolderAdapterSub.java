/*
 * Shows the photos of one folder as selectable tiles. Field 3 equal to "Y" marks a photo as
 * checked and shows a frame whose colour follows field 8. Tapping a tile asks the FolderActivity
 * host to check or uncheck it, and the enlarge button asks the host to open the photo by position.
 * The bitmap array is indexed in step with the data list.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.FolderActivity;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.util.Debug;

import java.util.ArrayList;

public class FolderAdapterSub extends BaseAdapter {
	Context mContext;
	ArrayList<CommonData> mDatas;
	private LayoutInflater mInflater;
	Bitmap[] mBitmaps;
	
	public FolderAdapterSub(Context context, ArrayList<CommonData> data, Bitmap[] bitmaps)
	{
		mContext = context;
		mDatas = data;
		mBitmaps = bitmaps;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDatas!=null?mDatas.size():0;
	}

	@Override
	public Object getItem(int arg0) {
		return mDatas!=null?mDatas.get(arg0):null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = mInflater.inflate(R.layout.view_foldersub, null);
		final CommonData data = mDatas.get(position);
		
		// 사진
		ImageView img_photo = (ImageView)v.findViewById(R.id.img_photo);
		
		if(mBitmaps[position] != null)
		{
				img_photo.setImageBitmap(mBitmaps[position]);
		}
		
		// 체크 프레임
		FrameLayout lay_photo = (FrameLayout)v.findViewById(R.id.lay_photo);
		// 체크
		
		if(data.getData(3).equals("Y"))
		{
			Debug.e("FolderAdapterSub getView " + position + " " + data.getData(8));
			lay_photo.setVisibility(View.VISIBLE);
			
			// Field 8 values "0", "1" and "2" pick the plain, red and blue check frames; any other
			// value leaves the frame visible with the layout's own background.
			if(data.getData(8).equals("0"))
			{
				lay_photo.setBackgroundResource(R.drawable.bg_photo_check);
			}else if(data.getData(8).equals("1"))
			{
				lay_photo.setBackgroundResource(R.drawable.bg_photo_check_red);
			}else if(data.getData(8).equals("2"))
			{
				lay_photo.setBackgroundResource(R.drawable.bg_photo_check_blue);
			}
		}else
		{
			lay_photo.setVisibility(View.GONE);
		}
		
		// The button has its own listener, so a tap on it opens the large view without toggling
		// the check.
		Button btn_big = (Button)v.findViewById(R.id.btn_big);
		
		btn_big.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((FolderActivity)mContext).openBig(position);
			}
		});
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				
				// The record is read when the tap happens, not when the row was built, so the
				// choice follows the record's current field 3 value.
				if(!data.getData(3).equals("Y"))
				{
					((FolderActivity)mContext).checkImg(position);
				}else
				{
					((FolderActivity)mContext).uncheckImg(position);
				}
			}
		});
		
		return v;
	}

}
