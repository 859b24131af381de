/*
 * Serializable record for a T1 device: identity, arm state, siren, delay, scheduled arm and
 * disarm, share window, and firmware and network details. Most members are plain accessors. Four
 * add behaviour. getName swaps a stored name equal to T1 for a localized resource string.
 * getBarcode trims 16-character barcodes. setZigbeeMacAddress turns a hex string into
 * colon-separated pairs. getT1Type picks a generation from type or, failing that, from the raw
 * barcode through Device. getName depends on MyApplication.context, and getT1Type on
 * Device.codeLength and Device.getInstance, so both need those ready before they are called.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import android.text.TextUtils;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.common.MyApplication;

import java.io.Serializable;

public class T1 implements Serializable {
    private boolean authAlarmPush;
    private boolean authDefendControl;
    /**
     * Not set by the constructor, so a new instance starts offline. setIsOnline and setOnline both
     * write this one field.
     */
    private boolean isOnline;
    private boolean isVirtual;
    private boolean delayEnable;
    private boolean regularDefendEnable;
    private boolean hasSiren;
    private int defendState;
    private int deviceCode;
    private int deviceId;
    private int manufacturerCode;
    private String sharedCode;
    private int alarmDelay;
    private int dependDelay;
    private int regularDefendTime;
    private int regularUnDefendTime;
    private int regularDefendRepeat;
    private int regularUnDefendRepeat;
    private int sirenDuration;
    private int sirenVolume;
    private int shareEnd;
    private int shareEndRepeat;
    private int shareStart;
    private int shareStartRepeat;
    private int type;
    private int userId;
    private String ipcDeviceSerial;
    private String name;
    private String barcode;
    private String manufacturerName;
    private String productVersion;
    /**
     * Held as a single string here, not as a list of objects.
     */
    private String children;
    private String description;
    private String encryptKey;
    private String zigbeeMacAddress;
    private String zigbeeVersion;
    private String wifiVersion;
    private String mainVersion;
    private String macAddress;
    private int mainFeature;
    private int wifiFilm;
    private int wifiModel;

    /**
     * The two generations getT1Type can return.
     */
    public enum Type {
        t1_2, t1_3
    }

    /**
     * defendState starts at -1, while the other ints start at 0. Both auth flags start true, so a
     * fresh instance allows alarm push and defend control until told otherwise.
     */
    public T1() {
        deviceId = 0;
        defendState = -1;
        sirenVolume = 0;
        regularDefendEnable = false;
        regularDefendTime = 0;
        regularUnDefendTime = 0;
        regularDefendRepeat = 0;
        regularUnDefendRepeat = 0;
        authAlarmPush = true;
        authDefendControl = true;
        isVirtual = false;
        hasSiren = false;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Requires name to be set first: a null name makes equalsIgnoreCase throw. The match is
     * case-insensitive on the whole string, so t1 is replaced but T1 Hall is not.
     */
    public String getName() {
        if (name.equalsIgnoreCase("T1")) {
            // Writes the localized text back into the field, so later calls, and any serialized
            // copy, return the replaced text rather than T1.
            name = MyApplication.context.getString(R.string.t1_info_type_t1);
        }
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSirenVolume() {
        return sirenVolume;
    }

    public void setSirenVolume(int sirenVolume) {
        this.sirenVolume = sirenVolume;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public int getDependDelay() {
        return dependDelay;
    }

    public void setDependDelay(int dependDelay) {
        this.dependDelay = dependDelay;
    }

    public boolean isDelayEnable() {
        return delayEnable;
    }

    public void setDelayEnable(boolean delayEnable) {
        this.delayEnable = delayEnable;
    }

    public String getIpcDeviceSerial() {
        return ipcDeviceSerial;
    }

    public void setIpcDeviceSerial(String ipcDeviceSerial) {
        this.ipcDeviceSerial = ipcDeviceSerial;
    }

    public boolean isRegularDefendEnable() {
        return regularDefendEnable;
    }

    public void setRegularDefendEnable(boolean regularDefendEnable) {
        this.regularDefendEnable = regularDefendEnable;
    }

    public int getRegularDefendTime() {
        return regularDefendTime;
    }

    public void setRegularDefendTime(int regularDefendTime) {
        this.regularDefendTime = regularDefendTime;
    }

    public int getRegularUnDefendTime() {
        return regularUnDefendTime;
    }

    public void setRegularUnDefendTime(int regularUnDefendTime) {
        this.regularUnDefendTime = regularUnDefendTime;
    }

    public int getRegularDefendRepeat() {
        return regularDefendRepeat;
    }

    public void setRegularDefendRepeat(int regularDefendRepeat) {
        this.regularDefendRepeat = regularDefendRepeat;
    }

    public int getRegularUnDefendRepeat() {
        return regularUnDefendRepeat;
    }

    public void setRegularUnDefendRepeat(int regularUnDefendRepeat) {
        this.regularUnDefendRepeat = regularUnDefendRepeat;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getSharedCode() {
        return sharedCode;
    }

    public void setSharedCode(String sharedCode) {
        this.sharedCode = sharedCode;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    /**
     * A barcode of exactly 16 characters loses its first four. For example, ABCD123456789012
     * becomes 123456789012. Null or any other length comes back unchanged. The stored field is
     * never trimmed, and getT1Type reads the field directly.
     */
    public String getBarcode() {
        if (barcode != null && barcode.length() == 16) {
            return barcode.substring(4,16);
        } else {
            return barcode;
        }
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    public String getManufacturerName() {
        return manufacturerName;
    }

    public void setManufacturerName(String manufacturerName) {
        this.manufacturerName = manufacturerName;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public boolean isOnline() {
        return isOnline;
    }

    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    /**
     * Same effect as setIsOnline; having both lets either setter name reach the one field.
     */
    public void setOnline(boolean online) {
        isOnline = online;
    }

    public String getChildren() {
        return children;
    }

    public void setChildren(String children) {
        this.children = children;
    }

    public int getDefendState() {
        return defendState;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public boolean isAuthAlarmPush() {
        return authAlarmPush;
    }

    public void setAuthAlarmPush(boolean authAlarmPush) {
        this.authAlarmPush = authAlarmPush;
    }

    public boolean isAuthDefendControl() {
        return authDefendControl;
    }

    public void setAuthDefendControl(boolean authDefendControl) {
        this.authDefendControl = authDefendControl;
    }

    /**
     * Uses the is prefix with setVirtual, so bean-style mapping sees a property named virtual,
     * unlike the isVirtual name used elsewhere.
     */
    public boolean isVirtual() {
        return isVirtual;
    }

    public void setVirtual(boolean virtual) {
        isVirtual = virtual;
    }

    public int getShareStart() {
        return shareStart;
    }

    public void setShareStart(int shareStart) {
        this.shareStart = shareStart;
    }

    public int getShareEnd() {
        return shareEnd;
    }

    public void setShareEnd(int shareEnd) {
        this.shareEnd = shareEnd;
    }

    public int getShareStartRepeat() {
        return shareStartRepeat;
    }

    public void setShareStartRepeat(int shareStartRepeat) {
        this.shareStartRepeat = shareStartRepeat;
    }

    public int getShareEndRepeat() {
        return shareEndRepeat;
    }

    public void setShareEndRepeat(int shareEndRepeat) {
        this.shareEndRepeat = shareEndRepeat;
    }

    public String getZigbeeVersion() { return zigbeeVersion; }

    public void setZigbeeVersion(String zigbeeVersion) {
        this.zigbeeVersion = zigbeeVersion;
    }

    public String getZigbeeMacAddress() {
        return zigbeeMacAddress;
    }

    /**
     * Uppercases the input, then emits two characters at a time, each followed by a colon. For
     * example, a1b2c3 becomes A1:B2:C3. An odd trailing character is dropped, so ABC becomes AB.
     * The input must be non-null and at least two characters long: null throws on toUpperCase, and
     * shorter input leaves an empty buffer, which the final substring cannot trim.
     */
    public void setZigbeeMacAddress(String mac) {
        String s = mac.toUpperCase();//转换为大写
        int num = s.length();
        StringBuffer buffer = new StringBuffer();
        // i marks the end of each pair, so the pair is the slice from i-2 to i. Stopping at i <=
        // num keeps the last full pair and skips a lone final character.
        for (int i = 2; i <= num; i = i+2) {
            String pair = s.substring(i - 2, i);
            buffer.append(pair + ":");
        }
        // Drops the colon appended after the last pair.
        this.zigbeeMacAddress = buffer.substring(0, buffer.length() - 1);
    }

    public int getMainFeature() {
        return mainFeature;
    }

    public void setMainFeature(int mainFeature) {
        this.mainFeature = mainFeature;
    }

    public int getWifiFilm() {
        return wifiFilm;
    }

    public void setWifiFilm(int wifiFilm) {
        this.wifiFilm = wifiFilm;
    }

    public int getWifiModel() {
        return wifiModel;
    }

    public void setWifiModel(int wifiModel) {
        this.wifiModel = wifiModel;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    /**
     * A type of 2 means t1_3 whatever the barcode says. Otherwise the raw barcode decides, and
     * only when it is non-empty and exactly Device.codeLength long; it is not trimmed the way
     * getBarcode trims it. Only a lookup result equal to Device.t1_3 yields t1_3. A null result,
     * any other Device, or a missing or wrong-length barcode gives t1_2. For example, type 1 with
     * a null barcode returns t1_2.
     */
    public Type getT1Type() {
        if (type == 2) {
            return Type.t1_3;
        } else {
            //通过条码判断是T1 2-3代
            if (!TextUtils.isEmpty(barcode) && barcode.length() == Device.codeLength) {
                Device instance = Device.getInstance(barcode);
                if (instance != null && instance == Device.t1_3) {
                    return Type.t1_3;
                } else {
                    return Type.t1_2;
                }
            } else {
                return Type.t1_2 ;
            }
        }
    }

    public boolean isHasSiren() {
        return hasSiren;
    }

    public void setHasSiren(boolean hasSiren) {
        this.hasSiren = hasSiren;
    }

    public String getMainVersion() {
        return mainVersion;
    }

    public void setMainVersion(String mainVersion) {
        this.mainVersion = mainVersion;
    }

    public String getWifiVersion() {
        return wifiVersion;
    }

    public void setWifiVersion(String wifiVersion) {
        this.wifiVersion = wifiVersion;
    }
}
