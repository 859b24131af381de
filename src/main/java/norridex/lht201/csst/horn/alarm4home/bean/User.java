/*
 * Holds the signed-in account's fields for the session. Only userId and pushID can be read back;
 * the other fields are set through setters and kept here.
 */
package norridex.lht201.csst.horn.alarm4home.bean;

import java.util.Date;

/**
 * The logged-in cloud account.
 */
public class User {
    /**
     * If a User is filled through JsonHelper.parseObject, an id that does not fit an int makes
     * Gson's conversion fail, and the whole parse throws JSONException.
     */
    private int userId;
    private String username;
    private String fullname;
    private String nickname;
    private String tel;
    private String mail;
    private String token;
    private int companyCode;
    private int type;
    private String role;
    /**
     * The passed Date is stored without a copy, so later changes made to that object show here.
     */
    private Date lastLoginOn;
    /**
     * Sent as channelId at login. Nothing sets it, so it stays null.
     */
    private String pushID;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setFullname(String fullname) {
        this.fullname = fullname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setTel(String tel) {
        this.tel = tel;
    }

    public void setMail(String mail) {
        this.mail = mail;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setCompanyCode(int companyCode) {
        this.companyCode = companyCode;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public void setLastLoginOn(Date lastLoginOn) {
        this.lastLoginOn = lastLoginOn;
    }

    public String getPushID() {
        return pushID;
    }
}
