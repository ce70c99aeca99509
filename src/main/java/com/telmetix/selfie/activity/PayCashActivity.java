/*
 * Hosts a payment web page in a WebView, built from the final-payment data held in App, and turns
 * the page's JavaScript callback into a result screen. initUI turns on JavaScript and registers
 * the JS bridge under the name "ANDPAY". It also installs the logging clients and loads
 * pg_phone.php with the order index, login user index, goods type and OS type "A" as query
 * parameters. When the page calls finishApp, the JSON it passes is forwarded as a string to
 * PayResult, and this activity is then finished through a Handler post. The isResult flag set by
 * the bridge is read by the WebViewClient during later navigations.
 */
package com.telmetix.selfie.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Connector2;
import com.telmetix.selfie.util.Debug;

import org.json.JSONObject;

public class PayCashActivity extends BaseActivity {
	
	/**
	 * Created in initUI; its navigations are observed by INIP2PWebView.
	 */
	WebView web_main;
	
	/**
	 * Set to true on the bridge thread when the page reports a result, and back to false if its
	 * JSON cannot be read; shouldOverrideUrlLoading checks it first.
	 */
	boolean isResult = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_paycash);
		initUI();
	}
	
	private void initUI(){
		// finalpay must be set before this activity starts: getData(11) supplies order_idx and
		// getData(13) supplies goods_type for the URL below.
		CommonData cdata = App.getInstance().finalpay;
		
		web_main = (WebView) findViewById(R.id.web_main);
		Debug.e(web_main.getSettings().getUserAgentString());
		
		web_main.getSettings().setJavaScriptEnabled(true);
		// Page script reaches JS.finishApp through the global ANDPAY object; only methods
		// annotated with @JavascriptInterface are exposed to it.
		web_main.addJavascriptInterface(new JS(), "ANDPAY");

		// New windows and script-opened popups are turned off, so the payment flow stays in this
		// one WebView.
		web_main.getSettings().setJavaScriptCanOpenWindowsAutomatically(false);
        web_main.getSettings().setSupportMultipleWindows(false);
		
		web_main.setWebViewClient(new INIP2PWebView());
		web_main.setWebChromeClient(new HelloWebChromeClient());
		
		String baseURl = "";
		
		if(App.opMode == 1){
			baseURl = "";
		}else if(App.opMode == 2){
			baseURl = "";
		}else{
			baseURl = "";
		}
		
		
		// Values are joined without URL encoding, so they must already be URL-safe; e.g. order
		// 1234, user 56 and goods type P give
		// ...pg_phone.php?order_idx=1234&user_idx=56&goods_type=P&device_os_type=A.
		String str = Connector2.getBase()+baseURl+"/pg/pg_phone.php?order_idx="+cdata.getData(11)+"&user_idx="+PreferData.getLoginIDX()+"&goods_type="+cdata.getData(13)+"&device_os_type=A";
		web_main.loadUrl(str);
	}

	/**
	 * Posted by finishApp only after PayResult has been started, so this screen closes behind the
	 * result screen.
	 */
	Runnable run_finish = new Runnable() {
		
		@Override
		public void run() {
			finish();
		}
	};
	
	/**
	 * Bridge object registered as ANDPAY; its method is invoked by page script on the WebView's
	 * bridge thread, not on the UI thread.
	 */
	private class JS{
		
		@JavascriptInterface
		public void finishApp(String data){
			Debug.e("call finishApp str : "+data);
			
			isResult = true;
			
			try{
				// All five keys are required: a missing one makes getString throw, and the catch
				// then shows an error popup, clears isResult and returns before the finish is
				// posted, leaving the page open.
				JSONObject obj = new JSONObject(data);
				String order_idx = obj.getString("order_idx");
				String user_idx = obj.getString("user_idx");
				String goods_type = obj.getString("goods_type");
				String device_os_type = obj.getString("device_os_type");
				String pg_result = obj.getString("pg_result");
				
				Debug.e("order_idx : "+order_idx);
				Debug.e("user_idx : "+user_idx);
				Debug.e("goods_type : "+goods_type);
				Debug.e("device_os_type : "+device_os_type);
				Debug.e("pg_result : "+pg_result);
			
				// 결과 화면을 보여준다.
				Intent intent = new Intent(App.getInstance(), PayResult.class);
				// The raw JSON string, not the parsed fields, is passed on; PayResult parses it
				// again for pg_result, pg_msg and the goods fields.
				intent.putExtra("data", data);
				startActivity(intent);
				
			}catch(Exception e){
				e.printStackTrace();
				makePopup(0, "오류 발생", "카드 결제에서 알 수 없는 오류가 발생하였습니다. 관리자에 문의하세요.", "확인", null);
				isResult = false;
				return;
			}
			
			// Creates a Handler lazily if BaseActivity has not supplied one before posting the
			// finish.
			if(mHandler == null)
				mHandler = new Handler();
			mHandler.post(run_finish);
		}
	}
	
	AlertDialog.Builder alertIsp;

	public class HelloWebChromeClient extends WebChromeClient {
		@Override
		public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture, Message resultMsg) {
			return super.onCreateWindow(view, dialog, userGesture, resultMsg);
		}
	}
	
	/**
	 * Only logs navigations; the WebView loads each URL itself, because both branches end in false
	 * or the base class result.
	 */
	private class INIP2PWebView extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean result;

			// Once a result has been reported, later navigations return false straight away,
			// without logging.
			if(isResult){
				result = false;
				return result;
			}
			
			try {
				if (url != null)
					Debug.e("shouldOverrideUrlLoading : " + url);

			} catch (Exception e) {
				e.printStackTrace();
			}
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {

			try {
				if (url != null)
					Debug.e("onPageStarted : " + url);

			} catch (Exception e) {
				e.printStackTrace();
			}
			super.onPageStarted(view, url, favicon);
		}
	};

}
