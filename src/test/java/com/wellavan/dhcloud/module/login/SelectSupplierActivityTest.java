/*
 * Runs SelectSupplierActivity against the signed-in user's suppliers on StandInServer. The tests
 * cover paging when the list is scrolled to the bottom and touched, searching with the IME search
 * action, a pick from login opening the H5 home, a pick from main posted as a SupplierHolder on
 * EventBus, and a user with no suppliers sent back to login. The row counts the tests wait for
 * show the server's paging: ten rows first, then two more.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.LoginTestSupport.waitForStart;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.signIn;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.jsbridge.result.SupplierHolder;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SelectSupplierActivityTest {
    private StandInServer server;

    @Before
    public void setUp() {
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * The "selected_supplier" extra is only put when there is a current supplier.
     */
    private static SelectSupplierActivity open(String from, SelectedSupplier current) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SelectSupplierActivity.class);
        intent.putExtra("from", from);
        if (current != null) {
            intent.putExtra("selected_supplier", current);
        }
        return Robolectric.buildActivity(SelectSupplierActivity.class, intent).setup().get();
    }

    /**
     * The number of rows the list's adapter holds.
     */
    private static int rows(SelectSupplierActivity a) {
        return ((ListView) a.findViewById(R.id.selectSupplier_list)).getAdapter().getCount();
    }

    @Test
    public void fromLoginPagesSearchesAndPickOpensHome() throws Exception {
        signIn(server, "13800000001", "123456");
        SelectSupplierActivity select = open(SelectSupplierActivity.fromLogin, null);
        waitFor(() -> rows(select) == 10);

        ScrollView scroll = select.findViewById(R.id.selectSupplier_scrollview);
        scroll.scrollTo(0, 100000);// to the bottom, then touch: the next page
        // The move event after scrolling to the bottom asks for the next page; the list grows from
        // 10 to 12 rows.
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 10, 0));
        waitFor(() -> rows(select) == 12);

        EditText search = select.findViewById(R.id.searchEt);
        search.setText("粮油");
        // The search runs from the editor action, not from typing, and must leave a single
        // matching row.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        waitFor(() -> rows(select) == 1);

        ListView list = select.findViewById(R.id.selectSupplier_list);
        // The click is given a real row view from the adapter; the pick must start the H5 home and
        // finish this screen.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        Intent home = waitForStart(select);
        assertEquals(H5ContentActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getStringExtra("url").endsWith("/h5fw/#/_react_/main/home?isFromApp=1"));
        assertTrue(select.isFinishing());
    }

    @Test
    public void searchResultsStayWhenTheNextPageIsEmpty() throws Exception {
        signIn(server, "13800000001", "123456");
        SelectSupplierActivity select = open(SelectSupplierActivity.fromLogin, null);
        waitFor(() -> rows(select) == 10);
        // The server's data is changed in place: suppliers 2 to 11 are renamed, so the search
        // finds exactly ten, a full page, and the next page comes back empty.
        JsonArray links = server.data().getAsJsonArray("users").get(0).getAsJsonObject().getAsJsonArray("suppliers");
        for (int i = 2; i < 12; i++) {// a search that finds a full page and no more
            links.get(i).getAsJsonObject().addProperty("supplierName", "连锁" + i);
        }
        EditText search = select.findViewById(R.id.searchEt);
        search.setText("连锁");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        ListView list = select.findViewById(R.id.selectSupplier_list);
        // Waits for the first row to be one of the renamed suppliers, so the search results are
        // known to be showing.
        waitFor(() -> "连锁2".equals(((SelectedSupplier) list.getAdapter().getItem(0)).getSupplierName()));

        ScrollView scroll = select.findViewById(R.id.selectSupplier_scrollview);
        scroll.scrollTo(0, 100000);
        scroll.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, 10, 10, 0));
        // The loading dialog closing marks the empty page's arrival; the list, its ten rows and
        // the hidden no-data view must stay as they were.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());// the empty next page has come
        assertEquals(View.VISIBLE, scroll.getVisibility());
        assertEquals(View.GONE, select.findViewById(R.id.nodataTv).getVisibility());
        assertEquals(10, rows(select));
    }

    /**
     * Records the SupplierHolder posted on the bus; the class and method are public so EventBus
     * can find and call them.
     */
    public static class Picked {
        SupplierHolder holder;

        @Subscribe
        public void onPicked(SupplierHolder holder) {
            this.holder = holder;
        }
    }

    @Test
    public void fromMainShowsCurrentAndPickGoesBackThroughTheBus() throws Exception {
        signIn(server, "13800000001", "123456");
        SelectedSupplier current = new Gson().fromJson(
                "{\"supplierId\":\"S1001\",\"tenantId\":\"T1001\",\"tenantUid\":\"U3001\"}", SelectedSupplier.class);
        SelectSupplierActivity select = open(SelectSupplierActivity.fromMain, current);
        // The current supplier is left out of the list, so nine rows are shown, with the current
        // one in its own panel.
        waitFor(() -> rows(select) == 9);// the current one is shown apart
        assertEquals(View.VISIBLE, select.findViewById(R.id.selectSupplier_item_current_info).getVisibility());
        assertEquals("华东饮品", ((TextView) select.findViewById(R.id.list_item_supplier_text_company)).getText().toString());

        Picked picked = new Picked();
        EventBus.getDefault().register(picked);
        try {
            ListView list = select.findViewById(R.id.selectSupplier_list);
            // No view is passed with position 0; the first row is S1002 because S1001 is the
            // current supplier.
            list.performItemClick(null, 0, 0);
            waitFor(() -> picked.holder != null);
        } finally {
            // Unregistered in finally so the default bus doesn't keep the subscriber after a
            // failed wait.
            EventBus.getDefault().unregister(picked);
        }
        assertEquals("S1002", picked.holder.getSupplier().getSupplierId());
        assertTrue(select.isFinishing());
    }

    @Test
    public void noSupplierGoesBackToLogin() throws Exception {
        // This user has no suppliers; the screen must show a toast, start LoginActivity and
        // finish.
        signIn(server, "13800000003", "123456");
        SelectSupplierActivity select = open(SelectSupplierActivity.fromLogin, null);

        assertEquals(LoginActivity.class.getName(), waitForStart(select).getComponent().getClassName());
        assertEquals("您还没有可订货的供应商", ShadowToast.getTextOfLatestToast());
        assertTrue(select.isFinishing());
    }
}
