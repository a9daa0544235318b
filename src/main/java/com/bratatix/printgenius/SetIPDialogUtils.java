/*
 * Builds a modal dialog for one discovered network printer, where the user edits its name and
 * chooses DHCP or fixed IP settings. Pressing Set reads the fields on the UI thread, then a worker
 * thread sends three UDP broadcasts addressed by the printer's MAC: the name, the IP settings,
 * then a confirmation, each only if the step before it succeeded. The result comes back to the UI
 * thread as a toast, and the dialog stays open until Close is pressed.
 */
package com.bratatix.printgenius;

import android.app.Activity;
import android.app.AlertDialog;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Toast;

import com.bratatix.autoreplyprint.NZUDPBroadcast;
import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo;

public class SetIPDialogUtils {

    private static final String TAG = "SetIPDialogUtils";

    public static void showSetIPDialog(final Activity activity, final CMPrinterDiscoveredPortInfo portInfo) {
        // Entries that are not network ports are ignored without any feedback.
        if(!CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo.class.isInstance(portInfo)) return;
        final CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo netPortInfo = (CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo)portInfo;

        View view = activity.getLayoutInflater().inflate(R.layout.set_ip_dialog_layout, null);

        final EditText editTextNetName = view.findViewById(R.id.editTextNetName);
        final RadioButton radioButtonIPSettingsDHCP = view.findViewById(R.id.radioButtonIPSettingsDHCP);
        final RadioButton radioButtonIPSettingsFixed = view.findViewById(R.id.radioButtonIPSettingsFIXED);
        final LinearLayout linearLayoutIPParameters = view.findViewById(R.id.linearLayoutIPParameters);
        final EditText editTextIPAddress = view.findViewById(R.id.editTextIPAddress);
        final EditText editTextSubnetMask = view.findViewById(R.id.editTextSubnetMask);
        final EditText editTextDefaultGateway = view.findViewById(R.id.editTextDefaultGateway);
        final Button buttonSet = view.findViewById(R.id.buttonSet);
        final Button buttonClose = view.findViewById(R.id.buttonClose);

        // Back presses and outside taps cannot dismiss it, so Close is the only way out.
        final AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(netPortInfo.discovered_mac)//标题
                .setCancelable(false)
                .setView(view)
                .create();

        // A trailing -W is dropped before editing, e.g. Printer-W becomes Printer; the name that
        // gets sent is whatever the field holds.
        if(netPortInfo.discovered_name.endsWith("-W")) {
            editTextNetName.setText(netPortInfo.discovered_name.substring(0, netPortInfo.discovered_name.length()-2));
        }
        else {
            editTextNetName.setText(netPortInfo.discovered_name);
        }

        editTextIPAddress.setText(netPortInfo.discovered_ip);
        // These are fixed defaults, not values read from the printer; only the IP comes from
        // discovery.
        editTextSubnetMask.setText("255.255.255.0");
        editTextDefaultGateway.setText("192.168.1.1");

        // The two radio buttons show or hide the fixed IP fields; their values are still sent when
        // DHCP is chosen.
        radioButtonIPSettingsDHCP.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutIPParameters.setVisibility(View.GONE);
            }
        });
        radioButtonIPSettingsFixed.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                linearLayoutIPParameters.setVisibility(View.VISIBLE);
            }
        });
        buttonSet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Field values are copied here because the worker thread below must not touch the
                // views.
                final String name = editTextNetName.getText().toString();
                final boolean dhcp = radioButtonIPSettingsDHCP.isChecked();
                final String ip = editTextIPAddress.getText().toString();
                final String netmask = editTextSubnetMask.getText().toString();
                final String gateway = editTextDefaultGateway.getText().toString();

                // Both buttons stay disabled until the worker finishes, which blocks a second run
                // and closing during configuration.
                buttonSet.setEnabled(false);
                buttonClose.setEnabled(false);

                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        final int timeout_ms = 1000;
                        // Every call gets 1000 and ten times that, 10000, as its last two
                        // arguments.
                        final int max_rtys = 10;

                        Log.i(TAG, "Configure...");

                        boolean succ = NZUDPBroadcast.INSTANCE.CP_UDPBroadcast_ConfigName(
                                netPortInfo.local_ip,
                                (short)0,
                                "255.255.255.255",
                                (short)3289,
                                netPortInfo.discovered_mac,
                                name,
                                timeout_ms,
                                max_rtys * timeout_ms
                        );
                        Log.i(TAG, "ConfigName "+succ);
                        // A failed step skips the rest, so if setting the name fails, no IP
                        // settings are sent.
                        if(succ) {
                            // The DHCP choice goes out as 1 and fixed as 0, alongside the three
                            // address strings.
                            succ = NZUDPBroadcast.INSTANCE.CP_UDPBroadcast_ConfigIP(
                                    netPortInfo.local_ip,
                                    (short)0,
                                    "255.255.255.255",
                                    (short)3289,
                                    netPortInfo.discovered_mac,
                                    (dhcp?1:0),
                                    ip, netmask, gateway,
                                    timeout_ms,
                                    max_rtys * timeout_ms
                            );
                            Log.i(TAG, "ConfigIP "+succ);
                        }

                        if(succ) {
                            // The confirmation is sent only after both the name and the IP
                            // settings were accepted.
                            succ = NZUDPBroadcast.INSTANCE.CP_UDPBroadcast_ConfirmConfiguration(
                                    netPortInfo.local_ip,
                                    (short)0,
                                    "255.255.255.255",
                                    (short)3289,
                                    netPortInfo.discovered_mac,
                                    timeout_ms,
                                    max_rtys * timeout_ms
                            );
                            Log.i(TAG, "ConfirmConfiguration "+succ);
                        }

                        // Copied into a final local so the UI-thread Runnable can capture it.
                        final boolean final_succ = succ;

                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // The buttons come back whatever the outcome; success and failure
                                // each show their own toast.
                                buttonSet.setEnabled(true);
                                buttonClose.setEnabled(true);
                                Toast.makeText(activity, (final_succ ? R.string.set_ip_dialog_SetSuccess : R.string.set_ip_dialog_SetFailed), Toast.LENGTH_SHORT).show();
                            }
                        });
                    }
                }).start();
            }
        });


        buttonClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        // Starts in DHCP mode: performClick checks the radio button and runs its listener, which
        // hides the fixed IP fields.
        radioButtonIPSettingsDHCP.performClick();

        dialog.show();
    }
}
