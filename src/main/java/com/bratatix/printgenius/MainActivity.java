/*
 * Shows the start screen: a title with the app name and version, and three tappable rows that open
 * SetWiFiWithAirkissActivity, SetWiFiWithBluetoothActivity or SetIPWithLANActivity. All three rows
 * share this activity as their click listener, and onClick tells them apart by view identity.
 */
package com.bratatix.printgenius;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity implements View.OnClickListener {

    private static final String TAG = "MainActivity";

    private TextView textViewTitle;
    private LinearLayout linearLayoutSetWiFiWithAirkiss;
    private LinearLayout linearLayoutSetWiFiWithBluetooth;
    private LinearLayout linearLayoutSetIPWithLAN;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_activity_layout);

        textViewTitle = findViewById(R.id.textViewTitle);
        linearLayoutSetWiFiWithAirkiss = findViewById(R.id.linearLayoutSetWiFiWithAirkiss);
        linearLayoutSetWiFiWithBluetooth = findViewById(R.id.linearLayoutSetWiFiWithBluetooth);
        linearLayoutSetIPWithLAN = findViewById(R.id.linearLayoutSetIPWithLAN);

        try {
            // The title is the app name, a hyphen, then versionName from the installed package
            // info.
            textViewTitle.setText(getResources().getString(R.string.app_name) + "-" + getPackageManager().getPackageInfo(getPackageName(),0).versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        linearLayoutSetWiFiWithAirkiss.setOnClickListener(this);
        linearLayoutSetWiFiWithBluetooth.setOnClickListener(this);
        linearLayoutSetIPWithLAN.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Compares references against the stored rows, so a click from any other view starts
        // nothing.
        if(view == linearLayoutSetWiFiWithAirkiss) {
            Intent intent = new Intent(this, SetWiFiWithAirkissActivity.class);
            this.startActivity(intent);
        }
        else if(view == linearLayoutSetWiFiWithBluetooth) {
            Intent intent = new Intent(this, SetWiFiWithBluetoothActivity.class);
            this.startActivity(intent);
        }
        else if(view == linearLayoutSetIPWithLAN) {
            Intent intent = new Intent(this, SetIPWithLANActivity.class);
            this.startActivity(intent);
        }
    }
}
