/*
 * Stand-in for the printer SDK's UDP port, which can't be had: a datagram socket aimed at one
 * address. The broadcast address follows the setting that NZUDPBroadcast reads.
 */
package com.lvrenyang.io;

import com.bratatix.autoreplyprint.NZUDPBroadcast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetSocketAddress;
import java.net.SocketException;

public class UDPPrinting {
    private DatagramSocket socket;
    private InetSocketAddress destination;

    public boolean Open(String local_ip, int local_port, String dest_ip, int dest_port) {
        try {
            socket = new DatagramSocket(new InetSocketAddress(local_ip, local_port));
            destination = new InetSocketAddress(NZUDPBroadcast.destination(dest_ip), dest_port);
            return true;
        } catch (SocketException e) {
            return false;
        }
    }

    public void SetBroadcast(boolean on) {
        try {
            socket.setBroadcast(on);
        } catch (SocketException ignored) {
        }
    }

    public void SetReuseAddress(boolean on) {
        try {
            socket.setReuseAddress(on);
        } catch (SocketException ignored) {
        }
    }

    /** Sends count bytes from offset as one datagram; returns count, or -1 when it can't. */
    public int Write(byte[] buffer, int offset, int count) {
        try {
            socket.send(new DatagramPacket(buffer, offset, count, destination));
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    public void Close() {
        socket.close();
    }
}
