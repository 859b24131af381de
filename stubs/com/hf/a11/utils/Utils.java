package com.hf.a11.utils;

/**
 * Stand-in for the Wi-Fi module SDK's Utils, written from its caller com.hf.manager.HFIotpDeviceDriver.
 */
public class Utils {

    /**
     * Returns an AT command line as it goes on the wire: the text followed by "\r". The result is
     * what com.hf.a11.model.ATCommand.send takes. (The name's spelling is the callers'.)
     */
    public static String gernerateCMD(String cmd) {
        return cmd + "\r";
    }
}
