/*
 * Shows the photos of one basket album in a grid, each with a downloaded thumbnail. onCreate shows
 * a loading dialog and queues an ALBUM_PHOTO_LIST request (code 2119) for the album id held in
 * App's mBasketModItem. onReceiveData parses the reply into arr_main and starts a background
 * thread that downloads one Bitmap per row into bitmaps, then posts makeList to the main thread
 * through handler. makeList hands arr_main and bitmaps, matched by index, to a new
 * CartPhotoListAdapter and dismisses the dialog. A result with request code 101 updates one row's
 * title and date and fetches that row's thumbnail again.
 */
package com.telmetix.selfie.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.Toast;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.view.CartPhotoListAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CartPhotoListActivity extends BaseActivity {
    GridView photo_list;
    CartPhotoListAdapter adt_main;
    ArrayList<CommonData> arr_main;
    String order_idx, album_idx;
    /**
     * Created while the activity is constructed on the main thread, so work posted through it,
     * such as makeList and adapter refreshes, runs on the UI thread.
     */
    Handler handler = new Handler();
    Thread downLoadThread;
    ProgressDialog progDailog;

    /**
     * One thumbnail per row of arr_main at the same index. An entry is null where the download or
     * decode failed.
     */
    Bitmap[] bitmaps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_photo_list);

        // The dialog is built once and reused. onStop dismisses it so it does not stay up after
        // the screen is hidden.
        progDailog = makeLoadingAni();
        initUI();
        loadorder();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        if (progDailog != null) {
            progDailog.dismiss();
        }
        super.onStop();
    }

    private ProgressDialog makeLoadingAni() {
        ProgressDialog progDailog = new ProgressDialog(CartPhotoListActivity.this);
        progDailog.setMessage("Loading...");
        progDailog.setIndeterminate(false);
        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // Because the dialog is not cancelable, only code paths remove it: makeList, onStop, or a
        // 2119 result.
        progDailog.setCancelable(false);

        return progDailog;
    }

    private void initUI() {
        FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        photo_list = (GridView) findViewById(R.id.photo_list);

        Button close_btn = (Button) findViewById(R.id.close_btn);
        close_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void loadorder() {
        // The dialog goes up before the request is queued and stays through parsing and thumbnail
        // downloads until makeList dismisses it.
        progDailog.show();
        String[] temp = new String[3];
        temp[0] = "ALBUM_PHOTO_LIST";
        temp[1] = String.valueOf(PreferData.getLoginIDX());
        // Slot 2 is the album id, taken from slot 0 of App's mBasketModItem, which must be set
        // before this screen opens.
        temp[2] = App.getInstance().mBasketModItem.getData(0);

        MultiData mdata = new MultiData(temp.length);
        // onReceiveData and onActivityResult both match this code.
        mdata.setCode(2119);
        mdata.setActivity(this);
        mdata.setData(temp);

        App.getInstance().addNet(mdata);
    }

    private void makeList() {

        adt_main = new CartPhotoListAdapter(this, arr_main, bitmaps);
        photo_list.setAdapter(adt_main);
        adt_main.notifyDataSetChanged();

        // Dismissing after binding means the dialog covers both the request and all thumbnail
        // downloads.
        progDailog.dismiss();

        if(arr_main==null || arr_main.size()==0){
            // 앨범 없다고 팝업
            makePopup(99, "앨범을 찾을 수 없습니다.", "관리자에게 문의하세요.", "확인", null);
        }
    }

    /**
     * A blocking HTTP fetch and decode of one image, so it must run off the main thread. It
     * returns null on any failure, such as a bad URL, a connection error or undecodable data,
     * because the exception is only logged. The finally block closes the stream and disconnects
     * whether or not decoding succeeded.
     */
    private Bitmap imgDownloadUrl(String imgUrl) {
        InputStream iStream = null;
        URL url;
        HttpURLConnection urlConnection = null;
        Bitmap bitmap = null;

        try {
            url = new URL(imgUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(iStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (iStream != null) {
                    iStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }
        return bitmap;
    }

    /**
     * Downloads thumbnails one at a time, in row order, on a single background thread, then posts
     * makeList once every row has been tried.
     */
    private void startDownLoadThread(final ArrayList<CommonData> arr_main) {
        downLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    int size = arr_main.size();
                    String url;
                    if (arr_main != null || size != 0) {
                        // The array is allocated at the list's size before the loop, so each index
                        // lines up with arr_main.
                        bitmaps = new Bitmap[size];

                        for (int i = 0; i < arr_main.size(); i++) {
                            // Slot 8 is thum_lg_file_src. Appending an empty string turns it into
                            // text before it is parsed as a URL, and a failed URL gives a null
                            // thumbnail instead of stopping the loop.
                            url = arr_main.get(i).getData(8) + "";
                            bitmaps[i] = imgDownloadUrl(url);
                        }
                        // The adapter must be built on the UI thread, so the call is posted rather
                        // than made directly.
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                makeList();
                            }
                        });
                    } else {
                        // 앨범 없다고 팝업
                        makePopup(99, "앨범을 찾을 수 없습니다.", "관리자에게 문의하세요.", "확인", null);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    downLoadThread.interrupted();
                }
            }
        });
        downLoadThread.start();
    }

    @Override
    protected void onActivityResult(final int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 99) {
            finish();
        } else if (requestCode == 2119) {
            // The list request was refused and its popup closed: the loading dialog goes too.
            progDailog.dismiss();
        } else if (requestCode == 101 && resultCode == RESULT_OK) {
            // getIntExtra returns -1 when position is absent, and the check below then ignores the
            // result.
            int position = data.getIntExtra("position", -1);
            String albumTitle = data.getStringExtra("photo_title");
            String albumDt = data.getStringExtra("album_date");

            if (position != -1) {
                // Slot 6 is photo_title and slot 5 is album_date, matching the parse in
                // onReceiveData.
                arr_main.get(position).setData(6, albumTitle);
                arr_main.get(position).setData(5, albumDt);

                // Only this row's thumbnail is fetched again, on its own thread. The existing
                // adapter is then refreshed, not rebuilt.
                new Thread(new Runnable(){
                    @Override
                    public void run() {
                        String url = arr_main.get(position).getData(8)+"";
                        bitmaps[position] = imgDownloadUrl(url);
                        handler.post(new Runnable() {
                            @Override
                            public void run(){
                                adt_main.notifyDataSetChanged();
                            }
                        });
                    }
                }).start();
            }
        }
    }

    @Override
    protected void onDestroy() {
        if (adt_main != null) {
            adt_main.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onReceiveData(NetData data, JSONObject obj) {
        super.onReceiveData(data, obj);

        // An rcode of 0000 means success. Otherwise the server's rmsg is shown as a toast,
        // arr_main stays empty, and no list is bound.
        if (data.getCode() == 2119) {
            arr_main = new ArrayList<CommonData>();

            try {
                if (!obj.getString("rcode").equals("0000")) {
                    Toast.makeText(getApplicationContext(), obj.getString("rmsg"), Toast.LENGTH_LONG).show();
                } else {
                    JSONArray list = obj.getJSONArray("list");

                    // An empty list skips the download thread and binds at once with a zero-length
                    // bitmap array, so makeList shows the album-missing popup.
                    if (list.length() > 0) {
                        for (int i = 0; i < list.length(); i++) {
                            JSONObject adata = list.getJSONObject(i);
                            // There are 11 slots but only 0 to 8 are filled. Fields that are
                            // absent or null stay unset. Slot 8, the thumbnail source, is what the
                            // download thread fetches.
                            CommonData cdata = new CommonData(11);

                            if (!adata.isNull("album_idx")) {
                                cdata.setData(0, adata.getString("album_idx"));
                            }
                            if (!adata.isNull("photo_no")) {
                                cdata.setData(1, adata.getString("photo_no"));
                            }
                            if (!adata.isNull("photo_disp_no")) {
                                cdata.setData(2, adata.getString("photo_disp_no"));
                            }
                            if (!adata.isNull("tot_photo_count")) {
                                cdata.setData(3, adata.getString("tot_photo_count"));
                            }
                            if (!adata.isNull("print_count")) {
                                cdata.setData(4, adata.getString("print_count"));
                            }
                            if (!adata.isNull("album_date")) {
                                cdata.setData(5, adata.getString("album_date"));
                            }
                            if (!adata.isNull("photo_title")) {
                                cdata.setData(6, adata.getString("photo_title"));
                            }
                            if (!adata.isNull("lg_file_path")) {
                                cdata.setData(7, adata.getString("lg_file_path"));
                            }
                            if (!adata.isNull("thum_lg_file_src")) {
                                cdata.setData(8, adata.getString("thum_lg_file_src"));
                            }

                            arr_main.add(cdata);
                        }
                        // Downloading starts only after every row is parsed, so the thread sees
                        // the complete list.
                        startDownLoadThread(arr_main);
                    } else {
                        bitmaps = new Bitmap[0];
                        makeList();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
