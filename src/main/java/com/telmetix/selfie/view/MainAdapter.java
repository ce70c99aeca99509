/*
 * Feeds event banners to a ViewPager, one page per EventModel, and forwards page taps to an
 * optional PagerClickListener. Each page shows one image, loaded with Glide from the event's image
 * list.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.Model.EventModel;
import com.telmetix.selfie.R;
import com.telmetix.selfie.util.Debug;

import java.util.ArrayList;

public class MainAdapter extends PagerAdapter {

	private static final int TYPE_IMAGE = 70001;
	private static final int TYPE_TEXT = 70002;
	private static final int TYPE_IMAGE_TEXT = 70003;
	
	Context mContext;
	ArrayList<EventModel> mDatas = new ArrayList<>();
	private LayoutInflater mInflater;

	/**
	 * Stays null until setListener is called; taps before then are ignored.
	 */
	private PagerClickListener mListener = null;

	public MainAdapter(Context context, ArrayList<EventModel> data)
	{
		mContext = context;

		mDatas = data;
		mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return mDatas.size();
	}

	public void setListener(PagerClickListener listen) {
		mListener = listen;
	}
	
	@Override
	public boolean isViewFromObject(View arg0, Object arg1) {
		return arg0 == arg1;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// Removes exactly the page view returned by instantiateItem, which isViewFromObject treats
		// as the page's own key.
		container.removeView((View)object);
	};
	
	
	@Override
	public Object instantiateItem(ViewGroup container, final int position) {
		// Inflated against the container for its layout parameters but not attached, because the
		// page is added to the container explicitly below.
		final View v = LayoutInflater.from(mContext).inflate(R.layout.layout_pager_item, container, false);
		
		ImageView imgItem = v.findViewById(R.id.img_pager_item);
		TextView textItem = v.findViewById(R.id.text_pager_item);

		// Integer.valueOf throws NumberFormatException if the event type code is not a number,
		// which aborts building the page.
		final int type = Integer.valueOf(mDatas.get(position).getEventTypeCode());
		textItem.setVisibility(View.GONE);
		imgItem.setVisibility(View.VISIBLE);
		
		if(mDatas.get(position).getImageList() != null && mDatas.get(position).getImageList().size() > 0){
			// Picks the first image whose area code is "110001" and falls back to the first image
			// when none matches. Events with no images leave the image view as the layout gives
			// it.
			int imgPos = 0;
			for (int i = 0; i < mDatas.get(position).getImageList().size(); i++) {
				if(mDatas.get(position).getImageList().get(i).getAreaCode().equals("110001")){
					imgPos = i;
					break;
				}
			}
			
			Glide.with(mContext).load(mDatas.get(position).getImageList().get(imgPos).getLinkUrl()).into(imgItem);
			
			Debug.e("Current Image URL: "+mDatas.get(position).getImageList().get(imgPos).getLinkUrl());
		}

		container.addView(v);
		
		v.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				if (mListener != null) mListener.onClicked(position);
			}
		});

		return v;
	}
	
	public interface PagerClickListener {
		public void onClicked(int position);
	}
}
