/*
 * Shows a login form and sends the typed ID and password to the server. Tapping login checks the
 * ID first and then the password with Extra.checkNull, and shows a warning popup for the first
 * empty one. When both are filled, it queues an AUTH_LOGIN request with code 1203 through
 * App.addNet. The reply comes back through onReceiveData, which stores the credentials, asks for
 * profile info and closes the screen. onResume also closes the screen whenever PreferData already
 * holds a login index other than -1, so a user who is already logged in never stays here.
 */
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

public class LoginActivity extends BaseActivity {
    EditText edt_id, edt_pw;
    Button btn_login, btn_signup, btn_findpw;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initUI();
    }

    private void initUI(){
        FrameLayout lay_back = (FrameLayout)findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        edt_id = (EditText)findViewById(R.id.edt_id);
        edt_pw = (EditText)findViewById(R.id.edt_pw);

        btn_login = (Button)findViewById(R.id.btn_login);
        btn_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Prefixing "" turns the Editable from the field into a plain String.
                String id = "" + edt_id.getText();
                String pw = "" + edt_pw.getText();
                // Only one warning shows per tap, so when both fields are empty the user sees just
                // the ID warning.
                if(Extra.checkNull(id)){
                    makePopup(0, Extra.getString(R.string.warning_login_id), Extra.getString(R.string.warning_login_id_msg), Extra.getString(R.string.popup_ok), null);
                } else if(Extra.checkNull(pw)){
                    makePopup(0, Extra.getString(R.string.warning_login_pw), Extra.getString(R.string.warning_login_pw_msg), Extra.getString(R.string.popup_ok), null);
                } else {
                    // The server reads these fields by position, so the order must be kept. The
                    // array length (12) also sizes the MultiData created on the next line.
                    String[] temp = {"AUTH_LOGIN", id, pw, OSData.getDeviceID(LoginActivity.this), "S", OSData.getOSModel(), "A", OSData.getOSVersion(), Extra.AppVersion, PreferData.getPush(), Extra.marketType, "0"};
                    MultiData data = new MultiData(temp.length);
                    // 1203 is the value onReceiveData tests to recognize the reply to this
                    // request.
                    data.setCode(1203);
                    data.setActivity(LoginActivity.this);
                    data.setData(temp);
                    App.getInstance().addNet(data);
                }
            }
        });
        btn_signup =(Button)findViewById(R.id.btn_signup);
        btn_signup.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(App.getInstance(), SignUpActivity.class);
                startActivity(intent);
            }
        });
        btn_findpw =(Button)findViewById(R.id.btn_findpw);
        btn_findpw.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                intent = new Intent(App.getInstance(), FindPWActivity.class);
                startActivity(intent);
            }
        });
    }

    private void loadProfileInfo(){
        // -1 means no login index is stored, so no profile request is sent.
        if(PreferData.getLoginIDX()==-1)
            return;


        String[] temp = {"PROFILE_INFO", ""+PreferData.getLoginIDX()};
        MultiData data = new MultiData(temp.length);
        data.setCode(1101);
        data.setActivity(LoginActivity.this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A stored login index means the user is already logged in, for example after returning
        // from sign-up, so this screen closes itself.
        if(PreferData.getLoginIDX()!=-1)
            finish();
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        // Only 1203 replies are handled here; every other code gets only the base-class handling
        // from the super call above.
        if(data.getCode()== 1203){
            // The fields are read again when the reply arrives, so what gets stored is whatever
            // the fields hold at that moment.
            String id = "" + edt_id.getText();
            String pw = "" + edt_pw.getText();
            PreferData.setLoginID(id);
            PreferData.setLoginPW(pw);

            // This must run before finish(). It sends code 1101 only if the stored login index is
            // not -1.
            loadProfileInfo();

            finish();
        }

    }
}
