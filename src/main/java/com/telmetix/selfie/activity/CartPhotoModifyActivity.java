/*
 * Lets the user view one cart photo, replace it with a gallery photo, adjust it and upload the
 * change. onCreate reads the photo's extras. Once storage permissions are granted, a background
 * thread downloads the photo, trims it, caches it as a JPEG and posts makePager to the UI thread.
 * Picking a gallery image (request 300) reads its EXIF date and place, prepares a 1200x1800 copy
 * and calls setBtnEvents to show the scale, edit and save buttons. Save hands one JSON object of
 * paths and texts to PhotoMaker and then to the ChangedimgUploader task, whose result code decides
 * whether the screen returns RESULT_OK and closes; modified_file_path, baseImgPath and rotate
 * carry state between these steps.
 */
package com.telmetix.selfie.activity;

import android.Manifest;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Base64;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Connector2;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.util.PhotoMaker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/***
 *
 * 하나의 사진 상세 보기.
 * 여기서 사진 에디팅 가능.
 *
 */
public class CartPhotoModifyActivity extends BaseActivity {
    /**
     * Request code for the storage permission prompt; onRequestPermissionsResult acts only on this
     * value.
     */
    private final int PERMISSION_REQ = 10000;
    ImageView imageView;
    Button modify_edit_btn, btn_scale_photo;
    Button btn_photo_select, btn_save, btn_close;
    /**
     * Set by startDownLoadThread; onBackPressed interrupts it before finishing.
     */
    Thread downLoadThread;
    /**
     * Created in onCreate on the UI thread, so runnables the download thread posts through it run
     * on the UI thread.
     */
    Handler mHandler;
    /**
     * Spinner shown before save, crop and gallery pick; onStop dismisses it, so it disappears
     * whenever another activity covers this one.
     */
    ProgressDialog progressDialog;


    /**
     * 사진 에디팅 전의 원 사진 또는 이전에 저장되어 있던 사진. (* 미리 다운로드 받아 cache/rainbowTemp에 저장해둠)
     */
    String originalPath;
    /**
     * 에디팅을 완료 했을때 저장될 사진.
     * 신규로 작업시 scaled 된 사진의 저장 파일명.
     * 에디팅하지 않고 저장할 경우 originalPath와 동일값.
     */
    String modified_file_path;
    /**
     * Downloaded photo after cropBitmap; it is written to originalPath and shown by makePager.
     */
    Bitmap originalBitmap;
    /**
     * Path of the photo picked from the gallery: null until request 300 succeeds, used in
     * preference to originalPath as crop input, and cleared after a successful upload.
     */
    String baseImgPath = null;

    String fileSrc;
    String albumIdx;
    /**
     * Shown as the denominator of the photo counter.
     */
    String tot_photo_count;
    /**
     * Forwarded unchanged to the save JSON and the upload request.
     */
    String photo_disp_no;

    /*
     * 장바구니 에서 전달 되어 오는 데이터.
     */
    String photoNo, albumDt, albumPhotoTitle;

    /**
     * EXIF capture time of the picked photo in dotted form, or empty when absent or of unexpected
     * length.
     */
    String date;
    /**
     * Locality and street name resolved from the picked photo's EXIF GPS tags, or empty.
     */
    String gps;

    /**
     * Editable title; its text is sent as photo_title on save.
     */
    EditText txt_gps;
    /**
     * Date text sent as album_date on save; tapping it toggles between empty and albumDt.
     */
    TextView txt_time;
    TextView photo_num;


    /**
     * Read only by deleteDir, together with listSize.
     */
    JSONArray photoList;
    int listSize;
    /**
     * Index supplied by the caller (0 when absent), returned in the result intent after a
     * successful save.
     */
    int position;
    /**
     * "Y" or "N" flag passed to CropActivity; updated from the crop result and reset to "N" after
     * each new gallery pick.
     */
    String rotate = "N";

    /**
     * Placeholder hidden once setBtnEvents shows the editing buttons.
     */
    View temp_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_photo_modify);

        Intent intent = getIntent();

        albumIdx = intent.getStringExtra("album_idx");
        photoNo = intent.getStringExtra("photo_no");
        albumDt = intent.getStringExtra("album_dt");
        albumPhotoTitle = intent.getStringExtra("album_photo_title");
        fileSrc = intent.getStringExtra("file_src");
        // Defaults to 0 when the caller sends no position.
        position = intent.getIntExtra("position", 0);
        tot_photo_count = intent.getStringExtra("tot_photo_count");
        photo_disp_no = intent.getStringExtra("photo_disp_no");

        mHandler = new Handler();
        progressDialog = makeLoadingAni();
        // permissionCheker may start the download thread before initUI runs, but the thread's
        // posted makePager waits in the UI queue until onCreate returns, so the views are bound by
        // then.
        permissionCheker();
        initUI();
    }

    /**
     * Builds a spinner dialog without showing it.
     */
    private ProgressDialog makeLoadingAni() {
        ProgressDialog progDailog = new ProgressDialog(this);
        progDailog.setMessage("Loading...");
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Back cannot dismiss it; only explicit dismiss calls and onStop hide it.
        progDailog.setCancelable(false);
        return progDailog;
    }

    /**
     * Asks for both storage permissions when either is denied; the download starts here only when
     * both are already granted, otherwise from onRequestPermissionsResult.
     */
    private void permissionCheker() {
        int writePermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);

        int readPermissionCheck = ContextCompat.checkSelfPermission(this,
                Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermissionCheck == PackageManager.PERMISSION_DENIED ||
                readPermissionCheck == PackageManager.PERMISSION_DENIED) {

            // permission 요청하는 부분
            ActivityCompat.requestPermissions(this, new String[] {
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE},
                    PERMISSION_REQ);
        } else {
            startDownLoadThread();
        }
    }

    @Override
    protected void onResume() {
        // Rebuilds the dialog only when the field is null.
        if(progressDialog == null){
            progressDialog = makeLoadingAni();
        }
        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ:
                // Indexes 0 and 1 follow the WRITE, READ order of the request array; both must be
                // granted to start the download.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) &&
                        (grantResults[1] == PackageManager.PERMISSION_GRANTED)){
                    startDownLoadThread();
                } else {
                    // Uses code 202, the value onActivityResult answers by calling onBackPressed.
                    makePopup(202, "안내", "권한요청이 거절되어 사진을 수정할 수 없습니다. ", "확인", null);
                }
                break;
        }
    }

    /**
     * Runs after a gallery photo is picked: shows the scale, save and edit buttons, hides the
     * placeholder and installs their listeners; getData at the end refreshes the date and title
     * fields from albumDt and albumPhotoTitle, which the caller has just replaced with the EXIF
     * values.
     */
    private void setBtnEvents(){
        btn_scale_photo.setVisibility(View.VISIBLE);
        btn_save.setVisibility(View.VISIBLE);
        modify_edit_btn.setVisibility(View.VISIBLE);
        temp_view.setVisibility(View.GONE);
        txt_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String time = ((TextView)view).getText().toString();
                // Non-empty text is cleared and empty text is restored from albumDt, so repeated
                // taps toggle the date on and off.
                if( time.equals("")==false && time!=null ) {
                    ((TextView)view).setText("");
                }else{
                    ((TextView)view).setText(albumDt);
                }

            }
        });
        btn_scale_photo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener exists only after the 300 branch has set baseImgPath, so the scale
                // works on the picked gallery file.
                scaleImageToWidth(baseImgPath);
            }
        });
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The spinner stays up until onPostExecute, which dismisses it on failure.
                progressDialog.show();
                JSONObject curObj = new JSONObject();
                try {
                    // With no scale or crop done, the downloaded cache file is uploaded as the
                    // modified image.
                    if (modified_file_path == null || modified_file_path.equals("")) {
                        modified_file_path = originalPath;
                    }
                    curObj.put("position", position);
                    curObj.put("album_idx", albumIdx);
                    curObj.put("photo_no", photoNo);
                    curObj.put("modified_file_path",  modified_file_path);
                    curObj.put("photo_title", txt_gps.getText().toString());
                    curObj.put("album_date", txt_time.getText().toString());
                    // target_path is originalPath; the uploader reads the bytes it sends from this
                    // path.
                    curObj.put("target_path", originalPath);
                    curObj.put("photo_disp_no", photo_disp_no);
                    PhotoMaker photoMaker = new PhotoMaker(curObj);
                    ChangedimgUploader changedimgUploader = new ChangedimgUploader();
                    // run is called directly, so it returns on the UI thread before the upload
                    // task starts with the same JSON object.
                    photoMaker.run();
                    changedimgUploader.execute(curObj);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        modify_edit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();

                Intent intent = new Intent(App.getInstance(), CropActivity.class);
                // originalPath is null when the download failed; an error popup replaces the crop
                // screen then.
                if( originalPath==null || originalPath.equals("") ){
                    makePopup(0, "편집 오류", "편집 할 사진을 찾을 수 없습니다.", "확인", null);
                }else{
                    // A picked gallery photo takes precedence over the downloaded one as crop
                    // input.
                    if( baseImgPath!=null && !baseImgPath.equals("")){
                        intent.putExtra("input",baseImgPath);
                    }else{
                        intent.putExtra("input",originalPath);
                    }
                    intent.putExtra("position","");
                    intent.putExtra("rotate", rotate);
                    // The crop result comes back to onActivityResult under 999.
                    startActivityForResult(intent, 999);
                    hideKeyboard();
                }
            }
        });
        getData();
    }

    /**
     * Runs the download off the UI thread: fetches fileSrc, trims it with cropBitmap, saves it
     * under the cache directory, records originalPath, then posts makePager.
     */
    private void startDownLoadThread(){
        downLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    File file;
                    // Concatenation turns a null fileSrc into the text "null" instead of throwing
                    // here.
                    String url = "" + fileSrc;
                    String tempFilePath = urlToFileFullPath(url);

                    // Creates the parent folder of the cache file; mkdir makes only that last
                    // level.
                    file = new File(tempFilePath.substring(0, tempFilePath.lastIndexOf("/")));
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    originalBitmap = ImgDownloadUrl(url);
                    // A failed download leaves originalBitmap null, and cropBitmap then throws, so
                    // that case ends in the catch below.
                    originalBitmap = cropBitmap(originalBitmap);
                    writeFile(originalBitmap, new File(tempFilePath));
                    // Assigned only after the file is written, so originalPath stays null if any
                    // earlier step fails.
                    originalPath = tempFilePath;

                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            makePager(originalBitmap);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // Thread.interrupted clears this thread's interrupt flag.
                    Thread.interrupted();
                    // Without the photo the buttons still close the screen and pick another one.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            makePager(null);
                        }
                    });
                }
            }
        });
        downLoadThread.start();
    }

    /**
     * Binds the views and fills the counter, e.g. photo_no 3 and tot_photo_count 12 give "(3/12)";
     * getData then copies the cart date and title into the fields.
     */
    private void initUI() {
        photo_num = (TextView) findViewById(R.id.photo_num);
        photo_num.setText("("+photoNo+"/"+tot_photo_count+")");
        txt_gps = (EditText) findViewById(R.id.modify_txt_gps);
        txt_time = (TextView) findViewById(R.id.modify_txt_time);
        btn_photo_select = (Button) findViewById(R.id.modify_photo_select);
        btn_scale_photo = (Button) findViewById(R.id.btn_scale_one_by_one);
        btn_save = (Button) findViewById(R.id.modify_save_btn);
        modify_edit_btn = (Button) findViewById(R.id.modify_edit_btn);
        btn_close = (Button) findViewById(R.id.modify_close_btn);
        temp_view = findViewById(R.id.temp_view);
        getData();
    }

    /**
     * Shows the bitmap (nothing for null) and installs the select and close listeners, which exist
     * only from here on, once the download thread has finished either way.
     */
    public void makePager(Bitmap bitmap) {
        imageView = (ImageView) findViewById(R.id.modify_photo);
        imageView.setImageBitmap(bitmap);
        btn_photo_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                // Local images only; the chosen item is handled in onActivityResult under 300.
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                startActivityForResult(intent, 300);
            }
        });
        btn_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Keeps a full-width band that starts 210/2010 of the height down and is 1800/2010 of it tall,
     * dropping the top strip. For a 2010-pixel-high image that is rows 210 to 2009; integer
     * division can leave a row at the bottom for other heights.
     */
    private Bitmap cropBitmap(Bitmap bitmap) {
        Bitmap result = null;
        result = Bitmap.createBitmap(bitmap, 0,
                bitmap.getHeight() * 210 / 2010,
                bitmap.getWidth(),
                bitmap.getHeight() * 1800 / 2010);

        // createBitmap may hand back the source itself, so the source is recycled only when a new
        // bitmap was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Opens the URL with HttpURLConnection and decodes the response into a bitmap. Errors while
     * connecting or decoding are logged and give null; only an IOException from closing the stream
     * leaves as an exception.
     */
    private Bitmap ImgDownloadUrl(String imgUrl) throws IOException {
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;

        Bitmap bitmap = null;
        try {
            URL url = new URL(imgUrl);

// Creating an http connection to communcate with url
            urlConnection = (HttpURLConnection) url.openConnection();

// Connecting to url
            urlConnection.connect();

// Reading data from url
            iStream = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(iStream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return bitmap;

    }

    /**
     * Keeps everything from the URL's last slash: a URL ending in /a/b.jpg maps to the cache
     * directory plus "/rainbowTemp/b.jpg". URLs with the same file name share one cache file.
     */
    private String urlToFileFullPath(String _url) {
        return getApplicationContext().getCacheDir().getAbsolutePath() + "/rainbowTemp" + _url.substring(_url.lastIndexOf("/"), _url.length());
    }

    /**
     * Deletes the file at target_path for the first listSize entries of photoList; a JSON error on
     * one entry is logged and the loop continues.
     */
    private void deleteDir() {
        for (int i = 0; i < listSize; i++) {
            try {
                JSONObject obj = (JSONObject) photoList.get(i);
                File file = new File(obj.getString("target_path"));
                file.delete();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Overwrites the file with a quality-100 JPEG of bmp; write errors are logged and close errors
     * ignored.
     */
    private void writeFile(Bitmap bmp, File file) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file, false);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (Exception e) {
            }
        }
    }

    /**
     * Prepares a picked gallery photo: Extra.makeSquareBitmap output at 1200, turned when wider
     * than tall, cropped and scaled to 1200x1800, written to the app folder on external storage
     * and recorded as modified_file_path.
     */
    private Bitmap initImage(String initImgPath) {
        // Squaring the milliseconds overflows long and can go negative, so "-" is removed to keep
        // the name free of a sign; the trailing "0" differs from the names scaleImageToWidth
        // builds the same way.
        String times = System.currentTimeMillis() * System.currentTimeMillis() + "0";
        times = times.replace("-", "");
        String filename = Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name) + "/" + times + Extra.croptype;
        int degrees = 0;

        Bitmap bitmap = Extra.makeSquareBitmap(initImgPath, 1200, true);

        try {
            int orientation = new ExifInterface(initImgPath).getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // Only ROTATE_270 sets degrees to 1; every other orientation, and a failed EXIF read,
            // leaves 0.
            if (orientation != -1) {

                switch (orientation) {

                    case ExifInterface.ORIENTATION_ROTATE_90:
                        degrees = 0;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_180:
                        degrees = 0;
                        break;

                    case ExifInterface.ORIENTATION_ROTATE_270:
                        degrees = 1;
                        break;
                }
            }

            Debug.e("orientation : " + orientation);
            Debug.e("degrees : " + degrees);

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only landscape bitmaps are turned, 270 degrees when degrees is 1 and 90 otherwise,
        // giving portrait before the thumbnail step.
        if (bitmap.getWidth() > bitmap.getHeight()) {//회전이 필요한 사진은
            Matrix matrix = new Matrix();
            if (degrees == 1) {
                matrix.postRotate(270);
            } else {
                matrix.postRotate(90);
            }
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }

        // extractThumbnail center-crops to the 2:3 ratio and scales to exactly 1200x1800.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 1200, 1800);
        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(filename)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Save uploads this file unless a later crop or scale replaces the path.
        modified_file_path = filename;
        return bitmap;
    }

    /**
     *
     * @param baseImgPath 조정할 원본 사진 경로
     *
     * [상세보기 사진 크기 조정]
     * 정사각형이거나 가로세로 비율이 120%~180% 범위를 벗어나면 가로 1200으로 조정.
     */
    public void scaleImageToWidth(String baseImgPath) {
        // Same overflow-and-strip naming as initImage, without the trailing "0".
        String times = System.currentTimeMillis() * System.currentTimeMillis()+"";
        times = times.replace("-", "");
        String filename = Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name) + "/" + times + Extra.croptype;

        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);

        Bitmap originalBitmap = BitmapFactory.decodeFile(baseImgPath);
        Debug.e("Original W/H before rotation: "+originalBitmap.getWidth()+" / "+originalBitmap.getHeight());
        Matrix matrix = new Matrix();

        // The identity matrix keeps width and height unchanged.
        originalBitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);
        int  inWidth = originalBitmap.getWidth();
        int  inHeight = originalBitmap.getHeight();
        int  outWidth;
        int  outHeight;
        boolean scale = false;
        Debug.e("Original W/H : "+inWidth+" / "+inHeight);
        // The ratio is the longer side over the shorter in percent with integer division:
        // 4000x3000 gives 133, inside 120..180, so nothing changes; a square or 4000x2000 (200) is
        // scaled.
        if(inWidth == inHeight){
            scale = true;
        }
        if(inWidth > inHeight){
            int widthRatio = (inWidth*100)/inHeight;
            if(widthRatio<120 || widthRatio>180){
                scale = true;
            }
        }
        if(inWidth < inHeight){
            int heightRatio = (inHeight*100)/inWidth;
            if(heightRatio<120 || heightRatio>180){
                scale = true;
            }
        }
        if(scale){
            outWidth = 1200;
            // Height keeps the aspect ratio: 4000x2000 becomes 1200x600.
            outHeight = (inHeight*outWidth)/inWidth;
            Debug.e("Scaled W/H : "+outWidth+" / "+outHeight);
            Bitmap resizedBitmap = Bitmap.createScaledBitmap(originalBitmap, outWidth, outHeight, false);

            try {
                resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(filename)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                makePopup(0, "저장 오류", "임시 파일 저장 중에 오류가 발생했습니다. 다시 시도해주세요.", "확인", null);
                // Returns before modified_file_path changes, so save still uses the previous file.
                return;
            }
            modified_file_path = filename;
            // Only the preview and modified_file_path change; baseImgPath still names the unscaled
            // gallery file, which the edit button crops from.
            imageView.setImageBitmap(resizedBitmap);
        }
    }

    /** 장바구니에서 전달 된 데이터를가져오는 메쏘드.
     *  글쓰기 박스. 와 시간데이터 처리용.
     */
    public void getData() {
        // Called from initUI and setBtnEvents, so the fields show the cart values first and the
        // EXIF values after a gallery pick.
        txt_time.setText(albumDt);
        txt_gps.setText(albumPhotoTitle);
        txt_gps.clearFocus();
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        // finish runs whether or not the thread was interrupted.
        if (downLoadThread != null && !downLoadThread.isInterrupted()) {
            downLoadThread.interrupt();
        }
        finish();
    }

    @Override
    protected void onStop() {
       // Hides the spinner whenever another screen, such as the crop or gallery picker, covers
       // this one.
       if(progressDialog != null){
           progressDialog.dismiss();
       }
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // resultCode 1 is the crop screen's success value; its output path arrives in the "times"
        // extra and becomes modified_file_path and the preview.
        if (requestCode == 999) {
            if (resultCode == 1) {
                if (data != null) {

                    // 회전 여부 기록
                    if(data.getBooleanExtra("rotate", false)){
                        rotate = "Y";
                    } else {
                        rotate = "N";
                    }

                    String filePath = data.getStringExtra("times");

                    modified_file_path = filePath;

                    Bitmap newImage = BitmapFactory.decodeFile(filePath);
                    imageView.setImageBitmap(newImage);
                }
            } else if (data != null) {
                // A cancelled crop hands back the rotate string it was given.
                rotate = data.getStringExtra("rotate");
            }
        } else if (requestCode == 100){
            if(resultCode == 1){
                // Marks temp data with 2 and opens LoginActivity.
                App.getInstance().saveTempData(2);
                Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                startActivity(intent);
            }
        } else if (requestCode == 200){
            if(resultCode == 1){
                hideKeyboard();
                finish();
            }
        }else if(requestCode == 202){
            // 202 is the code given to the permission-refusal popup; any result for it leaves the
            // screen.
            onBackPressed();
        }else if (requestCode == 300 && resultCode == RESULT_OK) {
            // The DATA column yields a file-system path for the chosen content.
            Cursor c = getContentResolver().query(data.getData(), null, null, null, null);
            int column = c.getColumnIndex(MediaStore.MediaColumns.DATA);
            // A provider that names no file for the photo leaves nothing to read it from.
            String path = c.moveToNext() && column != -1 ? c.getString(column) : null;
            c.close();
            if (path == null) {
                makePopup(0, "사진 선택", "선택하신 사진을 불러올 수 없습니다.", "확인", null);
                return;
            }
            Uri uri = Uri.fromFile(new File(path));
            // Going through Uri.fromFile gives back the path of that file.
            baseImgPath = uri.getPath();

            /**  사진의 EXIF 촬영 날짜 / 위치 정보 읽기   */
            ExifInterface exif = null;
            try {
                // A failed EXIF read leaves exif null, and date and GPS then fall back to empty.
                exif = new ExifInterface(baseImgPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            date = exif == null ? null : exif.getAttribute(ExifInterface.TAG_DATETIME);
            // An EXIF datetime is 19 characters, date and time separated by colons; the date part
            // gets dots instead of colons and the seconds are dropped, leaving 16 characters. Any
            // other length gives an empty date.
            if(date!=null && date.length()==19) {
                String date2 = date.substring(0, 10);
                date = date2.replace(":", ".") + date.substring(10, 16);
            }else{ date = ""; }

            gps = "";
            Geocoder gcd = new Geocoder(App.getInstance(), Locale.getDefault());
            String slati, slong;

            // Latitude and longitude come as rational degree, minute, second strings, parsed by
            // convertToDegree.
            slati= exif == null ? null : exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
            slong= exif == null ? null : exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);
            Float flati=convertToDegree(slati);
            Float flong=convertToDegree(slong);
            if(flati!=null && flong!=null) {
                List<Address> addresses = null;
                try {
                    // Asks for at most one address; an IOException leaves addresses null and gps
                    // empty.
                    addresses = gcd.getFromLocation(flati, flong, 1);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (addresses != null && addresses.size() > 0) {
                    String stemp;
                    // gps is locality, a space, then thoroughfare, each empty when missing, so it
                    // can be a lone space.
                    stemp = addresses.get(0).getLocality();
                    if(stemp==null){stemp="";}
                    gps = stemp;
                    stemp = addresses.get(0).getThoroughfare();
                    if(stemp==null){stemp="";}
                    gps += " " + stemp;
                    Debug.e(gps);
                }
            }
            // initImage also points modified_file_path at its 1200x1800 file.
            Bitmap newImage = initImage(baseImgPath);
            imageView.setImageBitmap(newImage);
            // These replace the cart values before setBtnEvents calls getData, so the fields show
            // the photo's own date and place.
            albumDt = date;
            albumPhotoTitle = gps;

            setBtnEvents();
            // A new photo starts unrotated for the next crop.
            rotate = "N";
        }
    }


    /**
     * Parses three rationals, e.g. "10/1,30/1,1800/100" gives 10 + 30/60 + 18/3600 = 10.505. Null
     * or blank input, a missing part or any parse error returns null, which makes the caller skip
     * geocoding.
     */
    private Float convertToDegree(String stringDMS) {
        if(stringDMS == null || stringDMS.trim().length()==0 ){return null;}
        Float result = null;
        try {
            // Limit 3 puts any further commas into the third part, which then fails to parse.
            String[] DMS = stringDMS.split(",", 3);

            String[] stringD = DMS[0].split("/", 2);
            Double D0 = new Double(stringD[0]);
            Double D1 = new Double(stringD[1]);
            Double FloatD = D0 / D1;

            String[] stringM = DMS[1].split("/", 2);
            Double M0 = new Double(stringM[0]);
            Double M1 = new Double(stringM[1]);
            Double FloatM = M0 / M1;

            String[] stringS = DMS[2].split("/", 2);
            Double S0 = new Double(stringS[0]);
            Double S1 = new Double(stringS[1]);
            Double FloatS = S0 / S1;

            result = new Float(FloatD + (FloatM / 60) + (FloatS / 3600));
        }catch(Exception e){e.printStackTrace();}

        return result;

    }


    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        if (data.getCode() == 2310) {
            permissionCheker();
            initUI();
        }
    }

    /***
     * 앨범 사진 수정 내역 업로드 + 전송( 썸네일 + 대표이미지 )
     */
    public class ChangedimgUploader extends AsyncTask<JSONObject, String, String> {
        /**
         * Copied from the JSON in doInBackground so onPostExecute can return position, title and
         * date to the caller.
         */
        int position = -1;
        String filePath = null;
        String albm_photo_title = null;
        String albm_dt = null;
        String album_idx = null;
        String photo_no = null;
        String photo_disp_no = null;
        JSONObject photoObj = null;

        @Override
        protected String doInBackground(JSONObject... params) {
            Debug.e("upload run " + App.getInstance().uploadIndex);
            try {
                photoObj = params[0];
                // A missing key stops the copying there and the later fields keep their null
                // defaults.
                position = (int)photoObj.get("position");
                filePath = photoObj.get("target_path").toString();
                albm_photo_title = photoObj.get("photo_title").toString();
                albm_dt = photoObj.get("album_date").toString();
                album_idx = photoObj.get("album_idx").toString();
                photo_no = photoObj.get("photo_no").toString();
                photo_disp_no = photoObj.get("photo_disp_no").toString();
            } catch (Exception e){
                e.printStackTrace();
            }

            String result;
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();

            // A null bitmap from Extra.photoMaker ends the task with "fail".
            Bitmap bitmap = Extra.photoMaker(photoObj);
            File file = new File(filePath);

            Debug.e("file.len : "+file.length());
            if (bitmap == null){
                result = "fail";
            } else {

                try {
                    // The large image is the raw bytes of target_path; only when reading that file
                    // fails is bitmap compressed into stream instead.
                    InputStream inputStream = new FileInputStream(file);
                    byte[] buffer = new byte[8192];
                    int bytesRead;
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    while ((bytesRead = inputStream.read(buffer)) != -1) {
                        bos.write(buffer, 0, bytesRead);
                    }
                    // stream is replaced only after the whole file is read; closing a
                    // ByteArrayOutputStream has no effect, so its bytes stay usable.
                    stream = bos;
                    bos.close();
                    inputStream.close();
                } catch (Exception e){
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    e.printStackTrace();
                }

                // An empty stream, such as from a zero-length file, ends with "fail".
                if ((stream.size() > 0)) {
                    Debug.e("uploader run stream size : "+stream.size());
                    // The thumbnail is the square 200 version of bitmap, compressed into stream2.
                    Bitmap bitmap2 = Extra.makeSquareBitmap(bitmap, 200);
                    bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream2);

                    byte[] big = stream.toByteArray();
                    byte[] small = stream2.toByteArray();

                    // Both JPEGs go into one array, large first; file_length gives their sizes,
                    // e.g. "350000|12000" means bytes 0 to 349999 are the large image and the next
                    // 12000 the thumbnail.
                    App.tempByte = addByte(big, small);

                    if (App.tempByte != null) {
                        int user_idx = PreferData.getLoginIDX();
                        String data = "";

                        Log.d("tempByte Size : ", App.tempByte.length+"");
                        String enc_albm_dt = "";
                        String enc_photo_title = "";

                        try {
                            // Date and title are Base64-encoded with flag 0 from the
                            // platform-default charset, then URL-encoded for the query string;
                            // they stay empty if encoding fails.
                            enc_albm_dt = URLEncoder.encode(Base64.encodeToString(albm_dt.getBytes(), 0), "UTF-8");
                            enc_photo_title = URLEncoder.encode(Base64.encodeToString(albm_photo_title.getBytes(), 0), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // Names and values below pair up by index, so both arrays must keep the
                        // same length and order.
                        String[] parameter = {
                                "req_type",
                                "user_idx",
                                "album_idx",
                                "photo_no",
                                "file_count",
                                "file_type",
                                "file_length",
                                "albm_dt",
                                "albm_photo_title",
                                "photo_disp_no"
                        };

                        String[] value = {
                                "ALBUM_PHOTO_CHG",
                                user_idx+"",
                                album_idx,
                                photo_no,
                                "2",
                                "jpg|jpg",
                                stream.size()+"|"+stream2.size(),
                                enc_albm_dt,
                                enc_photo_title,
                                photo_disp_no
                        };

                        StringBuffer sb = new StringBuffer();
                        int len = parameter.length;

                        // Joins pairs as name=value separated by &; values other than the date and
                        // title go in without encoding.
                        for (int i = 0; i < len; i++) {
                            if (i != 0) {
                                sb.append("&");
                            }
                            sb.append(parameter[i] + "=" + value[i]);
                        }

                        NetData netData = new NetData();
                        // Request code 2120 with the query string as data and no pairs; the image
                        // bytes sit in App.tempByte.
                        netData.setCode(2120);
                        netData.setData(sb.toString());
                        netData.setPair(null);

                        Debug.e(netData.getData());

                        Connector2 connector = new Connector2(netData);
                        JSONObject jobj = connector.getObj();
                        // With no response null is returned, which onPostExecute reports as a
                        // failure.
                        if (jobj == null) {
                            return null;
                        } else {
                            Debug.e(jobj.toString());
                            try {
                                // rcode becomes the result; when it is missing the result stays
                                // empty and onPostExecute reports a failure.
                                data = jobj.getString("rcode");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            result = data;
                        }
                    } else {
                        result = "fail";
                    }

                } else {
                    result = "fail";
                }
            }
            return result;
        }

        /**
         * A result other than "0000" is reported as a failure and the screen stays. Otherwise it
         * returns position, title and date to the caller with RESULT_OK and closes the screen.
         */
        @Override
        protected void onPostExecute(String s) {
            if (!"0000".equals(s)) {
                progressDialog.dismiss();
                makePopup(0, "편집 저장", "저장에 실패하였습니다. \n잠시후 다시 시도해 주세요.", "확인", null);
                return;
            }
            // Clears the gallery path so it no longer serves as crop input before the screen
            // closes.
            baseImgPath = null;
            makePopup(0, "편집 저장", "편집된 내용이 저장되었습니다.", "확인", null);
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("photo_title", albm_photo_title);
            intent.putExtra("album_date", albm_dt);
            setResult(RESULT_OK, intent);
            progressDialog.show();
            finish();
            super.onPostExecute(s);
        }

        /**
         * Concatenates first then second, e.g. 3 and 2 bytes give a 5-byte array with second
         * starting at index 3.
         */
        private byte[] addByte(byte[] first, byte[] second) {
            final int len = first.length + second.length;
            byte[] all = new byte[len];
            System.arraycopy(first, 0, all, 0, first.length);
            System.arraycopy(second, 0, all, first.length, second.length);
            return all;
        }
    }

}
