/*
 * Lets the user page through the selected photos before moving on, and edit each one's location
 * text, date visibility, crop and scale. Starting the preview deep-copies
 * App.getInstance().selectedData into mData; edits in the pager change only mData until the save
 * button copies mData back into selectedData, while the date show/hide buttons change selectedData
 * directly. getData and prevIdx keep the location field in step with the page shown, storing the
 * text of the page left before loading the next. Three layers are swapped by visibility: the start
 * screen, a help layer shown right after preview starts, and the pager.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.FolderAdapterSubBig;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

public class PreViewActivity extends BaseActivity {

    /**
     * Working copy of selectedData shown by the pager; it is rebuilt on each preview start and
     * written back only by the save button.
     */
    ArrayList<CommonData> mData;
    FolderAdapterSubBig mAdt_mainsubbig;
    ViewPager mPager_sub;
    EditText txt_gps;
    TextView txt_time;
    TextView txt_next;
    Button btn_close_previewhelp;
    /**
     * Index of the mData entry whose location text is currently in txt_gps; -1 means none is
     * loaded yet, so nothing is stored back on the next page change.
     */
    int prevIdx = -1;
    /**
     * Becomes true only when the help layer is closed, and the next button refuses to continue
     * until then.
     */
    boolean isRunPreview = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_preview);

        initUI();
    }

    private void initUI() {


        //종료하기
        FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
        // Goes through onBackPressed so the back arrow acts like the system back key: it first
        // leaves the preview layers, and only from the start screen leaves the activity.
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        // An empty slot 11 is treated as "show the date": every photo without a setting gets "Y"
        // before anything else reads it.
        if (App.getInstance().selectedData != null) {
            int len = App.getInstance().selectedData.size();
            for (int i = 0; i < len; i++) {
                if (App.getInstance().selectedData.get(i).getData(11).equals("")) {
                    App.getInstance().selectedData.get(i).setData(11, "Y");
                }
            }
        }

        txt_next = (TextView) findViewById(R.id.txt_next);
        FrameLayout lay_next = (FrameLayout) findViewById(R.id.lay_next);
        // Checks, in order: the preview has been run, the user is logged in, and the slot 4 values
        // of selectedData add up to App SIZE; each case opens a popup whose id is handled in
        // onActivityResult.
        lay_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!isRunPreview) {
                    makePopup(0, getResources().getString(R.string.warning_run_preview), getResources().getString(R.string.warning_run_preview_msg), getResources().getString(R.string.popup_ok), null);
                } else {
                    //로그인 처리
                    int sum = 0;
                    if (App.getInstance().selectedData != null) {
                        int len = App.getInstance().selectedData.size();
                        for (int i = 0; i < len; i++) {
                            // Slot 4 holds a count as text; with SIZE 20 and three photos holding
                            // "5", "5" and "10", sum is 20 and the confirm popup with id 2 is
                            // shown.
                            sum += Integer.parseInt(App.getInstance().selectedData.get(i).getData(4));
                        }
                    }
                    if (PreferData.getLoginIDX() != -1) {
                        if (App.getInstance().selectedData == null || sum != App.getInstance().SIZE) {
                            // The "%%DD" placeholder in the message is replaced by the required
                            // total, so the user sees how many are needed.
                            makePopup(1, getResources().getString(R.string.warning_set_photo_title2), getResources().getString(R.string.warning_set_photo_notfull).replace("%%DD", App.getInstance().SIZE + ""), getResources().getString(R.string.popup_ok), null);
                        } else {
                            makePopup(2, getResources().getString(R.string.warning_set_photo_title), getResources().getString(R.string.warning_set_photo), getResources().getString(R.string.popup_ok), getResources().getString(R.string.popup_cancel));
                        }
                    } else {
                        // getLoginIDX() of -1 takes this branch; popup id 100 is handled in
                        // onActivityResult, which saves the album as temporary data before opening
                        // the login screen.
                        makePopup(100, "걱정하지 마세요!", "로그인페이지로 이동합니다. 회원가입을 하지 않으셨다면 회원가입을 진행해 주세요.\n\n" +
                                "만드시던 앨범은 로그인 혹은 회원가입 후 계속 진행 됩니다.", "확인", null);
                    }
                    hideKeyboard();

                }
            }

        });


        //임시저장
        FrameLayout lay_tempsave = (FrameLayout) findViewById(R.id.lay_tempsave);
        // Stores SIZE with the temporary data so the saved selection can be reopened with the same
        // album size.
        lay_tempsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PreferData.setTempsize(App.getInstance().SIZE);
                App.getInstance().saveTempData(2);
                makePopup(0, "임시저장안내", "임시저장이 되었습니다.\n\n마카롱북 제작을 다 마치지 못한 경우 메인화면에서 '마카롱북 만들기'를 누르시면 임시 저장된 내용을 불러 올 수 있습니다. ", "확인", null);
            }
        });


        Button btn_dateshow = (Button) findViewById(R.id.btn_dateshow);
        // Sets slot 11 to "Y" on selectedData, not on mData, so the change shows only after the
        // preview is started again and copies it.
        btn_dateshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = App.getInstance().selectedData.size();
                for (int i = 0; i < len; i++) {
                    CommonData item = App.getInstance().selectedData.get(i);
                    item.setData(11, "Y");
                    App.getInstance().selectedData.set(i, item);
                }
                makePopup(0, "날짜표시안내", "선택한 사진 중 날짜 정보가 있는 경우 모두 보이게 됩니다.\n미리보기에서 확인 할 수 있습니다.", "확인", null);
            }
        });

        Button btn_datehide = (Button) findViewById(R.id.btn_datehide);
        btn_datehide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int len = App.getInstance().selectedData.size();
                for (int i = 0; i < len; i++) {
                    CommonData item = App.getInstance().selectedData.get(i);
                    item.setData(11, "N");
                    App.getInstance().selectedData.set(i, item);
                }
                makePopup(0, "날짜표시안내", "선택한 사진 중 날짜 정보가 있는 경우 모두 감추게 됩니다.\n미리보기에서 확인 할 수 있습니다.", "확인", null);
            }
        });

        txt_gps = (EditText) findViewById(R.id.txt_gps);
        txt_time = (TextView) findViewById(R.id.txt_time);

        // Toggles the date of the current page only; getData is then called with the same
        // position, so prevIdx equals pos and the location text being typed is kept.
        txt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mData != null && mData.size() != 0) {
                    int pos = mPager_sub.getCurrentItem();
                    CommonData item = mData.get(pos);
                    if (item.getData(11).equals("N")) {
                        item.setData(11, "Y");
                    } else {
                        item.setData(11, "N");
                    }
                    getData(pos);
                }
            }


        });

        Button btn_scale_photo = (Button) findViewById(R.id.btn_scale_original);
        // Works as a toggle: a non-empty slot 7 (a scaled or cropped file) is cleared so the
        // original shows again; otherwise a scaled copy is made.
        btn_scale_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final int position = mPager_sub.getCurrentItem();
                CommonData data = mData.get(position);
                if (data.getData(7).length() > 0) {
                    data.setData(7, "");
                    makePager();
                    // makePager resets the pager to page 0, so the page being edited is selected
                    // again.
                    mPager_sub.setCurrentItem(position);
                } else {
                    scaleImageToWidth(position);
                }
            }
        });

        Button btn_save = (Button) findViewById(R.id.btn_save);
        // setData first stores the text of the location field into the entry last loaded, so the
        // last edit is not lost before mData is copied.
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePopup(0, "편집 저장", "편집된 내용이 저장되었습니다.", "확인", null);
                setData(prevIdx);
                // Each entry is copied slot by slot into a new CommonData, so later edits to mData
                // do not reach selectedData until the next save.
                App.getInstance().selectedData = new ArrayList<>();
                int len = mData.size();
                for (int i = 0; i < len; i++) {
                    CommonData item = mData.get(i);
                    int len2 = item.size();
                    CommonData copy = new CommonData(len2);
                    for (int j = 0; j < len2; j++) {
                        copy.setData(j, item.getData(j));
                    }
                    App.getInstance().selectedData.add(copy);
                }


                // onBackPressed is called while the preview layer is visible, so it returns to the
                // start screen instead of leaving the activity.
                onBackPressed();
                hideKeyboard();
            }
        });

        Button btn_edit = (Button) findViewById(R.id.btn_edit);
        btn_edit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.getInstance(), CropActivity.class);
                // Passes the source path (slot 2), the stored offset (slot 9) and rotation flag
                // (slot 10); request code 999 brings the crop result back to onActivityResult.
                intent.putExtra("input", mData.get(mPager_sub.getCurrentItem()).getData(2));
                intent.putExtra("index", mPager_sub.getCurrentItem());
                intent.putExtra("position", mData.get(mPager_sub.getCurrentItem()).getData(9));
                intent.putExtra("rotate", mData.get(mPager_sub.getCurrentItem()).getData(10));
                startActivityForResult(intent, 999);
                hideKeyboard();
            }
        });


        btn_close_previewhelp = (Button) findViewById(R.id.btn_close_previewhelp);
        // Dismissing the help layer is the only place that enables the next button.
        btn_close_previewhelp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.lay_title).setVisibility(View.GONE);
                findViewById(R.id.lay_start).setVisibility(View.GONE);
                findViewById(R.id.lay_preview_help).setVisibility(View.GONE);
                findViewById(R.id.lay_preview).setVisibility(View.VISIBLE);
                Toast.makeText(App.getInstance(), "슬라이드 기능을 이용하여 좌우로 사진을 이동할 수 있습니다.", Toast.LENGTH_SHORT).show();
                isRunPreview = true;
            }
        });
        Button btn_preview = (Button) findViewById(R.id.btn_preview);
        // Rebuilds mData from selectedData each time, and resets prevIdx so getData(0) loads the
        // first location text without writing it into another entry.
        btn_preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mData = new ArrayList<>();
                prevIdx = -1;
                // With no selection there is nothing to preview, so the activity closes.
                if (App.getInstance().selectedData == null) {
                    finish();
                } else {
                    int len = App.getInstance().selectedData.size();
                    for (int i = 0; i < len; i++) {
                        CommonData item = App.getInstance().selectedData.get(i);
                        int len2 = item.size();
                        CommonData copy = new CommonData(len2);
                        for (int j = 0; j < len2; j++) {
                            copy.setData(j, item.getData(j));
                        }
                        mData.add(copy);
                    }


                    // getData runs before makePager; it does not use the pager, so it can fill the
                    // text fields first.
                    getData(0);
                    makePager();
                    hideKeyboard();
                    // These lines run after makePager, which shows the pager layer, and override
                    // it so the help layer appears on top first.
                    findViewById(R.id.lay_title).setVisibility(View.GONE);
                    findViewById(R.id.lay_start).setVisibility(View.GONE);
                    findViewById(R.id.lay_preview).setVisibility(View.GONE);
                    findViewById(R.id.lay_preview_help).setVisibility(View.VISIBLE);

                }
            }
        });

        Button btn_close = (Button) findViewById(R.id.btn_close);
        // Only asks; popup id 200, when confirmed, is handled in onActivityResult, which goes back
        // to the start screen without copying mData.
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                makePopup(200, "안내", "저장하지 않고 나가기를 누르셨습니다. 편집하신 내용이 있다면 모두 사라집니다. \n\n저장하지 않고 나가시겠습니까?", "확인", "취소");
            }
        });
    }

    /**
     * Makes a new adapter over the current mData each time, so a change to any entry's file or
     * offset shows after a call; callers reselect their page because this one starts at 0.
     */
    public void makePager() {
        findViewById(R.id.lay_title).setVisibility(View.GONE);
        findViewById(R.id.lay_start).setVisibility(View.GONE);
        findViewById(R.id.lay_preview).setVisibility(View.VISIBLE);
        findViewById(R.id.lay_preview_help).setVisibility(View.GONE);


        mPager_sub = (ViewPager) findViewById(R.id.mPager_sub);
        mAdt_mainsubbig = new FolderAdapterSubBig(this, mData);
        mAdt_mainsubbig.setExtend(true);
        mPager_sub.setAdapter(mAdt_mainsubbig);
        mPager_sub.setCurrentItem(0);

        mPager_sub.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Each page change goes through getData, which stores the location text of the
                // page left and loads that of the new page.
                getData(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Makes a 1200-pixel-wide copy of a photo whose shape is square or too far from the 1.2 to 1.8
     * side ratio, saves it as a new file and records it in slot 7.
     */
    public void scaleImageToWidth(int position) {
        // The string is built left to right, so position is appended as digits rather than added:
        // a product of 123 with position 4 gives "1234".
        String times = "" + System.currentTimeMillis() * System.currentTimeMillis() + position;
        // The long product of the two times can overflow to a negative value, and the minus sign
        // is stripped from the file name.
        times = times.replace("-", "");
        String filename = Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name) + "/" + times + Extra.croptype;
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        // Converts a 40 dp header to pixels; at density 2.0 this is 80 pixels.
        int headerHeightInPixel = (int) (getResources().getDisplayMetrics().density * 40.0F);


        int x = size.x;
        int y = size.y - headerHeightInPixel;

        String file = mData.get(position).getData(2);
        Debug.e("File : " + file);
        Bitmap bm = BitmapFactory.decodeFile(file);
        Debug.e("Original W/H before rotation: " + bm.getWidth() + " / " + bm.getHeight());

        Matrix matrix = new Matrix();

        // The matrix is left as identity, so the new bitmap has the same width and height as the
        // decoded one.
        bm = Bitmap.createBitmap(bm, 0, 0, bm.getWidth(), bm.getHeight(), matrix, true);

        int inWidth = bm.getWidth();
        int inHeight = bm.getHeight();

        Debug.e("Original W/H : " + inWidth + " / " + inHeight);

        // Ratios are kept as integer percent of the long side over the short side: 4000x3000 gives
        // 133 and is kept as is, while 1000x1000 (square) or 3000x1000 (300) is scaled.
        boolean needScale = false;
        if (inWidth == inHeight) {
            needScale = true;
        }
        if (inWidth > inHeight) {
            int scaleFactor = (inWidth * 100) / inHeight;
            if (scaleFactor < 120 || scaleFactor > 180) {
                needScale = true;
            }
        } else if (inWidth < inHeight) {
            int scaleFactor = (inHeight * 100) / inWidth;
            if (scaleFactor < 120 || scaleFactor > 180) {
                needScale = true;
            }
        }

        if (needScale) {
            int scaleWidth = 1200;
            // Height keeps the source ratio with integer division: 3000x1000 becomes 1200x400, and
            // a portrait 1000x3000 becomes 1200x3600.
            int scaleHeight = (inHeight * 1200) / inWidth;
            Debug.e("Scaled W/H : " + scaleWidth + " / " + scaleHeight);

            bm = Bitmap.createScaledBitmap(bm, scaleWidth, scaleHeight, false);
            try (FileOutputStream out = new FileOutputStream(new File(filename))) {
                // If the file cannot be written, the popup is shown and the method returns before
                // slot 7 is set, so the photo keeps its earlier state.
                bm.compress(Bitmap.CompressFormat.JPEG, 100, out);
            } catch (IOException e) {
                e.printStackTrace();
                makePopup(0, "저장 오류", "임시 파일 저장 중에 오류가 발생했습니다. 다시 시도해주세요.", "확인", null);
                return;
            }

            // The new file replaces any earlier scaled file in slot 7, and the offset is reset
            // because it referred to the image before scaling.
            CommonData cdata = mData.get(position);
            cdata.setData(7, filename); // 파일명
            cdata.setData(9, "0 0");    // offset
            mData.set(position, cdata);
            cdata.debug();

            makePager();
            mPager_sub.setCurrentItem(position);
        }
    }

    /**
     * Shows the date, location and page counter for entry pos; a negative pos or no mData does
     * nothing.
     */
    public void getData(int pos) {
        if (pos < 0) {
            return;
        }
        if (mData == null) {
            return;
        }

        TextView txt_info = (TextView) findViewById(R.id.txt_info);
        CommonData data = mData.get(pos);
        // The location text is reloaded only when the page changes, after the text of the page
        // left is kept in mData. Toggling the date on the same page calls getData again, and this
        // check keeps the user's unsaved edits in txt_gps.
        if (prevIdx != pos) {
            if (prevIdx >= 0)
                mData.get(prevIdx).setData(6, txt_gps.getText() + "");
            txt_gps.setText(data.getData(6));
            prevIdx = pos;
        }
        // Slot 11 "N" hides the date; any other value, including "Y", shows slot 5.
        if (data.getData(11).equals("N")) {
            txt_time.setText("");
        } else {
            txt_time.setText("  " + data.getData(5));
        }

        // The counter uses the size of selectedData, which matches mData as long as the two have
        // not been changed apart since the preview started.
        txt_info.setText("(" + (pos + 1) + "/" + App.getInstance().selectedData.size() + ")");
        txt_gps.clearFocus();
        hideKeyboard();
    }

    /**
     * Stores the text of the location field into entry pos and puts the entry back into mData.
     */
    public void setData(int pos) {
        CommonData data = mData.get(pos);
        data.setData(6, txt_gps.getText() + "");
        mData.set(mPager_sub.getCurrentItem(), data);
    }

    /**
     * Inside the preview, back returns to the start screen; from the start screen it opens
     * AlignActivity and closes this one.
     */
    @Override
    public void onBackPressed() {
        hideKeyboard();
        if (findViewById(R.id.lay_preview).getVisibility() == View.VISIBLE ||
                findViewById(R.id.lay_preview_help).getVisibility() == View.VISIBLE) {
            findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_start).setVisibility(View.VISIBLE);
            findViewById(R.id.lay_preview).setVisibility(View.GONE);
            findViewById(R.id.lay_preview_help).setVisibility(View.GONE);
        } else {

            Intent intent = new Intent(App.getInstance(), AlignActivity.class);
            startActivity(intent);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 2 matches the popup opened with id 2 by the next button; a result of 1
        // moves on to AddTitleActivity and closes this screen.
        if (requestCode == 2) {
            if (resultCode == 1) {
                Intent intent = new Intent(App.getInstance(), AddTitleActivity.class);
                startActivity(intent);


                finish();
            }
        } else if (requestCode == 999) {
            // Result 1 from the crop screen means the photo was edited; the new file name, offset
            // and rotation replace slots 7, 9 and 10 of the current page.
            if (resultCode == 1) { //편집됨
                int current = mPager_sub.getCurrentItem();
                if (data != null) {
                    String times = data.getStringExtra("times");
                    String pos = data.getStringExtra("position");
                    // The crop screen returns rotation as a boolean, while slot 10 keeps it as "Y"
                    // or "N".
                    boolean rotate = data.getBooleanExtra("rotate", false);
                    String srotate = "N";
                    if (rotate) {
                        srotate = "Y";
                    }
                    CommonData cdata = mData.get(current);
                    cdata.setData(7, times); // 파일명
                    cdata.setData(9, pos);   //offset
                    cdata.setData(10, srotate); //회전 (Y/N)
                    mData.set(current, cdata);
                    cdata.debug();
                }
                // The pager is rebuilt so the edited file shows, and the page that was edited is
                // selected again.
                makePager();
                mPager_sub.setCurrentItem(current);
            }
        } else if (requestCode == 100) {
            // The album is saved as temporary data before the login screen opens, so it can be
            // reloaded after logging in or signing up.
            if (resultCode == 1) {
                PreferData.setTempsize(App.getInstance().SIZE);
                App.getInstance().saveTempData(2);
                Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 200) {
            // Confirming the leave-without-saving popup returns to the start screen and leaves
            // selectedData as it was before the preview started.
            if (resultCode == 1) {
                findViewById(R.id.lay_title).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_start).setVisibility(View.VISIBLE);
                findViewById(R.id.lay_preview).setVisibility(View.GONE);
                findViewById(R.id.lay_preview_help).setVisibility(View.GONE);
                hideKeyboard();
            }
        }
    }


}
