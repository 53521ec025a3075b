/*
 * Robolectric tests of the home tab's page once MainActivity is open for supplier S1001 against
 * the signed-in service. The sections on the page fill from separate service answers, so the first
 * test waits for all of them together, then asserts their content and that a reload does not
 * double banner tiles. The other tests drive the notice marquee and the paged menu grid directly,
 * and tap grid cells to check which screen each menu opens. setUp opens the home and tearDown
 * closes it through MainTestSupport.close before stopping the service.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.MainTestSupport.openHome;
import static com.wellavan.dhcloud.module.main.MainTestSupport.select;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.main.view.PageGridView;
import com.wellavan.dhcloud.module.thirdpart.marqueeview.MarqueeView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;

import app.keyvalue.KeyValueStore;
import app.util.AppHelper;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainPageFragmentTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainTestSupport.startSignedIn();
        KeyValueStore.writeString("dhcloud_coupon_date", "");
        // Opened here rather than per test, since every test reads the same home page.
        controller = openHome(select("S1001", "C2001", "T1001"));
        main = controller.get();
    }

    @After
    public void tearDown() throws Exception {
        MainTestSupport.close(controller);
        server.stop();
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    private int children(int id) {
        return ((ViewGroup) main.findViewById(id)).getChildCount();
    }

    @Test
    public void showsTheSuppliersHomeFromTheService() throws Exception {
        // A single waitFor over every section, because their answers arrive in any order. The
        // asserts below therefore run only once the whole page is filled.
        waitFor(() -> children(R.id.mainpage_ll_hot) == 3 && children(R.id.mainpage_ll_shopwindow) == 2
                && text(R.id.mainpage_tv_coupon).length() > 0 && text(R.id.mainpage_tv_mj).length() > 0
                && main.findViewById(R.id.mainpage_zbbanner).getVisibility() == View.VISIBLE && children(R.id.mainpage_ll_asset) == 2
                && ((TextView) ((ViewGroup) main.findViewById(R.id.mainpage_ll_asset)).getChildAt(1)).getText().toString().contains("120.00")
                && ((TextView) ((ViewGroup) main.findViewById(R.id.mainpage_ll_asset)).getChildAt(0)).getText().toString().contains("3560.00")
                && children(R.id.mainpage_ll_banner) == 2 && children(R.id.mainpage_marquee) == 2 && children(R.id.tjbanner_content) == 1
                && children(R.id.mzbanner_content) == 1 && text(R.id.mainpage_tv_mz).length() > 0);

        assertEquals("华东饮品供应链", text(R.id.mainpage_tv_supplier));
        assertEquals(2, children(R.id.mainpage_ll_banner));
        assertEquals(2, ((MarqueeView) main.findViewById(R.id.mainpage_marquee)).getChildCount());
        assertEquals("2张优惠券可领取", text(R.id.mainpage_tv_coupon));
        assertEquals("账户余额：3560.00", ((TextView) ((ViewGroup) main.findViewById(R.id.mainpage_ll_asset)).getChildAt(0)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.mainpage_tjbanner).getVisibility());
        assertEquals(1, children(R.id.tjbanner_content));
        assertEquals("限时特价", text(R.id.tjbanner_title));
        assertEquals(1, children(R.id.mzbanner_content));
        assertEquals("买赠  买十箱赠一箱", text(R.id.mainpage_tv_mz));
        assertEquals("热销商品", ((TextView) ((ViewGroup) main.findViewById(R.id.mainpage_ll_hot)).getChildAt(0)).getText().toString());
        ViewPager pager = main.findViewById(R.id.view_pager);
        // The first page of the menu pager holds six cells.
        assertEquals(6, ((GridView) pager.getChildAt(0)).getCount());

        // a reload (e.g. the H5 pages' goHome) rebuilds the banners without doubling their tiles
        main.switchToMain(true);
        waitFor(() -> main.findViewById(R.id.mainpage_tjbanner).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.mainpage_zhbanner).getVisibility() == View.VISIBLE
                && children(R.id.mzbanner_content) == 1 && children(R.id.tjbanner_content) == 1
                && children(R.id.mainpage_ll_banner) == 2);
    }

    @Test
    public void noticesAndMenusTakeNewDataInPlace() throws Exception {
        waitFor(() -> children(R.id.mainpage_marquee) == 2);
        MarqueeView marquee = main.findViewById(R.id.mainpage_marquee);
        assertTrue(marquee.isFlipping());
        // Clearing removes every notice view and also stops the flipping.
        marquee.clearNotices();
        assertEquals(0, marquee.getChildCount());
        assertFalse(marquee.isFlipping());

        // the menu grid resized, turned to its last page, then given fewer menus
        PageGridView<MenuInfo> grid = main.findViewById(R.id.mainpage_menus);
        ArrayList<MenuInfo> menus = new ArrayList<>(grid.getDatas());
        // Three copies of the current menus, so the grid has many pages at the smaller page size.
        ArrayList<MenuInfo> more = new ArrayList<>(menus);
        more.addAll(menus);
        more.addAll(menus);
        grid.setPageSize(main, 4);
        grid.setData(more);
        // With six menus, eighteen at four per page give five pages, so item 4 is the last one.
        grid.setCurrentItem(4);
        // Six menus at four per page make two pages. The current item, which was past the end,
        // becomes 1, and one dot is shown per page.
        grid.setData(menus);
        assertEquals(1, grid.getChildCount());
        // The grid keeps its single ViewPager across data changes instead of adding another.
        assertSame(grid.getViewPager(), grid.findViewById(R.id.view_pager));
        assertEquals(1, grid.getViewPager().getCurrentItem());
        assertEquals(2, ((ViewGroup) grid.findViewById(R.id.ll_dot)).getChildCount());
    }

    @Test
    public void menuTapOpensItsPageOrItsSubMenus() throws Exception {
        GridView page = (GridView) ((ViewPager) main.findViewById(R.id.view_pager)).getChildAt(0);
        // the cells as the grid's adapter makes them
        page.getAdapter().getView(1, null, page).performClick();
        Intent orders = shadowOf(main).getNextStartedActivity();
        assertEquals(H5ContentActivity.class.getName(), orders.getComponent().getClassName());
        assertEquals(AppHelper.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1", orders.getStringExtra("url"));

        page.getAdapter().getView(3, null, page).performClick();
        Intent more = shadowOf(main).getNextStartedActivity();
        assertEquals(SecondMenuActivity.class.getName(), more.getComponent().getClassName());
        assertEquals("更多", more.getStringExtra("title"));
        // The sub-menu entry passes its own children to SecondMenuActivity as a serializable list.
        assertEquals(2, ((ArrayList<MenuInfo>) more.getSerializableExtra("menus")).size());
    }
}
