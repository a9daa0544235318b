/*
 * Stand-in for the printer SDK's connect parameters, which can't be had: how to reach a discovered
 * port, over TCP to tcp_port from local_ip for a "net" port, else over Bluetooth.
 */
package com.bratatix.autoreplyprint.cmprint;

public class CMPrinterConnectPortInfo {
    public String port_type;
    public String port_name;
    public String port_address;
    public String local_ip;
    public int tcp_port;

    /** The printer's usual port: TCP 9100 for a network printer. */
    public static CMPrinterConnectPortInfo defaultPort(CMPrinterDiscoveredPortInfo discovered) {
        CMPrinterConnectPortInfo info = new CMPrinterConnectPortInfo();
        info.port_type = discovered.port_type;
        info.port_name = discovered.port_name;
        info.port_address = discovered.port_address;
        if (discovered instanceof CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo) {
            info.local_ip = ((CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo) discovered).local_ip;
            info.tcp_port = 9100;
        }
        return info;
    }
}
