package com.pelvaren;

/**
 * Stand-in for the native link library's UlinkPidDev, written from its caller
 * com.pelvaren.manager.UlinkSmartlinker: a device found on the Wi-Fi, whose 16-hex-digit id is
 * dev0 (first 8 digits) and dev1 (last 8 digits), so String.format("%08X%08X", dev0, dev1) gives
 * it back.
 */
public class UlinkPidDev {

    private final long dev0;
    private final long dev1;

    public UlinkPidDev(long dev0, long dev1) {
        this.dev0 = dev0;
        this.dev1 = dev1;
    }

    public long getDev0() {
        return dev0;
    }

    public long getDev1() {
        return dev1;
    }
}
