/*
 * Walks the phone-change path from the mine tab through three activities against a StandInServer
 * and checks the result on both the app and the server. Each hop takes the intent the previous
 * screen started and builds it with started, so the settings, modify and verify screens exist
 * together like a back stack. The verify screen gets a code from the service, and the test reads
 * it back through lastCode and types it in. Confirming finishes all three screens and leaves
 * MainActivity showing the new number, which the server's first user also stores.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.MainTestSupport.openHome;
import static com.wellavan.dhcloud.module.main.MainTestSupport.select;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.mine.ModifyPhoneActivity;
import com.wellavan.dhcloud.module.mine.ModifyPhoneVerifyCodeActivity;
import com.wellavan.dhcloud.module.mine.SettingListActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import server.StandInServer;

/** Changing the mobile from the mine tab: settings, the code the service sends, back home with the new number shown. */
@RunWith(RobolectricTestRunner.class)
public class MineModifyPhoneTest {
    /**
     * Differs from the signed-in user's number, so the final asserts pass only if the change took
     * effect.
     */
    private static final String NEW_MOBILE = "13900000009";
    private StandInServer server;
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() throws Exception {
        server = MainTestSupport.startSignedIn();
        controller = openHome(select("S1001", "C2001", "T1001"));
    }

    @After
    public void tearDown() throws Exception {
        MainTestSupport.close(controller);
        server.stop();
    }

    @Test
    public void newMobileIsStoredAndShownOnTheMineTab() throws Exception {
        MainActivity main = controller.get();
        ((ViewGroup) main.findViewById(R.id.main_tab_layout)).getChildAt(3).performClick();
        main.findViewById(R.id.fragment_mine_img_settingList).performClick();
        SettingListActivity settings = started(main, SettingListActivity.class);
        settings.findViewById(R.id.setting_rlay_modifyphone).performClick();
        ModifyPhoneActivity modifyPhone = started(settings, ModifyPhoneActivity.class);
        modifyPhone.findViewById(R.id.modifyPhone_text_modify).performClick();
        ModifyPhoneVerifyCodeActivity verify = started(modifyPhone, ModifyPhoneVerifyCodeActivity.class);

        ((EditText) verify.findViewById(R.id.modifyPhoneVerifyCode_edit_phone)).setText(NEW_MOBILE);
        // Requesting the code makes the service issue one for NEW_MOBILE. The countdown showing
        // text that ends in "s)" confirms the request was handled before the code is read.
        verify.findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode).performClick();
        TextView countdown = verify.findViewById(R.id.modifyPhoneVerifyCode_text_timeVerifyCode);
        waitFor(() -> countdown.getVisibility() == View.VISIBLE && countdown.getText().toString().endsWith("s)"));
        ((EditText) verify.findViewById(R.id.modifyPhoneVerifyCode_edit_verifyCode)).setText(server.lastCode(NEW_MOBILE));
        // The code typed just before this tap is the one the server last issued for NEW_MOBILE.
        verify.findViewById(R.id.modifyPhoneVerifyCode_text_next).performClick();

        // Waiting on the verify screen is enough, because the next assert requires the modify and
        // settings screens to be finishing too at that point, while main stays open.
        waitFor(verify::isFinishing);
        assertTrue(modifyPhone.isFinishing() && settings.isFinishing());
        assertFalse(main.isFinishing());
        // The phone number on the mine tab and the server's stored mobile must both equal
        // NEW_MOBILE.
        assertEquals(NEW_MOBILE, ((TextView) main.findViewById(R.id.fragment_mine_text_phonenum)).getText().toString());
        assertEquals(NEW_MOBILE, server.data().getAsJsonArray("users").get(0).getAsJsonObject().get("mobile").getAsString());
    }

    /**
     * Takes the next intent started from an activity and fails unless it targets cls. It then
     * builds and sets up that activity with the intent, so its extras reach it. The intent is
     * consumed, so each call sees only the next start.
     */
    private static <T extends Activity> T started(Activity from, Class<T> cls) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup().get();
    }
}
