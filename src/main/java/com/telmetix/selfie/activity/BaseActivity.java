/*
 * Common base for the app's screens. It records the current activity in App.myact on create and on
 * resume, keeps a Handler only while the screen is in the foreground, and offers helpers to open
 * PopupActivity for a result, warn about a running upload and hide the keyboard.
 */
package com.telmetix.selfie.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;

import org.json.JSONObject;

public class BaseActivity extends Activity {
    /**
     * Set to null in onPause and onDestroy and recreated in onResume, so it is null while the
     * activity is paused.
     */
    Handler mHandler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        App.myact = this;
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.myact = this;
        if (mHandler == null)
            mHandler = new Handler();
        Debug.e("start activity : " + this.getClass().getName());
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (mHandler != null) mHandler = null;
    }

    /**
     * The default only logs; screens that handle network replies, such as BookBankActivity,
     * override it.
     */
    public void onReceiveData(NetData data, JSONObject obj) {
        Debug.e("onReceiveData");
        if (data != null)
            Debug.e("code : " + data.getCode());
    }

    /**
     * The code comes back as requestCode in onActivityResult, which is how callers tell their
     * popups apart.
     */
    public void makePopup(int code, String title, String msg, String btn1, String btn2) {
        Intent intent = new Intent(App.getInstance(), PopupActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("msg", msg);
        intent.putExtra("btn1", btn1);
        intent.putExtra("btn2", btn2);

        startActivityForResult(intent, code);
    }

    /**
     * Shows a 1-based "(current/total)" counter taken from the uploader's mIndex when it is not
     * -1, and from uploadIndex otherwise. E.g. mIndex 2 with 5 selected photos gives "(3/5)".
     */
    public void makeUploadWarningPopup() {
        String str = Extra.getString(R.string.uploading) + "(" + (App.getInstance().uploadIndex + 1);
        if(App.getInstance().uploader.mIndex != -1)
            str = Extra.getString(R.string.makephoto) + "(" + (App.getInstance().uploader.mIndex + 1);

        str += "/" + App.getInstance().selectedData.size() + ")\n\n원활한 업로드를 위해 해당 메뉴를 진행 할 수 없습니다. 잠시만 기다려 주세요.";
        makePopup(999, "업로드 진행 중", str, "확인", null);
    }

    public void hideKeyboard() {
        try {
            InputMethodManager inputManager = (InputMethodManager)this.getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting exception is
            // swallowed.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        } catch(Exception e) { }
    }

    @Override
    protected void onDestroy() {
        if (mHandler != null)
            mHandler = null;
        System.gc();
        super.onDestroy();
    }

}
