/*
 * Settings screen with entries for logout, password change, terms and account deletion. Logout
 * asks for confirmation through a popup opened with id 100, and onActivityResult logs out and
 * closes the screen when that popup returns result 1. In in-app mode the account rows and their
 * dividers are hidden. onResume closes the screen whenever no user is logged in.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.PreferData;

public class SettingActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		initUI();
	}

	private void initUI() {
		FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		TextView txt_logout = (TextView) findViewById(R.id.txt_logout);
		// The row text puts the current login id into the setting_logout format string.
		txt_logout.setText(getString(R.string.setting_logout, PreferData.getLoginID()));
		txt_logout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String msg = PreferData.getLoginID() + " 계정을 로그아웃 하시겠습니까?";
				makePopup(100, "로그아웃", msg, "로그아웃", "취소");
			}
		});

		TextView txt_changepw = (TextView) findViewById(R.id.txt_changepw);
		txt_changepw.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.getInstance(), ChangepwActivity.class);
				startActivity(intent);
			}
		});

		TextView txt_law = (TextView) findViewById(R.id.txt_law);
		txt_law.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.getInstance(), LawActivity.class);
				startActivity(intent);
			}
		});

		TextView txt_leave = (TextView) findViewById(R.id.txt_leave);
		txt_leave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.getInstance(), SettingDeleteActivity.class);
				startActivity(intent);
			}
		});

		// Both branches set every listed view, so the rows match the current mode each time initUI
		// runs: in in-app mode only the rows not tied to an account stay visible.
		if(App.getInstance().getInAppMode()) {
			findViewById(R.id.layout_logout).setVisibility(View.GONE);
			findViewById(R.id.layout_change_pass).setVisibility(View.GONE);
			findViewById(R.id.layout_leave).setVisibility(View.GONE);
			findViewById(R.id.divider_1).setVisibility(View.GONE);
			findViewById(R.id.divider_2).setVisibility(View.GONE);
		} else {
			findViewById(R.id.layout_logout).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_change_pass).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_leave).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_1).setVisibility(View.VISIBLE);
			findViewById(R.id.divider_2).setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 팝업 처리
		if (requestCode == 100 && resultCode == 1) {
			// Only request 100, the logout popup, returning result 1 logs the user out; any other
			// result leaves the user logged in.
			PreferData.logout();
			finish();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A login index of -1 means no user, so whenever the screen resumes without a logged-in
		// user it closes itself instead of showing account rows.
		if(PreferData.getLoginIDX() == -1) {
			finish();
		}
	}
}
