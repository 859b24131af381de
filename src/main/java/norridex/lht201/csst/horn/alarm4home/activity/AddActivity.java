/*
 * Lets the user register a new alarm host by entering a name and a phone number. A tap on the
 * bottom button runs add(). add() checks that both fields are filled, rejects a phone that
 * UserManage already ties to a device, and stores the host through D1Manage. On success a dialog
 * appears whose button closes the screen. The clickAdd flag blocks repeat taps while a submission
 * is in progress, and each path that leaves the screen open clears it.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.UserManage;

public class AddActivity extends MyBaseActivity {

    private D1Manage d1Manage;

    /**
     * 添加报警主机 视图
     */
    private EditText mProfileNameView;
    private EditText mPhoneNumberView;

    /**
     * Set when a submission starts. Every rejection path clears it again, so the user can retry.
     * Success leaves it set because the page then closes.
     */
    private boolean clickAdd = false;

    public AddActivity() {
        this.layoutResID = R.layout.activity_d1_add;
        this.onCreateFlag = true;
    }

    @Override
    public void initButton() {
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps are ignored while clickAdd is true, so one press leads to at most one
                // addDevice call even if the user taps quickly.
                if (v.getId() == R.id.bottom && !clickAdd) {
                    clickAdd = true;
                    add();
                }
            }
        };
        findViewById(R.id.bottom).setOnClickListener(clickListener);
    }

    @Override
    public void initListView() {
    }

    @Override
    public void initView() {
        // add form views
        mProfileNameView = (EditText) findViewById(R.id.name);
        mPhoneNumberView = (EditText) findViewById(R.id.phone);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Created ahead of super.onCreate so the manager already exists while the base class runs
        // its creation steps.
        d1Manage = new D1Manage(this);
        super.onCreate(savedInstanceState);
    }


    /**
     * 添加报警主机
     */
    private void add() {

        // Reset errors.
        mProfileNameView.setError(null);
        mPhoneNumberView.setError(null);

        // Store the entered values.
        String profileName = mProfileNameView.getText().toString().trim();
        String phone = mPhoneNumberView.getText().toString().trim();

        // 验证昵称
        if (TextUtils.isEmpty(profileName)) {
            mProfileNameView.setError(getString(R.string.error_field_required));
            mProfileNameView.requestFocus();
            clickAdd = false;
            return;
        }
        // 验证手机号
        if (TextUtils.isEmpty(phone)) {
            mPhoneNumberView.setError(getString(R.string.error_field_required));
            mPhoneNumberView.requestFocus();
            clickAdd = false;
            return;
        }
        // 封装主机
        D1 d1 = new D1();
        d1.setName(profileName);
        d1.setPhone(phone);
        // A phone number already tied to a device blocks the add. For example, entering a number
        // an existing host uses shows the repeat warning and re-enables the button without writing
        // anything.
        if (!UserManage.hasSomePhoneNoDevice(this, d1.getPhone())) {
            // 执行添加
            if (d1Manage.addDevice(d1)) {
            /*
             * 添加完成 返回前一个页面
             */
                showSuccessDialog(R.string.add_success, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        finish();
                    }
                });
            } else {
                showWarningMessage(R.string.t1_operation_failed);
                clickAdd = false;
            }
        } else {
            showWarningMessage(getString(R.string.add_phone_repeat));
            clickAdd = false;
        }
    }
}
