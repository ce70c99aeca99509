/*
 * Builds the same captioned image as Extra.photoMaker and saves it as a JPEG, as a Runnable so it
 * can run off the calling thread. run reads the source path, target path, date and title from the
 * JSON given to the constructor, centres the picture under a white caption band, draws the date on
 * the left and the title on the right, and writes the result to the target path.
 */
package com.telmetix.selfie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;

import org.json.JSONObject;

public class PhotoMaker implements Runnable {
	JSONObject params;

	public PhotoMaker(JSONObject in) {
		params = in;
	}

	@Override
	public void run() {
		String filename = null;
		String targetPath = null;

		String albumDate = null;
		String photoTitle = null;

		try {
			filename = params.getString("modified_file_path");
			// target_path is read here alongside the fields that Extra.photoMaker also reads.
			targetPath = params.getString("target_path");
			albumDate = params.getString("album_date");
			photoTitle = params.getString("photo_title");
		} catch (Exception e) {
			e.printStackTrace();
		}

		Bitmap picture = null;
		if (filename != null && filename.trim().length() > 0) {
			picture = BitmapFactory.decodeFile(filename);
			Debug.e("filename7 : " + filename);
		}
		// Without the picture or either text nothing is written, as Extra.photoMaker makes no image.
		if (picture == null || albumDate == null || photoTitle == null) {
			return;
		}

		int mSize = 1200;
		int mPhotoHeight = 1800;

		int mHeight = 210;
		int mWidthMiniGap = 50;
		int mTitleSize = 32;
		int mTextBottomGap = 20;

		// A 1200 by 2010 canvas: a 210-high caption band over an 1800-high photo area.
		Bitmap canvasBitmap = Bitmap.createBitmap(mSize, mPhotoHeight + mHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(canvasBitmap);

		// 전체화면 변경
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(0);
		canvas.drawRect(0, 0, mSize, mPhotoHeight + mHeight, paint);

		// 밑 그림자 부분 변경
		paint.setColor(Color.rgb(250, 250, 250));
		paint.setStrokeWidth(0);
		canvas.drawRect(0, mHeight, mSize, mPhotoHeight + mHeight, paint);

		// Centred without scaling, so a picture larger than 1200x1800 is cut off at the canvas
		// edges.
		canvas.drawBitmap(picture, (mSize - picture.getWidth()) / 2,
				(mPhotoHeight - picture.getHeight()) / 2 + mHeight, paint);

		// 텍스트가 그려지는 부분변경
		paint.setColor(Color.WHITE);
		paint.setStrokeWidth(0);
		// Repainting the band after the picture hides any part that reached above y 210.
		canvas.drawRect(0, 0, mSize, mHeight, paint);

		// 좌
		paint.setColor(Color.rgb(110, 110, 110));
		paint.setTextSize(mTitleSize);
		canvas.drawText(albumDate, mWidthMiniGap, mHeight
				- mTextBottomGap, paint);

		paint.setTextAlign(Paint.Align.RIGHT);

		// 우측
		paint.setColor(Color.rgb(110, 110, 110));
		paint.setTextSize(mTitleSize);
		// Right-aligned, so the title ends 50 pixels from the right edge on the date's baseline of
		// 190.
		canvas.drawText(photoTitle, mSize - mWidthMiniGap, mHeight
				- mTextBottomGap, paint);

		try {
			// false truncates an existing file at targetPath rather than appending to it.
			canvasBitmap.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(targetPath, false));
			Debug.e("done ");
		} catch (FileNotFoundException e) {
			// When the target file cannot be opened, the error is only printed and nothing is
			// written.
			e.printStackTrace();
		}
	}

}
