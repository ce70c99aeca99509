/*
 * Lets the user replace or edit one photo of an order album and upload the change. onCreate reads
 * the photo's identifiers from the launching intent. For status "240001" it first sends a
 * change-check request, and setup continues only when onReceiveData gets the reply with code 2310.
 * The download thread fetches the current image, crops it, caches it and posts makePager to the UI
 * thread. A gallery pick (request 300) reads EXIF date and location and enables the edit buttons,
 * and CropActivity results (request 999) replace modified_file_path. Save hands a JSON description
 * to PhotoMaker and then to OrdChangedimgUploader, which returns the title and date to the caller
 * when the upload succeeds.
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
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.MultiData;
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

import org.json.JSONException;
import org.json.JSONObject;

public class OrderPhotoModifyActivity extends BaseActivity {

    /**
     * Request code for the storage permission request; onRequestPermissionsResult matches on it.
     */
    private final int PERMISSION_REQ = 10000;

    TextView photo_num, txt_time;
    EditText txt_gps;
    ImageView imageView;
    Button btn_photo_select, modify_edit_btn;
    Button btn_scale_photo;
    Button btn_save;
    Button btn_close;
    View temp_view;
    ProgressDialog progressDialog;
    Handler mHandler;
    Bitmap originalBitmap;
    /**
     * albumDt and albumPhotoTitle start as the intent's values and are overwritten by a gallery
     * pick; getData copies them into the date and title fields.
     */
    String date, gps, albumIdx, photoNo, albumDt, albumPhotoTitle, fileSrc, orderIdx, checkInnum, status_cd, tot_photo_count;
    /**
     * originalPath is the cached, cropped download and stays null until the download succeeds.
     * modified_file_path is the latest edited file, and save falls back to originalPath when it is
     * empty.
     */
    String originalPath, modified_file_path;
    /**
     * baseImgPath is the picked gallery photo, null until a pick and reset after a successful
     * save. rotate holds "Y" or "N" and travels to and from CropActivity.
     */
    String baseImgPath = null, rotate = "N";

    Thread downLoadThread;
    int position;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_photo_modify);

        Intent intent = getIntent();
        albumIdx = intent.getStringExtra("album_idx");
        photoNo = intent.getStringExtra("photo_no");
        albumDt = intent.getStringExtra("album_dt");
        albumPhotoTitle = intent.getStringExtra("album_photo_title");
        fileSrc = intent.getStringExtra("file_src");
        // Defaults to -1 when absent and is echoed back in the result intent after a successful
        // save.
        position = intent.getIntExtra("position", -1);
        orderIdx = intent.getStringExtra("order_idx");
        checkInnum = intent.getStringExtra("check_innum");
        status_cd = intent.getStringExtra("status_cd");
        tot_photo_count = intent.getStringExtra("tot_photo_count");
        // Created on the main thread, so runnables posted from the download thread run on the UI
        // thread.
        mHandler = new Handler();


        // In this branch progressDialog is not built here; onResume, which runs after onCreate,
        // creates it.
        if(status_cd.equals("240001")) {
            changeChecker();
        }else {
            progressDialog = makeLoadingAni();
            permissionCheker();
            initUI();
        }
    }

    /**
     * The dialog can't be cancelled by the user, so it only disappears through dismiss in onStop
     * or in the uploader's result handling.
     */
    private ProgressDialog makeLoadingAni() {
        ProgressDialog progDailog = new ProgressDialog(this);
        progDailog.setMessage("Loading...");
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progDailog.setCancelable(false);

        return progDailog;
    }

    /**
     * The array order is the request's field order. Code 2310 routes the reply to onReceiveData,
     * which runs the setup that onCreate skipped.
     */
    private void changeChecker(){
        String[] temp = {
                "ORDER_PHOTO_CHG_CHECK",
                albumIdx,
                orderIdx,
                photoNo,
                checkInnum,
                PreferData.getLoginIDX()+""
        };

        MultiData mData = new MultiData(temp.length);
        mData.setCode(2310);
        mData.setActivity(OrderPhotoModifyActivity.this);
        mData.setData(temp);

        App.getInstance().addNet(mData);
    }

    /**
     * Both permissions are requested together if either is denied; when both are already granted
     * the download starts at once.
     */
    private void permissionCheker() {
        int writePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

        if (writePermissionCheck == PackageManager.PERMISSION_DENIED || readPermissionCheck == PackageManager.PERMISSION_DENIED) {
            String[] permissions = new String[2];
            permissions[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            permissions[1] = Manifest.permission.READ_EXTERNAL_STORAGE;
            ActivityCompat.requestPermissions(this, permissions, PERMISSION_REQ);
        } else {
            startDownLoadThread();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQ: {
                // grantResults follows the order of the requested array, write first and read
                // second. On denial, popup code 202 matches the case in onActivityResult that
                // calls onBackPressed.
                if ((grantResults[0] == PackageManager.PERMISSION_GRANTED) && (grantResults[1] == PackageManager.PERMISSION_GRANTED)) {
                    startDownLoadThread();
                } else {
                    makePopup(202, "안내", "권한요청이 거절되어 사진을 수정할 수 없습니다. ", "확인", null);
                }
            }
            break;
        }
    }

    @Override
    protected void onResume() {
        // Covers the status "240001" path, where onCreate does not build the dialog.
        if (progressDialog == null) {
            progressDialog = makeLoadingAni();
        }
        super.onResume();
    }

    /**
     * Runs only after a gallery pick (case 300), so the scale, save and edit buttons stay hidden
     * until a new photo exists, and temp_view is hidden at the same time.
     */
    private void setBtnEvents() {
        btn_scale_photo.setVisibility(View.VISIBLE);
        btn_save.setVisibility(View.VISIBLE);
        modify_edit_btn.setVisibility(View.VISIBLE);
        temp_view.setVisibility(View.GONE);
        txt_time.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the date toggles it between empty and albumDt, so the user can leave the
                // date out or bring it back.
                String time = ((TextView)v).getText().toString();
                if(time.equals("") || time == null) {
                    ((TextView)v).setText(albumDt);
                }else {
                    ((TextView)v).setText("");
                }
            }
        });

        //1:1사진으로 자르기 버튼 클릭
        btn_scale_photo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scaling works on the picked gallery photo; without one the user only gets a
                // notice.
                if (baseImgPath != "" && baseImgPath != null) scaleImageToWidth(baseImgPath);
                else {
                    Toast.makeText(getApplicationContext(), "먼저 1:1사진으로 바꿔 주세요.", Toast.LENGTH_LONG).show();
                }
            }
        });

        btn_save.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog stays up until the uploader's onPostExecute dismisses it.
                progressDialog.show();

                JSONObject curObj = null;
                try {
                    curObj = new JSONObject();
                    // If neither crop nor scale produced a file, the downloaded image's path is
                    // sent as the modified path.
                    if (modified_file_path == null || modified_file_path.equals("") ) {
                        modified_file_path = originalPath;
                    }
                    curObj.put("album_idx", albumIdx);
                    curObj.put("order_idx", orderIdx);
                    curObj.put("photo_no", photoNo);
                    curObj.put("check_innum", checkInnum);
                    curObj.put("modified_file_path", modified_file_path);
                    curObj.put("photo_title", txt_gps.getText().toString());
                    curObj.put("album_date", txt_time.getText().toString());
                    // target_path is the file whose bytes the uploader sends. photoMaker.run is
                    // called directly on this thread, so it finishes before the uploader starts.
                    curObj.put("target_path", originalPath);
                    PhotoMaker photoMaker = new PhotoMaker(curObj);
                    OrdChangedimgUploader changedimgUploader = new OrdChangedimgUploader();
                    photoMaker.run();
                    changedimgUploader.execute(curObj);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

        modify_edit_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                Intent intent = new Intent(App.getInstance(), CropActivity.class);
                if (originalPath == null || originalPath.equals("")) {
                    makePopup(0, "편집 오류", "편집 할 사진을 찾을 수 없습니다.", "확인", null);
                }else {
                    // The crop screen edits the gallery photo if one was picked, otherwise the
                    // downloaded original.
                    if (baseImgPath != null && !baseImgPath.equals("")) {
                        intent.putExtra("input", baseImgPath);
                    } else {
                        intent.putExtra("input", originalPath);
                    }
                    intent.putExtra("position", "");
                    intent.putExtra("rotate", rotate);
                    // The result arrives in onActivityResult under 999.
                    OrderPhotoModifyActivity.this.startActivityForResult(intent, 999);
                    hideKeyboard();
                }
            }
        });
        // Refreshes the fields from albumDt and albumPhotoTitle, which case 300 has just set from
        // the photo's EXIF.
        getData();

    }

    private void startDownLoadThread() {
        downLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String url = "" + fileSrc;
                    // The cache file is named after the URL's last path segment.
                    String tempFilePath = urlToFileFullPath(url);
                    // Only the last directory is created with mkdir; its parent is the app cache
                    // directory.
                    File dir = new File(tempFilePath.substring(0, tempFilePath.lastIndexOf("/")));
                    if (!dir.exists()) dir.mkdir();
                    // A failed download yields a null bitmap. cropBitmap then throws, and the
                    // catch path shows an empty image.
                    originalBitmap = ImgDownloadUrl(url);
                    originalBitmap = cropBitmap(originalBitmap);
                    writeFile(originalBitmap, new File(tempFilePath));
                    // Set only after the write, so the edit button finds a path only once the
                    // download has got this far.
                    originalPath = tempFilePath;
                    // View changes must run on the UI thread, hence the post through mHandler.
                    mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            makePager(originalBitmap);
                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();
                    // Any failure leaves originalPath null. The edit button then reports that no
                    // photo can be found. Without the photo the buttons still close the screen
                    // and pick another one.
                    Thread.interrupted();
                    // Still wires the select and close buttons, so the screen stays usable without
                    // the old photo.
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

    private void initUI() {
        photo_num = (TextView) findViewById(R.id.photo_num);
        // Shows the position as, for example, "(3/20)" for photo 3 of 20.
        photo_num.setText("("+photoNo + "/" + tot_photo_count+")");

        txt_gps = (EditText) findViewById(R.id.modify_txt_gps);
        txt_time = (TextView) findViewById(R.id.modify_txt_time);

        btn_photo_select = (Button) findViewById(R.id.modify_photo_select);

        btn_scale_photo = (Button) findViewById(R.id.btn_scale_one_by_one);

        btn_save = (Button) findViewById(R.id.modify_save_btn);
        modify_edit_btn = (Button) findViewById(R.id.modify_edit_btn);

        btn_close = (Button) findViewById(R.id.modify_close_btn);

        temp_view = (View) findViewById(R.id.temp_view);
        // Fills the date and title fields with the intent's values.
        getData();
    }

    /**
     * Binds the image view and the select and close buttons. These only work once the download
     * has ended, because this runs from the download thread's posted callback.
     */
    public void makePager(Bitmap bitmap) {

        imageView = (ImageView) findViewById(R.id.modify_photo);

        imageView.setImageBitmap(bitmap);

        btn_photo_select.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                progressDialog.show();
                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.setType("image/*");
                intent.putExtra(Intent.EXTRA_LOCAL_ONLY, true);
                // The picked content URI comes back in onActivityResult under 300.
                startActivityForResult(intent, 300);
            }
        });

        btn_close.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    private Bitmap cropBitmap(Bitmap bitmap) {
        // Drops the top 210/2010 of the height and keeps the next 1800/2010. For height 1000 this
        // gives y = 104 and height 895, which leaves one bottom row.
        Bitmap result = Bitmap.createBitmap(bitmap, 0, (bitmap.getHeight() * 210) / 2010, bitmap.getWidth(), bitmap.getHeight() * 1800 / 2010);
        // createBitmap can return the source itself; the source is recycled only when a new bitmap
        // was made.
        if (result != bitmap) {
            bitmap.recycle();
        }
        return result;
    }

    /**
     * Any error while connecting or decoding is logged and null is returned; only a failure while
     * closing the stream propagates.
     */
    private Bitmap ImgDownloadUrl(String imgUrl) throws IOException {
        Bitmap bitmap = null;
        InputStream iStream = null;
        HttpURLConnection urlConnection =null;
        try {
            URL url = new URL(imgUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(iStream);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (iStream != null)
                iStream.close();
            if (urlConnection != null)
                urlConnection.disconnect();
        }
        return bitmap;
    }

    private String urlToFileFullPath(String _url) {
        String cacheDir = getApplicationContext().getCacheDir().getAbsolutePath() + "/rainbowTemp";
        // The substring keeps the leading slash, so ".../x/b.jpg" maps to the cache path ending in
        // "rainbowTemp/b.jpg".
        String fileName = _url.substring(_url.lastIndexOf("/"), _url.length());
        return cacheDir + fileName;
    }

    /**
     * Overwrites the file with JPEG at quality 100; errors are only logged.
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
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * makeSquareBitmap
     * <p>
     * 스케일 줄여주기 및 리턴
     *
     * @param initImgPath origin file path
     * @return final Bitmap for ImageView
     */
    private Bitmap initImage(String initImgPath) {
        // The square of the current millis overflows long and may print negative, so the minus
        // sign is stripped to keep the file name plain.
        String times = System.currentTimeMillis() * System.currentTimeMillis() + "0";
        times = times.replace("-", "");
        String filename = Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name) + "/" + times + Extra.croptype;
        Bitmap bitmap = Extra.makeSquareBitmap(initImgPath, 1200, true);

        int orientation, degrees = 0;
        try {
            ExifInterface exif = new ExifInterface(initImgPath);
            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
            // degrees works as a flag. It is 1 only for ROTATE_270 and stays 0 for every other tag
            // and when reading EXIF fails.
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
            Debug.e("orientation : " + orientation);
            Debug.e("degrees : " + degrees);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // check rotate
        if (bitmap.getWidth() > bitmap.getHeight()) {
            Matrix matrix = new Matrix();
            if (degrees == 1) matrix.postRotate(270);
            else matrix.postRotate(90);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        }
        // extractThumbnail scales and centre-crops to exactly 1200 by 1800, whatever the input
        // size.
        bitmap = ThumbnailUtils.extractThumbnail(bitmap, 1200, 1800);

        try {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(filename)));
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        // The file written here becomes what save uploads as the modified file.
        modified_file_path = filename;
        return bitmap;
    }

    /**
     * Decodes the gallery photo and rescales it to 1200 wide, keeping the aspect ratio, when its
     * width-to-height ratio in hundredths is square or outside 120 to 180. For example, 4000x3000
     * gives 133 and is left alone, 1000x1000 becomes 1200x1200, and 3000x1000 (300) becomes
     * 1200x400. Only a scaled result is saved, shown and set as modified_file_path.
     */
    public void scaleImageToWidth(String baseImgPath) {
        String times = System.currentTimeMillis() * System.currentTimeMillis() + "";
        times = times.replace("-", "");
        String filename = Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name) + "/" + times + Extra.croptype;
        Point size = new Point();
        Display display = getWindowManager().getDefaultDisplay();
        display.getSize(size);
        Bitmap originalBitmap = BitmapFactory.decodeFile(baseImgPath);
        Debug.e("Original W/H before rotation: " + originalBitmap.getWidth() + " / " + originalBitmap.getHeight());
        Bitmap bitmap = null;
        Matrix matrix = new Matrix();
        boolean needScaling = false;

        // The identity matrix makes this a same-size copy.
        bitmap = Bitmap.createBitmap(originalBitmap, 0, 0, originalBitmap.getWidth(), originalBitmap.getHeight(), matrix, true);

        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        Debug.e("Original W/H : " + w + " / " + h);

        needScaling = w == h;
        if (w > h) {
            if (w * 100 / h < 120 || w * 100 / h > 180) needScaling = true;
        } else if (w < h) {
            if (h * 100 / w < 120 || h * 100 / w > 180) needScaling = true;
        }

        if (needScaling) {
            int reqWidth = 1200;
            int reqHeight = (h * reqWidth) / w;
            Debug.e("Scaled W/H : " + reqWidth + " / " + reqHeight);
            Bitmap dstBitmap = Bitmap.createScaledBitmap(bitmap, reqWidth, reqHeight, false);
            try {
                dstBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(new File(filename)));
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                // Returning here leaves modified_file_path and the shown image unchanged.
                makePopup(0, "저장 오류", "임시 파일 저장 중에 오류가 발생했습니다. 다시 시도해주세요.", "확인", null);
                return;
            }
            modified_file_path = filename;
            imageView.setImageBitmap(dstBitmap);
        }
    }

    /**
     * Restores the title and date fields from the stored values and closes the keyboard.
     */
    public void getData() {

        txt_time.setText(albumDt);
        txt_gps.setText(albumPhotoTitle);
        txt_gps.clearFocus();
        hideKeyboard();
    }

    @Override
    public void onBackPressed() {
        // Also reached from the close button and from popup result 202.
        if (downLoadThread != null && !downLoadThread.isInterrupted()) downLoadThread.interrupt();
        finish();
    }

    @Override
    protected void onStop() {
        // Dismisses the dialog so it is not left showing after the activity stops.
        if (progressDialog != null) {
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
        switch (requestCode) {
            case 999:
                // resultCode 1 means the crop produced a file, whose path arrives under "times".
                // The rotate flag is kept as "Y" or "N" for the next crop.
                if (resultCode == 1) {
                    if (data != null) {
                        boolean isRotate = data.getBooleanExtra("rotate", false);
                        if (isRotate) {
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
                break;
            case 100:
                // Saves temp data with argument 2 and opens the login screen.
                if (resultCode == 1) {
                    App.getInstance().saveTempData(2);
                    Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                    startActivity(intent);
                }
                break;
            case 200:
                if (resultCode == 1) {
                    hideKeyboard();
                    finish();
                }
                break;
            case 202:
                onBackPressed();
                break;

            case 300:
                if(resultCode == RESULT_OK) {
                    // Looks up the file path behind the picked content URI through its DATA
                    // column.
                    Cursor c = getContentResolver().query(data.getData(), null, null, null, null);
                    int column = c.getColumnIndex(MediaStore.Images.Media.DATA);
                    // A provider that names no file for the photo leaves nothing to read it from.
                    String path = c.moveToNext() && column != -1 ? c.getString(column) : null;
                    c.close();
                    if (path == null) {
                        makePopup(0, "사진 선택", "선택하신 사진을 불러올 수 없습니다.", "확인", null);
                        break;
                    }
                    Uri uri = Uri.fromFile(new File(path));

                    // Building a file Uri and reading its path gives back the same file path.
                    baseImgPath = uri.getPath();
                    ExifInterface exif = null;
                    try {
                        exif = new ExifInterface(baseImgPath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    date = exif == null ? null : exif.getAttribute(ExifInterface.TAG_DATETIME);
                    // An EXIF date-time of exactly 19 characters, "YYYY:MM:DD hh:mm:ss", becomes
                    // "YYYY.MM.DD hh:mm": dots in the date and seconds dropped. Any other length
                    // gives an empty date.
                    if (date != null && date.length() == 19) {
                        String temp = date.substring(0, 10);
                        temp = temp.replace(":", ".");
                        date = temp + date.substring(10, 16);
                    } else {
                        date = "";
                    }

                    // Gps
                    gps = "";
                    Geocoder gcd = new Geocoder(App.getInstance(), Locale.getDefault());
                    String slati = exif == null ? null : exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                    String slong = exif == null ? null : exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

                    // Null when the tag is missing or can't be parsed, which skips the address
                    // lookup.
                    Float flati = convertToDegree(slati);
                    Float flong = convertToDegree(slong);

                    String stemp;
                    // gps becomes the locality and thoroughfare joined by a space, with missing
                    // parts left blank; it stays empty if the lookup fails or finds nothing.
                    if ((flati != null) && (flong != null)) {
                        List<Address> addresses = null;
                        try {
                            addresses = gcd.getFromLocation(flati, flong, 1);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        if (addresses != null && addresses.size() > 0) {
                            stemp = addresses.get(0).getLocality();
                            if (stemp == null) stemp = "";
                            gps = stemp;
                            stemp = addresses.get(0).getThoroughfare();
                            if (stemp == null) stemp = "";
                            gps += " " + stemp;
                            Debug.e(gps);
                        }
                    }
                    // initImage also writes the resized file and sets modified_file_path.
                    Bitmap newImage = initImage(baseImgPath);
                    imageView.setImageBitmap(newImage);

                    // These values feed getData, which setBtnEvents calls to show the new date and
                    // place.
                    albumDt = date;
                    albumPhotoTitle = gps;
                    setBtnEvents();
                    // A freshly picked photo starts unrotated for the crop screen.
                    rotate = "N";
                }
                break;
        }
    }

    /**
     * 도/분/초 형식의 좌표 문자열을 십진 도 단위로 변환한다.
     */
    private Float convertToDegree(String stringDMS) {
        // Parses EXIF rational degrees, minutes and seconds: "37/1,30/1,3600/100" gives 37 + 30/60
        // + 36/3600 = 37.51. A malformed part throws, the error is logged and null is returned.
        Float result = null;
        if(stringDMS == null || stringDMS.trim().length() == 0) return  result;

        try {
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
        }catch (Exception e){
            e.printStackTrace();
        }

        return result;
    }

    @Override
    public void onReceiveData(NetData result,JSONObject obj) {
        // The reply to the change check runs the permission check and UI setup that onCreate
        // deferred.
        switch (result.getCode()){
            case 2310:
                permissionCheker();
                initUI();
                break;
        }
    }

    /**
     * Runs the upload off the main thread and returns the server's rcode, "fail" or null for
     * onPostExecute to judge.
     */
    public class OrdChangedimgUploader extends AsyncTask<JSONObject, String, String> {

        @Override
        protected String doInBackground(JSONObject... params) {
            Debug.e("upload run " + App.getInstance().uploadIndex);

            JSONObject photoObj = null;
            String rCode = null, filePath = null;
            String albm_photo_title = null, albm_dt = null ,album_idx = null, photo_no = null, order_idx = null, check_innum = null;
            try {
                photoObj = params[0];

                // A missing key stops the reads here, leaving the remaining values null.
                filePath = photoObj.get("target_path").toString();
                albm_photo_title = photoObj.get("photo_title").toString();
                albm_dt = photoObj.get("album_date").toString();
                album_idx = photoObj.get("album_idx").toString();
                photo_no = photoObj.get("photo_no").toString();
                order_idx = photoObj.get("order_idx").toString();
                check_innum = photoObj.get("check_innum").toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
            // A null bitmap from Extra.photoMaker ends the upload with "fail".
            Bitmap bitmap = Extra.photoMaker(photoObj);
            File file = new File(filePath);
            Debug.e("file.len : " + file.length());
            if (bitmap == null) {
                rCode = "fail";
            } else {
                // The main payload is the raw bytes of target_path. If reading fails, stream is
                // still the empty original and the bitmap is compressed into it instead.
                try {
                    InputStream inputStream = new FileInputStream(file);
                    ByteArrayOutputStream bos = new ByteArrayOutputStream();
                    byte[] b = new byte[8192];
                    int bytesRead;
                    while ((bytesRead = inputStream.read(b)) != -1) {
                        bos.write(b, 0, bytesRead);
                    }
                    stream = bos;
                    bos.close();
                    inputStream.close();
                }
                catch (Exception e) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);
                    e.printStackTrace();
                }
                // An empty payload ends with "fail".
                if (stream.size() > 0) {
                    Debug.e("uploader run stream size : " + stream.size());
                    // A 200-pixel square thumbnail is sent as the second file.
                    Bitmap thumbBitmap = Extra.makeSquareBitmap(bitmap, 200);
                    thumbBitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
                    // Both files are joined into App.tempByte, and file_length tells the sizes
                    // apart. For example, 500000 and 12000 bytes give "500000|12000" over 512000
                    // bytes.
                    App.tempByte = addByte(stream.toByteArray(), stream2.toByteArray());
                    if (App.tempByte != null) {
                        int user_idx = PreferData.getLoginIDX();
                        Log.d("tempByte Size : ", App.tempByte.length + "");
                        try {
                            // Date and title are Base64 encoded, then URL-encoded, so line breaks
                            // and symbols survive the query string.
                            albm_dt = URLEncoder.encode(Base64.encodeToString(albm_dt.getBytes(), Base64.DEFAULT), "UTF-8");
                            albm_photo_title = URLEncoder.encode(Base64.encodeToString(albm_photo_title.getBytes(), Base64.DEFAULT), "UTF-8");
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }

                        // parameter and value are matched by index; both hold eleven entries.
                        String[] parameter = {"req_type", "album_idx", "order_idx", "photo_no", "check_innum", "user_idx", "albm_dt", "albm_photo_title", "file_count", "file_type", "file_length"};
                        String[] value = {"ORDER_PHOTO_CHG_REQ", album_idx, order_idx, photo_no, check_innum, user_idx+"", albm_dt, albm_photo_title, 2 + "", "jpg|jpg", stream.size()+"|"+stream2.size()};

                        StringBuffer sb = new StringBuffer();
                        for (int i = 0, len = parameter.length; i < len; i++) {
                            if (i != 0)
                                sb.append("&");
                            sb.append(parameter[i] + "=" + value[i]);
                        }

                        NetData net = new NetData();
                        net.setCode(2121);
                        net.setData(sb.toString());
                        net.setPair(null);
                        Debug.e(net.getData());

                        // Connector2 returns the reply JSON. A null reply gives a null rCode and a
                        // missing rcode gives an empty one; both count as failure afterwards.
                        Connector2 connector = new Connector2(net);
                        JSONObject json = connector.getObj();
                        if(json == null){
                            rCode = null;
                        }else {
                            Debug.e(json.toString());
                            try {
                                rCode = json.getString("rcode");
                            } catch (Exception e) {
                                e.printStackTrace();
                                rCode = "";
                            }
                        }
                    } else rCode = "fail";
                }else rCode = "fail";
            }
            return rCode;
        }

        @Override
        protected void onPostExecute(String s) {
            // A result other than "0000" is reported as a failure and the screen stays.
            if (!"0000".equals(s)) {
                progressDialog.dismiss();
                makePopup(0, "편집 저장", "저장에 실패하였습니다. \n잠시후 다시 시도해 주세요.", "확인", null);
                return;
            }
            // Cleared so a later scale request needs a new pick.
            baseImgPath = null;

            makePopup(0, "편집 저장", "편집된 내용이 저장되었습니다.", "확인", null);
            Intent intent = new Intent();
            intent.putExtra("position", position);
            intent.putExtra("photo_title", txt_gps.getText().toString());
            intent.putExtra("album_date", txt_time.getText().toString());
            // Returns the position, title and date so the caller can update its list entry.
            OrderPhotoModifyActivity.this.setResult(RESULT_OK, intent);
            progressDialog.dismiss();
            OrderPhotoModifyActivity.this.finish();
            super.onPostExecute(s);
        }

        /**
         * Returns a new array holding a's bytes followed by b's.
         */
        private byte[] addByte(byte[] a, byte[] b) {
            byte[] all = new byte[a.length + b.length];
            System.arraycopy(a, 0, all, 0, a.length);
            System.arraycopy(b, 0, all, a.length, b.length);
            return all;
        }
    }
}
