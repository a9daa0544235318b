/*
 * Feeds a ListView with discovered printer ports, showing name, IP and MAC for network entries,
 * with three action buttons on each row. Each button click goes to the OnClickListener given at
 * construction, together with the button and its row's port entry, so the owner decides what
 * Config, Buzz and Test do. The constructor keeps the caller's list object itself, so the owner
 * changes that list and calls notifyDataSetChanged to refresh the rows.
 */
package com.bratatix.printgenius;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo;

import java.util.List;

public class NETPortInfoListAdapter extends BaseAdapter {
    private Context context;
    private List<CMPrinterDiscoveredPortInfo> portInfoList;
    /**
     * May be null; the button handlers then do nothing.
     */
    private OnClickListener listener;

    public NETPortInfoListAdapter(Context context, List<CMPrinterDiscoveredPortInfo> portInfoList, OnClickListener listener) {
        this.context = context;
        this.portInfoList = portInfoList;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // A null list counts as empty rather than failing.
        return portInfoList == null ? 0 : portInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return portInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so each row gets
        // its own handlers bound to its own entry.
        View itemView = LayoutInflater.from(this.context).inflate(R.layout.net_port_info_list_item, null);

        if(itemView != null) {
            final TextView tvPrinterNETName = itemView.findViewById(R.id.tvPrinterNETName);
            final TextView tvPrinterIPAddress = itemView.findViewById(R.id.tvPrinterIPAddress);
            final TextView tvPrinterMACAddress = itemView.findViewById(R.id.tvPrinterMACAddress);
            // Entries that are not network ports get blank text but still get working buttons.
            if (CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo.class.isInstance(portInfoList.get(position))) {
                CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo netportInfo = (CMPrinterDiscoveredPortInfo.CMPrinterDiscoveredNetPortInfo) portInfoList.get(position);
                // Concatenating with an empty string shows a null field as the text null.
                tvPrinterNETName.setText("" + netportInfo.discovered_name);
                tvPrinterIPAddress.setText("" + netportInfo.discovered_ip);
                tvPrinterMACAddress.setText("" + netportInfo.discovered_mac);
            } else {
                tvPrinterNETName.setText("");
                tvPrinterIPAddress.setText("");
                tvPrinterMACAddress.setText("");
            }

            final CMPrinterDiscoveredPortInfo portInfo = portInfoList.get(position);

            final Button buttonConfig = itemView.findViewById(R.id.buttonConfig);
            final Button buttonBuzz = itemView.findViewById(R.id.buttonBuzz);
            final Button buttonTest = itemView.findViewById(R.id.buttonTest);
            buttonConfig.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button itself is handed over so the receiver can disable it while its
                    // work runs.
                    if(listener != null) listener.onConfigButtonClicked(buttonConfig, portInfo);
                }
            });
            buttonBuzz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onBuzzButtonClicked(buttonBuzz, portInfo);
                }
            });
            buttonTest.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(listener != null) listener.onTestButtonClicked(buttonTest, portInfo);
                }
            });
        }

        return itemView;
    }

    /**
     * Called on the UI thread from a row's button clicks, with one method per button.
     */
    public interface OnClickListener {
        void onConfigButtonClicked(Button button, CMPrinterDiscoveredPortInfo portInfo);
        void onBuzzButtonClicked(Button button, CMPrinterDiscoveredPortInfo portInfo);
        void onTestButtonClicked(Button button, CMPrinterDiscoveredPortInfo portInfo);
    }
}
