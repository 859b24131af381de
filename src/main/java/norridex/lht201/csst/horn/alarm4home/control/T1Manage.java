/*
 * Wraps the alarm host's REST calls. Each public request method builds a string parameter map,
 * sets this object as HttpUtil's callback and sends a GET, POST, PUT or DELETE tagged with one of
 * the int constants. The reply reaches onSuccess or onError, which switch on that tag, parse the
 * JSON where needed into T1, T1Fitting or T1Event objects, and pass a result to the listener set
 * through setmCallBack. Static state links the calls: KEY from the key request feeds addDevice and
 * addDeviceNew, and the t1 loaded by a GET_T1_INFO reply is the target of the edit, reset, sync
 * and intonet requests, so that reply must arrive first. Schedule times travel as seconds of day
 * on the GMT+8 clock, and repeat masks are rotated by one bit whenever the GMT+8 day differs from
 * the local day.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.content.Context;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.DeviceUpdateInfo;
import norridex.lht201.csst.horn.alarm4home.bean.T1;
import norridex.lht201.csst.horn.alarm4home.bean.T1Event;
import norridex.lht201.csst.horn.alarm4home.bean.T1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.ComBase;
import norridex.lht201.csst.horn.alarm4home.common.HttpUtil;
import norridex.lht201.csst.horn.alarm4home.common.JsonHelper;
import norridex.lht201.csst.horn.alarm4home.common.Lg;
import norridex.lht201.csst.horn.alarm4home.common.MySampleDate;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;

/**
 * Singleton that sends the device and fitting REST requests through HttpUtil and turns each reply
 * into one onManageListener(code, tag, payload) call. The last loaded device and its fittings are
 * kept in the static fields t1 and t1Fittings.
 */
public class T1Manage implements HttpUtil.OnHttpCallback{
    private String TAG = T1Manage.class.getSimpleName();

    /**
     * Token reread from MySampleDate on every getInstance call and passed as the last argument of
     * each request, so it changes only when getInstance runs again.
     */
    private String tokey;

    /**
     * The single listener for every reply, read when the reply arrives, so replacing it also
     * redirects replies to requests already sent. When it is null, onSuccess still stores the host
     * and key values but reports nothing.
     */
    private HttpUtil.OnManageCallBack mCallBack;

    private static T1Manage mT1Manage;

    private HttpUtil util;

    /**
     * Device from the last GET_T1_INFO reply. editDelay, editDelayEnable, editSiren, resetZigbee,
     * sync and intonetZigbee read its id, and getFittingListFromResult sets its siren flag, so it
     * must be non-null before any of them run.
     */
    public static T1 t1 ;
    /**
     * Fittings of the loaded device. The first fitting reply creates the list, and later replies
     * clear and refill that same object, so a reference already handed to a listener shows the new
     * contents.
     */
    public static ArrayList<T1Fitting> t1Fittings;

    /**
     * Request tags. Each request hands one to HttpUtil and gets it back in onSuccess or onError,
     * where they are switch labels and so must stay distinct. DELETE_FITTING is 23, out of
     * sequence.
     */
    public static final int GET_PID_LIST = 0;
    public static final int CONFIG_T1 = 1;
    public static final int ADD_T1 = 2;
    public static final int GET_T1_INFO = 3;
    public static final int GET_T1_FITTING_LIST = 4;
    public static final int OPERATING = 5;
    public static final int EDIT_DELAY = 6;
    public static final int EDIT_SIREN = 7;
    public static final int EDIT_NAME = 8;
    public static final int GET_DEVICES_LIST = 9;
    public static final int ADD_T1_FITTING = 10;
    public static final int DELETE_FITTING = 23;
    public static final int DELETE_T1 = 11;
    public static final int GET_EVENT = 12;
    public static final int EDIT_TIMING = 13;
    public static final int GET_KEY_HOST = 14;
    public static final int RESET_ZIGBEE = 15;
    public static final int SYNC = 16;
    public static final int GET_KEY_HOST_NEW = 17;
    public static final int GET_DEVICE_NEW_VERSION = 18;
    public static final int UPDATE_DEVICE = 19;
    public static final int UPDATE_CHECK = 20;
    public static final int SILENCE = 21;
    public static final int INTONET_ZIGBEE = 22;

    /**
     * Values for the operating argument of doArmOperating, which sends them as defendState: STAY
     * as 2, AWAY as 1, DISARM as 3.
     */
    public static final int OPERATING_DISARM = 1;
    public static final int OPERATING_STAY = 0;
    public static final int OPERATING_AWAY = 2;


    /**
     * HOST and KEY come from the GET_KEY_HOST reply, HOST_OTHER and KEY_OTHER from
     * GET_KEY_HOST_NEW. Each is overwritten only when the reply contains that field, so a reply
     * without the field keeps the earlier value. KEY starts as null until a reply sets it.
     */
    public static String HOST,KEY,HOST_OTHER,KEY_OTHER;

    public static HashMap<Integer,DeviceUpdateInfo> allDeviceUpdateInfoHashMap = new HashMap<>();

    /**
     * Creates the instance on the first call only. The token is reread on every call, so a caller
     * that fetches the instance after the stored token changes sends the new one.
     */
    public static T1Manage getInstance(Context context){
        if (mT1Manage == null){
            mT1Manage = new T1Manage(context);
        }
        mT1Manage.tokey =  MySampleDate.get().getStringValue("ToKen");
        return mT1Manage;
    }

    private T1Manage(Context c){
        util = HttpUtil.getI();
    }

    /**
     * There is no null check, and passing null makes every later reply produce no callback.
     */
    public void setmCallBack(HttpUtil.OnManageCallBack mCallBack) {
        this.mCallBack = mCallBack;
    }

    public void getKeyAndHost(){
        // Each request first sets this object as the HttpUtil callback, so its reply comes back to
        // onSuccess or onError with the tag passed as the third argument.
        util.setEntireCallback(this);
        util.Get("devices/encrypt", null, GET_KEY_HOST,tokey);
    }

    /**
     * Same endpoint with the device id appended; the reply fills HOST_OTHER and KEY_OTHER instead
     * of HOST and KEY.
     */
    public void getKeyAndHostNew(int deviceId){
        util.setEntireCallback(this);
        util.Get("devices/encrypt" + "/" +deviceId, null, GET_KEY_HOST_NEW,tokey);
    }

    /**
     * Registers a device by its barcode, uppercased, together with the static KEY. KEY holds
     * whatever the last GET_KEY_HOST reply stored, so that reply should arrive before this call.
     * The result is reported under ADD_T1 with the raw body.
     */
    public void addDeviceNew(String pid){
        util.setEntireCallback(this);
        HashMap<String,String> p = new HashMap<>();
        p.put("barcode",pid.toUpperCase());
        p.put("encryptKey",KEY);
        util.Post("devices/new", p, ADD_T1,tokey);

    }

    /**
     * Registers a device found over BLE as type 1, sending the MAC both as macAddress and,
     * zero-padded, as barcode. It shares the ADD_T1 tag with addDeviceNew.
     */
    public void addDevice(String BLE_MAC){
        util.setEntireCallback(this);
        HashMap<String,String> p = new HashMap<>();
        // BLE_MAC must be plain hex with no separators, because it is parsed as a base-16 long;
        // otherwise parseLong throws NumberFormatException and nothing is sent. Example:
        // A1B2C3D4E5F6 becomes barcode 0000A1B2C3D4E5F6. Sixteen digits whose first digit is above
        // 7 exceed Long.MAX_VALUE and also throw.
        p.put("barcode", String.format("%016X",Long.parseLong(BLE_MAC,16)).toUpperCase());
        p.put("macAddress",BLE_MAC.toUpperCase());
        p.put("encryptKey",KEY);
        p.put("type","1");
        util.Post("devices", p, ADD_T1,tokey);
    }

    /**
     * onSuccess reduces the reply to a list of Integer device ids.
     */
    public void getDeviceList(){
        util.setEntireCallback(this);
        util.Get("devices", null, GET_DEVICES_LIST,tokey);
    }

    /**
     * The reply produces both a GET_T1_INFO and a GET_T1_FITTING_LIST callback and replaces t1 and
     * t1Fittings.
     */
    public void getT1Info(String deviceId){
        util.setEntireCallback(this);
        util.Get("devices" + "/" + deviceId, null, GET_T1_INFO,tokey);
    }

    /**
     * Only the first 10 fittings are requested. The reply is read as GET_T1_FITTING_LIST.
     */
    public void getT1FittingsInfo(T1 device){
        HashMap<String,String> p = new HashMap<>();
        p.put("start",0+"");
        p.put("limit",10+"");
        p.put("type",device.getType()+"");
        p.put("deviceId",device.getDeviceId()+"");
        util.setEntireCallback(this);
        util.Get("parts", p, GET_T1_FITTING_LIST,tokey);
    }

    /**
     * Builds a T1 from one flat JSON object. deviceId, userId, type, deviceCode and
     * manufacturerCode are required: a missing or non-numeric one makes Integer.valueOf throw
     * NumberFormatException. Every other field is set only when present, so absent ones keep T1's
     * defaults. Boolean.valueOf turns any text other than true, in any letter case, into false.
     */
    private T1 getT1FromResult(String result){

        HashMap<String,String> fields = JsonHelper.transHashMap(result);

        T1 device = new T1();
        device.setDeviceId(Integer.valueOf(fields.get("deviceId")));
        device.setUserId(Integer.valueOf(fields.get("userId")));
        device.setBarcode(fields.get("barcode"));
        device.setType(Integer.valueOf(fields.get("type")));
        device.setDeviceCode(Integer.valueOf(fields.get("deviceCode")));
        device.setManufacturerCode(Integer.valueOf(fields.get("manufacturerCode")));
        device.setProductVersion(fields.get("productVersion"));
        device.setEncryptKey(fields.get("encryptKey"));

        if (fields.get("isOnline")!=null){
            device.setIsOnline(Boolean.valueOf(fields.get("isOnline")));
        }
        if (fields.get("defendState")!=null){
            device.setDefendState(Integer.valueOf(fields.get("defendState")));
        }
        if (fields.get("name")!=null){
            device.setName(fields.get("name"));
        }
        if (fields.get("sirenDuration")!=null){
            device.setSirenDuration(Integer.valueOf(fields.get("sirenDuration")));
        }
        if (fields.get("delayEnable")!=null){
            device.setDelayEnable(Boolean.valueOf(fields.get("delayEnable")));
        }
        if (fields.get("alarmDelay")!=null){
            device.setAlarmDelay(Integer.valueOf(fields.get("alarmDelay")));
        }
        if (fields.get("dependDelay")!=null){
            device.setDependDelay(Integer.valueOf(fields.get("dependDelay")));
        }

        // The defend and UnDefend times are read before their repeat masks, because the mask
        // conversion below takes the time from device.
        if (fields.get("regularDefendEnable")!=null){
            device.setRegularDefendEnable(Boolean.valueOf(fields.get("regularDefendEnable")));
        }
        if (fields.get("regularDefendTime")!=null){
            device.setRegularDefendTime(Integer.valueOf(fields.get("regularDefendTime")));
        }
        if (fields.get("regularUnDefendTime")!=null){
            device.setRegularUnDefendTime(Integer.valueOf(fields.get("regularUnDefendTime")));
        }
        // Converts the repeat mask from GMT+8 days to local days. The stored seconds of day are
        // placed on today's GMT+8 date, and the local day of that instant is compared with its
        // GMT+8 day using year*1000+dayOfYear. dayOfYear stays below 1000, so the key also orders
        // days across a year end. GMT+8 ahead rotates the mask right, GMT+8 behind rotates it
        // left, and equal days keep it. Without a time field the mask is kept as sent.
        if (fields.get("regularDefendRepeat")!=null){
            int k = Integer.valueOf(fields.get("regularDefendRepeat"));
            if (fields.get("regularDefendTime")!=null){
                Date appointment_time= getLocalTime(device.getRegularDefendTime());
                Calendar localTime = Calendar.getInstance();
                localTime.setTime(appointment_time);
                Calendar chinaTime = getChinaStandarTime(appointment_time);
                // Example with a UTC local zone: regularDefendTime 7200 is 02:00 GMT+8, which is
                // 18:00 UTC on the day before. The GMT+8 key is then one greater, so
                // changeSelect(k,true) moves each bit one place right, with bit 0 wrapping to bit
                // 6.
                if (chinaTime.get(Calendar.YEAR)*1000+chinaTime.get(Calendar.DAY_OF_YEAR)>localTime.get(Calendar.YEAR)*1000+localTime.get(Calendar.DAY_OF_YEAR)){
                    k = changeSelect(k,true);
                    device.setRegularDefendRepeat(k);
                }else if (chinaTime.get(Calendar.YEAR)*1000+chinaTime.get(Calendar.DAY_OF_YEAR)<localTime.get(Calendar.YEAR)*1000+localTime.get(Calendar.DAY_OF_YEAR)){
                    k = changeSelect(k,false);
                    device.setRegularDefendRepeat(k);
                }
            }
            device.setRegularDefendRepeat(k);
        }if (fields.get("regularUnDefendRepeat")!=null){
            int k = Integer.valueOf(fields.get("regularUnDefendRepeat"));
            if (fields.get("regularUnDefendTime")!=null){
                Date appointment_time= getLocalTime(device.getRegularUnDefendTime());
                Calendar localTime = Calendar.getInstance();
                localTime.setTime(appointment_time);
                Calendar chinaTime = getChinaStandarTime(appointment_time);
                if (chinaTime.get(Calendar.YEAR)*1000+chinaTime.get(Calendar.DAY_OF_YEAR)>localTime.get(Calendar.YEAR)*1000+localTime.get(Calendar.DAY_OF_YEAR)){
                    k = changeSelect(k,true);
                    device.setRegularUnDefendRepeat(k);
                }else if (chinaTime.get(Calendar.YEAR)*1000+chinaTime.get(Calendar.DAY_OF_YEAR)<localTime.get(Calendar.YEAR)*1000+localTime.get(Calendar.DAY_OF_YEAR)){
                    k = changeSelect(k,false);
                    device.setRegularUnDefendRepeat(k);
                }
            }
            device.setRegularUnDefendRepeat(k);
        }
        if (fields.get("authAlarmPush")!=null){
            device.setAuthAlarmPush(Boolean.valueOf(fields.get("authAlarmPush")));
        }
        if (fields.get("authDefendControl")!=null){
            device.setAuthDefendControl(Boolean.valueOf(fields.get("authDefendControl")));
        }
        if (fields.get("isVirtual")!=null){
            device.setVirtual(Boolean.valueOf(fields.get("isVirtual")));
        }
        if (fields.get("shareStart")!=null){
            device.setShareStart(Integer.valueOf(fields.get("shareStart")));
        }
        if (fields.get("shareEnd")!=null){
            device.setShareEnd(Integer.valueOf(fields.get("shareEnd")));
        }
        if (fields.get("shareStartRepeat")!=null){
            device.setShareStartRepeat(Integer.valueOf(fields.get("shareStartRepeat")));
        }
        if (fields.get("zigbeeVersion")!=null){
            device.setZigbeeVersion(fields.get("zigbeeVersion"));
        }
        if (fields.get("zigbeeMacAddress")!=null){
            device.setZigbeeMacAddress(fields.get("zigbeeMacAddress"));
        }
        if (fields.get("macAddress")!=null){
            device.setMacAddress(fields.get("macAddress"));
        }

        // children is stored as the string JsonHelper gives for that field;
        // getFittingListFromResult parses the same array on its own.
        device.setChildren(fields.get("children"));
        return device;
    }

    /**
     * Turns the children array of a device reply into fittings. type and manufacturerCode are
     * required, since parseInt throws on null or non-numeric text; the other fields are optional.
     * It reads the static t1, so t1 must be non-null whenever the list holds a type-149 entry. The
     * siren flag is only ever set to true here, never cleared.
     */
    private ArrayList<T1Fitting> getFittingListFromResult(String result){
        ArrayList<T1Fitting> pids = new ArrayList<>();
        ArrayList<HashMap<String,String>> mapFittings = JsonHelper.obtianFieldMaps(result,"children");
        for (HashMap<String,String> mapFitting : mapFittings) {
            T1Fitting pid = new T1Fitting();
            pid.setUserId(mapFitting.get("userId"));
            pid.setDeviceId(mapFitting.get("deviceId"));
            pid.setDevicePartId(mapFitting.get("devicePartId"));
            pid.setBarCode(mapFitting.get("barcode"));
            pid.setType(Integer.parseInt(mapFitting.get("type")));
            // 149: siren fitting
            if (pid.getType() == 149){
                t1.setHasSiren(true);
            }
            pid.setManufacturerCode(Integer.parseInt(mapFitting.get("manufacturerCode")));

            if (mapFitting.get("partCode")!=null){
                pid.setPartCode(Integer.parseInt(mapFitting.get("partCode")));
            }
            if (mapFitting.get("name")!=null){
                pid.setName(mapFitting.get("name"));
            }
            if (mapFitting.get("location")!=null){
                pid.setPosition(mapFitting.get("location"));
            }
            if (mapFitting.get("masterUnDefend")!=null){
                pid.setMasterUnDefend(Boolean.parseBoolean(mapFitting.get("masterUnDefend")));
            }
            if (mapFitting.get("masterAwayDefend")!=null){
                pid.setMasterAwayDefend(Boolean.parseBoolean(mapFitting.get("masterAwayDefend")));
            }
            if (mapFitting.get("masterHomeDefend")!=null){
                pid.setMasterHomeDefend(Boolean.parseBoolean(mapFitting.get("masterHomeDefend")));
            }
            if (mapFitting.get("state")!=null){
                pid.setState(Integer.parseInt(mapFitting.get("state")));
            }
            if (mapFitting.get("dataState")!=null){
                pid.setDataState(Integer.parseInt(mapFitting.get("dataState")));
            }
            if (mapFitting.get("lowVoltage")!=null){
                pid.setLowVoltage(Boolean.parseBoolean(mapFitting.get("lowVoltage")));
            }
            if (mapFitting.get("zigbeeMacAddress")!=null){
                pid.setZigbeeMacAddress(mapFitting.get("zigbeeMacAddress"));
            }
            if (mapFitting.get("deleteOn")!=null){
                pid.setDeleteOn(Long.parseLong(mapFitting.get("deleteOn")));
            }
            if (mapFitting.get("addOn")!=null){
                pid.setAddOn(Long.parseLong(mapFitting.get("addOn")));
            }
            if (mapFitting.get("sirenDuration")!=null){
                pid.setSirenDuration(Integer.parseInt(mapFitting.get("sirenDuration")));
            }
            if (mapFitting.get("sirenVolume")!=null){
                pid.setSirenVolume(Integer.parseInt(mapFitting.get("sirenVolume")));
            }
            if (mapFitting.get("lightSwitch")!=null){
                pid.setLightSwitch(Boolean.parseBoolean(mapFitting.get("lightSwitch")));
            }
            if (mapFitting.get("sirenSwitch")!=null){
                pid.setSirenSwitch(Boolean.parseBoolean(mapFitting.get("sirenSwitch")));
            }
            if (mapFitting.get("offNet")!=null){
                pid.setOffNet(Boolean.parseBoolean(mapFitting.get("offNet")));
            }
            if (mapFitting.get("productVersion")!=null){
                pid.setProductVersion(mapFitting.get("productVersion"));
            }
            if (mapFitting.get("description")!=null){
                pid.setDescription(mapFitting.get("description"));
            }
            pids.add(pid);
        }
        return pids;
    }

    /**
     * Static parser for a top-level JSON array of events. eventRecordId, userId, companyCode,
     * type, deviceId and alarmTime are required and throw when absent or not numeric. alarmType
     * must fit in a byte, -128 to 127, or parseByte throws.
     */
    public static ArrayList<T1Event> getEventListFromResult(String result){
        ArrayList<T1Event> events = new ArrayList<>();
        ArrayList<HashMap<String,String>> hashMaps = JsonHelper.transHashMaps(result);
        for (HashMap<String,String> hashMapEvent : hashMaps) {
            T1Event event = new T1Event();
            event.setEventRecordId(Integer.parseInt(hashMapEvent.get("eventRecordId")));
            event.setUserId(Integer.parseInt(hashMapEvent.get("userId")));
            event.setCompanyCode(Integer.parseInt(hashMapEvent.get("companyCode")));
            event.setType(Integer.parseInt(hashMapEvent.get("type")));
            event.setDeviceId(Integer.parseInt(hashMapEvent.get("deviceId")));
            event.setDeviceName(hashMapEvent.get("deviceName"));

            event.setMacAddress(hashMapEvent.get("macAddress"));
            event.setAlarmTime(Long.parseLong(hashMapEvent.get("alarmTime")));

            if (hashMapEvent.get("devicePartId") != null){
                event.setDevicePartId(Integer.parseInt(hashMapEvent.get("devicePartId")));
            }

            if (hashMapEvent.get("partName") != null){
                event.setPartName(hashMapEvent.get("partName"));
            }

            if (hashMapEvent.get("partBarcode") != null){
                event.setPartBarcode(hashMapEvent.get("partBarcode"));
            }

            if (hashMapEvent.get("partLocation") != null){
                event.setPartLocation(hashMapEvent.get("partLocation"));
            }

            if (hashMapEvent.get("alarmType") != null){
                event.setAlarmType(Byte.parseByte(hashMapEvent.get("alarmType")));
            }

            if (hashMapEvent.get("partType") != null){
                event.setPartType(Integer.parseInt(hashMapEvent.get("partType")));
            }

            if (hashMapEvent.get("triggerType") != null){
                event.setTriggerType(Integer.parseInt(hashMapEvent.get("triggerType")));
            }

            if (hashMapEvent.get("hasImage") != null){
                event.setHasImage(Boolean.valueOf(hashMapEvent.get("hasImage")));
            }

            if (hashMapEvent.get("imagePath") != null){
                event.setImagePath(hashMapEvent.get("imagePath"));
            }

            if (hashMapEvent.get("deviceType") != null){
                event.setDeviceType(Integer.parseInt(hashMapEvent.get("deviceType")));
            }

            events.add(event);
        }
        return events;
    }

    /**
     * An operating value outside the three constants leaves the map empty, and the PUT is still
     * sent with no fields. The reply comes back under OPERATING with no payload.
     */
    public void doArmOperating(int deviceID, int operating){
        HashMap<String,String> map = new HashMap<>();
        switch (operating){
            case OPERATING_STAY:
                map.put("defendState","2");
                break;
            case OPERATING_AWAY:
                map.put("defendState","1");
                break;
            case OPERATING_DISARM:
                map.put("defendState","3");
                break;
        }
        util.setEntireCallback(this);
        util.Put("devices"+"/"+deviceID, map, OPERATING,tokey);
    }

    /**
     * Only the labels alarmDelay and dependDelay add a field; any other label sends an empty PUT.
     * It targets the static t1, which a GET_T1_INFO reply must have loaded. A null lable throws
     * NullPointerException at equals.
     */
    public void editDelay(String lable, int delay){
        HashMap<String,String> map = new HashMap<>();
        if (lable.equals("alarmDelay")) {
            map.put("alarmDelay", String.valueOf(delay));
        }else if (lable.equals("dependDelay")){
            map.put("dependDelay", String.valueOf(delay));
        }
        util.setEntireCallback(this);
        util.Put("devices"+"/"+t1.getDeviceId(), map, EDIT_DELAY,tokey);
    }

    /**
     * Shares the EDIT_DELAY tag with editDelay, so the listener cannot tell the two replies apart.
     */
    public void editDelayEnable(boolean delayEnable){
        HashMap<String,String> map = new HashMap<>();
        map.put("delayEnable", String.valueOf(delayEnable));
        util.setEntireCallback(this);
        util.Put("devices"+"/"+t1.getDeviceId(), map, EDIT_DELAY,tokey);
    }

    /**
     * Follows the editDelay pattern with the labels sirenVolume and sirenDuration; for sirenVolume
     * the duration argument carries the volume.
     */
    public void editSiren(String lable, int duration){
        HashMap<String,String> map = new HashMap<>();
        if (lable.equals("sirenVolume")) {
            map.put("sirenVolume", String.valueOf(duration));
        }else if (lable.equals("sirenDuration")){
            map.put("sirenDuration", String.valueOf(duration));
        }
        util.setEntireCallback(this);
        util.Put("devices"+"/"+t1.getDeviceId(), map, EDIT_SIREN,tokey);
    }

    /**
     * String.valueOf turns a null name into the text null instead of leaving the field out.
     */
    public void editName(T1 device){
        HashMap<String,String> map = new HashMap<>();
        map.put("name", String.valueOf(device.getName()));
        util.setEntireCallback(this);
        util.Put("devices"+"/"+device.getDeviceId(), map, EDIT_NAME,tokey);
    }

    public void deleteT1(T1 device){
        util.setEntireCallback(this);
        util.Del("devices" +"/"+device.getDeviceId(), null, DELETE_T1,tokey);
    }

    /**
     * Binds a fitting to the device by its barcode, uppercased. addFittingNew differs only in
     * posting to parts/new, and addFittingT1_3 sends the barcode unchanged plus a
     * zigbeeMacAddress. All three report under ADD_T1_FITTING, and onError maps that tag's error
     * codes to string ids.
     */
    public void addFitting(T1 device, String pid){
        util.setEntireCallback(this);
        HashMap<String,String> p = new HashMap<>();
        p.put("barcode",pid.toUpperCase());
        p.put("deviceId",String.valueOf(device.getDeviceId()));
        util.Post("parts", p, ADD_T1_FITTING,tokey);
    }
    public void addFittingNew(T1 device, String pid){
        util.setEntireCallback(this);
        HashMap<String,String> p = new HashMap<>();
        p.put("barcode",pid.toUpperCase());
        p.put("deviceId",String.valueOf(device.getDeviceId()));
        util.Post("parts/new", p, ADD_T1_FITTING,tokey);
    }

    public void addFittingT1_3(T1 device, String pid, String mac){
        util.setEntireCallback(this);
        HashMap<String,String> p = new HashMap<>();
        p.put("barcode",pid);
        p.put("deviceId",String.valueOf(device.getDeviceId()));
        p.put("zigbeeMacAddress",mac);
        util.Post("parts", p, ADD_T1_FITTING,tokey);
    }

    /**
     * page is 1-based with 10 events per page: page 1 sends start 0 and page 3 sends start 20,
     * while page 0 would send -10. Unlike the overload below, no deviceId is sent.
     */
    public void getAllT1AlarmEvent(int page) {
        util.setEntireCallback(this);
        HashMap<String,String> params = new HashMap<>();
        params.put("start",String.valueOf((page -1) * 10));
        params.put("limit","10");
        params.put("triggerType","4");
        util.Get("events", params, GET_EVENT,tokey);
    }

    public void getAllT1AlarmEvent(int page,int deviceId) {
        util.setEntireCallback(this);
        HashMap<String,String> params = new HashMap<>();
        params.put("start",String.valueOf((page -1) * 10));
        params.put("limit","10");
        params.put("deviceId",String.valueOf(deviceId));
        params.put("triggerType","4");
        util.Get("events", params, GET_EVENT,tokey);
    }

    /**
     * The time range is sent only when both bounds are nonzero, so a zero in either one drops
     * both. filterMode 1, 2 and 3 add alarmType 3, isDefend true or hasImage true; 0 and any other
     * value add nothing.
     */
    public void getEventByCondition(int page,int startTime,int endTime,int filterMode) {
        util.setEntireCallback(this);
        HashMap<String,String> params = new HashMap<>();
        params.put("start",String.valueOf((page -1) * 10));
        params.put("limit","10");
        if (startTime!=0&&endTime!=0) {
            params.put("alarmTimeStart",String.valueOf(startTime));
            params.put("alarmTimeEnd",String.valueOf(endTime));
        }
        if (filterMode!=0) {
            switch (filterMode) {
                case 1:
                    params.put("alarmType",String.valueOf(3));
                    break;
                case 2:
                    params.put("isDefend",String.valueOf(true));
                    break;
                case 3:
                    params.put("hasImage",String.valueOf(true));
                    break;
            }
        }
        params.put("triggerType","4");
        util.Get("events", params, GET_EVENT,tokey);
    }

    /**
     * With isOpeterRepeate false only regularDefendEnable is sent and time is never read. With
     * true, time must hold at least two dates, the defend time then the UnDefend time, or time[1]
     * throws ArrayIndexOutOfBoundsException. The masks on device are rotated in place, so after
     * the call device holds the GMT+8 masks.
     */
    public void editTiming(T1 device,boolean isOpeterRepeate,Date... time){
        HashMap<String,String> params = new HashMap<>();
        params.put("regularDefendEnable", String.valueOf(device.isRegularDefendEnable()));
        if (isOpeterRepeate){
            Calendar localDefend = Calendar.getInstance();
            localDefend.setTime(time[0]);
            Calendar localUnDefend = Calendar.getInstance();
            localUnDefend.setTime(time[1]);
            Calendar chinaDefend = getChinaStandarTime(time[0]);
            Calendar chinaUnDefend = getChinaStandarTime(time[1]);
            // Reverse of the conversion in getT1FromResult: here a GMT+8 day ahead of the local
            // day rotates left (isPlus false), moving bits from local days to GMT+8 days.
            if (chinaDefend.get(Calendar.YEAR)*1000+chinaDefend.get(Calendar.DAY_OF_YEAR)>localDefend.get(Calendar.YEAR)*1000+localDefend.get(Calendar.DAY_OF_YEAR)){
                device.setRegularDefendRepeat(changeSelect(device.getRegularDefendRepeat(),false));
            }else if (chinaDefend.get(Calendar.YEAR)*1000+chinaDefend.get(Calendar.DAY_OF_YEAR)<localDefend.get(Calendar.YEAR)*1000+localDefend.get(Calendar.DAY_OF_YEAR)){
                device.setRegularDefendRepeat(changeSelect(device.getRegularDefendRepeat(),true));
            }

            if (chinaUnDefend.get(Calendar.YEAR)*1000+chinaUnDefend.get(Calendar.DAY_OF_YEAR)>localUnDefend.get(Calendar.YEAR)*1000+localUnDefend.get(Calendar.DAY_OF_YEAR)){
                device.setRegularUnDefendRepeat(changeSelect(device.getRegularUnDefendRepeat(),false));
            }else if (chinaUnDefend.get(Calendar.YEAR)*1000+chinaUnDefend.get(Calendar.DAY_OF_YEAR)<localUnDefend.get(Calendar.YEAR)*1000+localUnDefend.get(Calendar.DAY_OF_YEAR)){
                device.setRegularUnDefendRepeat(changeSelect(device.getRegularUnDefendRepeat(),true));
            }

            // Seconds since midnight on the GMT+8 clock, with seconds dropped. With a UTC local
            // zone, 18:30 local reads as 02:30 GMT+8 and is sent as 2*3600+30*60 = 9000.
            int regularDefendTime = (chinaDefend.get(Calendar.HOUR_OF_DAY))*60*60+chinaDefend.get(Calendar.MINUTE)*60;
            int regularUnDefendTime = (chinaUnDefend.get(Calendar.HOUR_OF_DAY))*60*60+chinaUnDefend.get(Calendar.MINUTE)*60;
            params.put("regularDefendTime", String.valueOf(regularDefendTime));
            params.put("regularUnDefendTime", String.valueOf(regularUnDefendTime));
            params.put("regularDefendRepeat", String.valueOf(device.getRegularDefendRepeat()));
            params.put("regularUnDefendRepeat", String.valueOf(device.getRegularUnDefendRepeat()));
        }
        util.setEntireCallback(this);
        util.Put("devices"+"/"+device.getDeviceId(), params, EDIT_TIMING,tokey);
    }

    /**
     * Returns a Calendar in the default zone whose fields equal the wall-clock fields of date in
     * GMT+08:00, so its instant is moved by the difference between the zones. Example with a UTC
     * local zone: 20:00 UTC reads as 04:00 on the next day in GMT+8, and the result is 04:00 on
     * that next day in UTC. Callers compare its day with the local day of date to find a day
     * shift.
     */
    public static Calendar getChinaStandarTime(Date date){
        //先设置china时区导出hourOfDay与minute属性
        Calendar chinaCalendar = Calendar.getInstance();
        chinaCalendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        chinaCalendar.setTime(date);
        //再设置本地时区并设置相应属性后转为本地时区的Calendar
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.set(chinaCalendar.get(Calendar.YEAR),
                chinaCalendar.get(Calendar.MONTH),chinaCalendar.get(Calendar.DAY_OF_MONTH),
                chinaCalendar.get(Calendar.HOUR_OF_DAY),chinaCalendar.get(Calendar.MINUTE),
                chinaCalendar.get(Calendar.SECOND));
        return localCalendar;
    }

    /**
     * Turns seconds since midnight on the GMT+8 clock into a Date on today's GMT+8 date at that
     * hour and minute; leftover seconds are dropped, and the current time's seconds and
     * milliseconds stay. Example: 30600 gives afterTime 1800, hour 8 and minute 30, which is 08:30
     * GMT+8, or 00:30 in UTC. Moving to the default zone keeps the instant, so the returned Date
     * is that same moment.
     */
    public static Date getLocalTime(int t1Time){
        int afterTime = t1Time % (60*60);
        int hour = t1Time / (60*60);
        int minute = afterTime / 60;
        Calendar t1Calendar = Calendar.getInstance();
        t1Calendar.setTimeZone(TimeZone.getTimeZone("GMT+08:00"));
        t1Calendar.set(Calendar.HOUR_OF_DAY,hour);
        t1Calendar.set(Calendar.MINUTE,minute);
        //设置为本地时区的t1Calendar
        Calendar localCalendar = Calendar.getInstance();
        localCalendar.setTimeZone(TimeZone.getDefault());
        localCalendar.setTime(t1Calendar.getTime());
        return localCalendar.getTime();
    }

    /**
     * Targets the static t1. The boolean reported under RESET_ZIGBEE is read from the reply body
     * on success and is false on error.
     */
    public void resetZigbee(){
        HashMap<String,String> map = new HashMap<>();
        util.setEntireCallback(this);
        util.Put("devices"+"/"+t1.getDeviceId()+"/"+"resetzb", map, RESET_ZIGBEE,tokey);
    }

    /**
     * SYNC has no case in either handler, so success and error are both reported with tag -1.
     */
    public void sync(){
        HashMap<String,String> map = new HashMap<>();
        util.setEntireCallback(this);
        util.Post("devices"+"/"+t1.getDeviceId()+"/"+"sync", map, SYNC,tokey);
    }

    /**
     * Tag -1 matches no case, so success and error both reach the default branches and are
     * reported with tag -1.
     */
    public void singleFittingReconnect(String partId){
        HashMap<String,String> map = new HashMap<>();
        util.setEntireCallback(this);
        util.Post("parts"+"/"+partId+"/"+"conn", map, -1,tokey);
    }

    /**
     * A successful reply makes no callback, because its onSuccess case is empty; on error the
     * listener gets false.
     */
    public void checkUpdateInfo(int deviceId){
        HashMap<String,String> map = new HashMap<>();
        util.setEntireCallback(this);
        util.Get("devices/version"+"/"+deviceId, map, GET_DEVICE_NEW_VERSION,tokey);
    }

    /**
     * Success is reported as true without reading the body.
     */
    public void deviceUpdate(int deviceId,String verison){
        HashMap<String,String> map = new HashMap<>();
        map.put("productVersion",verison);
        util.setEntireCallback(this);
        util.Post("devices"+"/"+deviceId+"/"+"upgrade", map, UPDATE_DEVICE,tokey);
    }

    /**
     * On success the raw body is passed on under UPDATE_CHECK. An exception code makes no
     * callback, and any other error passes null.
     */
    public void getUpdateProgress(int deviceId){
        HashMap<String,String> map = new HashMap<>();
        util.setEntireCallback(this);
        util.Get("devices"+"/"+deviceId+"/"+"upgrade",map, UPDATE_CHECK,tokey);
    }

    /**
     * INTONET_ZIGBEE has no case in either handler, so replies to this request are reported with
     * tag -1.
     */
    public void intonetZigbee(int time){
        HashMap<String,String> map = new HashMap<>();
        map.put("allowTime",String.valueOf(time));
        util.setEntireCallback(this);
        util.Put("devices"+"/"+t1.getDeviceId()+"/"+"intonet", map, INTONET_ZIGBEE,tokey);
    }

    public void deleteFitting(String partId){
        util.setEntireCallback(this);
        util.Del("parts" +"/"+partId, null, DELETE_FITTING,tokey);
    }

    /**
     * Rotates a seven-bit mask by one place. isPlus true shifts right and wraps bit 0 into bit 6
     * (0x40): 1 becomes 64 and 6 becomes 3. isPlus false shifts left, drops bit 7 through the
     * 0b01111111 mask and wraps bit 6 into bit 0: 64 becomes 1 and 3 becomes 6. Bits above bit 6
     * in select don't stay where they are: a right shift moves them down into the mask, and a left
     * shift drops them.
     */
    public static  int changeSelect(int select,boolean isPlus){
        int rotated = select;
        if (isPlus) {
            rotated = select >> 1;
            //判断末尾是否为1，如果是，需特殊处理
            if ((select & 1) == 1) {
                rotated = rotated | 0x40;
            }
        }else {
            //左移一位
            rotated = (select << 1) & 0b01111111;
            if ((select & 0b01000000) != 0){
                rotated = rotated | 1;
            }
        }
        return rotated;
    }

    @Override
    public void onSuccess(int code, String msg, int tag) {
        switch (tag){
            case GET_KEY_HOST_NEW:{
                HashMap<String,String> hashMap = JsonHelper.transHashMap(msg);
                if (hashMap.get("server")!=null){
                    HOST_OTHER = hashMap.get("server");
                }
                if (hashMap.get("encryptKey")!=null){
                    KEY_OTHER = hashMap.get("encryptKey");
                }
            }break;
            case GET_KEY_HOST:{
                HashMap<String,String> hashMap = JsonHelper.transHashMap(msg);
                if (hashMap.get("server")!=null){
                    HOST = hashMap.get("server");
                }
                if (hashMap.get("encryptKey")!=null){
                    KEY = hashMap.get("encryptKey");
                }
            }
        }

        if (mCallBack == null) return;
        Lg.i(TAG," onSuccess result:"+msg);
        switch (tag){
            // The raw body is passed on for both addDevice and addDeviceNew.
            case ADD_T1:
                mCallBack.onManageListener(code,ADD_T1,msg);
                break;
            // The code argument is 0 here rather than the reply's code, as it is for SILENCE and
            // DELETE_FITTING.
            case RESET_ZIGBEE:{
                if (mCallBack!=null){
                    boolean result = false;
                    if (msg.contains("\"result\":1")){
                        result = true;
                    }
                    mCallBack.onManageListener(0,RESET_ZIGBEE,result);
                }
            }break;
            case DELETE_T1:{
                boolean result = false;
                // True when the body says "result":1, as for DELETE_FITTING.
                if (msg.contains("\"result\":1")){
                    result = true;
                }
                mCallBack.onManageListener(code,DELETE_T1,result);
            }
            break;
            case SILENCE:{
                if (mCallBack!=null){
                    boolean result = false;
                    if (msg.contains("\"result\":1")){
                        result = true;
                    }
                    mCallBack.onManageListener(0,SILENCE,result);
                }
            }
            break;
            case UPDATE_DEVICE:{
                mCallBack.onManageListener(0,tag,true);
            }
            break;
            case UPDATE_CHECK:{
                mCallBack.onManageListener(0,tag,msg);
            }
            break;
            case GET_DEVICE_NEW_VERSION:{

            }break;
            case DELETE_FITTING:{
                if (mCallBack!=null){
                    boolean result = false;
                    if (msg.contains("\"result\":1")){
                        result = true;
                    }
                    mCallBack.onManageListener(0,DELETE_FITTING,result);
                }
            }break;
            // Reports code 1 with no payload, since the values were stored in the first switch;
            // GET_KEY_HOST_NEW reports 0 and true instead.
            case GET_KEY_HOST:
                mCallBack.onManageListener(1,GET_KEY_HOST,null);
                break;
            case GET_KEY_HOST_NEW:
                mCallBack.onManageListener(0,tag,true);
                break;
            // The payload is a string resource id, the same kind the error path passes for this
            // tag.
            case ADD_T1_FITTING:
                mCallBack.onManageListener(code,ADD_T1_FITTING,R.string.t1_add_fitting_success);
                break;
            // Every element must have a numeric deviceId; a missing one makes parseInt throw out
            // of onSuccess before any callback.
            case GET_DEVICES_LIST:{
                ArrayList deviceIDList = new ArrayList();
                ArrayList<HashMap<String,String>> devicesMapList = JsonHelper.transHashMaps(msg);
                for (HashMap<String,String> map : devicesMapList){
                    deviceIDList.add(Integer.parseInt(map.get("deviceId")));
                }
                mCallBack.onManageListener(code,GET_DEVICES_LIST,deviceIDList);
            }
            break;
            // Reuses the existing list object when there is one, so references kept from earlier
            // callbacks see the new contents.
            case GET_T1_FITTING_LIST:{
                ArrayList<T1Fitting> newPids = getFittingListFromResult(msg);
                if (t1Fittings == null){
                    t1Fittings = newPids;
                }else {
                    t1Fittings.clear();
                    t1Fittings.addAll(newPids);
                }
                mCallBack.onManageListener(code,GET_T1_FITTING_LIST,t1Fittings);
            }break;
            // t1 must be parsed before getFittingListFromResult, which sets hasSiren on t1. If
            // parsing throws, t1 keeps its earlier value, possibly null, and that value is passed
            // on. One reply produces two callbacks, GET_T1_INFO and then GET_T1_FITTING_LIST, with
            // the same code.
            case GET_T1_INFO:{
                try {
                    // JsonHelper fills t1 from the whole body; afterwards only the two repeat
                    // masks are replaced.
                    t1 = JsonHelper.parseObject(msg,T1.class);
                    // The repeat masks come on GMT+8 days; getT1FromResult turns them to local days.
                    T1 local = getT1FromResult(msg);
                    t1.setRegularDefendRepeat(local.getRegularDefendRepeat());
                    t1.setRegularUnDefendRepeat(local.getRegularUnDefendRepeat());
                }catch (Exception e){
                    e.printStackTrace();
                }
                mCallBack.onManageListener(code,GET_T1_INFO,t1);
                ArrayList<T1Fitting> newPids = getFittingListFromResult(msg);
                if (t1Fittings == null){
                    t1Fittings = newPids;
                }else {
                    t1Fittings.clear();
                    t1Fittings.addAll(newPids);
                }
                mCallBack.onManageListener(code,GET_T1_FITTING_LIST,t1Fittings);
            }break;
            case OPERATING:{
                mCallBack.onManageListener(code,OPERATING,null);
            }break;
            case EDIT_DELAY:{
                mCallBack.onManageListener(code,EDIT_DELAY,null);
            }break;
            case EDIT_SIREN:{
                mCallBack.onManageListener(code,EDIT_SIREN,null);
            }break;
            case EDIT_NAME:{
                mCallBack.onManageListener(code,EDIT_NAME,null);
            }break;
            case GET_EVENT:{
                //解析json数据，放到Event对象中
                ArrayList<T1Event> events = JsonHelper.parseList(msg,T1Event.class);
                mCallBack.onManageListener(code,GET_EVENT,events);
            }
            break;
            case EDIT_TIMING:{
                mCallBack.onManageListener(code,EDIT_TIMING,null);
            }break;
            // Also reached for states with no case here, such as -1 from singleFittingReconnect.
            default:
                mCallBack.onManageListener(code,-1,0);
                break;
        }
    }

    @Override
    public void onError(int code, String msg, int tag) {
        // Logs the error first, then returns at once if no listener is set.
        Lg.e(TAG,"onError \n code :"+code+"  result:"+ComBase.transferUTF8(msg));
        if (mCallBack == null) return;
        // With code -4, every tag except UPDATE_CHECK is forwarded with tag 0 and the raw
        // message. UPDATE_CHECK is dropped without a callback.
        if (code == HttpUtil.ExceptionCode){
            switch (tag){
                case UPDATE_CHECK:{
                }
                break;
                default:
                    mCallBack.onManageListener(code,0,msg);
                    break;
            }
        }else {
            // For other codes each listed tag gets a fixed negative result. Tags not listed,
            // including OPERATING, the EDIT tags and GET_EVENT, fall to default and are reported
            // with tag -1 and the t1_fitting_position_unknown string id.
            switch (tag){
                case RESET_ZIGBEE:{
                    if (mCallBack!=null){
                        mCallBack.onManageListener(0,RESET_ZIGBEE,false);
                    }
                }break;
                case SILENCE:{
                    mCallBack.onManageListener(0,SILENCE,false);
                }
                break;
                case DELETE_FITTING:{
                    mCallBack.onManageListener(0,DELETE_FITTING,false);
                }break;
                case ADD_T1_FITTING:{
                    // Codes without a case keep t1_fitting_position_unknown, and 2001 and 2028
                    // share the repeat message; the server code itself is passed on as well.
                    int res = R.string.t1_fitting_position_unknown;
                    // server error codes returned when adding a fitting
                    switch (code) {
                        case 2001:
                            res = R.string.t1_add_fitting_repeat;
                            break;
                        case 2002:
                            res = R.string.t1_add_fitting_unknown;
                            break;
                        case 2007:
                            res = R.string.t1_add_fitting_fail_offline;
                            break;
                        case 2028:
                            res = R.string.t1_add_fitting_repeat;
                            break;
                        case 2031:
                            res = R.string.t1_add_fitting_full;
                            break;
                    }
                    mCallBack.onManageListener(code, ADD_T1_FITTING, res);
                }break;
                case GET_T1_INFO:{
                    int res = R.string.t1_fitting_position_unknown;
                    // The code is reported as 0, so the listener gets only a message id and not
                    // the server code.
                    mCallBack.onManageListener(0,GET_T1_INFO,res);
                }break;
                case ADD_T1:{
                    int res = R.string.t1_fitting_position_unknown;
                    // 2001: device already added
                    if (code == 2001){
                        res = R.string.add_fail_added;
                    }
                    // Any code other than 2001 keeps the default message id; the server code is
                    // passed on either way.
                    mCallBack.onManageListener(code,ADD_T1,res);
                }break;
                case GET_KEY_HOST:{
                    mCallBack.onManageListener(0,GET_KEY_HOST,null);
                }break;
                case GET_KEY_HOST_NEW:{
                    mCallBack.onManageListener(0,GET_KEY_HOST_NEW,null);
                }break;
                case UPDATE_DEVICE:{
                    mCallBack.onManageListener(0,UPDATE_DEVICE,false);
                }break;
                case UPDATE_CHECK:{
                    mCallBack.onManageListener(0,UPDATE_CHECK,null);
                }break;
                case GET_DEVICE_NEW_VERSION:{
                    mCallBack.onManageListener(0,GET_DEVICE_NEW_VERSION,false);
                }break;
                default:{
                    int res = R.string.t1_fitting_position_unknown;
                    mCallBack.onManageListener(code,-1,res);
                }
            }
        }
    }
}
