/*
 * Checks that a scanned login code can be confirmed only once. Two ScanLoginActivity instances get
 * the same qrcode extra: the first confirm succeeds and is recorded in the server's scanLogins,
 * and the second fails. Each step waits for the activity to finish and then reads the latest
 * toast.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.mine.MineTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class ScanLoginActivityTest {
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = MineTestSupport.startSignedIn(0);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void confirmSignsInTheOtherDeviceOnce() throws Exception {
        ScanLoginActivity first = Robolectric.buildActivity(ScanLoginActivity.class,
                new Intent().putExtra("qrcode", "9f2c4e10-pc")).setup().get();
        first.findViewById(R.id.scanlogin_btn_login).performClick();
        waitFor(first::isFinishing);
        assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
        // Once confirmed, the code is stored as a key under the server's scanLogins.
        assertTrue(server.data().getAsJsonObject("scanLogins").has("9f2c4e10-pc"));

        // the code is spent: a second confirm fails
        ScanLoginActivity second = Robolectric.buildActivity(ScanLoginActivity.class,
                new Intent().putExtra("qrcode", "9f2c4e10-pc")).setup().get();
        second.findViewById(R.id.scanlogin_btn_login).performClick();
        // Both outcomes finish the activity, so only the toast text tells success from failure.
        waitFor(second::isFinishing);
        assertEquals("登录失败", ShadowToast.getTextOfLatestToast());
    }
}
