/*
 * Tests of the general bridge calls of an H5ContentActivity backed by a StandInServer. setUp
 * starts the server on a free port and points AppHelper's server URL at it before opening the
 * page, so the page URL and downloadFile both use that server. Some calls read static JSON on
 * DHApplication, which tests set directly and tearDown clears. tearDown also stops the server and
 * empties FileProvider's cached paths. File tests put files into AppPaths.downloadDir with the
 * downloaded helper, and openFile opens only files from there.
 */
package app.util;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.awaitAnswer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.call;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.open;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import androidx.core.content.FileProvider;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;

import app.config.AppPaths;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class WebBridgeHelperTest {
    private StandInServer server;
    private H5ContentActivity page;

    @Before
    public void setUp() {
        // Port 0 lets the server take any free port, and getPort then gives the one actually
        // bound.
        server = StandInServer.start(0);
        // This must happen before open, since the page URL below is built from it.
        AppHelper.setServerUrl("http://127.0.0.1:" + server.getPort());
        page = open(new Intent().putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1")).get();
    }

    @After
    public void tearDown() throws Exception {
        H5TestSupport.closeAll();
        server.stop();
        // Clearing these statics keeps one test's login and parameters from reaching the next.
        DHApplication.loginDataJson = null;
        DHApplication.sysParmsJson = null;
        // FileProvider keeps the first test's app folders in a static cache; the next test's app has other folders
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    /**
     * Writes a short body beginning with a PDF header into the download folder and returns the
     * file. mkdirs creates the folder if it is missing, and Files.write replaces any earlier
     * content.
     */
    private static File downloaded(String name) throws Exception {
        File file = new File(AppPaths.downloadDir, name);
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), "%PDF-1.4".getBytes(StandardCharsets.UTF_8));
        return file;
    }

    @Test
    public void getLoginInfoGivesTheLoginWithoutTheSuppliersParametersAndMenus() throws Exception {
        // The selected supplier holds one system parameter and one menu entry, so the empty arrays
        // checked below show that both were emptied.
        DHApplication.loginDataJson = "{\"token\":\"t1\",\"selectedSupplier\":{\"tenantId\":\"T1\","
                + "\"sysParms\":[{\"code\":\"sys.a\",\"value\":\"1\"}],\"menuInfo\":[{\"name\":\"订单\"}]}}";
        JSONObject info = new JSONObject(call(page, "getLoginInfo", ""));
        assertEquals("t1", info.getString("token"));
        assertEquals("T1", info.getJSONObject("selectedSupplier").getString("tenantId"));
        assertEquals(0, info.getJSONObject("selectedSupplier").getJSONArray("sysParms").length());
        assertEquals(0, info.getJSONObject("selectedSupplier").getJSONArray("menuInfo").length());
        // userField is added to the answer and equals what AppHelper.buildJsonParams() returns.
        assertEquals(AppHelper.buildJsonParams(), info.getString("userField"));
    }

    @Test
    public void isHomePageSaysNoInTheH5Screen() throws Exception {
        // In this H5 screen the result is "0".
        assertEquals("0", new JSONObject(call(page, "isHomePage", "")).getString("result"));
    }

    @Test
    public void getNetworkTypeNamesTheConnectedNetwork() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) page.getSystemService(Context.CONNECTIVITY_SERVICE);
        // A connected Wi-Fi network is made the active one, and the reply is the bare string WIFI,
        // not JSON.
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        assertEquals("WIFI", call(page, "getNetworkType", ""));
    }

    @Test
    public void getIdentificationGivesThePackageName() throws Exception {
        // The result is the app's package name.
        assertEquals("com.wellavan.dhcloud", new JSONObject(call(page, "getIdentification", "")).getString("result"));
    }

    @Test
    public void getSystemParameterGivesTheSuppliersParameters() throws Exception {
        DHApplication.sysParmsJson = "[{\"code\":\"sys.baiduocr.apikey\",\"value\":\"k\"}]";
        // The parameters come back as the exact JSON text stored, unparsed.
        assertEquals(DHApplication.sysParmsJson, call(page, "getSystemParameter", ""));
    }

    @Test
    public void shareTextOpensTheSystemShare() throws Exception {
        call(page, "shareText", "{\"text\":\"订货单 A001\"}");
        Intent chooser = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the SEND intent as its EXTRA_INTENT, and the text passed in reaches
        // EXTRA_TEXT unchanged.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("订货单 A001", share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void isExistsFileLooksInTheDownloadFolder() throws Exception {
        File file = downloaded("contract.pdf");
        JSONObject result = new JSONObject(call(page, "isExistsFile", "{\"fileName\":\"contract.pdf\"}"));
        // A name found in the download folder answers isExists "1" with the file's full path, and
        // a missing one answers "0".
        assertEquals("1", result.getString("isExists"));
        assertEquals(file.getPath(), result.getString("filePath"));
        assertEquals("0", new JSONObject(call(page, "isExistsFile", "{\"fileName\":\"none.pdf\"}")).getString("isExists"));
    }

    @Test
    public void downloadFileSavesTheFileAndChecksItsSize() throws Exception {
        String id = send(page, "downloadFile", new JSONObject().put("fileName", "app.apk")
                .put("downloadUrl", AppHelper.getServerUrl() + "/download/dhcloud-9.9.9.apk").put("size", "31").toString());
        JSONObject result = new JSONObject(awaitAnswer(page, id));
        assertEquals("1", result.getString("code"));
        // filePath in the reply is where the file was saved, and it is read back to compare the
        // content.
        File file = new File(result.getString("filePath"));
        assertEquals("stand-in upgrade package 9.9.9\n", new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
    }

    @Test
    public void openFileOpensTheDownloadedFileInAnotherApp() throws Exception {
        File file = downloaded("price.pdf");
        JSONObject result = new JSONObject(call(page, "openFile", new JSONObject().put("filePath", file.getPath()).toString()));
        assertEquals("1", result.getString("code"));
        Intent view = shadowOf(page).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        // The file goes out as a content URI of the app's FileProvider under its download path,
        // not as a plain file path.
        assertEquals("content://com.wellavan.dhcloud.fileprovider/files/download/price.pdf", view.getData().toString());

        // a file of the app's own that is no download stays unopened
        File own = new File(page.getFilesDir(), "notes.txt");
        Files.write(own.toPath(), "own".getBytes(StandardCharsets.UTF_8));
        result = new JSONObject(call(page, "openFile", new JSONObject().put("filePath", own.getPath()).toString()));
        // A file outside the download folder answers code "0", and no activity is started.
        assertEquals("0", result.getString("code"));
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void slopenpayWithoutAnAmountOpensNoPayScreen() throws Exception {
        // appKey, dealer code and order id are given but no amount, and no activity is started.
        send(page, "slopenpay", "{\"appKey\":\"ak-demo-0001\",\"dealerCode\":\"D0001\",\"orderId\":\"SO1001\"}");
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void aCallNoHandlerTakesGetsTheDefaultAnswer() throws Exception {
        // A call with no registered handler gets back the default handler's fixed text.
        assertEquals("DefaultHandler response data", call(page, "getUnknownThing", "{}"));
    }
}
