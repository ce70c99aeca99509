/*
 * Dialog for adding or editing a time stamp's title, date and show-target-date flag. show fills
 * the fields from a stamp, or from defaults when the stamp is null, and keeps the stamp and
 * position for the caller. The OK button calls the registered listener with BUTTON_POSITIVE and
 * then cancels the dialog. This lets the listener read getTitle, getDate and isShowTargetDate
 * while the values are still in place.
 */
package com.android.jcam.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v7.app.AppCompatDialog;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckedTextView;
import android.widget.DatePicker;
import android.widget.EditText;

import com.android.jcam.submenu.TimeStampManager;
import com.welsatia.s10cam.selfie.R;

import java.util.Calendar;
import java.util.Date;

public class TimeAddDialog extends AppCompatDialog {
    private TimeStampManager.TimeStamp mTimeStamp;
    private int mPosition;
    private Button mOkButton;
    private DialogInterface.OnClickListener mOnClickListener;
    private DatePicker mDatePicker;
    private CheckedTextView mShowTargetDateCheckBox;

    public TimeAddDialog(Context context) {
        super(context);
        // The no-title feature is requested before setContentView, because Android rejects window
        // features once content is set.
        getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.time_stamp_add_layout);
        mDatePicker = (DatePicker) findViewById(R.id.time_stamp_date);
        mOkButton = (Button) findViewById(R.id.dialog_ok);
        if (mOkButton != null) {
            mOkButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String title = getTitle();
                    if (title != null && title.length() <= 0) {

                    }

                    // The listener runs before cancel, so it can still read the entered values.
                    if (mOnClickListener != null) {
                        mOnClickListener.onClick(TimeAddDialog.this, DialogInterface.BUTTON_POSITIVE);
                    }

                    TimeAddDialog.this.cancel();
                }
            });
        }

        mShowTargetDateCheckBox = (CheckedTextView) findViewById(R.id.cb_show_target_date);
        if (mShowTargetDateCheckBox != null) {
            // The click handler flips the checked state itself, since CheckedTextView does not
            // toggle on click.
            mShowTargetDateCheckBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mShowTargetDateCheckBox.isChecked()) {
                        mShowTargetDateCheckBox.setChecked(false);
                    } else {
                        mShowTargetDateCheckBox.setChecked(true);
                    }
                }
            });
        }
        Button cancelButton = (Button) findViewById(R.id.dialog_cancel);
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TimeAddDialog.this.cancel();
                }
            });
        }
    }

    public TimeStampManager.TimeStamp getTimeStamp() {
        return mTimeStamp;
    }

    public int getPosition() {
        return mPosition;
    }

    /**
     * A null stamp means adding: a blank title, today's date, the box checked and the button
     * labelled add. Otherwise the stamp's values fill the fields and the button reads edit. A
     * stamp without a date keeps today's date.
     */
    public void show(TimeStampManager.TimeStamp timeStamp, int position) {
        mTimeStamp = timeStamp;
        mPosition = position;
        EditText titleText = (EditText) findViewById(R.id.time_stamp_title);
        if (titleText != null) {
            if (timeStamp != null) {
                titleText.setText(timeStamp.getTitle());
            } else {
                titleText.setText("");
            }
        }

        Calendar calendar = Calendar.getInstance();
        if (timeStamp != null) {
            Date date = timeStamp.getDate();
            if (date != null) {
                calendar.setTime(date);
            }

            mOkButton.setText(R.string.edit);
            mShowTargetDateCheckBox.setChecked(timeStamp.isShowTargetDate());
        } else {
            mOkButton.setText(R.string.add);
            mShowTargetDateCheckBox.setChecked(true);
        }


        // DatePicker months are zero based like Calendar.MONTH, so the value passes straight
        // through.
        mDatePicker.updateDate(calendar.get(Calendar.YEAR),
                calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));

        super.show();
    }

    public void setAddButtonListener(DialogInterface.OnClickListener onClickListener) {
        mOnClickListener = onClickListener;
    }

    /**
     * Reads the field on each call, so it reflects edits made after show.
     */
    public String getTitle() {
        EditText titleText = (EditText) findViewById(R.id.time_stamp_title);
        return titleText != null ? titleText.getText().toString() : "";
    }

    /**
     * Returns midnight of the picked day in the default time zone, while the millisecond field
     * keeps its value from Calendar.getInstance. Returns null when the picker was not found.
     */
    public Date getDate() {
        Date date = null;
        if (mDatePicker != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.set(mDatePicker.getYear(), mDatePicker.getMonth(), mDatePicker.getDayOfMonth(),
                    0, 0, 0);
            date = calendar.getTime();
        }
        return date;
    }

    public boolean isShowTargetDate() {
        return mShowTargetDateCheckBox.isChecked();
    }

    private void debugLog (String message){
        Log.d("TimeAddDialog", message);
    }
}
