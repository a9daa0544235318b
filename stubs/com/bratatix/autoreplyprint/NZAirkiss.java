/*
 * Stand-in for the printer SDK's Airkiss set-up, which can't be had. In place of Airkiss's
 * length-coded broadcasts it sends "AIRKISS", the SSID and the password as one text datagram to the
 * broadcast address, UDP port 3289, until a printer answers "OK" (see NZUDPBroadcast).
 */
package com.bratatix.autoreplyprint;

import java.io.IOException;
import java.net.DatagramSocket;

public class NZAirkiss {
    public static final NZAirkiss INSTANCE = new NZAirkiss();

    private volatile DatagramSocket socket;

    /** Returns 1 when a printer took the Wi-Fi within timeout ms, else 0. */
    public int CP_Airkiss_ConfigWireless(String ssid, String password, int timeout) {
        try (DatagramSocket s = new DatagramSocket()) {
            socket = s;
            return NZUDPBroadcast.exchange(s, "255.255.255.255", 3289, "AIRKISS\n" + ssid + "\n" + password, 500, timeout) ? 1 : 0;
        } catch (IOException e) {
            return 0;
        }
    }

    /** Ends a running CP_Airkiss_ConfigWireless, which then returns 0. */
    public void CP_Airkiss_CancelConfig() {
        DatagramSocket s = socket;
        if (s != null) s.close();
    }
}
