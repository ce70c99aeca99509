/*
 * Lists photo folders, each with a thumbnail, a title and a count, and hands a tapped folder's
 * position to the FolderActivity host through subIndex. The bitmap array runs in parallel with the
 * data list, so it must hold at least as many entries as the list.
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

import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.FolderActivity;
import com.telmetix.selfie.data.CommonData;

import java.util.ArrayList;

public class FolderAdapter extends BaseAdapter {
	Context mContext;
	ArrayList<CommonData> mDatas;
	private LayoutInflater mInflater;
	Bitmap[] mBitmaps;
	
	public FolderAdapter(Context context, ArrayList<CommonData> data, Bitmap[] bitmaps)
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
		// Unlike the size check in getCount, an index out of range here throws from ArrayList.get.
		return mDatas!=null?mDatas.get(arg0):null;
	}

	@Override
	public long getItemId(int arg0) {
		return arg0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		
		View v = mInflater.inflate(R.layout.view_folder, null);
		CommonData data = mDatas.get(position);
		
		// 사진
		ImageView img_photo = (ImageView)v.findViewById(R.id.img_photo);
		
		// A null entry leaves the image view with whatever the row layout defines.
		if(mBitmaps[position] != null)
		{
			img_photo.setImageBitmap(mBitmaps[position]);
		}
		
		// 타이틀
		TextView txt_folder = (TextView)v.findViewById(R.id.txt_folder);
		// Field 1 of the record is the folder title and field 3 is its photo count, both shown as
		// given.
		txt_folder.setText(data.getData(1));
		
		// 개수
		TextView txt_folder_count = (TextView)v.findViewById(R.id.txt_folder_count);
		txt_folder_count.setText(data.getData(3));
		
		v.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				((FolderActivity)mContext).subIndex(position);
			}
		});
		
		return v;
	}

}
