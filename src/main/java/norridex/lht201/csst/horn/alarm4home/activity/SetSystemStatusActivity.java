/*
 * Shows the device's system status text from d1Manage.DEVICE in one text view and lets the user
 * send a status query through d1Manage. The query callback only reports whether the command was
 * sent. The text is redrawn from DEVICE by refreshInfo, which runs from initView and on each
 * REFRESH_PAGE broadcast received between onCreate and onDestroy.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

public class SetSystemStatusActivity extends MyBaseActivity {
    private D1Manage d1Manage;
    private RefreshBroadcastReceiver broadcastReceiver;

    private TextView mContextView;

    public SetSystemStatusActivity() {
        layoutResID = R.layout.activity_d1_set_system_status;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created before super.onCreate because initView calls refreshInfo, which reads
        // d1Manage.DEVICE.
        this.d1Manage = new D1Manage(this);
        super.onCreate(savedInstanceState);

        // The same receiver instance is unregistered in onDestroy, so the two calls stay paired.
        this.broadcastReceiver = new RefreshBroadcastReceiver();
        this.registerReceiver(this.broadcastReceiver, new IntentFilter(RefreshBroadcastReceiver.REFRESH_PAGE));
    }

    @Override
    protected void onDestroy() {
        this.unregisterReceiver(this.broadcastReceiver);
        super.onDestroy();
    }

    @Override
    public void initView() {
        TextView title = (TextView) findViewById(R.id.title_string);
        title.setText(R.string.d1_set_system_status);

        // mContextView must be assigned before refreshInfo, which writes the status into it.
        this.mContextView = (TextView) findViewById(R.id.value0);
        this.refreshInfo();
    }

    @Override
    public void initButton() {

    }

    @Override
    public void initListView() {

    }

    private void refreshInfo() {
        D1 device = this.d1Manage.DEVICE;
        this.mContextView.setText(device.getSystemStatus());
    }

    // 查询系统状态
    public void onclick_inquiry_system_status(View view) {
        this.showProgressDialog(this.getString(R.string.t1_operation_sending), true);

        this.d1Manage.sendQuerySystemStatue(new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                showSuccessDialog(R.string.command_send);
            }

            @Override
            public void onFail(int resultCode) {
                dismissProgressDialog();
                showWarningMessage(R.string.t1_operation_failed);
            }
        });
    }


    /**
     * 广播
     * ===============================================================================================
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        /**
         * Action string matched by the filter registered in onCreate; receiving it redraws the
         * status from DEVICE.
         */
        public final static String REFRESH_PAGE = "D1.SetSystemStatusActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (REFRESH_PAGE.equals(intent.getAction())) {
                refreshInfo();
            }
        }
    }
}
