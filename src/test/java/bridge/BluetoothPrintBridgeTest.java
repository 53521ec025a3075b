/*
 * Drives the page-to-native Bluetooth print bridge under Robolectric. Each test opens an
 * H5ContentActivity on a page served by a StandInServer, sends bridge calls with send and reads
 * replies with answer. createBluetoothPrint fills the static BluetoothPrintBridge.printTemplate.
 * bluetoothPrint then prints the rendered receipt on the printer stored under
 * print_paired_address, or opens PrintSettingActivity when no printer is stored or it cannot be
 * reached. The static template and DHApplication.printManager are cleared before each test, so
 * neither carries over between tests.
 */
package bridge;

import static com.wellavan.dhcloud.module.h5.H5TestSupport.answer;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.send;
import static com.wellavan.dhcloud.module.h5.H5TestSupport.waitFor;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.content.Intent;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.print.PrintSettingActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.h5.H5TestSupport;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;

import app.keyvalue.KeyValueStore;
import app.util.AppHelper;
import print.PrintTestSupport;
import server.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class BluetoothPrintBridgeTest {
    private StandInServer server;
    private H5ContentActivity page;

    @Before
    public void setUp() {
        // Port 0 lets the server take any free port, and the page URL is built from the port it
        // reports.
        server = StandInServer.start(0);
        AppHelper.setServerUrl("http://127.0.0.1:" + server.getPort());
        // Both fields are static and outlive a test in the same JVM; clearing them lets the
        // waitFor below see only this test's template.
        BluetoothPrintBridge.printTemplate = null;
        DHApplication.printManager = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        page = H5TestSupport.open(new Intent().putExtra("url", AppHelper.getServerUrl() + "/h5fw/#/_react_/order?isFromApp=1")).get();
    }

    @After
    public void tearDown() {
        H5TestSupport.closeAll();
        server.stop();
    }

    @Test
    public void theTemplateIsPrintedOnTheStoredPrinterOnceConnectedThenStraightAway() throws Exception {
        String url = AppHelper.getServerUrl() + "/print/template.action?id=sale&billId=B001&customName=张三&amount=12.50";
        String id = send(page, "createBluetoothPrint", new JSONObject().put("url", url).toString());
        // The template arrives off the calling thread, so the test polls for it. The call itself
        // gets no answer, as the assertNull checks.
        waitFor(() -> BluetoothPrintBridge.printTemplate != null);
        assertNull(answer(page, id));
        // Registers the device the stored address points at, so the print below has a printer to
        // reach.
        PrintTestSupport.device("00:11:22:33:44:55", "GP-58");
        KeyValueStore.writeString("print_paired_address", "00:11:22:33:44:55");

        // the 16x16 checkerboard logo as a raster image, then the lines in GBK
        ByteArrayOutputStream receipt = new ByteArrayOutputStream();
        receipt.write(new byte[]{0x1D, 0x76, 0x30, 0, 2, 0, 16, 0});
        for (int row = 0; row < 16; row++) {
            // row / 4 % 2 flips every four rows: rows 0-3 and 8-11 give 0xF0, and rows 4-7 and
            // 12-15 give 0x0F. Both bytes of a row are equal, so each row is two bytes.
            byte b = (byte) (row / 4 % 2 == 0 ? 0xF0 : 0x0F);
            receipt.write(new byte[]{b, b});
        }
        // The expected text ends with two lines of two spaces each. The whole string is encoded in
        // GBK, because the printer is compared at the level of raw bytes.
        receipt.write("销售单\n单号: B001\n客户: 张三\n金额: 12.50\n--------------------------------\n谢谢惠顾\n  \n  \n"
                .getBytes(Charset.forName("GBK")));

        String data = new JSONObject().put("billId", "B001").put("functionId", "F01").toString();
        send(page, "bluetoothPrint", data);
        // printed is given the exact expected length, so the receipt must match byte for byte.
        assertArrayEquals(receipt.toByteArray(), PrintTestSupport.printed(receipt.size()));
        assertEquals(3, DHApplication.printManager.getState());

        // A second print with the same data, and no new createBluetoothPrint, must produce the
        // identical receipt.
        send(page, "bluetoothPrint", data);
        assertArrayEquals(receipt.toByteArray(), PrintTestSupport.printed(receipt.size()));

        // the next bill, printed as soon as the page has asked for its template
        send(page, "createBluetoothPrint", new JSONObject().put("url", url.replace("B001", "B002")).toString());
        // Unlike the first template, this one is not waited for: this print must already use the
        // B002 bill. The replace turns billId=B001 into billId=B002.
        send(page, "bluetoothPrint", data);
        // The same byte count is read as before; the B002 receipt has that length because only one
        // digit differs.
        String next = new String(PrintTestSupport.printed(receipt.size()), Charset.forName("GBK"));
        assertTrue(next.contains("单号: B002\n"));
    }

    @Test
    public void printerSettingsOpenWhenNoPrinterIsStoredOrItCannotBeReached() throws Exception {
        // An empty address counts as no stored printer. The settings screen is then started
        // synchronously, so no waitFor is needed.
        KeyValueStore.writeString("print_paired_address", "");
        send(page, "bluetoothPrint", "{}");
        assertEquals(PrintSettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());

        KeyValueStore.writeString("print_paired_address", "00:11:22:33:44:55");
        // With the socket closed the connection fails, and the settings screen opens later, hence
        // the waitFor before reading the started intent.
        PrintTestSupport.socket().close(); // the printer can't be reached
        send(page, "bluetoothPrint", "{}");
        waitFor(() -> shadowOf(page).peekNextStartedActivity() != null);
        assertEquals(PrintSettingActivity.class.getName(), shadowOf(page).getNextStartedActivity().getComponent().getClassName());
    }
}
