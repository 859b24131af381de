package com.hf.smartlink;

/**
 * Stand-in for the Wi-Fi module SDK's OnSmartLinkListener, written from its callers
 * com.hf.manager.HFIotpDeviceDriver and com.pelvaren.manager.UlinkSmartlinker.
 */
public interface OnSmartLinkListener {

    void onLinked(SmartLinkedModule module);

    void onCompleted();

    void onLinkTimeOut();
}
