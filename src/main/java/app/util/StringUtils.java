package app.util;

/**
 * 字符串等常用工具
 */
public class StringUtils {

    public static boolean isEmpty(String s) {
        return s == null || s.length() == 0;
    }

    /** json 中 key 的字符串值, 没有时为 defValue */
    public static String getJsonString(org.json.JSONObject json, String key, String defValue) {
        return json == null || json.isNull(key) ? defValue : json.optString(key, defValue);
    }

    /** 解析为 double, 不是数字时为 defValue */
    public static double parseDouble(String s, double defValue) {
        try {
            return Double.parseDouble(s.trim());
        } catch (Exception e) {
            return defValue;
        }
    }

    /** 是否已root: 系统目录中有 su */
    public static boolean isRooted() {
        for (String dir : new String[]{"/system/bin/", "/system/xbin/", "/sbin/", "/system/sd/xbin/", "/data/local/xbin/", "/data/local/bin/"}) {
            if (new java.io.File(dir + "su").exists()) {
                return true;
            }
        }
        return false;
    }

    /** 系统定位服务是否打开 */
    public static boolean isLocationEnabled(android.content.Context context) {
        android.location.LocationManager lm = (android.location.LocationManager) context.getSystemService(android.content.Context.LOCATION_SERVICE);
        return lm != null && (lm.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)
                || lm.isProviderEnabled(android.location.LocationManager.NETWORK_PROVIDER));
    }

    /** 高德定位的地址: 省市区街道 */
    public static String getAddress(com.amap.api.location.AMapLocation loc) {
        return join(loc.getProvince(), loc.getCity(), loc.getDistrict(), loc.getStreet());
    }

    /** 百度定位的地址: 省市区街道门牌 */
    public static String getAddress(com.baidu.location.BDLocation loc) {
        return join(loc.getProvince(), loc.getCity(), loc.getDistrict(), loc.getStreet(), loc.getStreetNumber());
    }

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
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss", java.util.Locale.getDefault());
        try {
            return format.format(format.parse(time));
        } catch (Exception e) {
            return format.format(new java.util.Date());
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
    public static void openMenu(android.app.Activity activity, com.wellavan.dhcloud.module.login.bean.MenuInfo menuInfo) {
        android.content.Intent intent;
        String url = formatUrl(menuInfo.getUrl());
        if (menuInfo.getChildren() != null && !menuInfo.getChildren().isEmpty()) {
            intent = new android.content.Intent(activity, com.wellavan.dhcloud.module.main.SecondMenuActivity.class);
            intent.putExtra("menus", menuInfo.getChildren());
            intent.putExtra("title", menuInfo.getName());
        } else if (url.startsWith(live.ScriptBridge.scriptPrefix)) {
            live.ScriptBridge.handleScriptCall(activity, live.ScriptBridge.preprocessScript(url), menuInfo);
            return;
        } else if (!isEmpty(url)) {
            intent = new android.content.Intent(activity, com.wellavan.dhcloud.module.h5.H5ContentActivity.class);
            intent.putExtra("url", url.startsWith("http://") || url.startsWith("https://") ? url : AppHelper.getServerUrl() + url);
        } else {
            return;
        }
        activity.startActivityForResult(intent, 21);
        activity.overridePendingTransition(com.wellavan.dhcloud.R.anim.slide_right_in, com.wellavan.dhcloud.R.anim.slide_left_out);
    }

    /** 蓝牙打印机连接的回调: 打印设置页与H5打印各用一组方法, 都在主线程 */
    public interface PrinterConnectionListener {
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
        printerListener = listener;
    }

    /** 准备打印机 (DHApplication.printManager); 已连接时回调 onPreviouslyConnected */
    public static void init(android.content.Context context, String lineEnd) {
        if (com.wellavan.dhcloud.app.DHApplication.printManager == null) {
            com.wellavan.dhcloud.app.DHApplication.printManager = new print.PrintManager();
        }
        if (com.wellavan.dhcloud.app.DHApplication.printManager.getState() == print.PrintManager.STATE_CONNECTED && printerListener != null) {
            printerListener.onPreviouslyConnected();
        }
    }

    /** 连接打印设置页保存的打印机; 没有保存时回调 onDeviceNotFound */
    public static void connectPrinter(android.app.Activity activity, String lineEnd) {
        init(activity, lineEnd);
        if (printerListener != null) {
            printerListener.onStart();
        }
        String address = app.keyvalue.KeyValueStore.readString("print_paired_address", "");
        if (!android.bluetooth.BluetoothAdapter.checkBluetoothAddress(address)) {
            if (printerListener != null) {
                printerListener.onDeviceNotFound();
            }
            return;
        }
        com.wellavan.dhcloud.app.DHApplication.printManager.connect(com.wellavan.dhcloud.app.DHApplication.printManager.getRemoteDevice(address));
    }

    /** 打开打印设置页 (选择并连接打印机) */
    public static void openPrinterSettings(android.app.Activity activity) {
        activity.startActivity(new android.content.Intent(activity, com.wellavan.dhcloud.common.print.PrintSettingActivity.class));
    }
}
