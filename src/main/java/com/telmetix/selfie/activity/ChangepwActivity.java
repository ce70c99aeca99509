/*
 * Lets the logged-in user change their password. On send, three field checks run, and then a
 * PROFILE_EDIT_PW request (code 1102) carrying the login index and the current and new passwords
 * goes through App's network queue. When the reply's rcode is 0000, the new password is stored
 * through PreferData. In every case a popup shows the server's rmsg, or fixed success text if it
 * cannot be read, and the screen finishes.
 */
package com.telmetix.selfie.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Extra;

import org.json.JSONObject;

public class ChangepwActivity extends BaseActivity {
    EditText edt_pw;
    EditText edt_npw;
    EditText edt_npw2;
    Button btn_send;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_changepw);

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

        edt_pw = (EditText) findViewById(R.id.edt_pw);
        edt_npw = (EditText) findViewById(R.id.edt_npw);
        edt_npw2 = (EditText) findViewById(R.id.edt_npw2);
        btn_send = (Button) findViewById(R.id.btn_send);

        btn_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order and stop at the first failure: empty current password, empty
                // new password, then mismatch. trim makes blank-only input count as empty, but the
                // comparison and the values sent are untrimmed. For example, a new password "abc "
                // and a confirmation "abc" fail the match.
                if (edt_pw.getText().toString().trim().length() == 0){
                    // 기존 비밀번호 입력
                    makePopup(0, Extra.getString(R.string.warning_insert_error), Extra.getString(R.string.warning_change_pw_msg),Extra.getString(R.string.popup_ok),null);
                }else if (edt_npw.getText().toString().trim().length() == 0){
                    // 신규 비밀번호 입력
                    makePopup(0, Extra.getString(R.string.warning_insert_error), Extra.getString(R.string.warning_login_pw_msg),Extra.getString(R.string.popup_ok),null);
                }else if (!edt_npw.getText().toString().equals(edt_npw2.getText().toString())){
                    // 신규 비밀번호 불일치
                    makePopup(0, Extra.getString(R.string.warning_insert_error), Extra.getString(R.string.warning_change_notequalpw),Extra.getString(R.string.popup_ok),null);
                }else {
                    // Slot order is what the server command expects: command, login index, current
                    // password, new password.
                    String[] temp = new String[4];
                    temp[0] = "PROFILE_EDIT_PW";
                    temp[1] = PreferData.getLoginIDX() + "";
                    // 비밀번호 변경
                    temp[2] = edt_pw.getText() + "";
                    temp[3] = edt_npw.getText() + "";

                    MultiData data = new MultiData(temp.length);
                    // 1102 is the code onReceiveData matches for this reply.
                    data.setCode(1102);
                    data.setActivity(ChangepwActivity.this);
                    data.setData(temp);

                    App.getInstance().addNet(data);
                }
            }
        });

    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);
        if (data.getCode() == 1102) {
            // 변경 완료
            if (obj != null && "0000".equals(obj.optString("rcode"))) {
                // Storing the password only on 0000 leaves the saved password unchanged when the
                // server refuses the change. optString keeps a missing rcode from throwing.
                PreferData.setLoginPW(edt_npw.getText().toString());
            }
            // 비밀번호변경
            String message = "비밀번호 변경 성공";
            // The default text stays when obj is null or has no rmsg, because getString then
            // throws and the catch only logs.
            try {

                message = obj.getString("rmsg");
            } catch (Exception e) {
                e.printStackTrace();
            }

            makePopup(100, "비밀번호변경", message, "확인", null);
            // finish runs immediately after the popup is requested, on success and failure alike.
            finish();
        }
    }
}
