/*
 * Bank-deposit payment screen for the order held in App.finalpay. initUI shows the amount, the
 * order number for orders that are not "P", and the account details read from the common-info JSON
 * in preferences. Confirming with a depositor name sends request 2301 through App.addNet. The
 * reply reaches onReceiveData, which shows its rmsg in a popup, and closing that popup finishes
 * the screen. Back and cancel instead show a cancellation popup (code 100), which also finishes
 * it.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Extra;

import org.json.JSONObject;

public class BookBankActivity extends BaseActivity {
    EditText edt_username;
    TextView txt_bankinfo;
    TextView txt_bankname;
    Button btn_ok;
    Button btn_cancel;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bookbank);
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

        edt_username = (EditText) findViewById(R.id.edt_username);
        txt_bankinfo = (TextView) findViewById(R.id.txt_bankinfo);
        txt_bankname = (TextView) findViewById(R.id.txt_bankname);

        btn_ok = (Button) findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String user_name = edt_username.getText().toString();         // 사용자 이름 가져오기
                // Only an empty name is rejected; a name of spaces passes.
                if ((user_name == null) || (user_name.equals("")) ) {
                    // 미 입력시 알럿창 보이기
                    makePopup(0, "주문 안내", "입금자 명을 입력해주세요", "확인", null);
                } else {
                    // 결제 인증 처리 실행
                    sendPay();
                }
            }
        });
        btn_cancel = (Button) findViewById(R.id.btn_cancel);
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // 주문 정보들 가져오기 및 UI 보이기
        CommonData cdata = App.getInstance().finalpay;
        cdata.debug();

        // Built as HTML so that Html.fromHtml can color each part; field 3, the amount, goes
        // through Extra.getComma.
        String info = "<font color=\"#9E9E9E\">" + Extra.getString(R.string.pay_priceall2) +
                "</font>&nbsp;<font color=\"#FFD40A\">" + Extra.getComma(cdata.getData(3)) +
                "</font><font color=\"#F2F2F2\">" + Extra.getString(R.string.price_unit);
        // Orders whose field 13 is "P" show only the amount; all others also show field 10.
        if( ! cdata.getData(13).equals("P")) {
            info += "</font><br><font color=\"#9E9E9E\">" + Extra.getString(R.string.pay_orderno) +
                    "</font>&nbsp;<font color=\"#F2F2F2\">" + cdata.getData(10) + "</font>";
        }
        // 결제 금액, 결제 번호 출력
        txt_bankinfo.setText(Html.fromHtml(info));

        // 무통장 계좌 정보 가져오기
        try {
            // A missing key or bad JSON is caught and leaves the account line unset.
            JSONObject obj = new JSONObject(PreferData.getCommonInfo());
            String account_bank_name = obj.getString("account_bank_name");
            String account_number = obj.getString("account_number");
            String account_holder = obj.getString("account_holder");
            txt_bankname.setText(account_bank_name +" "+ account_number + " " + account_holder);      // 은행 명과 계좌번호 및 소유주 출력
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 결제 인증 처리
     */
    private void sendPay() {
        // Field 13 is sent as the last parameter, the same value that chose the display in initUI.
        String str = App.getInstance().finalpay.getData(13);
        //무통장 결제 처리 'ORDER_PG_SEND'
        String[] temp = {
                "ORDER_PG_SEND",
                App.getInstance().finalpay.getData(11),
                "3",
                edt_username.getText()+"",                              // 입금자명
                str
        };
        // The 2301 code set here is the one onReceiveData checks for.
        MultiData data = new MultiData(temp.length);
        data.setCode(2301);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);
        // Replies with other codes get only the base logging. A missing rmsg leaves the popup
        // message empty.
        if (data.getCode() == 2301) {
            String str = "";
            try {
                str = obj.getString("rmsg");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reply code doubles as the popup request code, so closing the popup lands in the
            // 2301 branch of onActivityResult.
            makePopup(data.getCode(), "결제완료", str, Extra.getString(R.string.popup_ok), null);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Both popups finish the screen whichever button was pressed. Popup code 0 from the
        // empty-name check falls through and keeps the screen open.
        if (requestCode == 2301) {          // 결제완료 알럿창 결과 처리
            finish();
        } else if (requestCode == 100) {
            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Back never leaves directly: it shows popup 100, and that popup's result finishes the
        // activity. The cancel button comes here too.
        makePopup(100, "무통장입금 오류", "입금자명을 입력하지 않아서 결제가 취소 처리 됩니다.\n다시 결제를 하시려면 장바구니에서 해당 상품을 선택한 후 결제를 진행해 주세요."
                , "확인", null);
    }
}
