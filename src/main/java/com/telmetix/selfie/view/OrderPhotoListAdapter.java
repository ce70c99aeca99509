/*
 * Shows an order's photos as rows with a caption, a check mark for one status code and a button
 * that opens a modify screen for that photo. Each getView call inflates a new row and starts a
 * thread that downloads the photo named in field 6 over HttpURLConnection. The thread then posts
 * the decoded bitmap through the shared Handler to the row's ImageView and into the per-position
 * bitmaps array. clear() nulls the Handler and recycles stored bitmaps; a download finishing after
 * that fails at handler.post and is only logged.
 */
package com.telmetix.selfie.view;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.OrderPhotoListActivity;
import com.telmetix.selfie.activity.OrderPhotoModifyActivity;
import com.telmetix.selfie.data.CommonData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class OrderPhotoListAdapter extends BaseAdapter
{

    Context mContext;
    ArrayList<CommonData> mDatas;
    Bitmap[] bitmaps;

    /**
     * Holds only the most recently started download; each getView call replaces it.
     */
    private Thread downLoadThread;
    private LayoutInflater mInflater;

    public OrderPhotoListAdapter(Context _mContext, ArrayList<CommonData> _datas)
    {
        this.mContext = _mContext;
        this.mDatas = _datas;

        mInflater = (LayoutInflater) _mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Sized from the initial list, with one slot per position, written by the download
        // callbacks.
        bitmaps = new Bitmap[_datas.size()];
    }

    @Override
    public int getCount()
    {
        return this.mDatas == null ? 0 : this.mDatas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return (this.mDatas == null || this.mDatas.size() <= position) ? null : this.mDatas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }


    /**
     * The download threads use this to get back to the thread that created the adapter; clear()
     * sets it to null.
     */
    Handler handler = new Handler();

    public void clear()
    {
        if(handler != null)
        {
            handler = null;
        }
        for(int i =0 ; i<bitmaps.length;i++)
        {
            try
            {
                // Slots whose download has not finished are null; the empty catch lets the loop
                // continue.
                bitmaps[i].recycle();
            }
            catch (Exception e){}
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        // convertView is not reused, so showing a row again inflates it again and starts another
        // download even if its bitmap is already stored.
        View view = mInflater.inflate(R.layout.view_order_photo_list, null);

        final CommonData data = this.mDatas.get(position);
        // Concatenating with "" turns a null field into the text "null" instead of passing null
        // on.
        String url = "" + data.getData(6);

        startDownLoadThread(url,view,position);

        ImageView checked_yn = (ImageView) view.findViewById(R.id.checked_yn);

        // 사진타이틀
        TextView txt_comment = (TextView) view.findViewById(R.id.txt_comment);
        txt_comment.setText(data.getData(9));

        Button order_detail_btn = (Button) view.findViewById(R.id.order_photo_detail_btn);

        // 체크되었을때
        if(data.getData(8).equals("240003"))
        {
            checked_yn.setBackgroundResource(R.drawable.green_checked_icon);
        }
        order_detail_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Carries the photo's fields and its list position as extras; mContext must be an
                // OrderPhotoListActivity, which receives the result under request code 101.
                Intent intent = new Intent((OrderPhotoListActivity)mContext, OrderPhotoModifyActivity.class);
                intent.putExtra("album_idx", data.getData(0));
                intent.putExtra("photo_no", data.getData(1));
                intent.putExtra("album_dt", data.getData(3)    );
                intent.putExtra("album_photo_title", data.getData(4));
                intent.putExtra("file_src", data.getData(5));
                intent.putExtra("position", position);
                intent.putExtra("order_idx", data.getData(10));
                intent.putExtra("check_innum", data.getData(7));
                intent.putExtra("status_cd", data.getData(8));
                intent.putExtra("tot_photo_count", data.getData(2));

                ((OrderPhotoListActivity)mContext).startActivityForResult(intent,101);
            }
        });


        return view;
    }


    /**
     * Returns null on any failure, such as a bad URL, a connection error or data BitmapFactory
     * cannot decode; the exception is only printed.
     */
    private Bitmap ImgDownloadUrl(String imgUrl) {
        Bitmap bitmap = null;
        InputStream iStream = null;
        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL(imgUrl);
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.connect();
            iStream = urlConnection.getInputStream();
            bitmap = BitmapFactory.decodeStream(iStream);

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The stream is closed and the connection disconnected in finally, so both are
            // released whether or not decoding succeeded.
            try {
                if (iStream != null)
                    iStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
            if (urlConnection != null)
                urlConnection.disconnect();
        }

        return bitmap;
    }


    /**
     * Keeps the last path segment of the URL, slash included, under the cache directory:
     * "a/b/c.jpg" maps to cacheDir + "/rainbowTemp/c.jpg"; a URL with no slash makes substring
     * throw.
     */
    private String urlToFileFullPath(String _url) {
        /** 전체 URL이 들어오므로 원하는 캐시폴더명에 맞춰서 URL을 파싱하는 작업 필요 */
        return mContext.getCacheDir().getAbsolutePath() + "/rainbowTemp" + _url
                .substring(_url.lastIndexOf("/"), _url.length());
    }

    /**
     * Fetches the image off the main thread and posts the bitmap back through handler to set it on
     * the given row view; it is kept as the row's bitmap for clear() to free.
     */
    private void startDownLoadThread(final String url, final View view, final int position) {

        final String url_ = url;
        final View view_ = view;

        this.downLoadThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {

                    String url = url_;
                    String tempFilePath = urlToFileFullPath(url);
                    // Cutting at the last slash yields the rainbowTemp folder, and mkdir creates
                    // only that one level; the downloaded bitmap itself is passed straight to the
                    // row.
                    File dir = new File(tempFilePath.substring(0, tempFilePath.lastIndexOf("/")));
                    if (!dir.exists()) {
                        dir.mkdir();
                    }
                    // Network I/O runs here on the worker thread; only the view updates below are
                    // posted.
                    final Bitmap bitmap = OrderPhotoListAdapter.this.ImgDownloadUrl(url);
                    /** 캐시를 쓰던 그렇지 않던 일단 화면에 표시 */
                    handler.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            // 사진
                            bitmaps[position] = bitmap;
                            ImageView img_photo = (ImageView) view_.findViewById(R.id.img_photo);
                            img_photo.setImageBitmap(bitmap);

                            img_photo.clearFocus();
                            view_.clearFocus();
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                    // interrupted() is static, so this tests and clears the interrupt flag of the
                    // running download thread.
                    OrderPhotoListAdapter.this.downLoadThread.interrupted();
                }

            }

        });
        this.downLoadThread.start();
    }


}
