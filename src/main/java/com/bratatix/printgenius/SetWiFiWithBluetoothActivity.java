/*
 * Lets the user find a printer by discovery, connect to it, and then write a Wi-Fi SSID and
 * password to it over that connection through Setting. Three layouts stand for searching,
 * connecting and connected, and refreshUI shows one of them based on the shared static
 * CMPrinterConnector. Discovery callbacks fill portInfoList, which backs the list adapter. Tapping
 * an entry stops discovery and starts a connect, and the connector's status event then calls
 * refreshUI on the UI thread. onResume may start a search automatically and onPause stops it.
 */
package com.bratatix.printgenius;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.autoreplyprint.cmprint.CMPrintCommon;
import com.bratatix.autoreplyprint.cmprint.CMPrinterConnectPortInfo;
import com.bratatix.autoreplyprint.cmprint.CMPrinterConnector;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscover;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo;

import java.util.ArrayList;
import java.util.List;

public class SetWiFiWithBluetoothActivity extends AppCompatActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener{

    private Activity activity;
    private ImageButton buttonReturn;

    private LinearLayout layoutSearchPrinter;
    private Button btnSearchPrinter;
    private Button btnStopSearch;
    private ProgressBar progressBarSearchStatus;
    private ListView listViewPortInfo;
    /**
     * Backs portInfoListAdapter directly, so each change must be followed by notifyDataSetChanged.
     * Discovery callbacks only modify it inside runOnUiThread.
     */
    private List<CMPrinterDiscoveredPortInfo> portInfoList = new ArrayList<CMPrinterDiscoveredPortInfo>();
    private PortInfoListAdapter portInfoListAdapter;

    /**
     * Static, so one connector and its connection outlive any single instance of this activity. A
     * reopened screen sees an existing connection, and refreshUI shows it.
     */
    private static final CMPrinterConnector printerConnector = new CMPrinterConnector();

    private CMPrinterDiscover printerDiscover;

    private LinearLayout layoutConnectingPrinter;
    private TextView tvConnectingPortName;
    private TextView tvConnectingPortAddress;

    private LinearLayout layoutConnectedPrinter;
    private TextView tvConnectedPortName;
    private TextView tvConnectedPortAddress;
    private Button btnDisconnect;
    private Button btnPrintSelfTestPage;
    private Button btnQueryPrinterRTStatus;

    private EditText editTextSSID;
    private EditText editTextPassword;
    private Button buttonSetWiFi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.set_wifi_with_bluetooth_activity_layout);

        activity = this;

        buttonReturn = findViewById(R.id.buttonReturn);
        buttonReturn.setOnClickListener(this);

        layoutSearchPrinter = findViewById(R.id.layoutSearchPrinter);
        btnSearchPrinter = findViewById(R.id.btnSearchPrinter);
        btnStopSearch = findViewById(R.id.btnStopSearch);
        progressBarSearchStatus = findViewById(R.id.progressBarSearchStatus);
        listViewPortInfo = findViewById(R.id.listViewPortInfo);
        portInfoListAdapter = new PortInfoListAdapter(this, portInfoList);
        listViewPortInfo.setAdapter(portInfoListAdapter);

        btnSearchPrinter.setOnClickListener(this);
        btnStopSearch.setOnClickListener(this);
        listViewPortInfo.setOnItemClickListener(this);

        printerDiscover = new CMPrinterDiscover();

        layoutConnectingPrinter = findViewById(R.id.layoutConnectingPrinter);
        tvConnectingPortName = findViewById(R.id.tvConnectingPortName);
        tvConnectingPortAddress = findViewById(R.id.tvConnectingPortAddress);

        layoutConnectedPrinter = findViewById(R.id.layoutConnectedPrinter);
        tvConnectedPortName = findViewById(R.id.tvConnectedPortName);
        tvConnectedPortAddress = findViewById(R.id.tvConnectedPortAddress);
        btnDisconnect = findViewById(R.id.btnDisconnect);
        btnPrintSelfTestPage = findViewById(R.id.btnPrintSelfTestPage);
        btnQueryPrinterRTStatus = findViewById(R.id.btnQueryPrinterRTStatus);
        editTextSSID = findViewById(R.id.editTextSSID);
        editTextPassword = findViewById(R.id.editTextPassword);
        buttonSetWiFi = findViewById(R.id.buttonSetWiFi);

        btnDisconnect.setOnClickListener(this);
        btnPrintSelfTestPage.setOnClickListener(this);
        btnQueryPrinterRTStatus.setOnClickListener(this);
        buttonSetWiFi.setOnClickListener(this);

        //try get current wifi ssid
        try {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            String currentWifiSSID = wifiInfo.getSSID().replace("\"", "");
            editTextSSID.setText(currentWifiSSID);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        // Paired with the unregister in onDestroy. Without that call, the static connector would
        // keep referring to this activity's listener after the activity is gone.
        printerConnector.registerConnectionStatusChangedEvent(m_connectionStatusChangedEvent);
    }

    @Override
    public void onDestroy() {
        printerConnector.unregisterConnectionStatusChangedEvent(m_connectionStatusChangedEvent);
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Redrawn here as well as from the status event, since the connection may have changed
        // while the screen was paused.
        refreshUI();

        // Auto-search runs only when no connection is in progress or established, no discovery is
        // running, and the list is empty. Returning to the screen therefore keeps earlier results
        // instead of clearing them.
        if(!printerConnector.isCurrentConnectingPrinter() &&
                !printerConnector.isCurrentConnectedPrinter()) {
            if (printerDiscover.isDiscovering()) {
                return;
            }

            if (!portInfoList.isEmpty()) {
                return;
            }

            startSearchPrinter();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Discovery stops whenever the screen leaves the foreground. onResume restarts it only if
        // the list is still empty.
        stopSearchPrinter();
    }

    @Override
    public void onClick(View v) {
        if(v == buttonReturn) {
            finish();
        }
        else if(v == btnSearchPrinter) {
            startSearchPrinter();
        }
        else if(v == btnStopSearch) {
            stopSearchPrinter();
        }
        else if(v == btnDisconnect) {
            printerConnector.disconnectCurrentPrinter();
        }
        else if(v == btnPrintSelfTestPage) {
            CMPrintCommon.printSelfTestPage(printerConnector);
        }
        else if(v == btnQueryPrinterRTStatus) {
            // The returned status is turned into text by concatenating it with an empty string,
            // and shown as is.
            Toast.makeText(this, ""+CMPrintCommon.queryPrinterRTStatus(printerConnector), Toast.LENGTH_SHORT).show();
        }
        else if(v == buttonSetWiFi)
        {
            final String ssid = editTextSSID.getText().toString();
            final String password = editTextPassword.getText().toString();
            if(ssid.isEmpty())
            {
                Toast.makeText(this, R.string.set_wifi_with_airkiss_activity_InvalidParametersSSIDCanNotBeEmpty,Toast.LENGTH_SHORT).show();
                return;
            }

            // Runs synchronously on the UI thread and uses the connector's current handle without
            // checking the connection state here. Setting returns false on a short write or any
            // exception, which shows the failure toast.
            boolean result = Setting.Setting_Wifi_SsidAndPassword(printerConnector.getCurrentPrinterHandle(),ssid,password);
            if(result)
            {
                Toast.makeText(activity,R.string.set_wifi_with_airkiss_activity_SetWiFiSuccess,Toast.LENGTH_SHORT).show();
            }
            else
            {
                Toast.makeText(activity,R.string.set_wifi_with_airkiss_activity_SetWiFiFailed,Toast.LENGTH_SHORT).show();
            }
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Discovery is stopped before connecting. The layouts change when the status event calls
        // refreshUI.
        stopSearchPrinter();
        CMPrinterConnectPortInfo connect_port_info = CMPrinterConnectPortInfo.defaultPort(portInfoList.get(position));
        printerConnector.connectPrinterAsync(connect_port_info);
    }

    private void startSearchPrinter() {
        // A second start while discovering is ignored, so the list is not cleared mid-search.
        if(printerDiscover.isDiscovering())
        {
            return;
        }

        printerDiscover.setOnPrinterDiscoveredListener(new CMPrinterDiscover.OnPrinterDiscoveredListener() {
            @Override
            public void onPrinterDiscovered(final CMPrinterDiscoveredPortInfo portInfo) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // An index of -1 means the port is new, so it is appended. For a known
                        // port, only results whose port_type is bt-spp or bt-ble replace the
                        // stored entry; other types keep the first one seen.
                        int index = CMPrinterDiscoveredPortInfo.indexOfPort(portInfoList, portInfo);
                        if(index == -1)
                        {
                            portInfoList.add(portInfo);
                        }
                        else
                        {
                            if(portInfo.port_type.compareTo("bt-spp") == 0 || portInfo.port_type.compareTo("bt-ble") == 0) {
                                //bluetooth discover info replaces the existing entry
                                portInfoList.set(index, portInfo);
                            }
                        }
                        portInfoListAdapter.notifyDataSetChanged();
                    }
                });
            }
        });
        printerDiscover.setOnPrinterDiscoverThreadListener(new CMPrinterDiscover.OnPrinterDiscoverThreadListener() {
            @Override
            public void onPrinterDiscoverThreadStarted() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSearchPrinter.setVisibility(View.GONE);
                        btnStopSearch.setVisibility(View.VISIBLE);
                        progressBarSearchStatus.setVisibility(View.VISIBLE);
                    }
                });
            }

            @Override
            public void onPrinterDiscoverThreadFinished() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        btnSearchPrinter.setVisibility(View.VISIBLE);
                        btnStopSearch.setVisibility(View.GONE);
                        progressBarSearchStatus.setVisibility(View.GONE);
                    }
                });
            }
        });
        // Both listeners are set before discovery starts, and the list is emptied so each search
        // begins with no results.
        portInfoList.clear();
        portInfoListAdapter.notifyDataSetChanged();
        printerDiscover.startDiscover();
    }

    private void stopSearchPrinter() {
        printerDiscover.stopDiscover();
    }

    private void refreshUI() {
        // Connecting is checked first, so it wins if both flags are set. Each branch shows one
        // layout and hides the other two. Port name and address come from the connector's current
        // port info.
        if(printerConnector.isCurrentConnectingPrinter()) {
            layoutConnectingPrinter.setVisibility(View.VISIBLE);
            layoutSearchPrinter.setVisibility(View.GONE);
            layoutConnectedPrinter.setVisibility(View.GONE);
            tvConnectingPortName.setText(printerConnector.getCurrentPortInfo().port_name);
            tvConnectingPortAddress.setText(printerConnector.getCurrentPortInfo().port_address);
        }
        else if(printerConnector.isCurrentConnectedPrinter()) {
            layoutConnectedPrinter.setVisibility(View.VISIBLE);
            layoutConnectingPrinter.setVisibility(View.GONE);
            layoutSearchPrinter.setVisibility(View.GONE);
            tvConnectedPortName.setText(printerConnector.getCurrentPortInfo().port_name);
            tvConnectedPortAddress.setText(printerConnector.getCurrentPortInfo().port_address);
        }
        else {
            layoutSearchPrinter.setVisibility(View.VISIBLE);
            layoutConnectingPrinter.setVisibility(View.GONE);
            layoutConnectedPrinter.setVisibility(View.GONE);
        }
    }

    /**
     * Initialized with the instance, before onCreate registers it. The callback posts refreshUI
     * through runOnUiThread, so the views are only touched on the main thread.
     */
    private CMPrinterConnector.ConnectionStatusChangedInterface m_connectionStatusChangedEvent = new CMPrinterConnector.ConnectionStatusChangedInterface() {
        public void onConnectionStatusChanged()
        {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    refreshUI();
                }
            });
        }
    };

    private static final String TAG = "SetWiFiWithBluetooth";
}
