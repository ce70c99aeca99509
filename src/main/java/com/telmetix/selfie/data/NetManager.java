/*
 * Runs queued MultiData requests one at a time. add appends to the queue and calls start, which
 * launches a NetTask for the head only while isNet is false. result or resultError handles the
 * head's response. clear then drops the head, resets isNet and either starts the next request or
 * calls App.clearManager when the queue is empty.
 */
package com.telmetix.selfie.data;

import com.telmetix.selfie.App;
import com.telmetix.selfie.activity.AddTitleActivity;
import com.telmetix.selfie.activity.Intro;
import com.telmetix.selfie.util.Debug;

import java.util.ArrayList;

import org.json.JSONObject;

public class NetManager {
	NetTask task;
	/**
	 * True while a NetTask is running; it keeps a second task from starting alongside it.
	 */
	boolean isNet = false;
	
	private ArrayList<MultiData> que;
	public void add(MultiData data){
		if(que == null){
			que = new ArrayList<MultiData>();
		}
		que.add(data);
		start();
	}

	private MultiData getFirst() {
		// Returns null when the queue was never created or is empty.
		if(que == null || que.size() == 0) return null;		
		return que.get(0);
	}

	public void start() {
		if (!isNet) {
			startNet();
		}
	}

	private void startNet() {
		task = new NetTask();
		task.setData(getFirst());
		task.execute();
		isNet = true;
	}

	//이하는 결과값에 따른 처리
	public void result(NetData net, JSONObject res) {
		// With no activity to notify, the response is dropped but the queue still advances.
		if(net.getAct() == null){
			clear();
			return;
		}
		
		Debug.e("mResultString : " + net.getCode());
		switch( net.getCode()){
		// Stores the package index and balance in App; missing or unparsable info sets them to -1
		// and 0 before forwarding.
		case 1101:
			try {
				JSONObject info = res.getJSONObject("info");

				App.mCurrentPackage = Integer.parseInt(info.getString("package_idx"));
				App.mCurrentPackageCount = Integer.parseInt(info.getString("package_balance_count"));
			} catch (Exception e) {
				App.mCurrentPackage = -1L;
				App.mCurrentPackageCount = 0;
			}

			net.getAct().onReceiveData(net, res);
			break;
			
		// Both codes go to resultLogin, which saves user_idx before notifying the activity.
		case 1203:	
		case 1206:
			resultLogin(net, res);
			break;

		// Not forwarded to the activity; if App.myact is an AddTitleActivity it finishes sending,
		// and any failure is ignored.
		case 2109:
			try{
				((AddTitleActivity) App.myact).finishAllSend();
			}catch(Exception e){}
			App.getInstance().clearUpload();
			break;
		default:
			net.getAct().onReceiveData(net, res);
			break;
		}
		clear();
	}

	public void resultError(NetData net, JSONObject res) {
		if(net == null || net.getAct() == null){
			clear();
			return;
		}
		
		// A failed 2109 with an uploader retries uploadTitle and returns without clear, so the
		// head stays queued and isNet stays true.
		if(App.getInstance().uploader != null && net.getCode() == 2109){
			App.getInstance().uploader.uploadTitle();
			return;
		}else{
			String errmsg = "";
			try {
				errmsg = res.getString("rmsg");
				Debug.e("resultError : "+errmsg);
			} catch (Exception e) {
				e.printStackTrace();
				// If rmsg is missing, code 1101 fails silently; other codes show a generic popup,
				// and on Intro a 1203 resets login while any other code finishes it.
				if(net.getCode() == 1101) {
				} else {
					net.getAct().makePopup(net.getCode(), "오류 발생", "네트워크가 불안정합니다.\n잠시 후 시도해 주세요.", "확인", null);
					if(net.getAct() instanceof Intro){
						if(net.getCode() == 1203)
							((Intro)net.getAct()).resetlogin();
						else
							net.getAct().finish();
					}
				}
				clear();
				return;
			}
			net.getAct().makePopup(net.getCode(), "오류 발생", errmsg, "확인", null);
		}
		clear();
	}
	
	/**
	 * Every handled response ends here; it removes the head, then either runs the next request or
	 * releases the manager through App.
	 */
	public void clear(){	
		if (que != null) {
			que.remove(0);
		}
		if(task != null){
			task.clear();
		}
		task = null;
		isNet = false;
		
		if(que.size() > 0){
			start();
		}else{
			App.getInstance().clearManager();
		}
	}
	
	public void resultLogin(NetData net, JSONObject res){
		try {
			JSONObject json_info = res.getJSONObject("info");
			PreferData.setLoginIDX(Integer.parseInt(json_info.getString("user_idx")));
			
			// Runs only if user_idx parses; otherwise the exception is swallowed and the activity
			// is not notified.
			net.getAct().onReceiveData(net, res);
		} catch (Exception e) {
		}
	}
}
