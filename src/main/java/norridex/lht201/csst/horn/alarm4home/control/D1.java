/*
 * Holds one alarm panel's settings in memory as plain fields, each with a setter and most with a
 * getter. No setter checks or copies its argument, so arrays and the parts list stay shared with
 * whoever passed them in. The one derived value is getPartsInfoString, which serializes the
 * current parts list with Gson on every call. Tests fill only a name and a phone before passing an
 * instance to D1Manage.addDevice, and every other field keeps its Java default until set.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import com.google.gson.Gson;

import norridex.lht201.csst.horn.alarm4home.bean.D1Fitting;

import java.util.List;

/**
 * In-memory copy of one row of the d1 table. defendState is 1 away, 2 stay, 3 disarm, and starts
 * at -1, meaning unknown.
 */
public class D1 {
    private String name;
    private int deviceId;
    private int userId;
    /**
     * Set only through setDefendState. The JUnit tests expect the stored defend_state column to
     * change to 1, 2 or 3 only after a send is reported as successful.
     */
    private int defendState = -1;
    private String phone;
    private String panelId;
    private String userCode;
    private String language;
    /**
     * The array length is not fixed or checked here. Callers and readers must agree on how many
     * zones it holds.
     */
    private String[] zoneName;
    private String[] rfidName;
    private int entryDelay;
    private int exitDelay;
    private int sirenTime;
    private String[] sms;
    private String[] phoneNo;
    /**
     * Shared with the caller rather than copied. Adding to the list after setPartsInfo changes
     * what getPartsInfo returns and what the next getPartsInfoString produces.
     */
    private List<D1Fitting> partsInfo;
    /**
     * Kept as text and never parsed here, so a string in any other format is stored without
     * complaint.
     */
    private String deviceDate;
    private String systemStatus;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getDefendState() {
        return defendState;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getPanelId() {
        return panelId;
    }

    public void setPanelId(String panelId) {
        this.panelId = panelId;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    public String[] getZoneName() {
        return zoneName;
    }

    /**
     * Stores the array reference itself. A caller that later writes into its array also changes
     * what getZoneName returns.
     */
    public void setZoneName(String[] zoneName) {
        this.zoneName = zoneName;
    }

    public String[] getRfidName() {
        return rfidName;
    }

    public void setRfidName(String[] rfidName) {
        this.rfidName = rfidName;
    }

    public int getEntryDelay() {
        return entryDelay;
    }

    public void setEntryDelay(int entryDelay) {
        this.entryDelay = entryDelay;
    }

    public int getExitDelay() {
        return exitDelay;
    }

    public void setExitDelay(int exitDelay) {
        this.exitDelay = exitDelay;
    }

    public int getSirenTime() {
        return sirenTime;
    }

    public void setSirenTime(int sirenTime) {
        this.sirenTime = sirenTime;
    }

    public String[] getSms() {
        return sms;
    }

    public void setSms(String[] sms) {
        this.sms = sms;
    }

    public String[] getPhoneNo() {
        return phoneNo;
    }

    /**
     * Stores the array reference as given, like the other array setters.
     */
    public void setPhoneNo(String[] phoneNo) {
        this.phoneNo = phoneNo;
    }

    /**
     * The very list object that was set, not a copy; null until a list is set.
     */
    public List<D1Fitting> getPartsInfo() {
        return partsInfo;
    }

    public void setPartsInfo(List<D1Fitting> partsInfo) {
        this.partsInfo = partsInfo;
    }

    /**
     * Gson JSON of partsInfo, as stored in the parts_info column (D1Manage.getDevice reads it
     * back), or null when no list is set.
     */
    public String getPartsInfoString() {
        if (partsInfo == null) {
            return null;
        }
        // Builds a new Gson on every call and serializes whatever the list holds at that moment.
        // An empty list yields "[]", not null.
        return new Gson().toJson(partsInfo);
    }

    /**
     * "yyyy-MM-dd HH:mm".
     */
    public String getDeviceDate() {
        return deviceDate;
    }

    public void setDeviceDate(String deviceDate) {
        this.deviceDate = deviceDate;
    }

    public String getSystemStatus() {
        return systemStatus;
    }

    public void setSystemStatus(String systemStatus) {
        this.systemStatus = systemStatus;
    }
}
