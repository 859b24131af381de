/*
 * Stores alarm hosts of this kind in the "v8003" table through MyDB and controls them by text
 * message. getDevice loads one row into the static DEVICE, and removeDevice, updateDevice and
 * sendOperation all act on that shared object, so getDevice must have returned a non-null device
 * before any of them is called. sendOperation builds a command from string resources and the
 * stored user code, then passes it to the SMSControl singleton along with the caller's listener.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.content.Context;
import android.database.Cursor;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.V8003;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import java.util.ArrayList;

/**
 * 8003报警主机管理类
 */

public class V8003Manage {
    /**
     * Used only to read the command strings from resources in sendOperation.
     */
    private Context context;
    private String tableName = "v8003";
    private MyDB myDB;
    /**
     * Static, so it is shared by every V8003Manage instance and holds whichever device getDevice
     * loaded last.
     */
    public static V8003 DEVICE;
    private SMSControl smsControl;

    public V8003Manage(Context context) {
        super();
        myDB = new MyDB(context);
        this.context = context;
        smsControl = SMSControl.getInstance();
    }

    /**
     * 获取8003
     */
    public V8003 getDevice(int deviceId) {
        // Selects every column of rows whose device_id equals the argument.
        Cursor cursor = myDB.getDatabase().query(tableName, null, "device_id=?",
                new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor != null) {
            // device_id is the primary key, so at most one row matches and DEVICE holds that row;
            // with none, DEVICE is null.
            DEVICE = null;
            while (cursor.moveToNext()) {
                DEVICE = new V8003();
                DEVICE.setName(cursor.getString(cursor
                        .getColumnIndex("name")));
                DEVICE.setDeviceId(cursor.getInt(cursor
                        .getColumnIndex("device_id")));
                DEVICE.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                DEVICE.setButton1(cursor.getInt(cursor.getColumnIndex("button1")));
                DEVICE.setButton2(cursor.getInt(cursor.getColumnIndex("button2")));
                DEVICE.setDefendState(cursor.getInt(cursor.getColumnIndex("defend_state")));
                DEVICE.setUserCode(cursor.getString(cursor.getColumnIndex("user_code")));
                DEVICE.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
            }
            cursor.close();
        } else {
            DEVICE = null;
        }
        return DEVICE;
    }

    /**
     * 增加新的8003
     */
    public boolean addDevice(V8003 d) {
        // Columns and values are parallel lists, and index i of each forms one pair; MyDB keeps
        // only Integer, Long and String values. device_id is left out so SQLite assigns it, and
        // defend_state is not written, so it stays NULL.
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        columns.add("name");
        columns.add("phone");
        columns.add("user_code");
        columns.add("button1");
        columns.add("button2");
        columns.add("user_id");
        values.add(d.getName());
        values.add(d.getPhone());
        values.add(d.getUserCode());
        values.add(d.getButton1());
        values.add(d.getButton2());
        //user_id字段固定写1
        values.add(1);
        // Because user_id is always 1, MyDB.getD1And8003Info(1) lists every device added here.
        return myDB.insertData(tableName, columns, values);
    }

    /**
     * 删除8003
     */
    public boolean removeDevice() {
        // Deletes the row for DEVICE's id but does not clear DEVICE, which still holds the removed
        // device afterwards.
        return myDB.deleteData(tableName, "device_id=?",
                new String[]{String.valueOf(DEVICE.getDeviceId())});
    }

    /**
     * 更新8003
     */
    public boolean updateDevice() {
        // Writes defend_state, unlike addDevice, but never user_id or device_id; the row is
        // matched by DEVICE's device id.
        ArrayList<String> columns = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        columns.add("name");
        columns.add("phone");
        columns.add("user_code");
        columns.add("button1");
        columns.add("button2");
        columns.add("defend_state");
        values.add(DEVICE.getName());
        values.add(DEVICE.getPhone());
        values.add(DEVICE.getUserCode());
        values.add(DEVICE.getButton1());
        values.add(DEVICE.getButton2());
        values.add(DEVICE.getDefendState());
        return myDB.updateData(tableName, columns, values, "device_id=?",
                new String[]{String.valueOf(DEVICE.getDeviceId())});
    }

    /**
     * position 0 is arm stay, 1 arm away and 2 disarm; 3 and 4 send the action configured on
     * button1 or button2. The new defend state is set only in memory, so the caller must call
     * updateDevice to store it. Any other position sends just the password prefix and user code.
     */
    public void sendOperation(int position, SMSControl.OnSmsSendListener listener) {
        StringBuffer stringBuffer = new StringBuffer();
        // Saved so that a button press can put the defend state back after it has been
        // overwritten.
        int preDefendState = DEVICE.getDefendState();
        DEVICE.setDefendState(position);

        stringBuffer.append(context.getString(R.string.v8003_operation_password));
        stringBuffer.append(DEVICE.getUserCode());
        switch (position) {
            case 1://arm away
                stringBuffer.append(context.getString(R.string.v8003_operation_armaway));
                break;
            case 0://arm stay
                stringBuffer.append(context.getString(R.string.v8003_operation_armstay));
                break;
            case 2://disarm
                stringBuffer.append(context.getString(R.string.v8003_operation_disarm));
                break;
            case 3://button1
            case 4://button2
                // Button commands use a different prefix resource, so the arm/disarm buffer is
                // discarded and rebuilt.
                stringBuffer = new StringBuffer();
                stringBuffer.append(context.getString(R.string.v8003_operation_pw));

                stringBuffer.append(DEVICE.getUserCode());
                // For example, position 4 with button2 = 6 appends the sms-enable string; an op
                // outside 0 to 10 appends nothing after the user code.
                int op = 0;
                if (position == 3) {
                    op = DEVICE.getButton1();
                } else if (position == 4) {
                    op = DEVICE.getButton2();
                }
                // 按键所配置的操作
                switch (op) {
                    case 0:
                        stringBuffer.append(context.getString(R.string.v8003_operation_built_in_siren_enable));
                        break;
                    case 1:
                        stringBuffer.append(context.getString(R.string.v8003_operation_built_in_siren_diable));
                        break;
                    case 2:
                        stringBuffer.append(context.getString(R.string.v8003_operation_wiren_siren_enable));
                        break;
                    case 3:
                        stringBuffer.append(context.getString(R.string.v8003_operation_wiren_siren_diable));
                        break;
                    case 4:
                        stringBuffer.append(context.getString(R.string.v8003_operation_wireless_siren_enable));
                        break;
                    case 5:
                        stringBuffer.append(context.getString(R.string.v8003_operation_wireless_siren_diable));
                        break;
                    case 6:
                        stringBuffer.append(context.getString(R.string.v8003_operation_sms_enable));
                        break;
                    case 7:
                        stringBuffer.append(context.getString(R.string.v8003_operation_sms_disable));
                        break;
                    case 8:
                        stringBuffer.append(context.getString(R.string.v8003_operation_sms_system));
                        break;
                    case 9:
                        stringBuffer.append(context.getString(R.string.v8003_operation_sms_pgm_enable));
                        break;
                    case 10:
                        stringBuffer.append(context.getString(R.string.v8003_operation_sms_pgm_disable));
                        break;
                }

                // 按键操作不改变布防状态
                DEVICE.setDefendState(preDefendState);
                break;
        }
        // Sent to the phone number stored for the device; the listener receives the send result.
        smsControl.sendMessage(DEVICE.getPhone(), stringBuffer.toString(),listener);
    }
}
