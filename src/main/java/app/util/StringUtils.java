/*
 * Mixes string, JSON and number helpers with device checks, location address formatting, menu
 * navigation and Bluetooth printer setup. The printer flow shares static state:
 * setConnectionListener stores the single printerListener, and init lazily creates
 * DHApplication.printManager. connectPrinter runs init, reports through the listener, then asks
 * PrintManager to connect to the address saved under "print_paired_address". openMenu picks a
 * submenu page, a script call or an H5 page, in that order of precedence.
 */
package app.util;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;

import com.amap.api.location.AMapLocation;
import com.baidu.location.BDLocation;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.print.PrintSettingActivity;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.main.SecondMenuActivity;

import org.json.JSONObject;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import app.keyvalue.KeyValueStore;
import live.ScriptBridge;
import print.PrintManager;

/**
 * 字符串等常用工具
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** json 中 key 的字符串值, 没有时为 defValue */
    public static String getJsonString(JSONObject json, String key, String defValue) {
        // A null json, a missing key and a JSON null all yield defValue, so callers never receive
        // the text "null".
        return json == null || json.isNull(key) ? defValue : json.optString(key, defValue);
    }

    /** 解析为 double, 不是数字时为 defValue */
    public static double parseDouble(String s, double defValue) {
        try {
            // trim lets " 3.5 " parse. A null s throws inside the try and also yields defValue,
            // and parseDouble("abc", 0) returns 0.
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** 是否已root: 系统目录中有 su */
    public static boolean isRooted() {
        // Looks for an su binary in each listed directory and stops at the first hit.
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** 系统定位服务是否打开 */
    public static boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // True if either the GPS or the network provider is on; a missing LocationManager counts
        // as off.
        return lm != null && (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    /** 高德定位的地址: 省市区街道 */
    public static String getAddress(AMapLocation loc) {
        return join(loc.getProvince(), loc.getCity(), loc.getDistrict(), loc.getStreet());
    }

    /** 百度定位的地址: 省市区街道门牌 */
    public static String getAddress(BDLocation loc) {
        return join(loc.getProvince(), loc.getCity(), loc.getDistrict(), loc.getStreet(), loc.getStreetNumber());
    }

    /**
     * Concatenates without separators and skips null or empty parts, e.g. province "A", null city,
     * district "B" gives "AB".
     */
    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (!isEmpty(part)) {
                sb.append(part);
            }
        }
        return sb.toString();
    }

    /** 定位时间统一为 yyyy-MM-dd HH:mm:ss, 无法解析时取当前时间 */
    public static String formatLocationTime(String time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        try {
            // Parsing and then reformatting normalises the fields to the fixed pattern; null or
            // unparsable text falls back to the current time.
            return format.format(format.parse(time));
        } catch (Exception e) {
            return format.format(new Date());
        }
    }

    /** 去掉地址两端的空白, null 为 "" */
    public static String formatUrl(String url) {
        return url == null ? "" : url.trim();
    }

    /**
     * 打开菜单: 有子菜单时打开二级菜单页, "script:" 开头的执行脚本, 其他打开H5页面 (相对地址加服务器地址);
     * 页面以请求码 21 打开, 返回首页时刷新菜单
     */
    public static void openMenu(Activity activity, MenuInfo menuInfo) {
        Intent intent;
        // formatUrl turns a null URL into "", so the checks below never see null.
        String url = formatUrl(menuInfo.getUrl());
        // Submenus take precedence over any URL; the children list travels as an extra for
        // SecondMenuActivity to show.
        if (menuInfo.getChildren() != null && !menuInfo.getChildren().isEmpty()) {
            intent = new Intent(activity, SecondMenuActivity.class);
            intent.putExtra("menus", menuInfo.getChildren());
            intent.putExtra("title", menuInfo.getName());
        } else if (url.startsWith(ScriptBridge.scriptPrefix)) {
            // Script menus run in place and return before the shared startActivityForResult, so no
            // page opens.
            ScriptBridge.handleScriptCall(activity, ScriptBridge.preprocessScript(url), menuInfo);
            return;
        } else if (!isEmpty(url)) {
            intent = new Intent(activity, H5ContentActivity.class);
            // Absolute http or https URLs are used as they are; anything else is treated as a path
            // on the server.
            intent.putExtra("url", url.startsWith("http://") || url.startsWith("https://") ? url : AppHelper.getServerUrl() + url);
        } else {
            // A leaf menu with an empty URL does nothing.
            return;
        }
        activity.startActivityForResult(intent, 21);
        activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
    }

    /** 蓝牙打印机连接的回调: 打印设置页与H5打印各用一组方法, 都在主线程 */
    public interface PrinterConnectionListener {
        /**
         * Every callback defaults to a no-op, so each listener overrides only the events it
         * handles.
         */
        default void onStart() {
        }

        default void onWaitingConnect() {
        }

        default void onConnecting() {
        }

        default void onConnected() {
        }

        default void onConnectFailed() {
        }

        default void onConnectionLost() {
        }

        default void onDisconnected() {
        }

        default void onPrintFailed() {
        }

        default void onDeviceNotFound() {
        }

        default void onPreviouslyConnected() {
        }

        default void onFinish() {
        }
    }

    /** 当前的打印机回调 (PrintManager 回调它) */
    public static PrinterConnectionListener printerListener;

    public static void setConnectionListener(PrinterConnectionListener listener) {
        // Replaces any earlier listener, since only one is notified at a time; passing null
        // silences the callbacks.
        printerListener = listener;
    }

    /** 准备打印机 (DHApplication.printManager); 已连接时回调 onPreviouslyConnected */
    public static void init(Context context, String lineEnd) {
        // Created once and shared through DHApplication, so a printer connection outlives the page
        // that made it.
        if (DHApplication.printManager == null) {
            DHApplication.printManager = new PrintManager();
        }
        // Notifies only when the printer is already connected and a listener is set.
        if (DHApplication.printManager.getState() == PrintManager.STATE_CONNECTED && printerListener != null) {
            printerListener.onPreviouslyConnected();
        }
    }

    /** 连接打印设置页保存的打印机; 没有保存时回调 onDeviceNotFound */
    public static void connectPrinter(Activity activity, String lineEnd) {
        init(activity, lineEnd);
        if (printerListener != null) {
            // onStart fires before the address check, so a listener sees onStart and then either
            // onDeviceNotFound or the events that follow the connect call.
            printerListener.onStart();
        }
        String address = KeyValueStore.readString("print_paired_address", "");
        // The "" default stored when no printer was ever saved fails checkBluetoothAddress, as
        // does any malformed address.
        if (!BluetoothAdapter.checkBluetoothAddress(address)) {
            if (printerListener != null) {
                printerListener.onDeviceNotFound();
            }
            return;
        }
        // init has already ensured printManager is non-null here.
        DHApplication.printManager.connect(DHApplication.printManager.getRemoteDevice(address));
    }

    /** 打开打印设置页 (选择并连接打印机) */
    public static void openPrinterSettings(Activity activity) {
        activity.startActivity(new Intent(activity, PrintSettingActivity.class));
    }
}
