/*
 * Shows a titled grid of submenu entries passed in by the caller and opens the tapped one.
 * initData reads the menu list and title from the intent and substitutes an empty list when the
 * list is absent. initView wires the back button, the title and a grid adapter over that same
 * list, so tap positions index the list the adapter displays.
 */
package com.wellavan.dhcloud.module.main;

import app.util.StringUtils;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.main.bean.SecondMenuAdapter;

import java.util.ArrayList;

public class SecondMenuActivity extends BaseActivity {

    private String title;
    private ArrayList<MenuInfo> menuList;

    @Override
    public int getLayoutResId() {
        return R.layout.activity_secondmenu;
    }

    @Override
    public void initData() {
        // The extra must be an ArrayList or the cast throws; the element types are not checked
        // until an item is read.
        menuList = (ArrayList<MenuInfo>) getIntent().getSerializableExtra("menus");
        if(menuList == null){
            menuList = new ArrayList<>();
        }
        title = getIntent().getStringExtra("title");
    }

    @Override
    public void initView() {
        ((ImageView) findViewById(R.id.secondmenu_iv_back))
                .setOnClickListener(v -> {
                    onBackClick(v);
                });

        ((TextView)findViewById(R.id.secondmenu_tv_title))
                .setText(title);

        GridView gridView = (GridView) findViewById(R.id.secondmenu_gridview);
        SecondMenuAdapter adapter = new SecondMenuAdapter(this, menuList);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position comes from the grid built on menuList, so it indexes that same list;
                // null entries are skipped rather than opened.
                MenuInfo menuInfo = menuList.get(position);
                if(menuInfo != null){
                    StringUtils.openMenu(SecondMenuActivity.this, menuInfo);
                }
            }
        });
    }

    private void onBackClick(View v) {
        finish();
    }

    /**
     * Adds nothing beyond the superclass call.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
}
