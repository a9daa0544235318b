/*
 * Checks the exact bytes that Setting.Setting_Wifi_SsidAndPassword writes to a port. It does this
 * with the library's TCP port connected to a local ServerSocket.
 */
package com.bratatix.printgenius;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

import org.junit.Test;

import java.io.InputStream;
import java.net.ServerSocket;
import java.net.Socket;

public class SettingTest {
    private static byte[] written(String ssid, String password) throws Exception {
        // Port 0 takes any free port, a backlog of 1 covers the single connection, and a null
        // address binds on every local address.
        try (ServerSocket server = new ServerSocket(0, 1, null)) {
            Pointer port = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp("127.0.0.1", "127.0.0.1", (short) server.getLocalPort(), 1000, 0);
            try (Socket socket = server.accept(); InputStream in = socket.getInputStream()) {
                assertEquals(true, Setting.Setting_Wifi_SsidAndPassword(port, ssid, password));
                // Closing the port before reading ends the stream, so readAllBytes returns exactly
                // what was written and does not block.
                AutoReplyPrint.INSTANCE.CP_Port_Close(port);
                return in.readAllBytes();
            }
        }
    }

    @Test
    public void framesTheSsidAndPasswordWithLengthAndXor() throws Exception {
        assertArrayEquals(new byte[]{0x1F, 0x28, 0x0F, 0x0B, 0x00, 0x1F, 0x77, 0x02, 'a', 'b', 0x03, 0x01, 0x02, 'c', 'd', 0x6E},
                written("ab", "cd"));
    }

    @Test
    public void keepsAnEmptyPasswordSlot() throws Exception {
        // The empty password still takes its slot in the frame, and the frame is two bytes shorter
        // than in the test above.
        assertArrayEquals(new byte[]{0x1F, 0x28, 0x0F, 0x09, 0x00, 0x1F, 0x77, 0x02, 'a', 'b', 0x00, 0x00, 0x00, 0x69},
                written("ab", ""));
    }
}
