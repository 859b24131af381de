package com.ihorn.net;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;

/**
 * Stand-in for HardwareAddress, written from its caller com.hf.manager.HFIotpDeviceDriver: looks up
 * the IP address of a MAC in the ARP table (/proc/net/arp). "0:0:0:0" means not found, as the
 * caller expects.
 */
public class HardwareAddress {

    private static final String ARP_TABLE = "/proc/net/arp";
    private static final String NOT_FOUND = "0:0:0:0";

    /**
     * mac12 is 12 hex digits without separators; case is ignored.
     */
    public static String getIpByMac(String mac12) {
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new FileReader(ARP_TABLE));
            // Header: IP address, HW type, Flags, HW address, Mask, Device.
            reader.readLine();
            String line;
            while ((line = reader.readLine()) != null) {
                String[] fields = line.trim().split("\\s+");
                if (fields.length >= 4 && fields[3].replace(":", "").equalsIgnoreCase(mac12)) {
                    return fields[0];
                }
            }
        } catch (IOException e) {
            // No table: not found.
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        return NOT_FOUND;
    }
}
