/*
 * Sends part and device requests (register, arm mode, rename, relocate, delete, event pages,
 * details, network reset, siren settings) to the HTTP layer and turns each reply into one
 * onManageListener call on the registered callback. Each request method first registers this
 * object with setEntireCallback and passes an integer tag. onSuccess picks the reported kind from
 * that tag, while onError picks it mostly from the error code. The singleton rereads the stored
 * "ToKen" value on every getInstance call.
 */
package norridex.lht201.csst.horn.alarm4home.control;

import android.content.Context;

import norridex.lht201.csst.horn.alarm4home.bean.T1Fitting;
import norridex.lht201.csst.horn.alarm4home.common.HttpUtil;
import norridex.lht201.csst.horn.alarm4home.common.JsonHelper;
import norridex.lht201.csst.horn.alarm4home.common.Lg;
import norridex.lht201.csst.horn.alarm4home.common.MySampleDate;

import java.util.HashMap;

import org.json.JSONException;

public class T1FittingManage implements HttpUtil.OnHttpCallback {

    private String TAG = T1FittingManage.class.getSimpleName();
    private HttpUtil util;
    private static T1FittingManage mT1FittingManage;
    private HttpUtil.OnManageCallBack mCallBack;

    private String tokey;

    public static T1Fitting item;

    /**
     * Some tag values are equal: GET_FTTTING_LIST and EDIT_NAME are both 0, and CONFIG_FITTING and
     * EDIT_LOCATION are both 1, so a reply tagged 0 or 1 is reported as EDIT_NAME or
     * EDIT_LOCATION.
     */
    public static final int GET_FTTTING_LIST = 0;
    public static final int EDIT_NAME = 0;
    public static final int EDIT_LOCATION = 1;
    public static final int CONFIG_FITTING = 1;
    public static final int ADD_FITTING = 2;
    public static final int GET_FITTING_INFO = 3;
    public static final int GET_T1_FITTING_LIST = 4;
    public static final int OPERATING = 5;
    public static final int DELETE = 6;
    public static final int GET_EVENT = 7;
    public static final int RESET_ZIGBEE = 8;
    public static final int EDIT_SIREN = 9;
    private T1FittingManage(Context context) {
        util = HttpUtil.getI();
    }

    /**
     * Every call overwrites tokey with the stored token, so fetch the instance again after the
     * token changes.
     */
    public static T1FittingManage getInstance(Context context) {
        if (mT1FittingManage == null) {
            mT1FittingManage = new T1FittingManage(context);
        }
        mT1FittingManage.tokey = MySampleDate.get().getStringValue("ToKen");
        return mT1FittingManage;
    }

    public void setmCallBack(HttpUtil.OnManageCallBack callBack) {
        this.mCallBack = callBack;
    }

    /**
     * RESET_ZIGBEE has no case here, so its reply falls to the default branch and is reported as
     * EDIT_NAME with the raw body. Nothing is reported while no callback is set.
     */
    @Override
    public void onSuccess(int code, String result, int tag) {
        Lg.i(TAG, "onSuccess result:" + result);
        if (mCallBack == null) return;

        switch (tag) {
            case EDIT_NAME:
                mCallBack.onManageListener(code, EDIT_NAME, result);
                break;
            case EDIT_LOCATION:
                mCallBack.onManageListener(code, EDIT_LOCATION, result);
                break;
            case ADD_FITTING:
                mCallBack.onManageListener(code, ADD_FITTING, result);
                break;
            case GET_FITTING_INFO:
                // This local item hides the static field, which this method never sets; if parsing
                // throws, null is passed on as the data.
                T1Fitting item = null;
                try {
                    item = JsonHelper.parseObject(result, T1Fitting.class);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                mCallBack.onManageListener(code, GET_FITTING_INFO, item);
                break;
            case GET_T1_FITTING_LIST:
                mCallBack.onManageListener(code, GET_T1_FITTING_LIST, result);
                break;

            case OPERATING:
                mCallBack.onManageListener(code, OPERATING, result);
                break;
            case DELETE:
                // Reported as true when the body says "result":1.
                mCallBack.onManageListener(code, DELETE, result.contains("\"result\":1"));
                break;
            case GET_EVENT:
                mCallBack.onManageListener(code, GET_EVENT, T1Manage.getEventListFromResult(result));
                break;
            case EDIT_SIREN:
                // A body containing "result":0 gives 0; any other body, including an empty one,
                // gives 1.
                mCallBack.onManageListener(code, EDIT_SIREN, result.contains("\"result\":0")?0:1);
                break;
            default:
                mCallBack.onManageListener(code, EDIT_NAME, result);
                break;
        }
    }

    /**
     * 2007 is reported as OPERATING and 4002 as EDIT_NAME with the raw body, whichever request
     * failed.
     */
    @Override
    public void onError(int Code, String result, int tag) {
        Lg.e(TAG, "onError \n code :" + Code + "  result:" + result);
        if (mCallBack == null) return;
        switch (Code) {
            case 2007:
                if (mCallBack != null) {
                    mCallBack.onManageListener(Code, OPERATING, result);
                }
                break;
            case 4002:
                if (mCallBack != null) {
                    mCallBack.onManageListener(Code, EDIT_NAME, result);
                }
                break;
            // These two codes reach the listener only for a failed detail request, as false; for
            // any other tag they are dropped.
            case 1006:
            case 1007:
                if (mCallBack != null && tag == GET_FITTING_INFO) {
                    mCallBack.onManageListener(Code, GET_FITTING_INFO, false);
                }
                break;
            default:
                // Every other code is reported as EDIT_NAME with -1 as the data.
                mCallBack.onManageListener(Code, EDIT_NAME, -1);
                break;
        }
    }



    public void addFitting(String barcode, String macAddress) {
        util.setEntireCallback(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("barcode", barcode);
        params.put("macAddress", macAddress);
        util.Post("devices", params, ADD_FITTING, tokey);
    }

    /**
     * operate picks the single flag sent as "true" or "false"; a value other than the three
     * OPERATING_ constants sends an empty map to the same part.
     */
    public void doArmOperating(String partId, int operate, boolean b) {
        HashMap<String, String> params = new HashMap<>();
        switch (operate) {
            case OPERATING_STAY:
                params.put("masterHomeDefend", String.valueOf(b));
                break;
            case OPERATING_AWAY:
                params.put("masterAwayDefend", String.valueOf(b));
                break;
            case OPERATING_DISARM:
                params.put("masterUnDefend", String.valueOf(b));
                break;
        }
        util.setEntireCallback(this);
        util.Put("parts/" + partId, params, OPERATING, tokey);
    }

    public static final int OPERATING_STAY = 1;
    public static final int OPERATING_AWAY = 0;
    public static final int OPERATING_DISARM = 2;

    /**
     * type also serves as the reply tag, so name edits come back under 0 and location edits under
     * 1; any other type sends an empty map under its own value.
     */
    public void editInfo(String partId, int type, String newInfo) {
        HashMap<String, String> params = new HashMap<>();
        switch (type) {
            case EDIT_NAME:
                params.put("name", newInfo);
                break;
            case EDIT_LOCATION:
                params.put("location", newInfo);
                break;
        }

        util.setEntireCallback(this);
        util.Put("parts/" + partId, params, type, tokey);
    }

    public void delete(String partId) {
        util.setEntireCallback(this);
        util.Del("parts/" + partId, null, DELETE, tokey);
    }

    /**
     * Pages are 1-based with 20 events each: page 1 sends start 0 and page 3 sends start 40, while
     * page 0 would send -20.
     */
    public void getEvent(String mac, int page) {
        util.setEntireCallback(this);
        HashMap<String, String> params = new HashMap<>();
        params.put("start", String.valueOf((page - 1) * 20));
        params.put("limit", "20");
        params.put("devicePartId", mac);
        params.put("triggerType", "4");
        util.Get("events", params, GET_EVENT, tokey);
    }


    public void getFittingInfo(String mac) {
        util.setEntireCallback(this);
        util.Get("parts/" + mac, null, GET_FITTING_INFO, tokey);

    }


    public void resetZigbee(String mac) {
        HashMap<String, String> params = new HashMap<>();
        util.setEntireCallback(this);
        util.Put("parts/" + mac + "/intonet", params, RESET_ZIGBEE, tokey);
    }

    /**
     * All four siren fields are sent together, so item must carry every current value, not only
     * the changed one.
     */
    public void editSiren(T1Fitting item) {

        HashMap<String, String> params = new HashMap<>();
        params.put("sirenVolume", String.valueOf(item.getSirenVolume()));
        params.put("sirenDuration", String.valueOf(item.getSirenDuration()));
        params.put("lightSwitch", String.valueOf(item.isLightSwitch()));
        params.put("sirenSwitch", String.valueOf(item.isSirenSwitch()));

        util.setEntireCallback(this);
        util.Put("parts/" + item.getDevicePartId(), params, EDIT_SIREN, tokey);
    }
}
