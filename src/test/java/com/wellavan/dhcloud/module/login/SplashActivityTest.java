/*
 * Robolectric tests that start SplashActivity the way the launcher does, against a local service
 * that is started before each test and stopped after it. The first test walks the policy prompt.
 * Each of its three links opens an H5ContentActivity page, a first reject switches to a second
 * prompt, and accepting stores the answer and leads to login. The other tests pre-accept the
 * policy and seed token timings and cache files through AppHelper and CacheUtil. They then use
 * waitForStart to check which screen the splash opens: home after a token refresh, home from cache
 * with the service down, or login when the refresh is refused or the cached login cannot be read.
 */
package com.wellavan.dhcloud.module.login;

import static com.wellavan.dhcloud.module.login.LoginTestSupport.waitForStart;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.signIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppPaths;
import app.util.AppHelper;
import app.util.CacheUtil;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {
    /**
     * Reassigned by the auto-login test after it stops the service, so tearDown always has a
     * running server to stop.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        server = LoginTestSupport.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As the launcher starts the app: the manifest's LAUNCHER intent. */
    private SplashActivity launch() {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Checks that the manifest still names SplashActivity as the launcher entry, so these
        // tests start the screen a user actually sees first.
        assertEquals(SplashActivity.class.getName(), launch.getComponent().getClassName());
        // setup() runs create, start and resume, so the prompt is laid out before any view is
        // read.
        return Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
    }

    private static String text(SplashActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Stores the same value that accepting writes, which the first test reads back as "1", so the
     * splash skips the prompt. commit() writes synchronously, so the value is on disk before
     * launch reads it.
     */
    private static void policyAccepted() {
        RuntimeEnvironment.getApplication().getSharedPreferences("protocol_setting", Context.MODE_PRIVATE)
                .edit().putString("state", "1").commit();
    }

    @Test
    public void policyLinksRejectOnceAndAccept() throws Exception {
        SplashActivity splash = launch();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.welcome_protocollay).getVisibility());
        assertEquals("用户协议与隐私政策", text(splash, R.id.welcome_hinttv));
        assertNull(shadowOf(splash).getNextStartedActivity());// nothing before the answer
        TextView protocol = splash.findViewById(R.id.welcome_protocoltv);
        Spanned text = (Spanned) protocol.getText();
        // Relies on getSpans returning the links in text order; the loop checks each span's
        // covered text against words[i], so any reordering fails there.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        String[] words = {"《用户使用协议》", "《隐私政策》", "《权限说明》"};
        String[] pages = {"userProtocol", "privacyPolicy", "permissionInfo"};
        for (int i = 0; i < 3; i++) {
            assertEquals(words[i], text.subSequence(text.getSpanStart(links[i]), text.getSpanEnd(links[i])).toString());
            links[i].onClick(protocol);
            // getNextStartedActivity consumes the intent, so each pass sees only the page its own
            // click opened.
            Intent page = shadowOf(splash).getNextStartedActivity();
            assertEquals(H5ContentActivity.class.getName(), page.getComponent().getClassName());
            assertTrue(page.getStringExtra("url").contains(pages[i]));
        }

        // A first reject does not finish the screen; it replaces the prompt with a second one
        // whose buttons and title change.
        splash.findViewById(R.id.welcome_cancelbtn).performClick();
        assertEquals("不同意并退出", text(splash, R.id.welcome_cancelbtn));
        assertEquals("查看协议", text(splash, R.id.welcome_protocolbtn));
        assertEquals("温馨提示", text(splash, R.id.welcome_hinttv));
        assertFalse(splash.isFinishing());

        // The protocol button has two roles. In the second prompt it returns to the first prompt,
        // where the same button becomes the agree button.
        splash.findViewById(R.id.welcome_protocolbtn).performClick();// back to the first prompt
        assertEquals("同意", text(splash, R.id.welcome_protocolbtn));
        splash.findViewById(R.id.welcome_protocolbtn).performClick();// agree

        assertEquals(View.GONE, splash.findViewById(R.id.welcome_protocollay).getVisibility());
        assertEquals("1", splash.getSharedPreferences("protocol_setting", Context.MODE_PRIVATE).getString("state", ""));
        assertEquals(LoginActivity.class.getName(), waitForStart(splash).getComponent().getClassName());// no token yet
    }

    @Test
    public void rejectTwiceCloses() {
        SplashActivity splash = launch();
        splash.findViewById(R.id.welcome_cancelbtn).performClick();
        // The first click leads to the second prompt, and its cancel button then finishes the
        // activity.
        splash.findViewById(R.id.welcome_cancelbtn).performClick();
        assertTrue(splash.isFinishing());
    }

    @Test
    public void autoLoginRefreshesTokenNearExpiryThenOpensHomeAndLaterFromCache() throws Exception {
        policyAccepted();
        String token = signIn(server, "13800000001", "123456").get("token").getAsString();
        // Valid time is 7,200,000 ms and expiry is 600,000 ms away. That is less than half of the
        // valid time (3,600,000 ms), so the splash refreshes the token before opening home.
        AppHelper.setTokenValidTime(7200_000L);
        AppHelper.setTokenExpireTime(System.currentTimeMillis() + 600_000L);// less than half left

        Intent home = waitForStart(launch());
        assertEquals(H5ContentActivity.class.getName(), home.getComponent().getClassName());
        assertTrue(home.getStringExtra("url").endsWith("/h5fw/#/_react_/main/home?isFromApp=1"));
        // A changed token shows that the refresh request actually ran and its answer was stored.
        assertNotEquals(token, AppHelper.getToken());// refreshed

        // the next start restores the cached session with no request at all
        server.stop();
        // With the service stopped, reaching home shows this start needed no request.
        home = waitForStart(launch());
        assertEquals(H5ContentActivity.class.getName(), home.getComponent().getClassName());
        // Restarted so that tearDown's stop call has a server to act on.
        server = StandInServer.start(0);
    }

    @Test
    public void refusedRefreshGoesToLogin() throws Exception {
        policyAccepted();
        AppHelper.setToken("t-old");
        // A refresh token the service never issued, with the same near-expiry timing as above, so
        // a refresh is attempted and refused.
        AppHelper.setRetoken("unknown-refresh-token");
        AppHelper.setTokenValidTime(7200_000L);
        AppHelper.setTokenExpireTime(System.currentTimeMillis() + 600_000L);

        SplashActivity splash = launch();
        assertEquals(LoginActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        // The old token does not survive the refused refresh.
        assertEquals("", AppHelper.getToken());
    }

    @Test
    public void unreadableCachedLoginGoesOnlyToLogin() throws Exception {
        policyAccepted();
        AppHelper.setToken("t1");
        AppHelper.setTokenExpireTime(System.currentTimeMillis() + 600_000L);
        // The login cache holds an empty object while the supplier cache is complete. This shows a
        // readable supplier alone does not open home.
        CacheUtil.write(AppPaths.dataDir + "login", "{}");
        CacheUtil.write(AppPaths.dataDir + "supplier", "{\"code\":\"1\",\"data\":{\"supplierId\":\"S1001\",\"tenantId\":\"T1\"}}");

        SplashActivity splash = launch();
        assertEquals(LoginActivity.class.getName(), waitForStart(splash).getComponent().getClassName());
        // Only one activity was started; the splash did not also try home.
        assertNull(shadowOf(splash).getNextStartedActivity());// and not home as well
    }
}
