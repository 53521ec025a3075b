/*
 * Registers two web-page bridge handlers that drive a Bluetooth receipt printer.
 * "createBluetoothPrint" starts a background thread that downloads a print template from a URL,
 * parses it and stores it in the static printTemplate. "bluetoothPrint" waits for the latest such
 * thread and then sends each template item to the application-wide print manager. If the manager
 * is not connected, it registers a connection listener, starts a connection and prints from
 * onConnected instead. The two handlers share printTemplate and templateLoader, nothing prints
 * while printTemplate is null, and failures reach the page as a JSON string under errMsg.
 */
package bridge;

import app.util.AppLogger;
import app.util.PhoneUtil;
import app.util.StringUtils;

import android.app.Activity;
import android.graphics.Bitmap;

import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;

import http.HttpUtil;
import print.PrintManager;
import print.PrintUtil;
import template.PrintTemplate;

import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

public class BluetoothPrintBridge {

    /**
     * Written by the loader thread and read by both print paths. The join in bluetoothPrint is
     * what guarantees the loader's write has finished and is visible before the value is read.
     */
    public static PrintTemplate printTemplate;
    /**
     * Holds only the most recently started loader. A new createBluetoothPrint call replaces the
     * reference without waiting for the previous thread.
     */
    private static Thread templateLoader;

    public static void registerBluetoothHandlers(final Activity activity, final BridgeWebView webView) {

        webView.registerHandler("createBluetoothPrint", new MessageHandler() {

            // Runs on the loader thread. On IOException it logs and leaves printTemplate at its
            // previous value, so an older template can still be printed.
            private static void loadTemplate(String url) {
                try {
                    printTemplate = PrintTemplate.parse(HttpUtil.request(url).get());
                } catch (IOException e) {
                    e.printStackTrace();
                    AppLogger.logError("打印模板数据错误");
                }
            }

            @Override
            public void handleMessage(String data, JsCallback callback) {
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    // Data without a url key starts nothing and never calls the callback. The
                    // callback is not called on success either.
                    if (jsonObject.has("url")) {
                        String url = jsonObject.optString("url", "");
                        templateLoader = new Thread(() -> loadTemplate(url));
                        templateLoader.start();
                    }
                } catch (Exception e) {
                    // Reached when data is not valid JSON, for example "abc". The reply is errMsg
                    // "createBluetoothPrint:fail," followed by the exception message.
                    if (callback != null) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("errMsg", "createBluetoothPrint:fail," + e.getMessage());
                        } catch (JSONException e1) {
                        }
                        callback.onCallBack(response.toString());
                        AppLogger.logError("打印模板数据错误");
                    }
                }
            }
        });


        webView.registerHandler("bluetoothPrint", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {

                // Without Bluetooth the handler returns at once and never calls the callback.
                if (!PhoneUtil.checkBluetooth(activity)) {
                    return;
                }
                try {
                    // the template the page asked for last is printed once its download has ended
                    if (templateLoader != null) {
                        // join blocks the handler's thread until the download ends. An interrupt
                        // lands in the catch below and is reported as a failure.
                        templateLoader.join();
                    }
                    JSONObject jsonObject = new JSONObject(data);
                    jsonObject.optString("billId", "");
                    jsonObject.optString("functionId", "");

                    PrintTemplate layout;

                    // All three checks must pass to print immediately; otherwise the connect path
                    // below is taken.
                    if (DHApplication.printManager != null && DHApplication.printManager.isConnected() && DHApplication.printManager.getState() == PrintManager.STATE_CONNECTED) {

                        layout = printTemplate;

                        if (layout != null) {
                            // Items are sent in template order. A Bitmap is converted with the
                            // value 85 and sent as raw data, and any other item is printed as its
                            // toString text encoded as GBK.
                            for (Object o : layout.getItems()) {
                                if (o instanceof Bitmap) {
                                    PrintUtil.sendData(PrintUtil.convertBitmap((Bitmap) o, 85));
                                } else {
                                    DHApplication.printManager.printText(o.toString(), "GBK");
                                }
                            }
                            // Trailing blank lines after the content. They are skipped along with
                            // everything else when no template has loaded.
                            DHApplication.printManager.printText("  \n  \n", "GBK");
                        }
                    } else {
                        // Not ready: connect first and print once the connection is established
                        StringUtils.setConnectionListener(new StringUtils.PrinterConnectionListener() {
                            @Override
                            public void onStart() {

                            }

                            @Override
                            public void onConnected() {
                                // Reads printTemplate when the connection is reported, not when
                                // bluetoothPrint was called, and prints it the same way as the
                                // connected path.
                                PrintTemplate layout;
                                layout = printTemplate;

                                if (layout != null) {
                                    for (Object o : layout.getItems()) {
                                        if (o instanceof Bitmap) {
                                            PrintUtil.sendData(PrintUtil.convertBitmap((Bitmap) o, 85));
                                        } else {
                                            DHApplication.printManager.printText(o.toString(), "GBK");
                                        }
                                    }
                                    DHApplication.printManager.printText("  \n  \n", "GBK");
                                }
                            }

                            @Override
                            public void onConnectFailed() {
                                // A failed connection, a disconnect and a missing device all open
                                // the printer settings; no callback reaches the page from these.
                                StringUtils.openPrinterSettings(activity);
                            }

                            @Override
                            public void onDisconnected() {
                                StringUtils.openPrinterSettings(activity);
                            }

                            @Override
                            public void onConnecting() {

                            }

                            @Override
                            public void onDeviceNotFound() {
                                StringUtils.openPrinterSettings(activity);
                            }

                            @Override
                            public void onFinish() {

                            }
                        });
                        StringUtils.connectPrinter(activity, "\n");
                    }
                } catch (Exception e) {
                    // Covers bad JSON, an interrupted join and exceptions thrown while printing on
                    // the connected path. The reply is errMsg "bluetoothPrint:fail," followed by
                    // the exception message.
                    if (callback != null) {
                        JSONObject response = new JSONObject();
                        try {
                            response.put("errMsg", "bluetoothPrint:fail," + e.getMessage());
                        } catch (JSONException e1) {
                        }
                        callback.onCallBack(response.toString());
                    }
                }
            }
        });

    }
}
