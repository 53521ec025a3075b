/*
 * Follows a push-notification link from OpenNewsActivity through SplashActivity to the home page
 * that carries the message id. setUp signs in, gives the token a two-hour valid time with an
 * expiry still ahead, and stores protocol_setting state "1", all before any activity is built.
 * tearDown stops the server.
 */
package com.wellavan.dhcloud.module.push;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SplashActivity;
import com.wellavan.dhcloud.module.mine.MineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.util.AppHelper;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class OpenNewsActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.startSignedIn(0);
        // 7200_000 ms is two hours; the expiry, 7000_000 ms from now, is about 1 h 57 min ahead
        // and within that span.
        AppHelper.setTokenValidTime(7200_000L);
        AppHelper.setTokenExpireTime(System.currentTimeMillis() + 7000_000L);
        // commit writes synchronously, so the value is stored before the activities below are
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("protocol_setting", Context.MODE_PRIVATE)
                .edit().putString("state", "1").commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void notificationLinkOpensTheMessageOnTheHome() throws Exception {
        // the notification's link, resolved as the system resolves it
        Intent link = new Intent(Intent.ACTION_VIEW, Uri.parse("dhcloud://pushnews?i=M1"));
        assertEquals(OpenNewsActivity.class.getName(), RuntimeEnvironment.getApplication().getPackageManager()
                .resolveActivity(link, 0).activityInfo.name);

        OpenNewsActivity activity = Robolectric.buildActivity(OpenNewsActivity.class, link).setup().get();
        // OpenNewsActivity only hands on to the splash and finishes straight away.
        Intent splashIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), splashIntent.getComponent().getClassName());
        assertTrue(activity.isFinishing());

        // The splash is built from the Intent OpenNewsActivity sent, so the message id it carries
        // is what reaches the home.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, splashIntent).setup().get();
        Intent[] home = new Intent[1];
        // The array lets the lambda keep the Intent once found, since getNextStartedActivity pops
        // it.
        waitFor(() -> home[0] != null || (home[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertEquals(H5ContentActivity.class.getName(), home[0].getComponent().getClassName());
        // The link's i=M1 ends up as msgId=M1 on the home URL.
        assertTrue(home[0].getStringExtra("url").endsWith("/h5fw/#/_react_/main/home?isFromApp=1&msgId=M1"));
    }
}
