/*
 * Lets the user pick one gallery image, type some text and submit both as a review upload. The
 * pick button opens the image picker with request code 1, and onActivityResult turns the returned
 * URI into a file path that makeThumb stores in mFilePath and shows as a square preview. The send
 * button runs sendImage, which URL-encodes the text and requires an image to be chosen. It then
 * shows a spinner that cannot be cancelled and hands App a MultiData with code 2401. When
 * onReceiveData gets the code 2401 response, it closes the spinner, opens ReplyActivity and
 * finishes this screen.
 */
package com.telmetix.selfie.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class WriteReplyActivity extends BaseActivity {
	/**
	 * Holds the URI from the last pick; it is read only inside onActivityResult.
	 */
	Uri mUri = null;
	
	ImageView img_photo;
	EditText txt_input_text;
	Button btn_add_content, btn_add_all;

	ProgressDialog progDailog;
	
	/**
	 * Path of the picked image; it stays empty until makeThumb runs, and sendImage refuses to
	 * upload while it is blank.
	 */
	String mFilePath = "";
	
	/**
	 * Copied from intent extras in onCreate and sent as upload fields; it becomes null if the
	 * extra is absent.
	 */
	String order_idx = "";
	String album_idx = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_writereply);
		
		Intent intent = getIntent();
		order_idx = intent.getStringExtra("order_idx");
		album_idx = intent.getStringExtra("album_idx");

		initUI();
	}
	
	private void initUI(){
		FrameLayout lay_back;
		lay_back = (FrameLayout) findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		txt_input_text = (EditText) findViewById(R.id.txt_input_text);
		
		img_photo = (ImageView) findViewById(R.id.img_photo);
		btn_add_content = (Button) findViewById(R.id.btn_add_content);
		btn_add_content.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(Intent.ACTION_PICK);
				intent.setType(MediaStore.Images.Media.CONTENT_TYPE);
				// Request code 1 is the value onActivityResult matches to handle this pick.
				startActivityForResult(intent, 1);
			}
		});
		
		btn_add_all = (Button) findViewById(R.id.btn_add_all);
		btn_add_all.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendImage();
			}
		});
	}
	
	private void sendImage(){
		// Concatenating with an empty string turns the Editable into a String; empty input gives
		// an empty string, which is allowed.
		String reply_content = "" + txt_input_text.getText();
		
		String content="";
		try {
			// Encoding happens before the image check, so for example a space in the text is sent
			// as "+".
			content = URLEncoder.encode(reply_content,"utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
			return;
		}
		
		// Text is optional but an image is not; without one a popup with code 99 appears and
		// nothing is queued.
		if(mFilePath == null || mFilePath.trim().length() == 0) {
			makePopup(99, "후기 쓰기", "이미지를 선택하여 주세요", "확인", null);
			return;
		}
		
		// Kept in a field so onReceiveData can dismiss it; being non-cancelable, it blocks the
		// screen until a response arrives.
		progDailog = new ProgressDialog(this);
		progDailog.setMessage("후기를 등록 중입니다.");
		progDailog.setIndeterminate(false);
		progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		progDailog.setCancelable(false);
		progDailog.show();
		
		// The field order is fixed: file path, command name, login index, order and album indexes,
		// encoded text, then three constant fields. Nine entries set the MultiData size, so its
		// setData length check passes.
		String data[] = { mFilePath, 
				"REVIEW_SEND",
				"" + PreferData.getLoginIDX(),
				order_idx,
				album_idx,
				"" +content,
				"2", "jpg|jpg", "" };
		
        MultiData net = new MultiData(data.length);
        // onReceiveData matches code 2401 to leave this screen.
        net.setCode(2401);
        net.setActivity(this);
        net.setData(data);
        App.getInstance().addNet(net);
	}

	/**
	 * The path is stored even when decoding fails; a null bitmap blanks the preview, but sendImage
	 * will still upload mFilePath.
	 */
	private void makeThumb(String filename) {
		mFilePath = filename;
		Debug.e("makeThumb filename is " + filename);
		Bitmap bitmap = Extra.makeSquareBitmap(filename, 400, true);
		if (bitmap == null) {
			Debug.e("makeThumb bitmap is null");
		}
		img_photo.setImageBitmap(bitmap);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Debug.e("WriteReplyActivity onResult : " + requestCode + " "+ resultCode);

		// resultCode is not checked; a pick that returns no Intent or no URI just returns and
		// keeps any earlier selection.
		if (requestCode == 1) {
			if(data == null){
				Debug.e("data is null");
				return;
			}
			
			mUri = data.getData();
			if(mUri == null){
				Debug.e("mUri is null");
				return;
			}
			
			// Resolves the picked content URI to a file path through the DATA column. A provider
			// that gives no cursor, no row or no path leaves the photo unpicked.
			Cursor c = getContentResolver().query(mUri, null, null, null, null);
			if(c == null){
				Debug.e("cursor is null");
				return;
			}
			// getColumnIndex returns -1 when the provider has no DATA column.
			int column = c.getColumnIndex(MediaStore.MediaColumns.DATA);
			// On a fresh cursor, moveToNext moves to the first row, so an empty result is rejected
			// here.
			if(!c.moveToNext() || column == -1 || c.isNull(column)){
				Debug.e("no file path");
				c.close();
				return;
			}
			String absolutePath = c.getString(column); 
			// Building a file Uri and calling getPath returns the same absolute path.
			Uri uri = Uri.fromFile(new File(absolutePath));
			c.close();
			makeThumb(uri.getPath());
		}
	}

	//NetTask로 부터 받은 모든 결과
    @Override
    public void onReceiveData(NetData net, JSONObject res) {
        super.onReceiveData(net, res);

        // The field is cleared after dismissing, so a later response does not dismiss the dialog
        // again.
        if(progDailog != null){
        	progDailog.dismiss();
        	progDailog = null;
        }

        // Only the upload response leaves the screen; other codes just close the spinner.
        if (net.getCode() == 2401) {
        	Intent intent = new Intent(App.getInstance(), ReplyActivity.class);
            startActivity(intent);
            
            // Finishing removes the form, so Back from ReplyActivity does not return to it.
            finish();
			return;
		}
    }
}
