/*
 * A lazily created singleton that holds a shared list of SingleDevice objects. updateDeviceList
 * replaces the contents in place and drops devices of type 1999, while addDeviceList appends
 * without filtering. reflashList sends a GET request for "devices" with start, limit and the
 * stored token, and registers this helper as the callback. onSuccess replaces the list with the
 * parsed response, and each outcome is posted as a Message to the handler from the last
 * reflashList call.
 */
package norridex.lht201.csst.horn.alarm4home.common;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import norridex.lht201.csst.horn.alarm4home.bean.SingleDevice;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class PreDeviceHelper implements HttpUtil.OnHttpCallback {

    private static String TAG = "PreDeviceHelper";

    private PreDeviceHelper() {
    }

    private static PreDeviceHelper instance;

    public static final int Success = 1;
    public static final int Fail = -1;

    /**
     * The first call creates the instance, and every later call returns that same object.
     */
    public static PreDeviceHelper getI() {
        if (instance == null) {
            instance = new PreDeviceHelper();
        }
        return instance;
    }

    private static int mDeviceCount;//设备数量

    private Context mContext;

    private ArrayList<SingleDevice> mDeviceList;//设备列表

    /**
     * 刷新设备列表
     */
    public void updateDeviceList(ArrayList<SingleDevice> dlist) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        // Clearing and refilling keeps the same list object, so a list returned earlier by
        // getDeviceList sees the new contents.
        mDeviceList.clear();
        mDeviceList.addAll(dlist);
        // Filtering happens only here, not in addDeviceList or onSuccess.
        filterDevice();
    }

    /**
     * 添加到设备列表
     */
    public void addDeviceList(ArrayList<SingleDevice> dlist) {
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        mDeviceList.addAll(dlist);
    }

    /**
     * 获取设备列表
     */
    public List<SingleDevice> getDeviceList() {
        // The list is created on demand, so callers always get a non-null list.
        if (mDeviceList == null) {
            mDeviceList = new ArrayList<>();
        }
        return mDeviceList;
    }

    /**
     * 清空mydevicelist存储的所有信息
     */
    public void clearAllDeviceInfo() {
        if (mDeviceList != null) {
            if (mDeviceList.size() != 0) {
                mDeviceList.clear();
            }
        }
    }

    public SingleDevice getSingleDevice(int index) {
        // An index past the end returns a new empty SingleDevice instead of throwing. A negative
        // index passes this check and get then throws, and the list must already exist.
        if (index < mDeviceList.size())
            return mDeviceList.get(index);
        else {
            return new SingleDevice();
        }
    }

    public SingleDevice getSingleDeviceForId(int deviceId) {
        // This returns the first device with a matching id, or null if none matches.
        for (SingleDevice dev : mDeviceList) {
            if (dev.getDeviceId() == deviceId) {
                return dev;
            }
        }
        return null;
    }


    public boolean isVirtual(int pos) {
        // pos must be a valid index into the current list.
        return mDeviceList.get(pos).getIsVirtual();
    }

    private int mStartRecord = 0;
    /**
     * These are sent as the start and limit query values; mStartRecord stays 0 here, so each
     * request asks for the first 10 records.
     */
    private int mLimit = 10;//参数:取设备列表时用到的每次获取记录条数

    /**
     * @param handler 更新设备
     */
    public void reflashList(Handler handler) {
        // Each call replaces the handler, so only the latest caller receives results.
        mHandler = handler;

        HashMap<String, String> map = new HashMap<>();
        map.put("start", String.valueOf(mStartRecord));
        map.put("limit", String.valueOf(mLimit));
        HttpUtil httpUtil = HttpUtil.getI();
        // The helper registers itself on the shared HttpUtil before the request, so the reply
        // comes back through onSuccess or onError; the value 704 is passed through as given.
        httpUtil.setEntireCallback(this);
        httpUtil.Get("devices", map, 704, MySampleDate.get().getStringValue("ToKen"));
    }

    @Override
    public void onSuccess(int requestCode, String data, int methodCode) {
        // The list object is replaced rather than refilled and is not filtered, so lists returned
        // earlier keep the old data.
        mDeviceList = JsonHelper.parseList(data, SingleDevice.class);
        // msg.what is Success (1) and msg.obj is the new list.
        sendMsg(Success,mDeviceList);
    }

    @Override
    public void onError(int code, String errorMsg,int methodCode) {
        // msg.what is Fail (-1) and msg.obj is the error message string.
        sendMsg(Fail, errorMsg);
    }

    private void sendMsg(int type, Object data) {
        // With no handler the result is dropped, although onSuccess has still replaced the list.
        if (mHandler == null) return;
        Message msg = Message.obtain();
        msg.what = type;
        msg.obj = data;
        mHandler.sendMessage(msg);
    }

    private Handler mHandler;

    public void setPrDeviceHelperListener(OnPreDeviceHelperListener prDeviceHelperListener) {
        mPreDeviceHelperListener = prDeviceHelperListener;
    }

    private OnPreDeviceHelperListener mPreDeviceHelperListener;

    public interface OnPreDeviceHelperListener {
        void onDataEvent(int type, List<SingleDevice> deviceList);
    }

    private void filterDevice() {
        if (mDeviceList != null) {
            if (mDeviceList.size() != 0) {
                // The loop walks backwards so each removal shifts only entries already visited:
                // for [A(1999), B, C(1999)], i=2 removes C, i=1 keeps B and i=0 removes A.
                for (int i = mDeviceList.size()-1; i >= 0; i--) {
                    SingleDevice device = mDeviceList.get(i);
                    if (device.getType() == 1999)
                        mDeviceList.remove(device);
                }
            }
        }
    }
}
