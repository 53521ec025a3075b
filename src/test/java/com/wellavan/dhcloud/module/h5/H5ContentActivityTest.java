/*
 * Runs H5ContentActivity under Robolectric against a StandInServer started for each test, and
 * checks how the page's bridge calls, back presses, load errors, JavaScript dialogs, file
 * choosers, permission requests, token broadcasts and local resource requests are handled. Pages
 * are always opened through H5TestSupport.open so tearDown can destroy them. Browser events are
 * fired by hand on the shadow of the inner WebView's clients, because Robolectric loads no real
 * page. A page's bridge call is played by sending a JSON message, and its answer is read from the
 * last script evaluated on the WebView.
 */
package com.wellavan.dhcloud.module.h5;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.allow;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.call;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.idle;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.inner;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.lastMessage;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.open;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.JsResult;
import android.webkit.PermissionRequest;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.module.login.LoginActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Collections;
import java.util.Map;

import app.config.AppPaths;
import app.util.AppHelper;
import server.StandInServer;
import upload.UploadFileDao;
import upload.UploadFileItem;

@RunWith(RobolectricTestRunner.class)
public class H5ContentActivityTest {
    /**
     * Each test gets its own server: setUp starts it and tearDown stops it.
     */
    private StandInServer server;

    @Before
    public void setUp() {
        // Port 0 lets the server pick a free port, so the app's URL can only be built from getPort
        // after start returns.
        server = StandInServer.start(0);
        AppHelper.setServerUrl("http://127.0.0.1:" + server.getPort());
    }

    @After
    public void tearDown() {
        // Pages are destroyed before the server stops, so no activity or allowed api list from
        // this test is still around when the next one starts.
        H5TestSupport.closeAll();
        server.stop();
    }

    private static Intent page(String path) {
        return new Intent().putExtra("url", AppHelper.getServerUrl() + path);
    }

    @Test
    public void openWindowOpensAPageWithTheTokenCookieAndItsTitle() throws Exception {
        // The token is set before any page opens, so the cookie written for the new page can be
        // checked against it.
        AppHelper.setToken("token-1");
        H5ContentActivity home = open(page("/h5fw/#/_react_/main/home?isFromApp=1")).get();
        // The url in the call is relative; the assertions below expect the new page to load it on
        // the server URL, with the title taken from the call's "title".
        call(home, "openWindow", "{\"url\":\"/h5fw/#/_react_/order?isFromApp=1\",\"title\":\"我的订单\"}");

        // Robolectric records the started intent but builds no activity from it, so the test opens
        // the new page itself.
        Intent started = shadowOf(home).getNextStartedActivity();
        H5ContentActivity order = open(started).get();
        String url = AppHelper.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1";
        assertEquals(url, shadowOf(inner(order)).getLastLoadedUrl());
        assertTrue(CookieManager.getInstance().getCookie(url).contains("x-token=token-1"));
        assertEquals("我的订单", order.titleView.getText().toString());
        // Progress 100 is fired by hand because the title bar's visibility is only checked once
        // the page counts as loaded.
        shadowOf(inner(order)).getWebChromeClient().onProgressChanged(inner(order), 100);
        assertEquals(View.VISIBLE, order.titleBar.getVisibility());
    }

    @Test
    public void aDmsSupplierChosenInThePageOpensTheH5HomeWithoutTitleBar() throws Exception {
        H5ContentActivity page = open(page("/h5fw/#/_react_/supplierList?isFromApp=1")).get();
        // The supplier data arrives as a JSON string inside "data"; with isDMS "1" the tenant is
        // stored, this page finishes and the H5 home is started.
        call(page, "SwitchSupplier", "{\"data\":{\"tenantId\":\"T9\",\"tenantUid\":\"U9\",\"isDMS\":\"1\"}}");

        assertEquals("T9", AppHelper.getTenantId());
        assertTrue(page.isFinishing());
        Intent started = shadowOf(page).getNextStartedActivity();
        assertEquals(AppHelper.getServerUrl() + "/h5fw/#/_react_/main/home?isFromApp=1", started.getStringExtra("url"));
        H5ContentActivity home = open(started).get();
        // The home is brought to the loaded state in the same way as the order page, but here the
        // title bar must end up hidden.
        shadowOf(inner(home)).getWebChromeClient().onProgressChanged(inner(home), 100);
        assertEquals(View.GONE, home.titleBar.getVisibility());
    }

    @Test
    public void theTenpayCheckPageIsLoadedWithTheReferrer() {
        String url = "https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?prepay_id=1";
        // The "referrer" extra must reach the first load as the Referer request header.
        H5ContentActivity page = open(new Intent().putExtra("url", url).putExtra("referrer", "http://127.0.0.1/pay")).get();
        assertEquals(url, shadowOf(inner(page)).getLastLoadedUrl());
        assertEquals("http://127.0.0.1/pay", shadowOf(inner(page)).getLastAdditionalHttpHeaders().get("Referer"));
    }

    @Test
    public void backAnswersTheHistoryBackFirstThenAsksThePageThenCloses() throws Exception {
        H5ContentActivity page = open(page("/h5fw/#/_react_/order?isFromApp=1")).get();
        // The page declares onHistoryBack through config first, so the bridge accepts the call
        // that follows.
        allow(page, "onHistoryBack");
        // The call is left open; the back click must answer it with errMsg "onHistoryBack:ok"
        // instead of leaving the page.
        String id = send(page, "onHistoryBack", "");
        page.backButton.performClick();
        idle();
        assertEquals("onHistoryBack:ok", new JSONObject(answer(page, id)).getString("errMsg"));

        // Once the page enables back, a click is handed to the page as an onBackPress message and
        // the activity stays open.
        call(page, "setBackEnable", "true");
        page.backButton.performClick();
        // onPageFinished is fired before idling, and the last script the page gets after both must
        // still be the onBackPress message.
        shadowOf(inner(page)).getWebViewClient().onPageFinished(inner(page), "");
        idle();
        assertEquals("onBackPress", lastMessage(page).getString("handlerName"));
        assertFalse(page.isFinishing());

        // With back disabled again, a click finishes the activity at once.
        call(page, "setBackEnable", "false");
        page.backButton.performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void withoutNetworkTheRetryViewShowsAndReloadsOnClick() {
        H5ContentActivity page = open(page("/h5fw/#/_react_/order?isFromApp=1")).get();
        // A load error with a name-resolution description must swap the bridge view for the retry
        // view.
        shadowOf(inner(page)).getWebViewClient().onReceivedError(inner(page), -2, "net::ERR_NAME_NOT_RESOLVED", "");
        View retry = page.findViewById(R.id.h5_nnv);
        assertEquals(View.VISIBLE, retry.getVisibility());
        assertEquals(View.GONE, H5TestSupport.bridge(page).getVisibility());

        // The reload count is read first because loads may already have happened, so only the
        // increase is compared.
        int loads = shadowOf(inner(page)).getReloadInvocations();
        retry.performClick();
        assertEquals(View.GONE, retry.getVisibility());
        assertEquals(View.VISIBLE, H5TestSupport.bridge(page).getVisibility());
        assertEquals(loads + 1, shadowOf(inner(page)).getReloadInvocations());
    }

    @Test
    public void alertAndConfirmAreAnsweredFromTheDialog() {
        H5ContentActivity page = open(page("/h5fw/#/_react_/order?isFromApp=1")).get();
        WebChromeClient chrome = shadowOf(inner(page)).getWebChromeClient();
        // JsResult gets a receiver that does nothing; getResult reports whether the dialog
        // confirmed or cancelled.
        JsResult alert = new JsResult(r -> { });
        assertTrue(chrome.onJsAlert(inner(page), "", "已保存", alert));
        // button3 is the alert's confirm button; clicking it must confirm the JsResult.
        ShadowDialog.getLatestDialog().findViewById(R.id.button3).performClick();
        assertTrue(alert.getResult());

        JsResult confirm = new JsResult(r -> { });
        chrome.onJsConfirm(inner(page), "", "确定删除吗?", confirm);
        // For a confirm, button2 carries the cancel label, and clicking it must cancel the result
        // and close the dialog.
        assertEquals("取消", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.button2)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.button2).performClick();
        assertFalse(confirm.getResult());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Minimal chooser parameters: single-file mode, one accept type, and no intent of their own,
     * so the activity builds the picking intent itself, as the tests check.
     */
    private static WebChromeClient.FileChooserParams accepting(String type) {
        return new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        };
    }

    @Test
    public void theFileChooserHandsThePickedImageToThePage() {
        H5ContentActivity page = open(page("/h5fw/#/_react_/feedback?isFromApp=1")).get();
        // One-element array used as a holder the callback lambda can write into.
        Uri[][] got = new Uri[1][];
        shadowOf(inner(page)).getWebChromeClient().onShowFileChooser(inner(page), v -> got[0] = v, accepting("image/*"));

        IntentForResult pick = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(1, pick.requestCode);
        assertEquals("image/*", ((Intent) pick.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getType());
        Uri image = Uri.parse("content://media/external/images/media/3");
        // Delivering RESULT_OK with the image as data must pass an array holding just that Uri to
        // the page's callback.
        shadowOf(page).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[]{image}, got[0]);
    }

    @Test
    public void thePageIsToldItIsOnlineWhenLoadedAndShownAgainOnReturn() throws Exception {
        ActivityController<H5ContentActivity> controller = open(page("/h5fw/#/_react_/order?isFromApp=1"));
        H5ContentActivity page = controller.get();
        // Finishing the load must send the page a setOnlineByApp message.
        shadowOf(inner(page)).getWebViewClient().onPageFinished(inner(page), "");
        idle();
        assertEquals("setOnlineByApp", lastMessage(page).getString("handlerName"));

        // Pausing and resuming the same activity must send onShow with "{}" as its data.
        controller.pause().resume();
        idle();
        assertEquals("onShow", lastMessage(page).getString("handlerName"));
        assertEquals("{}", lastMessage(page).getString("data"));
    }

    @Test
    public void aRefreshedTokenReachesThePagesCookies() {
        AppHelper.setToken("token-old");
        H5ContentActivity page = open(page("/h5fw/#/_react_/order?isFromApp=1")).get();
        // The token changes after the page has opened; the "dhcloud_token_modify" broadcast makes
        // the page rewrite its cookie, and idle lets the receiver run first.
        AppHelper.setToken("token-new");
        page.sendBroadcast(new Intent("dhcloud_token_modify"));
        idle();
        String cookie = CookieManager.getInstance().getCookie(AppHelper.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1");
        assertTrue(cookie, cookie.contains("x-token=token-new"));
    }

    @Test
    public void aLocalImageOfTheUploadQueueIsServedToThePage() throws Exception {
        H5ContentActivity page = open(page("/h5fw/#/_react_/visit?isFromApp=1")).get();
        // The photo is a file under AppPaths.imageDir named after its photo id plus ".jpg".
        File photo = new File(AppPaths.imageDir, "20240101120000000_CAMERA_2.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), "jpeg bytes".getBytes(StandardCharsets.UTF_8));
        UploadFileItem item = new UploadFileItem();
        item.writePhotoId("20240101120000000_CAMERA_2");
        // writeTenantId is given the file's absolute path before the item is saved to the upload
        // queue.
        item.writeTenantId(photo.getAbsolutePath());
        UploadFileDao.savePhoto(item);

        String url = "localResource://imageId" + AppHelper.buildFileName("20240101120000000_CAMERA_2", ".jpg");
        WebResourceResponse response = shadowOf(inner(page)).getWebViewClient().shouldInterceptRequest(inner(page), request(url));
        assertEquals("jpeg bytes", new String(response.getData().readAllBytes(), StandardCharsets.UTF_8));
    }

    /**
     * Minimal GET request for shouldInterceptRequest, with no headers, no gesture and no
     * main-frame flag.
     */
    private static WebResourceRequest request(String url) {
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return false; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    @Test
    public void goHomeClosesThePagesAboveTheH5Home() throws Exception {
        H5ContentActivity home = open(page("/h5fw/#/_react_/main/home?isFromApp=1")).get();
        H5ContentActivity order = open(page("/h5fw/#/_react_/order?isFromApp=1")).get();
        // goHome from a page above the H5 home must finish that page and leave the home open.
        call(order, "goHome", "{\"reload\":\"true\"}");
        assertTrue(order.isFinishing());
        assertFalse(home.isFinishing());
    }

    @Test
    public void logOutClearsTheSessionAndOpensLogin() throws Exception {
        AppHelper.setToken("token-1");
        H5ContentActivity page = open(page("/h5fw/#/_react_/main/home?isFromApp=1")).get();
        // logOut must start LoginActivity, finish the page and empty the stored token.
        call(page, "logOut", "");
        assertEquals(LoginActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
        assertTrue(page.isFinishing());
        assertEquals("", AppHelper.getToken());
    }

    @Test
    public void theFacePageGetsTheCameraAndRecordsAVideo() {
        // CAMERA is granted to the application before the page opens, and the video-capture
        // request is then expected to be granted as asked.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // The face page is opened with the "tencenth5face" extra set to "1".
        H5ContentActivity page = open(page("/face/verify?isFromApp=1").putExtra("tencenth5face", "1")).get();
        WebChromeClient chrome = shadowOf(inner(page)).getWebChromeClient();
        String[][] granted = new String[1][];
        chrome.onPermissionRequest(new PermissionRequest() {
            public Uri getOrigin() { return Uri.parse(AppHelper.getServerUrl() + "/"); }
            public String[] getResources() { return new String[]{RESOURCE_VIDEO_CAPTURE}; }
            public void grant(String[] resources) { granted[0] = resources; }
            public void deny() { }
        });
        assertArrayEquals(new String[]{PermissionRequest.RESOURCE_VIDEO_CAPTURE}, granted[0]);

        Uri[][] got = new Uri[1][];
        chrome.onShowFileChooser(inner(page), v -> got[0] = v, accepting("video/*"));
        IntentForResult record = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MediaStore.ACTION_VIDEO_CAPTURE, record.intent.getAction());
        Uri video = Uri.parse("content://media/external/video/media/7");
        shadowOf(page).receiveResult(record.intent, Activity.RESULT_OK, new Intent().setData(video));
        assertArrayEquals(new Uri[]{video}, got[0]);
    }
}
