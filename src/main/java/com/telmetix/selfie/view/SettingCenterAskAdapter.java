/*
 * Lists support questions as expandable rows. A badge shows whether an answer exists, and the
 * title is the question text with a leading marker cut off. The question and answer bodies appear
 * only for rows whose field 7 is "Y". Tapping a title passes -1 or the row position to update() on
 * the hosting SettingCenterAskActivity.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.SettingCenterAskActivity;
import com.telmetix.selfie.data.CommonData;

import java.util.ArrayList;

public class SettingCenterAskAdapter extends BaseAdapter{
	String TAG = "ListAdapter";
	/**
	 * Read and written only through the getter and setter; getView does not use it.
	 */
	private int current = 0;
	private Context context;
	private ArrayList<CommonData> datas;
	private LayoutInflater mInflater;
	
	
	public SettingCenterAskAdapter(Context context, ArrayList<CommonData> datas) {
		this.context = context;
		this.datas = datas;
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		// datas must be non-null here, unlike the other adapters, which return 0 for a null list.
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

	public void setCurrentPosition(int currentPosition) {
		this.current = currentPosition;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View view 				= mInflater.inflate(R.layout.view_list_item_setting_center_ask, null);
		final CommonData data = getItem(position);
		
		TextView txt_is_answer = (TextView)view.findViewById(R.id.txt_is_answer);
		// Field 3 is the answered flag: exactly "N" gives the not-answered text and background,
		// and any other value gives the answered ones, each padded with a space on both sides.
		if(data.getData(3).equals("N")) {
			txt_is_answer.setText(" " + context.getResources().getString(R.string.setting_center_ask_answerno) + " ");
			txt_is_answer.setBackgroundResource(R.drawable.bg_product_end);
		} else {
			txt_is_answer.setText(" " + context.getResources().getString(R.string.setting_center_ask_answerok) + " ");
			txt_is_answer.setBackgroundResource(R.drawable.bg_product_ing);
		}

		String temp = data.getData(2);
		// If the marker string from resources occurs, the title starts five characters past where
		// the marker begins, so a marker at index 2 gives a title from index 7 whatever the
		// marker's length.
		int index = temp.indexOf(context.getResources().getString(R.string.setting_center_ask_msg3));
		if(index != -1)
			temp = temp.substring(index + 5);
		
		TextView txt_title = (TextView)view.findViewById(R.id.txt_title);
		txt_title.setText(temp);
		
		TextView txt_date = (TextView)view.findViewById(R.id.txt_date);
		txt_date.setText(data.getData(5));
		
		TextView txt_question = (TextView)view.findViewById(R.id.txt_question);
		txt_question.setText(data.getData(2));
		
		TextView txt_answer = (TextView)view.findViewById(R.id.txt_answer);
		
		// The full question goes to the body view below, while the answer text is blanked for
		// unanswered rows.
		if(data.getData(3).equals("N"))
			txt_answer.setText("");
		else
			txt_answer.setText(data.getData(4));
		
		LinearLayout lay_answer = (LinearLayout)view.findViewById(R.id.lay_answer);
		RelativeLayout lay_title = (RelativeLayout)view.findViewById(R.id.lay_title);
		
		// An expanded row shows the question, and shows the answer layout only when field 3 is
		// exactly "Y", so a value that is neither "Y" nor "N" gets the answered badge but no
		// answer layout.
		if(data.getData(7).equals("Y")) {
			if(data.getData(3).equals("Y")) lay_answer.setVisibility(View.VISIBLE);
			else 										    lay_answer.setVisibility(View.GONE);
			txt_question.setVisibility(View.VISIBLE);
		} else { 
			lay_answer.setVisibility(View.GONE);
			txt_question.setVisibility(View.GONE);
		}
		
		lay_title.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An expanded row sends -1 and a collapsed one sends its own position; the context
				// must be a SettingCenterAskActivity or the cast throws.
				if(data.getData(7).equals("Y")) ((SettingCenterAskActivity)context).update(-1);
				else 													 ((SettingCenterAskActivity)context).update(position);
			}
		});
		
		return view;
	}
	
}
