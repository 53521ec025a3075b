/*
 * Drives the mine tab of MainActivity against a StandInServer that starts signed in. setUp opens
 * home with select("S1001", "C2001", "T1001") and clicks the fourth child of the tab layout, and
 * every test reads that tab's views through text and visible. The service answers asynchronously,
 * so each check that depends on it waits with waitFor before asserting. Tests that tap a row read
 * what MainActivity started through Robolectric's shadow, and some also read the server's stored
 * data to show the change reached it.
 */
package com.wellavan.dhcloud.module.main;

import static com.wellavan.dhcloud.module.main.MainTestSupport.dialogWith;
import static com.wellavan.dhcloud.module.main.MainTestSupport.openHome;
import static com.wellavan.dhcloud.module.main.MainTestSupport.select;
import static com.wellavan.dhcloud.module.mine.MineTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.LoginActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import app.util.AppHelper;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class MineFragmentTest {
    /**
     * Started signed in for each test and stopped in tearDown; its data() holds the users array
     * the assertions read.
     */
    private StandInServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = MainTestSupport.startSignedIn();
        controller = openHome(select("S1001", "C2001", "T1001"));
        // The tab layout's child at index 3 is the tab whose fragment_mine views every test reads.
        main = controller.get();
        ((ViewGroup) main.findViewById(R.id.main_tab_layout)).getChildAt(3).performClick();
    }

    @After
    public void tearDown() throws Exception {
        // Closes the home before the server it talks to is stopped.
        MainTestSupport.close(controller);
        server.stop();
    }

    /**
     * Returns a TextView's current text as a String; the cast fails if id names a view that is not
     * a TextView.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * True only for View.VISIBLE, so INVISIBLE and GONE both count as hidden.
     */
    private boolean visible(int id) {
        return main.findViewById(id).getVisibility() == View.VISIBLE;
    }

    @Test
    public void showsCountsScoreAndStatesFromTheService() throws Exception {
        // One wait covers the fields filled from the service answer: a to-be-received count of 3,
        // the score row and both state icons shown, and the fragment_mine_rl_dms row hidden. The
        // asserts below then read values that arrived with that same answer.
        waitFor(() -> "3".equals(text(R.id.fragment_mine_erptext_tobeReceived)) && visible(R.id.fragment_mine_text_score)
                && visible(R.id.fragment_mine_iv_state) && visible(R.id.fragment_mine_iv_personlstate)
                && !visible(R.id.fragment_mine_rl_dms));
        // Read only after the wait has passed: the phone number, the two other order counts, the
        // score label and the sign-in label in its unsigned state.
        assertEquals("13800000001", text(R.id.fragment_mine_text_phonenum));
        assertEquals("2", text(R.id.fragment_mine_erptext_tobeConfirmed));
        assertEquals("1", text(R.id.fragment_mine_erptext_tobeDelivered));
        assertEquals("我的积分", text(R.id.fragment_mine_text_score));
        assertEquals("签到", text(R.id.fragment_mine_text_qiandaostate));
        assertTrue(visible(R.id.fragment_mine_rl_giftcard));
        assertTrue(visible(R.id.fragment_mine_rl_companycert));
    }

    @Test
    public void signInMarksTodayAtTheService() throws Exception {
        // Waits for both the unsigned text and the text color 0xFFEA4448 before clicking, so the
        // click lands after that state has been applied.
        waitFor(() -> ((TextView) main.findViewById(R.id.fragment_mine_text_qiandaostate)).getCurrentTextColor() == 0xFFEA4448 && "签到".equals(text(R.id.fragment_mine_text_qiandaostate)));
        main.findViewById(R.id.fragment_mine_text_qiandaostate).performClick();
        waitFor(() -> "已签到".equals(text(R.id.fragment_mine_text_qiandaostate)));
        // The first user's signIns object must gain a key equal to the second argument given to
        // select, which shows the service recorded the sign-in.
        JsonObject user = server.data().getAsJsonArray("users").get(0).getAsJsonObject();
        assertTrue(user.getAsJsonObject("signIns").has("C2001"));
    }

    @Test
    public void rowsOpenTheirPages() throws Exception {
        main.findViewById(R.id.fragment_mine_rl_address).performClick();
        // The address row opens at once; its url extra is the server URL joined with a fixed path.
        assertEquals(AppHelper.getServerUrl() + "/h5fw/#/_react_/address?isFromApp=1",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));
        // the certification row opens its menu's page (set from the supplier's menus)
        waitFor(() -> main.findViewById(R.id.fragment_mine_rl_companycert).getTag() != null);
        // This click must come after the tag is set; the expected url has the same server URL
        // prefix as the address row.
        main.findViewById(R.id.fragment_mine_rl_companycert).performClick();
        assertEquals(AppHelper.getServerUrl() + "/h5fw/#/_react_/companyCert?isFromApp=1",
                shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }

    @Test
    public void switchSupplierOpensTheChoiceFromMain() throws Exception {
        // Tapping the company block asks for confirmation in a dialog found by its
        // switchsupplier_hint message, and its button1 confirms.
        main.findViewById(R.id.fragment_mine_ll_company).performClick();
        dialogWith(main.getString(R.string.switchsupplier_hint)).findViewById(R.id.button1).performClick();
        // The started intent must target SelectSupplierActivity and carry "from" set to
        // SelectSupplierActivity.fromMain.
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(SelectSupplierActivity.class.getName(), started.getComponent().getClassName());
        assertEquals(SelectSupplierActivity.fromMain, started.getStringExtra("from"));
    }

    @Test
    public void logoutEndsTheSessionAndOpensLogin() throws Exception {
        // the home's session check stores the token it gets back: its answer is handled (cachedLogin cleared) first
        waitFor(() -> !(Boolean) ReflectionHelpers.getField(main, "cachedLogin"));
        main.findViewById(R.id.fragment_mine_text_logout).performClick();
        // Logout goes through the confirm_logout dialog, and its button1 confirms.
        dialogWith(main.getString(R.string.confirm_logout)).findViewById(R.id.button1).performClick();
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), started.getComponent().getClassName());
        // One confirmed logout both starts LoginActivity and finishes MainActivity, and it also
        // empties AppHelper's stored token.
        assertTrue(main.isFinishing());
        assertEquals("", AppHelper.getToken());
    }
}
