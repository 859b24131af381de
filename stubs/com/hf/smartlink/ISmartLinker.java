package com.hf.smartlink;

import android.content.Context;

/**
 * Stand-in for the Wi-Fi module SDK's ISmartLinker, written from its callers
 * com.hf.manager.HFIotpDeviceDriver and com.pelvaren.manager.UlinkSmartlinker (which implements it).
 * Both callers pass start the device MAC second, the Wi-Fi password third and the Wi-Fi SSID as the
 * first of the rest.
 */
public interface ISmartLinker {

    void setOnSmartLinkListener(OnSmartLinkListener listener);

    void start(Context context, String deviceMac, String password, String... ssid) throws Exception;

    void setTimeoutPeriod(int timeout);

    void stop();

    boolean isSmartLinking();
}
