package com.telmetix.selfie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.OSData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Extra;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Activity : <시작 화면>
 * 앨범 정보와 설정을 받고(1204), 버전을 확인하고(3204), 저장된 계정으로 로그인(1203)한 뒤 메인으로 간다.
 */
public class Intro extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_intro);

		App.getInstance().deleteCache();

		String[] temp = {"AUTH_INIT_INFO"};
		send(1204, temp);
	}

	private void send(int code, String[] temp) {
		MultiData data = new MultiData(temp.length);
		data.setCode(code);
		data.setActivity(this);
		data.setData(temp);
		App.getInstance().addNet(data);
	}

	/**
	 * 저장된 계정이 있으면 자동 로그인, 없으면 손님으로 메인에 간다.
	 */
	private void autoLogin() {
		String id = PreferData.getLoginID();
		String pw = PreferData.getLoginPW();
		if (Extra.checkNull(id) || Extra.checkNull(pw)) {
			goMain();
		} else {
			String[] temp = {"AUTH_LOGIN", id, pw, OSData.getDeviceID(this), "S", OSData.getOSModel(), "A", OSData.getOSVersion(), Extra.AppVersion, PreferData.getPush(), Extra.marketType, "0"};
			send(1203, temp);
		}
	}

	/**
	 * 자동 로그인에 실패하면 저장된 계정을 지우고 손님으로 진행한다.
	 */
	public void resetlogin() {
		PreferData.logout();
		goMain();
	}

	private void goMain() {
		Intent intent = new Intent(App.getInstance(), MainActivity.class);
		// 푸시로 시작된 경우 push_type, idx, reset 을 메인에 넘긴다.
		if (getIntent().getExtras() != null)
			intent.putExtras(getIntent().getExtras());
		startActivity(intent);
		finish();
	}

	@Override
	public void onReceiveData(NetData data, JSONObject obj) {
		super.onReceiveData(data, obj);
		try {
			if (data.getCode() == 1204) {
				JSONObject info = obj.getJSONObject("info");
				JSONArray list = info.getJSONArray("album_list");
				int len = list.length();
				App app = App.getInstance();
				app.albumcode = new int[len];
				app.albumprice = new int[len];
				app.albumname = new String[len];
				app.albumsize = new int[len];
				for (int i = 0; i < len; i++) {
					JSONObject album = list.getJSONObject(i);
					app.albumcode[i] = album.getInt("album_code");
					app.albumprice[i] = album.getInt("album_price");
					app.albumname[i] = album.getString("album_name");
					app.albumsize[i] = album.getInt("album_size");
				}
				PreferData.setCommonInfo(info.getJSONObject("common_info").toString());
				PreferData.setPaymentInfo(info.getJSONArray("payment_info").toString());
				PreferData.setPackageInfo(info.getJSONArray("package_info").toString());
				PreferData.setMovie(info.getString("movie_url"));

				String[] temp = {"APP_VERSION", Extra.marketType, Extra.AppVersion};
				send(3204, temp);
			} else if (data.getCode() == 3204) {
				int version = obj.getJSONObject("info").getInt("app_version");
				PreferData.setVersion(version);
				if (version > Integer.parseInt(Extra.AppVersion)) {
					makePopup(3204, "업데이트 안내", "새 버전이 나왔습니다.\n업데이트 하시겠습니까?", Extra.getString(R.string.popup_yes), Extra.getString(R.string.popup_no));
				} else {
					autoLogin();
				}
			} else if (data.getCode() == 1203) {
				goMain();
			}
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1203) {
			resetlogin();
		} else if (requestCode == 3204 && resultCode != 1) {
			autoLogin();
		} else {
			if (requestCode == 3204)
				startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(Extra.marketURL)));
			finish();
		}
	}
}
