/*
 * Walks the network interfaces and formats the first usable hardware address; getMac is a plain
 * alias for it.
 */
package com.lanvelor.util;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class DeviceUtil {

    /**
     * The hardware address of the first non-loopback interface that has one, as "aa:bb:..".
     */
    public static String getMacAddress() {
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                // Loopback interfaces are skipped without asking for an address, and interfaces
                // with a null or empty address are passed over.
                byte[] address = nif.isLoopback() ? null : nif.getHardwareAddress();
                if (address == null || address.length == 0) {
                    continue;
                }
                StringBuilder mac = new StringBuilder();
                for (byte b : address) {
                    if (mac.length() > 0) {
                        mac.append(':');
                    }
                    // %02x on a byte prints two lower-case hex digits and shows negatives as their
                    // unsigned value, e.g. -1 gives "ff".
                    mac.append(String.format("%02x", b));
                }
                return mac.toString();
            }
        } catch (SocketException e) {
            Logger.getInstance().log("getMacAddress " + e);
        }
        // Returned when no interface qualifies or when listing them fails.
        return "02:00:00:00:00:00";
    }

    public static String getMac() {
        return getMacAddress();
    }
}
