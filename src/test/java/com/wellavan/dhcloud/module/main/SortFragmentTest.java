/*
 * Tests the goods tab's BridgeWebView. setUp signs in, opens home, clicks tab index 1 and keeps
 * the page's web view for bridge calls made through MainTestSupport.call and read back with
 * lastAnswer. One test calls goHome and checks both its answer and that the shown fragment
 * switches from sortFragment to mainPageFragment. The other grants location permission, feeds a
 * GPS fix into Robolectric's LocationManager, declares getLocation with config, and checks that
 * the answer carries the fix's latitude.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.MainTestSupport.call;
import static com.wellavan.dhcloud.module.main.MainTestSupport.lastAnswer;
import static com.wellavan.dhcloud.module.main.MainTestSupport.openHome;
import static com.wellavan.dhcloud.module.main.MainTestSupport.select;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.view.ViewGroup;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import app.bridge.JsAuthChecker;
import server.StandInServer;

/** The goods tab's page and its bridge (the cart tab is the same page at /cart). */
@RunWith(RobolectricTestRunner.class)
public class SortFragmentTest {
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;
    private BridgeWebView page;

    @Before
    public void setUp() throws Exception {
        server = MainTestSupport.startSignedIn();
        controller = openHome(select("S1001", "C2001", "T1001"));
        main = controller.get();
        ((ViewGroup) main.findViewById(R.id.main_tab_layout)).getChildAt(1).performClick();
        page = main.findViewById(R.id.fragment_sort_webView);
    }

    @After
    public void tearDown() throws Exception {
        // authList is static, so without this reset a config made in one test would remain for the
        // next.
        JsAuthChecker.authList = null;
        MainTestSupport.close(controller);
        server.stop();
    }

    @Test
    public void goHomeAnswersAndShowsTheHomeTab() throws Exception {
        // goHome is called only once the goods fragment is shown, so the switch it causes can be
        // observed.
        waitFor(() -> !main.getSupportFragmentManager().findFragmentByTag("sortFragment").isHidden());
        // The answer names the calling tab as goods.
        assertEquals("{\"from\":\"goods\"}", call(page, "goHome", "{\"reload\":true}"));
        waitFor(() -> !main.getSupportFragmentManager().findFragmentByTag("mainPageFragment").isHidden());
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("sortFragment").isHidden());
    }

    @Test
    public void locationResultReachesThePageThatAsked() throws Exception {
        // Both permissions, an enabled GPS provider and a fix are set up before the page asks, so
        // the request has a location to report.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2304);
        fix.setLongitude(121.4737);
        fix.setAccuracy(12);
        fix.setTime(System.currentTimeMillis());
        shadowOf(manager).simulateLocation(fix);

        // getLocation is declared in config's jsApiList before it is called.
        call(page, "config", "{\"jsApiList\":[\"getLocation\"]}");
        call(page, "getLocation", "{\"type\":\"gcj02\"}");
        // the result comes over the event bus, to the tab fragments
        waitFor(() -> {
            try {
                // lastAnswer declares a checked exception, which the condition lambda cannot
                // throw, so it is rethrown unchecked.
                return lastAnswer(page).contains("getLocation:ok");
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        // The answer parses as JSON, and its latitude must equal the simulated 31.2304 within
        // 1e-9.
        assertEquals(31.2304, new JSONObject(lastAnswer(page)).getDouble("latitude"), 1e-9);
    }
}
