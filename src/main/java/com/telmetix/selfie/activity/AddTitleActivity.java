/*
 * Runs the album-finishing steps for the items in App.selectedData: the user picks a cover, enters
 * a title and then orders or goes to the basket, while item images are made and uploaded in the
 * background. onCreate registers the album (request 2101) and fetches covers (request 2102), and
 * onReceiveData handles the replies by storing the album id in App.mCurrentAlbum, starting image
 * making and building the cover list. Two independent fields drive the views: screenType picks the
 * screen and fileType tracks making and upload progress, and changeUI redraws from both. Progress
 * methods such as changeUploadText only set fileType and queue a redraw. Popup answers come back
 * through onActivityResult.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.CoverItemAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class AddTitleActivity extends BaseActivity {
    TextView txt_title;
    TextView txt_msg;
    TextView txt_upload;
    ArrayList<CommonData> arr_cover;
    String sTitle = "";
    /**
     * Index into arr_cover of the chosen cover, or -1 for none; 0 is the first cover, shown as the
     * list header. Every read of arr_cover by this index either checks for -1 first or runs only
     * after a choice.
     */
    int selectedCoverID = -1;
    /**
     * Check-mark overlay of the header cover; it stays null until makeCoverList inflates the
     * header, which is why changeUI null-checks it.
     */
    ImageView img_coverbest_bg;
    LinearLayout lay_subtitle;

    Button btn_startpay;
    Button btn_listpay;
    CoverItemAdapter adt_cover;
    ListView list_cover;
    LinearLayout lay_coverlist;
    LinearLayout lay_coverdetail;
    EditText edt_title;
    EditText edt_title2;
    FrameLayout lay_next;
    FrameLayout lay_basket;
    ProgressBar pgb_upload;

    LinearLayout lay_upload;
    LinearLayout lay_ready;
    TextView txt_titlelen;
    TextView txt_titlelen2;
    /**
     * Folder set in initUI and used by saveData, so initUI must run first.
     */
    String dir;

    /**
     * Screen ids (SCR_*) and file-progress ids (FILE_*, TITLE_*, FINISH) are separate axes held in
     * screenType and fileType; the values only need to differ within each axis.
     */
    final int SCR_COVER = 0;
    final int SCR_COVER2 = 1;
    final int SCR_TITLE = 2;
    final int SCR_FINISH = 3;
    final int FILE_NOTREADY = 10;
    final int FILE_MAKING = 11;
    final int FILE_UPLOADING = 12;
    final int TITLE_MAKING = 13;
    final int TITLE_UPLOADING = 14;
    final int FINISH = 15;
    int screenType = SCR_COVER;
    int fileType = FILE_NOTREADY;

    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_addtitle);
        Debug.e("AddTitleActivity onCreate");

        // With finishmode the activity opens straight on the finish screen with no cover chosen;
        // the temp file, album registration and cover loading below still run.
        boolean finishMode = getIntent().getBooleanExtra("finishmode", false);
        if (finishMode) {
            screenType = SCR_FINISH;
        }

        // Order matters: initUI sets dir and the views that saveData and changeUI use, and both
        // requests are queued before the first redraw.
        initUI();
        saveData();
        loadCover();
        loadKey();
        changeUI();
    }

    private void initUI() {
        dir = Environment.getExternalStorageDirectory() + "/" + getResources().getString(R.string.app_name);
        File file = new File(dir);
        if (!file.exists()) {
            // mkdir creates only this last level, so the parent must already exist.
            file.mkdir();
        }

        selectedCoverID = -1;

        FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                onBackPressed();
            }
        });

        lay_coverlist = (LinearLayout) findViewById(R.id.lay_coverlist);
        lay_coverdetail = (LinearLayout) findViewById(R.id.lay_coverdetail);
        lay_ready = (LinearLayout) findViewById(R.id.lay_ready);
        list_cover = (ListView) findViewById(R.id.List_cover);
        txt_title = (TextView) findViewById(R.id.txt_title);
        txt_titlelen = (TextView) findViewById(R.id.txt_titlelen);
        txt_titlelen2 = (TextView) findViewById(R.id.txt_titlelen2);
        txt_msg = (TextView) findViewById(R.id.txt_msg);
        txt_upload = (TextView) findViewById(R.id.txt_upload);

        btn_startpay = (Button) findViewById(R.id.btn_startpay);
        btn_listpay = (Button) findViewById(R.id.btn_listpay);

        lay_upload = (LinearLayout) findViewById(R.id.lay_upload);
        pgb_upload = (ProgressBar) findViewById(R.id.pgb_upload);
        // The bar holds two steps per item: making fills 1..n and uploading fills n+1..2n. With 5
        // items the max is 10, making the third item shows 3, and uploading the second shows 6.
        pgb_upload.setMax(App.getInstance().selectedData.size() * 2);

        lay_subtitle = (LinearLayout) findViewById(R.id.lay_subtitle);
        TextView view = (TextView) findViewById(R.id.txt_detailtext);

        edt_title = (EditText) findViewById(R.id.edt_title);
        edt_title2 = (EditText) findViewById(R.id.edt_title2);

        edt_title.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The counter shows the length against 20; nothing here caps the text. Each
                // keystroke also copies the text to the uploader, if there is one, so it has the
                // latest title before confirmation.
                txt_titlelen.setText(edt_title.getText().length() + "/" + 20);
                if (App.getInstance().uploader != null) {
                    try {
                        App.getInstance().uploader.sTitle = "" + edt_title.getText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        edt_title2.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Same as the first field, but counted against 30 and copied to the uploader's
                // sTitle2.
                txt_titlelen2.setText(edt_title2.getText().length() + "/" + 30);

                if (App.getInstance().uploader != null) {
                    try {
                        App.getInstance().uploader.sTitle2 = "" + edt_title2.getText();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {

            }

            public void afterTextChanged(Editable s) {

            }
        });

        // When a package is current, the order button gets a fixed different label.
        if (App.mCurrentPackage != -1) {
            btn_startpay.setText("주문하기");
        }

        btn_listpay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Until fileType reaches FINISH both buttons only show a please-wait popup
                // (request 0, which onActivityResult ignores); afterwards this one asks through
                // popup 200 whether to open the basket.
                if (fileType != FINISH) {
                    makePopup(0, Extra.getString(R.string.upload_title), Extra.getString(R.string.uploading_wait), Extra.getString(R.string.popup_ok), null);
                } else {
                    makePopup(200, Extra.getString(R.string.uploaded_title2), Extra.getString(R.string.pay_wait3), Extra.getString(R.string.popup_yes), Extra.getString(R.string.popup_no));
                }
            }
        });

        btn_startpay.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                if (fileType != FINISH) {
                    makePopup(0, Extra.getString(R.string.upload_title), Extra.getString(R.string.uploading_wait), Extra.getString(R.string.popup_ok), null);
                } else {
                    // payData is replaced by one entry for the current album: field 0 the album
                    // id, 4 the size code, 8 the price looked up for that code, and fixed values
                    // in fields 7 and 11. AddressActivity then takes over and this activity
                    // closes.
                    App.getInstance().payData = new ArrayList<CommonData>();
                    CommonData cdata = new CommonData(14);
                    cdata.setData(0, "" + App.mCurrentAlbum);
                    cdata.setData(4, "" + App.getInstance().getCode(App.getInstance().SIZE));
                    cdata.setData(8, "" + App.getInstance().getPrice(App.getInstance().getCode(App.getInstance().SIZE)));
                    cdata.setData(7, "" + 1);
                    cdata.setData(11, "Y");
                    cdata.debug();
                    App.getInstance().payData.add(cdata);
                    Intent intent = new Intent(AddTitleActivity.this, AddressActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        lay_next = (FrameLayout) findViewById(R.id.lay_next);
        lay_next.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Next does a different thing on each screen: on the list it sends the chosen
                // cover, on the detail it goes back, and on the title screen it checks the title.
                if (screenType == SCR_COVER) {
                    if (selectedCoverID == -1) {
                        makePopup(0, "커버 선택 오류", "커버 선택이 올바르지 않습니다. 다시 선택하여 주세요.", "확인", null);
                    } else {
                        sendCover();
                    }
                } else if (screenType == SCR_COVER2) {
                    onBackPressed();
                } else if (screenType == SCR_TITLE) {
                    sTitle = "" + edt_title.getText();
                    // A title of only spaces counts as empty. Otherwise both fields go to the
                    // uploader, and popup 100 asks for confirmation, handled in onActivityResult.
                    if (sTitle.trim().length() == 0) {
                        makePopup(0, "타이틀 입력 오류", "타이틀을 입력해 주세요.", "확인", null);
                    } else {
                        try {
                            App.getInstance().uploader.sTitle = "" + edt_title.getText();
                            App.getInstance().uploader.sTitle2 = "" + edt_title2.getText();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        hideKeyboard();

                        makePopup(100, "타이틀입력", "입력하신 앨범타이틀은 " + "\"" + sTitle + "\"" + " 입니다.\n\n맞으면 확인을 눌러 주세요.", "확인", "취소");
                    }
                }
            }
        });

        lay_basket = (FrameLayout) findViewById(R.id.lay_go_basket);

        lay_basket.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The basket button is visible only on the finish screen once fileType is FINISH;
                // it opens the basket and closes this screen.
                Intent intent = new Intent(App.getInstance(), ShopBasket.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * The single redraw path, called directly or through run_ui: it first sets visibility and
     * texts from screenType, then sets the progress text and bar from fileType. On the cover
     * screen it can itself move fileType from FILE_NOTREADY to FILE_MAKING.
     */
    public void changeUI() {
        Debug.e("changeUI : " + screenType + " " + fileType);
        if (screenType == SCR_COVER) {
            lay_basket.setVisibility(View.GONE);
            lay_upload.setVisibility(View.GONE);
            txt_upload.setVisibility(View.VISIBLE);
            pgb_upload.setVisibility(View.VISIBLE);
            txt_msg.setVisibility(View.VISIBLE);

            lay_coverlist.setVisibility(View.VISIBLE);
            lay_coverdetail.setVisibility(View.GONE);
            edt_title.setVisibility(View.GONE);
            lay_ready.setVisibility(View.GONE);

            // Next appears only once a cover is chosen, that is, after returning from the detail
            // with btn_select.
            if (selectedCoverID == -1) {
                lay_next.setVisibility(View.GONE);
            } else {
                lay_next.setVisibility(View.VISIBLE);
            }

            txt_titlelen.setVisibility(View.GONE);
            txt_title.setVisibility(View.VISIBLE);
            lay_subtitle.setVisibility(View.GONE);
            txt_title.setText(R.string.select_cover);
            txt_msg.setText(R.string.select_cover_msg1);

            if (fileType == FILE_NOTREADY) {
                // Because fileType changes here, the lower part of this same call already shows
                // the making counter, and makeUploadImage queues one more redraw.
                fileType = FILE_MAKING;
                makeUploadImage();
            }

            if (img_coverbest_bg != null) {
                if (selectedCoverID == 0) {
                    img_coverbest_bg.setImageResource(R.drawable.icon_cover_photo_check);
                } else {
                    img_coverbest_bg.setImageResource(R.drawable.icon_cover_photo);
                }
            }
        } else if (screenType == SCR_COVER2) {
            lay_basket.setVisibility(View.GONE);
            lay_upload.setVisibility(View.GONE);
            txt_upload.setVisibility(View.GONE);
            pgb_upload.setVisibility(View.GONE);
            txt_msg.setVisibility(View.GONE);
            lay_coverlist.setVisibility(View.GONE);
            lay_coverdetail.setVisibility(View.VISIBLE);
            edt_title.setVisibility(View.GONE);
            lay_subtitle.setVisibility(View.GONE);
            lay_ready.setVisibility(View.GONE);

            txt_titlelen.setVisibility(View.GONE);
            txt_title.setVisibility(View.VISIBLE);

            ImageView img_cover = (ImageView) findViewById(R.id.img_cover);
            TextView txt_covertitle = (TextView) findViewById(R.id.txt_covertitle);
            TextView txt_covertitle_msg = (TextView) findViewById(R.id.txt_covertitle_msg);

            // Detail texts come from the parsed cover fields: 0 is the image URL, 6 the title and
            // 1 the comment.
            if (selectedCoverID != -1) {
                CommonData data = arr_cover.get(selectedCoverID);
                Glide.with(this).load(data.getData(0)).into(img_cover);
                txt_covertitle.setText(data.getData(6));
                txt_covertitle_msg.setText(data.getData(1));
            }

            Button btn_select = (Button) findViewById(R.id.btn_select);
            // These listeners are set again on each redraw of this screen and replace the earlier
            // ones. Select returns to the list and keeps selectedCoverID, so Next shows there; the
            // adapter is refreshed to redraw its marked row.
            btn_select.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    screenType = SCR_COVER;
                    if (adt_cover != null) {
                        adt_cover.notifyDataSetChanged();
                    }
                    changeUI();
                }
            });

            Button btn_cancel = (Button) findViewById(R.id.btn_cancel);
            btn_cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    onBackPressed();
                }
            });

            if (img_coverbest_bg != null) {
                if (selectedCoverID == 0) {
                    img_coverbest_bg.setImageResource(R.drawable.icon_cover_photo_check);
                } else {
                    img_coverbest_bg.setImageResource(R.drawable.icon_cover_photo);
                }
            }
        } else if (screenType == SCR_TITLE) {
            lay_basket.setVisibility(View.GONE);
            lay_upload.setVisibility(View.GONE);
            txt_upload.setVisibility(View.VISIBLE);
            pgb_upload.setVisibility(View.VISIBLE);
            txt_msg.setVisibility(View.VISIBLE);
            lay_coverlist.setVisibility(View.GONE);
            lay_coverdetail.setVisibility(View.GONE);
            edt_title.setVisibility(View.VISIBLE);
            lay_subtitle.setVisibility(View.VISIBLE);
            lay_ready.setVisibility(View.GONE);
            lay_next.setVisibility(View.VISIBLE);
            txt_titlelen.setVisibility(View.VISIBLE);
            txt_title.setText(R.string.add_title);
            txt_msg.setText(R.string.add_title_msg);
        } else if (screenType == SCR_FINISH) {
            // The finish screen shows the chosen cover and the entered title; its message, waiting
            // panel and basket button depend on fileType.
            lay_upload.setVisibility(View.VISIBLE);
            txt_upload.setVisibility(View.VISIBLE);
            pgb_upload.setVisibility(View.VISIBLE);
            txt_msg.setVisibility(View.VISIBLE);
            lay_coverlist.setVisibility(View.GONE);
            lay_coverdetail.setVisibility(View.GONE);
            edt_title.setVisibility(View.GONE);
            lay_subtitle.setVisibility(View.GONE);
            lay_next.setVisibility(View.GONE);
            btn_listpay.setVisibility(View.VISIBLE);
            txt_titlelen.setVisibility(View.GONE);
            txt_title.setText(R.string.add_title);
            ImageView img_detailview = (ImageView) findViewById(R.id.img_detailview);
            // The chosen cover is shown; finishmode can open this screen before any is chosen.
            if (selectedCoverID != -1) {
                App.getInstance().addImage(arr_cover.get(selectedCoverID).getData(0), img_detailview, "cover_small2");
            }
            TextView txt_detailtext = (TextView) findViewById(R.id.txt_detailtext);
            txt_detailtext.setText("" + sTitle);

            if (fileType == FINISH) {
                txt_upload.setText(R.string.uploaded_title);
                txt_msg.setText(R.string.pay_wait2);
                lay_ready.setVisibility(View.VISIBLE);
                lay_basket.setVisibility(View.VISIBLE);
                pgb_upload.setVisibility(View.GONE);
                TextView txt_count = (TextView) findViewById(R.id.txt_count);
                // The count adds this album to App.mBasket.
                txt_count.setText("" + (App.mBasket + 1));
                txt_count.setVisibility(View.VISIBLE);
            } else if (fileType == TITLE_MAKING) {
                txt_upload.setText(R.string.uploading_title);
                txt_msg.setText(R.string.pay_wait);
                lay_ready.setVisibility(View.VISIBLE);
                lay_basket.setVisibility(View.GONE);
            } else {
                txt_msg.setText(R.string.pay_wait);
                lay_ready.setVisibility(View.VISIBLE);
                lay_basket.setVisibility(View.GONE);
            }
        }

        // FILE_NOTREADY reaches this point only when the screen is not SCR_COVER, as in
        // finishmode. TITLE_UPLOADING and FINISH have no case, so txt_upload keeps its last text.
        if (fileType == FILE_NOTREADY) {
            txt_upload.setText(R.string.makephoto);
        } else if (fileType == FILE_MAKING) {
            String str = "";

            if (App.getInstance().uploader != null) {
                // mIndex counts from zero, so it is shown plus one: with mIndex 2 of 5 items the
                // text ends in (3/5). Without an uploader the count shows 0.
                str = Extra.getString(R.string.makephoto) + "(" + (App.getInstance().uploader.mIndex + 1) + "/" + App.getInstance().selectedData.size() + ")";
                pgb_upload.setProgress(App.getInstance().uploader.mIndex + 1);
            } else {
                str = Extra.getString(R.string.makephoto) + "(" + "0/" + App.getInstance().selectedData.size() + ")";
                pgb_upload.setProgress(0);
            }
            txt_upload.setText(str);
        } else if (fileType == FILE_UPLOADING) {
            String str = Extra.getString(R.string.uploading) + "(" + (App.getInstance().uploadIndex + 1) + "/" + App.getInstance().selectedData.size() + ")";
            // Upload progress is offset by the item count so that it carries on after the making
            // half of the bar.
            pgb_upload.setProgress(App.getInstance().uploadIndex + App.getInstance().selectedData.size());
            txt_upload.setText(str);
            Debug.e(str);
        } else if (fileType == TITLE_MAKING) {
            // The same state gets different texts: one on the title screen, one on the finish
            // screen, and a fixed text on the two cover screens.
            if (screenType == SCR_TITLE) {
                txt_upload.setText(R.string.uploading_title_wait);
            } else if (screenType == SCR_FINISH) {
                txt_upload.setText(R.string.uploading_title);
            } else {
                txt_upload.setText("커버 선택을 기다리고 있습니다.");
            }
        }
    }

    /**
     * Writes dir/temp.txt with one line per selected item, the index and that item's field 2
     * separated by a tab, e.g. "0\t<field 2>\n". An existing file is overwritten, the bytes use
     * the platform default charset, and write errors are printed and ignored.
     */
    public void saveData() {

        StringBuffer sb = new StringBuffer();

        int len = App.getInstance().selectedData.size();
        for (int i = 0; i < len; i++) {
            sb.append(i + "\t" + App.getInstance().selectedData.get(i).getData(2) + "\n");
        }

        File file = new File(dir + "/temp.txt");

        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(sb.toString().getBytes());
            fos.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void loadCover() {
        String code = "" + App.getInstance().getCode(App.getInstance().SIZE);

        // The request carries the size code and the login id; its reply arrives in onReceiveData
        // as code 2102.
        String[] temp = {"CHL_ALBUM_COVER_LIST", code, String.valueOf(PreferData.getLoginIDX())};
        MultiData data = new MultiData(temp.length);
        data.setCode(2102);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    private void loadKey() {
        String code = "" + App.getInstance().getCode(App.getInstance().SIZE);

        // Registers the album with the login id, the size code, the item count and the getSum
        // total; the 2101 reply carries the new album id.
        String[] temp = {"ALBUM_REG", "" + PreferData.getLoginIDX(), code, "" + App.getInstance().selectedData.size(), "" + getSum()};
        MultiData data = new MultiData(temp.length);
        data.setCode(2101);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    private void sendCover() {
        // The screen moves to the title step before the request is queued. The request sends the
        // album id and the chosen cover's field 2 (cover_idx).
        screenType = SCR_TITLE;
        changeUI();
        String[] temp = {"ALBUM_EDIT_COVER", "" + App.mCurrentAlbum, arr_cover.get(selectedCoverID).getData(2)};
        MultiData data = new MultiData(temp.length);
        data.setCode(2104);
        data.setActivity(this);
        data.setData(temp);
        App.getInstance().addNet(data);
    }

    /**
     * Adds up field 4 of every selected item as an int, e.g. "2" and "3" give 5; each value must
     * parse, or parseInt throws.
     */
    public int getSum() {
        int sum = 0;
        int len = App.getInstance().selectedData.size();
        for (int i = 0; i < len; i++) {
            sum = sum + Integer.parseInt(App.getInstance().selectedData.get(i).getData(4));
        }
        return sum;
    }

    /**
     * Splits arr_cover: index 0 becomes the header view and indexes 1 onward go to the adapter,
     * while selectedCoverID still indexes the full arr_cover. get(0) needs at least one cover in
     * the list.
     */
    public void makeCoverList() {
        ArrayList<CommonData> arr_cover2 = new ArrayList<CommonData>();

        int len = arr_cover.size();
        for (int i = 1; i < len; i++) {
            arr_cover2.add(arr_cover.get(i));
        }

        View header = getLayoutInflater().inflate(R.layout.view_coveritem_header, null, false);
        CommonData databest = arr_cover.get(0);
        ImageView img_coverbest = (ImageView) header.findViewById(R.id.img_coverbest);
        img_coverbest_bg = (ImageView) header.findViewById(R.id.img_coverbest_bg);

        Glide.with(this).load(databest.getData(0)).centerCrop().into(img_coverbest);
        TextView txt_cover0 = (TextView) header.findViewById(R.id.txt_cover0);
        txt_cover0.setText(databest.getData(6));

        img_coverbest.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // Tapping the header image selects index 0.
                onSelectCover(0);
            }
        });

        Debug.e("arr_cover2 " + arr_cover2.size());

        list_cover.addHeaderView(header);
        adt_cover = new CoverItemAdapter(this, arr_cover2);
        list_cover.setAdapter(adt_cover);
        list_cover.setDivider(null);
    }

    /**
     * Opens the detail screen for idx and passes the same index to the adapter's setId.
     */
    public void onSelectCover(int idx) {
        screenType = SCR_COVER2;
        selectedCoverID = idx;
        if (adt_cover != null) {
            adt_cover.setId(idx);
        }
        changeUI();
    }

    /**
     * Each progress method sets fileType at once and posts run_ui to mHandler, which is created
     * here if still null, so the redraw runs later on that handler's thread rather than inside the
     * call. finishUpload and makeTitle set the same state.
     */
    public void makeUploadImage() {
        fileType = FILE_MAKING;
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(run_ui);
    }

    public void changeUploadText() {
        fileType = FILE_UPLOADING;
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(run_ui);
    }

    public void finishUpload() {
        fileType = TITLE_MAKING;
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(run_ui);
    }

    public void makeTitle() {
        fileType = TITLE_MAKING;
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(run_ui);
    }

    public void uploadTitle() {
        fileType = TITLE_UPLOADING;
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(run_ui);
    }

    public void finishAllSend() {
        fileType = FINISH;
        if (mHandler == null) {
            mHandler = new Handler();
        }
        mHandler.post(run_ui);
    }

    /**
     * Shared redraw task posted by the progress methods.
     */
    Runnable run_ui = new Runnable() {
        public void run() {
            changeUI();
        }
    };

    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        if (data.getCode() == 2101) {
            try {
                // The album id is read from info.album_idx, and making for all selected items
                // starts only after it is set.
                App.mCurrentAlbum = Long.parseLong(obj.getJSONObject("info").getString("album_idx"));
                fileType = FILE_MAKING;
                changeUI();
                App.getInstance().startMake(App.getInstance().selectedData.size());
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.getCode() == 2102) {
            // The list is rebuilt on each reply, and each JSON field is copied only when it is not
            // null.
            arr_cover = new ArrayList<CommonData>();
            try {
                int count = obj.getJSONObject("info").getInt("total_count");
                if (count > 0) {
                    Debug.e("cover count " + count);
                    JSONArray list = obj.getJSONArray("list");

                    for (int i = 0; i < count; i++) {
                        JSONObject jdata = list.getJSONObject(i);

                        CommonData cdata = new CommonData(7);
                        if (!jdata.isNull("cover_img_url")) cdata.setData(0, jdata.getString("cover_img_url"));
                        if (!jdata.isNull("cover_comment")) cdata.setData(1, jdata.getString("cover_comment"));
                        if (!jdata.isNull("cover_idx")) cdata.setData(2, jdata.getString("cover_idx"));
                        if (!jdata.isNull("is_recommend")) cdata.setData(3, jdata.getString("is_recommend"));
                        if (!jdata.isNull("is_activated")) cdata.setData(4, jdata.getString("is_activated"));
                        if (!jdata.isNull("regdate")) cdata.setData(5, jdata.getString("regdate"));
                        if (!jdata.isNull("cover_title")) cdata.setData(6, jdata.getString("cover_title"));

                        // Only covers whose is_activated value is "Y" are kept, so arr_cover
                        // indexes count active covers only.
                        if (cdata.getData(4).equals("Y")) {
                            Debug.e("add cover");
                            arr_cover.add(cdata);
                        }
                    }
                }
                makeCoverList();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (data.getCode() == 2109) {
            // A 2109 reply marks everything finished, which switches the order and basket buttons
            // to their finished behaviour.
            fileType = FINISH;
            changeUI();
        } else if (data.getCode() == 2104) {
        }
    }

    public void onBackPressed() {
        // On the finish screen Back closes at once and the album stays registered. From the detail
        // it returns to the list and clears the choice; on the other screens popup 1 asks before
        // cancelling.
        if (screenType == SCR_FINISH) {
            finish();
        } else {
            if (screenType != SCR_COVER2) {
                makePopup(1, getResources().getString(R.string.warning_cancel_title_title), getResources().getString(R.string.warning_cancel_title), getResources().getString(R.string.popup_yes), getResources().getString(R.string.popup_no));
            } else {
                selectedCoverID = -1;
                screenType = SCR_COVER;
                if (adt_cover != null) {
                    adt_cover.setId(-1);
                    adt_cover.notifyDataSetChanged();
                }
                changeUI();
            }
        }
    }

    // Request codes match the popups: 1 = cancel album, 100 = title confirmed, 200 = go to basket
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 1) {
            if (resultCode == 1) {
                // Without an album id (no 2101 reply parsed yet) nothing is dropped and the screen
                // just closes. Otherwise the server album is dropped, local files are deleted and
                // upload state is cleared before mCurrentAlbum goes back to -1.
                if (App.mCurrentAlbum != -1) {
                    String[] temp = {"ALBUM_DROP", "" + PreferData.getLoginIDX(), "" + App.mCurrentAlbum};
                    MultiData mdata = new MultiData(temp.length);
                    mdata.setCode(2110);
                    mdata.setActivity(this);
                    mdata.setData(temp);
                    App.getInstance().addNet(mdata);

                    App.getInstance().deleteFiles();
                    App.mCurrentAlbum = -1;
                    App.getInstance().clearUpload();
                }
                finish();
            }
        } else if (requestCode == 100) {
            if (resultCode == 1) {
                hideKeyboard();
                // The title screen gives way to the finish screen with both order buttons shown,
                // and isTitle tells the uploader that the title is confirmed.
                edt_title.setVisibility(View.GONE);
                lay_next.setVisibility(View.GONE);
                btn_startpay.setVisibility(View.VISIBLE);
                btn_listpay.setVisibility(View.VISIBLE);
                screenType = SCR_FINISH;
                try {
                    App.getInstance().uploader.isTitle = true;
                    App.getInstance().uploader.sTitle = "" + edt_title.getText();
                    App.getInstance().uploader.sTitle2 = "" + edt_title2.getText();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the images are already done (TITLE_MAKING), the title image is made now.
                // Otherwise the uploader makes it after the last photo.
                if (fileType == TITLE_MAKING) App.getInstance().uploader.make_Title();
                changeUI();
            }
        } else if (requestCode == 200) {
            if (resultCode == 1) {
                // A yes on popup 200 opens the basket and closes this screen.
                Intent intent = new Intent(AddTitleActivity.this, ShopBasket.class);
                startActivity(intent);
                finish();
            }
        }
    }
}
