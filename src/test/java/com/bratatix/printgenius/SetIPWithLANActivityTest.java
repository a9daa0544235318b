package com.bratatix.printgenius;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.bluetooth.BluetoothAdapter;
import android.os.Looper;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import printerstandin.PrinterStandIn;

@RunWith(RobolectricTestRunner.class)
public class SetIPWithLANActivityTest {
    /**
     * JUnit makes a new test object for each method, so every test gets its own printer.
     */
    private final PrinterStandIn printer = new PrinterStandIn("Printer-W", "00:11:22:33:44:55");
    private ActivityController<SetIPWithLANActivity> controller;
    private ListView list;

    @Before
    public void setUp() throws Exception {
        // Started before the activity, so the search that setup() begins can find it.
        printer.start();
        // A bonded Bluetooth printer, which this screen does not list.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(Collections.singleton(ShadowBluetoothDevice.newInstance("00:11:22:AA:BB:CC")));
        // setup() runs create, start and resume, which begins the search. The wait below blocks
        // until the printer's row appears.
        controller = Robolectric.buildActivity(SetIPWithLANActivity.class).setup();
        list = controller.get().findViewById(R.id.listViewPortInfo);
        Wait.until(() -> list.getCount() == 1);
    }

    @After
    public void tearDown() throws Exception {
        // The screen is paused and destroyed before the printer is stopped.
        controller.pause().stop().destroy();
        printer.stop();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private boolean visible(int id) {
        return controller.get().findViewById(id).getVisibility() == View.VISIBLE;
    }

    /**
     * Builds a new view for row 0 from the adapter on each call, so its texts show the current
     * item and its buttons carry the adapter's listeners.
     */
    private View row() {
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void listsEachNetworkPrinterOnceAndStopsOnPause() throws Exception {
        assertEquals(true, visible(R.id.btnStopSearch));
        // The test sleeps through more than one search round before idling, which shows that a
        // printer answering again is not added as a second row.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, list.getCount());
        assertEquals("Printer-W", text(row(), R.id.tvPrinterNETName));
        assertEquals("127.0.0.1", text(row(), R.id.tvPrinterIPAddress));
        assertEquals("00:11:22:33:44:55", text(row(), R.id.tvPrinterMACAddress));
        // Pausing must end the search. Wait.until keeps idling the looper until the Search button
        // shows again.
        controller.pause();
        Wait.until(() -> visible(R.id.btnSearchPrinter));
        // Back with a list, it does not search again.
        controller.resume();
        // Runs whatever resume posted before the Stop button is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(false, visible(R.id.btnStopSearch));
    }

    @Test
    public void configSetsTheNameAndAFixedIP() throws Exception {
        row().findViewById(R.id.buttonConfig).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        View ipParameters = dialog.findViewById(R.id.linearLayoutIPParameters);
        // The dialog opens with the name "Printer", not the listed "Printer-W", and with the row's
        // IP. The fixed-IP fields stay hidden until FIXED is chosen.
        assertEquals("Printer", text(dialog.getWindow().getDecorView(), R.id.editTextNetName));
        assertEquals("127.0.0.1", text(dialog.getWindow().getDecorView(), R.id.editTextIPAddress));
        assertEquals(View.GONE, ipParameters.getVisibility());
        dialog.findViewById(R.id.radioButtonIPSettingsFIXED).performClick();
        assertEquals(View.VISIBLE, ipParameters.getVisibility());
        ((EditText) dialog.findViewById(R.id.editTextNetName)).setText("Shop");
        ((EditText) dialog.findViewById(R.id.editTextIPAddress)).setText("10.0.0.9");
        ((EditText) dialog.findViewById(R.id.editTextDefaultGateway)).setText("10.0.0.1");
        dialog.findViewById(R.id.buttonSet).performClick();
        // While the request runs, Set and Close are both disabled, so the dialog can't be closed
        // part-way through.
        assertEquals(false, dialog.findViewById(R.id.buttonSet).isEnabled() || dialog.findViewById(R.id.buttonClose).isEnabled());
        Wait.until(() -> "Set success".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("name Shop", printer.done.poll());
        assertEquals("ip 10.0.0.9 mask 255.255.255.0 gateway 10.0.0.1", printer.done.poll());
        dialog.findViewById(R.id.buttonClose).performClick();
        assertEquals(false, dialog.isShowing());
    }

    @Test
    public void configFailsWhenNoPrinterAnswers() throws Exception {
        // The printer is stopped before Config is tapped, so nothing answers the set request and
        // the screen must report failure in a toast.
        printer.stop();
        row().findViewById(R.id.buttonConfig).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.buttonSet).performClick();
        Wait.until(() -> "Set failed".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void buzzMakesThatPrinterBeep() throws Exception {
        View buzz = row().findViewById(R.id.buttonBuzz);
        buzz.performClick();
        // Buzz disables itself while the command runs and is enabled again when it ends. poll
        // waits up to 5 s instead of expecting the entry to be there already.
        assertEquals(false, buzz.isEnabled());
        Wait.until(buzz::isEnabled);
        assertEquals("beep", printer.done.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void testPrintsTheSelfTestPageOfAListeningPrinter() throws Exception {
        View test = row().findViewById(R.id.buttonTest);
        test.performClick();
        assertEquals(false, test.isEnabled());
        Wait.until(test::isEnabled);
        assertEquals("self-test page", printer.done.poll(5, TimeUnit.SECONDS));
        // With the printer stopped, Test must still enable itself again, and nothing is recorded
        // within 1 s.
        printer.stop();
        test.performClick();
        Wait.until(test::isEnabled);
        assertNull(printer.done.poll(1, TimeUnit.SECONDS));
    }
}
