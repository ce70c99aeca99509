/*
 * Binds order records to ListView rows, filling title, order date, album name with quantity,
 * amount and status from numbered fields of each CommonData, and wiring a detail button that hands
 * a request to App. Each getView call inflates a fresh row and posts the cover lookup to a
 * main-thread Handler. Decoded covers are kept per position in a Bitmap array. clear() drops the
 * Handler and recycles those bitmaps, after which getView returns rows with nothing bound.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.OrderListActivity;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.PreferData;

import java.util.ArrayList;

public class OrderListAdapter extends BaseAdapter
{

	Context mContext;
	ArrayList<CommonData> mDatas;
	Bitmap[] bitmaps;


	private LayoutInflater mInflater;


	public OrderListAdapter(Context _mContext, ArrayList<CommonData> _datas)
	{
		this.mContext = _mContext;
		this.mDatas = _datas;
		mInflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The cache array is sized once from the list given here, so it covers only that many
		// positions even if the list later grows.
		bitmaps = new Bitmap[_datas.size()];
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

	/**
	 * Shared by getView and clear(); a null value marks the adapter as cleared.
	 */
	Handler handler = new Handler();

	public void clear()
	{
		// Only the reference is dropped, so runnables already posted still run.
		if(handler != null)
		{
			handler = null;
		}
		for(int i =0 ; i<bitmaps.length;i++)
		{
			try
			{
				// Slots never filled are null, and the empty catch swallows the resulting
				// exception so the loop moves on to the next slot.
				bitmaps[i].recycle();
			}
			catch (Exception e){}
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		// convertView is ignored, so every call inflates a new row; the bitmaps array is what
		// avoids looking the cover up again.
		View view = mInflater.inflate(R.layout.view_order_list, null);

		final CommonData data = this.mDatas.get(position);
		if(handler != null)
		{
			// The photo step runs later on the handler's thread, after this row has been returned,
			// using field 10 as the image key with the "cover_small" variant.
			handler.post(new Runnable()
			{
				@Override
				public void run()
				{

					// 사진
					ImageView img_photo = (ImageView) view.findViewById(R.id.img_photo);
					if (bitmaps[position] == null)
					{
						bitmaps[position] = App.getInstance().getImage(data.getData(10), "cover_small");
						// When App has no bitmap for the key, the ImageView itself is handed to
						// addImage with the same key and variant.
						if(bitmaps[position] == null )
							App.getInstance().addImage(data.getData(10), img_photo, "cover_small");
						else
							img_photo.setImageBitmap(bitmaps[position]);
					}
					else
						img_photo.setImageBitmap(bitmaps[position]);
					img_photo.clearFocus();
					view.clearFocus();
				}
			});



			TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
			txt_title.setText(data.getData(1));

			// 주문일자
			TextView txt_date = (TextView) view.findViewById(R.id.txt_date);
			String date = data.getData(3);
			// Field 3 is split at its first space, so "d t" becomes "d\n  t" because the second
			// part keeps the space; a value with no space makes indexOf return -1 and substring
			// throw.
			int divIndex = date.indexOf(" ");
			String modDate = date.substring(0, divIndex) + "\n " + date.substring(divIndex, date.length());
			txt_date.setText(modDate);

			// 앨범명
			TextView txt_album = (TextView) view.findViewById(R.id.txt_album);
			String str = data.getData(5);
			// The quantity in field 7 is shown only when it is not "1": "3" appends a non-breaking
			// space and "(x3)" in colour, rendered by Html.fromHtml.
			if (!data.getData(7).equals("1"))
				str = str + "&nbsp;<font color=\"#fb674a\">(x" + data.getData(7) + ")</font>";
			txt_album.setText(Html.fromHtml(str));

			// 주문금액
			TextView txt_info = (TextView) view.findViewById(R.id.txt_amount);
			txt_info.setText(data.getData(8));

			// 주문상태
			TextView txt_status = (TextView) view.findViewById(R.id.txt_status);
			txt_status.setText(data.getData(12));

			Button order_detail_btn = (Button) view.findViewById(R.id.order_detail_btn);
			order_detail_btn.setOnClickListener(new View.OnClickListener()
			{
				@Override
				public void onClick(View view)
				{

					// The payload is a command name, the logged-in index, and fields 0 and 13 of
					// this order; mContext must be an OrderListActivity or the cast throws.
					String temp[] = {"ORDER_DETAIL", PreferData.getLoginIDX() + "", data.getData(0), data.getData(13)};

					MultiData md = new MultiData(temp.length);
					md.setCode(2308);
					md.setActivity((OrderListActivity) mContext);
					md.setData(temp);
					App.getInstance().addNet(md);
				}
			});
		}
		return view;
	}
}
