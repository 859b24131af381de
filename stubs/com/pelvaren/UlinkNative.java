package com.pelvaren;

import java.util.ArrayList;

/**
 * Stand-in for the native (JNI) link library UlinkNative, written from its callers
 * com.hf.manager.HFIotpDeviceDriver (mode DRIVER_RMODE_T1_ULINK) and
 * com.pelvaren.manager.UlinkSmartlinker. There is no radio here: the device that ulinkInit was
 * given is the one device the pid list finds, and the key is accepted for it without being sent.
 * Error results use the numbers of the driver's IOTP_ERR_* codes, since the driver passes
 * ulinkOnlyKeyConfig's result on unchanged.
 */
public class UlinkNative {

    private static final int OK = 0;
    private static final int ERR_DEVID = 0x01;   // IOTP_ERR_DEVID_INVILD
    private static final int ERR_HOSTIP = 0x05;  // IOTP_ERR_SMARTLINK_CONFIG_HOSTIP
    private static final int ERR_KEY = 0x09;     // IOTP_ERR_KEY_INVILD
    private static final int ERR_INIT_NO = 0x12; // IOTP_ERR_INIT_NO

    /** The 16-hex-digit device id given to the last successful ulinkInit, else null. */
    private static String sMac;
    /** True between readPidListInit and readPidListFinish. */
    private static boolean sListing;

    /**
     * host must be "ip:port" (port 1-65535) and mac16 16 hex digits. Returns 0 and remembers the
     * device, else an error and forgets it.
     */
    public static synchronized int ulinkInit(String host, String mac16) {
        sMac = null;
        if (!isHost(host)) {
            return ERR_HOSTIP;
        }
        if (!isMac(mac16)) {
            return ERR_DEVID;
        }
        sMac = mac16;
        return OK;
    }

    /**
     * Starts a search for devices joining the Wi-Fi ssid.
     */
    public static synchronized void readPidListInit(String ssid, String password) {
        sListing = true;
    }

    /**
     * The devices found so far, at most max; null when no search is running.
     */
    public static synchronized ArrayList<UlinkPidDev> readPidList(int max) {
        if (!sListing) {
            return null;
        }
        ArrayList<UlinkPidDev> list = new ArrayList<>();
        if (sMac != null && max > 0) {
            list.add(new UlinkPidDev(Long.parseLong(sMac.substring(0, 8), 16),
                    Long.parseLong(sMac.substring(8), 16)));
        }
        return list;
    }

    public static synchronized void readPidListFinish() {
        sListing = false;
    }

    /**
     * Gives the device its 16-character key. Returns 0 for the device given to ulinkInit (case
     * ignored), else an error.
     */
    public static synchronized int ulinkOnlyKeyConfig(String mac16, String key) {
        if (sMac == null) {
            return ERR_INIT_NO;
        }
        if (!sMac.equalsIgnoreCase(mac16)) {
            return ERR_DEVID;
        }
        if (key == null || key.length() != 16) {
            return ERR_KEY;
        }
        return OK;
    }

    private static boolean isHost(String host) {
        if (host == null) {
            return false;
        }
        String[] parts = host.split(":");
        if (parts.length != 2 || parts[0].trim().isEmpty()) {
            return false;
        }
        try {
            int port = Integer.parseInt(parts[1]);
            return port > 0 && port <= 0xFFFF;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean isMac(String mac) {
        return mac != null && mac.matches("[0-9A-Fa-f]{16}");
    }
}
