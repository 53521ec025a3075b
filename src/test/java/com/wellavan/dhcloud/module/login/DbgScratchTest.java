package com.wellavan.dhcloud.module.login;

import static org.robolectric.Shadows.shadowOf;
import android.content.Context;
import android.content.Intent;
import com.wellavan.dhcloud.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbgScratchTest {
    @Test
    public void dbg() throws Exception {
        server.StandInServer s = LoginTestSupport.startServer();
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        try {
            splash.goToLogin();
        } catch (Throwable t) { t.printStackTrace(System.out); }
        System.out.println("NEXT " + shadowOf(splash).getNextStartedActivity());
        System.out.println("NEXT2 " + shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        s.stop();
    }
}
