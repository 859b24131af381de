/*
 * Form for adding a new V8003 device or for editing and deleting an existing one, chosen by the
 * "mode" Intent extra (0 add, 1 settings). In add mode it fills a fresh V8003 and saves it with
 * addDevice after checking the name, the phone and that the phone is not already used. In settings
 * mode it edits the object held in V8003Manage.DEVICE, saves it with updateDevice, or removes it
 * after a confirmation. The two button actions are indices into dateTextRes, picked on a separate
 * page started through SelectPageUtils; onActivityResult stores the returned index and refreshes
 * the labels. Only the bottom buttons that match the mode get the click listener.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.V8003;
import norridex.lht201.csst.horn.alarm4home.common.MyApplication;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.SelectPageUtils;
import norridex.lht201.csst.horn.alarm4home.control.Tt;
import norridex.lht201.csst.horn.alarm4home.control.UserManage;
import norridex.lht201.csst.horn.alarm4home.control.V8003Manage;

import java.util.ArrayList;

public class V8003AddAndSetActivity extends MyBaseActivity
{
    private V8003 v8003 = null;
    private V8003Manage v8003Manage;

    private EditText mProfileNameView;
    private EditText mPhoneNumberView;
    private EditText mUserCodeView;
    private TextView mButton1StringView;
    private TextView mButton2StringView;

    /**
     * Read in initData before super.onCreate; it decides both which bottom bar initView shows and
     * which buttons initButton wires.
     */
    private int initMode = 0;           // 0 - 添加    1 - 设置
    private int selectButton1 = 0;      // 按钮1选择
    /**
     * Index into dateTextRes; the add-mode defaults 0 and 6 label button 1 with the built-in siren
     * on action and button 2 with the SMS on action.
     */
    private int selectButton2 = 6;      // 按钮2选择

    /**
     * Set before add runs, so repeated taps on the add button do nothing while a save is pending;
     * every failure path in add resets it, and after a successful add it stays true until the
     * screen finishes.
     */
    private boolean clickAdd = false;   // 添加按钮点击判断

    /**
     * Eleven labels whose positions are the stored button action codes; reordering or inserting
     * entries changes what every saved selection means.
     */
    private ArrayList<String> dateTextRes;      // 按钮操作的文字描述

    public V8003AddAndSetActivity()
    {
        layoutResID = R.layout.activity_8003_add_set;
        onCreateFlag = true;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initData comes before super.onCreate so that dateTextRes and initMode exist for the
        // base-class setup that follows.
        initData();
        super.onCreate(savedInstanceState);
    }

    private void initData()
    {
        v8003Manage = new V8003Manage(this);
        initMode = getIntent().getIntExtra("mode", 0);
        /**
         * 按钮操作的文字描述
         */
        dateTextRes = new ArrayList<>();
        dateTextRes.add(getString(R.string.v8003_button_action_built_siren_on));
        dateTextRes.add(getString(R.string.v8003_button_action_built_siren_off));
        dateTextRes.add(getString(R.string.v8003_button_action_wired_siren_on));
        dateTextRes.add(getString(R.string.v8003_button_action_wired_siren_off));
        dateTextRes.add(getString(R.string.v8003_button_action_wl_siren_on));
        dateTextRes.add(getString(R.string.v8003_button_action_wl_siren_off));
        dateTextRes.add(getString(R.string.v8003_button_action_sms_on));
        dateTextRes.add(getString(R.string.v8003_button_action_sms_off));
        dateTextRes.add(getString(R.string.v8003_button_action_system_status));
        dateTextRes.add(getString(R.string.v8003_button_action_pgm_on));
        dateTextRes.add(getString(R.string.v8003_button_action_pgm_off));
    }

    @Override
    public void initView()
    {
        mProfileNameView = (EditText) findViewById(R.id.name);
        mPhoneNumberView = (EditText) findViewById(R.id.phone);
        mUserCodeView = (EditText) findViewById(R.id.user_code);
        mButton1StringView = (TextView) findViewById(R.id.action_string_1);
        mButton2StringView = (TextView) findViewById(R.id.action_string_2);
        if (initMode == 0)            // 0 - 添加    1 - 设置
            v8003 = new V8003();
        else
        {
            // Settings mode works on V8003Manage.DEVICE directly, so the setters in saveInfo
            // change that shared object and updateDevice is called without an argument; the stored
            // button codes must be 0 to 10 for updateButtonString.
            v8003 = V8003Manage.DEVICE;
            selectButton1 = v8003.getButton1();
            selectButton2 = v8003.getButton2();
            ((TextView) findViewById(R.id.title_string)).setText(R.string.menu_settings);
            mProfileNameView.setText(v8003.getName());
            mPhoneNumberView.setText(v8003.getPhone());
            mUserCodeView.setText(v8003.getUserCode());
            // Settings mode swaps the single add button for the two-button bar that holds save and
            // delete.
            findViewById(R.id.bottom).setVisibility(View.GONE);
            findViewById(R.id.bottom_double).setVisibility(View.VISIBLE);
        }
        updateButtonString();   // 初始化显示按钮1与2的操作
    }

    @Override
    public void initListView()
    {
        /** 用不到 */
    }

    private void updateButtonString()
    {
        // Labels come from list positions; for example, selectButton1 = 3 shows the wired siren
        // off text, and a value past 10 throws IndexOutOfBoundsException.
        mButton1StringView.setText(dateTextRes.get(selectButton1));
        mButton2StringView.setText(dateTextRes.get(selectButton2));
    }

    @Override
    public void initButton()
    {
        View.OnClickListener onClickListener = new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                switch (v.getId())
                {
                    case R.id.bottom:
                        // Ignores the tap while a previous add is still in progress.
                        if (!clickAdd)
                        {
                            clickAdd = true;
                            add();
                        }
                        break;
                    case R.id.bottom_left:
                        saveInfo();
                        break;
                    case R.id.bottom_right:
                        removeDevice();
                        break;
                }
            }
        };
        if (initMode == 0)
            findViewById(R.id.bottom).setOnClickListener(onClickListener);
        else
        {
            findViewById(R.id.bottom_left).setOnClickListener(onClickListener);
            findViewById(R.id.bottom_right).setOnClickListener(onClickListener);
        }
    }

    /**
     * 添加一个设备
     */
    private void add()
    {
        // Reset errors.
        mProfileNameView.setError(null);
        mPhoneNumberView.setError(null);
        // Store values at the time of the add.
        String name = mProfileNameView.getText().toString().trim();
        String phone = mPhoneNumberView.getText().toString().trim();
        boolean cancel = false;
        View focusView = null;
        // Check for name is empty.
        if (TextUtils.isEmpty(name))
        {
            mProfileNameView.setError(getString(R.string.error_field_required));
            focusView = mProfileNameView;
            cancel = true;
        }
        else // Check for phone is empty.
            if (TextUtils.isEmpty(phone))
            {
                mPhoneNumberView.setError(getString(R.string.error_field_required));
                focusView = mPhoneNumberView;
                cancel = true;
            }
        if (cancel)
        {
            // On a validation error, focus moves to the failing field and clickAdd is cleared so
            // the user can try again.
            focusView.requestFocus();
            clickAdd = false;
        }
        else
        {
            v8003.setName(name);
            v8003.setPhone(phone);
            v8003.setUserCode(mUserCodeView.getText().toString().trim());
            v8003.setButton1(selectButton1);
            v8003.setButton2(selectButton2);
            // 防止相同部号码添加两次
            if (!UserManage.hasSomePhoneNoDevice(this, v8003.getPhone()))
            {
                // The screen closes only after the success dialog is dismissed, so clickAdd stays
                // set and blocks further adds in the meantime.
                if (v8003Manage.addDevice(v8003))
                    showSuccessDialog(R.string.add_success, new DialogInterface.OnClickListener()
                    {
                        @Override
                        public void onClick(DialogInterface dialog, int which)
                        {
                            finish();
                        }
                    });
                else
                {
                    showWarningMessage(R.string.t1_operation_failed);
                    clickAdd = false;
                }
            }
            else
            {
                showWarningMessage(getString(R.string.add_phone_repeat));
                clickAdd = false;
            }
        }
    }

    /**
     *  保存信息
     */
    private void saveInfo()
    {
        // Fields are saved as typed, without the empty checks that add uses; if updateDevice
        // returns false the screen stays open with no message.
        v8003.setName(mProfileNameView.getText().toString().trim());
        v8003.setPhone(mPhoneNumberView.getText().toString().trim());
        v8003.setUserCode(mUserCodeView.getText().toString().trim());
        v8003.setButton1(selectButton1);
        v8003.setButton2(selectButton2);
        if (v8003Manage.updateDevice())
        {
            Tt.show(this, getString(R.string.t1_operation_success));
            finish();
        }
    }

    /**
     * 删除设备
     */
    private void removeDevice()
    {
        showConfirmMessage(R.string.t1_delete_remind,
                new DialogInterface.OnClickListener()
                {
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        // RESULT_OK is set only here, and it tells V8003Activity to close as well
                        // because its device is gone.
                        if (v8003Manage.removeDevice())
                        {
                            setResult(RESULT_OK);
                            finish();
                        }
                        else
                            Tt.show(MyApplication.context, getString(R.string.t1_operation_failed));
                    }
                });
    }

    /**
     * 选择按钮1操作
     */
    public void onclick_button1(View view)
    {
        // Marks only the current action as checked; the "button1" tag is what onActivityResult
        // compares with the result Intent's action to tell the two pickers apart.
        boolean[] checked = new boolean[dateTextRes.size()];
        checked[selectButton1] = true;
        SelectPageUtils utils = new SelectPageUtils(this, "button1",
                R.string.v8003_button1_set, dateTextRes, checked, true);
        utils.setMessageRes(R.string.v8003_button_remind);
        utils.setBottomRes(R.string.v8003_button_save_set);
        utils.jump();
    }

    /**
     * 选择按钮2操作
     */
    public void onclick_button2(View view)
    {
        // Works like onclick_button1 but preselects selectButton2 and tags the request "button2".
        boolean[] checked = new boolean[dateTextRes.size()];
        checked[selectButton2] = true;
        SelectPageUtils utils = new SelectPageUtils(this, "button2",
                R.string.v8003_button2_set, dateTextRes, checked, true);
        utils.setMessageRes(R.string.v8003_button_remind);
        utils.setBottomRes(R.string.v8003_button_save_set);
        utils.jump();
    }

    /**
     * 获取选择项
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        if (resultCode == RESULT_OK)
        {
            String flag = data.getAction();
            // A missing "select" extra counts as 0, the first action; a result with any other
            // action changes no selection but still refreshes the labels.
            int select = data.getIntExtra("select", 0);
            if (flag.equals("button1"))
                selectButton1 = select;
            else if (flag.equals("button2"))
                selectButton2 = select;
            updateButtonString();
        }
    }
}
