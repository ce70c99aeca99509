/*
 * Hosts a WebView whose content and title depend on boolean extras from the launching intent: a
 * package-purchase page with two purchase buttons, a promotional video, or a parcel-tracking page
 * at the url extra. onCreate reads the extras before calling initUI, which uses them to choose
 * what to load and whether to show the buttons. The purchase buttons send logged-in users to
 * AddressActivity with the chosen package type, and send everyone else to LoginActivity.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;

public class SelfActivity extends BaseActivity {

	boolean isPack = false;
	boolean isMovie = false;
	boolean isDeliver = false;
	String mUrl = "";

	WebView web_main;
	LinearLayout lay_btns;
	private myWebViewClient mWebViewClient;
	private myWebChromeClient mWebChromeClient;
	
	TextView txt_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_self);

		// Each flag defaults to false; with none set, the title is left unchanged and the purchase
		// buttons stay hidden.
		Intent intent = getIntent();
		isPack = intent.getBooleanExtra("package", false);
		isMovie = intent.getBooleanExtra("movie", false);
		isDeliver = intent.getBooleanExtra("isDeliver", false);
		mUrl = intent.getStringExtra("url");
		initUI();

		// The title checks package, then movie, then delivery, while initUI checks package, then
		// delivery, then movie; the order only matters when more than one flag is set.
		if (isPack) {
			txt_title.setText("미소앨범 프리미엄 패키지 구매");
		} else if(isMovie) {
			txt_title.setText("미소앨범 홍보영상 보기");
		} else if(isDeliver) {
			txt_title.setText("택배 운송장 조회");
		}
	}

	private void initUI() {
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		txt_title = (TextView)findViewById(R.id.txt_title);
		
		web_main = (WebView) findViewById(R.id.web_main);

		if (isPack) {
			mUrl = "";
			web_main.loadUrl(mUrl);
		} else if(isDeliver) {
			// Delivery tracking keeps followed links inside this WebView and turns on JavaScript
			// for the loaded page.
			mWebViewClient = new myWebViewClient();
			web_main.setWebViewClient(mWebViewClient);
			web_main.getSettings().setJavaScriptEnabled(true);
			web_main.getSettings().setAppCacheEnabled(true);
			web_main.loadUrl(mUrl);
		} else if(isMovie) {
			mWebViewClient = new myWebViewClient();
			web_main.setWebViewClient(mWebViewClient);
			
			mWebChromeClient = new myWebChromeClient();
			web_main.setWebChromeClient(mWebChromeClient);
			web_main.getSettings().setJavaScriptEnabled(true);
			web_main.getSettings().setAppCacheEnabled(true);
			web_main.getSettings().setBuiltInZoomControls(true);
			web_main.getSettings().setSaveFormData(true);
			
			String video = PreferData.getMovie();
			
			int index = video.indexOf("?v=");
			if(index != -1) {
				video = video.substring(index + 3);
				Debug.e(video);
			}

			// The page loads the YouTube IFrame API, builds a player in the player div once the
			// API is ready, and starts playback on the player's ready event, which is why
			// JavaScript is enabled above.
			mUrl = "<html> <body> <div id=\"player\"></div> <script src=\"https://www.youtube.com/iframe_api\"></script> " +
			"<script> var player; function onYouTubeIframeAPIReady() { player = new YT.Player('player', { videoId: '" + video +
			"', events: { 'onReady': onPlayerReady } }); } function onPlayerReady(event) { event.target.playVideo(); } " +
			"</script> </body> </html>";

			Debug.e(mUrl);
			
			web_main.loadData(mUrl, "text/html", null);
		} else {
			mUrl = "";
			web_main.loadUrl(mUrl);
		}

		lay_btns = (LinearLayout) findViewById(R.id.lay_btns);
		if (isPack) {
			lay_btns.setVisibility(View.VISIBLE);

			Button btn_pack1 = (Button) findViewById(R.id.btn_pack1);
			btn_pack1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PreferData.getLoginIDX() != -1) {
						// The first button uses package type 11 and the second uses 10; goAddress
						// reads this field when it builds the intent.
						packType = 11;
						// 로그인이 되어있는 경우
						goAddress();
					} else {
						// 로그인이 되어 있지 않은 경우
						Intent intent = new Intent(App.getInstance(), LoginActivity.class);
						startActivity(intent);
					}
				}
			});

			Button btn_pack2 = (Button) findViewById(R.id.btn_pack2);
			btn_pack2.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (PreferData.getLoginIDX() != -1) {
						packType = 10;
						// 로그인이 되어있는 경우
						goAddress();

					} else {
						// 로그인이 되어 있지 않은 경우
						Intent intent = new Intent(App.getInstance(), LoginActivity.class);
						startActivity(intent);
					}
				}
			});
		} else {
			lay_btns.setVisibility(View.GONE);
		}
	}

	/**
	 * Set by the purchase buttons just before goAddress and passed on as the packType extra.
	 */
	int packType = 0;

	public void goAddress() {
		Intent intent = new Intent(App.getInstance(), AddressActivity.class);
		intent.putExtra("isPack", true);
		intent.putExtra("packType", packType);
		startActivity(intent);
		// Finishing here means back from the address screen does not return to the package page.
		finish();
	}

	
	@Override
	public void onBackPressed() {
		// Leaving this screen resets the current package in App to -1.
		App.mCurrentPackage = -1L;
		super.onBackPressed();
	}

	/**
	 * Loads each followed link in this same WebView.
	 */
	class myWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			view.loadUrl(url);
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	class myWebChromeClient extends WebChromeClient {
		
	}


}
