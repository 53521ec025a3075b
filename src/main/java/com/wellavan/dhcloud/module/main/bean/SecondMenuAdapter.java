/*
 * Supplies MenuInfo rows to an Android adapter view, one row per entry in the adapter's own list.
 * getView inflates item_view for a new row, or reuses a recycled row through its ViewHolder tag.
 * It then sets the row's icon through ImageLoader, with the menu_default drawable as placeholder,
 * and its name text. The constructor and setDataList both fill the list by copying entries, so
 * later changes to the caller's list do not reach the adapter.
 */
package com.wellavan.dhcloud.module.main.bean;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import app.image.ImageLoader;

import java.util.ArrayList;

public class SecondMenuAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Created once and never reassigned; setDataList only clears and refills it, so getCount,
     * getItem and getView always read this one instance.
     */
    private ArrayList<MenuInfo> dataList = new ArrayList<>();

    private Handler handler;

    private int maxCount;

    public SecondMenuAdapter(Context context, ArrayList<MenuInfo> dataList) {
        this.mContext = context;
        this.setDataList(dataList);
    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so the same MenuInfo gets a different id once the list is
        // refilled in another order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A row is inflated and its child views looked up only when no view is recycled; a
        // recycled convertView carries its ViewHolder in the tag, which skips findViewById on
        // every bind.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view, parent, false);
            holder.iconIv = (ImageView) convertView.findViewById(R.id.im_item_icon);
            holder.nameTv = (TextView) convertView.findViewById(R.id.tv_item_name);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        MenuInfo menuInfo = dataList.get(position);

        // Load the menu icon, showing the default drawable until it arrives
        ImageLoader.with(mContext).load(
                menuInfo.getIcon()).placeholder(ContextCompat.getDrawable(mContext, R.drawable.menu_default)).
                into(holder.iconIv
                );

        holder.nameTv.setText(menuInfo.getName());

        return convertView;
    }

    /**
     * Clearing before addAll makes this a full replacement rather than an append; a null argument
     * makes addAll throw, leaving the list already empty.
     */
    public void setDataList(ArrayList<MenuInfo> dataList) {
        this.dataList.clear();
        this.dataList.addAll(dataList);
    }


    public final class ViewHolder {
        private ImageView iconIv;
        private TextView nameTv;
    }
}
