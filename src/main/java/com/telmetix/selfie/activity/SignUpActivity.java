package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.OSData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Extra;

import org.json.JSONObject;

/**
 * Sign-up: the terms are agreed in LawActivity first, then 1201 registers the account and 1203
 * logs it in, so LoginActivity closes itself on resume. A refused join (e.g. a taken e-mail)
 * shows the server's message through NetManager's error popup.
 */
public class SignUpActivity extends BaseActivity {
    static final int REQ_LAW = 10;

    EditText edt_email, edt_pw, edt_pw2, edt_name;
    Button btn_join;

    String id, pw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signup);
        initUI();

        // 약관 동의
        Intent intent = new Intent(App.getInstance(), LawActivity.class);
        intent.putExtra("isSign", true);
        startActivityForResult(intent, REQ_LAW);
    }

    private void initUI(){
        FrameLayout lay_back = (FrameLayout)findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        edt_email = (EditText)findViewById(R.id.edt_email);
        edt_pw = (EditText)findViewById(R.id.edt_pw);
        edt_pw2 = (EditText)findViewById(R.id.edt_pw2);
        edt_name = (EditText)findViewById(R.id.edt_name);

        btn_join = (Button)findViewById(R.id.btn_join);
        btn_join.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String email = "" + edt_email.getText();
                String pw1 = "" + edt_pw.getText();
                String name = "" + edt_name.getText();
                if(Extra.checkNull(email) || !email.contains(".") || !email.contains("@")){
                    makePopup(0, "입력 오류", "이메일주소를 정확히 넣어 주세요.", "확인", null);
                } else if(Extra.checkNull(pw1)){
                    makePopup(0, "입력 오류", "비밀번호를 입력해 주세요.", "확인", null);
                } else if(!pw1.equals("" + edt_pw2.getText())){
                    makePopup(0, "입력 오류", "비밀번호가 일치하지 않습니다.", "확인", null);
                } else if(Extra.checkNull(name)){
                    makePopup(0, "입력 오류", "이름을 입력해 주세요.", "확인", null);
                } else {
                    id = email;
                    pw = pw1;
                    String[] temp = {"AUTH_JOIN_USER", id, pw, name, OSData.getDeviceID(SignUpActivity.this), "S", OSData.getOSModel(), "A", OSData.getOSVersion(), Extra.AppVersion, Extra.marketType};
                    MultiData data = new MultiData(temp.length);
                    data.setCode(1201);
                    data.setActivity(SignUpActivity.this);
                    data.setData(temp);
                    App.getInstance().addNet(data);
                }
            }
        });
    }

    private void login(){
        String[] temp = {"AUTH_LOGIN", id, pw, OSData.getDeviceID(SignUpActivity.this), "S", OSData.getOSModel(), "A", OSData.getOSVersion(), Extra.AppVersion, PreferData.getPush(), Extra.marketType, "0"};
        MultiData data = new MultiData(temp.length);
        data.setCode(1203);
        data.setActivity(SignUpActivity.this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 약관에 동의하지 않으면 가입 화면을 닫는다.
        if(requestCode == REQ_LAW && resultCode != 1)
            finish();
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        if(data.getCode() == 1201){
            login();
        } else if(data.getCode() == 1203){
            // NetManager has stored user_idx already.
            PreferData.setLoginID(id);
            PreferData.setLoginPW(pw);
            finish();
        }
    }
}
