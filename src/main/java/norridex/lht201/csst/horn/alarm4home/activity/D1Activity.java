/*
 * Shows one alarm host, loaded from D1Manage by the integer "id" extra; if there is no id or no
 * stored host, the screen finishes at once. refreshInfo paints the title, selects the tab for the
 * defend state and fills the accessory list. It runs after creation, on each resume and when the
 * REFRESH_T1_PAGE broadcast arrives. Mode changes and zone queries go out as SMS through D1Manage,
 * with progress and result dialogs driven by the send listener. Child screens report back through
 * result codes that onActivityResult sorts into add-accessory, close and mode-change cases.
 */
package norridex.lht201.csst.horn.alarm4home.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomNavigationView;
import android.support.design.widget.TabLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.client.android.CaptureActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.adapter.D1FittingItemAdapter;
import norridex.lht201.csst.horn.alarm4home.bean.D1Fitting;
import norridex.lht201.csst.horn.alarm4home.bean.T1;
import norridex.lht201.csst.horn.alarm4home.bean.T1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.ComBase;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.common.MySampleDate;
import norridex.lht201.csst.horn.alarm4home.common.RemindDialog;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;
import norridex.lht201.csst.horn.alarm4home.control.T1Manage;

import java.util.ArrayList;

public class D1Activity extends MyBaseActivity {

    /**
     * Result code a child screen returns to say the host is gone; onActivityResult then closes
     * this page.
     */
    public static int DELETE = 2;
    /**
     * Base for mode-change result codes. A child returns OPERATE plus an index from 0 to 2, and
     * onActivityResult subtracts OPERATE to recover the index.
     */
    public static int OPERATE = 10;

    /**
     * 用于刷新页面的广播接收
     */
    private RefreshBroadcastReceiver receiver;

    /**
     * 报警主机类
     */
    private D1 d1;

    /**
     * 主机管理类
     */
    private D1Manage d1Manage;

    /**
     * Row id taken from the launching intent's "id" extra. Zero means none was passed, and then no
     * lookup is made.
     */
    private int mID;

    /**
     * tab 标签 视图
     */
    private TabLayout mTableLayout;
    /**
     * 底部菜单 视图
     */
    private BottomNavigationView navigation;

    /**
     * 配件 视图
     */
    private ListView mFittingListView;
    /**
     * 配件 视图
     */
    private PtrClassicFrameLayout mFittingListFrame;
    /**
     * 配件列表 Adapter
     */
    private D1FittingItemAdapter fittingItemAdapter;
    /**
     * 配件列表 dataSource
     */
    private ArrayList<D1Fitting> fittingDatas;

    /**
     * 底部 最后一个选中的菜单ID
     */
    private int mLastSelectMenuId = R.id.navigation_zone_type;
    
    /**
     * 底部菜单 按键监听
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            // Only the zone-type item stays selected. The add and set-mode items open another
            // screen, and one second later they move the selection back to mLastSelectMenuId, so
            // the bar never stays on them.
            switch (item.getItemId()) {
                case R.id.navigation_zone_type:
                    return true;
                case R.id.navigation_zone_add:
                    startActivity(new Intent(D1Activity.this, EnrollActivity.class));
                    run(new MyBaseActivity.MyRun() {
                        @Override
                        public void run() {
                            navigation.setSelectedItemId(mLastSelectMenuId);
                        }
                    }, 1000);
                    return true;
                case R.id.navigation_set_mode:
                    goSetMode();
                /*
                  返回为true == 设置为当前选中state
                 */
                    return true;
            }
            return false;
        }
    };

    /**
     * 防区类型
     */
    private String mZoneTypeDate[] =
            new String[]{"01-08", "09-16", "31-38", "39-46"};

    /**
     * 配件弹出 提示框
     */
    private RemindDialog remindDialog;
    /**
     * 即将删除的配件ID
     */
    private String deletePartId = "";

    private boolean goRefresh = true;

    private boolean init = true;
    /**
     * 配件条码
     */
    private String fittingBarcode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // 底部菜单
        navigation = (BottomNavigationView) findViewById(R.id.navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // 底部菜单颜色
        int[][] states = new int[][]{
                new int[]{-android.R.attr.state_checked},
                new int[]{android.R.attr.state_checked}
        };
        int[] colors = new int[]{
                getResources().getColor(R.color.main_disable),
                getResources().getColor(android.R.color.white)
        };
        // Icons and labels are white when checked and use the main_disable color otherwise. The
        // negated attribute in the first state row is what matches the unchecked state.
        ColorStateList navItemIconColor = new ColorStateList(states, colors);
        navigation.setItemIconTintList(navItemIconColor);
        navigation.setItemTextColor(navItemIconColor);

        initData();
        // initData has already called finish when no host was found. Returning here keeps
        // refreshInfo from reading a null d1.
        if (d1 == null) {
            return;
        }

        refreshInfo();

    }


    public D1Activity() {
        this.layoutResID = R.layout.activity_d1;
        this.onCreateFlag = true;
    }

    /**
     * 初始化主机数据
     */
    private void initData() {
        d1Manage = new D1Manage(this);
        Intent intent = getIntent();
        // Defaults to 0 when the extra is absent, which the next check treats as no id.
        mID = intent.getIntExtra("id", 0);
        if (mID != 0) {
            d1 = d1Manage.getDevice(mID);
        }
        // No id, or no row for it: there is no device to show.
        if (d1 == null) {
            finish();
            return;
        }
        // 设置title
        TextView titleTextView = (TextView) findViewById(R.id.title_string);
        titleTextView.setText(d1.getName());
        titleTextView.setSelected(true);

        // Registered only after a host is loaded, so receiver stays null whenever initData
        // finished early.
        receiver = new RefreshBroadcastReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(RefreshBroadcastReceiver.REFRESH_T1_PAGE);
        registerReceiver(receiver, intentFilter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        navigation.setSelectedItemId(mLastSelectMenuId);
        refreshInfo();
    }

    @Override
    protected void onDestroy() {
        // Guards the early-finish case. Unregistering a receiver that was never registered throws
        // IllegalArgumentException on Android.
        if (receiver != null) {
            unregisterReceiver(receiver);
        }
        super.onDestroy();
    }

    /**
     * initView 初始化界面视图
     */
    @Override
    public void initView() {
        // ToolBar
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        // Set a Toolbar to replace the ActionBar.
        setSupportActionBar(toolbar);
        // 设置显示标题栏ActionBar
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setDisplayHomeAsUpEnabled(true);
            actionBar.setDisplayShowTitleEnabled(false);
        }
        // 设置后退按钮
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Tabs are added in the order stay, away, disarm. refreshInfo selects them by index 0 to
        // 2, so this order must match its mapping from defend state.
        mTableLayout = (TabLayout) findViewById(R.id.my_tab);
        mTableLayout.addTab(mTableLayout.newTab().setText(getString(R.string.t1_stay_alarm)));
        mTableLayout.addTab(mTableLayout.newTab().setText(getString(R.string.t1_away_alarm)));
        mTableLayout.addTab(mTableLayout.newTab().setText(getString(R.string.player_disalarm)));
    }

    @Override
    public void initListView() {
        // 设置 配件列表
        mFittingListView = (ListView) findViewById(R.id.fitting_list);
        fittingDatas = new ArrayList<>();
        fittingItemAdapter = new D1FittingItemAdapter(this, fittingDatas);
        mFittingListView.setAdapter(fittingItemAdapter);
        // 设置 下拉刷新布局
        mFittingListFrame = (PtrClassicFrameLayout) findViewById(R.id.fitting_list_ptr_layout);
        mFittingListFrame.disableWhenHorizontalMove(true);
        mFittingListFrame.setLastUpdateTimeRelateObject(this);
        // 下拉刷新 事件监听
        mFittingListFrame.setPtrHandler(new PtrDefaultHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                showUpdateZoneDialog();
            }
        });
    }

    private void showUpdateZoneDialog() {

        View updateView = getLayoutInflater().inflate(R.layout.item_update_zone, null);
        final AppCompatSpinner spinner = (AppCompatSpinner) updateView.findViewById(R.id.zone);
        ArrayAdapter<String> zoneAdapter =
                new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, mZoneTypeDate);
        spinner.setAdapter(zoneAdapter);
        // Confirming the dialog passes the spinner's selected index into mZoneTypeDate on to a
        // second, confirmation prompt.
        showCustomDialog(0, R.string.Hint, updateView,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        showUpdateWarningDialog(spinner.getSelectedItemPosition());
                    }
                });
        // The pull gesture is ended right after the dialog opens, so the refresh header does not
        // wait on the user's choice.
        mFittingListFrame.refreshComplete();
    }

    private void showUpdateWarningDialog(final int position) {
        showConfirmMessage(getString(R.string.Quer_Update_Warning, mZoneTypeDate[position]),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        StringBuffer stringBuffer = new StringBuffer();
                        // Each case appends the first zone number of the matching mZoneTypeDate
                        // range. For example, position 1 ("09-16") sends "09", and position 3
                        // ("39-46") sends "39".
                        switch (position) {
                            case 0:
                                stringBuffer.append("01");
                                break;
                            case 1:
                                stringBuffer.append("09");
                                break;
                            case 2:
                                stringBuffer.append("31");
                                break;
                            case 3:
                                stringBuffer.append("39");
                                break;
                            default:
                                break;
                        }
                        showProgressDialog(getString(R.string.t1_operation_sending), true);
                        d1Manage.sendQueryZoneCode(stringBuffer.toString(),
                                new SMSControl.OnSmsSendListener() {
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
                });
    }

    @Override
    public void initButton() {
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.t1_more, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_more) {
            // Request code 0 is shared with the operate screen started from goSetMode.
            // onActivityResult tells the callers apart only by resultCode.
            startActivityForResult(new Intent(this, SetActivity.class), 0);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // RESULT_OK carries a code in "result" and an "input" flag, both handed to addDev. The
        // addFittingRemind mark is cleared first.
        if (resultCode == RESULT_OK) {
            MySampleDate.setSingleMark(activity, "addFittingRemind", false);
            addDev(data.getStringExtra("result"), data.getBooleanExtra("input", false));
        } else if (resultCode == DELETE) {
            finish();
        } else if (resultCode >= OPERATE) {
            resultCode = resultCode - OPERATE;
            // Maps the returned index to the defend-state value sent to the device. Code 10 gives
            // index 0 and state 2, 11 gives 1 and 1, and 12 gives 2 and 3. These are the states
            // refreshInfo shows as tabs 0, 1 and 2. Any other index is sent unchanged.
            switch (resultCode) {
                case 0:
                    resultCode = 2;
                    break;
                case 1:
                    resultCode = 1;
                    break;
                case 2:
                    resultCode = 3;
                    break;
                default:
                    break;
            }
            showProgressDialog(getString(R.string.t1_operation_sending), false);
            // Copied to a final local because resultCode is reassigned above, and the anonymous
            // listener can only read effectively final variables.
            final int cOperation = resultCode;
            d1Manage.sendOperation(resultCode, new SMSControl.OnSmsSendListener() {
                @Override
                public void onSuccess() {
                    // The local host and its stored row change only after the send reports
                    // success, so a failed send leaves the shown mode as it was.
                    d1.setDefendState(cOperation);
                    saveMode();
                    dismissProgressDialog();
                    showSuccessDialog(R.string.command_send);
                }

                @Override
                public void onFail(int errorCode) {
                    dismissProgressDialog();
                    showWarningMessage(R.string.t1_operation_failed);
                }
            });
            return;
        }
    }

    /**
     * 跳转设置界面
     */
    private void goSetMode() {
        if (d1 != null) {
            Intent intent = new Intent(this, T1OperateActivity.class);
            if (!TextUtils.isEmpty(d1.getName())) {
                intent.putExtra("title", d1.getName());
            }
            // A state of -1 means none is known, so the extra is left out and the operate screen
            // receives no mode.
            if (d1.getDefendState() != -1) {
                intent.putExtra("mode", d1.getDefendState());
            }
            startActivityForResult(intent, 0);
            // Same delayed reset as the bottom bar, so returning from the operate screen shows the
            // zone-type item selected again.
            run(new MyBaseActivity.MyRun() {
                @Override
                public void run() {
                    navigation.setSelectedItemId(mLastSelectMenuId);
                }
            }, 1000);

        } else {
            // 失败
            showWarningMessage(R.string.t1_set_jump_fail,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            navigation.setSelectedItemId(mLastSelectMenuId);
                        }
                    });
        }
    }


    /**
     * 保存主机布防状态
     */
    private void saveMode() {
        // Builds a one-column update in which keys and values pair up by position: "defend_state"
        // with the host's current state.
        ArrayList keys = new ArrayList();
        ArrayList values = new ArrayList();
        keys.add("defend_state");
        values.add(d1.getDefendState());
        d1Manage.updateDevice(keys, values);
    }

    /**
     * 刷新主机信息
     */
    private void refreshInfo() {
        /*
        标题
         */
        TextView textView = (TextView) findViewById(R.id.title_string);
        textView.setText(d1.getName());
        textView.setSelected(true);
        /*
        模式
         */
        switch (d1.getDefendState()) {
            case 1:
                mTableLayout.getTabAt(1).select();
                break;
            case 2:
                mTableLayout.getTabAt(0).select();
                break;
            case 3:
                mTableLayout.getTabAt(2).select();
                break;
        }
        // The list is rebuilt from the host's parts on every refresh rather than merged, so items
        // removed from the host disappear too.
        fittingDatas.clear();
        if (d1.getPartsInfo() != null) {
            fittingDatas.addAll(d1.getPartsInfo());
            int count = fittingDatas.size();
            // Walks backward so that removing an item does not shift the indexes still to be
            // visited. Parts whose type is 145 or 149 are left out of the shown list.
            for (int i = count - 1; i >= 0; i--) {
                int fittingType = fittingDatas.get(i).getType();
                if (fittingType == 145 || fittingType == 149) {
                    fittingDatas.remove(i);
                }
            }
            fittingItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 添加配件
     *
     * @param code 条码
     */
    private void addDev(String code, boolean input) {
        fittingBarcode = code;
        // Checks run in order: ID legality, then a length of 16 or 19, then whether the T1Manage
        // host exists and is online. Any failure shows a warning and stops.
        if (!ComBase.isIDLegal(code)) {
            // 非法配件ID
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }
        if (code.length() != 16 && code.length() != 19) {
            // 配件ID长度不符
            showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            return;
        }
        // 在线的主机才能加入配件
        if (T1Manage.t1 == null || !T1Manage.t1.isOnline()) {
            showWarningMessage(getString(R.string.t1_operation_failed_offline));
            return;
        }
        // 19位 校验方式
        if (code.length() == 19) {
            // 校验是否是配件
            String twoBit = code.substring(2, 3);
            if (!twoBit.equals("0") && !twoBit.equals("7")) {
                // 非法配件ID
                showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                return;
            }
            CaptureActivity.LAST_INPUT_STRING = null;
            // The character at index 5 is read as one hex digit. On a t1_2 host a value of 2 is
            // rejected with the unknown-accessory warning.
            int type = Integer.parseInt(code.substring(5, 6), 16);
            if (T1Manage.t1.getT1Type() == T1.Type.t1_2) {
                if (type != 2) {
                    // 拨码
                    String dev = "LH0101" + code.substring(3, 5) + "0"
                            + code.substring(code.length() - 7, code.length());
                } else {
                    // 配件ID非本设备范围
                    showWarningMessage(getString(R.string.t1_add_fitting_unknown));
                }
            }
        } else {
            // 16位 校验方式
            if (T1Manage.t1.getT1Type() == T1.Type.t1_2) {
                // A 16-character code is accepted only for a t1_2 host; any other host type shows
                // the unknown-accessory warning.
                CaptureActivity.LAST_INPUT_STRING = null;
            } else {
                showWarningMessage(getString(R.string.t1_add_fitting_unknown));
            }
        }
    }

    /**
     * 获取配件名字
     */
    private String getFittingTypeName() {
        String name = "";
        // 根据id位数 取配件类型
        if (this.fittingBarcode.length() == 16) {
            name = T1Fitting.getProduceNameByType(this,
                    Integer.parseInt(this.fittingBarcode.substring(6, 8), 16));
        } else if (this.fittingBarcode.length() == 19) {
            name = T1Fitting.getProduceNameByType(this,
                    Integer.parseInt(this.fittingBarcode.substring(3, 5), 16));
        }
        return name;
    }

    /**
     * 用于刷新主机信息
     */
    public class RefreshBroadcastReceiver extends BroadcastReceiver {
        // 更新通知
        public static final String REFRESH_T1_PAGE = "com.D1Activity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the refresh action repaints the page. refreshInfo reads d1 directly, so the
            // broadcast shows the host state this activity already holds.
            if (REFRESH_T1_PAGE.equals(intent.getAction())) {
                refreshInfo();
            }
        }
    }
}
