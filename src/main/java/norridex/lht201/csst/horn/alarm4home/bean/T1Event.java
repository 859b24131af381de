/*
 * Holds one alarm event for a T1-family hub, filled field by field through setters, and turns its
 * numeric codes into display text. getAlarmString maps the event type, the part type's category
 * nibble and bit 0 of the alarm type to a localized string resource, and returns null when no case
 * matches. The image, video and camera setters split comma-joined strings into arrays. isHasView
 * relies on setImagePath having run first and probes external storage for cached JPEGs named after
 * the record id. setCameras picks a live-view camera serial from PreDeviceHelper's device list.
 * Equality and hashing use only eventRecordId.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import android.content.Context;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.FileHelper;
import norridex.lht201.csst.horn.alarm4home.common.MyApplication;
import norridex.lht201.csst.horn.alarm4home.common.PreDeviceHelper;

import java.io.File;
import java.io.Serializable;
import java.util.Arrays;
import java.util.List;

public class T1Event implements Serializable {
    /**
     * Packs two levels: the high nibble is the sensor category and the full value is the specific
     * part, e.g. 49 (0x31) is category 3 and 113 (0x71) is category 7; the default 0 falls into no
     * category that getAlarmString handles.
     */
    private int partType = 0;
    private int eventRecordId;
    private int userId;
    private int companyCode;
    /**
     * Event codes here run from 40990 to 43003 and alone choose the text in getAlarmString, except
     * where the part type or alarm type refines it.
     */
    private int type;//报警事件类型
    private int deviceId;
    private String deviceName;
    private String macAddress;
    private int devicePartId;
    private String partName;
    private String partBarcode;
    private String partLocation;
    private long alarmTime;
    private String description;//描述内容
    private long addOn;
    private byte alarmType;
    private int triggerType;
    private boolean hasImage;
    /**
     * Filled only by setImagePath; its length sets how many cached files isHasView looks for.
     */
    private String[] imagePath;
    /**
     * Once isHasView sets this true, nothing in this class sets it back to false except
     * setHasView.
     */
    private boolean hasView;
    /**
     * Compared with Device.f1.getValue() to choose the wording for event 43001.
     */
    private int deviceType = 0;
    private boolean hasVideo;
    private String[] videoPath;
    private boolean hasCamera;
    private String[] cameras;
    /**
     * Starts empty and is replaced only when setCameras finds a listed camera that is online.
     */
    private String livingIpcDeviceSerial = "";

    public int getEventRecordId() {
        return eventRecordId;
    }

    public void setEventRecordId(int eventRecordId) {
        this.eventRecordId = eventRecordId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    /**
     * A case-insensitive match of "T1" is replaced by the localized label and written back into
     * the field, so later calls and toString show the localized name; deviceName must be non-null
     * here.
     */
    public String getDeviceName() {
        if (deviceName.equalsIgnoreCase("T1")) {
            deviceName = MyApplication.context.getString(R.string.t1_info_type_t1);
        }
        return deviceName;

    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public int getDevicePartId() {
        return devicePartId;
    }

    public void setDevicePartId(int devicePartId) {
        this.devicePartId = devicePartId;
    }

    public String getPartName() {
        return partName;
    }

    public void setPartName(String partName) {
        this.partName = partName;
    }

    public String getPartBarcode() {
        return partBarcode;
    }

    public void setPartBarcode(String partBarcode) {
        this.partBarcode = partBarcode;
    }

    public String getPartLocation() {
        return partLocation;
    }

    public void setPartLocation(String partLocation) {
        this.partLocation = partLocation;
    }

    public long getAlarmTime() {
        return alarmTime;
    }

    public void setAlarmTime(long alarmTime) {
        this.alarmTime = alarmTime;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public long getAddOn() {
        return addOn;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public int getPartType() {
        return partType;
    }

    public void setPartType(int partType) {
        this.partType = partType;
    }


    public byte getAlarmType() {
        return alarmType;
    }

    public void setAlarmType(byte alarmType) {
        this.alarmType = alarmType;
    }

    public int getTriggerType() {
        return triggerType;
    }

    public void setTriggerType(int triggerType) {
        this.triggerType = triggerType;
    }

    public boolean isHasImage() {
        return hasImage;
    }

    public void setHasImage(boolean hasImage) {
        this.hasImage = hasImage;
    }

    public String[] getImagePath() {
        return imagePath;
    }

    /**
     * String.split drops trailing empty pieces: "a.jpg,b.jpg," gives two entries, while an empty
     * string gives one empty entry; path must be non-null.
     */
    public void setImagePath(String path) {
        this.imagePath = path.split(",");
    }

    /**
     * For each index i of imagePath it checks <external sd>/hnn/event_<id>_<i>.jpg, e.g. record 57
     * with two paths probes event_57_0.jpg then event_57_1.jpg, and stops at the first file that
     * exists.
     */
    public boolean isHasView() {
        File file;
        for (int i = 0; i < imagePath.length; i++) {
            file = new File(FileHelper.getExternalSdCardPath(), "/hnn/" + "event_" + getEventRecordId() + "_" + i + ".jpg");
            if (file.exists()) {
                hasView = true;
                break;
            }
        }
        // When no file is found this returns the previous value, which can still be true from an
        // earlier call or from setHasView.
        return hasView;
    }

    public void setHasView(boolean hasView) {
        this.hasView = hasView;
    }

    @Override
    public boolean equals(Object obj) {
        // Two events are equal whenever their record ids match, so lists and sets treat every
        // other field as irrelevant to identity.
        T1Event t = (T1Event) obj;
        return this.eventRecordId == t.getEventRecordId();
    }

    @Override
    public int hashCode() {
        // Returns the record id so that equal events always hash alike, matching equals.
        return eventRecordId;
    }

    //获得展示事件的字符串描述
    public String getAlarmString(Context mContext) {
        String s = null;
        // high nibble of the part type is the sensor category
        byte key = (byte) (getPartType() >> 4 & 0x0F);
        // In the 41010–41081 range a code ending in 0 picks the restored or normal text and the
        // matching code ending in 1 picks the active text, e.g. 41020 tamper restored and 41021
        // tamper.
        switch (getType()) {
            case 40990:
                s = mContext.getString(R.string.t1_zigbee_soft_reset_lose);
                break;
            case 40991:
                s = mContext.getString(R.string.t1_zigbee_soft_reset_success);
                break;
            case 40992:
                s = mContext.getString(R.string.t1_zigbee_reset_lose);
                break;
            case 40993:
                s = mContext.getString(R.string.t1_zigbee_reset_success);
                break;
            case 40994:
                s = mContext.getString(R.string.t1_zigbee_net_out);
                break;
            case 40995:
                s = mContext.getString(R.string.t1_zigbee_net);
                break;
            case 40996:
                s = mContext.getString(R.string.t1_zigbee_delect_fitting_lose);
                break;
            case 40997:
                s = mContext.getString(R.string.t1_zigbee_delect_fitting_success);
                break;
            case 40998:
                s = mContext.getString(R.string.t1_zigbee_add_fitting_lose);
                break;
            case 40999:
                s = mContext.getString(R.string.t1_zigbee_add_fitting_success);
                break;
            // These three codes share the same text for an unknown part position.
            case 41000:
            case 42100:
            case 42200:
                s = mContext.getString(R.string.t1_fitting_position_unknown);
                break;
            case 41010:
                // Categories not listed here, such as 0x01 or 0x08, leave the result null.
                switch (key) {
                    case 0x02:
                        s = mContext.getString(R.string.t1_fitting_action_statue_intrusion_ok);
                        break;
                    case 0x03:
                        // Within category 3 only part 49 (door) and 50 (window) have closed texts;
                        // any other part in that category yields null.
                        switch (getPartType()) {
                            case 49:
                                s = mContext.getString(R.string.t1_fitting_action_statue_door_close);
                                break;
                            case 50:
                                s = mContext.getString(R.string.t1_fitting_action_statue_window_close);
                                break;
                        }
                        break;
                    case 0x04:
                        s = mContext.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
                        break;
                    case 0x05:
                        s = mContext.getString(R.string.t1_fitting_action_alarm_smoke_ok);
                        break;
                    case 0x06:
                        s = mContext.getString(R.string.t1_fitting_action_statue_ok);
                        break;
                    case 0x07:
                        // Parts 113 and 114 share the generic normal text, and only 115 gets the
                        // water-specific restore text.
                        switch (getPartType()) {
                            case 113:
                                s = mContext.getString(R.string.t1_fitting_action_statue_ok);
                                break;
                            case 114:
                                s = mContext.getString(R.string.t1_fitting_action_statue_ok);
                                break;
                            case 115:
                                s = mContext.getString(R.string.t1_fitting_action_alarm_water_ok);
                                break;
                        }
                        break;
                    case 0x0A:
                        s = mContext.getString(R.string.t1_fitting_action_statue_ok);
                        break;
                }
                break;
            case 41011:
                switch (key) {
                    case 0x02:
                        // alarmType is a byte, so & 0x01 is 0 or 1: e.g. alarmType 0x03 gives 1
                        // and the alarm wording, while 0x02 gives 0 and the status wording.
                        s = (getAlarmType() & 0x01) == 1 ? mContext.getString(R.string.t1_fitting_action_alarm_intrusion) : mContext.getString(R.string.t1_fitting_action_statue_intrusion);
                        break;
                    case 0x03:
                        // Same bit-0 test as the intrusion case: set means door or window alarm,
                        // clear means a plain open status, and in both branches only parts 49 and
                        // 50 produce text.
                        if ((getAlarmType() & 0x01) == 1) {
                            switch (getPartType()) {
                                case 49:
                                    s = mContext.getString(R.string.t1_fitting_action_alarm_door_open);
                                    break;
                                case 50:
                                    s = mContext.getString(R.string.t1_fitting_action_alarm_window_open);
                                    break;
                            }

                        } else {
                            switch (getPartType()) {
                                case 49:
                                    s = mContext.getString(R.string.t1_fitting_action_statue_door_open);
                                    break;
                                case 50:
                                    s = mContext.getString(R.string.t1_fitting_action_statue_window_open);
                                    break;
                            }
                        }
                        break;
                    case 0x04:
                        // Gas parts 64–67 (0x40–0x43) each name a gas kind; another part in
                        // category 4 yields null.
                        switch (getPartType()) {
                            case 64:
                                s = mContext.getString(R.string.t1_fitting_action_alarm_gas_leaks);
                                break;
                            case 65:
                                s = mContext.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks);
                                break;
                            case 66:
                                s = mContext.getString(R.string.t1_fitting_action_alarm_coal_gas_leaks);
                                break;
                            case 67:
                                s = mContext.getString(R.string.t1_fitting_action_alarm_lpg_gas_leaks);
                                break;
                        }
                        break;
                    case 0x05:
                        s = mContext.getString(R.string.t1_fitting_action_alarm_smoke);
                        break;
                    case 0x06:
                        s = mContext.getString(R.string.t1_fitting_action_alarm_excessive);
                        break;
                    case 0x07:
                        // Category 7 splits by exact part: 113 glass break, 114 vibration, 115
                        // water.
                        switch (getPartType()) {
                            case 113:
                                s = mContext.getString(R.string.t1_fitting_action_alarm_glass_breaks);
                                break;
                            case 114:
                                s = mContext.getString(R.string.t1_fitting_action_alarm_vibration);
                                break;
                            case 115:
                                s = mContext.getString(R.string.t1_fitting_action_alarm_water);
                                break;
                        }
                        break;
                    case 0x0A:
                        s = mContext.getString(R.string.t1_fitting_action_alarm_overheat);
                        break;
                }

                break;
            case 41020:
                s = mContext.getString(R.string.t1_fitting_tamper_restore);
                break;
            case 41021:
                s = mContext.getString(R.string.t1_fitting_tamper);
                break;
            case 41030:
                s = mContext.getString(R.string.t1_fitting_low_power_restore);
                break;
            case 41031:
                s = mContext.getString(R.string.t1_fitting_low_power);
                break;
            case 41040:
                s = mContext.getString(R.string.t1_fitting_online);
                break;
            case 41041:
                s = mContext.getString(R.string.t1_fitting_offline);
                break;
            case 41050:
                s = mContext.getString(R.string.t1_fitting_action_alarm_water_ok);
                break;
            case 41051:
                s = mContext.getString(R.string.t1_fitting_action_alarm_water);
                break;

            case 41060:
                s = mContext.getString(R.string.t1_fitting_action_alarm_overheat_ok);
                break;
            case 41061:
                s = mContext.getString(R.string.t1_fitting_action_alarm_overheat);
                break;
            case 41070:
                s = mContext.getString(R.string.t1_fitting_action_alarm_smoke_ok);

                break;
            case 41071:
                s = mContext.getString(R.string.t1_fitting_action_alarm_smoke);
                break;
            case 41080:
                s = mContext.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks_ok);
                break;
            case 41081:
                s = mContext.getString(R.string.t1_fitting_action_alarm_nature_gas_leaks);
                break;
            case 41995:
                s = mContext.getString(R.string.t1_zigbee_scan_lose);
                break;
            case 41996:
                s = mContext.getString(R.string.t1_zigbee_scan_finish);
                break;
            case 41997:
                s = mContext.getString(R.string.t1_zigbee_scan_ing);
                break;
            case 41998:
                s = mContext.getString(R.string.t1_zigbee_fitting_net_out);
                break;
            case 41999:
                s = mContext.getString(R.string.t1_zigbee_fitting_net);
                break;
            case 42000:
                s = mContext.getString(R.string.t1_fitting_back_to_normal);
                break;
            case 42001:
                s = mContext.getString(R.string.t1_away_alarm);
                break;
            case 42002:
                s = mContext.getString(R.string.t1_stay_alarm);
                break;
            case 42003:
                s = mContext.getString(R.string.player_disalarm);
                break;

            // 42004 and 42101 both map to the SOS text.
            case 42004:
            case 42101:
                s = mContext.getString(R.string.t1_SOS);
                break;
            case 42005:
                s = mContext.getString(R.string.t1_set_alarm_fail);
                break;
            case 42201:
                s = mContext.getString(R.string.f1_event_arm);
                break;
            case 42202:
                s = mContext.getString(R.string.f1_event_low_power_projector);
                break;
            case 42203:
                s = mContext.getString(R.string.f1_event_low_power_receiver);
                break;
            case 42204:
                s = mContext.getString(R.string.f1_event_low_power_projector_ok);
                break;
            case 42205:
                s = mContext.getString(R.string.f1_event_low_power_receiver_ok);
                break;
            case 43001:
                // The same code reads as an F1 arming event or as an away-arm event depending on
                // deviceType.
                if (getDeviceType() == Device.f1.getValue()) {
                    s = mContext.getString(R.string.f1_set_alarm);
                } else {
                    s = mContext.getString(R.string.t1_away_alarm);
                }
                break;
            // 43002 and 43003 both map to the stay-arm text.
            case 43002:
            case 43003:
                s = mContext.getString(R.string.t1_stay_alarm);
                break;
        }

        return s;

    }

    public int getDeviceType() {
        return deviceType;
    }

    public void setDeviceType(int deviceType) {
        this.deviceType = deviceType;
    }

    public boolean isHasVideo() {
        return hasVideo;
    }

    public void setHasVideo(boolean hasVideo) {
        this.hasVideo = hasVideo;
    }

    public String[] getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        // Same comma splitting as setImagePath, so trailing empty pieces are dropped and the
        // argument must be non-null.
        this.videoPath = videoPath.split(",");
    }

    /**
     * Returns the serial chosen by setCameras, or an empty string when no online match was found.
     */
    public String getLivingIpcDeviceSerial() {
        return livingIpcDeviceSerial;
    }

    public boolean isHasCamera() {
        return hasCamera;
    }

    public void setHasCamera(boolean hasCamera) {
        this.hasCamera = hasCamera;
    }

    public String[] getCameras() {
        return cameras;
    }

    public void setCameras(String cameras) {
        // A lone "," splits into an empty array and skips the search below, while an empty string
        // gives one empty entry that is still looked up.
        this.cameras = cameras.split(",");
        if (this.cameras != null && this.cameras.length > 0) {
            List<SingleDevice> list = PreDeviceHelper.getI().getDeviceList();
            if (list != null && list.size() > 0) {
                // the first online camera found is the one used for live view
                for (String str : this.cameras) {
                    for (SingleDevice s : list) {
                        // The device serial is passed through String.valueOf before comparing it
                        // with each split camera entry.
                        if (String.valueOf(s.getIpcDeviceSerial()).equals(str)) {
                            if (s.getIsOnline()) {
                                livingIpcDeviceSerial = s.getIpcDeviceSerial();
                                return;
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public String toString() {
        // Arrays are printed element by element, and deviceName shows the raw field, which is
        // localized only if getDeviceName ran before.
        return "T1Event{" +
                "partType=" + partType +
                ", eventRecordId=" + eventRecordId +
                ", userId=" + userId +
                ", companyCode=" + companyCode +
                ", type=" + type +
                ", deviceId=" + deviceId +
                ", deviceName='" + deviceName + '\'' +
                ", macAddress='" + macAddress + '\'' +
                ", devicePartId=" + devicePartId +
                ", partName='" + partName + '\'' +
                ", partBarcode='" + partBarcode + '\'' +
                ", partLocation='" + partLocation + '\'' +
                ", alarmTime=" + alarmTime +
                ", description='" + description + '\'' +
                ", addOn=" + addOn +
                ", alarmType=" + alarmType +
                ", triggerType=" + triggerType +
                ", hasImage=" + hasImage +
                ", imagePath=" + Arrays.toString(imagePath) +
                ", hasView=" + hasView +
                ", deviceType=" + deviceType +
                ", hasVideo=" + hasVideo +
                ", videoPath=" + Arrays.toString(videoPath) +
                ", hasCamera=" + hasCamera +
                ", cameras=" + Arrays.toString(cameras) +
                '}';
    }

}
