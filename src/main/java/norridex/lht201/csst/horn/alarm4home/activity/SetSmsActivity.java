/*
 * Edits a list of six device entries: SMS entries when the starting intent's action is "sms", or
 * phone numbers when it is "phone". refreshInfo copies the entries from d1Manage.DEVICE into
 * mValues, which the adapter displays. The left button sends the whole list through d1Manage; only
 * when the send succeeds and updateDevice stores it is the list written back onto DEVICE and
 * reloaded. The right button only sends a query. A REFRESH_PAGE broadcast reloads the list from
 * DEVICE while the receiver is registered, from onCreate until onDestroy.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.adapter.PhoneAndSmsAdapter;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

import java.util.ArrayList;
import java.util.Collections;

public class SetSmsActivity extends MyBaseActivity {
    private PhoneAndSmsAdapter mAdapter;
    private ListView mListView;
    /**
     * Backing list shared with the adapter. refreshInfo keeps it at least six entries long, and
     * confirm sends and stores whatever it holds at that moment.
     */
    private ArrayList<String> mValues;

    private D1Manage d1Manage;
    private RefreshBroadcastReceiver broadcastReceiver;
    private String action; // sms: 设置短信  phone: 设置电话

    public SetSmsActivity() {
        layoutResID = R.layout.activity_d1_set_sms;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // d1Manage and action are assigned before super.onCreate because initView, initListView
        // and refreshInfo all read them, so both must be set before any of those runs.
        this.d1Manage = new D1Manage(this);
        this.action = getIntent().getAction();
        super.onCreate(savedInstanceState);

        this.broadcastReceiver = new RefreshBroadcastReceiver();
        // onDestroy unregisters this same instance, so the field must not be replaced between the
        // two calls.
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
        // Only "sms" and "phone" set a title; any other action leaves the layout's title text as
        // it is.
        if (this.action.equals("sms")) {
            title.setText(R.string.d1_set_sms);
        } else if (this.action.equals("phone")) {
            title.setText(R.string.d1_set_phone_no);
        }
    }

    @Override
    public void initButton() {
        View.OnClickListener listener = new View.OnClickListener() {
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

        findViewById(R.id.bottom_left).setOnClickListener(listener);
        findViewById(R.id.bottom_right).setOnClickListener(listener);
    }

    @Override
    public void initListView() {
        this.mListView = (ListView) findViewById(R.id.list);
        this.mValues = new ArrayList<String>();
        this.mAdapter = new PhoneAndSmsAdapter(this, this.mValues, this.action);
        this.mListView.setAdapter(this.mAdapter);
        this.refreshInfo();
    }

    /**
     * Reloads mValues from DEVICE and pads it with blanks: a device holding two numbers gives [a,
     * b, "", "", "", ""]. A list already six entries or longer is neither padded nor trimmed. It
     * returns early once the activity is finishing, so a late broadcast leaves the list alone.
     */
    private void refreshInfo() {
        if (this.isFinishing()) {
            return;
        }

        D1 device = this.d1Manage.DEVICE;
        String[] values = null;
        if (this.action.equals("sms")) {
            values = device.getSms();
        } else if (this.action.equals("phone")) {
            values = device.getPhoneNo();
        }

        this.mValues.clear();
        if (values != null && values.length != 0) {
            Collections.addAll(this.mValues, values);
        }
        if (this.mValues.size() != 6) {
            for (int i = this.mValues.size(); i < 6; i++) {
                this.mValues.add("");
            }
        }
        this.mAdapter.notifyDataSetChanged();
    }

    private void confirm() {
        // values is both the array sent and the one later set on DEVICE. With six list entries,
        // toArray and the loop each fill its six slots in list order.
        final String[] values = this.mValues.toArray(new String[6]);
        for (int i = 0; i < this.mValues.size(); i++) {
            values[i] = this.mValues.get(i);
        }

        // 下发命令后保存到本地
        final ArrayList<String> key = new ArrayList<String>();
        final ArrayList<String> value = new ArrayList<String>();
        // The storage key is "sms" or "phone_no". The value is mValues as one JSON array, e.g.
        // ["123","","","","",""].
        if (this.action.equals("sms")) {
            key.add("sms");
        } else if (this.action.equals("phone")) {
            key.add("phone_no");
        }
        value.add(new Gson().toJson(this.mValues));

        // 发送短信
        this.showProgressDialog(this.getString(R.string.t1_operation_sending), true);
        // Sends the full array for the current action. The local save happens only in onSuccess,
        // so a failed send leaves DEVICE and the list unchanged.
        this.d1Manage.sendSetTelOrSMS(this.action, values, new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                showSuccessDialog(R.string.command_send);

                // 指令保存到本地
                if (d1Manage.updateDevice(key, value)) {
                    // Reached only when updateDevice reports that it stored the JSON. DEVICE then
                    // gets the same array that was sent, and refreshInfo redraws from it.
                    if (action.equals("sms")) {
                        d1Manage.DEVICE.setSms(values);
                    } else if (action.equals("phone")) {
                        d1Manage.DEVICE.setPhoneNo(values);
                    }
                    refreshInfo();
                }
            }

            @Override
            public void onFail(int resultCode) {
                dismissProgressDialog();
                showWarningMessage(R.string.t1_operation_failed);
            }
        });
    }

    /**
     * Sends a query for the current action and reports only whether the command was sent. The list
     * changes only when refreshInfo runs again.
     */
    private void inquiry() {
        this.showProgressDialog(this.getString(R.string.t1_operation_sending), true);
        if (this.action.equals("sms")) {
            this.d1Manage.sendQuerySMS(new SMSControl.OnSmsSendListener() {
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
        } else if (this.action.equals("phone")) {
            this.d1Manage.sendQueryTEL(new SMSControl.OnSmsSendListener() {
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
    }

    /**
     * 广播
     * ===============================================================================================
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        /**
         * Action string used to build the filter in onCreate; receiving it makes the page reload
         * from DEVICE.
         */
        public final static String REFRESH_PAGE = "D1.SetSmsActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (REFRESH_PAGE.equals(intent.getAction())) {
                refreshInfo();
            }
        }
    }
}
