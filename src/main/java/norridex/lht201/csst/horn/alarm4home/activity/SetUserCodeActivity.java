/*
 * Shows and changes the device user code. refreshInfo copies DEVICE's user code into the edit
 * field. confirm validates and zero-pads the typed code and sends it through d1Manage. Only after
 * a successful send, and a successful updateDevice under "user_code", does it set the code on
 * DEVICE and redraw the field. inquiry sends a query and reports only whether it was sent. While
 * the receiver is registered, a REFRESH_PAGE broadcast reloads the field from DEVICE.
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
import java.util.Locale;

public class SetUserCodeActivity extends MyBaseActivity {
    private D1Manage d1Manage;
    private RefreshBroadcastReceiver broadcastReceiver;

    private EditText mUserCodeView;

    public SetUserCodeActivity() {
        layoutResID = R.layout.activity_d1_set_user_code;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate because initView calls refreshInfo, which reads
        // d1Manage.DEVICE.
        this.d1Manage = new D1Manage(this);
        super.onCreate(savedInstanceState);

        this.broadcastReceiver = new RefreshBroadcastReceiver();
        // Unregistered in onDestroy; both calls use the same receiver instance.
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
        title.setText(R.string.d1_user_code);

        // Assigned before refreshInfo, which writes the stored code into this field.
        this.mUserCodeView = (EditText) findViewById(R.id.value0);
        this.refreshInfo();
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

    }

    /**
     * A refresh overwrites whatever the user has typed with the stored code.
     */
    private void refreshInfo() {
        D1 device = this.d1Manage.DEVICE;
        this.mUserCodeView.setText(device.getUserCode());
    }

    // 确认进行用户密码设置
    private void confirm() {
        // Clears any earlier error so that a valid retry shows no stale message.
        this.mUserCodeView.setError(null);
        // Surrounding whitespace is trimmed. If nothing is left, the field keeps focus, shows an
        // error, and nothing is sent.
        String userCode = this.mUserCodeView.getText().toString().trim();
        if (TextUtils.isEmpty(userCode)) {
            this.mUserCodeView.setError(this.getString(R.string.error_field_required));
            this.mUserCodeView.requestFocus();
            return;
        }

        // The code is zero-padded to at least four digits: "12" becomes "0012" and "007" becomes
        // "0007". Longer input such as "12345" keeps its length; input that is not an int is
        // refused. This one string is sent, saved under "user_code" and set on the device.
        int code;
        try {
            // Digits beyond int range, e.g. "99999999999", also throw and are refused. Leading
            // zeros do not survive parsing: "012345" becomes 12345 and is sent as "12345".
            code = Integer.parseInt(userCode);
        } catch (NumberFormatException e) {
            this.mUserCodeView.setError(this.getString(R.string.error_invalid_number));
            this.mUserCodeView.requestFocus();
            return;
        }
        // Locale.US keeps the padded digits in ASCII whatever the device locale is.
        final String finalUserCode = String.format(Locale.US, "%04d", code);
        final ArrayList<String> key = new ArrayList<String>();
        final ArrayList<String> value = new ArrayList<String>();
        key.add("user_code");
        value.add(finalUserCode);

        // 发送短信
        this.showProgressDialog(this.getString(R.string.t1_operation_sending), true);
        // key and value are built before sending but used only in onSuccess, so a failed send
        // stores nothing.
        this.d1Manage.sendSetPassword(finalUserCode, new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                showSuccessDialog(R.string.command_send);

                // 保存设置到本地
                if (d1Manage.updateDevice(key, value)) {
                    // DEVICE changes only when updateDevice reports success. refreshInfo then
                    // shows the formatted code, e.g. "0012" where "12" was typed.
                    d1Manage.DEVICE.setUserCode(finalUserCode);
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

    // 查询用户密码
    private void inquiry() {
        this.showProgressDialog(this.getString(R.string.t1_operation_sending), true);

        // Sends the query for the user code. The field changes only when a refresh reloads it from
        // DEVICE.
        this.d1Manage.sendQueryUserPass(new SMSControl.OnSmsSendListener() {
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
         * Action string used to build the filter in onCreate; receiving it reloads the field from
         * DEVICE.
         */
        public final static String REFRESH_PAGE = "D1.SetUserCodeActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (REFRESH_PAGE.equals(intent.getAction())) {
                refreshInfo();
            }
        }
    }
}
