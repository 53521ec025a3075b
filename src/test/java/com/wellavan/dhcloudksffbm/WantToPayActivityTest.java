/*
 * Drives the pay flow the H5 page starts with slopenpay for order SO1001 of 100. The test builds
 * WantToPayActivity from the page's started intent, picks Alipay, WeChat or a bank card, and taps
 * pay. The pay screen answers the page's pending call, whose id is kept in callId. For Alipay or
 * WeChat it then starts the matching QR confirmation screen; card payment goes through an SMS code
 * dialog instead. PayRoutes holds a static flag for whether card payments succeed, so tearDown
 * resets it before the next test.
 */
package com.wellavan.dhcloudksffbm;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.open;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import app.ui.CodeInputDialog;
import server.PayRoutes;
import server.StandInServer;

/** The page's slopenpay: the pay screen, its QR screens and the card payment, against the stand-in pay service. */
@RunWith(RobolectricTestRunner.class)
public class WantToPayActivityTest {
    private StandInServer server;
    private H5ContentActivity page;
    private String callId;

    @Before
    public void setUp() {
        server = StandInServer.start(18080);
        // The page every test pays from; its URL points at the server started just above.
        page = open(new Intent().putExtra("url", "http://127.0.0.1:18080/h5fw/#/_react_/order?isFromApp=1")).get();
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
        server.stop();
        PayRoutes.setCardPaySucceeds(false);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** The page pays order SO1001; the pay screen it opens, once the order is validated. */
    private WantToPayActivity startPay(String appKey) throws Exception {
        // The call id is kept so pageAnswer can read the page's answer to this call later.
        callId = send(page, "slopenpay", "{\"appKey\":\"" + appKey + "\",\"dealerCode\":\"D0001\",\"orderId\":\"SO1001\",\"payAmount\":\"100\"}");
        WantToPayActivity pay = Robolectric.buildActivity(WantToPayActivity.class, shadowOf(page).getNextStartedActivity()).setup().get();
        // Either outcome ends the wait: a refused order finishes the screen, and a validated one
        // fills in the amount.
        waitFor(() -> pay.isFinishing() || text(pay, R.id.amountText).length() > 0);
        return pay;
    }

    private static void tapPay(Activity pay) throws InterruptedException {
        // Thread.sleep waits in real time, so each tap costs the test a second.
        Thread.sleep(1000); // the pay button takes one tap a second
        pay.findViewById(R.id.payButton).performClick();
    }

    private JSONObject pageAnswer() throws Exception {
        return new JSONObject(answer(page, callId));
    }

    @Test
    public void alipayOrderGoesToThePageAndItsQrScreenShowsTheFees() throws Exception {
        WantToPayActivity pay = startPay("ak-demo-0001");
        assertEquals("100.00", text(pay, R.id.amountEdit)); // Alipay is chosen first
        tapPay(pay);
        waitFor(pay::isFinishing);
        JSONObject answer = pageAnswer();
        // The answer's result names the method: 1 for Alipay here, 2 for WeChat below.
        assertEquals("1", answer.getString("result"));
        assertTrue(answer.getString("code").length() > 100); // the QR picture

        AlipaySureActivity qr = Robolectric.buildActivity(AlipaySureActivity.class, shadowOf(pay).getNextStartedActivity()).setup().get();
        // The lines agree with each other: 100.00 less the dealer's 0.36 leaves the 99.64 shown as
        // the prepaid goods amount.
        assertEquals("您承担的手续费：￥0.36元", text(qr, R.id.jxs_shouxufei_yushi));
        assertEquals("示例品牌承担的手续费：￥0.24元", text(qr, R.id.brand_shouxufei_yushi));
        assertEquals("您预付的货款金额：￥99.64元", text(qr, R.id.ti_goodsAmount));
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qrcode)).getDrawable());

        // With storage unmounted the first tap writes nothing, which the count of exactly one file
        // below proves.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        qr.findViewById(R.id.btn_screenshot).performClick(); // no storage: nothing is saved
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        qr.findViewById(R.id.btn_screenshot).performClick();
        File[] saved = new File(Environment.getExternalStorageDirectory(), "AcmePayment/ScreenImage").listFiles();
        assertEquals(1, saved.length);
        assertTrue(saved[0].length() > 0);
        // confirm hands the capture to the bridge, which tells the page nothing more
        qr.findViewById(R.id.btn_confirm).performClick();
        assertEquals(answer.toString(), pageAnswer().toString());
    }

    @Test
    public void wechatOrderGoesToThePageAndOpensTheWeChatQrScreen() throws Exception {
        WantToPayActivity pay = startPay("ak-demo-0001");
        pay.findViewById(R.id.wechatLayout).performClick();
        tapPay(pay);
        waitFor(pay::isFinishing);
        assertEquals("2", pageAnswer().getString("result"));
        Intent sure = shadowOf(pay).getNextStartedActivity();
        WeChatSureActivity qr = Robolectric.buildActivity(WeChatSureActivity.class, sure).setup().get();
        assertEquals("¥100.00元", text(qr, R.id.t_payAmount));
        assertEquals("您承担的手续费：￥0.36元", text(qr, R.id.jxs_shouxufei_yushi));
    }

    /** Card payment up to the SMS code; returns the page's answer. */
    private JSONObject payByCard(WantToPayActivity pay) throws Exception {
        // The card list opens in a dialog; choosing its first row selects that card.
        pay.findViewById(R.id.bankLayout).performClick();
        ListView cards = ShadowDialog.getLatestDialog().findViewById(R.id.cardList);
        cards.performItemClick(cards.getAdapter().getView(0, null, cards), 0, 0);
        tapPay(pay);
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CodeInputDialog);
        CodeInputDialog dialog = (CodeInputDialog) ShadowDialog.getLatestDialog();
        // The code typed is the last one the server sent to the card's phone number, so the
        // server's own check accepts it.
        dialog.codeInput.append(server.lastCode("13800000001"));
        dialog.findViewById(R.id.submitButton).performClick();
        waitFor(pay::isFinishing);
        return pageAnswer();
    }

    @Test
    public void cardPaymentIsRefusedByDefaultAndThePageHearsSo() throws Exception {
        JSONObject answer = payByCard(startPay("ak-demo-0001"));
        // By default the server declines the card, and the page gets an empty result with code
        // E007.
        assertEquals("", answer.getString("result"));
        assertEquals("E007", answer.getString("code"));
    }

    @Test
    public void cardPaymentTheBankTakesReachesThePageAsE000() throws Exception {
        // The flag is static, so it holds until tearDown resets it.
        PayRoutes.setCardPaySucceeds(true);
        assertEquals("E000", payByCard(startPay("ak-demo-0001")).getString("code"));
    }

    @Test
    public void anOrderTheServiceRefusesClosesThePayScreenWithItsCode() throws Exception {
        WantToPayActivity pay = startPay("wrong-key");
        // startPay has already returned on finishing: the refused order closes the screen at once,
        // and the page hears E001.
        assertTrue(pay.isFinishing());
        assertEquals("E001", pageAnswer().getString("code"));
    }
}
