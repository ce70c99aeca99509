/*
 * Holds app-wide constants and static helpers: resource strings, thousands separators, sampled and
 * EXIF-rotated bitmap loading, square thumbnails, a blank-text test and the composition of a
 * captioned photo. DownImage relies on both makeSquareBitmap forms for reading and cropping its
 * cache files. photoMaker draws the same layout that PhotoMaker writes to disk, but returns the
 * bitmap instead of saving it.
 */
package com.telmetix.selfie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.telmetix.selfie.App;

import org.json.JSONObject;

public class Extra {

	public static String marketURL = "market://details?id=com.telmetix.selfie";	// 마켓 링크
	public static String AppVersion = "31";// version , 앱정보 확인용
	public static String AppVersionOutput = "4.0"; // 앱버전(노출용)

	public static String marketType = "G";
	public static String croptype = ".rbf";
	public static String tempfilename = "temp.rbd";// temp

	/**
	 * 로컬문자를 반환한다.
	 * @param resId 문자열 리소스 번호
     */
	public static String getString(int resId) {
		return App.getInstance().getResources().getString(resId);
	}

	/**
	 * 정수값에 콤마를 표시한다.
	 *
	 * @param v 정수값
	 * @return 콤마가 적용된 텍스트
     */
	public static String getComma(int v) {
		return getComma("" + v);
	}

	/**
	 * 문자열 정수값에 콤마를 표시한다.
	 *
	 * @param v 문자열 정수
	 * @return 콤마가 적용된 텍스트
	 */
	public static String getComma(String v) {
		if (v != null) {
			String temp = v;
			int count = 3;
			// Commas are inserted from the right, with positions measured on the original v:
			// 1234567 becomes 1234,567 and then 1,234,567. 123456 becomes 123,456, and the pos < 1
			// check then stops a leading comma.
			for (; temp.length() > count; count += 3) {
				int pos = v.length() - count;
				if (pos < 1) { return temp; }
				temp = v.substring(0, pos) + "," + temp.substring(pos);
			}
			return temp;
		}
		return null;
	}

	/**
	 * 파일에서 이미지를 축소해 읽는다. EXIF 정보가 있는 경우 이미지 회전
	 */
	public static Bitmap makeSquareBitmap(String url, int option) {
		return makeSquareBitmap(url, option, false);
	}

	public static Bitmap makeSquareBitmap(String url, int option, boolean rotateLand) {
		// 이미지 size를 구하기 위한 options 설정
		BitmapFactory.Options opt = new BitmapFactory.Options();
		// A bounds-only decode reads the size without loading pixels; outWidth and outHeight stay
		// -1 when the file cannot be decoded.
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(url, opt);
		if (opt.outWidth != -1 && opt.outHeight != -1) {
			int size;
			if (opt.outHeight > opt.outWidth) {
				size = opt.outHeight;
			} else {
				size = opt.outWidth;
			}

			opt = new BitmapFactory.Options();
			// Integer division by the larger side: 4000 / 1200 gives 3, which the decoder may
			// round down to a power of two; any result of 1 or less loads full size.
			opt.inSampleSize = size / option;

			Bitmap bitmap = null;
			try {
				// Out-of-memory and other decode failures are swallowed and end in the null return
				// below.
				bitmap = BitmapFactory.decodeFile(url, opt);
			} catch (OutOfMemoryError e) {

			} catch (Exception e) {

			}
			if (bitmap == null) {
				return null;
			}
			// 이미지 회전
			try {
				int deg = 0;
				ExifInterface exif = new ExifInterface(url);
				// -1 means no orientation tag; only the 90, 180 and 270 rotations change the
				// bitmap, and other tag values leave it as decoded.
				int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1);

				if (orientation != -1) {
					switch (orientation) {
						case ExifInterface.ORIENTATION_ROTATE_180:
							if (rotateLand) {
								deg = 180;
							} else {
								deg = 180;
							}
							break;
						case ExifInterface.ORIENTATION_ROTATE_90:
							deg = 90;
							break;
						case ExifInterface.ORIENTATION_ROTATE_270:
							deg = 270;
							break;
						default:
							break;
					}
				}

				Debug.e(url + " " + deg + " " + orientation);
				if (deg != 0) {
					Matrix m = new Matrix();
					m.postRotate(deg);
					Bitmap temp = null;

					int ww = 0;
					int hh = 0;
					// A side of 2048 or more is first cut to 2040 before rotating, so a 4000x3000
					// bitmap becomes 2040x1530.
					if (bitmap.getWidth() >= 2048) {
						ww = 2040;
						hh = ww * bitmap.getHeight() / bitmap.getWidth();
						temp = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
						temp = Bitmap.createBitmap(temp, 0, 0, ww, hh);
						bitmap = temp;
					} else if (bitmap.getHeight() >= 2048) {
						hh = 2040;
						ww = hh * bitmap.getWidth() / bitmap.getHeight();
						temp = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
						temp = Bitmap.createBitmap(temp, 0, 0, ww, hh);
						bitmap = temp;
					}

					// A 90 or 270 degree turn swaps width and height.
					bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), m, true);
				}
			} catch (Exception ex) {
				// When EXIF cannot be read, the bitmap is kept unrotated and the size cap below
				// still applies.
				ex.printStackTrace();
			}

			// 큰 이미지는 축소한다
			if (bitmap.getWidth() >= 2048) {
				int ww = 1200;
				int hh = ww * bitmap.getHeight() / bitmap.getWidth();
				bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, ww, hh);
			} else if (bitmap.getHeight() >= 2048) {
				int hh = 1800;
				int ww = hh * bitmap.getWidth() / bitmap.getHeight();
				bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, ww, hh);
			}

			return bitmap;
		} else {
			return null;
		}
	}

	/**
	 * 사각형을 만든다.
	 */
	public static Bitmap makeSquareBitmap(Bitmap bm, int option) {
		if (bm == null) {
			return null;
		}
		// extractThumbnail scales and centre-crops to an option-by-option square.
		bm = ThumbnailUtils.extractThumbnail(bm, option, option);
		return bm;
	}


	/**
	 * 빈 문자열인지 확인
     */
	public static boolean checkNull(String text) {
		boolean isEmpty = true;
		if (text != null) {
			text = text.trim().toLowerCase();
			// Treats null, blank text and the word null in any case, such as " NULL ", as empty.
			if (text.trim().length() != 0 && !text.equals("null")) {
				isEmpty = false;
			}
		}
		return isEmpty;
	}

	/**
	 * 이미지를 생성하는 부분이다(원본 이미지에 날짜, 타이틀 붙여서 생성)
     */
	public static Bitmap photoMaker(JSONObject params){
		
		String filename = null;
		
		String album_date = null;
		String photo_title = null;
		
		try {
			// A missing key throws and is caught, leaving that value null, which leads to the null
			// return below.
			filename = params.getString("modified_file_path");
			album_date = params.getString("album_date");
			photo_title = params.getString("photo_title");
        } catch (Exception e) {
            e.printStackTrace();
        }
		
		Bitmap picture = null;
		if (filename != null && filename.trim().length() > 0) {
			picture = BitmapFactory.decodeFile(filename);
			Debug.e("filename7 : " + filename);
        }
		// Without the picture or either text no image is made; callers take null as a failure.
		if (picture == null || album_date == null || photo_title == null) {
			return null;
		}
		
		// The canvas is 1200 by 1800+210 = 2010: a 210-high caption band on top and an 1800-high
		// photo area below.
		int mSize = 1200;
		int mPhotoHeight = 1800;
		
		int mHeight = 210;
		int mWidthMiniGap = 50;
		int mTitleSize = 32;
		int mTextBottomGap = 20;
		
		Bitmap canvasBitmap = Bitmap.createBitmap(mSize, mPhotoHeight + mHeight, Bitmap.Config.ARGB_8888);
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
		
		// 비트맵 그려준다.
        canvas.drawBitmap(picture, (mSize - picture.getWidth())/2, (mPhotoHeight - picture.getHeight())/2 + mHeight, paint);
        
        
        // 텍스트가 그려지는 부분변경
        paint.setColor(Color.WHITE);
		paint.setStrokeWidth(0);
		// The band is repainted after the picture so any part of it that spilled upward is
		// covered.
		canvas.drawRect(0, 0, mSize, mHeight, paint);
		
		//좌
		paint.setColor(Color.rgb(110, 110, 110));
		paint.setTextSize(mTitleSize);
		// The date is left-aligned at x 50 with its baseline at 210 - 20 = 190.
		canvas.drawText(album_date, mWidthMiniGap, mHeight - mTextBottomGap, paint);
		
		// Right alignment makes the title end at x 1200 - 50 = 1150 on the same baseline.
		paint.setTextAlign(Paint.Align.RIGHT);
		
		// 우측
		paint.setColor(Color.rgb(110, 110, 110));
		paint.setTextSize(mTitleSize);
		canvas.drawText(photo_title, mSize - mWidthMiniGap, mHeight - mTextBottomGap, paint);
		
		return canvasBitmap;
	}
}// E.O.F
