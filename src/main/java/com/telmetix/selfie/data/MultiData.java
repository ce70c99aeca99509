/*
 * A CommonData with a fixed number of string slots that also carries a request code and the
 * activity to notify; setData fills every slot from an array.
 */
package com.telmetix.selfie.data;

import com.telmetix.selfie.activity.BaseActivity;
import com.telmetix.selfie.util.Debug;

public class MultiData extends CommonData {
	private int code = 0;
	private BaseActivity act;

	public MultiData(int len) {
		super(len);
	}
	
	public int getCode(){
		return code;
	}
	
	public void setCode(int code){
		this.code = code;
	}
	
	public BaseActivity getAct(){
		return act;
	}
	
	public void setActivity(BaseActivity act){
		this.act = act;
	}
	
	public void setData(String[] data){
		// Lengths must match exactly; an eight-element array for size 9 logs an error and sets no
		// slot.
		if(data.length != size()){
			Debug.e("MultiData.setData error");
			return;
		}
		int len = size();
		for(int i=0; i<len; i++){
			setData(i, data[i]);
		}
	}
}
