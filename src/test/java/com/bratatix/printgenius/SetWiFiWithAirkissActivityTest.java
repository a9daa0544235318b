/*
 * Tests SetWiFiWithAirkissActivity. Its set-up sends one UDP datagram to port 3289 again and again
 * until a printer answers OK. The first test gives the shadow Wi-Fi manager a connected SSID. It
 * checks that the screen fills the SSID in, rejects an empty SSID, and reports success once the
 * PrinterStandIn has taken the Wi-Fi. In the second test, the test itself binds port 3289 and
 * never answers, so only closing the screen can end the set-up.
 */
package com.bratatix.printgenius;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.concurrent.TimeUnit;

import printerstandin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class SetWiFiWithAirkissActivityTest {
    @Test
    public void setsTheCurrentWiFiByAirkiss() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = wifi.getConnectionInfo();
        // Android reports an SSID inside double quotes. The next assertion checks that the screen
        // shows it without them.
        shadowOf(info).setSSID("\"Shop\"");
        shadowOf(wifi).setConnectionInfo(info);
        PrinterStandIn printer = new PrinterStandIn("Printer-W", "00:11:22:33:44:55");
        printer.start();
        try {
            Activity activity = Robolectric.setupActivity(SetWiFiWithAirkissActivity.class);
            EditText ssid = activity.findViewById(R.id.editTextSSID);
            assertEquals("Shop", ssid.getText().toString());
            ssid.setText("");
            activity.findViewById(R.id.buttonSetWiFi).performClick();
            assertEquals("SSID can not be empty", ShadowToast.getTextOfLatestToast());
            ssid.setText("Shop");
            ((EditText) activity.findViewById(R.id.editTextPassword)).setText("secret");
            activity.findViewById(R.id.buttonSetWiFi).performClick();
            assertEquals("Setting Wi-Fi, please wait", ShadowToast.getTextOfLatestToast());
            // The button stays disabled while the set-up runs, and is enabled again once success
            // has been toasted.
            assertEquals(false, activity.findViewById(R.id.buttonSetWiFi).isEnabled());
            Wait.until(() -> "Set Wi-Fi success".equals(ShadowToast.getTextOfLatestToast()));
            assertEquals(true, activity.findViewById(R.id.buttonSetWiFi).isEnabled());
            assertEquals("wifi ssid=Shop password=secret", printer.done.poll(5, TimeUnit.SECONDS));
        } finally {
            printer.stop();
        }
    }

    @Test
    public void closingTheScreenCancelsASetUpThatNothingAnswers() throws Exception {
        ActivityController<SetWiFiWithAirkissActivity> controller = Robolectric.buildActivity(SetWiFiWithAirkissActivity.class).setup();
        ((EditText) controller.get().findViewById(R.id.editTextSSID)).setText("Shop");
        // Binding port 3289 here lets this socket receive the set-up datagram. It never replies,
        // so the set-up keeps sending until it is cancelled or its own timeout runs out.
        try (DatagramSocket silentPrinter = new DatagramSocket(3289)) {
            controller.get().findViewById(R.id.buttonSetWiFi).performClick();
            // Blocks until the first datagram arrives, so the screen is closed only while the
            // set-up is surely running.
            silentPrinter.receive(new DatagramPacket(new byte[64], 64));
            // Destroying the screen must cancel the set-up, which then reports failure within the
            // 15 s that Wait allows.
            controller.pause().stop().destroy();
            Wait.until(() -> "Set Wi-Fi failed".equals(ShadowToast.getTextOfLatestToast()));
        }
    }
}
