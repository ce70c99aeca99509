/*
 * Turns a MultiData request into a NetData payload, sends it off the main thread and passes the
 * server's answer to App. setData or setNetData must run before execute. It picks the ordered key
 * list for the request code and checks the value count against it. It then builds net either as
 * key/value pairs or, for codes 2109 and 2401, as a query string with image bytes left in
 * App.tempByte. doInBackground hands net to Connector2 and pulls rcode from the JSON reply;
 * onPostExecute then calls App.result when rcode is "0000" and App.resultError otherwise, passing
 * the same net and obj to either.
 */
package com.telmetix.selfie.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.util.Connector2;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class NetTask extends AsyncTask<Void, Void, String> {
    /**
     * Created anew on each run of doInBackground and dropped again by clear.
     */
    Connector2 connector;
    /**
     * Request built by setNetData; it is left unassigned when the value count mismatches or an
     * image step fails, and then doInBackground returns null.
     */
    NetData net;
    /**
     * Reply JSON read from the connector; handed to App on both the success and error paths, so it
     * can be null in either.
     */
    JSONObject obj;

    /**
     * Delegates unchanged to setNetData; call it before execute so that net is ready for
     * doInBackground.
     */
    public void setData(MultiData d) {
        setNetData(d);
    }

    @Override
    protected String doInBackground(Void... arg0) {

        // No request was built, so nothing is sent; a null result makes onPostExecute call
        // resultError.
        if(net == null)
            return null;

        connector = new Connector2(net);
        // The reply is read right after the connector is built; obj stays null when none comes
        // back.
        obj = connector.getObj();

        if (obj != null){
            Debug.e(obj.toString());
            try {
                // A reply without rcode throws here and falls through to the empty-string return.
                return obj.getString("rcode");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // An empty string (no reply or no rcode) and null (no request) differ only in logging;
        // both end in resultError.
        return "";
    }

    @Override
    protected void onPostExecute(String result) {
        super.onPostExecute(result);

        if (result != null) {
            Debug.e("onPostExecute mResultString : " + result);
        }

        boolean flag = false;
        // Only the exact rcode "0000" counts as success; null, "" and every other code go to
        // resultError.
        if (result != null && result.equals("0000")) {
            flag = true;
            App.getInstance().result(net, obj);
        }
        if (!flag)
            App.getInstance().resultError(net, obj);
    }

    /**
     * Drops the connector and the request; obj keeps its last value.
     */
    public void clear() {
        connector = null;
        net = null;
    }

    /**
     * The i-th key names the i-th value in data, so keys must be listed in the same order the
     * caller filled the MultiData.
     */
    public void setNetData(MultiData data) {
        String[] keys = null;

        int code = data.getCode();
        int size = data.size();
        // Flat list of alternating key and value, e.g. [req_type, v0, user_idx, 0].
        List<String> pair = new ArrayList<>();
        switch(code) {
            case 1101:
                keys = new String[]{"req_type", "user_idx"};
                break;
            case 1102:
                keys = new String[]{"req_type", "user_idx", "old_pw", "new_pw"};
                break;
            case 1201:
                keys = new String[]{"req_type", "email", "user_pw", "user_name", "device_id", "device_type", "device_model", "device_os_type", "device_os_version", "app_version", "app_market"};
                break;
            case 1202:
                keys = new String[]{"req_type", "user_idx"};
                break;
            case 1203:
                keys = new String[]{"req_type", "email", "user_pw", "device_id", "device_type", "device_model", "device_os_type", "device_os_version", "app_version", "push_id", "app_market", "join_type"};
                break;
            case 1204:
                keys = new String[]{"req_type"};
                break;
            case 1205:
                keys = new String[]{"req_type", "email"};
                break;
            case 1206:
                keys = new String[]{"req_type", "a", "b", "c", "d", "e", "f", "g", "h", "i", "j", "k"};
                break;
            case 1207:
                keys = new String[]{"req_type", "email", "user_pw", "user_name", "device_id", "device_type", "device_model", "device_os_type", "device_os_version", "app_version", "app_market", "push_id", "rm_dtb_id"};
                break;
            case 1301:
            case 1303:
                keys = new String[]{"req_type", "user_idx", "album_code", "coupon_type"};
                break;
            case 1302:
                keys = new String[]{"req_type", "user_idx", "coupon_no"};
                break;

            case 2101:
                keys = new String[]{"req_type", "user_idx", "album_code", "photo_count", "photo_print_count"};
                break;
            case 2102:
                keys = new String[]{"req_type", "album_code", "user_idx"};
                break;
            case 2103:
                keys = new String[]{"req_type", "cover_idx"};
                break;
            case 2104:
                keys = new String[]{"req_type", "album_idx", "cover_idx"};
                break;
            case 2105:
                keys = new String[]{"req_type", "title", "album_idx", "sub_title"};
                break;
            case 2106:
                keys = new String[]{"req_type", "order_count", "album_idx"};
                break;
            case 2109:
                keys = new String[]{"req_type", "user_idx", "album_idx", "file_count", "file_type", "file_length"};
                break;
            case 2110:
                keys = new String[]{"req_type", "user_idx", "album_idx"};
                break;
            case 2111:
                keys = new String[]{"req_type", "user_idx", "upload_status"};
                break;
            case 2113:
                keys = new String[]{"req_type", "search_word", "search_type"};
                break;
            case 2114:
                keys = new String[]{"req_type", "user_idx", "album_idx", "user_name", "user_phoneno", "user_zipcode", "user_address1", "user_address2", "point_cost", "coupon_no","payment_type","pg_cost","package_idx","order_name","order_phoneno","order_email"};
                break;
            case 2115:
                keys = new String[]{"req_type", "zip_code"};
                break;
            case 2116:
                keys = new String[]{"req_type", "user_idx", "album_idx", "user_zipcode", "use_point", "coupon_no", "package_idx", "package_cd", "package_settle_fg"};
                break;
            case 2117:
                keys = new String[]{"req_type", "user_idx"};
                break;
            case 2118:
                keys = new String[]{"req_type", "user_idx", "album_idx", "title", "sub_title", "albm_c_id", "ord_qutty", "albm_gods_amt"};
                break;
            case 2119:
                keys = new String[]{"req_type", "user_idx", "album_idx"};
                break;

            case 2201:
                keys = new String[]{"req_type", "user_idx", "package_code", "order_name", "order_phoneno", "order_email", "payment_type"};
                break;

            case 2301:
                keys = new String[]{"req_type", "order_idx", "payment_type", "user_name", "goods_type"};
                break;
            case 2304:
                keys = new String[]{"req_type", "user_idx"};
                break;
            case 2305:
                keys = new String[]{"req_type", "user_idx"};
                break;
            case 2306:
                keys = new String[]{"req_type", "user_idx", "order_idx", "user_name", "user_phoneno", "user_zipcode", "user_address1", "user_address2"};
                break;
            case 2307:
                keys = new String[]{"req_type", "user_idx"};
                break;
            case 2308:
                keys = new String[]{"req_type", "user_idx", "album_idx", "order_idx"};
                break;
            case 2309:
                keys = new String[]{"req_type", "user_idx", "album_idx", "order_idx"};
                break;
            case 2310:
                keys = new String[]{"req_type", "album_idx", "order_idx", "photo_no", "check_innum", "user_idx"};
                break;
            case 2311:
                keys = new String[]{"req_type", "album_idx", "order_idx", "user_idx"};
                break;

            case 2401:
                // The empty first key lines up with slot 0, which holds the local image path
                // rather than a field to send.
                keys = new String[]{"", "req_type", "user_idx", "order_idx", "album_idx", "comment", "file_count", "file_type", "file_length"};
                break;
            case 2402:
                keys = new String[]{"req_type", "start_row_idx", "request_rows", "user_idx"};
                break;

            case 3201:
                keys = new String[]{"req_type", "start_row_idx", "request_rows", "user_idx"};
                break;
            case 3202:
                keys = new String[]{"req_type", "user_idx", "area_cd"};
                break;
            case 3204:
                keys = new String[]{"req_type", "app_market", "app_version"};
                break;
            case 3205:
                keys = new String[]{"req_type", "user_idx"};
                break;
            case 3206:
                keys = new String[]{"req_type", "user_idx", "qna_type", "question_text"};
                break;
            case 3207:
                keys = new String[]{"req_type", "user_idx"};
                break;
            default:
                // Any code not listed above must carry exactly one value.
                keys = new String[]{"req_type"};
                break;
        }

        int keyssize = keys.length;
        // A value count that differs from the key count, e.g. three values for a two-key code,
        // aborts before net is assigned.
        if(size != keys.length) {
            Debug.e("API SETDATA ERROR " + code + " " + size + " " + keys.length);
            return;
        }

        // Sends the stored title image: its JPEG byte count replaces the last value (file_length),
        // and the bytes wait in App.tempByte.
        if(code == 2109) {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            String extStorageDirectory = Environment.getExternalStorageDirectory() + "/"+ App.getInstance().getResources().getString(R.string.app_name);
            String path = extStorageDirectory + "/title.jpg";
            Bitmap tmp = BitmapFactory.decodeFile(path);
            // If the file is missing or cannot be decoded, net is not assigned.
            if(tmp != null) {
                tmp.compress( Bitmap.CompressFormat.JPEG, 100, baos);

                // When compression yields no bytes, file_length keeps whatever value the caller
                // supplied.
                if(baos.size() > 0) {
                    App.tempByte = baos.toByteArray();
                    data.setData(keyssize-1, App.tempByte.length+"");
                }

                StringBuffer sb = new StringBuffer();
                // Joins key=value pairs with '&' in key order, e.g. "req_type=a&user_idx=5&...".
                for(int i=0; i<keyssize; i++) {
                    if(i != 0)
                        sb.append("&");
                    sb.append(keys[i] + "=" + data.getData(i));
                }
                net = new NetData();
                net.setCode(2109);
                net.setData(sb.toString());
                net.setAct(data.getAct());
            }
        }
        else if(code == 2401) {
            // Sends a photo: it is scaled down, turned upright, compressed, and followed by a
            // second JPEG made by Extra.makeSquareBitmap.
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            // the first data entry holds the image file path
            Bitmap tmp = BitmapFactory.decodeFile(data.getData(0));
            if (tmp != null) {
                try {
                    ExifInterface exif = new ExifInterface(data.getData(0));
                    // -1 marks a missing tag; orientations other than the three rotations, flips
                    // included, leave degree at 0.
                    int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);
                    int degree = 0;
                    if (orientation != -1) {
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                degree = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                degree = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                degree = 270;
                                break;
                        }
                    }

                    Bitmap resize = null;
                    try {
                        final int MAXWIDTH = 1200;
                        final int MAXHEIGHT = 1800;
                        // A width of 2048 or more scales to width 1200 with height kept in
                        // proportion, integer-truncated: 3000x4000 becomes 1200x1600 and then
                        // skips the height check.
                        if (tmp.getWidth() >= 2048) {
                            int newWidth = MAXWIDTH;
                            int newHeight = (tmp.getHeight()*MAXWIDTH)/tmp.getWidth();
                            tmp = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, false);
                            resize = Bitmap.createBitmap(tmp, 0, 0, newWidth, newHeight);
                        }
                        // Tests the possibly already scaled bitmap: 2000x3000 passes the width
                        // test untouched and becomes 1200x1800 here.
                        if (tmp.getHeight() >= 2048) {
                            int newHeight = MAXHEIGHT;
                            int newWidth = (tmp.getWidth()*MAXHEIGHT)/tmp.getHeight();
                            tmp = Bitmap.createScaledBitmap(tmp, newWidth, newHeight, false);
                            resize = Bitmap.createBitmap(tmp, 0, 0, newWidth, newHeight);
                        }
                    } catch (OutOfMemoryError e) {
                        e.printStackTrace();
                        return;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return;
                    }
                    if (resize != null)
                        tmp = resize;
                    // Rotation follows scaling, so a 1200x1600 image turned 90 degrees ends up as
                    // 1600x1200.
                    if (degree != 0 && tmp != null) {
                        Matrix mat = new Matrix();
                        mat.postRotate(degree);
                        tmp = Bitmap.createBitmap(tmp, 0, 0, tmp.getWidth(), tmp.getHeight(), mat, true);
                    }
                    tmp.compress( Bitmap.CompressFormat.JPEG, 100, baos);

                    ByteArrayOutputStream baos2 = new ByteArrayOutputStream();
                    Bitmap temp = Extra.makeSquareBitmap(tmp, 200);
                    temp.compress(Bitmap.CompressFormat.JPEG, 100, baos2);
                    // App.tempByte holds the full JPEG followed directly by the second one;
                    // file_length becomes both sizes joined by '|', e.g. "245000|8000", which lets
                    // the receiver split them.
                    if(baos.size() > 0) {
                        byte[] a = baos.toByteArray();
                        byte[] b = baos2.toByteArray();
                        App.tempByte = addByte(a, b);
                        data.setData(keyssize-1, a.length+ "|" + b.length);
                    }

                    StringBuffer sb = new StringBuffer();
                    // Starts at 1 to leave out the file path; because i is never 0 here, every
                    // pair, the first included, is preceded by '&'.
                    for(int i=1; i<keyssize; i++) {
                        if(i != 0)
                            sb.append("&");
                        sb.append(keys[i] + "=" + data.getData(i));
                    }
                    net = new NetData();
                    net.setCode(2401);
                    net.setData(sb.toString());
                    net.setAct(data.getAct());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        else {
            for(int i=0; i<size; i++) {
                // A user_idx of "-1", the value PreferData.getLoginIDX returns when no index is
                // stored, is sent as "0".
                if(keys[i].equals("user_idx") && data.getData(i).equals("-1")) {
                    pair.add(keys[i]);
                    pair.add("0");
                }
                else {
                    pair.add(keys[i]);
                    pair.add(data.getData(i));
                }
            }

            net = new NetData();
            net.setCode(code);
            net.setPair(pair);
            net.setAct(data.getAct());
        }
    }

    /**
     * Concatenates a and then b into a new array; e.g. 3 and 2 bytes give 5, with b starting at
     * index 3.
     */
    public byte[] addByte(byte[] a, byte[] b) {
        byte[] c = new byte[a.length+b.length];
        System.arraycopy(a,0,c,0,a.length);
        System.arraycopy(b,0,c,a.length,b.length);
        return c;
    }
}
