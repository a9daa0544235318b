/*
 * Tests SetWiFiWithBluetoothActivity. Its list joins network printers found by search with bonded
 * Bluetooth printers, and its connected layout offers self-test, real-time status and Wi-Fi set-up
 * over the open port. setUp starts a PrinterStandIn on the network and bonds one Bluetooth device,
 * then waits until both rows show. connect taps a row and waits for the connecting layout to go
 * away; each test then checks which layout is showing. tearDown taps Disconnect before it destroys
 * the screen and stops the printer.
 */
package com.bratatix.printgenius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import printerstandin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class SetWiFiWithBluetoothActivityTest {
    /**
     * These positions assume the list puts the bonded Bluetooth printer before the network
     * printer. Every test indexes rows with them.
     */
    private static final int BLUETOOTH_ROW = 0;
    private static final int NETWORK_ROW = 1;
    private final PrinterStandIn printer = new PrinterStandIn("Printer-W", "00:11:22:33:44:55");
    private BluetoothDevice bluetoothPrinter;
    private ActivityController<SetWiFiWithBluetoothActivity> controller;
    private SetWiFiWithBluetoothActivity activity;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        printer.start();
        bluetoothPrinter = ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC");
        shadowOf(bluetoothPrinter).setName("BT Printer");
        // The shadow default adapter returns this device from getBondedDevices. Its name and
        // address are what the Bluetooth row shows.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(bluetoothPrinter));
        controller = Robolectric.buildActivity(SetWiFiWithBluetoothActivity.class).setup();
        activity = controller.get();
        list = activity.findViewById(R.id.listViewPortInfo);
        // Both rows must be present, so every test starts with the search running and the list
        // filled.
        Wait.until(() -> list.getCount() == 2);
    }

    @After
    public void tearDown() throws Exception {
        // The connector outlives the screen.
        activity.findViewById(R.id.btnDisconnect).performClick();
        controller.pause().stop().destroy();
        printer.stop();
    }

    private String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    private void connect(int position) throws InterruptedException {
        // performItemClick needs a view, so one is built from the adapter. The connecting layout
        // must show at once and hide again when the attempt ends, whether the attempt worked or
        // not.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        assertEquals(true, visible(R.id.layoutConnectingPrinter));
        Wait.until(() -> !visible(R.id.layoutConnectingPrinter));
    }

    @Test
    public void searchListsNetworkAndBluetoothPrintersUntilStopped() throws Exception {
        // The search is still running after setUp, so Stop and the progress bar both show.
        assertEquals(true, visible(R.id.btnStopSearch) && visible(R.id.progressBarSearchStatus));
        View row = list.getAdapter().getView(NETWORK_ROW, null, list);
        assertEquals("Printer-W", text(row, R.id.tvPortName));
        assertEquals("127.0.0.1", text(row, R.id.tvPortAddress));
        row = list.getAdapter().getView(BLUETOOTH_ROW, null, list);
        assertEquals("BT Printer", text(row, R.id.tvPortName));
        assertEquals("00:11:22:AA:BB:CC", text(row, R.id.tvPortAddress));
        // Stopping the search swaps Stop and the progress bar for the Search button.
        activity.findViewById(R.id.btnStopSearch).performClick();
        Wait.until(() -> visible(R.id.btnSearchPrinter));
        assertEquals(false, visible(R.id.btnStopSearch) || visible(R.id.progressBarSearchStatus));
    }

    @Test
    public void aRepeatedBluetoothResultReplacesItsRowAndAnotherIsIgnored() throws Exception {
        Object bluetooth = list.getItemAtPosition(BLUETOOTH_ROW);
        Object network = list.getItemAtPosition(NETWORK_ROW);
        // Renaming the bonded device makes the next search round put a new item object in the
        // Bluetooth row.
        shadowOf(bluetoothPrinter).setName("BT Printer 2");
        // Compared by identity: a new object means the row was replaced, even if its contents are
        // equal.
        Wait.until(() -> list.getItemAtPosition(BLUETOOTH_ROW) != bluetooth);
        Object replaced = list.getItemAtPosition(BLUETOOTH_ROW);
        // One round later the network printer has answered again.
        Wait.until(() -> list.getItemAtPosition(BLUETOOTH_ROW) != replaced);
        assertEquals(2, list.getCount());
        // assertSame shows that the network printer's repeated answer left its row's item as it
        // was. The count staying at 2 shows that no row was added.
        assertSame(network, list.getItemAtPosition(NETWORK_ROW));
        assertEquals("BT Printer 2", text(list.getAdapter().getView(BLUETOOTH_ROW, null, list), R.id.tvPortName));
    }

    @Test
    public void connectsToATappedPrinterAndDisconnects() throws Exception {
        connect(NETWORK_ROW);
        assertEquals(true, visible(R.id.layoutConnectedPrinter));
        assertEquals("Printer-W", text(activity.getWindow().getDecorView(), R.id.tvConnectedPortName));
        assertEquals("127.0.0.1", text(activity.getWindow().getDecorView(), R.id.tvConnectedPortAddress));
        activity.findViewById(R.id.btnDisconnect).performClick();
        assertEquals(true, visible(R.id.layoutSearchPrinter));
        assertEquals(false, visible(R.id.layoutConnectedPrinter));
    }

    @Test
    public void aPrinterThatCannotBeReachedLeavesTheSearchLayout() throws Exception {
        // The printer is stopped before the tap, so connecting fails and the screen goes back to
        // the search layout.
        printer.stop();
        connect(NETWORK_ROW);
        assertEquals(true, visible(R.id.layoutSearchPrinter));
        assertEquals(false, visible(R.id.layoutConnectedPrinter));
    }

    @Test
    public void printsTheSelfTestPage() throws Exception {
        connect(NETWORK_ROW);
        activity.findViewById(R.id.btnPrintSelfTestPage).performClick();
        assertEquals("self-test page", printer.done.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void showsTheRealTimeStatusOrZeroWhenNothingAnswers() throws Exception {
        connect(NETWORK_ROW);
        activity.findViewById(R.id.btnQueryPrinterRTStatus).performClick();
        // The network printer answers the status query with 18, and the screen toasts the value as
        // a decimal number.
        assertEquals("18", ShadowToast.getTextOfLatestToast());
        // Nothing serves the Bluetooth printer's socket.
        connect(BLUETOOTH_ROW);
        activity.findViewById(R.id.btnQueryPrinterRTStatus).performClick();
        assertEquals("0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void setsWiFiOverTheBluetoothConnection() throws Exception {
        // Robolectric gives every RFCOMM socket as this one.
        BluetoothSocket socket = bluetoothPrinter.createRfcommSocketToServiceRecord(UUID.randomUUID());
        // Runs serve on a new thread and hands it the shadow socket's output sink, which holds
        // what the app writes, and its input feeder, which supplies what the app reads.
        new Thread(() -> printer.serve(shadowOf(socket).getOutputStreamSink(), shadowOf(socket).getInputStreamFeeder())).start();
        connect(BLUETOOTH_ROW);
        EditText ssid = activity.findViewById(R.id.editTextSSID);
        ssid.setText("");
        activity.findViewById(R.id.buttonSetWiFi).performClick();
        assertEquals("SSID can not be empty", ShadowToast.getTextOfLatestToast());
        ssid.setText("Shop");
        ((EditText) activity.findViewById(R.id.editTextPassword)).setText("secret");
        activity.findViewById(R.id.buttonSetWiFi).performClick();
        // The toast is checked straight after the click, so this screen's Wi-Fi set-up has
        // finished before performClick returns.
        assertEquals("Set Wi-Fi success", ShadowToast.getTextOfLatestToast());
        assertEquals("wifi ssid=Shop password=secret", printer.done.poll(5, TimeUnit.SECONDS));
        // After Disconnect there is no open port, so the same set-up fails at once.
        activity.findViewById(R.id.btnDisconnect).performClick();
        activity.findViewById(R.id.buttonSetWiFi).performClick();
        assertEquals("Set Wi-Fi failed", ShadowToast.getTextOfLatestToast());
    }
}
