/*
 * Downloads images from URLs into the app cache directory one at a time and shows them in
 * ImageViews. add either shows a cached file at once or appends the request to three parallel
 * queue lists and starts the first download. start hands the head of the queue to an ImageAsy
 * task; its onPostExecute shrinks very large files, displays the result through getImage and calls
 * remove. remove drops that entry and then either shows the next head from cache or starts its
 * download, so the queue drains through this chain of calls.
 */
package com.telmetix.selfie.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import com.telmetix.selfie.App;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * url에서 이미지를 다운받아 ImageView에 등록하는 클래스
 *
 *
 */
public class DownImage implements Runnable {

	/**
	 * url, iv and op are parallel lists, so one index describes one queued request; add creates
	 * them lazily and clear sets them back to null.
	 */
	ArrayList<String> url;
	ArrayList<ImageView> iv;
	ArrayList<String> op;
	Thread thread;
	String dir = null;
	/**
	 * add calls start only while this is false.
	 */
	boolean isRun = false;

	public DownImage() {
		// Every cache file lives here, named as the kind, an underscore and the URL with its
		// slashes removed.
		dir = App.getInstance().getCacheDir().getAbsolutePath();
	}

	/**
	 * 큐에 추가한다. 큐에 추가된 순서대로 이미지를 다운받아 등록.
	 *
	 * @param _url 다운받을 이미지 url
	 * @param _iv  이미지를 등록할 ImageView
	 * @param _op  이미지 종류 (캐쉬 filename에 사용) cover, cover_small, cover_small2, reply, reply2, 나머지는 원본이미지
	 */
	public void add(String _url, ImageView _iv, String _op) {

		if (_url != null && _url.trim().length() != 0) {
			if (url == null) {
				url = new ArrayList<String>();
				iv = new ArrayList<ImageView>();
				op = new ArrayList<String>();
			}

			// A file already in the cache is shown at once and never queued.
			Bitmap bm = get(_url, _op);
			if (bm != null) {
				if (_iv != null) {
					_iv.setImageBitmap(bm);
				}
			} else {
				url.add(_url);
				iv.add(_iv);
				op.add(_op);
				// Only the first queued request starts a download here; later ones are reached
				// when remove moves on to the next head.
				if (!isRun) {
					isRun = true;
					start();
				}
			}

		} else {
			Debug.e("add _url is null");
		}
	}

	/**
	 * 캐시된 이미지를 옵션에 맞게 읽어온다.
	 */
	public Bitmap get(String _url, String _op) {
		// reply2 reads the reply cache file but only shrinks very large sides, with no square crop
		// or sampled decode.
		final boolean isReply2 = _op.equals("reply2");
		if (isReply2) {
			_op = "reply";
		}
		String url = getUrl(_url);
		File file = new File(dir + "/" + _op + "_" + url);
		if (file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(dir + "/" + _op + "_" + url);
			if (bitmap == null) {
				return null;
			}

			if (isReply2) {
				// For example, a 3000x2000 file becomes 1200 wide and 1200*2000/3000 = 800 high.
				if (bitmap.getWidth() >= 2048) {
					int ww = 1200;
					int hh = ww * bitmap.getHeight() / bitmap.getWidth();
					bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
				} else if (bitmap.getHeight() >= 2048) {
					int hh = 1800;
					int ww = hh * bitmap.getWidth() / bitmap.getHeight();
					bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
				}
			} else {
				// Target side per kind: "" gets 1200, cover_small2 316, cover_small 176, reply
				// 1000, and any other kind 200.
				int option = 200;
				if (_op.equals("")) {
					option = 1200;
				} else if (_op.equals("cover_small2")) {
					option = 316;
				} else if (_op.equals("cover_small")) {
					option = 176;
				} else if (_op.equals("reply")) {
					option = 1000;
				}

				if (bitmap.getWidth() >= 2048 || bitmap.getHeight() >= 2048) {
					bitmap = Extra.makeSquareBitmap(dir + "/" + _op + "_" + url, option);
				}
				// Cover kinds are forced to an exact option-by-option square even when the file
				// was small.
				if (_op.equals("cover_small") || _op.equals("cover_small2")) {
					if (bitmap.getWidth() != option || bitmap.getHeight() != option) {
						bitmap = Extra.makeSquareBitmap(bitmap, option);
					}
				}

				Debug.e("Bitmap get " + bitmap.getWidth() + " " + bitmap.getHeight());
			}

			return bitmap;
		} else {
			Debug.e("Bitmap get fail " + _url);
		}
		return null;
	}

	/**
	 * 캐시 파일이 있으면 해당 옵션 크기로 읽어 ImageView에 보여준다.
	 *
	 * @return 이미지 성공여부
	 */
	public boolean getImage(String _url, ImageView _iv, String _op) {
		boolean success = false;

		String url = getUrl(_url);
		// Unlike get, this always decodes through the sampled and EXIF-rotated path of
		// makeSquareBitmap.
		File file = new File(dir + "/" + (_op.equals("reply2") ? "reply" : _op) + "_" + url);
		Debug.e("getImage filename " + _op + "_" + url);
		if (file.exists()) {
			Debug.e("getImage is " + url + " " + _op);
			int option = 200;
			if (_op.equals("")) {
				option = 1200;
			} else if (_op.equals("cover_small2")) {
				option = 316;
			} else if (_op.equals("cover_small")) {
				option = 176;
			} else if (_op.equals("reply") || _op.equals("reply2")) {
				option = 1000;
				// The kind is rewritten so the path built below points at the reply cache file.
				_op = "reply";
			}

			Bitmap bm = Extra.makeSquareBitmap(dir + "/" + _op + "_" + url, option);
			if (bm != null) {
				if (_op.equals("cover_small") || _op.equals("cover_small2")) {
					bm = Extra.makeSquareBitmap(bm, option);
				}

				if (bm != null) {
					if (_iv != null) {
						_iv.setImageBitmap(bm);
						_iv.clearFocus();
					}
					success = true;
				}
			}
		} else {
			Debug.e("getImage isn't");
		}

		return success;
	}

	// url text에서 슬러시를 제거함
	public String getUrl(String _url) {
		return _url.replace("/", "");
	}

	// 큐에 저장된 항목이 있으면 하나씩 다운받기 시작한다.
	public void start() {
		// Only the head entry is started; the rest wait for remove to reach them.
		if (url == null || url.size() == 0) {
			Debug.e("start break");
			return;
		}

		Debug.e("start : " + url.get(0));
		ImageAsy img = new ImageAsy();
		img.iv = iv.get(0);
		img.url = url.get(0);
		// "reply2" is downloaded into the "reply" cache file, which get() reads for it.
		img.op = op.get(0).equals("reply2") ? "reply" : op.get(0);
		img.execute();
	}

	// 큐에서 삭제한다.
	public void remove(String _url) {
		// indexOf removes the first matching entry only, so a URL queued twice is removed one
		// entry per call.
		int index = url.indexOf(_url);
		if (index != -1) {
			url.remove(index);
			iv.remove(index);
			op.remove(index);
		}

		// If the new head is already cached it is shown and removed at once, recursing through
		// every head that is already on disk before the next download starts.
		if (url.size() > 0) {
			boolean isCached = getImage(url.get(0), iv.get(0), op.get(0));
			if (isCached) {
				remove(url.get(0));
			} else {
				start();
			}
		} else {
			App.getInstance().clearImage();
		}
	}

	// 큐가 빌 때까지 아무것도 안하고 돌기
	@Override
	public void run() {
		// Spins without work while the queue holds items, then clears thread and ends once it is
		// null or empty.
		while (true) {
			if (url != null && url.size() != 0) {
			} else {
				thread = null;
				break;
			}
		}
	}

	// 파일을 다운받는 부분
	class ImageAsy extends AsyncTask<Void, Void, String> {

		public String url;
		public ImageView iv;
		public String op;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			Debug.e("ImageAsy onPreExecute " + url);
		}

		@Override
		protected String doInBackground(Void... params) {

			try {
				// The same naming as get and getImage, so the finished file is found by them.
				File file = new File(dir + "/" + op + "_" + getUrl(url));

				URL mUrl = new URL(url);
				HttpURLConnection conn = (HttpURLConnection) mUrl.openConnection();
				conn.setConnectTimeout(10 * 1000);
				conn.setReadTimeout(10 * 1000);
				conn.setInstanceFollowRedirects(true);

				InputStream is = conn.getInputStream();
				OutputStream os = new FileOutputStream(file);
				// CopyStream wraps read and write failures in a RuntimeException, which lands in
				// the catch below.
				CopyStream(is, os);
				os.close();

				is.close();
			} catch (Exception e) {
				e.printStackTrace();
				// A download cut short leaves no partial file in the cache.
				new File(dir + "/" + op + "_" + getUrl(url)).delete();
				return null;
			}

			return "ok";
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);

			if (result != null) {
				Debug.e("ImageAsy onPostExecute done " + url);

				// Runs on the UI thread: a downloaded side of 2048 or more is rewritten to the
				// cache as a smaller JPEG, so later reads load the smaller file.
				Bitmap bitmap = BitmapFactory.decodeFile(dir + "/" + op + "_" + getUrl(url));
				Bitmap scaled = null;
				if (bitmap == null) {
					return;
				}
				if (bitmap.getWidth() >= 2048) {
					int ww = 1200;
					int hh = ww * bitmap.getHeight() / bitmap.getWidth();
					scaled = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, ww, hh, false), 0, 0, ww, hh);
				} else if (bitmap.getHeight() >= 2048) {
					// For example, a 1500x3000 file becomes 1800*1500/3000 = 900 wide and 1800
					// high.
					int hh = 1800;
					int ww = hh * bitmap.getWidth() / bitmap.getHeight();
					scaled = Bitmap.createBitmap(Bitmap.createScaledBitmap(bitmap, ww, hh, false), 0, 0, ww, hh);
				}

				if (scaled != null) {
					File file = new File(dir + "/" + op + "_" + getUrl(url));
					try {
						scaled.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(file));
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

				getImage(url, iv, op);
			}
			// Called on failure as well as success, so a failed download still moves the queue on
			// to the next entry.
			remove(url);
		}

	}

	// 파일 복사의 수단!!
	public static void CopyStream(InputStream is, OutputStream os) {
		try {
			// Copies in 2048-byte chunks until read returns -1; neither stream is closed here, so
			// the caller closes both.
			final int buffer_size = 2048;
			byte[] bytes = new byte[buffer_size];

			while (true) {
				int count = is.read(bytes, 0, buffer_size);
				if (count == -1) {
					break;
				}

				os.write(bytes, 0, count);
			}
		} catch (Exception ex) {
			throw new RuntimeException(ex);
		}
	}

	// 큐를 모두 비운다.
	public void clear() {
		// add creates new lists after this.
		if (url != null) {
			url.clear();
			url = null;
		}
		if (iv != null) {
			iv.clear();
			iv = null;
		}
		if (op != null) {
			op.clear();
			op = null;
		}
		thread = null;
	}

}
