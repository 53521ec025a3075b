/*
 * Holds one menu entry from the server and renders it as a grid cell. The cell shows the entry's
 * name, an icon loaded from its URL with a default drawable, and a badge driven by the public
 * count field. Entries nest through children, and the class is Serializable with a fixed
 * serialVersionUID.
 */
package com.wellavan.dhcloud.module.login.bean;

import app.image.ImageLoader;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.module.main.view.PageGridView.GridItem;

import java.io.Serializable;
import java.util.ArrayList;

public class MenuInfo implements GridItem, Serializable {
    private static final long serialVersionUID = 6934253367663453991L;

    private String id; // 菜单ID
    private String ops;
    private String name; // 菜单名称
    private String icon; // 图标
    private String url; // 菜单处理地址
    private String minver;
    private String maxver; // 当前版本高于此版本时不显示该菜单
    private String va;
    private String locm;

    /**
     * Starts as an empty list, so getChildren returns non-null unless setChildren is given null.
     */
    private ArrayList<MenuInfo> children = new ArrayList<MenuInfo>();

    /**
     * Badge value read by setCount; it is public, so callers assign it directly.
     */
    public int count; // 角标数量

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getOps() {
        return ops;
    }

    public void setOps(String ops) {
        this.ops = ops;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMinver() {
        return minver;
    }

    public void setMinver(String minver) {
        this.minver = minver;
    }

    public String getMaxver() {
        return maxver;
    }

    public void setMaxver(String maxver) {
        this.maxver = maxver;
    }

    public String getVa() {
        return va;
    }

    public void setVa(String va) {
        this.va = va;
    }

    public String getLocm() {
        return locm;
    }

    public void setLocm(String locm) {
        this.locm = locm;
    }

    public ArrayList<MenuInfo> getChildren() {
        return children;
    }

    public void setChildren(ArrayList<MenuInfo> children) {
        this.children = children;
    }

    @Override
    public void setItemView(View itemView) {
    }

    @Override
    public void setIcon(ImageView iconView) {
        // Loads through the application context rather than the view's activity, with menu_default
        // as the placeholder.
        ImageLoader.with(BaseApplication.getInstance())
                .load(icon)
                .placeholder(ContextCompat.getDrawable(BaseApplication.getInstance(), R.drawable.menu_default))
                .into(iconView);
    }

    @Override
    public void setCount(TextView countView) {
        // The view's tag becomes the menu id, even when the badge ends up hidden.
        countView.setTag(id);
        // Examples: 0 or a negative count hides the badge, 7 shows "7", and 100 shows the
        // count_over_99 string.
        if (count > 0) {
            if (count > 99) {
                countView.setText(BaseApplication.getInstance().getString(R.string.count_over_99));
            } else {
                countView.setText(String.valueOf(count));
            }
            countView.setVisibility(View.VISIBLE);
        } else {
            countView.setVisibility(View.GONE);
        }
    }

    @Override
    public String getItemName() {
        return name;
    }
}
