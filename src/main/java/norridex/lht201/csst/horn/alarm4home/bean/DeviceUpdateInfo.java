package norridex.lht201.csst.horn.alarm4home.bean;

/**
 * Update state of one device, keyed by device id in T1Manage.allDeviceUpdateInfoHashMap.
 */
public class DeviceUpdateInfo {
}
