/*
 * Robolectric tests of MainActivity, the home screen with four tabs, run against a service signed
 * in through MainTestSupport. Most tests open the home with supplier S1001, then drive clicks, key
 * events, lifecycle steps or EventBus posts. They read the results from started intents, dialogs,
 * toasts, fragment state, AppHelper values and the service's stored user record. Work that arrives
 * later from requests or threads is awaited with waitFor. Each test's home is closed in tearDown
 * through MainTestSupport.close, before the service stops, so answers still in flight are not
 * handled after the next test has begun.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.MainTestSupport.dialogWith;
import static com.wellavan.dhcloud.module.main.MainTestSupport.openHome;
import static com.wellavan.dhcloud.module.main.MainTestSupport.select;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpServer;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.mine.MineTestSupport;
import com.wellavan.dhcloud.module.thirdpart.zbar.CaptureActivity;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.zk.push.miui.MiuiReceiver;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;
import java.util.Map;

import app.jsbridge.result.ScanResultEvent;
import app.keyvalue.KeyValueStore;
import app.util.AppHelper;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private StandInServer server;
    /**
     * Left null when a test fails before opening the home, or when the activity is built directly;
     * tearDown checks for that before closing.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = MainTestSupport.startSignedIn();
        // Overwrites any coupon date an earlier test stored, so the coupon popup behaves the same
        // in every test.
        KeyValueStore.writeString("dhcloud_coupon_date", "");
    }

    @After
    public void tearDown() throws Exception {
        if (controller != null) {
            MainTestSupport.close(controller);
        }
        server.stop();
    }

    private MainActivity home() throws Exception {
        // Selects the supplier through the service first, because openHome needs the
        // SelectedSupplier that the request answers with.
        controller = openHome(select("S1001", "C2001", "T1001"));
        return controller.get();
    }

    /**
     * Tabs switch fragments by hide and show. A fragment that is found may therefore still be
     * hidden, so all three conditions are needed to count it as on screen.
     */
    private static boolean shown(MainActivity main, String tag) {
        Fragment f = main.getSupportFragmentManager().findFragmentByTag(tag);
        return f != null && f.isAdded() && !f.isHidden();
    }

    @Test
    public void tabsSwitchTheFourPages() throws Exception {
        MainActivity main = home();
        ViewGroup tabs = main.findViewById(R.id.main_tab_layout);
        assertEquals(4, tabs.getChildCount());
        // Each tab is a group whose child at index 1 is its label.
        assertEquals("购物车", ((TextView) ((ViewGroup) tabs.getChildAt(2)).getChildAt(1)).getText().toString());
        assertTrue(shown(main, "mainPageFragment"));

        tabs.getChildAt(1).performClick();
        // Checked with waitFor because the fragment change need not be applied within the click
        // itself.
        waitFor(() -> shown(main, "sortFragment"));
        assertFalse(shown(main, "mainPageFragment"));
        tabs.getChildAt(3).performClick();
        waitFor(() -> shown(main, "mineFragment"));
        assertFalse(shown(main, "sortFragment"));
    }

    @Test
    public void startedByNameFromAPageShowsTheChosenSupplier() throws Exception {
        SelectedSupplier supplier = select("S1001", "C2001", "T1001");
        // Builds the intent a page uses to start a native screen by class name, so it carries no
        // supplier extra. The name shown must come from the selection stored by select.
        Intent intent = H5TestSupport.nativeComponent(MainActivity.class, new JSONObject());
        controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        TextView name = controller.get().findViewById(R.id.mainpage_tv_supplier);
        assertEquals(AppHelper.getDisplayName(supplier), name.getText().toString());
        H5TestSupport.closeAll();
    }

    @Test
    public void expiredLeaseSendsToTheSupplierChoice() throws Exception {
        // A supplier whose service data leads the home to show the lease-expired dialog.
        controller = openHome(select("S1012", "C2012", "T1012"));
        MainActivity main = controller.get();
        dialogWith(main.getString(R.string.lease_expires_hint)).findViewById(R.id.button3).performClick();

        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectSupplierActivity.class.getName(), started.getComponent().getClassName());
        // The "from" extra tells SelectSupplierActivity that it was opened because the lease
        // expired.
        assertEquals(SelectSupplierActivity.fromMainExpires, started.getStringExtra("from"));
        assertTrue(main.isFinishing());
    }

    @Test
    public void sessionIsCheckedAgainOnlyAfterTwelveHours() throws Exception {
        MainActivity main = home();
        // the cached login is checked at once (its answer clears cachedLogin on the main thread); then the check waits 12 hours
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(main, "cachedLogin"));
        // One hour ago is inside the 12-hour window, so resuming must leave the stamp unchanged.
        long hourAgo = System.currentTimeMillis() - 3600 * 1000L;
        AppHelper.setLastSessionCheck(hourAgo);
        controller.pause().resume();
        assertEquals(hourAgo, AppHelper.getLastSessionCheck());

        // Thirteen hours is past the window, so the next resume checks again and moves the stamp
        // forward.
        AppHelper.setLastSessionCheck(System.currentTimeMillis() - 13 * 3600 * 1000L);
        controller.pause().resume();
        assertTrue(AppHelper.getLastSessionCheck() > hourAgo);
    }

    @Test
    public void unreadMessagesShowTheDot() throws Exception {
        MainActivity main = home();
        waitFor(() -> main.findViewById(R.id.mainpage_v_unread).getVisibility() == View.VISIBLE);
    }

    @Test
    public void pushRegistrationSendsTheDeviceToken() throws Exception {
        home();
        // Waits until the home's requests have supplied the push URL before the registration id
        // arrives.
        waitFor(() -> !AppHelper.getPnsUrl().isEmpty());
        // the vendor's channel reports its registration id
        new MiuiReceiver().onCommandResult(RuntimeEnvironment.getApplication(),
                new MiPushCommandMessage("register", List.of("mi-77"), 0L));
        // The static flag is reset in startSignedIn, so it turning true here comes from this
        // test's registration.
        waitFor(() -> DHApplication.pushRegistered);
        // Reads the service's own record to confirm the id was sent, not just stored locally.
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        assertEquals("mi-77", user.get("deviceToken").getAsString());
    }

    @Test
    public void couponAndPopAdvertPopUpAndOpenTheirPages() throws Exception {
        MainActivity main = home();
        waitFor(() -> main.findViewById(R.id.couponRlay).getVisibility() == View.VISIBLE
                && main.findViewById(R.id.popAdvertRlay).getVisibility() == View.VISIBLE);

        main.findViewById(R.id.couponIv).performClick();
        Intent coupons = shadowOf(main).getNextStartedActivity();
        assertTrue(coupons.getStringExtra("url").endsWith("/h5fw/#/_react_/voucher?isFromApp=1"));
        // Tapping the coupon image also hides its popup.
        assertEquals(View.GONE, main.findViewById(R.id.couponRlay).getVisibility());

        main.findViewById(R.id.popAdvertIv).performClick();
        Intent advert = shadowOf(main).getNextStartedActivity();
        assertEquals(H5ContentActivity.class.getName(), advert.getComponent().getClassName());
        assertEquals(AppHelper.getServerUrl() + "/h5fw/#/_react_/promotion?isFromApp=1", advert.getStringExtra("url"));
        // the opened advert is flagged at the service and pops no more
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        // The flag request runs in the background, so it is awaited.
        waitFor(() -> user.has("flags") && user.getAsJsonObject("flags").has("B2"));
    }

    @Test
    public void scannedLoginCodeOpensTheLoginConfirmation() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.mainpage_iv_scan).performClick();
        Intent scan = shadowOf(main).getNextStartedActivity();
        assertEquals(CaptureActivity.class.getName(), scan.getComponent().getClassName());
        // Marks the scan as started from the home, the case in which the home receives the scan
        // result.
        assertEquals("from_main", scan.getStringExtra("from"));

        // what CaptureActivity posts for a scan started from the home
        EventBus.getDefault().post(new ScanResultEvent("QRCODE_LOGIN:abc-1"));
        Intent confirm = shadowOf(main).getNextStartedActivity();
        assertEquals(ScanLoginActivity.class.getName(), confirm.getComponent().getClassName());
        assertEquals("abc-1", confirm.getStringExtra("qrcode"));
    }

    @Test
    public void failedUpgradeDownloadClosesTheProgress() throws Exception {
        home();
        // The upgrade dialog is found by its message text, which the service's version answer
        // supplies.
        Dialog upgrade = dialogWith("修复已知问题\n");
        AppHelper.setClientUrl(AppHelper.getServerUrl() + "/download/dhcloud-0.apk");// answered 404
        upgrade.findViewById(R.id.button1).performClick();
        // The dialog shown right after confirming is the download progress.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress.isShowing());
        // The 404 answer must close the progress dialog rather than leave it showing.
        waitFor(() -> !progress.isShowing());
    }

    @Test
    public void upgradeSentWithoutContentLengthInstalls() throws Exception {
        MainActivity main = home();
        Dialog upgrade = dialogWith("修复已知问题\n");
        // FileProvider keeps the folders of the first test that used it; each test has its own
        ReflectionHelpers.<Map<?, ?>>getStaticField(FileProvider.class, "sCache").clear();
        // Serves the same bytes the service stores, so only the transfer mode differs from a
        // normal download.
        byte[] apk = server.storedFile("/download/dhcloud-9.9.9.apk");
        // a file host answering in chunks, with no Content-Length
        HttpServer chunked = MineTestSupport.chunkedHost(apk);
        try {
            AppHelper.setClientUrl("http://127.0.0.1:" + chunked.getAddress().getPort() + "/download/dhcloud-9.9.9.apk");
            upgrade.findViewById(R.id.button1).performClick();
            // The download runs off the main thread; the install intent appears once the whole
            // body is read.
            waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
            assertEquals("application/vnd.android.package-archive", shadowOf(main).getNextStartedActivity().getType());
        } finally {
            // Stopped in finally so the extra server's port is freed even when an assertion fails.
            chunked.stop(0);
        }
    }

    @Test
    public void backTwiceGoesToTheHomeScreen() throws Exception {
        MainActivity main = home();
        // The first back press only shows a toast; the second, sent straight after, starts the
        // launcher's home instead of finishing.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次回到桌面", ShadowToast.getTextOfLatestToast());
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_MAIN, started.getAction());
        assertTrue(started.hasCategory(Intent.CATEGORY_HOME));
    }
}
