package com.bratatix.printgenius;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** For the tests: runs the main looper until a condition holds, for 15 s at most. */
final class Wait {
    static void until(BooleanSupplier condition) throws InterruptedException {
        for (long end = System.currentTimeMillis() + 15000; !condition.getAsBoolean(); Thread.sleep(20)) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
