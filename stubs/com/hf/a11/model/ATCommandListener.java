package com.hf.a11.model;

/**
 * Stand-in for the Wi-Fi module SDK's ATCommandListener, written from its caller
 * com.hf.manager.HFIotpDeviceDriver, which implements every method. ATCommand calls onResponse and
 * onEnterCMDMode; this stand-in never leaves command mode by itself, so it does not call
 * onExitCMDMode. The onConfig* methods are called by the listener's owner.
 */
public interface ATCommandListener {

    /**
     * One reply datagram from the module, as received, e.g. "+ok\r\n\r\n" or "+ok=value\r\n\r\n".
     */
    void onResponse(String response);

    void onEnterCMDMode(boolean success);

    void onExitCMDMode(boolean success, NetworkProtocol net);

    void onConfigDeviceKey(String response);

    void onConfigServerIp(String response);

    void onConfigServerPort(String response);
}
