/*
 * Stand-in for the printer SDK's common jobs, which can't be had, on a connector's current printer.
 */
package com.bratatix.autoreplyprint.cmprint;

import com.bratatix.autoreplyprint.AutoReplyPrint;

public class CMPrintCommon {
    public static boolean printSelfTestPage(CMPrinterConnector connector) {
        return AutoReplyPrint.INSTANCE.CP_Pos_PrintSelfTestPage(connector.getCurrentPrinterHandle());
    }

    /** The printer's real-time status byte, or 0 when it does not answer. */
    public static long queryPrinterRTStatus(CMPrinterConnector connector) {
        return AutoReplyPrint.INSTANCE.CP_Pos_QueryRTStatus(connector.getCurrentPrinterHandle(), 1000);
    }
}
