/*
 * Keeps one alarm panel's settings in the local "d1" table and drives the panel by text messages.
 * getDevice reads a row into the static DEVICE field. removeDevice, updateDevice and every send
 * method use DEVICE's id or phone, so getDevice must have returned a device before they are
 * called. List columns are stored as Gson JSON and the delays as a comma-separated string, and
 * addDevice writes the defaults that getDevice later parses. Each send method builds a command
 * string and hands it to the shared SMSControl, whose listener reports the outcome.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import norridex.lht201.csst.horn.alarm4home.bean.D1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.ComBase;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class D1Manage {
    private MyDB myDB;
    private String tableName = "d1";
    /**
     * Last device loaded by getDevice. It is static, so every instance shares it, and it is null
     * when the query found no row or returned no cursor.
     */
    public static D1 DEVICE;
    private SMSControl smsControl;

    public D1Manage(Context context) {
        myDB = new MyDB(context);
        // getInstance returns null until SMSControl.init has run, so init must come before this
        // constructor.
        smsControl = SMSControl.getInstance();
    }

    /**
     * Reads the row whose device_id matches. If several rows match, each one overwrites DEVICE and
     * the last is returned. A column left empty leaves its setter uncalled.
     */
    public D1 getDevice(int deviceId) {
        Cursor cursor = myDB.getDatabase().query(tableName, null, "device_id=?", new String[]{String.valueOf(deviceId)}, null, null, null);
        if (cursor != null) {
            DEVICE = null;  // no row: no device
            while (cursor.moveToNext()) {
                Gson gson = new Gson();
                DEVICE = new D1();
                DEVICE.setName(cursor.getString(cursor.getColumnIndex("name")));
                DEVICE.setDeviceId(cursor.getInt(cursor.getColumnIndex("device_id")));
                DEVICE.setUserId(cursor.getInt(cursor.getColumnIndex("user_id")));
                DEVICE.setDefendState(cursor.getInt(cursor.getColumnIndex("defend_state")));
                DEVICE.setPhone(cursor.getString(cursor.getColumnIndex("phone")));
                DEVICE.setPanelId(cursor.getString(cursor.getColumnIndex("panel_id")));
                DEVICE.setUserCode(cursor.getString(cursor.getColumnIndex("user_code")));
                DEVICE.setLanguage(cursor.getString(cursor.getColumnIndex("language")));

                String zoneName = cursor.getString(cursor.getColumnIndex("zone_name"));
                if (!TextUtils.isEmpty(zoneName)) {
                    // Zone names, and the RFID names, SMS slots and phone slots below, are stored
                    // as JSON string arrays.
                    String[] strings = gson.fromJson(zoneName, String[].class);
                    DEVICE.setZoneName(strings);
                }

                String rfidName = cursor.getString(cursor.getColumnIndex("rfid_name"));
                if (!TextUtils.isEmpty(rfidName)) {
                    String[] strings = gson.fromJson(rfidName, String[].class);
                    DEVICE.setRfidName(strings);
                }

                String time = cursor.getString(cursor.getColumnIndex("delay_time"));
                if (!TextUtils.isEmpty(time)) {
                    // Stored as entry,exit,siren, so "20,20,3" from addDevice gives entry 20, exit
                    // 20 and siren 3. The string must hold at least three integers.
                    String[] strings = time.split(",");
                    DEVICE.setEntryDelay(Integer.parseInt(strings[0]));
                    DEVICE.setExitDelay(Integer.parseInt(strings[1]));
                    DEVICE.setSirenTime(Integer.parseInt(strings[2]));
                }

                String sms = cursor.getString(cursor.getColumnIndex("sms"));
                if (!TextUtils.isEmpty(sms)) {
                    DEVICE.setSms(gson.fromJson(sms, String[].class));
                }

                String phone_No = cursor.getString(cursor.getColumnIndex("phone_no"));
                if (!TextUtils.isEmpty(phone_No)) {
                    DEVICE.setPhoneNo(gson.fromJson(phone_No, String[].class));
                }

                String parts_Info = cursor.getString(cursor.getColumnIndex("parts_info"));
                if (!TextUtils.isEmpty(parts_Info)) {
                    // The TypeToken keeps the D1Fitting element type, which a plain List class
                    // would lose to erasure.
                    DEVICE.setPartsInfo(gson.<List<D1Fitting>>fromJson(parts_Info, new TypeToken<List<D1Fitting>>() {
                    }.getType()));
                }

                String device_Date = cursor.getString(cursor.getColumnIndex("device_date"));
                if (!TextUtils.isEmpty(device_Date)) {
                    DEVICE.setDeviceDate(device_Date);
                }

                String system_Status = cursor.getString(cursor.getColumnIndex("system_status"));
                if (!TextUtils.isEmpty(system_Status)) {
                    DEVICE.setSystemStatus(system_Status);
                }

            }
            cursor.close();
        } else {
            DEVICE = null;
        }

        return DEVICE;
    }

    /**
     * Inserts a new row with fixed defaults next to the given name and phone. Keys and values are
     * added in matching order, so a new column needs its key and its value at the same position.
     */
    public boolean addDevice(D1 device) {
        ArrayList<String> keys = new ArrayList<>();
        ArrayList<Object> values = new ArrayList<>();
        keys.add("name");
        keys.add("phone");
        keys.add("user_id");
        keys.add("delay_time");
        keys.add("language");
        keys.add("user_code");
        keys.add("panel_id");

        values.add(device.getName());
        values.add(device.getPhone());
        // These literals pair with the keys above: user id 1, delays "20,20,3" and language
        // English, then the default user code and panel id.
        values.add(1);
        values.add("20,20,3");
        values.add("English");
        values.add("0808");
        values.add("1234");

        // When a default number exists, it goes in slot 0 of a six-slot array whose other slots
        // are never filled here. The same JSON is stored for both sms and phone_no.
        if (!TextUtils.isEmpty(ComBase.TEL)) {
            keys.add("sms");
            keys.add("phone_no");
            String[] telNo = new String[6];
            telNo[0] = ComBase.TEL;
            Gson gson = new Gson();
            String json = gson.toJson(telNo);
            values.add(json);
            values.add(json);
        }

        return myDB.insertData(tableName, keys, values);

    }

    public boolean removeDevice() {
        // Deletes by DEVICE's id, so the row removed is the one last loaded by getDevice.
        return myDB.deleteData(tableName, "device_id=?", new String[]{String.valueOf(DEVICE.getDeviceId())});
    }

    public boolean updateDevice(ArrayList<String> keys, ArrayList<?> values) {
        // keys and values are passed on to updateData as parallel lists for DEVICE's row.
        return myDB.updateData(tableName, keys, values, "device_id=?", new String[]{String.valueOf(DEVICE.getDeviceId())});
    }

    public void sendOperation(int status, SMSControl.OnSmsSendListener onSmsSendListener) {
        // The defend state is set on DEVICE before sending. It is neither stored in the table nor
        // made to wait for the send result. Status 1 sends "1#".
        DEVICE.setDefendState(status);
        smsControl.sendMessage(DEVICE.getPhone(), status + "#", onSmsSendListener);
    }

    public void sendListenOrCall(int status, SMSControl.OnSmsSendListener onSmsSendListener) {
        StringBuffer buffer = new StringBuffer();
        // Status 0 sends "4#" and status 1 sends "5#".
        switch (status) {
            case 0:
                buffer.append("4#");
                break;
            case 1:
                buffer.append("5#");
                break;
        }

        smsControl.sendMessage(DEVICE.getPhone(), buffer.toString(), onSmsSendListener);
    }

    public void sendSirenOrRelay(int type, boolean isOpen, SMSControl.OnSmsSendListener onSmsSendListener) {

        StringBuffer buffer = new StringBuffer();
        // Type 0 sends "6#" when isOpen is true and "7#" otherwise. Type 1 sends "8#" or "9#" the
        // same way.
        switch (type) {
            case 0:
                if (isOpen) {
                    buffer.append("6#");
                } else {
                    buffer.append("7#");
                }

                break;
            case 1:
                if (isOpen) {
                    buffer.append("8#");
                } else {
                    buffer.append("9#");
                }
                break;
        }

        smsControl.sendMessage(DEVICE.getPhone(), buffer.toString(), onSmsSendListener);

    }

    public void sendQueryTime(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "TIME", onSmsSendListener);

    }

    public void sendQueryDate(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "DATE", onSmsSendListener);
    }


    public void sendQueryZoneCode(String code, SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "ZCODE" + code + "#", onSmsSendListener);
    }

    public void sendQueryRemoteCode(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "KCODE01#", onSmsSendListener);
    }

    public void sendQuerySirenCode(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "SCODE#", onSmsSendListener);
    }

    public void sendQueryZoneName(String name, SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "ZN" + name + "#", onSmsSendListener);
    }

    public void sendQueryRFIDName(String name, SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "RN" + name + "#", onSmsSendListener);
    }

    public void sendQueryEvent(String date, SMSControl.OnSmsSendListener onSmsSendListener) {
        // Unlike the other queries, this one has no trailing # and the date follows a space.
        smsControl.sendMessage(DEVICE.getPhone(), "EC " + date, onSmsSendListener);
    }

    public void sendQueryUserPass(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "UserPass#", onSmsSendListener);
    }

    public void sendQueryUserNo(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "UserNo#", onSmsSendListener);
    }

    public void sendQuerySMS(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "SMS", onSmsSendListener);
    }

    public void sendQueryTEL(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "TEL", onSmsSendListener);
    }

    public void sendQuerySystemStatue(SMSControl.OnSmsSendListener onSmsSendListener) {
        smsControl.sendMessage(DEVICE.getPhone(), "SS", onSmsSendListener);
    }

    /**
     * Picks the format from the first element's part id, so the list must not be empty. Ids below
     * 64 are sent as RZCODE lines, at most five parts per message. Otherwise a single APPSCODE
     * message lists every part.
     */
    public void sendSetEroll(ArrayList<D1Fitting> allPartsList, SMSControl.OnSmsSendListener onSmsSendListener) {
        ArrayList<String> list = new ArrayList<>();
        StringBuffer buffer = new StringBuffer();
        int nums = 0;


        if (allPartsList.get(0).getDevicePartId() < 64) {
            buffer.append("RZCODE" + "\n");
            Iterator<D1Fitting> iterator = allPartsList.iterator();
            while (iterator.hasNext()) {
                D1Fitting next = iterator.next();

                String barCode = next.getBarCode();
                // Ids above 50 are shifted down by 55, so id 56 is written as "01". Other ids are
                // zero-padded to two digits, so 7 becomes "07".
                String bid = String.format(Locale.US, "%02d", next.getDevicePartId());
                if (next.getDevicePartId() > 50) {
                    bid = String.format(Locale.US, "%02d", next.getDevicePartId() - 55);

                }
                String type = "Z";
                // Parts of type 145 are written with R and all others with Z.
                if (next.getType() == 145) {
                    type = "R";
                }
                if (!TextUtils.isEmpty(barCode)) {
                    String sType = "";
                    // The fourth barcode character selects the sensor digit, so "3" gives "1". A
                    // character not listed leaves the digit empty. The barcode needs at least
                    // seven characters for the code taken below.
                    String sub = barCode.substring(3, 4);


                    if (sub.equals("1") || sub.equals("2")) {
                        sType = "2";
                    } else if (sub.equals("3")) {
                        sType = "1";
                    } else if (sub.equals("4")) {
                        sType = "4";
                    } else if (sub.equals("5")) {
                        sType = "3";
                    } else if (sub.equals("9")) {
                        sType = "5";
                    } else if (sub.equals("7")) {
                        sType = "6";
                    } else if (sub.equals("A")) {
                        sType = "7";
                    }


                    String sCode = barCode.substring(barCode.length() - 7, barCode.length());
                    String sFlag = String.valueOf(next.getDataState());
                    // The flag is the part's data state, except for ids above 50, which always
                    // send 0.
                    if (next.getDevicePartId() > 50) {
                        sFlag = "0";
                    }
                    // Each line is the type, the id, the sensor digit, the last seven barcode
                    // characters, a 0 and the flag, for example Z, 07, 1, the code, 0, 1.
                    buffer.append(type + bid + sType + sCode + "0" + sFlag);
                    buffer.append("\n");
                    nums++;
                } else {
                    // A part without a barcode is sent only when it is named "blank", as its type
                    // and id followed by ten zeros.
                    if (!TextUtils.isEmpty(next.getName()) && next.getName().equals("blank")) {
                        buffer.append(type + bid + String.format(Locale.US, "%010d",0));
                        buffer.append("\n");
                        nums++;
                    }
                }

                // at most five parts per message
                if (nums == 5) {
                    // The full message is queued and a new one starts with the same header.
                    list.add(buffer.toString());
                    buffer = new StringBuffer();
                    buffer.append("RZCODE" + "\n");
                    nums = 0;
                }
            }
        } else {
            buffer.append("APPSCODE" + "\n");
            for (D1Fitting fitting : allPartsList) {
                String barcode = fitting.getBarCode();
                String code = "";
                if (!TextUtils.isEmpty(barcode)) {
                    // The last six barcode characters are left-padded with zeros to eight, so
                    // "123456" becomes "00123456". A part without a barcode gives eight zeros.
                    code = barcode.substring(barcode.length() - 6, barcode.length());
                }
                buffer.append(String.format("%8s", code).replace(" ", "0"));
                buffer.append("\n");
            }
        }
        // The last buffer is always queued, whether or not it is full.
        list.add(buffer.toString());


        for (int i = 0; i < list.size(); i++) {
            // Every queued message ends with a newline, which is cut off before sending. All the
            // messages share one listener.
            smsControl.sendMessage(DEVICE.getPhone(), list.get(i).substring(0, list.get(i).length() - 1), onSmsSendListener);
        }

    }

    /**
     * type "zone" or "rfid" picks the header, then the name follows and send is appended in
     * brackets. So "zone", "Front", "1" gives "APPZNAME\nFront[1]".
     */
    public void sendSetZoneOrRFIDName(String type, String name, String send, SMSControl.OnSmsSendListener onSmsSendListener) {
        StringBuffer buffer = new StringBuffer();

        if (type.equals("zone")) {
            buffer.append("APPZNAME" + "\n" + name);
        } else if (type.equals("rfid")) {
            buffer.append("APPRNAME" + "\n" + name);
        }

        buffer.append("[" + send + "]");

        smsControl.sendMessage(DEVICE.getPhone(), buffer.toString(), onSmsSendListener);


    }

    public void sendSetPassword(String password, SMSControl.OnSmsSendListener onSmsSendListener) {
        StringBuffer buffer = new StringBuffer();
        // A password p is sent as "21p#".
        buffer.append("21" + password + "#");
        smsControl.sendMessage(DEVICE.getPhone(), buffer.toString(), onSmsSendListener);

    }

    public void sendSetPanId(String panId, SMSControl.OnSmsSendListener onSmsSendListener) {
        StringBuffer buffer = new StringBuffer();
        // A pan id p is sent as "20p#".
        buffer.append("20" + panId + "#");
        smsControl.sendMessage(DEVICE.getPhone(), buffer.toString(), onSmsSendListener);
    }

    /**
     * Writes one line per slot, numbered from 1, so {"123", null} gives "1[123]" and "2[]". Null
     * or empty slots are replaced by "" in the caller's own array. The final newline is kept.
     */
    public void sendSetTelOrSMS(String type, String[] arr, SMSControl.OnSmsSendListener onSmsSendListener) {
        StringBuffer buffer = new StringBuffer();

        if (type.equals("phone")) {
            buffer.append("APPTEL" + "\n");
        } else if (type.equals("sms")) {
            buffer.append("APPSMS" + "\n");
        }
        for (int i = 0; i < arr.length; i++) {
            if (TextUtils.isEmpty(arr[i])) {
                arr[i] = "";
            }
            buffer.append((i + 1) + "[" + arr[i] + "]\n");
        }

        smsControl.sendMessage(DEVICE.getPhone(), buffer.toString(), onSmsSendListener);
    }

    public void sendSetDelay(int entryDelay, int exitDelay, int sirenTime, SMSControl.OnSmsSendListener onSmsSendListener) {
        StringBuffer buffer = new StringBuffer();


        // Entry and exit delays are padded to three digits and siren time to two, so 20, 20, 3
        // gives the lines "31020", "30020" and "2903".
        buffer.append("APPTIME#" + "\n")
                .append("31" + String.format(Locale.US, "%03d", entryDelay) + "\n")
                .append("30" + String.format(Locale.US, "%03d", exitDelay) + "\n")
                .append("29" + String.format(Locale.US, "%02d", sirenTime));

        smsControl.sendMessage(DEVICE.getPhone(), buffer.toString(), onSmsSendListener);

    }

    public void sendSetDate(String date,SMSControl.OnSmsSendListener onSmsSendListener) {

        // Expects "yyyy-MM-dd HH:mm:ss". The year drops its first two digits, and those last two
        // digits follow "32". Month and day follow "33", and HHmmss follows "34".
        String ymd = date.split(" ")[0].substring(2).replace("-", "");
        String hms = date.split(" ")[1].replace(":", "");

        StringBuffer buffer = new StringBuffer();
        buffer.append("APPDATE" +"\n")
                .append("32" +ymd.substring(0,2)+"\n")
                .append("33" + ymd.substring(2) + "\n")
                .append("34" + hms);

        smsControl.sendMessage(DEVICE.getPhone(), buffer.toString(), onSmsSendListener);


    }
}
