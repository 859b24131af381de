/*
 * Settings hub for the current device, which is held in D1Manage.DEVICE. It shows the device name,
 * refreshed on every resume so that an edit made on another screen appears on return, and each
 * click handler opens one settings screen. Where one screen serves two settings, the handler
 * passes the choice in the intent action, as with "zone"/"rfid", "sms"/"phone", "relay"/"siren"
 * and "listen"/"2way". Deleting the device goes through a confirm dialog and, on success, ends
 * this screen with result D1Activity.DELETE.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyApplication;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;
import norridex.lht201.csst.horn.alarm4home.control.Tt;

public class SetActivity extends MyBaseActivity {
    {
        layoutResID = R.layout.activity_d1_set;
        onCreateFlag = true;
    }

    private D1Manage d1Manage;
    /**
     * Reference to D1Manage.DEVICE taken once in onCreate. refreshInfo reads the name through it,
     * so it shows changes made to that same object but not a later replacement of D1Manage.DEVICE.
     */
    private D1 d1;

    private TextView mDeviceNameView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate so the manager and device are in place for any init hook the
        // base class calls from there.
        d1Manage = new D1Manage(this);
        d1 = D1Manage.DEVICE;

        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every return to this screen, so a name changed in SetNameActivity shows without
        // restarting this screen.
        refreshInfo();
    }

    @Override
    public void initView() {
        TextView mTitleView = ((TextView) findViewById(R.id.title_string));
        mTitleView.setText(R.string.action_settings);

        mDeviceNameView = ((TextView) findViewById(R.id.device_name));
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    private void refreshInfo() {
        mDeviceNameView.setText(d1.getName());
    }

    public void onclick_change_name(View view) {
        startActivity(new Intent(this, SetNameActivity.class));
    }

    public void onclick_d1_set_enroll(View view) {
        startActivity(new Intent(this, EnrollActivity.class));
    }

    public void onclick_d1_set_zone_name(View view) {
        // SetZonenameAndRFIDActivity serves both zone names and RFID names, and the intent action
        // carries which one is wanted.
        startActivity(new Intent(this, SetZonenameAndRFIDActivity.class).setAction("zone"));
    }

    public void onclick_d1_set_rfid_name(View view) {
        startActivity(new Intent(this, SetZonenameAndRFIDActivity.class).setAction("rfid"));
    }

    public void onclick_d1_set_time_delay(View view) {
        startActivity(new Intent(this, SetDelayActivity.class));
    }

    public void onclick_d1_set_panel_id(View view) {
        startActivity(new Intent(this, SetPanelActivity.class));
    }

    public void onclick_d1_set_date(View view) {
        startActivity(new Intent(this, SetDateActivity.class));
    }

    public void onclick_d1_set_sms(View view) {
        startActivity(new Intent(this, SetSmsActivity.class).setAction("sms"));
    }

    public void onclick_d1_set_phone_no(View view) {
        startActivity(new Intent(this, SetSmsActivity.class).setAction("phone"));
    }

    public void onclick_d1_set_password(View view) {
        startActivity(new Intent(this, SetUserCodeActivity.class));
    }

    public void onclick_d1_set_language(View view) {
        startActivity(new Intent(this, SetLanguageActivity.class));
    }

    public void onclick_d1_set_system_status(View view) {
        startActivity(new Intent(this, SetSystemStatusActivity.class));
    }

    public void onclick_event(View view) {
        startActivity(new Intent(this, SetEventLogActivity.class));
    }

    public void onclick_relay(View view) {
        startActivity(new Intent(this, SetSirenAndRelayActivity.class).setAction("relay"));
    }

    public void onclick_siren(View view) {
        startActivity(new Intent(this, SetSirenAndRelayActivity.class).setAction("siren"));
    }

    public void onclick_listen(View view) {
        // Set2WayAndListenActivity reads this action to pick its title and the code it sends.
        startActivity(new Intent(this, Set2WayAndListenActivity.class).setAction("listen"));
    }

    public void onclick_call(View view) {
        startActivity(new Intent(this, Set2WayAndListenActivity.class).setAction("2way"));
    }


    private void listenOrCall(int action) {
        showProgressDialog(getString(R.string.t1_operation_sending), true);

        d1Manage.sendListenOrCall(action, new SMSControl.OnSmsSendListener() {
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


    public void onclick_delete_device(View view){
        showConfirmMessage(R.string.t1_delete_remind, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // removeDevice reports success as a boolean. The screen closes only on true, so a
                // failure leaves the user here with a toast.
                if(d1Manage.removeDevice()) {
                    // A caller that started this screen for a result receives D1Activity.DELETE
                    // and can react to the removal.
                    setResult(D1Activity.DELETE);
                    finish();
                }else{
                    Tt.show(MyApplication.context,getString(R.string.t1_operation_failed));
                }
            }
        });
    }
}
