/*
 * Holds the cloud's data for one part as plain fields filled one setter at a time, and turns its
 * type code into display text. getProduceNameByType picks a string resource first by the high
 * nibble of the type and then, for some groups, by the exact value. getName falls back to that
 * text when no name is stored, and getPosition falls back to the unknown text. Many fields have a
 * setter but no getter, so they are only held here.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import android.content.Context;
import android.text.TextUtils;

import norridex.lht201.csst.horn.alarm4home.R;

/**
 * One part (fitting) of a T1 host as the cloud reports it. Ids are kept as text. type holds the
 * part category in its high nibble and the exact part in its low nibble, as in T1Event.
 */
public class T1Fitting {
    /**
     * Fields keep Java defaults (null, 0 or false) until their setter runs. JsonHelper.parseObject
     * skips null JSON values, so those fields stay at the default too.
     */
    private String userId;
    private String deviceId;
    private String devicePartId;
    private String barCode;
    private int type;
    private int manufacturerCode;
    private int partCode;
    private String name;
    private String position;
    private boolean masterUnDefend;
    private boolean masterAwayDefend;
    private boolean masterHomeDefend;
    private int state;
    private int dataState;
    private boolean lowVoltage;
    private String zigbeeMacAddress;
    private long deleteOn;
    private long addOn;
    /**
     * Siren duration and volume are stored as given; nothing here checks a range.
     */
    private int sirenDuration;
    private int sirenVolume;
    private boolean lightSwitch;
    private boolean sirenSwitch;
    private boolean offNet;
    private String productVersion;
    private String description;

    /**
     * Display name of a part type. For example 0x21 gives the intrusion text, 0x91 the remote
     * control text, and an unknown type the unknown text.
     */
    public static String getProduceNameByType(Context context, int type) {
        // Every branch assigns a string resource id to res, and the single getString at the end
        // turns it into text.
        int res;
        // The shift binds tighter than the mask, so this is (type >> 4) & 0x0F, the high nibble of
        // the low byte. For example 0x42 (66) gives 4 and 0x121 gives 2, while a negative type
        // such as -1 gives 15 and falls to the default.
        switch (type >> 4 & 0x0F) {
            case 0x01:
            case 0x02:
                res = R.string.t1_fitting_action_alarm_intrusion;
                break;
            case 0x03:
                // 50 is 0x32, the one window type; every other 0x3X type, such as 0x31, shows the
                // door text.
                res = type == 50 ? R.string.t1_fitting_action_alarm_window_open
                        : R.string.t1_fitting_action_alarm_door_open;
                break;
            case 0x04:
                // These decimal cases are 0x41, 0x42 and 0x43; 0x40 and 0x44 to 0x4F take the
                // plain gas-leak text.
                switch (type) {
                    case 65:
                        res = R.string.t1_fitting_action_alarm_nature_gas_leaks;
                        break;
                    case 66:
                        res = R.string.t1_fitting_action_alarm_coal_gas_leaks;
                        break;
                    case 67:
                        res = R.string.t1_fitting_action_alarm_lpg_gas_leaks;
                        break;
                    default:
                        res = R.string.t1_fitting_action_alarm_gas_leaks;
                        break;
                }
                break;
            case 0x05:
                res = R.string.t1_fitting_action_alarm_smoke;
                break;
            case 0x06:
                res = R.string.t1_fitting_action_alarm_excessive;
                break;
            case 0x07:
                switch (type) {
                    // 113 is 0x71 and 114 is 0x72; the rest of the 0x7X group, such as 0x70 or
                    // 0x73, shows the water text.
                    case 113:
                        res = R.string.t1_fitting_action_alarm_glass_breaks;
                        break;
                    case 114:
                        res = R.string.t1_fitting_action_alarm_vibration;
                        break;
                    default:
                        res = R.string.t1_fitting_action_alarm_water;
                        break;
                }
                break;
            case 0x08:
                // carbon monoxide
                res = R.string.t1_fitting_action_alarm_gas_leaks;
                break;
            case 0x09:
                switch (type) {
                    // Unlike the decimal cases above, these are written in hex; any other 0x9X
                    // value shows the remote control text.
                    case 0x92:
                        res = R.string.t1_SOS;
                        break;
                    case 0x95:
                        res = R.string.t1_set_siren_light;
                        break;
                    default:
                        res = R.string.remoteControl_Name;
                        break;
                }
                break;
            case 0x0A:
                res = R.string.t1_fitting_action_alarm_overheat;
                break;
            default:
                // Groups 0x0 and 0xB to 0xF land here.
                res = R.string.t1_fitting_position_unknown;
                break;
        }
        return context.getString(res);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getDevicePartId() {
        return devicePartId;
    }

    public void setDevicePartId(String devicePartId) {
        this.devicePartId = devicePartId;
    }

    public void setBarCode(String barCode) {
        this.barCode = barCode;
    }

    /**
     * Returns the raw code that getName passes to getProduceNameByType, with category and exact
     * part packed together.
     */
    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public void setPartCode(int partCode) {
        this.partCode = partCode;
    }

    /**
     * The stored name, or the name of the part type when none is set.
     */
    public String getName(Context context) {
        // TextUtils.isEmpty treats null and "" alike, so both fall back to the type's name, while
        // a name made only of spaces is returned as it is.
        if (TextUtils.isEmpty(name)) {
            return getProduceNameByType(context, type);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The stored location, or the unknown text when none is set.
     */
    public String getPosition(Context context) {
        // A null or empty position gives the unknown text, the same resource the type lookup uses
        // for unknown groups.
        if (TextUtils.isEmpty(position)) {
            return context.getString(R.string.t1_fitting_position_unknown);
        }
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    /**
     * The cloud's name for the position; JsonHelper.parseObject fills the bean through setters.
     */
    public void setLocation(String location) {
        // This and setPosition write one field, so when the JSON carries both "location" and
        // "position", the key met later in the object wins.
        this.position = location;
    }

    public boolean isMasterUnDefend() {
        return masterUnDefend;
    }

    public void setMasterUnDefend(boolean masterUnDefend) {
        this.masterUnDefend = masterUnDefend;
    }

    public boolean isMasterAwayDefend() {
        return masterAwayDefend;
    }

    public void setMasterAwayDefend(boolean masterAwayDefend) {
        this.masterAwayDefend = masterAwayDefend;
    }

    public boolean isMasterHomeDefend() {
        return masterHomeDefend;
    }

    public void setMasterHomeDefend(boolean masterHomeDefend) {
        this.masterHomeDefend = masterHomeDefend;
    }

    public void setState(int state) {
        this.state = state;
    }

    public void setDataState(int dataState) {
        this.dataState = dataState;
    }

    public void setLowVoltage(boolean lowVoltage) {
        this.lowVoltage = lowVoltage;
    }

    public void setZigbeeMacAddress(String zigbeeMacAddress) {
        this.zigbeeMacAddress = zigbeeMacAddress;
    }

    public void setDeleteOn(long deleteOn) {
        this.deleteOn = deleteOn;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public int getSirenVolume() {
        return sirenVolume;
    }

    public void setSirenVolume(int sirenVolume) {
        this.sirenVolume = sirenVolume;
    }

    public boolean isLightSwitch() {
        return lightSwitch;
    }

    public void setLightSwitch(boolean lightSwitch) {
        this.lightSwitch = lightSwitch;
    }

    public boolean isSirenSwitch() {
        return sirenSwitch;
    }

    public void setSirenSwitch(boolean sirenSwitch) {
        this.sirenSwitch = sirenSwitch;
    }

    public void setOffNet(boolean offNet) {
        this.offNet = offNet;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
