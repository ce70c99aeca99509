/*
 * Lets the user pick photos from the device image store in three nested views: a list of groups, a
 * grid of one group's photos, and a full-size pager. Groups come from MediaStore either by bucket
 * (folder mode) or by file modification day (date mode); LoadFolder builds them, and opening one
 * runs LoadSubFolder to fill mFoldersub. Thumbnails come from a chain of ImageLoader tasks, each
 * starting the next from onPostExecute, and the field load marks whether a chain is running.
 * Selections live in the shared App.getInstance().selectedData list, and the child views of
 * lay_sum mirror it in the same order, so removing by index must touch both together. The next
 * step opens AlignActivity only when the summed print counts equal App.getInstance().SIZE.
 */
package com.telmetix.selfie.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Bitmap.CompressFormat;
import android.graphics.BitmapFactory;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Html;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.CommonData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.FolderAdapter;
import com.telmetix.selfie.view.FolderAdapterSub;
import com.telmetix.selfie.view.FolderAdapterSubBig;

import java.io.File;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class FolderActivity extends BaseActivity{
	
	ListView mList_main;
	FolderAdapter mAdt_main;
	GridView mGrid_sub;
	FolderAdapterSub mAdt_mainsub;
	/**
	 * Created in openBig and set back to null by onBackPressed; changeSub2 checks it for null
	 * before reading.
	 */
	ViewPager mPager_sub;
	FolderAdapterSubBig mAdt_mainsubbig;
	HorizontalScrollView mScr_main;
	TextView mTxt_sum;
	LinearLayout lay_sum;
	LinearLayout lay_btn;
	TextView txt_title;
	
	LoadFolder mLoad;
	LoadSubFolder mLoadSub;
	/**
	 * The ImageLoader of the running thumbnail chain. loadImage and the grid branch of
	 * onPostExecute reset it to null, and the grid scroll listener starts a new chain only while
	 * it is null.
	 */
	ImageLoader load;
	/**
	 * In folder mode entry 0 is the synthetic all-photos group added by LoadFolder; in date mode
	 * there is no such entry.
	 */
	ArrayList<CommonData> mFolder;
	/**
	 * Photos of the open group as CommonData(12): slot 2 is the file path, 3 is "Y" or "N" for
	 * selected, 4 is the print count as a decimal string, and 8 is carried over from the selection
	 * entry.
	 */
	ArrayList<CommonData> mFoldersub;
	/**
	 * Parallel by index to mFolder and mFoldersub. A null slot means the thumbnail is not loaded
	 * yet, which is how loadImage finds work.
	 */
	Bitmap [] mBitmaps;
	Bitmap [] mBitmapsubs;
	ProgressDialog progDailog ;
	FrameLayout lay_next;
	FrameLayout lay_tempsave;
	Button btn_back2, btn_select2;
	TextView txt_sum2;
	LinearLayout lay_pager;
	Button btn_folder, btn_date;
	
	/**
	 * Thumbnail cache directory. ImageLoader and ImageLoader2 write files here named th_ plus the
	 * source path with every slash removed.
	 */
	final String dir = App.getInstance().getCacheDir().getAbsolutePath();
	/**
	 * Capacity of the selection strip, read again in onCreate. checkImg stops adding once lay_sum
	 * holds this many items.
	 */
	int mLength = App.getInstance().SIZE;
	// 폴더 데이터: 0 폴더 ID, 1 폴더이름, 2 경로, 3 갯수
	int subIndex = -1;
	/**
	 * true groups photos by MediaStore bucket, false by file modification day. The tabs choose it
	 * while the group list is showing.
	 */
	boolean mFolderMode = true;
	/**
	 * Grid order: false walks the cursor from the last row to the first, true from the first row
	 * to the last.
	 */
	boolean mOrderMode = false;
	/**
	 * Set when leaving for AlignActivity so that loadImage starts no further thumbnail work.
	 */
	boolean isNextPage = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_folder);
		
		Intent intent = getIntent();
		mLength = App.getInstance().SIZE;
		Debug.e("2App.getInstance().SIZE : "+App.getInstance().SIZE);
		// reload asks for the selection strip to be rebuilt from selectedData once the
		// group-thumbnail chain reaches its end; see loadImage.
		isReload = intent.getBooleanExtra("reload", false);
		initUI();
		// changeMenu must run after initUI because it reads mGrid_sub and the tab buttons that
		// initUI looks up.
		changeMenu();
		loadGallery();
		getSum();
	}
	/**
	 * Finds the views and wires the click handlers. It also makes sure selectedData is non-null,
	 * which getSum, called later in onCreate, relies on.
	 */
	private void initUI() {
		
		FrameLayout lay_back = (FrameLayout)findViewById(R.id.lay_back);
		lay_back.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		txt_title = (TextView)findViewById(R.id.txt_title);
		mList_main = (ListView)findViewById(R.id.list_main);
		mGrid_sub = (GridView)findViewById(R.id.grid_main);
		mScr_main = (HorizontalScrollView)findViewById(R.id.scr_main);
		lay_sum = (LinearLayout)findViewById(R.id.lay_sum);
		lay_btn = (LinearLayout)findViewById(R.id.lay_btn);
		lay_next = (FrameLayout)findViewById(R.id.lay_next);
		lay_tempsave = (FrameLayout)findViewById(R.id.lay_tempsave);
		lay_pager = (LinearLayout)findViewById(R.id.lay_pager);
		txt_sum2 = (TextView)findViewById(R.id.txt_sum2);
		btn_back2 = (Button)findViewById(R.id.btn_back2);
		btn_select2 = (Button)findViewById(R.id.btn_select2);
		btn_back2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				onBackPressed();
			}
		});
		// Toggles selection of the pager's current photo using its slot 3 flag. checkImg may still
		// refuse, for a full strip or an extreme aspect ratio.
		btn_select2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				int current = mPager_sub.getCurrentItem();
				if(mFoldersub.get(current).getData(3).equals("Y"))
					uncheckImg(current);
				else
					checkImg(current);
			}
		});
		
		btn_folder = (Button)findViewById(R.id.btn_folder);
		btn_date = (Button)findViewById(R.id.btn_date);
		btn_folder.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// With the grid hidden, this tab picks the grouping and rebuilds the group list.
				// With the grid showing, it picks the sort order and reloads the open group, and
				// makeListSub then repaints the tabs.
				if(mGrid_sub.getVisibility()==View.GONE){
					mFolderMode = true;
					changeMenu();
					loadGallery();
				}
				else{
					mOrderMode = false;
					mLoadSub = new LoadSubFolder();
					mLoadSub.execute();
				}
			}
		});
		btn_date.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if(mGrid_sub.getVisibility()==View.GONE){
					mFolderMode = false;
					changeMenu();
					loadGallery();
				}
				else{
					mOrderMode = true;
					mLoadSub = new LoadSubFolder();
					mLoadSub.execute();
				}
			}
		});
		
		lay_next.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sums the print counts in slot 4. Every count must be a decimal integer, or
				// parseInt throws.
				int sum = 0;
				if(App.getInstance().selectedData!=null){
					int len = App.getInstance().selectedData.size();
					for(int i=0; i<len; i++)
						sum += Integer.parseInt(App.getInstance().selectedData.get(i).getData(4));
				}
				// Only exact equality moves on. With SIZE 20 and counts totalling 19, the warning
				// shows instead, with 20 put in place of %%DD.
				if(sum == App.getInstance().SIZE){
					// Keeps loadImage from starting new thumbnail tasks while this screen
					// finishes.
					isNextPage = true;
					Intent intent = new Intent(App.getInstance(), AlignActivity.class);
					startActivity(intent);
					finish();
				}else{
					makePopup(1, getResources().getString(R.string.warning_set_photo_title2), getResources().getString(R.string.warning_set_photo_notfull).replace("%%DD",""+App.getInstance().SIZE), getResources().getString(R.string.popup_ok), null);
				}
			}
		});
		
		lay_tempsave.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Stores SIZE, then saves the current selection with saveTempData(0); the popup
				// only confirms the save.
				PreferData.setTempsize(App.getInstance().SIZE);
				App.getInstance().saveTempData(0);
				
				makePopup(0, "임시저장안내", "임시저장이 되었습니다.\n\n마카롱북 제작을 다 마치지 못한 경우 메인화면에서 '마카롱북 만들기'를 누르시면 임시 저장된 내용을 불러 올 수 있습니다. ", "확인", null);
			}
		});
		
		// Created here so getSum, checkImg and LoadSubFolder can read selectedData without a null
		// check on first use.
		if(App.getInstance().selectedData == null)
			App.getInstance().selectedData = new ArrayList<CommonData>();
		mTxt_sum = (TextView)findViewById(R.id.txt_sum);
	}
	/**
	 * Clears the strip and rebuilds it from selectedData one item at a time through ImageLoader2,
	 * using mIndex as the position in the list.
	 */
	public void addImages(){
		lay_sum.removeAllViews();
		mIndex = 0;
		ImageLoader2 load = new ImageLoader2();
		load.execute();
	}
	/**
	 * Highlights one of the two tabs. While the group list shows, it follows the grouping (folder
	 * tab for mFolderMode). While the grid shows, it follows the sort order (folder tab when
	 * mOrderMode is false). makeListSub and onBackPressed set the matching labels.
	 */
	public void changeMenu(){
		if(mGrid_sub.getVisibility() ==View.GONE){
			if(mFolderMode){
				btn_folder.setTextColor(getResources().getColor(R.color.white));
				btn_folder.setBackgroundResource(R.drawable.bg_tab_left_press);
				btn_date.setTextColor(getResources().getColor(R.color.appcolor));
				btn_date.setBackgroundResource(R.drawable.bg_tab_right);
			}else{
				btn_folder.setTextColor(getResources().getColor(R.color.appcolor));
				btn_folder.setBackgroundResource(R.drawable.bg_tab_left);
				btn_date.setTextColor(getResources().getColor(R.color.white));
				btn_date.setBackgroundResource(R.drawable.bg_tab_right_press);
			}
		}else{
			if(!mOrderMode){
				btn_folder.setTextColor(getResources().getColor(R.color.white));
				btn_folder.setBackgroundResource(R.drawable.bg_tab_left_press);
				btn_date.setTextColor(getResources().getColor(R.color.appcolor));
				btn_date.setBackgroundResource(R.drawable.bg_tab_right);
			}else{
				btn_folder.setTextColor(getResources().getColor(R.color.appcolor));
				btn_folder.setBackgroundResource(R.drawable.bg_tab_left);
				btn_date.setTextColor(getResources().getColor(R.color.white));
				btn_date.setBackgroundResource(R.drawable.bg_tab_right_press);
			}
		}
	}
	public void loadGallery(){
		mLoad = new LoadFolder();
		mLoad.execute();
	}
	/**
	 * Binds a new adapter over mFolder and mBitmaps. mLoad is cleared because its task has ended.
	 */
	public void makeList(){
		mLoad = null;
		if(mAdt_main!=null)
			mAdt_main = null;
		mAdt_main = new FolderAdapter(this, mFolder, mBitmaps);
		mList_main.setAdapter(mAdt_main);
	} 
	/**
	 * Switches from the group list to the grid for mFoldersub and starts thumbnail loading. In
	 * folder mode, LoadSubFolder may already have filled the first three slots.
	 */
	public void makeListSub(){
		mLoadSub = null;
		if(mAdt_mainsub!=null)
			mAdt_mainsub = null;
		mAdt_mainsub = new FolderAdapterSub(this, mFoldersub, mBitmapsubs);
		mGrid_sub.setAdapter(mAdt_mainsub);
		mGrid_sub.setVisibility(View.VISIBLE);
		mGrid_sub.setCacheColorHint(0);
		mGrid_sub.setSelector(new StateListDrawable());
		mGrid_sub.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) { }
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if(mFoldersub!=null&&load==null)
					loadImage(firstVisibleItem);
			}
		});
		
		lay_btn.setVisibility(View.VISIBLE);
		btn_folder.setText(R.string.align_new);
		btn_date.setText(R.string.align_time);
		mList_main.setVisibility(View.GONE);
		mAdt_mainsub.notifyDataSetChanged();
		changeMenu();
		
		load = null;
		int len = mFoldersub.size();
		// Only the first missing slot is requested here; each finished ImageLoader continues the
		// chain from there.
		for(int i=0; i<len; i++){
			if(mBitmapsubs[i]==null){
				loadImage(i);
				break;
			}
		}
	}
	/**
	 * Takes a position in mFolder, shows that group's name as the title and loads its photos.
	 */
	public void subIndex(int idx){
		subIndex = idx;
		txt_title.setText(" "+mFolder.get(idx).getData(1));
		mLoadSub = new LoadSubFolder();
		mLoadSub.execute();
	}
	/**
	 * After 50 ms, tries to select five consecutive photos starting at idx. checkImg skips indexes
	 * past the end of mFoldersub and stops adding once the strip or the print total is full.
	 */
	public void autoselect(final int idx){
		if(mHandler==null)
			mHandler = new Handler();
		mHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				for(int i=0; i<5; i++)
					checkImg(idx+i);
			}
		}, 50);
		 
	}
	/**
	 * Classifies an image by its pixel size. checkImg refuses only result 3, so results 1 and 2
	 * still allow selection.
	 */
	public int checkBitmap(String filename){
		int result = 3;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(filename, opt);
		int width = 0;
		int height = 0;
		// When the bounds-only decode leaves the width or height at -1, the file is fully decoded
		// to read its size. A file that cannot be decoded either way is refused like result 3.
		if(opt.outWidth==-1||opt.outHeight==-1){
			Bitmap bmp = BitmapFactory.decodeFile(filename);
			if(bmp==null)
				return result;
			width = bmp.getWidth();
			height = bmp.getHeight();
		}else{
			width = opt.outWidth;
			height = opt.outHeight;
		}
		Debug.e("checkBitmap "+width+" "+height);
		int ratio = 0;
		// 3: 비율 초과, 1: 작은 이미지, 2: 비율 불일치, 0: 정상
		if(width>height){
			
			// Integer percent ratio. For 4000x3000 it is 133: below 300, not small, and inside
			// 120..180 further down, so the result is 0. For 1600x1000 it is 160, but both sides
			// are under 1800x1200, so the result is 1.
			ratio = width*100/height;
			if(ratio>=300)
				return result;
			if(width<1800&&height<1200)
				return 1;
			
		}else if(width<height){
			// Portrait example: 1000x3500 gives 350, which is 300 or more, so the result is 3.
			ratio = height*100/width;
			if(ratio>=300)
				return result;
			if(width<1200&&height<1800)
				return 1;
		}
		
		// Square images skip both branches above, so the small-size test never runs for them. Both
		// 3000x3000 and 1000x1000 return 2.
		if(width==height)
			return 2;
		
		// The ratio is computed again here. Values of 300 or more have already returned above, so
		// only the 120..180 band decides. For example, 2000x1000 gives 200 and returns 2.
		if(width>height){
			ratio = width*100/height;
			if(ratio>=300)
				return result;
			if(ratio>=120&&ratio<=180)
				result = 0;
			else
				result = 2;
		}else if(width<height){
			ratio = height*100/width;
			if(ratio>=300)
				return result;
			if(ratio>=120&&ratio<=180)
				result = 0;
			else
				result = 2;
		}
		
		return result;
	}
	
	/**
	 * Adds the photo at idx to the selection: marks it, appends it to selectedData, and adds a
	 * numbered 180-pixel thumbnail to the strip that opens PhotoOptionActivity when tapped.
	 */
	public void checkImg(int idx){
		if(handler==null)
			handler = new Handler();
		if(App.getInstance().selectedData==null)
			App.getInstance().selectedData = new ArrayList<CommonData>();
		// Refuses quietly when the strip holds mLength items or the counts already reach SIZE.
		// With SIZE 20 and a total of 19, one more photo is still accepted.
		if(lay_sum.getChildCount()>=mLength || getSum()>=App.getInstance().SIZE)
			return;
		// autoselect can pass indexes past the end of the list.
		if(idx>=mFoldersub.size())
			return;
		CommonData data = mFoldersub.get(idx);
		int cb = checkBitmap(data.getData(2));
		Debug.e(cb+" "+data.getData(2));
		if(cb==3){
			makePopup(210, "이미지 선택", "선택하신 이미지는 사진인화지의 비례에서 너무 많이 벗어나 있어 정상적인 출력이 어렵습니다.\n\n이런 유형의 이미지는 이미지 변환과정에 에러를 일으킬 수 있어 선택을 제한합니다.", "확인", null);
			return;
		}
		
		data.setData(3, "Y");
		int count = Integer.parseInt(data.getData(4)); 
		// Slot 4 is set to 1 only when it is zero, so a count already on this object is kept.
		if(count==0)
			data.setData(4, "1");
		data.setData(8, "0");
		// Appending here and adding the strip view below keep selectedData and the lay_sum
		// children in the same order. uncheckImg and onActivityResult depend on that order when
		// they remove by index.
		App.getInstance().selectedData.add(data);
		
		View item = getLayoutInflater().inflate(R.layout.view_foldersum, null);
		TextView txt_number = (TextView)item.findViewById(R.id.txt_number);
		txt_number.setText(data.getData(4));
		ImageView img_photo = (ImageView)item.findViewById(R.id.img_photo);
		// Reuses the grid thumbnail when it exists, otherwise decodes the source file. Either way
		// the image is squared to 180.
		Bitmap bitmap = mBitmapsubs[idx];
		if(bitmap==null)
			bitmap = Extra.makeSquareBitmap(data.getData(2), 180, true);
		if(bitmap!=null){
			bitmap = Extra.makeSquareBitmap(bitmap, 180);
			img_photo.setImageBitmap(bitmap);
		} 
		item.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// Looks up the index by path at click time, because earlier removals shift
				// positions in selectedData.
				int index = App.getInstance().getSelectedData(data.getData(2));
				if(index>=0){
					Intent intent = new Intent(App.getInstance(), PhotoOptionActivity.class);
					intent.putExtra("index", index);
					startActivityForResult(intent, 100);
				}
			}
		});
		mFoldersub.set(idx, data);
		if(mAdt_mainsub!=null)
			mAdt_mainsub.notifyDataSetChanged();
		
		// getSum runs before the view is added. It reads selectedData, which already contains this
		// photo.
		getSum();
		lay_sum.addView(item);
		if(lay_sum.getChildCount()>0){
			lay_next.setVisibility(View.VISIBLE);
			lay_tempsave.setVisibility(View.VISIBLE);
		}else{
			lay_next.setVisibility(View.GONE);
			lay_tempsave.setVisibility(View.GONE);
		}
		// Delayed so the strip has laid out the new item before it scrolls to its right end.
		handler.postDelayed(run_scr_right, 200);
	}
	public void uncheckImg(int idx){
		// Clears slot 3, then removes the photo from selectedData and from lay_sum at the same
		// index found by path. If the path is not selected, only the flag changes.
		CommonData data = mFoldersub.get(idx);
		data.setData(3, "N");
		mFoldersub.set(idx, data);
		int index = App.getInstance().getSelectedData(data.getData(2));
		if(index>-1){
			App.getInstance().selectedData.remove(index);
			lay_sum.removeViewAt(index);
			getSum();
		}
		
		if(lay_sum.getChildCount()>0){
			lay_next.setVisibility(View.VISIBLE);
			lay_tempsave.setVisibility(View.VISIBLE);
		}else{
			lay_next.setVisibility(View.GONE);
			lay_tempsave.setVisibility(View.GONE);
		}
		if(mAdt_mainsub!=null)
			mAdt_mainsub.notifyDataSetChanged();
	}
	/**
	 * Opens the full-size pager at idx over the same mFoldersub list and hides the tab bar and
	 * title. onBackPressed reverses this.
	 */
	public void openBig(int idx){
		lay_btn.setVisibility(View.GONE);
		lay_pager.setVisibility(View.VISIBLE);
		mPager_sub = (ViewPager)findViewById(R.id.folder_pager);
		mAdt_mainsubbig = new FolderAdapterSubBig(this, mFoldersub);
		mPager_sub.setAdapter(mAdt_mainsubbig);
		mPager_sub.setCurrentItem(idx);
		
		// getSum is called here for its changeSub2 step, which repaints the select icon for the
		// current page.
		mPager_sub.setOnPageChangeListener(new OnPageChangeListener() {
			@Override
			public void onPageSelected(int position) {
				getSum();
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
				getSum();
			}
			@Override
			public void onPageScrollStateChanged(int arg0) { }
		});
		
		RelativeLayout lay_title = (RelativeLayout)findViewById(R.id.lay_title);
		lay_title.setVisibility(View.GONE);
	}
	
	/**
	 * Totals slot 4 over selectedData and refreshes both summary texts, the pager select icon and
	 * the strip's visibility. For example, counts 1, 2 and 1 with mLength 20 show 4 in yellow,
	 * then the unit, " / 20" and the unit in white.
	 */
	public int getSum(){
		int sum = 0;
		int len = App.getInstance().selectedData.size();
		for(int i=0; i<len; i++)
			sum += Integer.parseInt(App.getInstance().selectedData.get(i).getData(4));
		String unit = getResources().getString(R.string.photo_unit);
		String str = "<font color=\"#FFE823\">"+sum+"</font><font color=\"#FFFFFF\">"+unit+" / "+mLength+unit+"</font>";
		mTxt_sum.setText(Html.fromHtml(str));
		changeSub2();
		txt_sum2.setText(Html.fromHtml(str));
		if(sum>0)
			mScr_main.setVisibility(View.VISIBLE);
		else
			mScr_main.setVisibility(View.GONE);
		return sum;
	}
	
	/**
	 * The one-argument form always targets the grid.
	 */
	public void loadImage(int idx){
		loadImage(idx, true);
	}
	/**
	 * Starts one ImageLoader for the next thumbnail. Each finished task calls back here with
	 * idx+1, so thumbnails load one after another as a chain.
	 */
	public void loadImage(int idx, boolean isSub){
		// Cleared first so that any early return below leaves the chain marked idle for the scroll
		// listener.
		load = null;
		if(isNextPage)
			return;
		// End of the group-list chain. If the screen was opened with reload and selectedData
		// exists, the strip is rebuilt one second later through run_reloadAdds.
		if(!isSub&&idx>=mFolder.size()){
			if(App.getInstance().selectedData!=null&&isReload){
				if(handler==null)
					handler = new Handler();
				handler.postDelayed(run_reloadAdds, 1000);
			}
			return;
		}
		int id = -1;
		if(isSub){
			if(mGrid_sub.getVisibility()==View.GONE)
				return;
			// In grid mode the first missing bitmap within the visible range, from idx on, is
			// loaded, so scrolling redirects the chain to what is on screen and a cell that
			// failed is not loaded again by the chain.
			int first = mGrid_sub.getFirstVisiblePosition();
			int last = mGrid_sub.getLastVisiblePosition();
			
			if(first<0)	first=0;
			if(last>=mFoldersub.size())	last=mFoldersub.size()-1;
			for(int i=Math.max(first, idx); i<=last; i++){
				if(mBitmapsubs[i]==null){
					id = i;
					break;
				}
			}
			if(id==-1){
				load = null;
				return;
			}
		}
		// For the group list, the index is used as given, without checking whether its bitmap
		// already exists.
		if(id==-1)
			id = idx;
		Debug.e("loadImage do "+id);
		load = new ImageLoader();
		load.setSub(isSub);
		load.setIndex(id);
		load.execute();

	}
	
	
	/**
	 * Builds mFolder on a background thread in two cursor passes: the first collects one entry per
	 * group, the second counts photos per group. The task then shows the list.
	 */
	class LoadFolder extends AsyncTask<Object , Bitmap, Object>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = new ProgressDialog(FolderActivity.this);
	        progDailog.setMessage("Loading...");
	        progDailog.setIndeterminate(false);
	        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDailog.setCancelable(false);
	        progDailog.show();
		} 
		@Override
		protected Object doInBackground(Object... params) {
			
			// A row counts only if its path ends in JPG, JPEG, GIF or PNG in any case, the file is
			// non-empty, and the path does not contain the app_name string from Extra.getString.
			// The second pass uses the same filter, so the counts match the entries.
			if(mFolderMode){
				Uri uri = Media.EXTERNAL_CONTENT_URI;
		        String[] projection = { Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME };
		        Cursor cursor = getContentResolver().query(uri, projection, null, null, null );
		        if( cursor != null && cursor.getCount() > 0 ){
		        	ArrayList<CommonData> datas = new ArrayList<CommonData>();
		        	// Walking from the last row, each group keeps the path of the first matching
		        	// row it meets, and that path becomes its cover image.
		        	cursor.moveToLast();
		            while(true) {
		            	int columnIndex = cursor.getColumnIndex(Media.BUCKET_ID);
		    			if(columnIndex<0)
		    				break;
		            	String id = cursor.getString(columnIndex);
		            	columnIndex = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
		    			String name = cursor.getString(columnIndex);
		    			columnIndex = cursor.getColumnIndex(Media.DATA);
		    			String path = cursor.getString(columnIndex);
		    			CommonData cdata = new CommonData(4);
		    			cdata.setData(0, ""+id);
		    			cdata.setData(1, name);
		    			cdata.setData(2, path);
		    			boolean found = false;
		    			String path2 = path.toUpperCase(Locale.KOREAN);
		    			if(path2.endsWith(".JPG")||path2.endsWith(".JPEG")||path2.endsWith(".GIF")||path2.endsWith(".PNG")){
		    				if(!path.contains(Extra.getString(R.string.app_name))){
		    					File file = new File(path);
		    					if(file!=null&&file.length()>0){
			    					int len = datas.size();
				    				for(int i=0; i<len; i++){
				    					if(datas.get(i).getData(0).equals(id)){
				    						found = true;
				    						break;
				    					}
				    				}
				    				if(!found)
				    					datas.add(cdata);

		    					}
		    					
		    				}
		    			}
		    			if(!cursor.moveToPrevious())
		    				break;
		            }
		            cursor.moveToLast();
		            int len = datas.size();
		            // max[i] counts the photos of datas[i]. Each row is matched by a linear scan
		            // over the groups.
		            int max[] = new int[len];
	            	while(true){
	            		int columnIndex = cursor.getColumnIndex(Media.BUCKET_ID);
		    			String id = cursor.getString(columnIndex);
		    			columnIndex = cursor.getColumnIndex(Media.DATA);
		    			String path = cursor.getString(columnIndex);
		    			String path2 = path.toUpperCase(Locale.KOREAN);
		    			if(path2.endsWith(".JPG")||path2.endsWith(".JPEG")||path2.endsWith(".GIF")||path2.endsWith(".PNG")){
		    				if(!path.contains(Extra.getString(R.string.app_name))){
		    					File file = new File(path);
		    					if(file!=null&&file.length()>0){
			    					for(int i=0; i<len; i++){
			    						if(datas.get(i).getData(0).equals(id)){
			    							max[i]++;
			    							break;
			    						}
			    					}
		    					}
		    				}
		    			}
		    			if(!cursor.moveToPrevious())
		    				break;
	            	}
		            cursor.close();
		            int sum = 0;
		            for(int i=0; i<len; i++){
		            	CommonData cdata = datas.get(i);
		            	cdata.setData(3, ""+max[i]);
		            	datas.set(i, cdata);
		            	sum += max[i];
		            }
		            // A synthetic group at position 0 stands for all photos: it has no id, uses
		            // the first group's cover and holds the total count. LoadSubFolder treats
		            // subIndex 0 as matching every row.
		            CommonData cdata = new CommonData(4);
		            cdata.setData(1, Extra.getString(R.string.alllist));
		            if(len>0)
		            	cdata.setData(2, datas.get(0).getData(2));
	    			cdata.setData(3, ""+sum);
	    			datas.add(0, cdata);
		            
		            mFolder = datas;
		            mBitmaps = new Bitmap[mFolder.size()];
		            // Begins the group-thumbnail chain at 0 once mFolder and mBitmaps are in
		            // place.
		            loadImage(0, false);
		        }
			}else{
				// Groups by the file's modification day, formatted as a zero-padded year-month-day
				// string that serves as both the group id and its name. Unlike folder mode, paths
				// containing app_name are not excluded and no all-photos entry is added.
				Uri uri = Media.EXTERNAL_CONTENT_URI;
		        String[] projection = { Media.DATA };
		        Cursor cursor = getContentResolver().query(uri, projection, null, null, null );
		        if( cursor != null && cursor.getCount() > 0 ){
		        	ArrayList<CommonData> datas = new ArrayList<CommonData>();
		        	cursor.moveToFirst();
		            while(true) {
		            	int columnIndex = cursor.getColumnIndex(Media.DATA);
		    			if(columnIndex<0)
		    				break;
		            	String path = cursor.getString(columnIndex);
		            	File file = new File(path);
		            	long time = file.lastModified();
		            	String name = new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date(time));
		    			String id = name;
		    			CommonData cdata = new CommonData(4);
		    			cdata.setData(0, id);
		    			cdata.setData(1, name);
		    			cdata.setData(2, path);
		    			boolean found = false;
		    			String path2 = path.toUpperCase(Locale.KOREAN);
		    			if(path2.endsWith(".JPG")||path2.endsWith(".JPEG")||path2.endsWith(".GIF")||path2.endsWith(".PNG")){
		    				file = new File(path);
		    				if(file!=null&&file.length()>0){
		    					int len = datas.size();
			    				for(int i=0; i<len; i++){
			    					if(datas.get(i).getData(0).equals(id)){
			    						found = true;
			    						break;
			    					}
			    				}
			    				if(!found)
			    					datas.add(cdata);
		    				}
		    			}
		    			if(!cursor.moveToNext())
		    				break;
		            }
		            cursor.moveToFirst();
		            int len = datas.size();
		            int max[] = new int[len];
		            while(true){
		            	int columnIndex = cursor.getColumnIndex(Media.DATA);
		    			String path = cursor.getString(columnIndex);
		    			File file = new File(path);
		            	long time = file.lastModified();
		            	String name = new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date(time));
		    			String id = name;
		    			String path2 = path.toUpperCase(Locale.KOREAN);
		    			if(path2.endsWith(".JPG")||path2.endsWith(".JPEG")||path2.endsWith(".GIF")||path2.endsWith(".PNG")){
		    				file = new File(path);
		    				if(file!=null&&file.length()>0){
		    					for(int i=0; i<len; i++){
		    						if(datas.get(i).getData(0).equals(id)){
		    							max[i]++;
		    							break;
		    						}
		    					}
		    				}
		    			}
		    			if(!cursor.moveToNext())
		    				break;
		            }
		            cursor.close();
		            len = datas.size();
		            for(int i=0; i<len; i++){
		            	CommonData cdata = datas.get(i);
		            	cdata.setData(3, ""+max[i]);
		            	datas.set(i, cdata);
		    		}
		            len = datas.size();
		            // Selection-style sort, descending by id string. Zero-padded fields make
		            // string order match date order, so the newest days come first. Ids A<B<C in
		            // the order A,B,C become C,B,A after swaps at (0,1), (0,2) and (1,2).
		            for(int i=0; i<len-1;i++){
		            	for(int j=i; j<len; j++){
		            		CommonData first = datas.get(i); 
		            		CommonData second = datas.get(j); 
		            		if(first.getData(0).compareTo(second.getData(0))<0){
		            			datas.set(i, second);
		            			datas.set(j, first);
		            		}
		            	}
		            }
		            
		            mFolder = datas;
		            len = mFolder.size();
		            mBitmaps = new Bitmap[len];
		            loadImage(0, false);
		        }
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// mFolder is left unchanged when the query returns no rows.
			if(mFolder!=null)
				makeList();
			if(progDailog!=null)
				progDailog.dismiss();
			progDailog  = null;
			System.gc();
		}
	}
	/**
	 * Fills mFoldersub with the photos of group subIndex in one cursor pass, marking each photo as
	 * selected when its path is already in selectedData.
	 */
	class LoadSubFolder extends AsyncTask<Object , Bitmap, Object>{
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			progDailog = new ProgressDialog(FolderActivity.this);
	        progDailog.setMessage("Loading...");
	        progDailog.setIndeterminate(false);
	        progDailog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
	        progDailog.setCancelable(false);
	        progDailog.show();
		}
		@Override
		protected Object doInBackground(Object... params) {
			if(mFolderMode){
				Uri uri = Media.EXTERNAL_CONTENT_URI;
		        String[] projection = { Media.DATA, Media.BUCKET_ID, Media.BUCKET_DISPLAY_NAME };
		        Cursor cursor = getContentResolver().query(uri, projection, null, null, null );
		        if( cursor != null ){
		        	ArrayList<CommonData> datas = new ArrayList<CommonData>();
		            int rowCount = cursor.getCount();
		            int counter = 0;
		            
		            // The row counter ends the loop after rowCount rows, in either direction.
		            if(!mOrderMode)
		            	cursor.moveToLast();
		            else
		            	cursor.moveToFirst();
		            // folderId is a bucket id in folder mode and a formatted day in date mode,
		            // matching how LoadFolder built the groups.
		            String folderId = mFolder.get(subIndex).getData(0);
		            while(true) {
		    			int columnIndex = cursor.getColumnIndex(Media.BUCKET_ID);
		    			String id = cursor.getString(columnIndex);
		    			columnIndex = cursor.getColumnIndex(Media.BUCKET_DISPLAY_NAME);
		    			String name = cursor.getString(columnIndex);
		    			columnIndex = cursor.getColumnIndex(Media.DATA);
		    			String path = cursor.getString(columnIndex);

		            	File file = new File(path);
		    			// subIndex 0 is the all-photos group, so every non-empty row passes the
		    			// group test here.
		    			if(file.length()>0&&(id.equals(folderId) || subIndex==0)){
		    				CommonData cdata = new CommonData(12);
		    				cdata.setData(0, ""+id);
		    				cdata.setData(1, name);
		    				cdata.setData(2, path);
		    				cdata.setData(4, "0");
		    				int len = App.getInstance().selectedData.size();
		    				int selected = -1;
		    				for(int i=0; i<len; i++){
		    					if(App.getInstance().selectedData.get(i).getData(2).equals(path)){
		    						selected = i;
		    						break;
		    					}
		    				}
		    				if(selected>-1){
		    					cdata.setData(3, "Y");
		    					// A selected photo keeps slot 8 from its selection entry. Slot 4
		    					// in this new object starts at 0.
		    					cdata.setData(8, App.getInstance().selectedData.get(selected).getData(8));
		    				}
		    				else
		    					cdata.setData(3, "N");
		    				
		    				String path2 = path.toUpperCase(Locale.KOREAN);
		    				if(path2.endsWith(".JPG")||path2.endsWith(".JPEG")||path2.endsWith(".GIF")||path2.endsWith(".PNG"))
		    					datas.add(cdata);
		    			}
		    			counter++;
		    			if(rowCount != counter){
		    				if(!mOrderMode){
		    					if(!cursor.moveToPrevious())	break;
		    	            }else{
		    	            	if(!cursor.moveToNext())	break;
		    	            }
		    			}else
		    				break;
		            }
		            cursor.close();
		            mFoldersub = datas;
		            mBitmapsubs = new Bitmap[mFoldersub.size()];
		            
		            int i = 0;	// 첫 이미지 3개 정도는 미리 생성 하도록..
		            Bitmap bmp = null;
		            for(CommonData data : mFoldersub){
		            	bmp = Extra.makeSquareBitmap(data.getData(2), 200, true);
		            	if(bmp!=null){
			            	bmp = Extra.makeSquareBitmap(bmp, 200);
			            	mBitmapsubs[i] = bmp;
			            }
		            	i++;
		            	// i counts the entries visited, so slots 0 to 2 are tried. A failed decode
		            	// leaves its slot null for the chain to pick up later.
		            	if(i > 2)
		            		break;
		            	bmp = null;
		            }
		        }
			}else{
				Uri uri = Media.EXTERNAL_CONTENT_URI;
		        String[] projection = { Media.DATA};
		        Cursor cursor = getContentResolver().query(uri, projection, null, null, null );
		        if( cursor != null ){
		        	ArrayList<CommonData> datas = new ArrayList<CommonData>();
		            int rowCount = cursor.getCount();
		            int counter = 0;
		            
		            if(!mOrderMode)
		            	cursor.moveToLast();
		            else
		            	cursor.moveToFirst();
		            // Date mode has no all-photos entry, so only exact day matches are taken, and
		            // slot 8 is not copied.
		            String folderId = mFolder.get(subIndex).getData(0);
		            while(true) {
		            	int columnIndex = cursor.getColumnIndex(Media.DATA);
		            	String path = cursor.getString(columnIndex);
		            	File file = new File(path);
		            	long time = file.lastModified();
		            	String name = new SimpleDateFormat("yyyy년 MM월 dd일").format(new Date(time));
		    			String id = name;
		    			if(file.length()>0&&id.equals(folderId)){
		    				CommonData cdata = new CommonData(12);
		    				cdata.setData(0, ""+id);
		    				cdata.setData(1, name);
		    				cdata.setData(2, path);
		    				cdata.setData(4, "0");
		    				int len = App.getInstance().selectedData.size();
		    				int selected = -1;
		    				for(int i=0; i<len; i++){
		    					if(App.getInstance().selectedData.get(i).getData(2).equals(path)){
		    						selected = i;
		    						break;
		    					}
		    				}
		    				if(selected>-1)
		    					cdata.setData(3, "Y");
		    				else
		    					cdata.setData(3, "N");
		    				
		    				String path2 = path.toUpperCase(Locale.KOREAN);
		    				if(path2.endsWith(".JPG")||path2.endsWith(".JPEG")||path2.endsWith(".GIF")||path2.endsWith(".PNG"))
		    					datas.add(cdata);
		    			}
		    			counter++;
		    			if(rowCount != counter){
		    				if(!mOrderMode){
		    					if(!cursor.moveToPrevious())	break;
		    	            }else{
		    	            	if(!cursor.moveToNext())	break;
		    	            }
		    			}else
		    				break;
		            }
		            cursor.close();
		            mFoldersub = datas;
		            mBitmapsubs = new Bitmap[mFoldersub.size()];
		        }
			}
	        
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			if(mFoldersub!=null)
				makeListSub();
			progDailog.dismiss();
			progDailog  = null;
			System.gc();
		}
	}

	/**
	 * Makes one 160-pixel square thumbnail, either for a grid photo (isSub) or for a group cover.
	 * It stores the result in the matching array and, on completion, continues the chain at idx+1.
	 */
	class ImageLoader extends AsyncTask<Object, Bitmap, Object>{
		int idx;
		boolean isSub = true;
		public void setIndex(int idx){
			this.idx = idx;
		}
		public void setSub(boolean isSub){
			this.isSub = isSub;
		}
		@Override
		protected Object doInBackground(Object... params) {
			try{
				Bitmap bitmap;
				if(isSub){
					// Grid thumbnails are cached on disk, and a cache hit is decoded directly.
					String filename = dir+"/th_"+mFoldersub.get(idx).getData(2).replace("/", "");
					File file = new File(filename); 
					Debug.e("ImageLoader isSub "+filename);
					if(!file.exists()){
						bitmap = Extra.makeSquareBitmap(mFoldersub.get(idx).getData(2), 160, true);
						if(bitmap!=null){
							FileOutputStream fos = new FileOutputStream(filename);
							// The cached file is the first 160-pixel square, saved as quality-100
							// JPEG before the second squaring below.
							bitmap.compress(CompressFormat.JPEG, 100, fos);
							fos.close();
						}
					}else
						bitmap = BitmapFactory.decodeFile(filename);
				}
				else
				{
					bitmap = Extra.makeSquareBitmap(mFolder.get(idx).getData(2), 160, true);
					Debug.e("ImageLoader "+mFolder.get(idx).getData(2));
				}
				if(bitmap!=null){
					bitmap = Extra.makeSquareBitmap(bitmap, 160);
    				if(isSub)
    					mBitmapsubs[idx] = bitmap;
    				else
    					mBitmaps[idx] = bitmap;
    				return bitmap;
				}
			}catch (OutOfMemoryError e){
				
			}catch (Exception e){
				e.printStackTrace();
			}
			return null;
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// The adapter is refreshed only when a bitmap was loaded for an index on screen, which
			// avoids redrawing the whole grid for off-screen cells or for a cell that failed.
			if(mAdt_mainsub!=null&&isSub){
				if(result!=null&&idx<=mGrid_sub.getLastVisiblePosition()&&idx>=mGrid_sub.getFirstVisiblePosition())
					mAdt_mainsub.notifyDataSetChanged();
				load = null;
				loadImage(idx+1);
			}else if(mAdt_main!=null&&!isSub){
				if(idx<=mList_main.getLastVisiblePosition()&&idx>=mList_main.getFirstVisiblePosition())
					mAdt_main.notifyDataSetChanged();
				loadImage(idx+1, false);
			}
			
			
		}
	}
	/**
	 * Recreated when needed by checkImg, loadImage and ImageLoader2, because onDestroy sets it to
	 * null.
	 */
	Handler handler = new Handler();
	/**
	 * Scrolls the strip to its end so the newest item is visible.
	 */
	Runnable run_scr_right = new Runnable() {
		@Override
		public void run() {
			mScr_main.fullScroll(View.FOCUS_RIGHT);
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent idata) {
		super.onActivityResult(requestCode, resultCode, idata);
		int index = 0;
		Debug.e("FolderActivity onActivityResult "+requestCode+" "+resultCode);
		// 100 is the PhotoOptionActivity opened from a strip item. Result 1 means the count
		// changed; result 2 means the photo was removed.
		if(requestCode==100){
			if(resultCode==1){
				getSum();
				index = idata.getIntExtra("index", -1);
				if(index>=0){
					CommonData data = App.getInstance().selectedData.get(index);
					// The strip child at the same index as the selectedData entry holds its count
					// label, which relies on both lists being in the same order.
					View item = lay_sum.getChildAt(index);
					TextView txt_number = (TextView)item.findViewById(R.id.txt_number);
					txt_number.setText(data.getData(4));
					App.getInstance().selectedData.set(index, data);
				}
			}else if(resultCode==2 && idata!=null){
				index = idata.getIntExtra("index", -1);
				// The returned index picks the entry, then its path is looked up again to remove
				// it from selectedData and lay_sum together.
				CommonData data = App.getInstance().selectedData.get(index);
				int found = App.getInstance().getSelectedData(data.getData(2));
				if(found>-1){
					App.getInstance().selectedData.remove(found);
					lay_sum.removeViewAt(found);
					getSum();
				}
				found = -1;
				if(mFoldersub!=null){
					int len = mFoldersub.size();
					for(int i=0; i<len; i++){
						if(mFoldersub.get(i).getData(2).equals(data.getData(2))){
							found = i;
							break;
						}
					}
					// The grid entry is replaced by the removed selection object, with slot 3 set
					// to N.
					if(found>-1){
						data.setData(3, "N");
						mFoldersub.set(found, data);
					}
				}
				
				if(lay_sum.getChildCount()>0){
					lay_next.setVisibility(View.VISIBLE);
					lay_tempsave.setVisibility(View.VISIBLE);
				}else{
					lay_next.setVisibility(View.GONE);
					lay_tempsave.setVisibility(View.GONE);
				}
				
				if(mAdt_mainsub!=null)
					mAdt_mainsub.notifyDataSetChanged();
			}
		}else if(requestCode==200){
			// 200 and 210 only set flags; 210 is the code checkImg passes to makePopup.
			isSmall = true;
		}else if(requestCode==210){
			isWide = true;
		}else if(requestCode==300){
			// 300 matches the exit prompt from onBackPressed; result 1 leaves the screen.
			if(resultCode == 1)
			super.onBackPressed();
		}
	}
	/**
	 * Shows the check icon for the pager's current photo from its slot 3 flag. It does nothing
	 * unless the pager exists and is visible.
	 */
	public void changeSub2(){
		if(mPager_sub!=null && lay_pager.getVisibility() == View.VISIBLE){
			int current = mPager_sub.getCurrentItem();
			if(mFoldersub.get(current).getData(3).equals("N"))
				btn_select2.setBackgroundResource(R.drawable.icon_photo_checkoff);
			else
				btn_select2.setBackgroundResource(R.drawable.icon_photo_checkon);
		}
	}
	/**
	 * Steps back one level at a time: pager to grid, grid to group list, then out of the screen.
	 * When photos are selected, it asks first with popup code 300.
	 */
	@Override
	public void onBackPressed() {
		if(lay_pager.getVisibility() == View.VISIBLE){
			int current = mPager_sub.getCurrentItem();
			// Scrolls the grid to the photo last shown in the pager.
			mGrid_sub.setSelection(current);
			lay_pager.setVisibility(View.GONE);
			lay_btn.setVisibility(View.VISIBLE);
			mPager_sub = null;
			mAdt_mainsubbig = null;
			
			RelativeLayout lay_title = (RelativeLayout)findViewById(R.id.lay_title);
			lay_title.setVisibility(View.VISIBLE);
			System.gc();
		}else if(mGrid_sub.getVisibility()==View.VISIBLE){
			mAdt_mainsub = null;
			mGrid_sub.setVisibility(View.GONE);
			lay_btn.setVisibility(View.VISIBLE);
			btn_folder.setText(R.string.align_folder);
			btn_date.setText(R.string.align_date);
			mList_main.setVisibility(View.VISIBLE);
			// Releases the grid thumbnails; LoadSubFolder allocates a new array for the next
			// group.
			mBitmapsubs = null;
			txt_title.setText(Extra.getString(R.string.pick_photos));
			changeMenu();
			System.gc();
		}else if(App.getInstance().selectedData!=null&&App.getInstance().selectedData.size()>0){
			makePopup(300, "사진 선택 종료", "선택한 사진이 있습니다. 그래도 뒤로 나가시겠습니까? 선택한 사진이 모두 해제됩니다.", "예", "아니오");
		}else
			super.onBackPressed();
	}
	
	/**
	 * Parses degrees, minutes and seconds written as three comma-separated fractions into decimal
	 * degrees. For example, 37/1,30/1,36/1 gives 37 + 0.5 + 0.01 = 37.51. Returns null for null or
	 * blank input, or when a part is missing or not numeric.
	 */
	private Float convertToDegree(String stringDMS){
		 
		Float result = null;
		if(stringDMS != null && stringDMS.trim().length() != 0) {
		 
			try{
						 
				String[] DMS = stringDMS.split(",", 3);
				 
				String[] stringD = DMS[0].split("/", 2);
				Double D0 = new Double(stringD[0]);
				Double D1 = new Double(stringD[1]);
				Double FloatD = D0/D1;
				 
				String[] stringM = DMS[1].split("/", 2);
				Double M0 = new Double(stringM[0]);
				Double M1 = new Double(stringM[1]);
				Double FloatM = M0/M1;
				 
				String[] stringS = DMS[2].split("/", 2);
				Double S0 = new Double(stringS[0]);
				Double S1 = new Double(stringS[1]);
				Double FloatS = S0/S1;
				 
				result = new Float(FloatD + (FloatM/60) + (FloatS/3600));
				 
			}catch (Exception e){
				 
				e.printStackTrace();
				result = null;
						 
			}
					 
		}
	 
		return result;
	}
	/**
	 * Drops references to the group data, its thumbnails, the list view and the handler before the
	 * activity goes away.
	 */
	@Override
	protected void onDestroy() {
		if(handler!=null)
			handler = null;
		mBitmaps = null;
		mAdt_main = null;
		mFolder = null;
		mList_main = null;
		mLoad = null;
		
		super.onDestroy();
		System.gc();
	}
	
	/**
	 * Builds the strip item for selectedData[mIndex] and, on completion, adds it and starts the
	 * next task, so items arrive in selectedData order.
	 */
	class ImageLoader2 extends AsyncTask<Object, Bitmap, Object>{
		View item;
		File file;
		@Override
		protected Object doInBackground(Object... params) {
			if(App.getInstance().selectedData==null || App.getInstance().selectedData.size()==0)
				return null;
			CommonData data = App.getInstance().selectedData.get(mIndex);
			item = getLayoutInflater().inflate(R.layout.view_foldersum, null);
			TextView txt_number = (TextView)item.findViewById(R.id.txt_number);
			txt_number.setText(data.getData(4));
			ImageView img_photo = (ImageView)item.findViewById(R.id.img_photo);
			Bitmap bitmap = null;
			
				
				// Uses the same cache name as ImageLoader. Whichever runs first writes the file
				// (160 pixels from the grid, 180 here), and the other reads it.
				String filename = dir+"/th_"+data.getData(2).replace("/", "");
				file = new File(filename);
				if(!file.exists()){
					bitmap = Extra.makeSquareBitmap(data.getData(2), 180, true);
					try{
						if(bitmap!=null){
							FileOutputStream fos = new FileOutputStream(filename);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
							fos.close();
						}
					}catch(Exception e){
						// A failed write drops the bitmap, so the item is added without an image.
						bitmap = null;
					}
					
				}else{
					bitmap = Extra.makeSquareBitmap(filename, 180, true);	
				}
				if(bitmap!=null){
					bitmap = Extra.makeSquareBitmap(bitmap, 180);
					img_photo.setImageBitmap(bitmap);
				} 
				
				// The path is captured instead of the index, so a click finds the current position
				// after other removals.
				final String path = data.getData(2); 
				
				item.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						
						int index = App.getInstance().getSelectedData(path);
						if(index>=0){
							Intent intent = new Intent(App.getInstance(), PhotoOptionActivity.class);
							intent.putExtra("index", index);
							startActivityForResult(intent, 100);
						}
					}
				});
			return "OK";
		}
		@Override
		protected void onPostExecute(Object result) {
			super.onPostExecute(result);
			// A null result means selectedData was empty, which ends the chain without touching
			// the strip.
			if(result!=null){
				
				lay_sum.addView(item);
				if(lay_sum.getChildCount()>0){
					lay_next.setVisibility(View.VISIBLE);
					lay_tempsave.setVisibility(View.VISIBLE);
				}else{
					lay_next.setVisibility(View.GONE);
					lay_tempsave.setVisibility(View.GONE);
				}
				mIndex++;
				if(mIndex!=App.getInstance().selectedData.size()){
					ImageLoader2 load = new ImageLoader2();
					load.execute();
				}else{
					if(handler==null)
						handler = new Handler();
					handler.postDelayed(run_scr_right, 200);
					// Cleared so the end of a later group-thumbnail chain does not rebuild the
					// strip again.
					isReload = false;
				}
			}
		}
	}
	/**
	 * Position in selectedData of the strip item ImageLoader2 is building; addImages resets it to
	 * 0.
	 */
	int mIndex = 0;
	/**
	 * Read from the reload extra in onCreate. loadImage checks it at the end of the group chain.
	 */
	boolean isReload = false;
	
	/**
	 * Posted by loadImage one second after the group-thumbnail chain ends, when a strip rebuild
	 * was requested.
	 */
	Runnable run_reloadAdds = new Runnable() {
		@Override
		public void run() {
			addImages();
		}
	};
	/**
	 * Set by onActivityResult for request codes 200 and 210.
	 */
	boolean isSmall = false;
	boolean isWide = false;
}
