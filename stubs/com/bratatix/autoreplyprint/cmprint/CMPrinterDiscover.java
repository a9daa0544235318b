/*
 * Stand-in for the printer SDK's printer search, which can't be had. Every second for five
 * seconds, or until stopDiscover, it reports the bonded Bluetooth devices and broadcasts "SEARCH"
 * to UDP port 3289, where each printer answers "PRINTER", its MAC, name and IP, split by '\n'.
 */
package com.bratatix.autoreplyprint.cmprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.bratatix.autoreplyprint.NZUDPBroadcast;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.nio.charset.StandardCharsets;

public class CMPrinterDiscover {
    public interface OnPrinterDiscoveredListener {
        void onPrinterDiscovered(CMPrinterDiscoveredPortInfo portInfo);
    }

    public interface OnPrinterDiscoverThreadListener {
        void onPrinterDiscoverThreadStarted();
        void onPrinterDiscoverThreadFinished();
    }

    private OnPrinterDiscoveredListener onPrinterDiscoveredListener;
    private OnPrinterDiscoverThreadListener onPrinterDiscoverThreadListener;
    private volatile Thread thread;
    private DatagramSocket socket;

    public void setOnPrinterDiscoveredListener(OnPrinterDiscoveredListener listener) {
        onPrinterDiscoveredListener = listener;
    }

    public void setOnPrinterDiscoverThreadListener(OnPrinterDiscoverThreadListener listener) {
        onPrinterDiscoverThreadListener = listener;
    }

    public boolean isDiscovering() {
        return thread != null;
    }

    public synchronized void startDiscover() {
        if (isDiscovering()) return;
        try {
            socket = new DatagramSocket();
        } catch (SocketException e) {
            return;
        }
        final DatagramSocket s = socket;
        final OnPrinterDiscoveredListener found = onPrinterDiscoveredListener;
        final OnPrinterDiscoverThreadListener listener = onPrinterDiscoverThreadListener;
        thread = new Thread(new Runnable() {
            @Override
            public void run() {
                listener.onPrinterDiscoverThreadStarted();
                try {
                    discover(s, found);
                } catch (IOException e) {
                    // closed by stopDiscover
                }
                s.close();
                thread = null;
                listener.onPrinterDiscoverThreadFinished();
            }
        });
        thread.start();
    }

    /** Ends a running search and waits for its thread. */
    public synchronized void stopDiscover() {
        Thread t = thread;
        if (t == null) return;
        socket.close();
        try {
            t.join();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    private static void discover(DatagramSocket s, OnPrinterDiscoveredListener found) throws IOException {
        byte[] search = "SEARCH".getBytes(StandardCharsets.UTF_8);
        DatagramPacket request = new DatagramPacket(search, search.length, InetAddress.getByName(NZUDPBroadcast.destination("255.255.255.255")), 3289);
        byte[] buf = new byte[512];
        s.setBroadcast(true);
        for (int round = 0; round < 5 && !s.isClosed(); round++) {
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            if (adapter != null) {
                for (BluetoothDevice device : adapter.getBondedDevices()) {
                    found.onPrinterDiscovered(new CMPrinterDiscoveredPortInfo("bt-spp", device.getName(), device.getAddress()));
                }
            }
            s.send(request);
            for (long end = System.currentTimeMillis() + 1000, left; (left = end - System.currentTimeMillis()) > 0; ) {
                s.setSoTimeout((int) left);
                DatagramPacket reply = new DatagramPacket(buf, buf.length);
                try {
                    s.receive(reply);
                } catch (SocketTimeoutException e) {
                    break;
                }
                String[] f = new String(buf, 0, reply.getLength(), StandardCharsets.UTF_8).split("\n", -1);
                if (f.length == 4 && f[0].equals("PRINTER")) {
                    try (DatagramSocket probe = new DatagramSocket()) {
                        probe.connect(InetAddress.getByName(f[3]), 3289);
                        found.onPrinterDiscovered(new CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo(probe.getLocalAddress().getHostAddress(), f[3], f[1], f[2]));
                    }
                }
            }
        }
    }
}
