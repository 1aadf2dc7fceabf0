/*
 * Feeds a list widget one two-line row per Wi-Fi scan result: the SSID on top, and below it a
 * label saying the network uses WEP or is open. The list is kept by reference, so changes to it
 * appear after the adapter is told its data changed.
 */
package unnamed;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import tr.com.pelvedor.mobilesecurity.R;

/**
 * Rows of the insecure Wi-Fi networks nearby: name and why it is insecure.
 */
public class ScanResultAdapter extends BaseAdapter {
    private final Context context;
    private final List<ScanResult> results;

    public ScanResultAdapter(Context context, List<ScanResult> results) {
        this.context = context;
        this.results = results;
    }

    @Override
    public int getCount() { return results.size(); }

    @Override
    public Object getItem(int position) { return results.get(position); }

    @Override
    public long getItemId(int position) { return position; }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reuses a recycled row when one is offered and otherwise inflates the platform's two-line
        // item layout, so text1 and text2 are always present.
        View row = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        ScanResult result = results.get(position);
        ((TextView) row.findViewById(android.R.id.text1)).setText(result.SSID);
        // Only the WEP marker is tested. Capabilities such as "[WEP][ESS]" get the WEP label,
        // while "[ESS]" or null get the open label, so every listed result shows one of the two.
        boolean wep = result.capabilities != null && result.capabilities.contains("WEP");
        ((TextView) row.findViewById(android.R.id.text2)).setText(wep ? R.string.wifi_security_wep : R.string.wifi_security_open);
        return row;
    }
}
