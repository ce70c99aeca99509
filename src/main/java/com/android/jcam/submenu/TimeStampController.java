/*
 * Manages the time-stamp overlay: a button opens a time-selection panel, and the chosen stamp is
 * drawn by a TimeStampRenderer and saved through AppSettings. The constructor restores the saved
 * stamp into the renderer at once, but the selection panel is only inflated on the first button
 * click or on an explicit initTimeSelectionUI call. Choices in the panel flow through a listener
 * to the renderer, and only changes the user makes are saved. Back presses close the coach overlay
 * first, then the panel, one layer per press.
 */
package com.android.jcam.submenu;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.jcam.AppSettings;
import com.android.jcam.ui.TimeSelectionView;
import com.android.jcam.ui.TimeStampRenderer;
import com.android.jcam.util.TimeTickHelper;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;

public class TimeStampController {
    private final static String TAG = "TimeStampController";

    private Activity mActivity;
    private TimeStampRenderer mTimeStampRenderer;
    private TimeTickHelper mTimeTickHelper;
    private int mPosition;
    private TimeSelectionView mTimeSelectionView;
    private View mTimeSelectionButton;

    private View mCoachTimeStampView;

    private ViewGroup mRootView;

    public TimeStampController(Activity activity, ViewGroup rootView, TimeStampRenderer renderer, TimeTickHelper timeTickHelper) {
    	mActivity = activity;
    	mRootView = rootView;
        mTimeStampRenderer =  renderer;
        mTimeTickHelper = timeTickHelper;

        // Needs mRootView to be set first, because initUI looks up the button and the layouts
        // inside it.
        initUI();
    }

    private void initUI() {

        mTimeSelectionButton = mRootView.findViewById(R.id.btn_time_selection);
        mTimeSelectionButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                    // The panel is created on first use, so the layout cost is paid only if the
                    // user opens it.
                    if (mTimeSelectionView == null) {
                        initTimeSelectionUI();
                    }

                    mTimeSelectionView.setVisible(true);
                
                	// A positive countdown means the coach overlay has not been shown; writing 0
                	// right away stops it from showing on later clicks.
                	final int value = AppSettings.readTimeStampNewIndicatorCountDown(mActivity);
                	if ( value > 0 ) {
                		AppSettings.writeTimeStampNewIndicatorCountDown(mActivity, 0);

                		final LayoutInflater inflater = mActivity.getLayoutInflater();
                        // show the coach overlay for the time stamp feature once
                        final View coachView = inflater.inflate(R.layout.coach_timestamp_layout, mRootView, true);
                        if ( coachView != null ) {
                            mCoachTimeStampView = coachView.findViewById(R.id.coach_timestamp_container);
                            if ( mCoachTimeStampView != null ) {
                            	mCoachTimeStampView.setOnClickListener(new View.OnClickListener() {
                                    public void onClick(View v) {
                                        // Tapping the overlay hides it but leaves it attached, so
                                        // onBackPressed can still see its visibility.
                                        if ( mCoachTimeStampView != null ) {
                                        	mCoachTimeStampView.setVisibility(View.GONE);
                                        }
                                    }
                                });
                            }
                        }
                	}
            }
        });

        // A saved position of 0 means no stamp; position n maps to list entry n-1, so a saved 3
        // restores timeStamps.get(2).
        mPosition = AppSettings.readTimeStampSelected(mActivity);
        if ( mPosition > 0 && mTimeStampRenderer != null) {
        	final int index = mPosition - 1;
            ArrayList<TimeStampManager.TimeStamp> timeStamps = TimeStampManager.loadTimeStampList(mActivity);
            // A saved position past the end of the current list is ignored, and the renderer stays
            // as it was.
            if ( timeStamps != null && index < timeStamps.size() ) {
            	mTimeStampRenderer.setTimeStamp(timeStamps.get(index));
            	
                // Restores the renderer's stored draw rect before the stamp becomes visible.
                mTimeStampRenderer.restoreDrawRectIfNeeded();
                mTimeStampRenderer.setVisible(true);
            }
        } 
    }

    /**
     * Public and guarded, so callers can build the panel early without creating it twice.
     */
    public void initTimeSelectionUI() {
         if (mTimeSelectionView == null) {
              final LayoutInflater inflater = mActivity.getLayoutInflater();
              inflater.inflate(R.layout.time_selection_view, mRootView, true);
              // inflate with attachToRoot true returns the root, so the new panel has to be found
              // by id inside mRootView.
              mTimeSelectionView = (TimeSelectionView)mRootView.findViewById(R.id.time_selection_view);
              mTimeSelectionView.setTimeTickHelper(mTimeTickHelper);

              ArrayList<TimeStampManager.TimeStamp> timeStamps = TimeStampManager.loadTimeStampList(mActivity);
              mTimeSelectionView.setLayouts(timeStamps);
              mTimeSelectionView.setListener(new TimeSelectionView.OnTimeSelectionListener() {
                    @Override
                    public void onTimeStampChanged(TimeStampManager.TimeStamp timeStamp, int index, boolean changedByUser) {
                        if (mTimeStampRenderer != null) {
                        	mTimeStampRenderer.setTimeStamp(timeStamp);
                        	// A null stamp hides the renderer instead of drawing nothing.
                        	mTimeStampRenderer.setVisible(timeStamp != null);
                        	mTimeStampRenderer.updateDrawRect(null);
                        }

                        // Changes made in code still update the renderer, but they are not saved.
                        if (changedByUser) {
                            AppSettings.writeTimeStampSelected(mActivity, index);
                        }
                    }
              });
              
              // Applies the position read at construction; mPosition is not updated by later
              // selections.
              mTimeSelectionView.setPosition(mPosition);
         }
    }

    public void initialize() {
    }

    /**
     * Resets the panel to position 0 and hides the renderer, but does not change the saved
     * selection.
     */
    public void clear() {
    	if(mTimeSelectionView != null) {
    		mTimeSelectionView.setPosition(0);
        	mTimeSelectionView.update();
    	}
        if (mTimeStampRenderer != null) {
        	mTimeStampRenderer.setTimeStamp(null);
        	mTimeStampRenderer.setVisible(false);
        	mTimeStampRenderer.updateDrawRect(null);
        }
    }

    public int getTimestampPosition() {
        // Before the panel exists, the saved setting is the only source of the position.
        return mTimeSelectionView != null ? mTimeSelectionView.getPosition() : AppSettings.readTimeStampSelected(mActivity);
    }

    /**
     * Returns true when it closed something, so the caller should not handle the back press
     * further.
     */
    public boolean onBackPressed() {
        if ( mCoachTimeStampView != null && mCoachTimeStampView.getVisibility() == View.VISIBLE ) {
            mCoachTimeStampView.setVisibility(View.GONE);
            return true;
        }

        if (mTimeSelectionView != null && mTimeSelectionView.isVisible()) {
            mTimeSelectionView.setVisible(false);
            return true;
        }

        return false;
    }

    /**
     * Uses the button found in initUI and assumes the layout contained it.
     */
    public void showTimeSelectionButton(boolean show) {
        if (show) {
            mTimeSelectionButton.setVisibility(View.VISIBLE);
        } else {
            mTimeSelectionButton.setVisibility(View.GONE);
        }
    }

}
