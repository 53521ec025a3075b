/*
 * Exercises PrintSettingActivity, the printer-picking screen, with the GP-58 printer bonded in
 * every test. One test grants permissions up front, feeds a discovery broadcast and taps the found
 * printer, then checks the test page bytes, the stored address and name, and the success result.
 * The other walks through the permission dialog, the permission result and the Bluetooth enable
 * request before the list appears, then picks a paper width. KeyValueStore and
 * DHApplication.printManager carry state from one open of the screen to the next, so printManager
 * is cleared before each test.
 */
package com.wellavan.dhcloud.common.print;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.nio.charset.Charset;
import java.util.Arrays;
import java.util.Collections;

import app.keyvalue.KeyValueStore;
import print.PrintTestSupport;

@RunWith(RobolectricTestRunner.class)
public class PrintSettingActivityTest {
    /**
     * The exact array, in this order, that the screen is expected to request; the second test
     * compares it element by element.
     */
    private static final String[] PERMS = {Manifest.permission.BLUETOOTH_SCAN, Manifest.permission.BLUETOOTH_CONNECT,
            Manifest.permission.BLUETOOTH_ADVERTISE, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        DHApplication.printManager = null;
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(
                Collections.singleton(PrintTestSupport.device("00:11:22:33:44:55", "GP-58")));
    }

    /**
     * As StringUtils.openPrinterSettings opens it. The screen's receivers take only the platform's protected Bluetooth
     * broadcasts, which Android 14 lets an app register without an export flag; Robolectric's export-flag check
     * (on for the test runs) knows no protected broadcasts, so it is off while the screen registers them.
     */
    private PrintSettingActivity open(Intent intent) {
        // setProperty returns the previous value, so the finally block can put it back even if
        // setup throws.
        String check = System.setProperty("robolectric.validateReceiverExportFlags", "false");
        try {
            return Robolectric.buildActivity(PrintSettingActivity.class, intent.setClass(app, PrintSettingActivity.class)).setup().get();
        } finally {
            System.setProperty("robolectric.validateReceiverExportFlags", String.valueOf(check));
        }
    }

    /**
     * Runs every task queued on the main looper, such as the receiver callback for a broadcast
     * sent through the application.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aTappedPrinterIsConnectedTestPrintedAndKeptForTheNextVisit() throws Exception {
        shadowOf(app).grantPermissions(PERMS);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        PrintSettingActivity screen = open(new Intent());
        BluetoothDevice found = PrintTestSupport.device("66:77:88:99:AA:BB", "XP-80");
        // Sent through the application, so it reaches the receiver the screen registered for
        // discovery.
        app.sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, found));
        idle();
        ListView list = screen.findViewById(R.id.print_setting_lv);
        // With only the bonded printer the list has two rows (second test), and the found printer
        // adds a third. Position 2, the last row, is the one tapped, as the stored XP-80 name
        // confirms.
        assertEquals(3, list.getCount());

        list.performItemClick(null, 2, 2);
        // The test page is compared as GBK bytes, read for exactly its length.
        byte[] testPage = "这里打印测试信息,蓝牙打印机连接成功!\n\n".getBytes(Charset.forName("GBK"));
        assertArrayEquals(testPage, PrintTestSupport.printed(testPage.length));
        assertEquals("66:77:88:99:AA:BB", KeyValueStore.readString("print_paired_address", ""));
        assertEquals("XP-80", KeyValueStore.readString("print_paired_name", ""));
        // After a successful connection the screen finishes itself with isSuccess true in its
        // result.
        assertTrue(screen.isFinishing());
        assertTrue(shadowOf(screen).getResultIntent().getBooleanExtra("isSuccess", false));

        // opened again while connected, to go back: closes at once with isSuccess
        PrintSettingActivity again = open(new Intent().putExtra("back", true));
        // Opened with back set while a printer is connected, the screen finishes during setup with
        // isSuccess true.
        assertTrue(again.isFinishing());
        assertTrue(shadowOf(again).getResultIntent().getBooleanExtra("isSuccess", false));
    }

    @Test
    public void permissionsAndBluetoothAreAskedForThenPairedPrintersListedAndThePaperTypeKept() {
        PrintSettingActivity screen = open(new Intent());
        // button1 is the positive button of the dialog the screen shows first; clicking it leads
        // to the permission request checked below.
        ShadowDialog.getLatestDialog().findViewById(android.R.id.button1).performClick();
        idle();
        assertArrayEquals(PERMS, shadowOf(screen).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(PERMS);
        int[] granted = new int[PERMS.length];
        Arrays.fill(granted, PackageManager.PERMISSION_GRANTED);
        // Robolectric does not deliver permission results on its own, so the callback is called
        // directly with every permission granted. The request code must equal the one the screen
        // checks.
        screen.onRequestPermissionsResult(2184, PERMS, granted);
        Intent enable = shadowOf(screen).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, enable.getAction());
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        // The adapter is switched on before the result arrives, so the screen then lists the one
        // bonded printer in two rows.
        shadowOf(screen).receiveResult(enable, Activity.RESULT_OK, null);
        ListView list = screen.findViewById(R.id.print_setting_lv);
        assertEquals(2, list.getCount());

        screen.findViewById(R.id.print_type_picker).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.print_type_58).performClick();
        assertEquals("58mm", ((TextView) screen.findViewById(R.id.print_type_picker)).getText().toString());
        // The 58mm choice is stored as 1 under selected_print_type; 0 is only the default returned
        // when nothing is stored.
        assertEquals(1, KeyValueStore.readLong("selected_print_type", 0));
        // Leaving by back gives RESULT_CANCELED and isSuccess false. The default of true in
        // getBooleanExtra makes the check fail if the extra is absent.
        screen.onBackPressed();
        assertEquals(Activity.RESULT_CANCELED, shadowOf(screen).getResultCode());
        assertFalse(shadowOf(screen).getResultIntent().getBooleanExtra("isSuccess", true));
    }
}
