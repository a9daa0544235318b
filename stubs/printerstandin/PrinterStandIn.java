/*
 * Stand-in for the receipt printer, a device: one program that listens on this machine, answers
 * what the SDK replacement in stubs/ sends and prints each thing it did.
 *   UDP 3289: "SEARCH" (answered with its MAC, name and the address it is reached at), "NAME",
 *             "IP" and "CONFIRM" for its MAC, and "AIRKISS"; text fields split by '\n'.
 *   UDP 5100: Proto's buzz packet for one of this machine's addresses.
 *   TCP 9100: DLE EOT n (status), GS ( A (self-test page) and the framed Wi-Fi packet.
 * IP settings are stored and printed, not applied. Run: PrinterStandIn [name] [mac]
 */
package printerstandin;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public class PrinterStandIn {
    /** What it did, in order, as printed. */
    public final BlockingQueue<String> done = new LinkedBlockingQueue<>();
    private final String mac;
    private String name;
    private String ipSettings = "dhcp";
    private DatagramSocket config;
    private DatagramSocket buzz;
    private ServerSocket print;
    private final List<Thread> listeners = new ArrayList<>();

    public PrinterStandIn(String name, String mac) {
        this.name = name;
        this.mac = mac;
    }

    public static void main(String[] args) throws IOException {
        new PrinterStandIn(args.length > 0 ? args[0] : "Printer-W", args.length > 1 ? args[1] : "00:11:22:33:44:55").start();
    }

    public void start() throws IOException {
        config = new DatagramSocket(3289);
        buzz = new DatagramSocket(5100);
        print = new ServerSocket(9100);
        for (Runnable listener : new Runnable[]{this::answerConfig, this::answerBuzz, this::acceptPrint}) {
            Thread thread = new Thread(listener);
            listeners.add(thread);
            thread.start();
        }
        System.out.println("printer " + name + " " + mac + " on UDP 3289, 5100 and TCP 9100");
    }

    /** Closes its ports and waits until they are free again. */
    public void stop() throws IOException, InterruptedException {
        config.close();
        buzz.close();
        print.close();
        for (Thread thread : listeners) thread.join();
        listeners.clear();
    }

    private void say(String what) {
        System.out.println(what);
        done.add(what);
    }

    private void answerConfig() {
        byte[] buf = new byte[1024];
        while (!config.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                config.receive(packet);
                String[] f = new String(buf, 0, packet.getLength(), StandardCharsets.UTF_8).split("\n", -1);
                String answer = "OK";
                if (f[0].equals("SEARCH")) {
                    try (DatagramSocket probe = new DatagramSocket()) {
                        probe.connect(packet.getSocketAddress());
                        answer = "PRINTER\n" + mac + "\n" + name + "\n" + probe.getLocalAddress().getHostAddress();
                    }
                } else if (f[0].equals("AIRKISS") && f.length == 3) {
                    say("wifi ssid=" + f[1] + " password=" + f[2]);
                } else if (f.length < 2 || !f[1].equals(mac)) {
                    continue;
                } else if (f[0].equals("NAME") && f.length == 3) {
                    say("name " + (name = f[2]));
                } else if (f[0].equals("IP") && f.length == 6) {
                    say("ip " + (ipSettings = f[2].equals("1") ? "dhcp" : f[3] + " mask " + f[4] + " gateway " + f[5]));
                } else if (f[0].equals("CONFIRM")) {
                    say("confirmed name " + name + ", ip " + ipSettings);
                } else {
                    continue;
                }
                byte[] data = answer.getBytes(StandardCharsets.UTF_8);
                config.send(new DatagramPacket(data, data.length, packet.getSocketAddress()));
            } catch (IOException e) {
                // closed by stop, or a reply that could not go
            }
        }
    }

    private void answerBuzz() {
        byte[] buf = new byte[64];
        while (!buzz.isClosed()) {
            DatagramPacket packet = new DatagramPacket(buf, buf.length);
            try {
                buzz.receive(packet);
                // command 0x1F, then the IP of the printer that is to beep
                if (packet.getLength() >= 7 && buf[0] == 0x1F
                        && NetworkInterface.getByInetAddress(InetAddress.getByAddress(Arrays.copyOfRange(buf, 1, 5))) != null) {
                    say("beep");
                }
            } catch (IOException e) {
                // closed by stop
            }
        }
    }

    private void acceptPrint() {
        while (!print.isClosed()) {
            try {
                final Socket socket = print.accept();
                new Thread(() -> {
                    try (Socket s = socket) {
                        serve(s.getInputStream(), s.getOutputStream());
                    } catch (IOException ignored) {
                    }
                }).start();
            } catch (IOException e) {
                // closed by stop
            }
        }
    }

    /** Answers one connection, TCP or Bluetooth, until its input ends. */
    public void serve(InputStream in, OutputStream out) {
        DataInputStream data = new DataInputStream(in);
        try {
            for (int b; (b = data.read()) != -1; ) {
                int command = b << 8 | data.readUnsignedByte();
                if (command == 0x1004) {
                    data.readUnsignedByte();
                    out.write(0x12); // online, no error
                    out.flush();
                } else if (command == 0x1D28 && data.readUnsignedByte() == 0x41) {
                    data.readFully(new byte[data.readUnsignedByte() | data.readUnsignedByte() << 8]);
                    say("self-test page");
                } else if (command == 0x1F28 && data.readUnsignedByte() == 0x0F) {
                    byte[] packet = new byte[data.readUnsignedByte() | data.readUnsignedByte() << 8];
                    data.readFully(packet);
                    wifi(packet);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /** packet: 1F 77 n SSID, 03 01 n password or 00 00 00, then the XOR of all before it. */
    private void wifi(byte[] packet) {
        byte xor = 0;
        for (int i = 0; i < packet.length - 1; i++) xor ^= packet[i];
        if (xor != packet[packet.length - 1] || packet[0] != 0x1F || packet[1] != 0x77) return;
        int ssidLength = packet[2] & 0xff;
        String ssid = new String(packet, 3, ssidLength, StandardCharsets.UTF_8);
        String password = new String(packet, 6 + ssidLength, packet[5 + ssidLength] & 0xff, StandardCharsets.UTF_8);
        say("wifi ssid=" + ssid + " password=" + password);
    }
}
