/*
 * Edits the device's zone names (action "zone", ten slots) or RFID names (action "rfid", five
 * slots) one row at a time. Two lists are kept: mCurrentDate, which the adapter shows, and
 * mOriginalDate, a copy taken after each load that confirm updates one row at a time. When the
 * adapter calls save for a row, confirm copies that row into mOriginalDate and sends it through
 * d1Manage with a two-digit slot number. After a successful send and updateDevice, it writes
 * mOriginalDate onto DEVICE. A REFRESH_PAGE broadcast reloads mCurrentDate from DEVICE and resets
 * mOriginalDate to match it.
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
import norridex.lht201.csst.horn.alarm4home.adapter.ZoneNameOrRFIDAdapter;
import norridex.lht201.csst.horn.alarm4home.common.MyBaseActivity;
import norridex.lht201.csst.horn.alarm4home.control.D1;
import norridex.lht201.csst.horn.alarm4home.control.D1Manage;
import norridex.lht201.csst.horn.alarm4home.control.SMSControl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Locale;

public class SetZonenameAndRFIDActivity extends MyBaseActivity {
    private String TAG = SetZonenameAndRFIDActivity.class.getName();

    private ZoneNameOrRFIDAdapter mNameAdapter;
    private ListView mNameListView;
    private ArrayList<String> mCurrentDate;
    /**
     * Copy of mCurrentDate taken after each load. confirm changes it one row at a time, and this
     * list, not mCurrentDate, is what gets stored.
     */
    private ArrayList<String> mOriginalDate;

    private D1Manage d1Manage;
    /**
     * The DEVICE reference taken in onCreate; initListView and refreshData read the names from it.
     */
    private D1 d1;
    private RefreshBroadcastReceiver broadcastReceiver;
    private String action; // zone: 设置防区名称  rfid: 设置RFID名称

    public SetZonenameAndRFIDActivity() {
        layoutResID = R.layout.activity_d1_set_zonename_and_rfid;
        onCreateFlag = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // action, d1Manage and d1 are set before super.onCreate because initView and initListView
        // read them.
        this.action = getIntent().getAction();

        this.d1Manage = new D1Manage(this);
        this.d1 = this.d1Manage.DEVICE;

        super.onCreate(savedInstanceState);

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
        if (this.action.equals("zone")) {
            title.setText(R.string.d1_set_zone_name);
        } else if (this.action.equals("rfid")) {
            title.setText(R.string.d1_set_rfid_name);
        }
    }

    @Override
    public void initButton() {
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.close:
                        // Hides the reminder view; nothing in this class makes it visible again.
                        findViewById(R.id.remind).setVisibility(View.GONE);
                        break;
                }
            }
        };

        findViewById(R.id.close).setOnClickListener(listener);
    }

    @Override
    public void initListView() {
        String[] items = null;
        if (this.action.equals("zone")) {
            items = d1.getZoneName();
        } else if (this.action.equals("rfid")) {
            items = d1.getRfidName();
        }

        this.mCurrentDate = new ArrayList<String>();
        // A null array still yields a full list, because completionData pads it to the slot count.
        if (items != null) {
            this.mCurrentDate.addAll(Arrays.asList(items));
        }
        this.completionData();
        // The snapshot is taken after padding, so both lists have the same length and confirm can
        // set any displayed row.
        this.mOriginalDate = new ArrayList<String>();
        this.mOriginalDate.addAll(this.mCurrentDate);

        // The adapter reports row actions back by position: save goes to confirm, and query goes
        // to this activity's query method. The qualified call is needed to reach that method past
        // the interface's own query.
        this.mNameAdapter = new ZoneNameOrRFIDAdapter(this, this.mCurrentDate, this.action, new ZoneNameOrRFIDAdapter.IOperation() {
            @Override
            public void save(int position) {
                confirm(position);
            }

            @Override
            public void query(int position) {
                SetZonenameAndRFIDActivity.this.query(position);
            }
        });

        this.mNameListView = (ListView) findViewById(R.id.list);
        this.mNameListView.setAdapter(this.mNameAdapter);
    }

    /**
     * Repeats the load from initListView, but into the existing list object so the adapter keeps
     * its reference. It returns early once the activity is finishing.
     */
    private void refreshData() {
        if (this.isFinishing()) {
            return;
        }

        String[] items = null;
        if (this.action.equals("zone")) {
            items = this.d1.getZoneName();
        } else if (this.action.equals("rfid")) {
            items = this.d1.getRfidName();
        }

        this.mCurrentDate.clear();
        if (items != null && items.length != 0) {
            this.mCurrentDate.addAll(Arrays.asList(items));
        }
        this.completionData();
        this.mNameAdapter.notifyDataSetChanged();
    }

    /**
     * Pads mCurrentDate with empty strings up to 10 slots for "zone" or 5 for "rfid". For example,
     * three stored RFID names become three names and two blanks. Longer lists are left as they
     * are, and any other action adds nothing.
     */
    private void completionData() {
        int length = 0;
        if (this.action.equals("zone")) {
            length = 10;
        } else if (this.action.equals("rfid")) {
            length = 5;
        }
        for (int i = this.mCurrentDate.size(); i < length; i++) {
            this.mCurrentDate.add("");
        }
    }

    private void confirm(int position) {
        // Only this row is copied into the snapshot, so the stored JSON carries the confirmed row
        // plus rows stored earlier, not other rows changed in mCurrentDate. The copy happens
        // before sending and stays in place even if the send fails.
        this.mOriginalDate.set(position, this.mCurrentDate.get(position));
        final ArrayList<String> key = new ArrayList<String>();
        final ArrayList<String> value = new ArrayList<String>();
        if (this.action.equals("zone")) {
            key.add("zone_name");
        } else if (this.action.equals("rfid")) {
            key.add("rfid_name");
        }
        // The value stored under "zone_name" or "rfid_name" is the whole snapshot as one JSON
        // array, not just the confirmed row.
        value.add(new Gson().toJson(this.mOriginalDate));

        // 发送短信
        this.showProgressDialog(this.getString(R.string.t1_operation_sending), true);
        // Slots are numbered from one with two digits: position 0 sends "01" and position 9 sends
        // "10".
        this.d1Manage.sendSetZoneOrRFIDName(this.action, String.format(Locale.US, "%02d", position + 1), this.mCurrentDate.get(position), new SMSControl.OnSmsSendListener() {
            @Override
            public void onSuccess() {
                dismissProgressDialog();
                showSuccessDialog(R.string.command_send);

                // 指令保存到本地
                if (d1Manage.updateDevice(key, value)) {
                    if (action.equals("zone")) {
                        // With ten (or five) entries the list fills the given array. DEVICE then
                        // holds the snapshot, matching what updateDevice stored.
                        d1Manage.DEVICE.setZoneName(mOriginalDate.toArray(new String[10]));
                    } else if (action.equals("rfid")) {
                        d1Manage.DEVICE.setRfidName(mOriginalDate.toArray(new String[5]));
                    }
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
     * Asks the device for one slot's name, using the same two-digit numbering as confirm. The list
     * changes only when a refresh reloads it from DEVICE.
     */
    private void query(int position) {
        this.showProgressDialog(this.getString(R.string.t1_operation_sending), true);
        if (this.action.equals("zone")) {
            this.d1Manage.sendQueryZoneName(String.format(Locale.US, "%02d", position + 1), new SMSControl.OnSmsSendListener() {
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
        } else if (this.action.equals("rfid")) {
            this.d1Manage.sendQueryRFIDName(String.format(Locale.US, "%02d", position + 1), new SMSControl.OnSmsSendListener() {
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
        public final static String REFRESH_PAGE = "D1.SetZonenameAndRFIDActivity.RefreshBroadcastReceiver.refresh";

        @Override
        public void onReceive(Context context, Intent intent) {
            if (REFRESH_PAGE.equals(intent.getAction())) {
                // refreshData may return early while the activity is finishing; the snapshot below
                // is then rebuilt from the unchanged list.
                refreshData();

                // 重新生成原始数据
                mOriginalDate = new ArrayList<>();
                // After this, the snapshot equals the reloaded list, so earlier unconfirmed
                // changes are no longer held apart from it.
                mOriginalDate.addAll(mCurrentDate);
            }
        }
    }
}
