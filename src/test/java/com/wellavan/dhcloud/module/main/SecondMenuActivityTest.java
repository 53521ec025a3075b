/*
 * Builds SecondMenuActivity from the extras a parent menu sends, with no server involved: a title
 * and a list of two MenuInfo parsed with Gson. It checks the title view, checks that the grid has
 * one cell per menu with the second cell named after the second menu, and checks that tapping that
 * cell starts H5ContentActivity. The started intent must carry the menu's url prefixed by
 * AppHelper's server URL.
 */
package com.wellavan.dhcloud.module.main;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

import app.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class SecondMenuActivityTest {

    @Test
    public void showsTheSubMenusAndATapOpensItsPage() {
        // The TypeToken keeps the element type at run time, so Gson builds MenuInfo objects and
        // not maps. An ArrayList is used because putExtra takes it as a Serializable.
        ArrayList<MenuInfo> menus = new Gson().fromJson("[{\"id\":\"1041\",\"ops\":\"VIEW\",\"name\":\"收货地址\",\"url\":\"/h5fw/#/_react_/address?isFromApp=1\"},"
                + "{\"id\":\"1042\",\"ops\":\"VIEW\",\"name\":\"优惠券\",\"url\":\"/h5fw/#/_react_/voucher?isFromApp=1\"}]",
                new TypeToken<ArrayList<MenuInfo>>() {}.getType());
        // the extras StringUtils.openMenu sends for a menu with children
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SecondMenuActivity.class)
                .putExtra("menus", menus).putExtra("title", "更多");
        SecondMenuActivity activity = Robolectric.buildActivity(SecondMenuActivity.class, intent).setup().get();

        assertEquals("更多", ((TextView) activity.findViewById(R.id.secondmenu_tv_title)).getText().toString());
        GridView grid = activity.findViewById(R.id.secondmenu_gridview);
        assertEquals(2, grid.getCount());
        // getView with a null convertView inflates a fresh cell for position 1, so the name read
        // is the adapter's own binding of the second menu.
        assertEquals("优惠券", ((TextView) grid.getAdapter().getView(1, null, grid).findViewById(R.id.tv_item_name)).getText().toString());

        // performItemClick gets that cell, position 1 and id 1, and reaches the grid's item click
        // listener as a tap would.
        grid.performItemClick(grid.getAdapter().getView(1, null, grid), 1, 1);
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(H5ContentActivity.class.getName(), started.getComponent().getClassName());
        // The url extra is the server URL followed by the menu's relative url, unchanged; here
        // that is the voucher path.
        assertEquals(AppHelper.getServerUrl() + "/h5fw/#/_react_/voucher?isFromApp=1", started.getStringExtra("url"));
    }
}
