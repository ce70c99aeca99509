/*
 * Turns the selected photo entries in App into card images and then uploads them one at a time,
 * followed by an optional title card. MakeImage runs as a chain of AsyncTasks, one per entry,
 * writing dir/<index>.jpg and calling App.startUpload once every entry has a card or is left out.
 * Uploading alternates between run() on a fresh worker thread, which builds the request, and
 * UploadTask, whose result either advances App.uploadIndex or counts an error, then calls start()
 * again. Shared state lives in App (uploadIndex, selectedData, tempByte, mCurrentAlbum) and in the
 * isOk and error fields. When every entry is confirmed, finishUpload is called and, if a title is
 * set, MakeTitle draws and sends the title card.
 */
package com.telmetix.selfie.data;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Base64;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.activity.AddTitleActivity;
import com.telmetix.selfie.util.Connector2;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

public class Uploader implements Runnable{
	/**
	 * The worker running run(). start() makes a new one only while this is null, so each path
	 * through run() nulls it before the next step can call start().
	 */
	Thread thread;
	Connector2 connector;
	UploadTask uploadTask;
	MakeImage makeImageTask;
	MakeTitle makeTitleTask;
    /**
     * Entry count for the upload phase. The constructor overwrites this App.SIZE default, and
     * uploadIndex wraps or finishes on reaching it.
     */
    int max = App.getInstance().SIZE;
	/**
	 * Upload failures in a row since the last "0000" reply. onError moves on to the next entry at
	 * the tenth.
	 */
	int error = 0;
	/**
	 * Folder on external storage named after the app, holding the card files <index>.jpg and
	 * title.jpg.
	 */
	String dir = Environment.getExternalStorageDirectory()+"/"+App.getInstance().getResources().getString(R.string.app_name);
	/**
	 * Index of the entry MakeImage is drawing. Only the make phase uses it.
	 */
	public int mIndex = -1;
	/**
	 * Selects the paper layout in MakeImage, which scales photos to fill a 1200x1800 area. It
	 * stays true in this code.
	 */
	boolean isPaper = true;
	
	public String sTitle = "";
	public String sTitle2 = "";
	/**
	 * Together with a non-blank sTitle, causes a title card to be built after the last entry is
	 * confirmed.
	 */
	public boolean isTitle = false;

	private String encodedTitle = null;
	private String encodedSubTitle = null;
	
	/**
	 * One flag per upload entry, set when its upload got "0000" or it had no card. checkError
	 * scans it.
	 */
	boolean isOk[];
	
	/**
	 * The isOk array is sized from max, so indexes from uploadIndex must stay below it.
	 */
	public Uploader(int max){
		this.max = max;
		isOk = new boolean[max];
	}
	
	/**
	 * Starts the upload phase from entry 0. If a worker thread is still set, start() does nothing.
	 */
	public void initUpload(){
		mIndex = -1;
		App.getInstance().uploadIndex = 0;
		start();
	}
	
	/**
	 * Starts the make phase at the first selected entry. Each finished MakeImage starts the next,
	 * so only one runs at a time.
	 */
	public void initMake(){
		mIndex=0;
		runMake();
	}
	
	private void runMake(){
		makeImageTask = new MakeImage();
		makeImageTask.execute();
	}
	
	public void make_Title(){
		makeTitleTask = new MakeTitle();
		makeTitleTask.execute();
	}
	
	/**
	 * Does nothing while a worker thread is set, so two calls before run() clears the field start
	 * only one upload.
	 */
	public void start(){
		if(thread==null){
			thread = new Thread(this);
			thread.start();
		}
	}

	@Override
	public void run() {
		Debug.e("upload run "+App.getInstance().uploadIndex);

		// The cast throws when App.myact is another activity. It is caught so the upload still
		// goes on.
		try{
			((AddTitleActivity)App.myact).changeUploadText();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// stream ends up holding the full card bytes and stream2 the thumbnail bytes.
		ByteArrayOutputStream stream = new ByteArrayOutputStream();
		ByteArrayOutputStream stream2 = new ByteArrayOutputStream();
		
		// Each run sends the card file for uploadIndex; when the card is missing or cannot be
		// decoded nothing is sent, and the reply step goes on past this entry.
		String filename = dir+"/"+App.getInstance().uploadIndex+".jpg";
		Bitmap bitmap = BitmapFactory.decodeFile(filename);
		File file = new File(dir+"/"+App.getInstance().uploadIndex+".jpg");
		Debug.e("file.len : "+file.length());
		if(bitmap!=null){
			try{
				// The file's own bytes are sent as they are, so the JPEG is not compressed a
				// second time. Only if reading fails is the decoded bitmap re-encoded at quality
				// 100.
				InputStream inputStream = new FileInputStream(file);
			    
			    ByteArrayOutputStream bos = new ByteArrayOutputStream();
			    
			    byte[] b = new byte[8192];
			    int bytesRead = 0;
			    
			    while ((bytesRead = inputStream.read(b)) != -1) {
			    	bos.write(b, 0, bytesRead);
			    }
			    stream = bos;
			    // Closing a ByteArrayOutputStream has no effect, so stream still holds the bytes
			    // read.
			    bos.close();
			    inputStream.close();
			}catch(Exception e){
				bitmap.compress(Bitmap.CompressFormat.JPEG, 100, stream);	
				e.printStackTrace();
			}
			if(stream.size()>0){
				Debug.e("uploader run stream size : "+stream.size());
			
				Bitmap bitmap2 = Extra.makeSquareBitmap(bitmap, 200);
				bitmap2.compress(Bitmap.CompressFormat.JPEG, 100, stream2);
				byte[] big = stream.toByteArray();
				byte[] small = stream2.toByteArray();
				
				// full image followed by its 200px square thumbnail
				App.tempByte = addByte(big, small);
				
				if(App.tempByte!=null){
					int user_idx = PreferData.getLoginIDX();
					
					// Field 5 is sent as albm_dt and field 6 as albm_photo_title, the same two
					// texts MakeImage drew in the card's top band.
					String albm_dt = App.getInstance().selectedData.get(App.getInstance().uploadIndex).getData(5)+"";
					String albm_photo_title = App.getInstance().selectedData.get(App.getInstance().uploadIndex).getData(6)+"";
					
					try {
						// Each text is Base64-encoded (Base64.DEFAULT adds line breaks) and then
						// URL-encoded, so '+', '/', '=' and newlines survive in the query string.
						albm_dt = URLEncoder.encode(Base64.encodeToString(albm_dt.getBytes(), Base64.DEFAULT), "UTF-8");
						albm_photo_title = URLEncoder.encode(Base64.encodeToString(albm_photo_title.getBytes(), Base64.DEFAULT),"UTF-8");
					} catch (UnsupportedEncodingException e) {
						e.printStackTrace();
					}
					
					String args[] = {"req_type", "user_idx", "album_idx", "photo_no", "print_count", "file_count", "file_type", "file_length", "albm_dt", "albm_photo_title"};
					// photo_no is 1-based, so entry 0 is sent as 1. file_count "2", file_type
					// "jpg|jpg" and file_length "<big>|<small>", e.g. "512000|9000", describe the
					// two parts packed into App.tempByte.
					String data[] = {"ALBUM_PHOTO_SEND_NEW", user_idx+"", App.mCurrentAlbum+"", (App.getInstance().uploadIndex+1)+"", App.getInstance().selectedData.get(App.getInstance().uploadIndex).getData(4)+"", "2", "jpg|jpg", stream.size()+"|"+stream2.size(), albm_dt, albm_photo_title};
					
					StringBuffer sb = new StringBuffer();
					
					final int len = args.length;
					// Joins the pairs as "req_type=ALBUM_PHOTO_SEND_NEW&user_idx=7&…". The plain
					// fields are not encoded.
					for(int i=0;i<len;i++){
						if(i!=0)sb.append("&");
						sb.append(args[i]+"="+data[i]);
					}
					
					NetData net = new NetData();
					net.setCode(2108);
					net.setData(sb.toString());
					net.setPair(null);
					
					Debug.e(net.getData());
					
					// Clearing thread lets start() spawn a new one when the upload result comes
					// back, so it is cleared before the upload starts.
					thread = null;
					uploadTask = new UploadTask();
					uploadTask.setData(net);
					uploadTask.execute();
					
				}else{
					thread = null;
					start();
				}
			}else{
				// An empty byte stream retries the same entry: uploadIndex is unchanged and a new
				// worker thread reads the file again.
				thread = null;
				start();
			}
		}else{
			// With no card, UploadTask runs without NetData and reports "0000", so this entry is
			// marked done and the next one follows.
			thread = null;
			uploadTask = new UploadTask();
			uploadTask.execute();
		}
	}
	
	/**
	 * Returns a new array holding both inputs back to back. For example, 500000 and 9000 bytes
	 * give 509000 bytes, with the second part starting at offset 500000, the split that
	 * file_length gives.
	 */
	private byte[] addByte(byte[] data1, byte[] data2){
		// 배열을 합치기 위한 공간을 생성합니다.
		 byte[] data3 = new byte[data1.length + data2.length];
		 // 첫번째 배열을 data3에 복사합니다.
		 System.arraycopy(data1, 0, data3, 0, data1.length);
		 // 두번째 배열을 첫번째 배열의 뒤에 이어서 붙입니다.
		 System.arraycopy(data2, 0, data3, data1.length, data2.length);
		 
		 return data3;
	}

	/**
	 * Drops the references to the worker, tasks, titles, folder and status flags. A thread or
	 * AsyncTask already running is not stopped by this; UploadTask and MakeImage check App's
	 * uploader before going on.
	 */
	public void clear(){
		thread = null;
		connector = null;
		uploadTask = null;
		makeImageTask = null;
		makeTitleTask = null;
		sTitle = null;
		sTitle2 = null;
		dir = null;
		isOk = null;
	}
	
	private void sendTitle(){
		try {
			// Unlike in run(), the title texts are URL-encoded first and then Base64-encoded. A
			// failure leaves the previous values, which are null on the first call.
			encodedTitle = Base64.encodeToString(URLEncoder.encode(sTitle, "UTF-8").getBytes(), Base64.DEFAULT);
			encodedSubTitle = Base64.encodeToString(URLEncoder.encode(sTitle2, "UTF-8").getBytes(), Base64.DEFAULT);
	    }catch(Exception e){
	        e.printStackTrace();
	    }
		
		// Positional values for the ALBUM_EDIT_TITLE_NEW request: encoded title, album index and
		// encoded subtitle. MultiData is sized to match.
		String[] temp = { "ALBUM_EDIT_TITLE_NEW", encodedTitle, App.mCurrentAlbum+"", encodedSubTitle};
		
		MultiData data = new MultiData(temp.length);
		data.setCode(2105);
		data.setActivity(App.myact);
		data.setData(temp);
		App.getInstance().addNet(data);
	}
	
	public void uploadTitle(){
		
		// Same cast as in run(). With a different activity it fails, and the request is still
		// queued.
		try{
			((AddTitleActivity)App.myact).uploadTitle();
		}catch(Exception e){
			e.printStackTrace();
		}
		
		// Title image request for the current album with count "1", type "jpg" and an empty last
		// value.
		String[] temp = { "ALBUM_TITLE_IMG_SEND", PreferData.getLoginIDX()+"", App.mCurrentAlbum+"", "1", "jpg", ""};
		
		MultiData data = new MultiData(temp.length);
		data.setCode(2109);
		data.setActivity(App.myact);
		data.setData(temp);
		App.getInstance().addNet(data);
	}
	
	/**
	 * Called on a non-"0000" or missing reply. The same entry is retried up to ten times in a row,
	 * and the tenth failure moves on, leaving its isOk flag false. For example, if entry 3 fails
	 * ten times, uploading goes on from 4, and after the last entry checkError returns 3.
	 */
	public void onError(){
		error++;
		if(error==10){
			error = 0;
			App.getInstance().uploadIndex++;
			// On passing the last entry, jumps to the first unconfirmed one, or to 0 if checkError
			// finds none.
			if(App.getInstance().uploadIndex==max){
				int unconfirmed = checkError();//상태 체크.
				if(unconfirmed!=-1){
					App.getInstance().uploadIndex = unconfirmed;
				}
				else{
					App.getInstance().uploadIndex = 0;
				}
			}
		}
		start();
	}
	
	
	/**
	 * Returns the first index not confirmed by a "0000" reply nor left out for want of a card, or
	 * -1 when all max entries are done.
	 */
	public int checkError(){
		int temp = -1;
		// For example, flags {true, false, false} give 1.
		for(int i=0;i<max;i++){
			if(!isOk[i]){
				temp = i;
				break;
			}
		}
		return temp;
	}
	
	/**
	 * One request per task. Its result in onPostExecute picks the next step of the upload chain.
	 */
	class UploadTask extends AsyncTask<Void, Void, String> {
		NetData net;
		JSONObject obj;
		
		public UploadTask(){
			
		}
		
		public void setData(NetData dd){
			net = dd;
		}

		@Override
		protected String doInBackground(Void... params) {
			// Without net, run() found no card for this entry: nothing is sent, and the entry is
			// left out as if it had been sent.
			if(net==null){
				return "0000";
			}
			// The reply is taken from getObj of a Connector2 built from net, and the connector is
			// kept in the connector field.
			connector = new Connector2(net);
			obj = connector.getObj();
			String rcode = "";
			// With no reply null is returned, which onPostExecute counts as a failure.
			if(obj==null){
				rcode = null;
			}else{
				Debug.e(obj.toString());
				try {
					// A reply without rcode leaves "" here, which is not "0000" and so counts as
					// an error.
					rcode = obj.getString("rcode");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return rcode;
		}	
		
		@Override
        protected void onPostExecute(String result) {
			// When App holds no uploader, the result is dropped and no further step is started.
			if(App.getInstance().uploader!=null){
				if(result!=null){
					if(result.equals("0000")){
						Debug.e("upload finish : "+App.getInstance().uploadIndex+" "+result);
						error = 0;
						
						// uploadIndex still names the entry just sent, as run() read it.
						isOk[App.getInstance().uploadIndex] = true;//저장.
						App.getInstance().uploadIndex++;
						// After the last entry, uploading either resumes at the first unconfirmed
						// entry and goes on upward from there, or finishes.
						if(App.getInstance().uploadIndex==max){
							int unconfirmed = checkError();//상태 체크.
							if(unconfirmed!=-1){
								App.getInstance().uploadIndex = unconfirmed;
								start();
							}
							else{
								try{
									App.getInstance().finishUpload();
								}catch(Exception e){
									e.printStackTrace();
								}
								// The title card is made only when every entry is confirmed,
								// isTitle is set and sTitle is not blank.
								if(isTitle==true&&sTitle!=null&&sTitle.trim().length()>0){
									make_Title(); //title upload
								}
							}
						}else{
							start();
						}
					}else{
						onError();
					}
				}else{
					onError();
				}
				super.onPostExecute(result);
			}
        }
	}
	
	/**
	 * Draws the card for entry mIndex in the background. It uses a prepared image from field 7 if
	 * that decodes, or else the photo from field 2, turned and scaled, then composes the 1200x2010
	 * card.
	 */
	class MakeImage extends AsyncTask<Void, Void, String>{
		@Override
		protected String doInBackground(Void... params) {
			String filename = null;
			Bitmap bitmap = null;
			try{
				filename = App.getInstance().selectedData.get(mIndex).getData(7);
			}catch(Exception e){
				e.printStackTrace();
			}
			
			// A decodable field-7 image skips all turning and scaling below and is drawn as it is.
			if(filename!=null&&filename.trim().length()>0){
				bitmap = BitmapFactory.decodeFile(filename);
				Debug.e("filename7 : "+filename);
			}
			
			if(bitmap==null){
				filename = App.getInstance().selectedData.get(mIndex).getData(2);
				Debug.e("filename2 : "+filename);
				int degree=0;
				int orientation=-1;
				try { 
					ExifInterface exif = new ExifInterface(filename); 
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, -1); 
					if(orientation != -1) { 
						 // Only the EXIF orientation picks the later turn: ROTATE_180 and
						 // ROTATE_270 set degree 1 (a 270° turn), while any other value or missing
						 // EXIF leaves 0 (a 90° turn).
						 switch(orientation) { 
							case ExifInterface.ORIENTATION_ROTATE_90:
								degree=0; 
								break; 
							case ExifInterface.ORIENTATION_ROTATE_180: 
								degree=1; 
								break; 
							case ExifInterface.ORIENTATION_ROTATE_270: 
								degree=1; 
								break; 
						} 
					} 
				} catch (Exception e) { 
					e.printStackTrace();
				}
				
				System.gc();
				
				// This local error shadows the field and is the sampling factor. A value of 1
				// means a full decode, and each OutOfMemoryError or exception doubles it until a
				// decode succeeds.
				int error = 1;
				BitmapFactory.Options bounds;
				BitmapFactory.Options opts = new BitmapFactory.Options();
				do{
					try{
						bounds= new BitmapFactory.Options();
				        bounds.inJustDecodeBounds = true;
				        BitmapFactory.decodeFile(filename, bounds);
				        // An unreadable file gives -1 bounds and ends the task without a card.
				        if((bounds.outWidth == -1) || (bounds.outHeight == -1))
				        	return null;
				        
				        Debug.e("bounds : "+bounds.outWidth +" "+bounds.outHeight);
				        
				        int originalSize = (bounds.outHeight > bounds.outWidth) ? bounds.outHeight : bounds.outWidth; 
				        // The long side is divided by 1200 for portrait and by 1800 otherwise. For
				        // example, a 4000x3000 photo gives 4000/1800 = 2, so after one failure
				        // (error 2) inSampleSize is 4; a 3000x4000 photo gives 3, then 6.
				        opts.inSampleSize = originalSize / ((bounds.outHeight > bounds.outWidth) ? 1200 : 1800);
				        opts.inSampleSize *= error;
				      
				        if(error>1)
				        	bitmap = BitmapFactory.decodeFile(filename, opts);
				        else
				        	bitmap = BitmapFactory.decodeFile(filename);
					}catch (OutOfMemoryError ee){
						ee.printStackTrace();
						bitmap = null;
						System.gc();
						error = error*2;
					}catch(Exception e){
						e.printStackTrace();
						System.gc();
						error = error*2;
					}
				}while(bitmap==null);
						
				if(bitmap==null){
					Debug.e(filename+" bitmap is null");
					return null;
				}
				
				int ww,hh;
				
				if(isPaper){
					Bitmap bitmap3=null;
					
					Debug.e("bitmap3  : "+bitmap.getWidth()+" "+bitmap.getHeight());
					// Landscape photos are scaled to at least 1800x1200 here and turned to
					// portrait below.
					if(bitmap.getWidth()>bitmap.getHeight()){
						try{
							if(bitmap.getWidth()>=2048){
								ww = 1800;
								hh = (ww*bitmap.getHeight())/bitmap.getWidth();
								if(hh<1200){
									hh = 1200; 
									ww = (hh*bitmap.getWidth())/bitmap.getHeight();
								}
								bitmap3 = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
							}
							
							// Both blocks compute from the unscaled bitmap, so when both sides are
							// 2048 or more this result replaces the first. For example, 4000x3000
							// gives 1800x1350 in the first block, and here 1200 high and 1600
							// wide, raised to 1800 wide, which is again 1800x1350.
							if(bitmap.getHeight()>=2048){
								hh = 1200;
								ww = (hh*bitmap.getWidth())/bitmap.getHeight();
								if(ww<1800){
									ww = 1800;
									hh = (ww*bitmap.getHeight())/bitmap.getWidth();
								}
								bitmap3 = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
							}
						}catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}catch (Exception e) {
							e.printStackTrace();
							return null;
						}
						
						if(bitmap3!=null){
							bitmap = bitmap3;
						}
						
						// Smaller photos get the same rule: 1800 wide, or 1200 high if that gives
						// less. For example, 1600x900 becomes 2133x1200.
						if(bitmap3==null){
							ww = 1800;
							hh = (ww*bitmap.getHeight())/bitmap.getWidth();
							if(hh<1200){
								hh = 1200; 
								ww = (hh*bitmap.getWidth())/bitmap.getHeight();
							}
							bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
						}
						
						Debug.e("bitmap33  : "+bitmap.getWidth()+" "+bitmap.getHeight());
						
						
						// A degree of 1 turns 270°, otherwise the turn is 90°, so the landscape
						// image becomes portrait; for example, 1800x1350 becomes 1350x1800.
						Matrix matrix = new Matrix();
						if(degree==1){
							matrix.postRotate(270);
						}else{
							matrix.postRotate(90);
						}

						Debug.e("isPaper rotate : "+bitmap.getWidth()+" "+bitmap.getHeight());
						
						bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							
					}else{
						// Portrait and square photos are scaled to at least 1200 wide and 1800
						// high without turning. For example, 3000x4000 gives 1200x1600, raised to
						// 1800 high, which is 1350x1800.
						try{
							if(bitmap.getWidth()>=2048){
								ww = 1200;
								hh = (ww*bitmap.getHeight())/bitmap.getWidth();
								if(hh<1800){
									hh = 1800; 
									ww = (hh*bitmap.getWidth())/bitmap.getHeight();
								}
								bitmap3 = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
							}
							
							if(bitmap.getHeight()>=2048){
								hh = 1800;
								ww = (hh*bitmap.getWidth())/bitmap.getHeight();
								if(ww<1200){
									ww = 1200;
									hh = (ww*bitmap.getHeight())/bitmap.getWidth();
								}
								bitmap3 = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
							}
						}catch (OutOfMemoryError e) {
							e.printStackTrace();
							return null;
						}catch (Exception e) {
							e.printStackTrace();
							return null;
						}
						
						if(bitmap3!=null){
							bitmap = bitmap3;
						}
						
						if(bitmap3==null){
							ww = 1200;
							hh = (ww*bitmap.getHeight())/bitmap.getWidth();
							if(hh<1800){
								hh = 1800; 
								ww = (hh*bitmap.getWidth())/bitmap.getHeight();
							}
							bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, true);
						}
					}
				}else{//normal
					// The normal layout turns landscape photos to portrait and scales every photo
					// to 1200 wide, keeping its ratio; for example, 3000x4000 becomes 1200x1600.
					if(bitmap.getWidth()>bitmap.getHeight()){
						Matrix matrix = new Matrix();
						if(degree==1){
							matrix.postRotate(270);
						}else{
							matrix.postRotate(90);
						}
						
						// Running out of memory in the rotation ends the task without a card, as it
						// does in the paper branch's scaling.
						Bitmap finalBitmap = null;
						do{
							try{
								finalBitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
							}catch (OutOfMemoryError e){
								e.printStackTrace();
								return null;
							}
						}while(finalBitmap==null);
						
						bitmap = finalBitmap;
						
						ww = 1200;
						hh = (ww*bitmap.getHeight())/bitmap.getWidth();
						Debug.e(ww+" "+hh);
						bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
					}else{
						ww = 1200;
						hh = (ww*bitmap.getHeight())/bitmap.getWidth();
						Debug.e(ww+" "+hh);
						bitmap = Bitmap.createScaledBitmap(bitmap, ww, hh, false);
					}
				}
				Debug.e("change : "+bitmap.getWidth()+" "+bitmap.getHeight());
			}
			
			// Card layout: a white band 210 pixels high holding the texts, with a near-white
			// 1200x1800 photo area below it.
			String sfile = dir+"/"+mIndex+".jpg";
				Bitmap dest = Bitmap.createBitmap(1200, 2010, Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas(dest);
				Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
				
				paint.setColor(Color.rgb(255,255,255));
				paint.setStrokeWidth(0);
				canvas.drawRect(0, 0, 1200, 2010, paint);
				
				paint.setColor(Color.rgb(250, 250, 250));
				paint.setStrokeWidth(0);
				canvas.drawRect(0, 210, 1200, 2010, paint);
				
				// Centres the photo in the photo area. Parts wider than 1200 or below 2010 are
				// clipped by the canvas, and parts above 210 are covered by the band painted next.
				// For example, a 1350x1800 photo lands at x = -75, losing 75 pixels on each side.
				canvas.drawBitmap(bitmap, (1200- bitmap.getWidth())/2, (1800-bitmap.getHeight())/2+210, paint);
				
			    paint.setColor(Color.rgb(255,255,255));
				paint.setStrokeWidth(0);
				canvas.drawRect(0, 0, 1200, 210, paint);
				
				paint.setColor(Color.rgb(110, 110, 110));
				paint.setTextSize(32);
				// Field 5 is drawn at the left of the band unless field 11 is "N". Field 6 is
				// always drawn, right-aligned to end at x 1150.
				if(!App.getInstance().selectedData.get(mIndex).getData(11).equals("N")){
					canvas.drawText(App.getInstance().selectedData.get(mIndex).getData(5), 50, 190, paint);
				}
				
				String add = App.getInstance().selectedData.get(mIndex).getData(6);
				
				paint.setTextAlign(Paint.Align.RIGHT);
				paint.setColor(Color.rgb(110, 110, 110));
				paint.setTextSize(32);
				canvas.drawText(add, 1150, 190, paint);
				
				try {
					dest.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(sfile));
					Debug.e("done "+mIndex);
					
					// mIndex advances here after a file is written; on failure onPostExecute
					// advances it without a card.
					mIndex++;
					
					return "ok";
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				}
			
			// Reached only when the card file cannot be opened for writing.
			return null;
		}	
		
		@Override
        protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(App.getInstance().uploader!=null){
				if(result!=null){
					makeImageTask = null;
					
					try{
						((AddTitleActivity)App.myact).makeUploadImage();
					}catch(Exception e){
						e.printStackTrace();
					}
					
					Debug.e("MakeImage : "+mIndex);
				}else{
					// No card could be made for this entry (its photo is gone or unreadable, or
					// memory ran out): it is left out and the next entry is made.
					mIndex++;
				}
				// Once every selected entry has a card or is left out, the upload phase starts
				// with the entry count.
				if(mIndex>=App.getInstance().selectedData.size()){
					App.getInstance().startUpload(App.getInstance().selectedData.size());
				}else{
					runMake();
				}
			}
		}
	}

	/**
	 * Draws a 2010x1200 landscape title card into dir/title.jpg, then queues the image and text
	 * requests. A failed write waits a second and starts a new MakeTitle.
	 */
	class MakeTitle extends AsyncTask<Void, Void, String>{
		long ztime;
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			ztime = System.currentTimeMillis();
		}
	
		@Override
		synchronized protected String doInBackground(Void... params) {
			String sfile = dir+"/title.jpg";
			Bitmap dest = Bitmap.createBitmap(2010, 1200, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(dest);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			
			try{
				// The pauses here and before saving make doInBackground take at least 1.3 seconds
				// in total.
				Thread.sleep(100);
			}catch (Exception e) {
			}
			paint.setColor(Color.rgb(255,255,255));
			paint.setStrokeWidth(0);
			canvas.drawRect(0, 0, 2010, 1200, paint);
			
			try{
				Thread.sleep(100);
			}catch (Exception e) {
			}
			paint.setColor(Color.rgb(245, 245, 245));
			paint.setStrokeWidth(0);
			canvas.drawRect(0, 0, 2010, 1200, paint);
		
			try{
				Thread.sleep(100);
			}catch (Exception e) {
			}
			
			paint.setColor(Color.rgb(78, 78, 78));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setStyle(Paint.Style.FILL);
			paint.setTextSize(55);
			// The title is centred at x 1005 on baseline 610 at size 55, and the subtitle below it
			// on baseline 820 at size 40.
			canvas.drawText(sTitle, 2010/2, 610, paint);
			
			paint.setColor(Color.rgb(176, 176, 176));
			paint.setTextAlign(Paint.Align.CENTER);
			paint.setTextSize(40);
			canvas.drawText(sTitle2, 2010/2, 820, paint);
			
			try{
				Thread.sleep(1000);
			}catch (Exception e) {
			}
			try {
				dest.compress(Bitmap.CompressFormat.JPEG, 100, new FileOutputStream(sfile));
				Debug.e("done title");
				return "ok";
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return null;
		}	
		
		@Override
        synchronized protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result!=null){
				// Waits one more second, on the main thread, only when less than 2 seconds have
				// passed since onPreExecute.
				if((System.currentTimeMillis()-ztime)<(1000*2)){
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
					}
				}
				makeTitleTask = null;
				// The image request is queued before the title-text request.
				uploadTitle();
				sendTitle();
			}else{
				makeTitleTask = null;
				try {
					Thread.sleep(1000);
				} catch (Exception e) {
				}
				// Retries have no limit: each failure waits a second and builds the card again.
				make_Title();
			}
		}
	}
}
