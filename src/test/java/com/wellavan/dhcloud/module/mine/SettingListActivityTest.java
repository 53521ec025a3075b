/*
 * Exercises the settings list. Each row click is read back as the next started Intent through
 * next, and the clear-cache row is followed through its confirm dialog and then a restart dialog.
 * No server is started; the tests rely on AppHelper state and on files written into the AppPaths
 * folders.
 */
package com.wellavan.dhcloud.module.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import app.config.AppPaths;
import app.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class SettingListActivityTest {

    @Test
    public void rowsOpenTheirScreens() {
        // The stored mobile becomes a path segment of the reset-password and cancel-account page
        // URLs checked below.
        AppHelper.setMobile("13800000001");
        SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class).setup().get();

        activity.findViewById(R.id.setting_rlay_modifyphone).performClick();
        assertEquals(ModifyPhoneActivity.class.getName(), next(activity).getComponent().getClassName());
        activity.findViewById(R.id.setting_rlay_modifypwd).performClick();
        Intent pwd = next(activity);
        assertEquals(H5ContentActivity.class.getName(), pwd.getComponent().getClassName());
        // The expected URL is the server URL + "/h5fw/#/_react_/loginReset/" + mobile +
        // "?isFromApp=1".
        assertEquals(AppHelper.getServerUrl() + "/h5fw/#/_react_/loginReset/13800000001?isFromApp=1", pwd.getStringExtra("url"));
        activity.findViewById(R.id.setting_rlay_cancelaccount).performClick();
        // Cancel account builds the same URL with resetAccount in place of loginReset.
        assertEquals(AppHelper.getServerUrl() + "/h5fw/#/_react_/resetAccount/13800000001?isFromApp=1", next(activity).getStringExtra("url"));
        activity.findViewById(R.id.setting_rlay_uploadlog).performClick();
        assertEquals(UploadLogActivity.class.getName(), next(activity).getComponent().getClassName());
    }

    @Test
    public void clearCacheDeletesDataAndRestartsTheApp() throws Exception {
        // One one-byte file in the data folder and one in the cache folder, so the test can see
        // both folders cleared.
        File data = new File(AppPaths.dataDir, "login");
        File cache = new File(AppPaths.cacheDir, "img.png");
        // Only the data folder is created here; writing the cache file needs AppPaths.cacheDir to
        // exist already.
        data.getParentFile().mkdirs();
        Files.write(data.toPath(), new byte[]{1});
        Files.write(cache.toPath(), new byte[]{1});
        SettingListActivity activity = Robolectric.buildActivity(SettingListActivity.class).setup().get();

        activity.findViewById(R.id.setting_rlay_clearcache).performClick();
        // The asserts follow the click with no wait, so the deletion finishes within it.
        ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
        assertFalse(data.exists());
        assertFalse(cache.exists());

        // The newest dialog is now the second one. Its button3 starts SplashActivity and finishes
        // this screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        assertEquals(SplashActivity.class.getName(), next(activity).getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    /**
     * Pops the next started Intent, so each call moves on to the one after.
     */
    private static Intent next(Activity activity) {
        return shadowOf(activity).getNextStartedActivity();
    }
}
