/*
 * Builds one equal-width tab per entity, each an icon above a title. It restyles every tab
 * whenever the data, the selection or a style setting changes. setTabData creates the child views,
 * then updateTabs picks the selected or unselected icon and colour for each tab and applies icon
 * and text size. A click on another tab selects it and calls onTabSelect; a click on the current
 * tab calls onTabReselect.
 */
package com.wellavan.dhcloud.module.main.view;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.wellavan.dhcloud.module.main.bean.CustomTabEntity;
import com.wellavan.dhcloud.module.main.bean.OnTabSelectListener;

import java.util.ArrayList;

import app.util.AppHelper;

/**
 * 底部标签栏: 每个标签上图下文, 选中的标签用选中图标和选中颜色
 */
public class CommonTabLayout extends LinearLayout {

    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();
    private OnTabSelectListener listener;
    /**
     * Index of the selected tab, never checked against the tab count; an out-of-range value leaves
     * every tab unselected.
     */
    private int currentTab;
    private int textSelectColor = 0xFFFFFFFF;
    /**
     * Same white as the selected colour, with alpha 0xAA instead of fully opaque.
     */
    private int textUnselectColor = 0xAAFFFFFF;
    private float textSize = 13;   // sp
    private float iconWidth = 0;   // dp, 0 时按图片大小
    private float iconHeight = 0;  // dp

    public CommonTabLayout(Context context) {
        this(context, null);
    }

    public CommonTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }

    public void setTabData(ArrayList<CustomTabEntity> tabEntities) {
        this.tabEntities = tabEntities;
        // Rebuilds every tab from scratch; currentTab is kept, so the same index stays selected in
        // the new data.
        removeAllViews();
        for (int i = 0; i < tabEntities.size(); i++) {
            final int position = i;
            LinearLayout tab = new LinearLayout(getContext());
            tab.setOrientation(VERTICAL);
            tab.setGravity(Gravity.CENTER);
            // The icon is child 0 and the title is child 1; updateTabs reads them by these
            // positions.
            tab.addView(new ImageView(getContext()));
            TextView title = new TextView(getContext());
            title.setText(tabEntities.get(i).getTabTitle());
            tab.addView(title);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (currentTab != position) {
                        setCurrentTab(position);
                        if (listener != null) {
                            listener.onTabSelect(position);
                        }
                    } else if (listener != null) {
                        listener.onTabReselect(position);
                    }
                }
            });
            // Width 0 with weight 1 splits the bar evenly, so four tabs each get a quarter of the
            // width.
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        updateTabs();
    }

    public void setCurrentTab(int currentTab) {
        // Does not call the listener; only a click does.
        this.currentTab = currentTab;
        updateTabs();
    }

    public void setOnTabSelectListener(OnTabSelectListener listener) {
        this.listener = listener;
    }

    public void setTextSelectColor(int color) {
        textSelectColor = color;
        updateTabs();
    }

    public void setTextUnselectColor(int color) {
        textUnselectColor = color;
        updateTabs();
    }

    /**
     * Style setters called before setTabData only store the value, since there are no tabs to
     * restyle yet.
     */
    public void setTextsize(float sp) {
        textSize = sp;
        updateTabs();
    }

    public void setIconWidth(float dp) {
        iconWidth = dp;
        updateTabs();
    }

    public void setIconHeight(float dp) {
        iconHeight = dp;
        updateTabs();
    }

    private void updateTabs() {
        // Bounded by both counts, so a mismatch between children and data cannot index past
        // either.
        for (int i = 0; i < getChildCount() && i < tabEntities.size(); i++) {
            LinearLayout tab = (LinearLayout) getChildAt(i);
            boolean selected = i == currentTab;
            ImageView icon = (ImageView) tab.getChildAt(0);
            icon.setImageResource(selected ? tabEntities.get(i).getTabSelectedIcon() : tabEntities.get(i).getTabUnselectedIcon());
            // Sizes above 0 are converted from dp to pixels; 0 or below keeps the image's own
            // size.
            icon.setLayoutParams(new LayoutParams(iconWidth > 0 ? AppHelper.dpToPx(getContext(), iconWidth) : LayoutParams.WRAP_CONTENT,
                    iconHeight > 0 ? AppHelper.dpToPx(getContext(), iconHeight) : LayoutParams.WRAP_CONTENT));
            TextView title = (TextView) tab.getChildAt(1);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            title.setTextColor(selected ? textSelectColor : textUnselectColor);
        }
    }
}
