package com.ihorn.net;

/**
 * Stand-in for HardwareAddress, written from its caller com.hf.manager.HFIotpDeviceDriver: looks up
 * the IP address of a module by its MAC. There is no Wi-Fi network here to find one on, so it
 * always answers "0:0:0:0", which the caller takes as not found.
 */
public class HardwareAddress {

    public static String getIpByMac(String mac12) {
        return "0:0:0:0";
    }
}
