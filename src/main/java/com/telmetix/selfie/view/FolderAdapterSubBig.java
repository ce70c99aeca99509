/*
 * Pages through full-size photos in a ViewPager, building each page's bitmap when the pager asks
 * for it. Flags set before the pages are built choose the mode. With setExtend(true), a stored
 * file at the field 7 path is used if it exists; otherwise the photo at field 2 is rotated and cut
 * to 1200 by 1800. With setPrev(true) alone, the image comes from the App cache, with a loading
 * placeholder shown meanwhile. Otherwise the bitmap made from field 2 is shown.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.PreViewActivity;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;

import java.io.File;
import java.util.ArrayList;

public class FolderAdapterSubBig  extends PagerAdapter {
	Context mContext;
	ArrayList<CommonData> mDatas;
	private LayoutInflater mInflater;

	boolean isExtends = false;
	
	boolean isPrev = false;
	
	public FolderAdapterSubBig(Context context, ArrayList<CommonData> data)
	{
		mContext = context;
		mDatas = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return mDatas.size();
	}

	public void setExtend(boolean isExtend)
	{
		this.isExtends = isExtend;
	}
	

	public void setPrev(boolean isPrev)
	{
		this.isPrev = isPrev;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(View container, int position, Object object) {
		((ViewPager)container).removeView((View)object);
	};
	
	@Override
	public Object instantiateItem(View container, final int position) {
		
		View v = mInflater.inflate(R.layout.view_foldersubbig, null);

		ImageView img_photo = (ImageView)v.findViewById(R.id.img_photo);
		img_photo.setTag("image" + position);
		
		// Every mode starts from this bitmap. Extended mode replaces or reshapes it, and cached
		// mode replaces it with the cache lookup.
		Bitmap bmp = Extra.makeSquareBitmap(mDatas.get(position).getData(2), 1200, true);
		
		if(isExtends)
		{
			String fname = mDatas.get(position).getData(7);
			
			File file = new File(fname);
			
			if(file.exists())
			{
				bmp = BitmapFactory.decodeFile(fname);
			}else
			{
				int degree = 0;
				
				try {
					ExifInterface exif = new ExifInterface (mDatas.get(position).getData(2));
					
					int orientation = exif.getAttributeInt (ExifInterface.TAG_ORIENTATION, -1);
					
					// Only a 270-degree EXIF tag sets degree to 1; 90, 180, a missing tag or a
					// read failure all leave it at 0.
					switch (orientation)
					{
					case ExifInterface.ORIENTATION_ROTATE_90: // 오른쪽
						degree = 0;
						 break;
					case ExifInterface.ORIENTATION_ROTATE_180:
						degree = 0; 
						 break;
					case ExifInterface.ORIENTATION_ROTATE_270: // 왼쪽
						degree = 1; 
						 break;
					}
					
					Debug.e("orientation : " + orientation);
					Debug.e("degrees : " + degree);			
					
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Only landscape bitmaps are turned: by 270 degrees when the tag said 270,
				// otherwise by 90. For example, a 1600 by 1200 bitmap becomes 1200 by 1600 before
				// the crop to 1200 by 1800.
				if(bmp.getWidth() > bmp.getHeight())
				{
					Matrix m = new Matrix();
					if(degree == 1)
					{
						m.postRotate(270);
					}else
					{
						m.postRotate(90);
					}
					bmp = Bitmap.createBitmap(bmp, 0, 0,
							bmp.getWidth(), bmp.getHeight(), 
							m, true);
				}
				
				bmp = ThumbnailUtils.extractThumbnail(bmp, 1200, 1800);
			}
		
			img_photo.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					try{
						((PreViewActivity)mContext).setData(position);
					}catch(Exception e)
					{
						
					}
					// Returning false leaves the touch unconsumed, so it still reaches other
					// handlers.
					return false;
				}
			});
		}else
		{
			if(isPrev)
			{
				img_photo.setImageResource(R.drawable.loading);
				bmp = App.getInstance().getImage(mDatas.get(position).getData(2), "");
				
				if(bmp == null)
				{
					App.getInstance().addImage(mDatas.get(position).getData(2), img_photo, "");
				}else
				{
					// When the page was already cached, the next page's path is handed to addImage
					// with no view. The last page skips this because there is no next item.
					if(position != getCount()-1 )	
					{
						App.getInstance().addImage(mDatas.get(position+1).getData(2), null, "");
					}
				}
			}
		}
		
		if(bmp != null) img_photo.setImageBitmap(bmp);
		
		((ViewPager)container).addView(v, 0);
		return v;
	}
}
