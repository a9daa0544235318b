/*
 * Adapts a list of discovered ports of any kind to rows that show only the port name and port
 * address; these rows have no buttons.
 */
package com.bratatix.printgenius;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.bratatix.autoreplyprint.cmprint.CMPrinterDiscoveredPortInfo;

import java.util.List;

public class PortInfoListAdapter extends BaseAdapter {
    private Context context;
    private List<CMPrinterDiscoveredPortInfo> portInfoList;
    public PortInfoListAdapter(Context context, List<CMPrinterDiscoveredPortInfo> portInfoList) {
        this.context = context;
        this.portInfoList = portInfoList;
    }

    @Override
    public int getCount() {
        // A null list is shown as empty.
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
        // A recycled row is reused and both text fields are overwritten, so no old text remains;
        // only a row's first use inflates the layout.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.port_info_list_item, null);
        }
        if (convertView != null) {
            final TextView tvPortName = convertView.findViewById(R.id.tvPortName);
            final TextView tvPortAddress = convertView.findViewById(R.id.tvPortAddress);
            // A null name or address appears as the text null.
            tvPortName.setText(""+portInfoList.get(position).port_name);
            tvPortAddress.setText(""+portInfoList.get(position).port_address);
        }

        return convertView;
    }
}
