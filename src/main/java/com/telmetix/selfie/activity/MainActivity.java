/*
 * Hosts the app's home screen: the header, a bottom menu, a sliding side menu and a pager of event
 * banners. On each resume it re-checks state and queues three server requests: profile, cart and
 * event list. The replies come back through onReceiveData, keyed by request code, and update
 * badges, the basket header, package fields on App and the pager. Menu clicks go through
 * startActionWithCheckMenu, so that any screen launch waits until an open side menu has finished
 * sliding closed. Popup choices for the upload, temp-save and exit prompts come back through
 * onActivityResult under the same numbers that were passed to makePopup.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.ActivityCompat;
import android.support.v4.view.ViewPager;
import android.view.Display;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telmetix.selfie.App;
import com.telmetix.selfie.Model.EventImageModel;
import com.telmetix.selfie.Model.EventModel;
import com.telmetix.selfie.R;
import com.telmetix.selfie.data.MultiData;
import com.telmetix.selfie.data.NetData;
import com.telmetix.selfie.data.PreferData;
import com.telmetix.selfie.util.Debug;
import com.telmetix.selfie.util.Extra;
import com.telmetix.selfie.view.MainAdapter;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Assumes BaseActivity supplies mHandler, makePopup and the base onReceiveData that this class
 * extends.
 */
public class MainActivity extends BaseActivity {
    ImageView mMakeRbBook;
    FrameLayout mBackButton;

    RelativeLayout mMyMenu;
    RelativeLayout mRbBook;
    RelativeLayout mReview;
    RelativeLayout mSetting;

    ViewPager mEventPager;

    /**
     * True only while a slide-up or slide-down animation is running. Menu toggling and the back
     * key check it, so a second open or close is not started mid-animation.
     */
    boolean isAni = false;

    // slide menu
    LinearLayout mMenuLayout;
	FrameLayout mOutsideMenu;

	LinearLayout mMenuBasket;
	LinearLayout mMenuOrderList;
	LinearLayout mMenuCheckOrder;
	LinearLayout mMenuCoupon;
    LinearLayout mMenuCS;
    LinearLayout mMenuNotice;
    LinearLayout mMenuMovie;

	// action ui animation
	private Animation mSlideUp;
	private Animation mSlideDown;

    // 메뉴가 닫힌 후 처리할 작업
    private Runnable mSelectedAction = null;

    private LinearLayout mPagerIndicator;
    /**
     * One dot per adapter page, rebuilt by setupPagerIndicator. mDotCount holds the array length
     * that onPageSelected loops over.
     */
    private ImageView[] mDots;
    private int mDotCount;

    MainAdapter mEventPagerAdapter;

    /**
     * Replaced, not mutated, by each event-list reply. mListener reads it when a banner is tapped.
     */
    ArrayList<EventModel> eventModel = new ArrayList<EventModel>();

    LinearLayout mBottomMenuLayout;

    TextView mLoginButton;

    FrameLayout mHeaderBasket;

    private Point mScreenSize;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_main);

		// animation 설정
		mSlideUp = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_up);
		mSlideDown = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_down);

		// Views must be bound before the push handling below, because the screens it launches
		// stack on top of this one.
		initUI();
        Intent startIntent = getIntent();
        // A launch without push extras gives null here and skips every branch. Push types not
        // listed, and types 11 and 13, open nothing beyond this screen.
        String pushType = startIntent.getStringExtra("push_type");
        // -1 is the default when no idx extra was sent. NoticeActivity then receives no index
        // extra at all.
        int idx = startIntent.getIntExtra("idx", -1);
        if (pushType != null) {
            if (pushType.equals("10")) {
                Intent intent = new Intent(App.getInstance(), NoticeActivity.class);
                if (idx != -1) {
                    intent.putExtra("index", idx);
                }
                startActivity(intent);
            }else if (pushType.equals("11")){
                // 이 푸시 타입은 별도 화면을 열지 않는다.
            }else if (pushType.equals("12")) {
                Intent intent = new Intent(App.getInstance(), SettingCenterAskActivity.class);
                // Type 12 always opens the ask screen with type 1. Types 15 and 16 share the
                // coupon screen.
                intent.putExtra("type", 1);
                startActivity(intent);
            } else if (pushType.equals("13")) {
                // 이 푸시 타입은 별도 화면을 열지 않는다.
            } else if (pushType.equals("14")) {
                Intent intent = new Intent(App.getInstance(), BuyItemActivity.class);
                startActivity(intent);
            } else if (pushType.equals("15") || pushType.equals("16")) {
                Intent intent = new Intent(App.getInstance(), InsertCoupon.class);
                startActivity(intent);
            } else if (pushType.equals("19")) {
                Intent intent = new Intent(App.getInstance(), OrderListActivity.class);
                startActivity(intent);
            }
        }
            // A reset extra closes this activity right after any push screen was started. The rest
            // of onCreate still runs, so the screen size is still read.
            boolean isReset = startIntent.getBooleanExtra("reset", false);
            if (isReset) {
                finish();
            }
        Display display = getWindowManager().getDefaultDisplay();
        mScreenSize = new Point();
        display.getSize(mScreenSize);
	}

    /**
     * Binds every view and listener. Header, body and pager views share mBodyClickListener, which
     * branches on the view id.
     */
    private void initUI() {
        mLoginButton = (TextView)findViewById(R.id.header_login);
        mHeaderBasket = (FrameLayout)findViewById(R.id.header_basket);
        mHeaderBasket.setOnClickListener(mBodyClickListener);
        mMakeRbBook = (ImageView)findViewById(R.id.main_make_book);
        mMakeRbBook.setOnClickListener(mBodyClickListener);
        mBackButton = (FrameLayout)findViewById(R.id.main_back_button);
        // The back button routes through onBackPressed, so it closes an open menu or raises the
        // upload prompt instead of finishing directly.
        mBackButton.setOnClickListener(backKeyEvent);
        mBottomMenuLayout = (LinearLayout)findViewById(R.id.main_menu_group);
        mMyMenu = (RelativeLayout)findViewById(R.id.main_my_menu);
        mRbBook = (RelativeLayout)findViewById(R.id.main_rainbow_book);
        mReview = (RelativeLayout)findViewById(R.id.main_view_review);
        mSetting = (RelativeLayout)findViewById(R.id.main_setting);

        mMyMenu.setOnClickListener(mBottomMenuClickListener);
        mRbBook.setOnClickListener(mBottomMenuClickListener);
        mReview.setOnClickListener(mBottomMenuClickListener);
        mSetting.setOnClickListener(mBottomMenuClickListener);

		// slide menu
		mMenuLayout = (LinearLayout) findViewById(R.id.lay_side_menu);
		mOutsideMenu = (FrameLayout) findViewById(R.id.lay_side_bg);
        // Tapping the dimmed area beside the side menu closes it through mBodyClickListener.
        mOutsideMenu.setOnClickListener(mBodyClickListener);
		mMenuBasket = (LinearLayout) findViewById(R.id.menu_basket);
		mMenuBasket.setOnClickListener(mSlideMenuClickListener);
		mMenuOrderList = (LinearLayout) findViewById(R.id.menu_order_list);
		mMenuOrderList.setOnClickListener(mSlideMenuClickListener);
		mMenuCheckOrder = (LinearLayout) findViewById(R.id.menu_check_order);
		mMenuCheckOrder.setOnClickListener(mSlideMenuClickListener);
		mMenuCoupon = (LinearLayout) findViewById(R.id.menu_coupon);
		mMenuCoupon.setOnClickListener(mSlideMenuClickListener);
		mMenuCS = (LinearLayout) findViewById(R.id.menu_customer_service);
		mMenuCS.setOnClickListener(mSlideMenuClickListener);
        mMenuNotice = (LinearLayout)findViewById(R.id.menu_notice);
        mMenuNotice.setOnClickListener(mSlideMenuClickListener);
        mMenuMovie = (LinearLayout)findViewById(R.id.menu_movie);
        mMenuMovie.setOnClickListener(mSlideMenuClickListener);

        mEventPager = (ViewPager)findViewById(R.id.main_event_pager);
        mEventPager.setOnClickListener(mBodyClickListener);
        mPagerIndicator = (LinearLayout)findViewById(R.id.main_pager_dot_container);
        LinearLayout main_bottom_layout = (LinearLayout)findViewById(R.id.main_bottom_layout);
        main_bottom_layout.setBackgroundResource(R.drawable.bg_main);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without album code and price on App, this screen cannot work, so it restarts at Intro
        // and stops before any request is queued.
        if (App.getInstance().albumcode == null || App.getInstance().albumprice == null) {
            Intent intent = new Intent(App.getInstance(), Intro.class);
            startActivity(intent);
            finish();
            return;
        }
        // A login index of -1 is treated as signed out. The login button is shown, and the basket
        // header is hidden until a cart reply shows items. When signed in, the header's visibility
        // is left to the cart reply.
        if(PreferData.getLoginIDX() == -1) {
            mLoginButton.setVisibility(View.VISIBLE);
            mLoginButton.setOnClickListener(mBodyClickListener);
            mHeaderBasket.setVisibility(View.GONE);
        }
        else {
            mLoginButton.setVisibility(View.GONE);
            mLoginButton.setOnClickListener(null);
        }
        // These requests are sent on every resume, so badges, basket and banners are refreshed
        // after returning from any screen. The first two send nothing when signed out.
        loadProfileInfo();
        loadBasket();
        getEventContent();
        // The back button is only shown in in-app mode, and only there can it reach onBackPressed
        // from the header.
        if (App.getInstance().getInAppMode()) {
            mBackButton.setVisibility(View.VISIBLE);
        }else {
            mBackButton.setVisibility(View.GONE);
        }
    }

    /***
     * 뷰페이저 인디케이터를 설정한다.
     */
    private void setupPagerIndicator () {
        // Clears old dots first, because each event reply calls this again with a new adapter.
        mPagerIndicator.removeAllViews();

        // With three events the loop adds three unselected dots, and the first is then switched to
        // selected.
        mDotCount = mEventPagerAdapter.getCount();
        mDots = new ImageView[mDotCount];

        for (int i=0; i< mDotCount; i++) {
            mDots[i] = new ImageView(this);
            mDots[i].setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_unselected));

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT
            );

            // Margins are raw pixels (10 left and right), not density-scaled.
            params.setMargins(10,0,10,0);
            mPagerIndicator.addView(mDots[i], params);
        }

        // Matches setCurrentItem(0) in the caller, so the first dot is lit before any page change
        // fires.
        mDots[0].setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_selected));
    }
    private void getEventContent() {
        String userIdx;
        if (App.getInstance().getInAppMode()) {
            // Outside in-app mode the user index sent is always "0", whatever the login state.
            userIdx = String.valueOf(PreferData.getLoginIDX());
        } else {
            userIdx = "0";
        }
        String[] temp = {"CHL_BOARD_BAN_EVENT_LIST", userIdx, "110001"};
        MultiData data = new MultiData(temp.length);
        data.setCode(3202);
        data.setActivity(this);
        data.setData(temp);
        // Queued on App. The reply arrives in onReceiveData under code 3202.
        App.getInstance().addNet(data);
    }
    private void loadProfileInfo() {
        if (PreferData.getLoginIDX() != -1) {
            // Reply handled under code 1101: order-change badge and package fields.
            String[] temp = {"PROFILE_INFO", PreferData.getLoginIDX() + ""};
            MultiData data = new MultiData(temp.length);
            data.setCode(1101);
            data.setActivity(this);
            data.setData(temp);
            App.getInstance().addNet(data);
        }
    }
    private void loadBasket() {
        if (PreferData.getLoginIDX() != -1) {
            // Reply handled under code 2117: basket count and header visibility.
            String[] temp = {"ALBUM_ORDER_CART_LIST", PreferData.getLoginIDX() + ""};
            MultiData data = new MultiData(temp.length);
            data.setCode(2117);
            data.setActivity(this);
            data.setData(temp);
            App.getInstance().addNet(data);
        }
    }
    /**
     * 메뉴가 열려 있으면 입력한 작업은 닫은 후 처리를 하도록 등록한다.
     * @param action 처리할 작업
     */
    private void startActionWithCheckMenu(Runnable action) {
        // When the menu is open, the action is stored and posted from closeMyMenu's animation end.
        // When closed, it is still posted to mHandler rather than run inline, so it runs after
        // this click returns.
        if (mMenuLayout.getVisibility() == View.VISIBLE) {
            mSelectedAction = action;
            closeMyMenu();
        } else {
            mHandler.post(action);
        }
    }

    private View.OnClickListener mBottomMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            int id = v.getId();
            if (id == R.id.main_my_menu) {
                // mOutsideMenu visibility is the open/closed flag. It is set visible in openMyMenu
                // and gone only at the end of the slide-down.
                if (mOutsideMenu.getVisibility() == View.GONE) {
                    openMyMenu();
                } else {
                    // A close is skipped while isAni is true. Open itself has no guard, but it is
                    // only reached when the menu is already gone.
                    if (!isAni) {
                        closeMyMenu();
                    }
                }

            } else if (id == R.id.main_rainbow_book) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(App.getInstance(), SelfActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (id == R.id.main_view_review) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(App.getInstance(), ReplyActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (id == R.id.main_setting) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        // Signed-out users are sent to LoginActivity instead of settings. The
                        // login state is read when the action runs, not when it was clicked.
                        if (PreferData.getLoginIDX() != -1) {
                            Intent intent = new Intent(App.getInstance(), SettingActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            }
        }
    };

	// side menu click listener
	private View.OnClickListener mSlideMenuClickListener = new View.OnClickListener() {
		// Basket, order list, check order and coupon fall back to LoginActivity when signed out.
		// Customer service, notice and movie open for anyone.
		public void onClick(View v) {
			if (v.getId() == R.id.menu_basket) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferData.getLoginIDX() != -1) {
                            Intent intent = new Intent(App.getInstance(), ShopBasket.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
			} else if (v.getId() == R.id.menu_order_list) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferData.getLoginIDX() != -1) {
                            Intent intent = new Intent(App.getInstance(), OrderListActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
			} else if (v.getId() == R.id.menu_check_order) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferData.getLoginIDX() != -1) {
                            Intent intent = new Intent(App.getInstance(), BuyItemActivity.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
			} else if (v.getId() == R.id.menu_coupon) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferData.getLoginIDX() != -1) {
                            Intent intent = new Intent(App.getInstance(), InsertCoupon.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
			} else if (v.getId() == R.id.menu_customer_service) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(App.getInstance(), GuestCenterActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (v.getId() == R.id.menu_notice) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(App.getInstance(), NoticeActivity.class);
                        startActivity(intent);
                    }
                });
            } else if (v.getId() == R.id.menu_movie) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        showMovie();
                    }
                });
            }
		}
	};

	/**
	 * An empty or whitespace-only movie preference shows a popup under id 0. Otherwise
	 * MovieActivity opens with the movie flag set.
	 */
	private void showMovie() {
		if (PreferData.getMovie().trim().length() == 0) {
            makePopup(0, "홍보영상", "홍보 영상을 준비중입니다.", "확인", null);
		} else {
			Intent intent = new Intent(App.getInstance(), MovieActivity.class);
			intent.putExtra("movie", true);
			startActivity(intent);
		}
	}
	
	private View.OnClickListener mBodyClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			if(v.getId() == R.id.header_login) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                        startActivity(intent);
                    }
                });
            } else if(v.getId() == R.id.main_make_book) {
                // While an uploader exists for a current album, starting a new book only shows the
                // upload warning.
                if (App.getInstance().uploader != null && App.mCurrentAlbum != -1L) {
                    makeUploadWarningPopup();
                } else {
                    // Makes sure the app folder under external storage exists before the temp file
                    // is looked up inside it. The mkdir result is not checked.
                    File file = new File(Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name));
                    if (!file.exists()) {
                        file.mkdir();
                    }

                    file = new File(Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name) + "/" + Extra.tempfilename);
                    // A temp file present means a saved session. SIZE is restored from
                    // preferences, and the yes/no popup uses id 100, which onActivityResult
                    // handles.
                    if (file.exists()) {
                        App.getInstance().SIZE = PreferData.getTempsize();
                        Debug.e("App.getInstance().SIZE : " + App.getInstance().SIZE);
                        makePopup(100, "임시저장 파일 안내", "임시 저장된 내역이 있습니다.\n\n임시저장된 내역을 불러서 앨범만들기를 계속하시겠습니까?\n\n아니오 를 누르시면 임시저장을 삭제하고 처음부터 시작됩니다.", "예", "아니오");
                    }else {
                        // mCurrentPackage is set by the profile reply: -1 when signed out, on
                        // parse failure, or before any reply. With a package, the selection is
                        // reset and SIZE set to 50 before FolderActivity opens.
                        if (App.mCurrentPackage != -1L) {
                            Intent intent = new Intent(App.getInstance(), FolderActivity.class);
                            App.getInstance().selectedData = null;
                            App.getInstance().SIZE = 50;
                            startActivity(intent);
                        } else {
                            Intent intent = new Intent(App.getInstance(), SelectActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            } else if(v.getId() == R.id.header_basket) {
                startActionWithCheckMenu(new Runnable() {
                    @Override
                    public void run() {
                        if (PreferData.getLoginIDX() != -1) {
                            Intent intent = new Intent(App.getInstance(), ShopBasket.class);
                            startActivity(intent);
                        }else {
                            Intent intent = new Intent(App.getInstance(), LoginActivity.class);
                            startActivity(intent);
                        }
                    }
                });
            } else if (v.getId() == R.id.lay_side_bg) {
                // The pager click goes straight to EventActivity without an index, unlike a banner
                // tap through mListener.
                closeMyMenu();
            } else if (v.getId() == R.id.main_event_pager) {
                Intent eventIntent = new Intent(App.getInstance(), EventActivity.class);
                startActivity(eventIntent);
            } else if (v.getId() == R.id.main_back_button) {
                    // Finishes every activity in the task, then ends the process.
                    ActivityCompat.finishAffinity(MainActivity.this);
                    System.exit(0);
            }
		}
	};
    private View.OnClickListener backKeyEvent = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            onBackPressed();
        }
    };
	
	/**
	 * Views become visible before the slide-up starts. Any pending action from an earlier close is
	 * dropped here, so it cannot run after this menu session.
	 */
	public void openMyMenu() {
		mMenuLayout.setVisibility(View.VISIBLE);
		mOutsideMenu.setVisibility(View.VISIBLE);
        mSelectedAction = null;
		// The listener is replaced on each call, because mSlideUp is shared across opens.
		mSlideUp.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAni = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMenuLayout.clearAnimation();
				isAni = false;
			}
		});
		// clearAnimation at the end leaves the menu in its laid-out position.
		mMenuLayout.startAnimation(mSlideUp);
	}

	/**
	 * Visibility only changes when the slide-down ends. Until then, both views stay visible and
	 * clicks on the background still reach closeMyMenu (unless isAni blocks callers).
	 */
	public void closeMyMenu() {
		mSlideDown.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
				isAni = true;
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				mMenuLayout.setVisibility(View.GONE);
				mOutsideMenu.setVisibility(View.GONE);
				mMenuLayout.clearAnimation();
				isAni = false;
                // This is where an action stored by startActionWithCheckMenu runs, after the menu
                // is fully hidden.
                if (mSelectedAction != null) {
                    mHandler.post(mSelectedAction);
                }
			}
		});
		mMenuLayout.startAnimation(mSlideDown);
	}
	
	@Override
	public void onReceiveData(NetData data, JSONObject obj) {
		super.onReceiveData(data, obj);
		if(data.getCode() == 1101) {
			TextView order_chg_cnt = (TextView)findViewById(R.id.order_chg_cnt);
			TextView menu_order_chg_cnt = (TextView)findViewById(R.id.menu_order_chg_cnt);

			try {
				JSONObject info = obj.getJSONObject("info");
				// The badge on the header and the badge in the side menu show the same count. Zero
				// or less hides both, e.g. 0 gives no badge and 4 shows "4" twice.
				int ordChgCnt = info.getInt("ph_chg_req_ord_num");
				if(ordChgCnt > 0) {
					order_chg_cnt.setText(ordChgCnt + "");
					menu_order_chg_cnt.setText(ordChgCnt + "");
					order_chg_cnt.setVisibility(View.VISIBLE);
					menu_order_chg_cnt.setVisibility(View.VISIBLE);
				} else {
					order_chg_cnt.setVisibility(View.GONE);
					menu_order_chg_cnt.setVisibility(View.GONE);
				}

				// Both values come as strings and are parsed. Any missing key or non-numeric value
				// falls to the catch, which marks no package (-1) with count 0.
				App.mCurrentPackage = Integer.parseInt(info.getString("package_idx"));
				App.mCurrentPackageCount = Integer.parseInt(info.getString("package_balance_count"));
			} catch (Exception e) {
                App.mCurrentPackage = -1L;
                App.mCurrentPackageCount = 0L;
			}

		} else if(data.getCode() == 2117) {
			TextView txt_count = (TextView)findViewById(R.id.txt_count);
			try {
				// The basket count is just the list length. A missing or empty list hides the
				// header and stores 0 in App.mBasket, as the catch does.
				JSONArray list = obj.optJSONArray("list");
				if(list != null && list.length() > 0) {
					int count = list.length();
					mHeaderBasket.setVisibility(View.VISIBLE);
					txt_count.setVisibility(View.VISIBLE);
					txt_count.setText(count + "");

					App.mBasket = count;
				} else {
					mHeaderBasket.setVisibility(View.GONE);
					txt_count.setVisibility(View.GONE);
					App.mBasket = 0;
				}
			} catch (Exception e) {
				mHeaderBasket.setVisibility(View.GONE);
				App.mBasket = 0;
			}
		} else if (data.getCode() == 3202) {
            // The events are parsed into a new list that replaces eventModel only once every entry
            // was read; if a required field is missing, the catch below keeps the old list and adapter.
            ArrayList<EventModel> events = new ArrayList<EventModel>();
            try {
                JSONArray responseArray = obj.getJSONArray("list");
                for (int i=0; i<responseArray.length(); i++) {
                    ArrayList<EventImageModel> imageList = new ArrayList<EventImageModel>();
                    JSONObject innerData = responseArray.getJSONObject(i);
                    EventModel event = new EventModel();
                    event.setId(innerData.getString("ban_rg_id"));
                    event.setTitle(innerData.getString("title"));
                    event.setContent(innerData.getString("contents"));
                    event.setEventTypeCode(innerData.getString("ban_tp_cd"));
                    event.setEventLinkType(innerData.getString("link_tp_cd"));
                    event.setExposeType(innerData.getString("exp_tp_cd"));
                    // The sort sequence is kept as the string form of an int, so EventComparator
                    // can parse it back.
                    event.setSortSequence(String.valueOf(innerData.getInt("line_up_sequence")));
                    event.setInnerMoveInfo(innerData.getString("and_in_mov_info"));
                    event.setOutLinkUrl(innerData.getString("and_out_link"));

                    // event_img_list is optional. Events without it, or with it empty, get no
                    // image list set. Non-object entries inside it are skipped.
                    JSONArray linkArray = innerData.optJSONArray("event_img_list");
                    if (linkArray != null && linkArray.length() > 0) {
                        for (int j=0; j<linkArray.length(); j++) {
                            JSONObject innerImage = linkArray.optJSONObject(j);
                            if (innerImage != null) {
                                String value = innerImage.getString("orgl_image_logic_path");

                                if (!value.startsWith("http")) {
                                    value = "" + value;
                                }

                                // The image key is its line-up sequence as a string, and it is
                                // what ImageComparator sorts on.
                                String key = String.valueOf(innerImage.getInt("orgl_image_line_up_sequence"));
                                String code = innerImage.getString("ban_ar_cd");
                                Debug.e("Key/Value/code: " + key + "/" + value + " / " + code);
                                imageList.add(new EventImageModel(key, value, code));
                            }
                        }

                        // The images are in numeric order of orgl_image_line_up_sequence.
                        Collections.sort(imageList, new ImageComparator());
                        event.setImageList(imageList);
                    }

                    events.add(event);
                }
                // Sequences are compared as numbers, so 1, 2 and 10 come out in that order.
                Collections.sort(events, new EventComparator());
                eventModel = events;

                // A fresh adapter and page listener are attached on every reply, and the pager
                // jumps back to the first banner.
                mEventPagerAdapter = new MainAdapter(this, eventModel);
                mEventPagerAdapter.setListener(mListener);
                mEventPager.setAdapter(mEventPagerAdapter);
                mEventPager.setCurrentItem(0);
                mEventPager.addOnPageChangeListener(mPagerListener);
                // With zero events, mDots is empty and indexing its first slot throws, which lands
                // in the catch below.
                setupPagerIndicator();

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * getSortIndex strings are parsed with Integer.valueOf. A non-numeric value throws out of
     * Collections.sort into the reply's catch.
     */
    public class ImageComparator implements Comparator<EventImageModel> {

        @Override
        public int compare(EventImageModel left, EventImageModel right) {
            return Integer.valueOf(left.getSortIndex()).compareTo(Integer.valueOf(right.getSortIndex()));
        }
    }
    /**
     * Parses the stored sequence strings, e.g. "2" sorts before "10", which a string comparison
     * would reverse.
     */
    public class EventComparator implements Comparator<EventModel> {

        @Override
        public int compare(EventModel left, EventModel right) {
            return Integer.valueOf(left.getSortSequence()).compareTo(Integer.valueOf(right.getSortSequence()));
        }
    }

	@Override
	public void onBackPressed() {
		if(mOutsideMenu.getVisibility() == View.VISIBLE) {
            if (!isAni) {
                closeMyMenu();
            }
		} else {
			if (App.getInstance().uploader != null) {
				makePopup(900, "앱 종료", "업로드 중입니다. 업로드를 취소하시고 앱을 종료하시겠습니까?", "예", "아니오");
			} else {
				finish();
			}
		}
	}

    private ViewPager.OnPageChangeListener mPagerListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            for(int i = 0; i < mDotCount; i++) {
                mDots[i].setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_unselected));
            }
            mDots[position].setImageDrawable(getResources().getDrawable(R.drawable.pager_dot_selected));
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    };

    private MainAdapter.PagerClickListener mListener = new MainAdapter.PagerClickListener() {
        @Override
        public void onClicked(int position) {
            // EventActivity is handed the list the pager shows; a later 3202 response puts a new
            // list in eventModel and leaves this one as it is.
            App.getInstance().mCurrentEvent = eventModel;
            Intent eventIntent = new Intent(App.getInstance(), EventActivity.class);
            eventIntent.putExtra("index", position);
            startActivity(eventIntent);
        }
    };

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == 900) {
			// Result 1 clears and drops the uploader, then ends the process. Any other result
			// leaves the upload running.
			if(resultCode == 1) {
				App.getInstance().uploader.clear();
				App.getInstance().uploader = null;
				System.exit(0);
			}
		} else if (requestCode == 100) {
            if(resultCode == 1) {
                App.getInstance().SIZE = PreferData.getTempsize();
                Debug.e("12App.getInstance().SIZE : " + App.getInstance().SIZE);
                // loadTempData picks where to resume: 0 folder selection with a reload flag, 1
                // alignment, 2 preview. Any other value shows popup 110, whose result deletes the
                // temp file.
                int type = App.getInstance().loadTempData();
                if (type == 0) {
                    Intent intent = new Intent(App.getInstance(), FolderActivity.class);
                    intent.putExtra("reload", true);
                    startActivity(intent);
                } else if (type == 1) {
                    Intent intent = new Intent(App.getInstance(), AlignActivity.class);
                    startActivity(intent);
                } else if (type == 2) {
                    Intent intent = new Intent(App.getInstance(), PreViewActivity.class);
                    startActivity(intent);
                } else {
                    makePopup(110, "임시저장 데이터 오류", "임시저장된 데이터중 사용자의 파일 변경 / 이동 등의 문제가 발견되어 저장된 데이터를 사용할 수 없습니다.\n처음부터 다시 앨범 제작을 진행해 주세요.", "확인", null);
                }
            } else {
                // Declining the temp-save prompt deletes the temp file and the selection, so the
                // next tap on make-book starts fresh.
                File file = new File(Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name) + "/" + Extra.tempfilename);
                file.delete();

                App.getInstance().selectedData = null;
            }
		}else if (requestCode == 110) {
            // Any result from the data-error popup discards the temp file and the selection,
            // whichever button was pressed.
            File file = new File(Environment.getExternalStorageDirectory() + "/" + Extra.getString(R.string.app_name) + "/" + Extra.tempfilename);
            file.delete();

            App.getInstance().selectedData = null;
        }
	}

}
