package com.quadetra.utils;

import java.net.NetworkInterface;
import java.util.Collections;

public class AppUtils {

    /**
     * The MAC address of wlan0 as "AA:BB:CC:DD:EE:FF", or "00:00:00:00:00:00" when it can't be read.
     */
    public static String getWifiMacAddress() {
        try {
            for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!networkInterface.getName().equalsIgnoreCase("wlan0")) continue;
                byte[] macBytes = networkInterface.getHardwareAddress();
                if (macBytes == null) break;
                StringBuilder mac = new StringBuilder();
                for (byte b : macBytes) {
                    mac.append(String.format("%02X:", b));
                }
                if (mac.length() > 0) {
                    return mac.substring(0, mac.length() - 1);
                }
            }
        } catch (Exception ignored) {
        }
        return "00:00:00:00:00:00";
    }
}
