/*
 * Checks that the change-phone code screen refuses a short number, the current number and a code
 * the service never sent. setUp and tearDown start and stop a signed-in server for each test, so
 * every test begins as MOBILE.
 */
package com.wellavan.dhcloud.module.mine;

import static com.wellavan.dhcloud.module.mine.MineTestSupport.MOBILE;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.EditText;

import com.wellavan.dhcloud.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.util.AppHelper;
import server.StandInServer;

/** The inputs the change-phone screen refuses (the accepted change: module.main.MineModifyPhoneTest). */
@RunWith(RobolectricTestRunner.class)
public class ModifyPhoneActivityTest {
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
    public void refusesTheSameShortOrUnconfirmedNumber() throws Exception {
        ModifyPhoneVerifyCodeActivity activity = Robolectric.buildActivity(ModifyPhoneVerifyCodeActivity.class).setup().get();
        EditText phone = activity.findViewById(R.id.modifyPhoneVerifyCode_edit_phone);

        // Seven digits are refused before any request, with a toast asking for a correct phone
        // number.
        phone.setText("1390000");
        activity.findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode).performClick();
        assertEquals("请输入正确的手机号", ShadowToast.getTextOfLatestToast());
        phone.setText(MOBILE);
        activity.findViewById(R.id.modifyPhoneVerifyCode_text_getVerifyCode).performClick();
        // The toast says the new number cannot equal the current one.
        assertEquals("新手机号不能与当前手机号相同", ShadowToast.getTextOfLatestToast());
        // The service holds no code for the current number, so both refusals happened without
        // calling it.
        assertNull(server.lastCode(MOBILE));

        // a code the service never sent
        phone.setText("13900000009");
        ((EditText) activity.findViewById(R.id.modifyPhoneVerifyCode_edit_verifyCode)).setText("000000");
        // Next sends the number and code to the service. The refusal comes back off the main
        // thread, so the test waits for the "code wrong or expired" toast.
        activity.findViewById(R.id.modifyPhoneVerifyCode_text_next).performClick();
        waitFor(() -> "验证码错误或已过期".equals(ShadowToast.getTextOfLatestToast()));
        // The stored mobile is unchanged after the refused code.
        assertEquals(MOBILE, AppHelper.getMobile());
    }
}
