/*
 * Stand-in for the printer SDK's native port and ESC/POS library, which can't be had. A port is a
 * real TCP socket or an Android Bluetooth RFCOMM socket, known to callers by an opaque handle.
 */
package com.bratatix.autoreplyprint;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothSocket;

import com.sun.jna.Pointer;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

public class AutoReplyPrint {
    public static final AutoReplyPrint INSTANCE = new AutoReplyPrint();

    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private static class Port {
        final Closeable socket;
        final InputStream in;
        final OutputStream out;

        Port(Closeable socket, InputStream in, OutputStream out) {
            this.socket = socket;
            this.in = in;
            this.out = out;
        }
    }

    private final Map<Pointer, Port> ports = new ConcurrentHashMap<>();
    private final AtomicLong lastHandle = new AtomicLong();

    private Pointer open(Closeable socket, InputStream in, OutputStream out) {
        Pointer handle = new Pointer(lastHandle.incrementAndGet());
        ports.put(handle, new Port(socket, in, out));
        return handle;
    }

    private Port port(Pointer handle) {
        return handle == null ? null : ports.get(handle);
    }

    /** Connects to dest_ip:dest_port from local_ip within timeout ms; null when it can't. */
    public Pointer CP_Port_OpenTcp(String local_ip, String dest_ip, short dest_port, int timeout, int flags) {
        Socket socket = new Socket();
        try {
            socket.bind(new InetSocketAddress(local_ip, 0));
            socket.connect(new InetSocketAddress(dest_ip, dest_port & 0xffff), timeout);
            return open(socket, socket.getInputStream(), socket.getOutputStream());
        } catch (IOException e) {
            try { socket.close(); } catch (IOException ignored) { }
            return null;
        }
    }

    /** Connects to the serial port profile of the Bluetooth device at address; null when it can't. */
    public Pointer CP_Port_OpenBtSpp(String address) {
        try {
            BluetoothSocket socket = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address).createRfcommSocketToServiceRecord(SPP_UUID);
            socket.connect();
            return open(socket, socket.getInputStream(), socket.getOutputStream());
        } catch (IOException | RuntimeException e) {
            return null;
        }
    }

    public boolean CP_Port_IsOpened(Pointer handle) {
        return port(handle) != null;
    }

    /** Returns count when all was written, else -1. */
    public int CP_Port_Write(Pointer handle, byte[] buffer, int count, int timeout) {
        Port port = port(handle);
        if (port == null) return -1;
        try {
            port.out.write(buffer, 0, count);
            port.out.flush();
            return count;
        } catch (IOException e) {
            return -1;
        }
    }

    public boolean CP_Port_Close(Pointer handle) {
        Port port = handle == null ? null : ports.remove(handle);
        if (port == null) return false;
        try {
            port.socket.close();
        } catch (IOException ignored) {
        }
        return true;
    }

    /** Sends GS ( A, the ESC/POS test print. */
    public boolean CP_Pos_PrintSelfTestPage(Pointer handle) {
        byte[] cmd = {0x1D, 0x28, 0x41, 0x02, 0x00, 0x00, 0x02};
        return CP_Port_Write(handle, cmd, cmd.length, 1000) == cmd.length;
    }

    /** Sends DLE EOT 1 and returns the status byte the printer answers within timeout ms, or 0. */
    public long CP_Pos_QueryRTStatus(Pointer handle, int timeout) {
        byte[] cmd = {0x10, 0x04, 0x01};
        if (CP_Port_Write(handle, cmd, cmd.length, timeout) != cmd.length) return 0;
        InputStream in = port(handle).in;
        try {
            for (long end = System.currentTimeMillis() + timeout; in.available() == 0; Thread.sleep(10)) {
                if (System.currentTimeMillis() > end) return 0;
            }
            return in.read();
        } catch (IOException | InterruptedException e) {
            return 0;
        }
    }
}
