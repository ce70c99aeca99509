/*
 * Shows the app-wide current event list as a full-screen horizontal pager, one page per event,
 * each with a main image, optional description, extra images and an optional launch button.
 * onCreate sets the offscreen page limit so every page gets built, then polls with mShowRunnable
 * until all pages exist before scrolling to the "index" extra. instantiateItem records each page's
 * photo overlay and PhotoView by position, and mCurrentPosition, kept current by the page-change
 * listener, picks which page showPhoto, isPhotoShown and hidePhotoLayout act on. Back closes an
 * open overlay before leaving the screen.
 */
package com.telmetix.selfie.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.telmetix.selfie.App;
import com.telmetix.selfie.R;
import com.telmetix.selfie.util.Debug;

import java.util.ArrayList;

import uk.co.senab.photoview.PhotoView;

public class EventActivity extends AppCompatActivity {
    /**
     * Event type codes are compared with each event's type code string after it is parsed as an
     * int. Text and image-text events show the description, and text events also hide the extra
     * image holder.
     */
    private static final int TYPE_IMAGE = 70001;
    private static final int TYPE_TEXT = 70002;
    private static final int TYPE_IMAGE_TEXT = 70003;
    /**
     * Photo overlay of each page, indexed by page position; instantiateItem fills it, and the
     * overlay methods read it through mCurrentPosition.
     */
    public ArrayList<RelativeLayout> mPhotoLayout = new ArrayList<>();
    private ViewPager mEventPager;
    private EventAdapter mAdapter;
    /**
     * PhotoView inside each page's overlay, indexed the same way as mPhotoLayout.
     */
    private ArrayList<PhotoView> mEventPhoto = new ArrayList<>();
    /**
     * Page to scroll to once every page exists, taken from the "index" extra with a default of 0.
     */
    private int mStartIndex;
    private Handler mHandler = new Handler();
    /**
     * Last page reported by onPageSelected; it starts at 0, which is the pager's first page before
     * any scroll.
     */
    private int mCurrentPosition;
    // Retries until every page has been laid out, then scrolls to the requested start page
    private Runnable mShowRunnable = new Runnable() {
        @Override
        public void run() {
            // The child count reaches the event count only after every page has been instantiated.
            // For example, 4 events need 4 pager children before the scroll starts.
            if (mEventPager.getChildCount() != App.getInstance().mCurrentEvent.size()) {
                Debug.e("retry showing");
                // Re-posts itself every 200 ms until the pages exist; onDestroy removes any
                // pending run.
                mHandler.postDelayed(mShowRunnable, 200);
            } else {
                Debug.e("start scrolling");
                mEventPager.setCurrentItem(mStartIndex, true);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mStartIndex = getIntent().getIntExtra("index", 0);
        Debug.e("Start Index : " + mStartIndex);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_event);
        int eventSize = App.getInstance().mCurrentEvent.size();
        Debug.e("Event size : " + eventSize);
        mEventPager = (ViewPager) findViewById(R.id.event_detail_pager);
        // A limit of size-1 keeps every other page alive around the current one, so all pages are
        // built and the retry check can succeed. For example, 5 events give a limit of 4.
        // ViewPager replaces a limit below 1 with its default, which is what happens for 0 or 1
        // events.
        mEventPager.setOffscreenPageLimit(eventSize - 1);
        mAdapter = new EventAdapter();
        mEventPager.setAdapter(mAdapter);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        mEventPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps mCurrentPosition in step so the overlay methods act on the visible page.
                mCurrentPosition = position;
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // The first check runs after 300 ms, giving the pager time to add its pages.
        mHandler.postDelayed(mShowRunnable, 300);
    }

    /**
     * index refers to the current event's image list, not to a page. The image loads into the
     * visible page's PhotoView, and its overlay is made visible.
     */
    public void showPhoto(int index) {
        mPhotoLayout.get(mCurrentPosition).setVisibility(View.VISIBLE);
        Glide.with(EventActivity.this).load(App.getInstance().mCurrentEvent.get(mCurrentPosition).getImageList().get(index).getLinkUrl()).into(mEventPhoto.get(mCurrentPosition));
    }

    /**
     * onBackPressed uses this to close an open overlay instead of leaving the activity.
     */
    public boolean isPhotoShown() {
        if(mPhotoLayout != null) {
            return (mPhotoLayout.get(mCurrentPosition).getVisibility() == View.VISIBLE);
        } else {
            return false;
        }
    }

    public void hidePhotoLayout() {
        mPhotoLayout.get(mCurrentPosition).setVisibility(View.GONE);
    }

    /**
     * Link type "80001" together with inner move info "190001" opens SelfActivity. Any other
     * combination, including "80001" with different move info, opens the out link with
     * ACTION_VIEW, but only when that link is non-null.
     */
    public void launchEvent(int index) {
        if (App.getInstance().mCurrentEvent.get(index).getEventLinkType().equals("80001") && App.getInstance().mCurrentEvent.get(index).getInnerMoveInfo().equals("190001")){
            goBanner();
        } else {
            String link = App.getInstance().mCurrentEvent.get(index).getOutLinkUrl();
            if (link != null) {
                Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
                startActivity(browserIntent);
            }
        }
    }

    private void goBanner() {
        // Starts SelfActivity with the "package" extra set to true.
        Intent intent = new Intent(App.getInstance(), SelfActivity.class);
        intent.putExtra("package", true);
        startActivity(intent);
    }

    @Override
    public void onBackPressed() {
        if(isPhotoShown()) {
            hidePhotoLayout();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        // Drops a pending retry so the runnable does not touch the pager after the activity is
        // destroyed.
        mHandler.removeCallbacks(mShowRunnable);
        super.onDestroy();
    }

    /**
     * Builds one page per entry in the current event list, reading the count from that list each
     * time it is asked.
     */
    private class EventAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return App.getInstance().mCurrentEvent.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page is keyed by its root view, which is the object instantiateItem returns.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Defaults to 0, so the first image becomes the main image when no image has area code
            // 110001.
            int headPosition = 0;
            View itemView = LayoutInflater.from(EventActivity.this).inflate(R.layout.layout_event, container, false);
            ImageView mMainImage = (ImageView) itemView.findViewById(R.id.event_main_image);
            TextView mDescription = (TextView) itemView.findViewById(R.id.event_description);
            LinearLayout mEventHolder = (LinearLayout) itemView.findViewById(R.id.event_holder);
            int typeCode = Integer.valueOf(App.getInstance().mCurrentEvent.get(position).getEventTypeCode());

            // Stores this page's overlay and PhotoView at its own position, so lookups by
            // mCurrentPosition find them.
            mPhotoLayout.add(position, (RelativeLayout) itemView.findViewById(R.id.event_photo_view));
            mEventPhoto.add(position,(PhotoView) itemView.findViewById(R.id.event_photo_detail));

            if (App.getInstance().mCurrentEvent.get(position).getImageList() != null && App.getInstance().mCurrentEvent.get(position).getImageList().size() > 0) {
                // The image with area code 110001 becomes the main image
                for (int i = 0; i < App.getInstance().mCurrentEvent.get(position).getImageList().size(); i++) {
                    if (App.getInstance().mCurrentEvent.get(position).getImageList().get(i).getAreaCode().equals("110001")) {
                        headPosition = i;
                        break;
                    }
                }
                Glide.with(EventActivity.this).load(App.getInstance().mCurrentEvent.get(position).getImageList().get(headPosition).getLinkUrl()).into(mMainImage);
                // Copied into a final local so the click listener can capture it.
                final int finalHeadPosition = headPosition;
                mMainImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showPhoto(finalHeadPosition);
                    }
                });
            }
            // Text and image-text events show the content; image events hide the description.
            if (typeCode == TYPE_TEXT || typeCode == TYPE_IMAGE_TEXT) {
                mDescription.setText(App.getInstance().mCurrentEvent.get(position).getContent());
            } else {
                mDescription.setVisibility(View.GONE);
            }
            // Text events hide the holder. Other types add every image except the main one; for
            // example, 3 images with head 1 add images 0 and 2.
            if (typeCode == TYPE_TEXT) {
                mEventHolder.setVisibility(View.GONE);
            } else {
                if (App.getInstance().mCurrentEvent.get(position).getImageList() != null && App.getInstance().mCurrentEvent.get(position).getImageList().size() > 0) {
                    for (int i = 0; i < App.getInstance().mCurrentEvent.get(position).getImageList().size(); i++) {
                        if (i != headPosition) {
                            ImageView view = new ImageView(EventActivity.this);
                            // Full width, with the height following the image's aspect ratio
                            // because adjustViewBounds is on.
                            view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                            view.setAdjustViewBounds(true);
                            view.setScaleType(ImageView.ScaleType.FIT_CENTER);
                            mEventHolder.addView(view);

                            Glide.with(EventActivity.this).load(App.getInstance().mCurrentEvent.get(position).getImageList().get(i).getLinkUrl()).into(view);
                            final int photoIndex = i;
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    showPhoto(photoIndex);
                                }
                            });
                        }
                    }
                }
            }
            // Package events and events with an out link get a button that opens them.
            if (App.getInstance().mCurrentEvent.get(position).getEventLinkType().equals("80001") || !TextUtils.isEmpty(App.getInstance().mCurrentEvent.get(position).getOutLinkUrl())) {
                View launch = itemView.findViewById(R.id.event_launch);
                launch.setVisibility(View.VISIBLE);
                final int eventIndex = position;
                launch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        launchEvent(eventIndex);
                    }
                });
            }
            // PagerAdapter requires the adapter itself to add the page to the container; the same
            // view is returned as the page key.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
