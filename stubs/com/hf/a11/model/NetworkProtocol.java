package com.hf.a11.model;

/**
 * Stand-in for the Wi-Fi module SDK's NetworkProtocol, written from its caller
 * com.hf.manager.HFIotpDeviceDriver, which only names the type (in ATCommandListener.onExitCMDMode).
 */
public class NetworkProtocol {
}
