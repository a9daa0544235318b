/*
 * Turns an IP string into address bytes and packs the first four into an int, with the first octet
 * in the lowest byte.
 */
package com.bratatix.printgenius;

import java.net.InetAddress;

public class IPStringUtils {
    public static byte[] IPStringToBytes(final String addr) {
        try {
            return InetAddress.getByName(addr).getAddress();
        } catch (Exception e) {
            // On any lookup failure four zero bytes come back, so the packed int is 0.
            return new byte[4];
        }
    }

    public static int IPBytesToInt(final byte[] addr) {
        return (addr[0] & 0x000000ff) |
                (addr[1] << 8 & 0x0000ff00) |
                (addr[2] << 16 & 0x00ff0000) |
                (addr[3] << 24 & 0xff000000);
    }

    public static int IPStringToInt(final String addr) {
        return IPBytesToInt(IPStringToBytes(addr));
    }
}
