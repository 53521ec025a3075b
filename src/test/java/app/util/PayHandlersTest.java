/*
 * Each test opens an H5ContentActivity on a fixed local URL, calls one payment handler and checks
 * the code and resultCode fields of the reply. The UPPay channel depends on whether a package
 * named com.unionpay is installed. When it is absent, the call answers 1003 at once. When it is
 * present, the call starts a pay screen for a result and turns that screen's result into the
 * reply. WXPay answers 1000, and alipay replies later, so its answer is awaited.
 */
package app.util;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.awaitAnswer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.call;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.open;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;

import com.unionpay.uppay.PayActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** The page's qmfpay and alipay: the payment SDKs (billing stand-ins, unpaid by default) and the page's answer. */
@RunWith(RobolectricTestRunner.class)
public class PayHandlersTest {
    private H5ContentActivity page;

    @Before
    public void setUp() {
        page = open(new Intent().putExtra("url", "http://127.0.0.1:18080/h5fw/#/_react_/order?isFromApp=1")).get();
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
    }

    @Test
    public void unionPayNotInstalledIsAnswered1003() throws Exception {
        // payData is itself a JSON string inside the argument, hence the doubled escapes, and the
        // tn it carries is TN01.
        JSONObject answer = new JSONObject(call(page, "qmfpay", "{\"payChannel\":\"UPPay\",\"payData\":\"{\\\"tn\\\":\\\"TN01\\\"}\"}"));
        // "-1" is the code in every case here, and resultCode tells the cases apart.
        assertEquals("-1", answer.getString("code"));
        assertEquals("1003", answer.getString("resultCode"));
    }

    @Test
    public void unionPayResultComesBackToThePageUnpaid() throws Exception {
        PackageInfo unionPay = new PackageInfo();
        unionPay.packageName = "com.unionpay";
        // Installing this package through the shadow package manager is what moves UPPay from the
        // 1003 answer to starting the pay screen.
        shadowOf(page.getPackageManager()).installPackage(unionPay);
        String id = send(page, "qmfpay", "{\"payChannel\":\"UPPay\",\"payData\":\"{\\\"tn\\\":\\\"TN01\\\"}\"}");
        // the host runs UnionPay's screen and hands its result back to the page's activity
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // The tn unpacked from payData travels as the intent's tn extra.
        assertEquals("TN01", started.intent.getStringExtra("tn"));
        PayActivity uppay = Robolectric.buildActivity(PayActivity.class, started.intent).setup().get();
        // The pay screen's own result code and intent are relayed back to the page's activity, and
        // that result ends up as "cancel" in the reply.
        shadowOf(page).receiveResult(started.intent, shadowOf(uppay).getResultCode(), shadowOf(uppay).getResultIntent());
        JSONObject answer = new JSONObject(answer(page, id));
        assertEquals("-1", answer.getString("code"));
        assertEquals("cancel", answer.getString("resultCode"));
    }

    @Test
    public void chinaumsWeChatPayIsAnsweredUnpaid() throws Exception {
        JSONObject answer = new JSONObject(call(page, "qmfpay", "{\"payChannel\":\"WXPay\",\"payData\":\"{}\"}"));
        assertEquals("-1", answer.getString("code"));
        assertEquals("1000", answer.getString("resultCode"));
    }

    @Test
    public void alipayOnAWorkerThreadIsAnsweredUnpaid() throws Exception {
        String id = send(page, "alipay", "{\"orderInfo\":\"app_id=1&biz_content={}\"}");
        // The whole reply is compared as text, so the field order and the message string must
        // match exactly.
        assertEquals("{\"code\":\"-1\",\"message\":\"支付失败\"}", awaitAnswer(page, id));
    }
}
