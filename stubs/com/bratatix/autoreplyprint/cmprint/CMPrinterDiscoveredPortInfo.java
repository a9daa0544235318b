/*
 * Stand-in for the printer SDK's discovered port, which can't be had: its type ("net", "bt-spp" or
 * "bt-ble"), name and address.
 */
package com.bratatix.autoreplyprint.cmprint;

import java.util.List;

public class CMPrinterDiscoveredPortInfo {
    public final String port_type;
    public final String port_name;
    public final String port_address;

    public CMPrinterDiscoveredPortInfo(String port_type, String port_name, String port_address) {
        this.port_type = port_type;
        this.port_name = port_name;
        this.port_address = port_address;
    }

    /** The index in list of the port of the same type and address, or -1. */
    public static int indexOfPort(List<CMPrinterDiscoveredPortInfo> list, CMPrinterDiscoveredPortInfo port) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).port_type.equals(port.port_type) && list.get(i).port_address.equals(port.port_address)) return i;
        }
        return -1;
    }

    /** A printer that answered the search on the network; local_ip is this device's address towards it. */
    public static class CMPrinterDiscoveredNetPortInfo extends CMPrinterDiscoveredPortInfo {
        public final String local_ip;
        public final String discovered_ip;
        public final String discovered_mac;
        public final String discovered_name;

        public CMPrinterDiscoveredNetPortInfo(String local_ip, String discovered_ip, String discovered_mac, String discovered_name) {
            super("net", discovered_name, discovered_ip);
            this.local_ip = local_ip;
            this.discovered_ip = discovered_ip;
            this.discovered_mac = discovered_mac;
            this.discovered_name = discovered_name;
        }
    }
}
