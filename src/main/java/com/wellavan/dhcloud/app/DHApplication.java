/*
 * Keeps login and session state in static fields on the application subclass. They live only as
 * long as the process and return to their defaults after a restart.
 */
package com.wellavan.dhcloud.app;

/**
 * 应用入口, 保存登录后的全局状态
 */
public class DHApplication extends BaseApplication {

    /** 登录返回的json (供H5 getLoginInfo) */
    public static String loginDataJson;
    /** 当前供应商的系统参数json (供H5 getSystemParameter) */
    public static String sysParmsJson;
    public static boolean h5DebugEnabled;
    public static boolean hasMultipleSuppliers;
    public static boolean pushRegistered;
    public static boolean forceUpgrade;
    public static boolean freshLogin;
    public static boolean isLoggedIn;
    public static long lastUnauthorizedTime;
    /** 蓝牙打印机 (StringUtils.init 创建) */
    public static print.PrintManager printManager;
}
