/*
 * Stand-in for the printer SDK's connection keeper, which can't be had. It holds one printer at a
 * time, connects on a thread of its own and tells each registered listener of every change.
 */
package com.bratatix.autoreplyprint.cmprint;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class CMPrinterConnector {
    public interface ConnectionStatusChangedInterface {
        void onConnectionStatusChanged();
    }

    private final List<ConnectionStatusChangedInterface> listeners = new CopyOnWriteArrayList<>();
    private volatile CMPrinterConnectPortInfo currentPortInfo;
    private volatile boolean connecting;
    private volatile Pointer handle;

    public void registerConnectionStatusChangedEvent(ConnectionStatusChangedInterface listener) {
        listeners.add(listener);
    }

    public void unregisterConnectionStatusChangedEvent(ConnectionStatusChangedInterface listener) {
        listeners.remove(listener);
    }

    private void statusChanged() {
        for (ConnectionStatusChangedInterface listener : listeners) listener.onConnectionStatusChanged();
    }

    public boolean isCurrentConnectingPrinter() {
        return connecting;
    }

    public boolean isCurrentConnectedPrinter() {
        return handle != null;
    }

    public CMPrinterConnectPortInfo getCurrentPortInfo() {
        return currentPortInfo;
    }

    public Pointer getCurrentPrinterHandle() {
        return handle;
    }

    /** Drops the current printer and connects to port; listeners hear when it starts and ends. */
    public synchronized void connectPrinterAsync(final CMPrinterConnectPortInfo port) {
        if (connecting) return;
        disconnectCurrentPrinter();
        currentPortInfo = port;
        connecting = true;
        statusChanged();
        new Thread(new Runnable() {
            @Override
            public void run() {
                handle = port.port_type.equals("net")
                        ? AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(port.local_ip, port.port_address, (short) port.tcp_port, 5000, 0)
                        : AutoReplyPrint.INSTANCE.CP_Port_OpenBtSpp(port.port_address);
                connecting = false;
                statusChanged();
            }
        }).start();
    }

    public void disconnectCurrentPrinter() {
        Pointer p = handle;
        if (p == null) return;
        handle = null;
        AutoReplyPrint.INSTANCE.CP_Port_Close(p);
        statusChanged();
    }
}
