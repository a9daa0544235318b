/*
 * Checks that IPStringUtils.IPStringToInt puts the first octet in the lowest byte and returns 0
 * for a name that doesn't resolve.
 */
package com.bratatix.printgenius;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class IPStringUtilsTest {
    @Test
    public void packsADottedAddressFirstByteLowestAndAnUnknownNameAsZero() {
        // Traced: 192 is 0xC0, 168 is 0xA8, 1 is 0x01 and 10 is 0x0A, so read from the high byte
        // down the result is 0x0A01A8C0.
        assertEquals(0x0A01A8C0, IPStringUtils.IPStringToInt("192.168.1.10"));
        assertEquals(0, IPStringUtils.IPStringToInt("no-such-printer.invalid"));
    }
}
