/*
 * A collapsible grid panel that lets the user choose a time stamp overlay, add new ones, and
 * delete or edit custom ones. Grid cell 0 is a "none" choice and cells 1..n show the entries of
 * the list passed to setLayouts, so grid positions run one ahead of list indices. Child views are
 * bound in onAttachedToWindow, and setLayouts and setVisible dereference the toggles, so they need
 * the view attached first. The remove and edit toggles switch taps from selecting a stamp to
 * opening a delete prompt or an edit dialog. Changes are stored through TimeStampManager and
 * reported to the listener, while a tick runnable keeps the shown time current.
 */
package com.android.jcam.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.android.jcam.submenu.TimeStampManager;
import com.android.jcam.submenu.TimeStampManager.TimeStamp;
import com.android.jcam.util.TimeTickHelper;
import com.welsatia.s10cam.selfie.AnalyticsTrackers;
import com.welsatia.s10cam.selfie.R;

import java.util.ArrayList;
import java.util.Date;

public class TimeSelectionView extends LinearLayout implements AdapterView.OnItemClickListener {

    private static final String TAG = "TimeSelectionView";

    /**
     * Callback for selection changes; pos is the grid position, where 0 means "none" and comes
     * with a null stamp, and every call here passes show as true.
     */
    public interface OnTimeSelectionListener {
        void onTimeStampChanged(TimeStamp timeStamp, int pos, boolean show);
    }

    private GridView mGridView;
    private View mAddButton;
    private ToggleButton mRemoveToggle;
    private ToggleButton mEditToggle;
    private TimeAddDialog mTimeAddDialog;
    private AlertDialog mAlertDialog;
    /**
     * Held by reference: adds and deletes change this list in place, and the whole list is then
     * stored again.
     */
    private ArrayList<TimeStamp> mLayouts;
    /**
     * The requested state, not the real visibility: on close the view stays VISIBLE until the
     * close animation ends.
     */
    private boolean mIsVisible = false;
    private DisplayMetrics mMetrics;
    private Animation mAniOpen;
    private Animation mAniClose;
    private TimeListAdapter mAdapter;
    /**
     * The one date every stamp cell is rendered with; it is renewed on open, on each tick and
     * after a delete.
     */
    private Date mCurrentDate;
    private TimeTickHelper mTimeTickHelper;
    private OnTimeSelectionListener mListener;

    /**
     * Shared by both toggles: rebinding the cells shows or hides their indicators, and the button
     * states are worked out again for the new mode.
     */
    private CompoundButton.OnCheckedChangeListener mEditModeChanged = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            update();
            updateEditableButtons();
        }
    };

    /**
     * The date is renewed on every tick, but cells are rebuilt only while the view is visible, so
     * a hidden panel renders no bitmaps.
     */
    private Runnable mTimeTick = new Runnable() {
        @Override
        public void run() {
            mCurrentDate = new Date();
            if (getVisibility() == View.VISIBLE) {
                update();
            }
        }
    };

    public TimeSelectionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(mMetrics);
        mAdapter = new TimeListAdapter(context);
    }

    public void setListener(OnTimeSelectionListener listener) {
        mListener = listener;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The null checks bind each child and its listener only once, however many times the view
        // is attached.
        if (mGridView == null) {
            mGridView = (GridView) findViewById(R.id.time_selection_list);
            mGridView.setAdapter(mAdapter);
            mGridView.setOnItemClickListener(this);
        }

        if (mAddButton == null) {
            mAddButton = findViewById(R.id.btn_add_time);
            mAddButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The grid count is the position the new stamp will take: with 3 stamps the
                    // count is 4, and after the add the new stamp sits at list index 3, which is
                    // grid position 4.
                    showTimeStampAddDialog(null, mGridView.getCount());

                    // close edit mode
                    if (mRemoveToggle.isChecked()) {
                        mRemoveToggle.setChecked(false);
                    }
                    if (mEditToggle.isChecked()) {
                        mEditToggle.setChecked(false);
                    }
                }
            });
        }

        if (mRemoveToggle == null) {
            mRemoveToggle = (ToggleButton) findViewById(R.id.btn_remove_time);
            mRemoveToggle.setOnCheckedChangeListener(mEditModeChanged);
        }

        if (mEditToggle == null) {
            mEditToggle = (ToggleButton) findViewById(R.id.btn_edit_time);
            mEditToggle.setOnCheckedChangeListener(mEditModeChanged);
        }

        View viewFold = findViewById(R.id.btn_fold_time);
        viewFold.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                setVisible(false);
            }
        });
    }

    public void setTimeTickHelper(TimeTickHelper helper) {
        mTimeTickHelper = helper;
    }

    public void setLayouts(ArrayList<TimeStamp> layouts) {
        mLayouts = layouts;
        updateEditableButtons();
    }

    /**
     * A disabled button is also drawn at half opacity so the state can be seen.
     */
    private void enableButton(View button, boolean enabled) {
        if (button != null) {
            button.setEnabled(enabled);
            if (enabled) {
                button.setAlpha(1.0f);
            } else {
                button.setAlpha(0.5f);
            }
        }
    }

    /**
     * The two modes exclude each other: while one toggle is checked the other is disabled, and the
     * add button is only dimmed and stays clickable. With no mode active, both toggles are shown
     * only when the list is longer than the default count, that is, when custom stamps exist.
     */
    private void updateEditableButtons() {
        if (mRemoveToggle.getVisibility() == View.VISIBLE && mRemoveToggle.isChecked()) {
            // remove mode
            enableButton(mRemoveToggle, true);
            enableButton(mEditToggle, false);
            mAddButton.setAlpha(0.5f);
        } else if (mEditToggle.getVisibility() == View.VISIBLE && mEditToggle.isChecked()) {
            // edit mode
            enableButton(mEditToggle, true);
            enableButton(mRemoveToggle, false);
            mAddButton.setAlpha(0.5f);
        } else {
            // none
            mAddButton.setAlpha(1.0f);
            enableButton(mEditToggle, true);
            enableButton(mRemoveToggle, true);
            if (mLayouts != null && mLayouts.size() > TimeStampManager.getDefaultCount()) {
                // customized timestamp exists
                mRemoveToggle.setVisibility(View.VISIBLE);
                mEditToggle.setVisibility(View.VISIBLE);
            } else {
                // no customized timestamp
                mRemoveToggle.setVisibility(View.GONE);
                mEditToggle.setVisibility(View.GONE);
            }
        }
    }

    public boolean isVisible() {
        return mIsVisible;
    }

    /**
     * Repeated calls with the same state return here, so the tick runnable is never registered
     * twice.
     */
    public void setVisible(boolean visible) {
        if (visible == mIsVisible) return;
        mIsVisible = visible;
        if (mIsVisible) {
            Log.d(TAG, "setVisible, VISIBLE");
            startAnimation(true);
            if (mTimeTickHelper != null) {
                mTimeTickHelper.register(mTimeTick);
            }
            // Renewed before the rebind so opening shows the current time even though ticks were
            // not handled while hidden.
            mCurrentDate = new Date();
            update();
        } else {
            Log.d(TAG, "setVisible, not VISIBLE");
            startAnimation(false);
            if (mTimeTickHelper != null) {
                mTimeTickHelper.unregister(mTimeTick);
            }
            // Closing leaves no mode active; each setChecked(false) fires mEditModeChanged, which
            // rebinds the cells and resets the buttons.
            if (mRemoveToggle.isChecked()) {
                mRemoveToggle.setChecked(false);
            }
            if (mEditToggle.isChecked()) {
                mEditToggle.setChecked(false);
            }
        }
    }

    /**
     * Both animations scale only the grid's height, with the pivot at its top edge, over 100 ms:
     * opening grows it from 0 to full height, closing shrinks it to 0. They are built once and
     * reused, fill-after keeps the end scale, and the close listener hides the whole view when the
     * shrink ends.
     */
    private void startAnimation(boolean isDown) {
        if (isDown) {
            setVisibility(VISIBLE);
            if (mAniOpen == null) {
                mAniOpen = new ScaleAnimation(1f, 1f, 0f, 1f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                mAniOpen.setFillAfter(true);
                mAniOpen.setDuration(100);
            }
            mAniOpen.reset();
            // Clearing first cancels a running open or close so the new animation starts from its
            // own beginning.
            mGridView.clearAnimation();
            mGridView.startAnimation(mAniOpen);
        } else {
            if (mAniClose == null) {
                mAniClose = new ScaleAnimation(1f, 1f, 1f, 0f,
                        Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
                mAniClose.setFillAfter(true);
                mAniClose.setDuration(100);
                mAniClose.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }
                });
            }
            mAniClose.reset();
            mGridView.clearAnimation();
            mGridView.startAnimation(mAniClose);
        }
    }

    /**
     * Rebinds every visible cell, which rebuilds their bitmaps with the current date, selection
     * and mode.
     */
    public void update() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public class TimeListAdapter extends BaseAdapter {

        private Context mContext;
        /**
         * The selected grid position; 0 is the "none" cell.
         */
        private int mCurrentPosition = 0;

        public TimeListAdapter(Context context) {
            mContext = context;
        }

        public void setCurrentPosition(int position) {
            mCurrentPosition = position;
        }

        /**
         * Grid position p maps to list index p - 1: position 2 gives mLayouts.get(1), and position
         * 0 or a missing list gives null.
         */
        public TimeStamp getTimeStamp(int position) {
            return position > 0 && mLayouts != null ? mLayouts.get(position - 1) : null;
        }

        @Override
        public int getCount() {
            // The extra cell is the "none" choice; before setLayouts the grid is empty, without
            // even that cell.
            return mLayouts != null ? mLayouts.size() + 1 : 0;
        }

        @Override
        public Object getItem(int position) {
            return getTimeStamp(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            int cols = mGridView.getNumColumns();
            int width = mMetrics.widthPixels;
            // Cells are display width divided by columns, with height at 55% of that: 1080 px and
            // 4 columns give 270 by 148 px. The size is set only on new frames, so a recycled
            // frame keeps the size it was made with.
            int cell = width / (cols > 0 ? cols : 1);
            FrameLayout frameLayout;
            if (convertView == null) {
                frameLayout = new FrameLayout(mContext);
                frameLayout.setLayoutParams(new AbsListView.LayoutParams(
                        cell, (int) (cell * 0.55f)));
            } else {
                frameLayout = (FrameLayout) convertView;
            }

            // The image view is created once per frame with a fixed id and is found again by that
            // id when the frame is recycled.
            ImageView imageView = (ImageView) frameLayout.findViewById(R.id.time_selection_cell_image);
            if (imageView == null) {
                imageView = new ImageView(mContext);
                imageView.setId(R.id.time_selection_cell_image);
                imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                frameLayout.addView(imageView, new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }

            if (position == 0) {
                // "none" item
                int padding = cell / 10;
                imageView.setPadding(padding, padding, padding, padding);
            } else {
                imageView.setPadding(1, 1, 1, 1);
            }

            // Remove indicator
            TimeStamp timeStamp = (TimeStamp) getTimeStamp(position);
            // Only editable stamps get a corner indicator in a mode: a quarter-cell icon at the
            // top right, showing delete or edit according to the checked toggle.
            if (timeStamp != null && timeStamp.isEditable()) {
                ImageView removeView = (ImageView) frameLayout
                        .findViewById(R.id.time_selection_cell_delete);
                if (isEditMode()) {
                    if (removeView == null) {
                        int size = cell / 4;
                        removeView = new ImageView(mContext);
                        removeView.setId(R.id.time_selection_cell_delete);
                        removeView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                                size, size, Gravity.TOP | Gravity.RIGHT);
                        frameLayout.addView(removeView, params);
                    }
                    if (mRemoveToggle.isChecked()) {
                        removeView.setImageResource(R.drawable.ic_delete_date_indicator);
                    } else {
                        removeView.setImageResource(R.drawable.ic_edit_date_indicator);
                    }
                    removeView.setVisibility(View.VISIBLE);
                } else {
                    if (removeView != null) {
                        removeView.setVisibility(View.GONE);
                    }
                }
            } else {
                // The "none" cell and stamps that cannot be edited are dimmed in either mode
                // because taps on them do nothing then.
                View removeView = frameLayout.findViewById(R.id.time_selection_cell_delete);
                if (removeView != null) {
                    removeView.setVisibility(View.GONE);
                }
                // disable selection.
                if (isEditMode()) {
                    frameLayout.setAlpha(0.4f);
                } else {
                    frameLayout.setAlpha(1.0f);
                }
            }

            boolean isSelected = mCurrentPosition == position;
            if (position > 0) {
                TimeStamp layout = (TimeStamp) getItem(position);
                if (mCurrentDate == null) {
                    mCurrentDate = new Date();
                }
                // The selected stamp is drawn in the pink ARGB color and the others in opaque
                // white; the bitmap is rendered on every bind from the shared date.
                int color = isSelected ? 0xfff4a8d9 : 0xffffffff;
                layout.isEqualFontColor(color);
                // the cell bitmap is rebuilt on every bind
                boolean needUpdate = true;
                if (needUpdate) {
                    if (imageView != null) {
                        Bitmap bitmap = layout.getTimeStampBitmap(getContext(), mCurrentDate, color);
                        imageView.setImageBitmap(bitmap);
                    }
                    // The frame is tagged with the date its bitmap was drawn for.
                    frameLayout.setTag(mCurrentDate);
                }
            } else {
                if (imageView != null) {
                    // The "none" cell changes its drawable instead of its text color to show that
                    // it is selected.
                    if (position == mCurrentPosition) {
                        imageView.setImageResource(R.drawable.ic_time_stamp_none_selected);
                    } else {
                        imageView.setImageResource(R.drawable.ic_time_stamp_none);
                    }
                }
            }
            return frameLayout;
        }
    }

    public int getPosition() {
        return mAdapter.mCurrentPosition;
    }

    /**
     * Positions outside 0..count-1 are ignored and leave the selection as it was. This method does
     * not rebind the cells, so callers call update.
     */
    public void setPosition(int position) {
        if (position >= 0 && position < mAdapter.getCount()) {
            mAdapter.setCurrentPosition(position);
            mGridView.smoothScrollToPosition(position);
        }
    }

    /**
     * The dialog is built once and reused, so its listener reads the stamp and position back from
     * the dialog instead of using this method's parameters, which would keep the values from the
     * first call.
     */
    private void showTimeStampAddDialog(final TimeStamp timeStamp, final int position) {
        if (mTimeAddDialog == null) {
            mTimeAddDialog = new TimeAddDialog(getContext());
            mTimeAddDialog.setAddButtonListener(new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    TimeAddDialog addDialog = (TimeAddDialog) dialog;
                    String text = addDialog.getTitle();
                    Date date = addDialog.getDate();
                    boolean isMainTarget = addDialog.isShowTargetDate();
                    int pos = addDialog.getPosition();
                    TimeStamp layout = addDialog.getTimeStamp();
                    // A stamp held by the dialog is edited in place; a null one means a new stamp
                    // is appended and then selected at its grid position.
                    if (layout != null) {
                        layout.update(text, date, isMainTarget);
                        layout.resetFontColor();
                        update();
                    } else {
                        layout = new TimeStamp(text, date, isMainTarget);
                        mLayouts.add(layout);
                        update();
                        setPosition(pos);
                    }
                    // The list is stored after either path; the listener is told only if the
                    // changed position is the selected one, which after an add holds once
                    // setPosition has accepted it.
                    TimeStampManager.storeTimeStampList(getContext(), mLayouts);
                    updateEditableButtons();
                    if (mAdapter.mCurrentPosition == pos && mListener != null) {
                        mListener.onTimeStampChanged(layout, pos, true);
                    }
                    // The event is labelled by whether the dialog held a stamp, and empty text is
                    // sent as "[blank]".
                    String label = addDialog.getTimeStamp() == null ? "add" : "edit";
                    if (text == null || text.isEmpty()) {
                        text = "[blank]";
                    }
                    AnalyticsTrackers.sendEvent("TimeStamp", label, text);
                }
            });
        }

        mTimeAddDialog.show(timeStamp, position);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A tap in remove mode asks to delete, a tap in edit mode or on a stamp that needs a date
        // opens the dialog, and any other tap selects the cell.
        TimeStamp timeStamp = mAdapter.getTimeStamp(position);
        if (mRemoveToggle.isChecked()) {
            if (timeStamp != null && timeStamp.isEditable()) {
                mAlertDialog = new AlertDialog.Builder(getContext())
                        .setMessage(R.string.dialog_message_delete_confirm)
                        .setPositiveButton(R.string.dialog_button_delete,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // Deleting the selected stamp first moves the selection to
                                        // "none" and reports it, before the list shrinks.
                                        if (position == mAdapter.mCurrentPosition) {
                                            setPosition(0);
                                            if (mListener != null) {
                                                mListener.onTimeStampChanged(null, 0, true);
                                            }
                                        }
                                        mLayouts.remove(timeStamp);
                                        // A stamp removed before the selected one moves the
                                        // selection up one cell with it.
                                        if (position < mAdapter.mCurrentPosition) {
                                            setPosition(mAdapter.mCurrentPosition - 1);
                                            if (mListener != null) {
                                                mListener.onTimeStampChanged(mAdapter.getTimeStamp(
                                                        mAdapter.mCurrentPosition), mAdapter.mCurrentPosition, true);
                                            }
                                        }
                                        TimeStampManager.storeTimeStampList(getContext(), mLayouts);
                                        updateEditableButtons();
                                        update();
                                        mCurrentDate = new Date();
                                    }
                                })
                        .setNegativeButton(R.string.cancel, null)
                        .show();
            }
            // Remove mode ends after one tap, even on a cell that cannot be deleted and before the
            // prompt is answered.
            mRemoveToggle.setChecked(false);
        } else if (mEditToggle.isChecked() || (timeStamp != null && timeStamp.needInputDate())) {
            // A stamp that needs a date opens the dialog outside edit mode too, but only if it is
            // editable.
            if (timeStamp != null && timeStamp.isEditable()) {
                showTimeStampAddDialog(timeStamp, position);
            }
            mEditToggle.setChecked(false);
        } else {
            setPosition(position);
            update();
            if (mListener != null) {
                mListener.onTimeStampChanged(mAdapter.getTimeStamp(position), position, true);
            }
        }
    }

    /**
     * && binds tighter than ||, so each toggle is checked for null before isChecked is read.
     */
    private boolean isEditMode() {
        return mRemoveToggle != null && mRemoveToggle.isChecked() ||
                mEditToggle != null && mEditToggle.isChecked();
    }
}
