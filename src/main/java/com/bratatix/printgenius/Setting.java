/*
 * Builds the byte command that stores a Wi-Fi SSID and password on a printer, and writes it
 * through an AutoReplyPrint port handle. Setting_Wifi_SsidAndPassword assembles the raw fields,
 * and WrapUSSICmd frames them with a header, a length and a checksum. The result is true only when
 * the whole frame was written.
 */
package com.bratatix.printgenius;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.sun.jna.Pointer;

public class Setting {
    /**
     * Frame layout is three fixed bytes, a little-endian 16-bit value equal to payload length plus
     * one, the payload, then an XOR of the payload bytes. For a 10-byte payload the frame is 16
     * bytes, bytes 3 and 4 are 11 and 0, and the last byte XORs bytes 5 through 14.
     */
    private static byte[] WrapUSSICmd(byte[] cmdData)
    {
        int ussiCmdPacketLen = cmdData.length + 6;
        byte[] ussiCmdPacketData = new byte[ussiCmdPacketLen];
        ussiCmdPacketData[0] = 0x1F;
        ussiCmdPacketData[1] = 0x28;
        ussiCmdPacketData[2] = 0x0F;
        ussiCmdPacketData[3] = (byte)((cmdData.length + 1) & 0xff);
        ussiCmdPacketData[4] = (byte)(((cmdData.length + 1) & 0xff00) >> 8);

        System.arraycopy(cmdData,0,ussiCmdPacketData,5,cmdData.length);
        ussiCmdPacketData[ussiCmdPacketLen - 1] = 0;
        for(int i = 5;i < ussiCmdPacketData.length - 1;i++)
        {
            ussiCmdPacketData[ussiCmdPacketLen - 1] ^= ussiCmdPacketData[i];
        }
        return ussiCmdPacketData;
    }

    public static boolean Setting_Wifi_SsidAndPassword(Pointer printerHandle,String ssid,String password) {
        boolean result = false;
        try
        {
            // Lengths count bytes from getBytes, not characters, and each is stored in a single
            // byte. An empty password adds three zero bytes and no password data, so ssid "ab"
            // with no password gives 8 bytes before framing.
            byte[] ssidData = ssid.getBytes();
            byte[] ssidCmdData = new byte[]{0x1F, 0x77, (byte) ssidData.length};

            byte[] passwordData = password.getBytes();
            byte[] passwordCmdData = new byte[]{0x00, 0x00, 0x00};

            if(passwordData.length > 0)
            {
                passwordCmdData[0] = 0x03;
                passwordCmdData[1] = 0x01;
                passwordCmdData[2] = (byte)passwordData.length;
            }

            byte[] setWifiCmd = new byte[ssidCmdData.length + ssidData.length + passwordCmdData.length + passwordData.length];
            System.arraycopy(ssidCmdData,0,setWifiCmd,0,ssidCmdData.length);
            System.arraycopy(ssidData,0,setWifiCmd,ssidCmdData.length,ssidData.length);
            System.arraycopy(passwordCmdData,0,setWifiCmd,ssidCmdData.length + ssidData.length,passwordCmdData.length);
            if(passwordData.length > 0) {
                System.arraycopy(passwordData, 0, setWifiCmd, ssidCmdData.length + ssidData.length + passwordCmdData.length, passwordData.length);
            }

            setWifiCmd = WrapUSSICmd(setWifiCmd);
            int ret = AutoReplyPrint.INSTANCE.CP_Port_Write(printerHandle, setWifiCmd, setWifiCmd.length, 3000);
            if(ret == setWifiCmd.length)
            {
                result = true;
            }
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }
        return result;
    }
}
