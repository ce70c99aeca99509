/*
 * Application singleton holding state shared across screens: selected photo entries, payment data,
 * album tables, and lazily created helpers for network requests, uploads and image loading. The
 * album code, price, name and size arrays act as parallel tables, with fixed fallbacks while they
 * are unset. Selected entries can be saved to a temp file on external storage and restored from
 * it. The cache directory is trimmed once it passes 100 MB.
 */
package com.telmetix.selfie;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.telmetix.selfie.Model.EventModel;
import com.telmetix.selfie.activity.AddTitleActivity;
import com.telmetix.selfie.activity.BaseActivity;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.NetManager;
import com.telmetix.selfie.data.Uploader;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.DownImage;
import com.telmetix.selfie.util.Extra;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.util.ArrayList;

import org.json.JSONObject;

public class App extends Application
{
	/**
	 * Set in the constructor, so it is valid as soon as the Application object exists.
	 */
	public static App mInstance;
	public static App getInstance() {
		return mInstance;
	}

	public static final int OPMODE_DEV = 1;
	public static final int OPMODE_TEST = 2;
	public static final int OPMODE_PROD = 3;

	public static int opMode = OPMODE_PROD;

	/**
	 * Parallel tables: albumcode[i] goes with albumprice[i], albumname[i] and albumsize[i].
	 * Lookups loop to albumcode.length, so the other arrays must be at least that long.
	 */
	public int[] albumcode;
	public int[] albumprice;
	public String[] albumname;
	public int[] albumsize;
	public int SIZE = 50;
	/**
	 * Number of fields in each CommonData entry, and also the number of lines each entry takes in
	 * the temp file.
	 */
	public final int DATASIZE = 12;

	public ArrayList<CommonData> selectedData;
	public ArrayList<CommonData> payData;
	public Uploader uploader;
	NetManager manager;
	public DownImage di;
	
	public ArrayList<EventModel> mCurrentEvent;
	
	public static byte[] tempByte;
	public int uploadIndex = -1;
	public CommonData finalpay = null;
	public static BaseActivity myact;

	public static NotificationManager pushmanager;
	public static Notification notification;
	public static Notification notification_gcm;
	public static PendingIntent pendingIntent;
	public static PendingIntent pendingIntent_gcm;

	public static int mBasket = 0;
	
	public static long mCurrentAlbum = -1;
	public static long mCurrentPackage = -1;
	public static long mCurrentPackageCount = 0;
	
	private boolean mInAppMode = false;

	public CommonData mBasketModItem = null;

	public App() {
		mInstance = this;
	}

	public void setInAppMode(boolean inAppMode) {
		mInAppMode = inAppMode;
	}

	public boolean getInAppMode() {
		return mInAppMode;
	}
	
	/**
	 * The manager is created on first use and kept until clearManager; result and resultError
	 * depend on it.
	 */
	public void addNet(MultiData data)
	{
		if (manager == null)
			manager = new NetManager();
		manager.add(data);
	}

	/**
	 * accidx is used only when a new Uploader is created; an existing uploader keeps its original
	 * index.
	 */
	public void startUpload(int accidx)
	{
		if (uploader == null)
			uploader = new Uploader(accidx);
		uploader.initUpload();
	}

	public void startMake(int accidx)
	{
		if (uploader == null)
			uploader = new Uploader(accidx);
		uploader.initMake();
	}
	
	/**
	 * A null path is ignored, but the DownImage helper is still created.
	 */
	public void addImage(String path, ImageView iv, String thumbnailpath)
	{
		if (di == null) {
			di = new DownImage();
		}
		if (path != null) {
			Debug.e("mInstance addImage "+path);
			di.add(path, iv, thumbnailpath);
		}
	}
	
	public Bitmap getImage(String path, String thumbnailPath)
	{
		if (di == null) {
			di = new DownImage();
		}
		// A null path returns null without a lookup.
		if (path == null) {
			return null;
		} else {
			return di.get(path, thumbnailPath);
		}
	}
	
	public void clearImage()
	{
		// di must have been created by addImage or getImage first. After this call, the next of
		// those calls builds a fresh DownImage.
		di.clear();
		di = null;
	}
	
	/**
	 * myact must be an AddTitleActivity, or the cast throws ClassCastException.
	 */
	public void finishUpload()
	{
		((AddTitleActivity)myact).finishUpload();
	}
	
	public void clearUpload()
	{
		Debug.e("App clearUpload");
		// The uploader is dropped, and then the working files on external storage are deleted.
		if (uploader != null)
			uploader.clear();
		uploader = null;
		deleteFiles();
	}

	/**
	 * Deletes only the direct children of the app folder; File.delete does not remove a non-empty
	 * subfolder. If the folder is missing, list() returns null and nothing happens.
	 */
	public void deleteFiles()
	{
		Debug.e("App deleteFiles");
		File mFile = new File(Environment.getExternalStorageDirectory()+"/"+ Extra.getString(R.string.app_name));
		String[] fileList = mFile.list();
		if ((fileList != null) && (fileList.length > 0)) {
			int len = fileList.length;
			for (int i =0; i < len; i++) {
				File subFile = new File(Environment.getExternalStorageDirectory()+"/"+ Extra.getString(R.string.app_name) + "/" + fileList[i]);
				if (subFile.exists()) {
					subFile.delete();
				}
			}
		}
	}

	/**
	 * Requires a manager set by addNet; after clearManager these calls throw NullPointerException.
	 */
	public void result(NetData data, JSONObject obj)
	{
		manager.result(data, obj);
	}
	public void resultError(NetData data, JSONObject obj)
	{
		manager.resultError(data, obj);
	}
	public void clearManager()
	{
		manager = null;
	}
	
	/**
	 * Example: with the tables unset, code 12 gives 9900 and code 10 or any other gives 12400.
	 * With the tables set, a listed code gives its table price; an unlisted 12 still gives 9900
	 * and any other unlisted code gives 12400.
	 */
	public int getPrice(int code)
	{
		if ( (albumcode == null) || (albumprice == null) ) {
			if (code == 10) {
				return 12400;
			} else if (code == 12) {
				return 9900;
			}
			
		} else {
			int len = albumcode.length;
			for (int i=0; i < len; i++) {
				if (albumcode[i] == code) {
					return albumprice[i];
				}
			}
			if (code == 10) {
			} else if (code == 12) {
				return 9900;
			}
		}
		return 12400;
	}
	
	/**
	 * Example: with the tables unset or the size unlisted, size 50 gives code 10 and any other
	 * size gives 12.
	 */
	public int getCode(int albumSize)
	{
		if ( (albumcode == null) || (albumsize == null) ) {
			return (albumSize == 50) ? 10 : 12;
		} else {
			int len = albumcode.length;
			for (int i=0; i < len; i++) {
				if (albumsize[i] == albumSize) {
					return albumcode[i];
				}
			}
			return (albumSize == 50) ? 10 : 12;
		}
	}
	/**
	 * Returns "" while any table is unset or when the code is not listed.
	 */
	public String getAlbumName(int code)
	{
		if ((albumcode == null) || (albumprice == null) || (albumname == null)) {
			return "";
		} else {
			int len = albumcode.length;
			for (int i=0; i < len; i++) {
				if (albumcode[i] == code) {
					return albumname[i];
				}
			}
		}
		return "";
	}
	/**
	 * Matches on field 2, the image path that loadTempData also checks. Returns -1 when the list
	 * is null or nothing matches.
	 */
	public int getSelectedData(String path)
	{
		if (selectedData != null) {
			int len = selectedData.size();
			for (int i=0; i < len; i++) {
				if (selectedData.get(i).getData(2).equals(path)) {
					return i;
				}
			}
		}
		return -1;
	}
	
	/**
	 * Writes the album code on the first line, then for each entry its DATASIZE fields one per
	 * line followed by "=====". A blank field 11 becomes "Y" both in memory and in the file. A
	 * null or empty list writes nothing, so any older file stays. Write errors are printed, not
	 * thrown.
	 */
	public void saveTempData(int albumCode)
	{
		if (selectedData != null) {
			int len = selectedData.size();
			if (len == 0) {
				return;
			}
			// Example: album code 10 with one entry gives "10", twelve field lines and "=====", 14
			// lines in all.
			StringBuffer tempString = new StringBuffer(albumCode+"\n");
			for (int i=0; i < len; i++) {
				CommonData entry = selectedData.get(i);
				if (entry.getData(11).equals("")) {
					entry.setData(11, "Y");
				}
				for (int j=0; j < DATASIZE; j++) {
					tempString.append(entry.getData(j)+"\n");
				}
				tempString.append("=====\n");
			}
			File mFile = new File(Environment.getExternalStorageDirectory()+"/"+ Extra.getString(R.string.app_name)+"/"+ Extra.tempfilename);
			try (FileOutputStream fos = new FileOutputStream(mFile)) {
				fos.write(tempString.toString().getBytes());
				fos.flush();
			} catch(Exception e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * Returns the album code from the first line. It returns -1, with selectedData null, if the
	 * file is missing or unreadable, the first line is not a number, or any entry's image path
	 * (field 2) or non-blank overlay path (field 7) does not exist.
	 */
	public int loadTempData()
	{
		selectedData = new ArrayList<CommonData>();
		File mFile = new File(Environment.getExternalStorageDirectory()+"/"+ Extra.getString(R.string.app_name)+"/"+ Extra.tempfilename);
		try (BufferedReader br = new BufferedReader(new FileReader(mFile))) {
			String txt = null;
			CommonData entry = null;
			int albumcode = 10;
			int setidx = 0;
			txt = br.readLine();
			// For an empty file readLine returns null, so parseInt throws and the catch returns
			// -1.
			albumcode = Integer.parseInt(txt);
			while ((txt = br.readLine()) != null) {
				// An entry is added only when a separator is reached, so lines after the last
				// "=====" are dropped.
				if (txt.startsWith("=====")) {
					if (entry != null) {
						if (entry.getData(11).equals("")) {
							entry.setData(11, "Y");
						}
						File imgPath = new File(entry.getData(2));
						if (imgPath.exists() == false) {
							selectedData = null;
							return -1;
						}
						if (entry.getData(7).trim().length() > 0) {
							File overPath = new File(entry.getData(7));
							if (overPath.exists()) {
								selectedData.add(entry);
							} else {
								selectedData = null;
								return -1;
							}
						} else {
							selectedData.add(entry);
						}
					}
					entry = null;
					continue;
				} else {

					if (entry == null) {
						entry = new CommonData(DATASIZE);
						setidx = 0;
					}
					entry.setData(setidx++, txt);
				}
			}
			return albumcode;
		} catch(Exception e) {
			selectedData = null;
			return -1;
		} 
	}

	public void deleteCache()
	{
		String cpath = App.getInstance().getCacheDir().getAbsolutePath();
		File fd = new File(cpath);
		String[] files = fd.list();
		long csize = 0;
		if ((files != null) && (files.length > 0)) {
			int len = files.length;
			for (int i=0; i < len; i++) {
				File del = new File(cpath+"/" + files[i]);
				if (del.exists()) {
					csize += del.length();
				}
			}

			long maxcache = 100 * 1024 * 1024; //100 mb
			//이 크기를 넘으면 캐시 삭제.
			if (csize > maxcache) {
				// Orders the names oldest first by lastModified using pairwise swaps, which checks
				// every pair of files.
				for (int i=0; i < len-1; i++) {
					for (int j=i+1; j < len; j++) {
						File d1 = new File(cpath+"/"+files[i]);
						File d2 = new File(cpath+"/"+files[j]);
						if (d1.lastModified() > d2.lastModified()) {
							String temp = files[i];
							files[i] = files[j];
							files[j] = temp;
						}
					}
				}
				// Example: with 120 MB cached, files are deleted oldest first until the total
				// drops below 100 MB. If only protected files remain, the loop ends with the total
				// still above the limit.
				for (int i=0; i < len; i++) {
					File del = new File(cpath+"/" + files[i]);
					if (files[i].contains("main")) {// main 관련 그림은 삭제하지 않는다.
						continue;
					}
					// The size is subtracted before deleting, whether or not the delete succeeds.
					csize -= del.length();
					del.delete();
					if (csize < maxcache) {
						break;
					}
				}
			}
		}
	}
}
