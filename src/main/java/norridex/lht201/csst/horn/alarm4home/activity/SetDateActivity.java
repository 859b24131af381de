/*
 * Shows and sets the device's date and time. refreshInfo reads the stored "yyyy-MM-dd HH:mm"
 * string from D1Manage.DEVICE into mDate, mTime and the two labels, and the two pickers then
 * replace mDate and mTime independently. confirm joins the date part of mDate with the hour and
 * minute of mTime and sends the result through sendSetDate. On success it writes the minute form
 * to the device_date column and to D1Manage.DEVICE. inquiry only sends a query; the labels change
 * when a REFRESH_PAGE broadcast, received while the activity is alive, reruns refreshInfo.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.bigkoo.pickerview.TimePickerView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class SetDateActivity extends MyBaseActivity {
    {
        layoutResID = R.layout.activity_d1_set_date;
        onCreateFlag = true;
    }

    private D1Manage d1Manage;

    private RefreshBroadcastReceiver broadcastReceiver;

    private TextView mDateView, mTimeView;
    /**
     * Built in initListView. The change-date and change-time handlers preselect the current mDate
     * or mTime before showing each picker.
     */
    private TimePickerView mDatePickerView, mTimePickerView;

    /**
     * mDateFormat and mTimeFormat together build the stored "yyyy-MM-dd HH:mm" form, which is also
     * sent, so they write Western digits (Locale.US). mShowDateFormat only changes the on-screen
     * order to day-month-year, in the default locale.
     */
    private SimpleDateFormat mDateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
    private SimpleDateFormat mShowDateFormat = new SimpleDateFormat("dd-MM-yyyy", Locale.getDefault());
    private SimpleDateFormat mTimeFormat = new SimpleDateFormat("HH:mm", Locale.US);
    /**
     * When confirm builds the string, mDate supplies only year, month and day, and mTime supplies
     * only hour and minute. Both start null and are filled by refreshInfo or the pickers.
     */
    private Date mDate;
    private Date mTime;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        d1Manage = new D1Manage(this);

        super.onCreate(savedInstanceState);

        broadcastReceiver = new RefreshBroadcastReceiver();
        // Registered after super.onCreate and removed in onDestroy, so broadcasts are handled for
        // the whole life of this activity.
        registerReceiver(broadcastReceiver, new IntentFilter(RefreshBroadcastReceiver.REFRESH_PAGE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);

        super.onDestroy();
    }

    @Override
    public void initView() {
        TextView mTitleView = ((TextView) findViewById(R.id.title_string));
        mTitleView.setText(R.string.d1_set_date);

        mDateView = (TextView) findViewById(R.id.value0);
        mTimeView = (TextView) findViewById(R.id.value1);

        refreshInfo();
    }

    @Override
    public void initButton() {
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.bottom_left:
                        confirm();

                        break;

                    case R.id.bottom_right:
                        inquiry();

                        break;

                }
            }
        };

        findViewById(R.id.bottom_left).setOnClickListener(onClickListener);
        findViewById(R.id.bottom_right).setOnClickListener(onClickListener);
    }

    @Override
    public void initListView() {
        mDatePickerView = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        mDatePickerView.setTitle(getString(R.string.d1_date_date));
        mDatePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                // Keeps the whole picked Date. Only the label uses the day-month-year order.
                mDate = date;
                mDateView.setText(mShowDateFormat.format(mDate));
            }
        });
        mDatePickerView.setCancelable(true);

        mTimePickerView = new TimePickerView(this, TimePickerView.Type.HOURS_MINS);
        mTimePickerView.setTitle(getString(R.string.d1_date_time));
        mTimePickerView.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                mTime = date;
                mTimeView.setText(mTimeFormat.format(mTime));
            }
        });
        mTimePickerView.setCancelable(true);
    }
    /**
     * Inner, non-static class, so onReceive can call the enclosing activity's refreshInfo
     * directly.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH_PAGE = "D1.SetDateActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Repeats the filter's action check, so only REFRESH_PAGE redraws the page.
            if (RefreshBroadcastReceiver.REFRESH_PAGE.equals(intent.getAction())) {
                refreshInfo();
            }
        }
    }

    private void refreshInfo() {
        // A broadcast that arrives while the activity is finishing leaves the views untouched.
        if(isFinishing()){
            return;
        }
        D1 d1 = D1Manage.DEVICE;
        if (!TextUtils.isEmpty(d1.getDeviceDate())) {
            try {
                mDate = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).parse(d1.getDeviceDate());
                // Both fields share the parsed Date. A later picker choice replaces one reference
                // without changing the other.
                mTime = mDate;
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // Relies on the stored string containing a space. The part after the space is shown as
            // the time exactly as stored.
            String[] dateTime = d1.getDeviceDate().split(" ");

            mDateView.setText(mShowDateFormat.format(mDate));
            mTimeView.setText(dateTime[1]);
        }
    }

    private void confirm(){
        // With no stored date, both must be picked first.
        if (mDate == null || mTime == null) {
            showWarningMessage(R.string.d1_date_pick);
            return;
        }
        // A picked date formats as yyyy-MM-dd and a picked time as zero-padded HH:mm, so 9:05
        // becomes "09:05". The joined "yyyy-MM-dd HH:mm" form, without seconds, is the form
        // refreshInfo parses back.
        final String dateTime = mDateFormat.format(mDate) + " " + mTimeFormat.format(mTime);

        showProgressDialog(getString(R.string.t1_operation_sending), true);

        // sendSetDate expects seconds, which the pickers do not set.
        d1Manage.sendSetDate(dateTime + ":00", new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                showSuccessDialog(R.string.command_send);

                // Storage is updated only after the send succeeds, and D1Manage.DEVICE is updated
                // only if updateDevice returns true, so memory and storage stay in step.
                ArrayList<String> column = new ArrayList<>();
                ArrayList<Object> value = new ArrayList<>();
                column.add("device_date");
                value.add(dateTime);
                if (d1Manage.updateDevice(column, value)) {
                    D1Manage.DEVICE.setDeviceDate(dateTime);
                }
            }

            @Override
            public void onFail(int errorCode) {
                dismissProgressDialog();
                showWarningMessage(R.string.t1_operation_failed);
            }
        });
    }
    private void inquiry(){
        showProgressDialog(getString(R.string.t1_operation_sending), true);

        // Nothing on screen changes here. The values change only when a REFRESH_PAGE broadcast
        // reruns refreshInfo.
        d1Manage.sendQueryDate(new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                showSuccessDialog(R.string.command_send);
            }

            @Override
            public void onFail(int errorCode) {
                dismissProgressDialog();
                showWarningMessage(R.string.t1_operation_failed);
            }
        });
    }

    public void onclick_change_date(View view) {
        mDatePickerView.setTime(mDate);
        mDatePickerView.show();
    }

    public void onclick_change_time(View view) {
        mTimePickerView.setTime(mTime);
        mTimePickerView.show();
    }
}
