/*
 * Controls one stored V8003 device: it loads the device by the "id" Intent extra and lets the user
 * pick one of five operations (stay, away, disarm, button 1, button 2). The picked operation is
 * sent through V8003Manage only when set_mode is pressed. The picked index lives in operation and
 * is mirrored on screen by a SimpleChange that highlights the matching row; picking alone changes
 * only the highlight. The overflow menu opens V8003AddAndSetActivity in settings mode, and a
 * RESULT_OK coming back, which that screen sets only after deleting the device, closes this screen
 * too. A note dialog is shown on each launch until its button is pressed.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.V8003;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.common.MySampleDate;
import norridex.lht201.csst.horn.alarm4home.common.SimpleChange;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;
import norridex.lht201.csst.horn.alarm4home.control.V8003Manage;

public class V8003Activity extends MyBaseActivity
{
    /**
     * Null when the Intent has no nonzero "id"; both uses below are guarded, so the screen then
     * shows no title and no initial highlight.
     */
    private V8003 v8003;
    private V8003Manage v8003Manage;

    private SimpleChange simpleChange;
    private TextView titleView;

    /**
     * Index of the chosen operation, 0 to 4, in the same order as the rows built in initView;
     * set_mode sends this value.
     */
    private int operation = 0;    // 布防模式

    public V8003Activity()
    {
        layoutResID = R.layout.activity_v8003;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // initData runs before super.onCreate so that v8003Manage and v8003 exist before the
        // base-class setup that follows.
        initData();
        super.onCreate(savedInstanceState);
        if (v8003 != null)
        {
            // simpleChange is created in initView, so this line relies on super.onCreate having
            // run initView; the stored defend state must be 0 to 4 or the highlight throws
            // ArrayIndexOutOfBoundsException.
            simpleChange.executeChange(v8003.getDefendState());
            operation = v8003.getDefendState();
        }

        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null)
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                }
            });

        // The note appears on each launch while the "show8003NoteRemind" mark is true, which is
        // its default; pressing the dialog button stores false, so the note is not shown again.
        if (MySampleDate.getSingleMark(activity, "show8003NoteRemind", true))
            showWarningMessage(R.string.v8003_set_mode_noted, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    MySampleDate.setSingleMark(V8003Activity.this, "show8003NoteRemind", false);
                }
            });
    }

    @Override
    protected void onResume()
    {
        // The title is set on every resume, so it follows the device's current name each time this
        // screen comes back to the front.
        if (v8003 != null)
            titleView.setText(v8003.getName());
        super.onResume();
    }

    private void initData()
    {
        v8003Manage = new V8003Manage(this);
        int id = getIntent().getIntExtra("id", 0);
        // An id of 0 is treated as no device and leaves v8003 null.
        if (id != 0)
            v8003 = v8003Manage.getDevice(id);
    }

    @Override
    public void initView()
    {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        toolbar.setNavigationOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                onBackPressed();
            }
        });

        titleView = (TextView)findViewById(R.id.title_string);
        /** 操作状态布局 */
        final LinearLayout[] linearLayouts =
            {(LinearLayout) findViewById(R.id.arm_stay_layout),
             (LinearLayout) findViewById(R.id.arm_away_layout),
             (LinearLayout) findViewById(R.id.disarm_layout),
             (LinearLayout) findViewById(R.id.button1_layout),
             (LinearLayout) findViewById(R.id.button2_layout)};
        /** 状态选中对勾图标 */
        final ImageView[] imageViews =
            {(ImageView) findViewById(R.id.arm_stay_check),
             (ImageView) findViewById(R.id.arm_away_check),
             (ImageView) findViewById(R.id.disarm_check),
             (ImageView) findViewById(R.id.button1_check),
             (ImageView) findViewById(R.id.button2_check)};
        simpleChange = new SimpleChange(this, null, 0, 0)
        {
            @Override
            public void changeOther(int flag)
            {
                // Rows are 0 stay, 1 away, 2 disarm, 3 button 1 and 4 button 2; every row except
                // flag gets the light background and unchecked icon, then flag gets the deep
                // background and check icon.
                for (int i = 0; i < imageViews.length; ++i)
                    if (i != flag)
                    {
                        linearLayouts[i].setBackgroundColor(V8003Activity.this.getResources().getColor(R.color.select_bg));
                        imageViews[i].setImageResource(R.mipmap.t1_operate_uncheck);
                    }
                linearLayouts[flag].setBackgroundColor(V8003Activity.this.getResources().getColor(R.color.select_bg_deep));
                imageViews[flag].setImageResource(R.mipmap.t1_operate_check);
            }
        };
    }

    @Override
    public void initListView()
    {
        /** 用不到 */
    }

    @Override
    public void initButton()
    {
        /** 无需初始化 */
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        getMenuInflater().inflate(R.menu.t1_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        if (item.getItemId() == R.id.action_more)
        {
            Intent intent = new Intent(V8003Activity.this, V8003AddAndSetActivity.class);
            // Mode 1 opens the settings form on the managed device instead of an empty add form;
            // request code 0 is not checked in onActivityResult.
            intent.putExtra("mode", 1);
            startActivityForResult(intent, 0);
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // The settings screen sets RESULT_OK only after removing the device, so closing here keeps
        // a deleted device off the screen.
        if (resultCode == RESULT_OK)
            finish();
    }

    /**
     * 内部布防
     */
    public void arm_stay(View view)
    {
        doOperation(0);
    }

    /**
     * 外出布防
     */
    public void arm_away(View view)
    {
        doOperation(1);
    }

    /**
     * 撤防
     */
    public void disarm(View view)
    {
        doOperation(2);
    }

    /**
     * 按钮操作1
     */
    public void button1(View view)
    {
        doOperation(3);
    }

    /**
     * 按钮操作2
     */
    public void button2(View view)
    {
        doOperation(4);
    }

    /**
     * Shared by the five row handlers: it records the index for set_mode and moves the highlight,
     * but sends no command.
     */
    private void doOperation(int index)
    {
        operation = index;
        simpleChange.executeChange(operation);
    }

    /**
     * 设置
     */
    public void set_mode(View view)
    {
        // The progress dialog stays up until one of the listener callbacks dismisses it.
        showProgressDialog(getString(R.string.t1_operation_sending), false);
        v8003Manage.sendOperation(operation, new SMSControl.OnSmsSendListener()
        {
            @Override
            public void onSuccess()
            {
                dismissProgressDialog();
                // After a successful send the managed device record is saved through updateDevice
                // before the success dialog appears; on failure nothing is saved and errorCode is
                // not shown.
                v8003Manage.updateDevice();
                showSuccessDialog(R.string.command_send);
            }

            @Override
            public void onFail(int errorCode)
            {
                dismissProgressDialog();
                showWarningMessage(R.string.t1_operation_failed);
            }
        });
    }
}
