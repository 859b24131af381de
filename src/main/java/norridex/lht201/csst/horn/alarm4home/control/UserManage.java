/*
 * Runs account requests through the HTTP layer: login, logout, profile read and update, password
 * change and reset, verification codes and the app version check. Results go to one registered
 * OnManageCallBack. A login reply fills the static user and saves the token under "ToKen", and a
 * logout reply clears it. onSuccess routes on the request tag. onError first handles login and
 * logout by tag, then maps a few error codes to messages, and then sends false for the
 * verification and reset tags. hasSomePhoneNoDevice separately checks a phone number against the
 * locally stored device list.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.content.Context;
import android.text.TextUtils;

import norridex.lht201.csst.horn.alarm4home.R;
import norridex.lht201.csst.horn.alarm4home.bean.EnumEvent;
import norridex.lht201.csst.horn.alarm4home.bean.SingleDevice;
import norridex.lht201.csst.horn.alarm4home.bean.User;
import norridex.lht201.csst.horn.alarm4home.common.ComBase;
import norridex.lht201.csst.horn.alarm4home.common.HttpUtil;
import norridex.lht201.csst.horn.alarm4home.common.JsonHelper;
import norridex.lht201.csst.horn.alarm4home.common.Lg;
import norridex.lht201.csst.horn.alarm4home.common.MyApplication;
import norridex.lht201.csst.horn.alarm4home.common.MySampleDate;
import norridex.lht201.csst.horn.alarm4home.common.PreDeviceHelper;
import norridex.lht201.csst.horn.alarm4home.db.MyDB;

import java.util.Date;
import java.util.HashMap;
import java.util.List;

public class UserManage implements HttpUtil.OnHttpCallback {

    private String TAG = UserManage.class.getSimpleName();
    private HttpUtil util;
    private static UserManage mUserManage;
    private HttpUtil.OnManageCallBack mCallBack;

    /**
     * Shared account state: created empty by the first getInstance, filled by a successful login,
     * and replaced by getUserInfo replies.
     */
    public static User user;

    public static final int MODE_PHONE = 1;
    public static final int MODE_EMAIL = 2;

    public static final int GET_VERSION = 0;
    public static final int LOGOUT = 1;
    public static final int CHANGE_PASSWORD = 2;
    public static final int LOGIN = 3;
    public static final int CHECK_VERIFICATION = 4;

    private UserManage(){
        util = HttpUtil.getI();
    }

    /**
     * user is created only here, together with the first instance; before that the static field is
     * null.
     */
    public static UserManage getInstance(){
        if(mUserManage == null){
            mUserManage = new UserManage();
            user = new User();
        }
        return mUserManage;
    }

    public void setmCallBack(HttpUtil.OnManageCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * Tagged HttpUtil.GetUserInfo, which onSuccess matches to parse the reply.
     */
    public void getUserInfo(){
        String token = MySampleDate.get().getStringValue("ToKen");
        util.setEntireCallback(this);
        util.Get("users/info", null, HttpUtil.GetUserInfo, token);
    }

    /**
     * userInfos needs at least three entries, in the order nickname, full name, mail; empty or
     * null entries are left out, so three empty entries send an empty map.
     */
    public void updateUserInfo(Context context, String[] userInfos) {
        String token = MySampleDate.get().getStringValue("ToKen");
        HashMap<String, String> params =  new HashMap<>();
        if (!TextUtils.isEmpty(userInfos[0])) {
            params.put("nickname", userInfos[0]);
        }
        if (!TextUtils.isEmpty(userInfos[1])) {
            params.put("fullname", userInfos[1]);
        }
        if (!TextUtils.isEmpty(userInfos[2])) {
            params.put("mail", userInfos[2]);
        }
        util.setEntireCallback(this);
        util.Put("users/info", params, HttpUtil.ChangeUserInfoEvent, token);
    }

    /**
     * Builds a new User holding only these six fields and replaces the static one, so the token,
     * role, company code and login time that a login set are not set on the new object. A missing
     * or non-numeric userId throws NumberFormatException.
     */
    private void getUserFromResult(HashMap<String, String> result) {
        User user = new User();
        user.setUserId(Integer.parseInt(result.get("userId")));
        user.setUsername(result.get("username"));
        user.setFullname(result.get("fullname"));
        user.setNickname(result.get("nickname"));
        user.setTel(result.get("tel"));
        user.setMail(result.get("mail"));
        UserManage.user = user;

    }

    /**
     * Sent without a token.
     */
    public void getAppVersion(int version) {
        util.setEntireCallback(this);
        HashMap<String, String> params = null;
        util.Get("appversion/"+version, params, GET_VERSION);
    }

    public void logOut() {
        HashMap<String, String> params = new HashMap();
        String token = MySampleDate.get().getStringValue("ToKen");
        util.setEntireCallback(this);
        util.Post("logout", params, LOGOUT, token);
    }

    /**
     * Sent without a token; the push ID must already be on user, and deviceType and language are
     * fixed values.
     */
    public void login(String userNo, String psw) {
        Lg.i(TAG, "pushID:" + user.getPushID());
        HashMap<String, String> params = new HashMap();
        params.put("username", userNo);
        params.put("password", psw);
        params.put("channelId", user.getPushID());
        params.put("deviceType", "3");
        params.put("language", "2");
        util.setEntireCallback(this);
        util.Post("login", params, LOGIN);
    }

    /**
     * The area code is added only for MODE_PHONE; the reply is tagged with the forgot-password
     * event code.
     */
    public void getVerification(String mobNo, int mode) {
        HashMap<String, String> params = new HashMap();
        params.put("type", String.valueOf(mode));
        params.put("username", mobNo);
        if (mode == MODE_PHONE) {
            params.put("areaCode", ComBase.AREA_CODE);
        }
        util.setEntireCallback(this);
        util.Post("forgotpwd", params, EnumEvent.GetForgetVerificationEvent.getEventCode());
    }

    /**
     * The reply is tagged with the forgot-code check event, not CHECK_VERIFICATION, and onError
     * reports false under that event on failure.
     */
    public void checkVerification(String mobNo, String code) {
        HashMap<String, String> params = new HashMap();
        params.put("username", mobNo);
        params.put("vertifyCode", code);
        util.setEntireCallback(this);
        util.Post("checkforgotcode", params, EnumEvent.CheckForgetVerificationCode.getEventCode());

    }

    public void resetPassword(String mobNo, String pwd, String code) {
        HashMap<String, String> params = new HashMap();
        params.put("username", mobNo);
        params.put("newPwd", pwd);
        params.put("vertifyCode", code);
        util.setEntireCallback(this);
        util.Put("resetpwd", params, EnumEvent.Submit_ResetPass.getEventCode());

    }

    public void changePassword(String oldPwd, String newPwd) {
        String token = MySampleDate.get().getStringValue("ToKen");
        HashMap<String, String> params = new HashMap();
        params.put("oldPwd", oldPwd);
        params.put("newPwd", newPwd);
        util.setEntireCallback(this);
        util.Put("changepwd", params, CHANGE_PASSWORD, token);

    }


    /**
     * Replies whose tag matches no case are dropped without telling the listener.
     */
    @Override
    public void onSuccess(int code, String result, int tag) {
        Lg.i(TAG, "onSuccess result:" + result);
        // With no callback set, only LOGOUT runs below: it clears the token and tells no listener.
        if (mCallBack == null && tag != LOGOUT) return;

        switch (tag) {
            case GET_VERSION:
                JsonHelper.transHashMap(result);
                mCallBack.onManageListener(code, GET_VERSION, result);
                break;
            case LOGOUT:
                Lg.e(TAG, "帐号退出成功");
                MySampleDate.get().clearTokenValue();
                break;

            case CHANGE_PASSWORD:
                mCallBack.onManageListener(code, CHANGE_PASSWORD, result);
                break;

            // The token goes both onto user and into stored "ToKen", which
            // T1FittingManage.getInstance reads, so managers fetched afterwards send it. A missing
            // or non-numeric userId, companyCode, type or lastLoginOn throws NumberFormatException
            // before the listener hears anything.
            case LOGIN:
                HashMap<String, String> map = ComBase.transHashMap(result);
                Lg.i(TAG, "刷新用户信息！");
                user.setToken(map.get("token"));
                MySampleDate.get().saveStringValue("ToKen", map.get("token"));
                user.setUserId(Integer.parseInt(map.get("userId")));
                user.setCompanyCode(Integer.parseInt(map.get("companyCode")));
                user.setUsername(map.get("username"));
                user.setFullname(map.get("fullname"));
                user.setNickname(map.get("nickname"));
                user.setType(Integer.parseInt(map.get("type")));
                user.setTel(map.get("tel"));
                user.setMail(map.get("mail"));
                user.setRole(map.get("role"));

                // The reply gives seconds and Date needs milliseconds: 1500 becomes 1,500,000.
                long lastLoginOn = Long.parseLong(map.get("lastLoginOn")) * 1000;
                user.setLastLoginOn(new Date(lastLoginOn));

                mCallBack.onManageListener(code, LOGIN, true);
                break;
            case HttpUtil.GetUserInfo:
                getUserFromResult(ComBase.transHashMap(result));
                if (mCallBack != null) {
                    mCallBack.onManageListener(code, HttpUtil.GetUserInfo, result);
                }
                break;
            case HttpUtil.ChangeUserInfoEvent:
                mCallBack.onManageListener(code, HttpUtil.ChangeUserInfoEvent, result);
                break;
            // These literal tags report success as true under the EnumEvent codes; they are
            // matched only when a reply arrives with one of these numbers as its tag.
            case 40062:
                mCallBack.onManageListener(code, EnumEvent.CheckForgetVerificationCode.getEventCode(), true);
                break;
            case 40034:
                mCallBack.onManageListener(code, EnumEvent.Submit_ResetPass.getEventCode(), true);
                break;
            case 40006:
                mCallBack.onManageListener(code, EnumEvent.GetForgetVerificationEvent.getEventCode(), true);
                break;
            case 40004:
                mCallBack.onManageListener(code, EnumEvent.CheckVerificationCode.getEventCode(), true);
                break;
            default:
                break;

        }
    }

    /**
     * With no callback set, every failure is only logged, login included.
     */
    @Override
    public void onError(int Code, String result, int tag) {
        Lg.e(TAG, "onError \n code :" + Code + "  result:" + result);
        if (mCallBack == null) return;
        // Logout failures are silent and login failures report false; both return before the code
        // mapping below.
        switch (tag) {
            case LOGOUT:
                return;
            case LOGIN:
                if (mCallBack != null) {
                    mCallBack.onManageListener(Code, LOGIN, false);
                }
                return;
            default:
                break;
        }
        // For all other tags, 3014 gives the localized old-password failure text and 4002 gives
        // the raw body.
        switch (Code) {
            case 3014:
                if (mCallBack != null) {
                    mCallBack.onManageListener(Code, tag, MyApplication.context.getString(R.string.personal_alter_password_old_fail));
                }
                break;
            case 4002:
                if (mCallBack != null) {
                    mCallBack.onManageListener(Code, tag, result);
                }
                break;
            // An ExceptionCode (-4) is turned into the localized timeout text.
            case HttpUtil.ExceptionCode:
                if (mCallBack != null) {
                    mCallBack.onManageListener(Code, tag, MyApplication.context.getString(R.string.sys_timeout));
                }
                break;
            default:
                break;
        }

        // This runs after the code switch, so a verification or reset request that fails with
        // 3014, 4002 or ExceptionCode gets two callbacks: the message first, then false.
        if (tag == EnumEvent.CheckVerificationCode.getEventCode()) {
            if (mCallBack != null) {
                mCallBack.onManageListener(Code, EnumEvent.CheckVerificationCode.getEventCode(), false);
            }
        } else if (tag == EnumEvent.CheckForgetVerificationCode.getEventCode()) {
            if (mCallBack != null) {
                mCallBack.onManageListener(Code, EnumEvent.CheckForgetVerificationCode.getEventCode(), false);
            }
        } else if (tag == EnumEvent.Submit_ResetPass.getEventCode()) {
            if (mCallBack != null) {
                mCallBack.onManageListener(Code, EnumEvent.Submit_ResetPass.getEventCode(), false);
            }
        } else if (tag == EnumEvent.GetForgetVerificationEvent.getEventCode()) {
            if (mCallBack != null) {
                mCallBack.onManageListener(Code, EnumEvent.GetForgetVerificationEvent.getEventCode(), false);
            }
        }


    }

    // A device matches when one phone number contains the other and their lengths differ by less than 5
    public static boolean hasSomePhoneNoDevice(Context context, String num) {
        // The list is refreshed from the database first, and a non-empty list decides the answer
        // by scanning. Example: "5678" against a stored "12345678" differs in length by 4 and is
        // contained, so it matches; against "123456789" the difference is 5, so it does not. num
        // must be non-null.
        MyDB db = new MyDB(context);
        try {
            PreDeviceHelper.getI().updateDeviceList(db.getD1And8003Info(1));

            List<SingleDevice> devices = PreDeviceHelper.getI().getDeviceList();
            if (devices != null && devices.size() != 0) {
                for (SingleDevice device : devices) {
                    String phone = device.getPhone();
                    if (TextUtils.isEmpty(phone)) continue;
                    if (Math.abs(phone.length() - num.length()) < 5) {
                        if (num.contains(phone) || phone.contains(num)) {
                            return true;
                        }
                    }
                }
                return false;
            }
            // With an empty list and no logged-in user (static user unset or id 0) the answer is
            // false.
            if (user == null || user.getUserId() == 0) {
                return false;
            }

            // The list is loaded again, this time with addDeviceList; if it is still empty, the
            // method answers true.
            PreDeviceHelper.getI().addDeviceList(db.getD1And8003Info(1));

            devices = PreDeviceHelper.getI().getDeviceList();
            if (devices.size()==0)return true;

            for (SingleDevice device : devices) {
                String phone = device.getPhone();
                if (TextUtils.isEmpty(phone)) continue;
                if (Math.abs(phone.length() - num.length()) < 5) {
                    if (num.contains(phone) || phone.contains(num)) {
                        return true;
                    }
                }
            }
            return false;
        } finally {
            // The database is closed on every return path, including when an exception is thrown.
            db.close();
        }
    }
}
