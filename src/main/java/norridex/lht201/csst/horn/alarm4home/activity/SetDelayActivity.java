/*
 * Shows and sets three device timing values: entry delay, exit delay and siren time. refreshInfo
 * copies them from D1Manage.DEVICE into three editable fields, both on start and whenever a
 * REFRESH_PAGE broadcast arrives. confirm checks the fields one at a time and sends all three
 * through sendSetDelay. On success it stores them as one comma-joined delay_time value and then
 * copies them into D1Manage.DEVICE. inquiry sends sendQueryTime and changes nothing on screen
 * itself.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

import java.util.ArrayList;

public class SetDelayActivity extends MyBaseActivity {
    {
        layoutResID = R.layout.activity_d1_set_delay_time;
        onCreateFlag = true;
    }

    private D1Manage d1Manage;

    private RefreshBroadcastReceiver broadcastReceiver;

    /**
     * Filled by refreshInfo from the device's values and read back as text by confirm.
     */
    private EditText mDelayEntryView;
    private EditText mDelayExitView;
    private EditText mDelaySirenView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        d1Manage = new D1Manage(this);

        super.onCreate(savedInstanceState);

        broadcastReceiver = new RefreshBroadcastReceiver();
        // Registered after super.onCreate and removed in onDestroy, which ties the registration to
        // the activity's life.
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
        mTitleView.setText(R.string.d1_set_time_delay);

        mDelayEntryView = ((EditText) findViewById(R.id.entry_delay));
        mDelayExitView = ((EditText) findViewById(R.id.exit_delay));
        mDelaySirenView = ((EditText) findViewById(R.id.siren_time));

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

    }

    /**
     * Inner class, so onReceive can call the enclosing activity's refreshInfo. Its action check
     * repeats the filter's.
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        public static final String REFRESH_PAGE = "D1.SetDelayActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (RefreshBroadcastReceiver.REFRESH_PAGE.equals(intent.getAction())) {
                refreshInfo();
            }
        }
    }

    private void refreshInfo() {
        // Skips the update when a broadcast lands while the activity is finishing.
        if(isFinishing()){
            return;
        }
        D1 d1 = D1Manage.DEVICE;

        // Each value is written as text, and confirm parses that same text back.
        mDelayEntryView.setText(String.valueOf(d1.getEntryDelay()));
        mDelayExitView.setText(String.valueOf(d1.getExitDelay()));
        mDelaySirenView.setText(String.valueOf(d1.getSirenTime()));
    }

    private void confirm() {
        // Reset errors.
        mDelayEntryView.setError(null);

        // Store values at the time of the confirm attempt.
        String delayEntryString = mDelayEntryView.getText().toString().trim();

        // Check for a valid delay.
        if (TextUtils.isEmpty(delayEntryString)) {
            mDelayEntryView.setError(getString(R.string.error_field_required));
            mDelayEntryView.requestFocus();
            return;
        }

        // Each field's error is cleared only when validation reaches that field. If validation
        // stops at an earlier field, any older error on a later field stays in place.
        mDelayExitView.setError(null);

        String delayExitString = mDelayExitView.getText().toString().trim();

        // Check for a valid delay.
        if (TextUtils.isEmpty(delayExitString)) {
            mDelayExitView.setError(getString(R.string.error_field_required));
            mDelayExitView.requestFocus();
            return;
        }

        mDelaySirenView.setError(null);

        String delaySirenString = mDelaySirenView.getText().toString().trim();

        // Check for a valid delay.
        if (TextUtils.isEmpty(delaySirenString)) {
            mDelaySirenView.setError(getString(R.string.error_field_required));
            mDelaySirenView.requestFocus();
            return;
        }

        // Parsing comes only after all three fields pass the empty check, so an empty field never
        // reaches parseInt.
        final int delayEntry = Integer.parseInt(delayEntryString);
        final int delayExit = Integer.parseInt(delayExitString);
        final int delaySiren = Integer.parseInt(delaySirenString);

        // Range checks run in field order and stop at the first failure. Entry and exit allow at
        // most 300, and siren allows at most 30. For example, entry 301 with exit 400 marks only
        // the entry field, and nothing is sent.
        if (delayEntry > 300) {
            mDelayEntryView.setError(getString(R.string.Error_Max300));
            mDelayEntryView.requestFocus();
            return;
        }
        if (delayExit > 300) {
            mDelayExitView.setError(getString(R.string.Error_Max300));
            mDelayExitView.requestFocus();
            return;
        }
        if (delaySiren > 30) {
            mDelaySirenView.setError(getString(R.string.Error_Max30));
            mDelaySirenView.requestFocus();
            return;
        }

        // Reached only when all three values are in range. The progress dialog stays up until the
        // send listener reports back.
        showProgressDialog(getString(R.string.t1_operation_sending), true);

        d1Manage.sendSetDelay(delayEntry, delayExit, delaySiren, new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                showSuccessDialog(R.string.command_send);

                ArrayList<String> column = new ArrayList<>();
                ArrayList value = new ArrayList<>();
                column.add("delay_time");
                // For example, entry 30, exit 60 and siren 5 are stored as the single value
                // "30,60,5" in the delay_time column.
                value.add(delayEntry + "," + delayExit + "," + delaySiren);
                // The in-memory device changes only after the send succeeds and the storage update
                // returns true, which keeps it in step with storage.
                if (d1Manage.updateDevice(column, value)) {
                    D1Manage.DEVICE.setEntryDelay(delayEntry);
                    D1Manage.DEVICE.setExitDelay(delayExit);
                    D1Manage.DEVICE.setSirenTime(delaySiren);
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

        // Only confirms that the query was sent. The fields change when a REFRESH_PAGE broadcast
        // reruns refreshInfo.
        d1Manage.sendQueryTime(new SMSControl.OnSmsSendListener() {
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

}
