/*
 * Mutable serializable record for one device: identity and vendor codes, owner, permission flags,
 * arming and delay settings, share window values, camera identifiers and a list of child devices.
 * Every member is a plain getter or setter with no checks or derived values, so a getter returns
 * exactly what was last set. Online status starts true. Every other boolean starts false and every
 * number starts at zero; strings and the children list start null until set. Java serialization of
 * an instance with a non-null children list needs that list and its elements to be serializable as
 * well.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import java.io.Serializable;
import java.util.List;

public class SingleDevice implements Serializable {
    /**
     * Selection flag read and written only through setSelect and isSelect; no other member of this
     * class reads it.
     */
    private boolean isSelect;
    private boolean authAlarmPush;
    private boolean authDefendControl;
    private boolean authIpcAlarm;
    private boolean authIpcCloud;
    private boolean authIpcPlayback;
    private boolean authIpcPreview;
    private boolean authIpcTalk;
    /**
     * Starts true, unlike every other flag, so an instance whose online state is never set still
     * reports online from getIsOnline.
     */
    private boolean isOnline = true;
    private boolean delayEnable;
    /**
     * Written and read only through setIsVirtual and getIsVirtual, so the bean property name is
     * isVirtual rather than virtual; renaming these accessors changes that name for anything that
     * maps properties by accessor name.
     */
    private boolean isVirtual;
    private int alarmDelay;
    private int companyCode;
    private int defendState;
    private int dependDelay;
    private int deviceCode;
    private int deviceId;
    private int manufacturerCode;
    private int parentId;
    /**
     * The share start and end values and their repeat companions are stored independently; nothing
     * here checks that start comes before end or limits the range of any of them.
     */
    private int shareEnd;
    private int shareEndRepeat;
    private int shareStart;
    private int shareStartRepeat;
    private int sirenDuration;
    private int type;
    private int userId;
    /**
     * Holds the caller's list by reference, so changes made through the list passed to setChildren
     * or returned by getChildren show up here too.
     */
    private List<ChildrenDevice> children;
    /**
     * The only long field. Values beyond the int range survive here, but not in the int fields.
     */
    private long addOn;
    private String barcode;
    /**
     * Kept as a plain string and returned unchanged by getEncryptKey; nothing in this class
     * derives anything from it.
     */
    private String encryptKey;
    private String ipcCameraId;
    private String ipcCameraNo;
    private String ipcDeviceId;
    private String ipcDeviceSerial;
    private String macAddress;
    private String name;
    private String productVersion;
    private String username;
    private String phone;

    /**
     * Pairs with isSelect, below. The getter uses the is prefix while the setter drops it, so
     * bean-style mapping sees a property named select.
     */
    public void setSelect(boolean select) {
        isSelect = select;
    }

    public boolean isSelect() {
        return isSelect;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAuthAlarmPush() {
        return authAlarmPush;
    }

    public boolean isAuthDefendControl() {
        return authDefendControl;
    }

    /**
     * Uses the get prefix on a boolean, so bean-style mapping sees a property named isOnline,
     * matching setIsOnline below.
     */
    public boolean getIsOnline() {
        return isOnline;
    }

    public boolean isDelayEnable() {
        return delayEnable;
    }

    public boolean getIsVirtual() {
        return isVirtual;
    }

    public boolean isAuthIpcAlarm() {
        return authIpcAlarm;
    }

    public int getAlarmDelay() {
        return alarmDelay;
    }

    public boolean isAuthIpcCloud() {
        return authIpcCloud;
    }

    public int getCompanyCode() {
        return companyCode;
    }

    public int getDefendState() {
        return defendState;
    }

    public boolean isAuthIpcPreview() {
        return authIpcPreview;
    }

    public boolean isAuthIpcPlayback() {
        return authIpcPlayback;
    }

    public boolean isAuthIpcTalk() {
        return authIpcTalk;
    }

    public int getDependDelay() {
        return dependDelay;
    }

    public int getDeviceCode() {
        return deviceCode;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public int getManufacturerCode() {
        return manufacturerCode;
    }

    public int getParentId() {
        return parentId;
    }

    public int getUserId() {
        return userId;
    }

    public int getSirenDuration() {
        return sirenDuration;
    }

    public int getType() {
        return type;
    }

    public String getBarcode() {
        return barcode;
    }

    public int getShareEnd() {
        return shareEnd;
    }

    public String getEncryptKey() {
        return encryptKey;
    }

    public int getShareEndRepeat() {
        return shareEndRepeat;
    }

    public int getShareStart() {
        return shareStart;
    }

    public int getShareStartRepeat() {
        return shareStartRepeat;
    }

    /**
     * Returns the stored list itself, not a copy. It is null until setChildren is called.
     */
    public List<ChildrenDevice> getChildren() {
        return children;
    }

    public long getAddOn() {
        return addOn;
    }

    public String getIpcCameraId() {
        return ipcCameraId;
    }

    public String getIpcCameraNo() {
        return ipcCameraNo;
    }

    public String getIpcDeviceId() {
        return ipcDeviceId;
    }

    public String getIpcDeviceSerial() {
        return ipcDeviceSerial;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public String getName() {
        return name;
    }

    public String getProductVersion() {
        return productVersion;
    }

    public String getUsername() {
        return username;
    }

    public void setAlarmDelay(int alarmDelay) {
        this.alarmDelay = alarmDelay;
    }

    public void setAuthAlarmPush(boolean authAlarmPush) {
        this.authAlarmPush = authAlarmPush;
    }

    public void setAuthDefendControl(boolean authDefendControl) {
        this.authDefendControl = authDefendControl;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public void setAddOn(long addOn) {
        this.addOn = addOn;
    }

    public void setAuthIpcPreview(boolean authIpcPreview) {
        this.authIpcPreview = authIpcPreview;
    }

    public void setAuthIpcAlarm(boolean authIpcAlarm) {
        this.authIpcAlarm = authIpcAlarm;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public void setAuthIpcPlayback(boolean authIpcPlayback) {
        this.authIpcPlayback = authIpcPlayback;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    public void setAuthIpcCloud(boolean authIpcCloud) {
        this.authIpcCloud = authIpcCloud;
    }

    public void setAuthIpcTalk(boolean authIpcTalk) {
        this.authIpcTalk = authIpcTalk;
    }

    /**
     * Stores the given reference without copying, so the caller and this object share one list
     * afterwards. Passing null clears it.
     */
    public void setChildren(List<ChildrenDevice> children) {
        this.children = children;
    }

    public void setDelayEnable(boolean delayEnable) {
        this.delayEnable = delayEnable;
    }

    public void setDependDelay(int dependDelay) {
        this.dependDelay = dependDelay;
    }

    public void setDeviceCode(int deviceCode) {
        this.deviceCode = deviceCode;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setEncryptKey(String encryptKey) {
        this.encryptKey = encryptKey;
    }

    public void setIpcCameraId(String ipcCameraId) {
        this.ipcCameraId = ipcCameraId;
    }

    public void setIpcCameraNo(String ipcCameraNo) {
        this.ipcCameraNo = ipcCameraNo;
    }

    public void setIpcDeviceId(String ipcDeviceId) {
        this.ipcDeviceId = ipcDeviceId;
    }

    public void setIpcDeviceSerial(String ipcDeviceSerial) {
        this.ipcDeviceSerial = ipcDeviceSerial;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public void setManufacturerCode(int manufacturerCode) {
        this.manufacturerCode = manufacturerCode;
    }

    /**
     * Only way to change the online flag after construction; its true default holds until this is
     * called.
     */
    public void setIsOnline(boolean online) {
        isOnline = online;
    }

    public void setParentId(int parentId) {
        this.parentId = parentId;
    }

    public void setProductVersion(String productVersion) {
        this.productVersion = productVersion;
    }

    public void setSirenDuration(int sirenDuration) {
        this.sirenDuration = sirenDuration;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * Counterpart of getIsVirtual; together they keep the virtual flag under the isVirtual
     * property name.
     */
    public void setIsVirtual(boolean virtual) {
        isVirtual = virtual;

    }

    public void setShareEnd(int shareEnd) {
        this.shareEnd = shareEnd;
    }

    public void setShareEndRepeat(int shareEndRepeat) {
        this.shareEndRepeat = shareEndRepeat;
    }

    public void setShareStart(int shareStart) {
        this.shareStart = shareStart;
    }

    public void setShareStartRepeat(int shareStartRepeat) {
        this.shareStartRepeat = shareStartRepeat;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
