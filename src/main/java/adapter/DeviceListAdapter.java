/*
 * Lists printer devices in the platform's two-line list item, with the name on top and the address
 * below.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import model.PrinterDevice;

/**
 * 蓝牙设备列表项: 名称与地址
 */
public class DeviceListAdapter extends BaseAdapter {
    private final Context context;
    /**
     * setData swaps this list without redrawing, so the caller calls notifyDataSetChanged after
     * it.
     */
    private ArrayList<PrinterDevice> list;

    public DeviceListAdapter(Context context, ArrayList<PrinterDevice> list) {
        this.context = context;
        this.list = list;
    }

    public void setData(ArrayList<PrinterDevice> list) {
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row already holds the text1 and text2 views, so a row is inflated only when
        // convertView is null.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(android.R.layout.simple_list_item_2, parent, false);
        }
        // Fields are read directly, and a null name or address shows as an empty line.
        PrinterDevice device = list.get(position);
        ((TextView) convertView.findViewById(android.R.id.text1)).setText(device.name);
        ((TextView) convertView.findViewById(android.R.id.text2)).setText(device.address);
        return convertView;
    }
}
