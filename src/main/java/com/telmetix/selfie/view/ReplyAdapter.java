/*
 * Renders reply rows showing author, date, main comment, an optional second comment and an
 * optional photo loaded with Glide. Tapping the photo calls openImage on the hosting ReplyActivity
 * with the row position, so the context must be a ReplyActivity.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.ReplyActivity;
import com.telmetix.selfie.data.CommonData;

import java.util.ArrayList;

public class ReplyAdapter extends BaseAdapter
{

	Context mContext;
	ArrayList<CommonData> mDatas;
	private LayoutInflater mInflater;
	Bitmap[] bms;


	public ReplyAdapter(Context _mContext, ArrayList<CommonData> _datas)
	{
		this.mContext = _mContext;
		this.mDatas = _datas;
		mInflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		bms = new Bitmap[_datas.size()];

	}

	@Override
	public int getCount()
	{
		return this.mDatas == null ? 0 : this.mDatas.size();
	}

	@Override
	public Object getItem(int position)
	{
		return (this.mDatas == null || this.mDatas.size() <= position) ? null : this.mDatas.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	Handler handler = new Handler();
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// A new row is inflated on every call, since convertView is not reused.
		View view = mInflater.inflate(R.layout.view_reply, null);

		CommonData data = this.mDatas.get(position);

		TextView txt_email = (TextView) view.findViewById(R.id.txt_email);
		TextView txt_regdate = (TextView) view.findViewById(R.id.txt_regdate);
		TextView txt_comment = (TextView) view.findViewById(R.id.txt_comment);
		TextView txt_comment2 = (TextView) view.findViewById(R.id.txt_comment2);
		ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);

		txt_email.setText(data.getData(4));
		txt_regdate.setText( data.getData(2));
		txt_comment.setText(data.getData(0));
		// The second comment is shown only when field 5 is non-null and not blank; otherwise the
		// view is removed from the layout.
		if (data.getData(5) != null && data.getData(5).trim().length() > 0)
		{
			txt_comment2.setText(data.getData(5));
			txt_comment2.setVisibility(View.VISIBLE);
		}
		else
			txt_comment2.setVisibility(View.GONE);

		// Field 3 holds the photo URL and is trimmed without a null check, so it must be non-null;
		// a blank value hides the image.
		if(data.getData(3).trim().length() == 0)
			img_photo.setVisibility(View.GONE);
		else
		{
			img_photo.setVisibility(View.VISIBLE);

			String url = data.getData(3);
			if (!url.startsWith("http"))
				url = "" + url;

			// Glide fetches and centre-crops the image asynchronously into this ImageView, with
			// the request tied to mContext.
			Glide.with(mContext).load(url).centerCrop().into(img_photo);
		}

		// The listener is attached even when the image is GONE, but a GONE view receives no taps.
		img_photo.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view)
			{
				((ReplyActivity) mContext).openImage(position);
			}
		});

		return view;
	}
}
