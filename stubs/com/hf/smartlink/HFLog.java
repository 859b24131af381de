package com.hf.smartlink;

import android.util.Log;

/**
 * Stand-in for the Wi-Fi module SDK's HFLog, written from its caller
 * com.hf.manager.HFIotpDeviceDriver. It logs through android.util.Log.
 */
public class HFLog {

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
