/*
 * Starts MainActivity and checks the title text. Then it clicks each of the three menu rows in
 * turn and checks that the next activity started is the matching set-up screen.
 */
package com.bratatix.printgenius;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Test
    public void showsNameAndVersionAndEachRowOpensItsScreen() {
        Activity activity = Robolectric.setupActivity(MainActivity.class);
        assertEquals("PrintGenius-1.0", ((TextView) activity.findViewById(R.id.textViewTitle)).getText().toString());
        // rows and screens are parallel arrays: the row at index i must start screens[i], so both
        // arrays must keep the same order and length.
        int[] rows = {R.id.linearLayoutSetWiFiWithAirkiss, R.id.linearLayoutSetWiFiWithBluetooth, R.id.linearLayoutSetIPWithLAN};
        Class<?>[] screens = {SetWiFiWithAirkissActivity.class, SetWiFiWithBluetoothActivity.class, SetIPWithLANActivity.class};
        for (int i = 0; i < rows.length; i++) {
            activity.findViewById(rows[i]).performClick();
            // getNextStartedActivity takes each intent off the queue, so every click is checked
            // against only the intent it started.
            assertEquals(screens[i].getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
