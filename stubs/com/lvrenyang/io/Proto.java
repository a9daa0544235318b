/*
 * Stand-in for the printer SDK's packet protocol, which can't be had. A packet is the command byte,
 * the parameter as four little-endian bytes, the data's length as two little-endian bytes, then the
 * data, sent as one datagram.
 */
package com.lvrenyang.io;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class Proto {
    private UDPPrinting io;

    public void Set(UDPPrinting io) {
        this.io = io;
    }

    /** timeout is not waited on: a datagram goes at once. */
    public boolean SendPackage(int cmd, int para, byte[] data, int offset, int count, int timeout) {
        ByteBuffer packet = ByteBuffer.allocate(7 + count).order(ByteOrder.LITTLE_ENDIAN);
        packet.put((byte) cmd).putInt(para).putShort((short) count).put(data, offset, count);
        return io.Write(packet.array(), 0, packet.capacity()) == packet.capacity();
    }
}
