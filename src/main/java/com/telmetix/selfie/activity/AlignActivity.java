/*
 * Shows the photos chosen for a book in a drag-sortable list so the user can put them in order
 * before moving on. On create, a background task fills each photo's date and place fields from its
 * EXIF data. The list, its adapter and the drag controller are then built on the UI thread.
 * Thumbnails load one at a time through a chain of ImageLoader tasks: scrolling starts the chain,
 * each task moves on to the next empty visible slot, and results are cached in mBitmaps by
 * position. The date sort and a drop both clear the affected cache slots and cancel the running
 * loader, and the order ends up in App's selectedData for the next screens.
 */
package com.telmetix.selfie.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.location.Address;
import android.location.Geocoder;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.FrameLayout;

import com.mobeta.android.dslv.DragSortController;
import com.mobeta.android.dslv.DragSortListView;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.AlignAdapter;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AlignActivity extends BaseActivity {
    /**
     * Exists only while makeListAync runs; it is shown in onPreExecute and dismissed and nulled in
     * onPostExecute.
     */
    ProgressDialog progDailog;

    DragSortListView listView;
    /**
     * One thumbnail per list position, sized once in initUI from the selection count. A null slot
     * means not loaded yet or failed, and loadImage searches for such slots.
     */
    Bitmap[] mBitmaps;
    /**
     * Rows built by makeList2 from selectedData. The adapter, the loaders and the drop handler all
     * index into this list.
     */
    ArrayList<CommonData> list;
    AlignAdapter adapter;

    FrameLayout lay_next;
    FrameLayout lay_tempsave;
    /**
     * Set once the activity hands off to the title screen, after which loadImage starts no more
     * loaders.
     */
    boolean isNextPage = false;

    /**
     * Cache directory where ImageLoader keeps its th_ thumbnail files.
     */
    final String dir = App.getInstance().getCacheDir().getAbsolutePath();

    /**
     * The running thumbnail task, or null when none runs. onScroll checks it so that scrolling
     * does not start a second chain while one is working.
     */
    ImageLoader load;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_align);
        initUI();
        // The list is built in the background, so listView has no adapter until makeList3 runs.
        makeList();
    }

    private void initUI() {
        FrameLayout lay_back = (FrameLayout) findViewById(R.id.lay_back);
        lay_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        listView = (DragSortListView) findViewById(R.id.list_main);
        // Sized to the selection count at this point. Reordering keeps the count, so indexes stay
        // in range.
        mBitmaps = new Bitmap[App.getInstance().selectedData.size()];

        lay_next = (FrameLayout) findViewById(R.id.lay_next);
        lay_tempsave = (FrameLayout) findViewById(R.id.lay_tempsave);

        lay_next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.getInstance(), PreViewActivity.class);
                startActivity(intent);
                finish();
            }
        });

        lay_tempsave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stores the current size in preferences and has App save the selection as a
                // temporary draft, then confirms with popup code 0, which onActivityResult
                // ignores.
                PreferData.setTempsize(App.getInstance().SIZE);
                App.getInstance().saveTempData(1);
                makePopup(0, "임시저장안내", "임시저장이 되었습니다.\n\n마카롱북 제작을 다 마치지 못한 경우 메인화면에서 '마카롱북 만들기'를 누르시면 임시 저장된 내용을 불러 올 수 있습니다. ", "확인", null);
            }
        });

        Button btn_order = (Button) findViewById(R.id.btn_order);
        btn_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderTime();
            }
        });
    }

    /**
     * Sorts selectedData in place by the date text in field 5. A shorter string sorts first, and
     * strings of equal length compare lexicographically. Each inner pass re-reads position i, so
     * when it ends, i holds the smallest remaining entry. E.g. an entry whose date is empty
     * (length 0) comes before any "YYYY.MM.DD hh:mm" entry, so undated photos lead the list.
     */
    public void orderTime() {
        int len = App.getInstance().selectedData.size();
        for (int i = 0; i < len - 1; i++) {
            for (int j = i; j < len; j++) {
                CommonData data = App.getInstance().selectedData.get(i);
                CommonData data2 = App.getInstance().selectedData.get(j);
                String date = data.getData(5);
                String date2 = data2.getData(5);

                if ((date.length() == date2.length() && date.compareTo(date2) > 0) || date.length() > date2.length()) {
                    App.getInstance().selectedData.set(i, data2);
                    App.getInstance().selectedData.set(j, data);
                }
            }
        }

        // Thumbnails are cached by position, so every slot is cleared after reordering. Otherwise
        // the old bitmap would be drawn at its old index. A load still running is for the old
        // order, so it is cancelled and its bitmap dropped.
        if (load != null) load.cancel(false);
        load = null;
        for (int i = 0; i < len; i++)
            mBitmaps[i] = null;

        // Rebuilding runs makeList2 again, which only fills fields that are still empty, and puts
        // a new adapter over the new order.
        makeList();
    }

    @Override
    public void onBackPressed() {
        // Goes to folder selection with the current size and a reload flag instead of returning
        // through the back stack, and this activity finishes.
        Intent intent = new Intent(App.getInstance(), FolderActivity.class);
        intent.putExtra("max", App.getInstance().SIZE);
        intent.putExtra("reload", true);
        startActivity(intent);
        finish();
    }

    public void makeList() {
        new makeListAync().execute();
    }

    class makeListAync extends AsyncTask<Object, Object, Object> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // The user cannot cancel the dialog, so the screen stays blocked until the list is
            // ready.
            progDailog = new ProgressDialog(AlignActivity.this);
            progDailog.setMessage("Loading...");
            progDailog.setIndeterminate(false);
            progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progDailog.setCancelable(false);
            progDailog.show();
        }

        @Override
        protected Object doInBackground(Object... params) {
            // The result stays null if makeList2 throws, which makes onPostExecute skip building
            // the list.
            String result = null;
            try {
                makeList2();
                result = "OK";
            } catch (Exception e) {
                e.printStackTrace();
            }

            return result;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            if (result != null) {
               makeList3();
            }
            // The dialog is dismissed whether or not the list was built.
            progDailog.dismiss();
            progDailog = null;
        }
    }

    /**
     * Runs on the background thread. For each selected photo it opens the EXIF data at the path in
     * field 2, fills field 5 (date) and field 6 (place) only when they are blank, and puts the
     * entry into both list and selectedData at the same index. If the EXIF cannot be opened, exif
     * stays null and both blank fields are set to "".
     */
    public void makeList2() {
        list = new ArrayList<>();
        int len = App.getInstance().selectedData.size();

        for (int i = 0; i < len; i++) {
            CommonData cdata = App.getInstance().selectedData.get(i);
            ExifInterface exif = null;
            try {
                exif = new ExifInterface(cdata.getData(2));
            } catch (Exception e) {
            }
            if (cdata.getData(5) == null || cdata.getData(5).trim().length() <= 0) {
                if (exif != null) {
                    String date = "";
                    try {
                        date = exif.getAttribute(ExifInterface.TAG_DATETIME);
                        // EXIF date-time is "YYYY:MM:DD hh:mm:ss" (19 chars). It becomes
                        // "YYYY.MM.DD hh:mm": colons in the date part turn into dots and the
                        // seconds are dropped. Any other length gives "".
                        if (date != null && date.length() == 19) {
                            String date2 = date.substring(0, 10);
                            date = date2.replace(":", ".") + date.substring(10, 16);
                        } else {
                            date = "";
                        }

                        cdata.setData(5, date);
                    } catch (Exception e) {
                        cdata.setData(5, "");
                    }
                } else {
                    cdata.setData(5, "");
                }
            }


            // Field 6 becomes the Geocoder's locality and thoroughfare joined by a space, with a
            // missing part written as "". If either coordinate is absent or the lookup throws,
            // field 6 is left as it was, so a later makeList2 tries again. A lookup that finds no
            // address sets "".
            if (cdata.getData(6) == null || cdata.getData(6).trim().length() <= 0) {
                if (exif != null) {
                    try {
                        String gps = "";
                        Geocoder gcd = new Geocoder(App.getInstance(), Locale.getDefault());

                        String slati = exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE);
                        String slong = exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE);

                        // South and west references make the degrees negative.
                        Float flati = convertToDegree(slati);
                        Float flong = convertToDegree(slong);
                        if (flati != null && "S".equals(exif.getAttribute(ExifInterface.TAG_GPS_LATITUDE_REF)))
                            flati = -flati;
                        if (flong != null && "W".equals(exif.getAttribute(ExifInterface.TAG_GPS_LONGITUDE_REF)))
                            flong = -flong;

                        if (flati != null && flong != null) {
                            // Asks for a single result; getFromLocation is a blocking call, which
                            // is fine here on the background thread.
                            List<Address> addresses = gcd.getFromLocation(flati.floatValue(), flong.floatValue(), 1);
                            if (addresses.size() > 0) {
                                String stemp = addresses.get(0).getLocality();
                                if (stemp == null)
                                    stemp = "";
                                gps = stemp;

                                stemp = addresses.get(0).getThoroughfare();
                                if (stemp == null)
                                    stemp = "";
                                gps += " " + stemp;

                                Debug.e(gps);
                            }

                            cdata.setData(6, gps);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    cdata.setData(6, "");
                }
            }

            list.add(cdata);
            App.getInstance().selectedData.set(i, cdata);
        }
    }

    /**
     * Runs on the UI thread after makeList2. The adapter gets list and the shared mBitmaps array,
     * so filling a slot and notifying the adapter is enough to show a thumbnail. Rows drag only by
     * their img_handle view, removal is off and sorting is on, and drops go to onDrop.
     */
    public void makeList3() {
        adapter = new AlignAdapter(this, R.layout.view_align, R.id.txt_temp, list);
        adapter.setBitmap(mBitmaps);
        listView.setAdapter(adapter);

        listView.setDropListener(onDrop);
        DragSortController controller = new DragSortController(listView);
        controller.setDragHandleId(R.id.img_handle);
        controller.setRemoveEnabled(false);
        controller.setSortEnabled(true);
        controller.setDragInitMode(DragSortController.ON_DRAG);

        listView.setFloatViewManager(controller);
        listView.setOnTouchListener(controller);
        listView.setDragEnabled(true);

        // Scroll callbacks drive thumbnail loading. When no loader is running, one starts from the
        // first visible row; a running chain walks forward by itself.
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (load == null) {
                    loadImage(firstVisibleItem);
                }
            }
        });
    }

    /**
     * Moves the dragged item within the adapter, then makes App's selectedData refer to list so
     * the next screens read the new order.
     */
    private DragSortListView.DropListener onDrop = new DragSortListView.DropListener() {
        @Override
        public void drop(int from, int to) {
            if (from != to) {
                CommonData item = adapter.getItem(from);
                adapter.remove(item);
                adapter.insert(item, to);

                int f = from;
                int t = to;
                if (f > t) {
                    f = to;
                    t = from;
                }

                // Only the positions between from and to change item, so only those cached bitmaps
                // are cleared. E.g. a drop from 5 to 2 clears 2..5. A load still running is for the
                // old order, so it is cancelled and its bitmap dropped.
                if (load != null) load.cancel(false);
                load = null;
                for (int i = f; i <= t; i++)
                    mBitmaps[i] = null;

                // Restarts loading from the lowest cleared position; loadImage moves on to the
                // first visible empty slot from there.
                loadImage(f);

                adapter.notifyDataSetChanged();
                App.getInstance().selectedData = list;
            }
        }
    };

    /**
     * Parses an EXIF GPS value made of three rationals "d/x,m/y,s/z" into decimal degrees D + M/60
     * + S/3600. E.g. "10/1,30/1,36/1" gives 10 + 0.5 + 0.01 = 10.51. Null or blank input returns
     * null, and a malformed part is caught and also returns null.
     */
    private Float convertToDegree(String stringDMS) {
        Float result = null;
        if (stringDMS == null || stringDMS.trim().length() == 0) return result;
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
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Starts one ImageLoader for the first empty slot in the visible rows at or after idx. An idx
     * past the array, or the hand-off to the title screen, stops the chain. E.g. with rows 3..8
     * visible and idx 0, the search starts at 3; with idx 10 the loop does not run and nothing
     * starts.
     */
    public void loadImage(int idx) {
        if (idx >= mBitmaps.length || isNextPage) return;

        int id = -1;
        int first = listView.getFirstVisiblePosition();
        int end = listView.getLastVisiblePosition() + 1;
        // Loads the first visible slot from idx on that has no bitmap, so a slot that failed is
        // not loaded again by the chain. If none is left, no loader starts and load stays null.
        for (int i = Math.max(first, idx); i < end; i++) {
            if (mBitmaps[i] == null) {
                id = i;
                break;
            }
        }

        if (id != -1) {
            load = new ImageLoader();
            load.setIndex(id);
            load.execute();
        }
    }

    /**
     * Loads the thumbnail for position idx off the UI thread and, when it finishes, chains to the
     * next position. setIndex must be called before execute.
     */
    class ImageLoader extends AsyncTask<Object, Bitmap, Object> {
        int idx;

        public void setIndex(int idx) {
            this.idx = idx;
        }

        @Override
        protected Object doInBackground(Object... params) {
            try {
                Bitmap bitmap;
                // The cache name is the photo path with every "/" removed, prefixed with th_, so
                // each photo path maps to one file in the cache directory.
                String filename = dir + "/th_" + list.get(idx).getData(2).replace("/", "");
                File file = new File(filename);
                // On a cache miss, a 160px square is built from the original and saved as JPEG at
                // quality 100. On a hit, the saved file is decoded.
                if (!file.exists()) {
                    bitmap = Extra.makeSquareBitmap(list.get(idx).getData(2), 160, true);
                    if (bitmap != null) {
                        FileOutputStream fos = new FileOutputStream(filename);
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                        fos.close();
                    }
                } else {
                    bitmap = BitmapFactory.decodeFile(filename);
                }

                // If neither the cache nor the 160px build gave a bitmap, one more attempt builds
                // a 200px square straight from the original.
                if (bitmap == null)
                    bitmap = Extra.makeSquareBitmap(list.get(idx).getData(2), 200, true);

                // Every path ends with a 200px square for the slot, whether it came from the cache
                // or was built fresh. onPostExecute puts it in the slot unless the load was
                // cancelled.
                if (bitmap != null) {
                    bitmap = Extra.makeSquareBitmap(bitmap, 200);
                    return bitmap;
                }
            } catch (OutOfMemoryError om) {
            } catch (Exception e) {
            }

            // Reached when every attempt failed or threw, including running out of memory, so the
            // slot stays empty.
            return null;
        }

        @Override
        protected void onPostExecute(Object result) {
            super.onPostExecute(result);
            // Clearing load first lets the chained call below, or a scroll, start the next loader.
            load = null;
            if (result != null)
                mBitmaps[idx] = (Bitmap) result;
            if (adapter != null) {
                // The list is only refreshed when a bitmap was loaded for a row on screen. Either
                // way the loop moves on to the next index.
                if (result != null && idx <= listView.getLastVisiblePosition() && idx >= listView.getFirstVisiblePosition())
                    adapter.notifyDataSetChanged();

                loadImage(idx + 1);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 1 with result 1 moves on to the title screen. isNextPage halts thumbnail
        // loading, and the current list becomes App's selection.
        if (requestCode == 1 && resultCode == 1) {
            isNextPage = true;
            App.getInstance().selectedData = list;
            Intent intent = new Intent(this, AddTitleActivity.class);
            startActivity(intent);
            finish();
        }
    }

}
