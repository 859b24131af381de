/*
 * Shows a three-row arming-mode picker (stay, away, disarm) and returns the picked mode to its
 * caller as the activity result code. onCreate reads the starting mode and title from the
 * launching Intent. initView highlights the starting row through a SimpleChange whose changeOther
 * repaints every row. Each row's click handler repaints the rows and records a result code, and
 * set_mode hands that code back with setResult before closing. The floating button starts
 * SMSReceiverService with a fixed sender number and a fixed nine-line message.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyApplication;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.common.SimpleChange;
import norridex.lht201.csst.horn.alarm4home.service.SMSReceiverService;

public class T1OperateActivity extends MyBaseActivity
{
    /** 转换对象 */
    private SimpleChange simpleChange;
    /** 记录显示状态 */
    private int result = 9;

    /** 初始模式，-1 表示未指定 */
    private int initMode = 0;
    private String title = "";

    public T1OperateActivity()
    {
        layoutResID = R.layout.activity_t1_operate;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        Intent intent = getIntent();
        // Read before super.onCreate so that initView, which uses initMode and title, sees the
        // Intent values if the base class runs it during onCreate; a missing "mode" extra gives -1
        // and skips the initial highlight.
        initMode = intent.getIntExtra("mode", -1);
        title = intent.getStringExtra("title");
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initView()
    {
        TextView titleView = (TextView)findViewById(R.id.title_string);
        if (!TextUtils.isEmpty(title))
            titleView.setText(title);
        /** 操作状态布局 */
        final LinearLayout[] linearLayouts =
            {(LinearLayout) findViewById(R.id.arm_stay_layout),
             (LinearLayout) findViewById(R.id.arm_away_layout),
             (LinearLayout) findViewById(R.id.disarm_layout)};
        /** 状态选中对勾图标 */
        final ImageView[] imageViews =
            {(ImageView) findViewById(R.id.arm_stay_check),
             (ImageView) findViewById(R.id.arm_away_check),
             (ImageView) findViewById(R.id.disarm_check)};
        simpleChange = new SimpleChange(this, null, 0, 0)
        {
            @Override
            public void changeOther(int flag)
            {
                // Row indices are 0 stay, 1 away and 2 disarm, matching the order of both arrays;
                // a flag outside 0 to 2 throws ArrayIndexOutOfBoundsException at the highlight
                // lines below.
                for (int i = 0; i < imageViews.length; ++i)
                    if (i != flag)
                    {
                        linearLayouts[i].setBackgroundColor(T1OperateActivity.this.getResources().getColor(R.color.select_bg));
                        imageViews[i].setImageResource(R.mipmap.t1_operate_uncheck);
                    }
                linearLayouts[flag].setBackgroundColor(T1OperateActivity.this.getResources().getColor(R.color.select_bg_deep));
                imageViews[flag].setImageResource(R.mipmap.t1_operate_check);
            }
        };
        /** 初始化状态 */
        if (initMode != -1)
            switch (initMode)
            {
                // The Intent mode numbering differs from the row order: mode 1 highlights row 1
                // (away), mode 2 row 0 (stay) and mode 3 row 2 (disarm); any other value leaves
                // every row in its layout default.
                case 1: simpleChange.executeChange(1); break;
                case 2: simpleChange.executeChange(0); break;
                case 3: simpleChange.executeChange(2);
            }
    }

    @Override
    public void initListView()
    {
        /** 无需初始化 */
    }

    @Override
    public void initButton()
    {
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        if (fab != null)
            fab.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    Intent intent = new Intent(T1OperateActivity.this, SMSReceiverService.class);
                    intent.putExtra("phone", "+8600000000000");
                    intent.putExtra("message", "ZCODE\n01\n02\n03\n04\n05\n06\n07\n08");
                    MyApplication.context.startService(intent);
                }
            });
    }

    /**
     * 在家布防
     */
    public void arm_stay(View view)
    {
        simpleChange.executeChange(0);
        // The three handlers store OPERATE, OPERATE + 1 and OPERATE + 2 for stay, away and disarm,
        // so the caller can recover the row as the result minus D1Activity.OPERATE.
        result = D1Activity.OPERATE;
    }

    /**
     * 离家布防
     */
    public void arm_away(View view)
    {
        simpleChange.executeChange(1);
        result = D1Activity.OPERATE + 1;
    }

    /**
     * 撤防
     */
    public void disarm(View view)
    {
        simpleChange.executeChange(2);
        result = D1Activity.OPERATE + 2;
    }

    /**
     * 设置
     */
    public void set_mode(View view)
    {
        setResult(result);
        finish();
    }
}
