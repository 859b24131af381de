/*
 * Carries one v8003 row between the table and the screens as plain fields. The setters store any
 * int, so the ranges for button1, button2 and defendState hold only if callers keep them. userId
 * can be set but not read back.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

/**
 * In-memory copy of one row of the v8003 table. button1 and button2 hold action codes 0..10;
 * defendState is 0 stay, 1 away, 2 disarm, 3 button 1, 4 button 2.
 */
public class V8003 {
    /**
     * deviceId is an int here, while T1Fitting keeps its ids as text.
     */
    private int deviceId;
    private String name;
    private int userId;
    private String phone;
    /**
     * A button value outside the 0..10 action codes is stored unchanged.
     */
    private int button1;
    private int button2;
    private int defendState;
    private String userCode;

    public int getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(int deviceId) {
        this.deviceId = deviceId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getButton1() {
        return button1;
    }

    public void setButton1(int button1) {
        this.button1 = button1;
    }

    public int getButton2() {
        return button2;
    }

    public void setButton2(int button2) {
        this.button2 = button2;
    }

    public int getDefendState() {
        return defendState;
    }

    public void setDefendState(int defendState) {
        this.defendState = defendState;
    }

    public String getUserCode() {
        return userCode;
    }

    public void setUserCode(String userCode) {
        this.userCode = userCode;
    }
}
