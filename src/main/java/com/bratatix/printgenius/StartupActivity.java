/*
 * Entry screen that tries to turn on Bluetooth and Wi-Fi and warns when no location provider is
 * on. It then moves to MainActivity once the checked runtime permissions are held. If they are
 * missing, it requests them and decides again in onRequestPermissionsResult, closing itself when
 * they are still not all granted. Incoming intents are only logged.
 */
package com.bratatix.printgenius;

import android.Manifest;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.LocationManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

public class StartupActivity extends AppCompatActivity {
    private static final String TAG = "StartupActivity";
    private static final int RequestCode_RequestAllPermissions = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());

        enableBluetooth();
        enableWiFi();
        enableLocation();

        if(hasAllPermissions()) {
            onPermissionGranted();
        }
        else {
            requestAllPermissions();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // setIntent makes getIntent return the new intent rather than the one that started the
        // activity.
        setIntent(intent);

        handleIntent(getIntent());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == RequestCode_RequestAllPermissions) {
            // grantResults is not read. The permissions are checked again instead, so only the
            // three checked ones decide the outcome.
            if(hasAllPermissions()) {
                onPermissionGranted();
            }
            else {
                onPermissionDenied();
            }
        }
    }

    private boolean hasAllPermissions()
    {
        // These default to true, so below API 23 the check passes without asking. Only fine
        // location, camera and write storage are checked, although requestAllPermissions also asks
        // for coarse location and read storage.
        boolean hasLocationPermission = true;
        boolean hasCameraPermission = true;
        boolean hasWriteStoragePermission = true;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hasLocationPermission = (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED);
            hasCameraPermission = (checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
            hasWriteStoragePermission = (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED);
        }
        return hasLocationPermission && hasCameraPermission && hasWriteStoragePermission;
    }

    private void requestAllPermissions()
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            requestPermissions(new String[]{
                            Manifest.permission.ACCESS_FINE_LOCATION,
                            Manifest.permission.ACCESS_COARSE_LOCATION,
                            Manifest.permission.CAMERA,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE,
                            Manifest.permission.READ_EXTERNAL_STORAGE
                    },
                    RequestCode_RequestAllPermissions);
        }
    }

    private void onPermissionGranted() {
        Log.i(TAG, "onPermissionGranted");
        Intent intent =new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing removes this screen from the back stack, so Back from MainActivity does not
        // return here.
        finish();
    }

    private void onPermissionDenied() {
        Log.i(TAG, "onPermissionDenied");
        finish();
    }
    
    private void enableBluetooth()
    {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        // A null adapter means the device has no Bluetooth, and this step is skipped. The toast
        // appears only when enable() returns false.
        if(bluetoothAdapter != null) {
            if (!bluetoothAdapter.isEnabled()) {
                if (!bluetoothAdapter.enable()) {
                    String strEnableBluetooth = "Please enable bluetooth adapter";
                    Toast.makeText(this, strEnableBluetooth, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void enableWiFi()
    {
        WifiManager wifiManager = (WifiManager) getApplicationContext().getSystemService(WIFI_SERVICE);
        if(wifiManager != null) {
            if (!wifiManager.isWifiEnabled()) {
                if (!wifiManager.setWifiEnabled(true)) {
                    String StringHintEnableWiFi = "Please enable wifi";
                    Toast.makeText(this, StringHintEnableWiFi, Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    private void enableLocation() {
        LocationManager location = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
        if(location != null) {
            boolean gps = location.isProviderEnabled(LocationManager.GPS_PROVIDER);
            boolean network = location.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            // This only warns. Startup continues even with both providers off, which the message
            // says stops BLE printer search.
            if (!gps && !network) {
                Toast.makeText(this, "Please enable location else will not search ble printer", Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    private void handleIntent(Intent intent)
    {
    	if(intent == null)
    	{
    		return;
    	}
    	Log.i(TAG, "action: " + intent.getAction() + " type: " + intent.getType());
    }
}
