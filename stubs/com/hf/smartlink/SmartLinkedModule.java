package com.hf.smartlink;

/**
 * Stand-in for the Wi-Fi module SDK's SmartLinkedModule, written from its callers
 * com.hf.manager.HFIotpDeviceDriver and com.pelvaren.manager.UlinkSmartlinker: a module that joined
 * the Wi-Fi, by MAC and IP address. setIp is used by the stand-in MulticastSmartLinker.
 */
public class SmartLinkedModule {

    private String mac;
    private String ip;

    public String getMac() {
        return mac;
    }

    public void setMac(String mac) {
        this.mac = mac;
    }

    public String getIp() {
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }
}
