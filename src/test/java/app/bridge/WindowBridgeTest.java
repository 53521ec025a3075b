/*
 * Tests of window-level bridge calls on an H5ContentActivity opened in setUp at the configured
 * server's order page, with a title extra. closeWindow and setTitle act straight on the activity
 * and its title-bar views. openDefaultBrowser and nativeComponent are answered only after allow
 * has marked them as asked for by the page. nativeComponent starts the named screen for a result
 * and turns that result into its reply. tearDown closes every page after each test.
 */
package app.bridge;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.allow;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.call;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.open;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;
import com.wellavan.dhcloud.module.thirdpart.zbar.ContinuousScanCaptureActivity;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;

import app.util.AppHelper;

@RunWith(RobolectricTestRunner.class)
public class WindowBridgeTest {
    private H5ContentActivity page;

    @Before
    public void setUp() {
        // The page opens on the hash route with isFromApp=1 and the title extra, and setTitle
        // below replaces that title.
        page = open(new Intent().putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1")
                .putExtra("title", "订单")).get();
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
    }

    @Test
    public void closeWindowClosesThePage() throws Exception {
        // closeWindow takes an empty argument and its reply is not checked; finishing the activity
        // is its only visible effect.
        call(page, "closeWindow", "");
        assertTrue(page.isFinishing());
    }

    @Test
    public void setTitleSetsTheTitleBar() throws Exception {
        // Each field drives one view: title sets the text, left.show "false" hides the back
        // button, and visiable "0" hides the whole title bar. The flags are strings, not booleans.
        String answer = call(page, "setTitle", "{\"title\":\"订单详情\",\"left\":{\"show\":\"false\"},\"visiable\":\"0\"}");
        assertEquals("setTitle:ok", new JSONObject(answer).getString("errMsg"));
        assertEquals("订单详情", page.titleView.getText().toString());
        assertEquals(View.GONE, page.backButton.getVisibility());
        assertEquals(View.GONE, page.titleBar.getVisibility());
    }

    @Test
    public void openDefaultBrowserOpensTheUrlOnceThePageHasAskedForIt() throws Exception {
        // This grant is needed; nativeComponent below shows that an ungranted call is refused.
        allow(page, "openDefaultBrowser");
        String url = AppHelper.getServerUrl() + "/agreement.html";
        String answer = call(page, "openDefaultBrowser", new JSONObject().put("url", url).toString());
        assertEquals("openDefaultBrowser:ok", new JSONObject(answer).getString("errMsg"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The URL reaches the VIEW intent unchanged, as its data.
        assertEquals(url, view.getDataString());
    }

    @Test
    public void nativeComponentIsRefusedUntilThePageAsksForIt() throws Exception {
        String data = "{\"android\":{\"name\":\"" + ContinuousScanCaptureActivity.class.getName() + "\"}}";
        // The call is refused with "not auth" before any grant, and it is still refused after
        // chooseImage is allowed, so a grant covers only the call it names.
        assertEquals("nativeComponent:fail,not auth", new JSONObject(call(page, "nativeComponent", data)).getString("errMsg"));
        allow(page, "chooseImage");
        assertEquals("nativeComponent:fail,not auth", new JSONObject(call(page, "nativeComponent", data)).getString("errMsg"));
        // Neither refused call started an activity.
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void nativeComponentOpensTheScreenAndAnswersWithItsScanResults() throws Exception {
        allow(page, "nativeComponent");
        String data = new JSONObject().put("android", new JSONObject().put("name", ContinuousScanCaptureActivity.class.getName())
                .put("params", new JSONObject().put("title", "批量扫码").put("outCodeCheckParam", new JSONObject().put("billId", "B1")))).toString();
        // The fields of the params object become extras of the started intent, and
        // outCodeCheckParam, an object, goes as a JSON string.
        String id = send(page, "nativeComponent", data);

        IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        // 116 is the request code the page uses for this screen, and receiveResult below finds it
        // again through the same intent.
        assertEquals(116, started.requestCode);
        assertEquals(ContinuousScanCaptureActivity.class.getName(), started.intent.getComponent().getClassName());
        assertTrue(started.intent.getBooleanExtra("fromjsbridge", false));
        assertEquals("批量扫码", started.intent.getStringExtra("title"));
        assertEquals("B1", new JSONObject(started.intent.getStringExtra("outCodeCheckParam")).getString("billId"));

        // The reply must come from the static scanResults set here, because the result handed back
        // carries a null intent.
        ContinuousScanCaptureActivity.scanResults = new JSONArray().put("6901234567892");
        shadowOf(page).receiveResult(started.intent, 10087, null);
        JSONObject answer = new JSONObject(answer(page, id));
        assertEquals("nativeComponent:ok", answer.getString("errMsg"));
        // The scanned codes come back as a serialized JSON array under "result".
        assertEquals("[\"6901234567892\"]", answer.getString("result"));
    }
}
