/*
 * Stand-in for the printer SDK's UDP broadcast set-up, which can't be had. A request is one text
 * datagram, its fields split by '\n', sent again every timeout ms until the printer with the MAC it
 * names answers "OK". The system property autoreplyprint.broadcast, when set, is used in place of
 * the broadcast address 255.255.255.255.
 */
package com.bratatix.autoreplyprint;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class NZUDPBroadcast {
    public static final NZUDPBroadcast INSTANCE = new NZUDPBroadcast();

    public static String destination(String dest_ip) {
        return "255.255.255.255".equals(dest_ip) ? System.getProperty("autoreplyprint.broadcast", dest_ip) : dest_ip;
    }

    public boolean CP_UDPBroadcast_ConfigName(String local_ip, short local_port, String dest_ip, short dest_port, String mac, String name, int timeout, int total_timeout) {
        return request(local_ip, local_port, dest_ip, dest_port, timeout, total_timeout, "NAME", mac, name);
    }

    /** dhcp 1 takes the address from DHCP; 0 uses ip, mask and gateway. */
    public boolean CP_UDPBroadcast_ConfigIP(String local_ip, short local_port, String dest_ip, short dest_port, String mac, int dhcp, String ip, String mask, String gateway, int timeout, int total_timeout) {
        return request(local_ip, local_port, dest_ip, dest_port, timeout, total_timeout, "IP", mac, "" + dhcp, ip, mask, gateway);
    }

    public boolean CP_UDPBroadcast_ConfirmConfiguration(String local_ip, short local_port, String dest_ip, short dest_port, String mac, int timeout, int total_timeout) {
        return request(local_ip, local_port, dest_ip, dest_port, timeout, total_timeout, "CONFIRM", mac);
    }

    private boolean request(String local_ip, short local_port, String dest_ip, short dest_port, int timeout, int total_timeout, String... fields) {
        try (DatagramSocket socket = new DatagramSocket(new InetSocketAddress(local_ip, local_port & 0xffff))) {
            return exchange(socket, dest_ip, dest_port & 0xffff, String.join("\n", fields), timeout, total_timeout);
        } catch (IOException e) {
            return false;
        }
    }

    /** Sends request every timeout ms until "OK" comes back, for total_timeout ms at most. */
    static boolean exchange(DatagramSocket socket, String dest_ip, int dest_port, String request, int timeout, int total_timeout) throws IOException {
        byte[] data = request.getBytes(StandardCharsets.UTF_8);
        DatagramPacket packet = new DatagramPacket(data, data.length, InetAddress.getByName(destination(dest_ip)), dest_port);
        byte[] buf = new byte[16];
        socket.setBroadcast(true);
        socket.setSoTimeout(timeout);
        for (long end = System.currentTimeMillis() + total_timeout; System.currentTimeMillis() < end; ) {
            socket.send(packet);
            DatagramPacket answer = new DatagramPacket(buf, buf.length);
            try {
                socket.receive(answer);
            } catch (SocketTimeoutException e) {
                continue;
            }
            if ("OK".equals(new String(buf, 0, answer.getLength(), StandardCharsets.UTF_8))) return true;
        }
        return false;
    }
}
