/*
 * Searches the LAN for network printers and lists them, letting each one be configured, made to
 * buzz, or made to print a self-test page. A CMPrinterDiscover runs the search; its callbacks post
 * to the UI thread, which alone changes portInfoList and the search controls. A search starts on
 * its own at resume when none is running and the list is empty, and any search stops on pause.
 * Buzz and Test run on short-lived worker threads that keep their row button disabled until they
 * finish.
 */
package com.bratatix.printgenius;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.autoreplyprint.AutoReplyPrint;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscover;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo;
import com.lvrenyang.io.Proto;
import com.lvrenyang.io.UDPPrinting;
import com.sun.jna.Pointer;

import java.util.ArrayList;
import java.util.List;

public class SetIPWithLANActivity extends AppCompatActivity implements View.OnClickListener, NETPortInfoListAdapter.OnClickListener {

    private static final String TAG = "SetIPWithLAN";
    /**
     * Kept so that worker threads can post back through runOnUiThread.
     */
    private Activity activity;

    private ImageButton buttonReturn;
    private LinearLayout layoutSearchPrinter;
    private Button btnSearchPrinter;
    private Button btnStopSearch;
    private ProgressBar progressBarSearchStatus;
    private ListView listViewPortInfo;

    /**
     * The same list object the adapter reads; it is cleared and filled only on the UI thread.
     */
    private List<CMPrinterDiscoveredPortInfo> portInfoList = new ArrayList<>();
    private NETPortInfoListAdapter portInfoListAdapter;
    private CMPrinterDiscover printerDiscover;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_ip_with_lan_activity_layout);
        activity = this;

        buttonReturn = findViewById(R.id.buttonReturn);
        buttonReturn.setOnClickListener(this);
        layoutSearchPrinter = findViewById(R.id.layoutSearchPrinter);
        btnSearchPrinter = findViewById(R.id.btnSearchPrinter);
        btnStopSearch = findViewById(R.id.btnStopSearch);
        progressBarSearchStatus = findViewById(R.id.progressBarSearchStatus);
        listViewPortInfo = findViewById(R.id.listViewPortInfo);

        portInfoListAdapter = new NETPortInfoListAdapter(this, portInfoList, this);
        listViewPortInfo.setAdapter(portInfoListAdapter);

        btnSearchPrinter.setOnClickListener(this);
        btnStopSearch.setOnClickListener(this);

        // Created here, before onResume checks isDiscovering on it.
        printerDiscover = new CMPrinterDiscover();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A non-empty list means earlier results exist, so coming back keeps them instead of
        // starting over.
        if(!printerDiscover.isDiscovering() && portInfoList.isEmpty()) {
            startSearchPrinter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Any running search ends whenever the screen leaves the foreground.
        stopSearchPrinter();
    }

    @Override
    public void onClick(View view) {
        if (view ==  buttonReturn) {
            finish();
        }
        else if (view == btnSearchPrinter) {
            startSearchPrinter();
        }
        else if (view == btnStopSearch) {
            stopSearchPrinter();
        }
    }

    private void startSearchPrinter() {
        // A second start while a search runs is ignored, which also keeps the list from being
        // cleared mid-search.
        if(printerDiscover.isDiscovering()) return;

        // Listeners are set anew on every start, before startDiscover is called.
        printerDiscover.setOnPrinterDiscoveredListener(new CMPrinterDiscover.OnPrinterDiscoveredListener() {
            @Override
            public void onPrinterDiscovered(final CMPrinterDiscoveredPortInfo portInfo) {
                SetIPWithLANActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only ports of type net are kept, and indexOfPort returning -1 means the
                        // port is not listed yet, so each printer appears once.
                        if (portInfo.port_type.compareTo("net") == 0) {
                            int index = CMPrinterDiscoveredPortInfo.indexOfPort(portInfoList, portInfo);
                            if (index == -1) {
                                portInfoList.add(portInfo);
                                portInfoListAdapter.notifyDataSetChanged();
                            }
                        }
                    }
                });
            }
        });

        printerDiscover.setOnPrinterDiscoverThreadListener(new CMPrinterDiscover.OnPrinterDiscoverThreadListener() {
            @Override
            public void onPrinterDiscoverThreadStarted() {
                SetIPWithLANActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // While searching, only the Stop button and the progress bar show; the
                        // finished callback swaps them back.
                        btnSearchPrinter.setVisibility(View.GONE);
                        btnStopSearch.setVisibility(View.VISIBLE);
                        progressBarSearchStatus.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onPrinterDiscoverThreadFinished() {
                SetIPWithLANActivity.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSearchPrinter.setVisibility(View.VISIBLE);
                        btnStopSearch.setVisibility(View.GONE);
                        progressBarSearchStatus.setVisibility(View.GONE);
                    }
                });
            }
        });

        // Old results are cleared before a new search, so the list shows only this run's printers.
        portInfoList.clear();
        portInfoListAdapter.notifyDataSetChanged();

        printerDiscover.startDiscover();
    }

    private void stopSearchPrinter() {
        printerDiscover.stopDiscover();
    }

    @Override
    public void onConfigButtonClicked(Button button, CMPrinterDiscoveredPortInfo portInfo) {
        // The dialog itself ignores entries that are not network ports.
        SetIPDialogUtils.showSetIPDialog(this, portInfo);
    }

    @Override
    public void onBuzzButtonClicked(final Button clickedButton, final CMPrinterDiscoveredPortInfo portInfo) {
        // Disabled until the worker posts back, so one row cannot buzz twice at once.
        clickedButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo netPortInfo = (CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo)portInfo;
                UDPPrinting udpPrinting = new UDPPrinting();
                Proto proto = new Proto();
                proto.Set(udpPrinting);
                boolean b = udpPrinting.Open(netPortInfo.local_ip, 0, "255.255.255.255", 5100);
                if(b) {
                    udpPrinting.SetBroadcast(true);
                    udpPrinting.SetReuseAddress(true);
                    final byte[] buf = {0x01};
                    proto.SendPackage(0x1F, IPStringUtils.IPStringToInt(netPortInfo.discovered_ip), buf, 0, 1, 3);

                    udpPrinting.Close();
                }

                // The button is re-enabled whether or not the send happened.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickedButton.setEnabled(true);
                    }
                });
            }
        }).start();
    }

    @Override
    public void onTestButtonClicked(final Button clickedButton, final CMPrinterDiscoveredPortInfo portInfo) {
        clickedButton.setEnabled(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo netPortInfo = (CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo)portInfo;
                // Opens TCP from local_ip to the printer's IP on port 9100; the port is printed to
                // and closed only if it opened.
                Pointer p = AutoReplyPrint.INSTANCE.CP_Port_OpenTcp(netPortInfo.local_ip, netPortInfo.discovered_ip, (short)9100, 5000, 0);
                if(AutoReplyPrint.INSTANCE.CP_Port_IsOpened(p)) {
                    AutoReplyPrint.INSTANCE.CP_Pos_PrintSelfTestPage(p);
                    AutoReplyPrint.INSTANCE.CP_Port_Close(p);
                }

                // Re-enabled on the UI thread after the attempt, whether it succeeded or not.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        clickedButton.setEnabled(true);
                    }
                });
            }
        }).start();
    }
}
