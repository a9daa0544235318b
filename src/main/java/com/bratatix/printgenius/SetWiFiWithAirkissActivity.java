/*
 * Lets the user send Wi-Fi credentials to a printer through the NZAirkiss library. onCreate
 * prefills the SSID field from the phone's current Wi-Fi connection and wires both buttons to
 * onClick. onClick either closes the screen, or checks the SSID and runs CP_Airkiss_ConfigWireless
 * on a new thread. The result is posted back to the UI thread, which re-enables the button and
 * shows a success or failure toast.
 */
package com.bratatix.printgenius;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bratatix.autoreplyprint.NZAirkiss;

public class SetWiFiWithAirkissActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "SetWiFiWithAirkiss";
    private Activity activity;
    private ImageButton buttonReturn;
    private EditText editTextSSID;
    private EditText editTextPassword;
    private Button buttonSetWiFi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_wifi_with_airkiss_activity_layout);
        activity = this;
        buttonReturn = findViewById(R.id.buttonReturn);
        editTextSSID= findViewById(R.id.editTextSSID);
        editTextPassword= findViewById(R.id.editTextPassword);
        buttonSetWiFi = findViewById(R.id.buttonSetWiFi);

        //try get current wifi ssid
        try {
            WifiManager wifiMgr = (WifiManager) getApplicationContext().getSystemService(
                    Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            // getSSID wraps a readable network name in double quotes, so the quotes are stripped
            // before filling the field. Any exception here is caught by the Throwable handler, and
            // the field keeps whatever the layout gave it.
            String currentWifiSSID = wifiInfo.getSSID().replace("\"", "");
            editTextSSID.setText(currentWifiSSID);
        }
        catch (Throwable e)
        {
            e.printStackTrace();
        }

        buttonReturn.setOnClickListener(this);
        buttonSetWiFi.setOnClickListener(this);
    }

    @Override
    public void onDestroy() {
        // Called on every destroy, whether or not a configuration was started from this screen.
        NZAirkiss.INSTANCE.CP_Airkiss_CancelConfig();
        super.onDestroy();
    }

    @Override
    public void onClick(View view) {
        if(view == buttonReturn)
        {
            finish();
        }
        else if(view == buttonSetWiFi)
        {
            final String ssid = editTextSSID.getText().toString();
            final String password = editTextPassword.getText().toString();
            if(ssid.isEmpty())
            {
                Toast.makeText(this,R.string.set_wifi_with_airkiss_activity_InvalidParametersSSIDCanNotBeEmpty,Toast.LENGTH_SHORT).show();
                return;
            }

            // Disabled before the thread starts so a second tap cannot launch a parallel
            // configuration. The worker's UI runnable is the only place it is turned back on.
            buttonSetWiFi.setEnabled(false);
            Toast.makeText(activity,R.string.set_wifi_with_airkiss_activity_SettingWiFiPleaseWait,Toast.LENGTH_SHORT).show();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // This call blocks the worker thread, not the UI thread. 60 * 1000 is passed
                    // as the last argument, and only a return of exactly 1 counts as success.
                    final int result = NZAirkiss.INSTANCE.CP_Airkiss_ConfigWireless(ssid,password,60 * 1000);
                    // Views may only be touched on the main thread, so the button and toast
                    // updates are posted back through runOnUiThread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {
                            buttonSetWiFi.setEnabled(true);
                            if(result == 1)
                            {
                                Toast.makeText(activity,R.string.set_wifi_with_airkiss_activity_SetWiFiSuccess,Toast.LENGTH_SHORT).show();
                            }
                            else
                            {
                                Toast.makeText(activity,R.string.set_wifi_with_airkiss_activity_SetWiFiFailed,Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }).start();
        }
    }
}
