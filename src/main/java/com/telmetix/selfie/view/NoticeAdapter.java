/*
 * Builds an expandable notice list. Each row shows a title and a date, plus an HTML body in a
 * WebView that field 8 shows or hides. Tapping a title calls the NoticeActivity host's update with
 * the row position to open it, or with -1 when its body is already visible.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.NoticeActivity;
import com.telmetix.selfie.data.CommonData;

import java.util.ArrayList;

public class NoticeAdapter extends BaseAdapter {
	String TAG = "NoticeAdapter";
	private Context context;
	private ArrayList<CommonData> datas;
	private LayoutInflater mInflater;
	private int current = 0;

	public NoticeAdapter(Context context, ArrayList<CommonData> datas) {
		this.context = context;
		this.datas = datas;
		// A null list is swapped for an empty one, so getCount and getItem never see null.
		if (datas == null) {
			this.datas = new ArrayList<CommonData>();
		}
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public CommonData getItem(int index) {
		return datas.get(index);
	}

	@Override
	public long getItemId(int index) {
		return index;
	}

	public int getCurrentPosition() {
		return current;
	}

	public void setCurrentPosition(int current) {
		this.current = current;
	}

	@Override
	public View getView(final int position, View convertView,
			ViewGroup parent) {
		
		View v = mInflater.inflate(R.layout.view_list_item_notice, null);
		final CommonData data = getItem(position);
		
		// 공지 타이틀
		TextView txt_title = (TextView)v.findViewById(R.id.txt_title);
		txt_title.setText(data.getData(1));
		
		// 공지 등록일
		TextView txt_date = (TextView)v.findViewById(R.id.txt_date);
		// Only the first ten characters of field 4 are shown; a 19-character value shows
		// characters 0 to 9, and shorter values are shown whole.
		if(data.getData(4).length() > 10)
		{
			txt_date.setText(data.getData(4).substring(0, 10));
		}else
		{
			txt_date.setText(data.getData(4));
		}
		
		// 공지 상세 내용
		final WebView WebView1 = (WebView)v.findViewById(R.id.web_notice);
		WebView1.loadData(data.getData(2), "text/html; charset=UTF-8", null);
		
		RelativeLayout lay_title = (RelativeLayout)v.findViewById(R.id.lay_title);
		
		// Only "N" hides the body; any other value shows it.
		if(data.getData(8).equals("N"))
		{
			WebView1.setVisibility(View.GONE);
		}else
		{
			WebView1.setVisibility(View.VISIBLE);
		}
		
		
		lay_title.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The decision uses the body's visibility at tap time, which the row set from
				// field 8.
				if(WebView1.getVisibility() == View.GONE)
				{
					((NoticeActivity)context).update(position);
				}else
				{
					((NoticeActivity)context).update(-1);
				}
			}
		});
		
		return v;
	}

	private int option = 0;

	public int getOption() {
		return option;
	}

	public void setOption(int option) {
		this.option = option;
	}

}
