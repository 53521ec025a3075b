/*
 * Runs one location round at a time over the Baidu and Amap SDK clients and hands the best fix to
 * a LocationCallback. After construction, onContextChanged must supply a Context so the clients
 * for the enabled providers exist. startLocating then starts those clients, arms an optional
 * timeout and opens the round. Each fix that reaches a listener increases a shared attempt count
 * and replaces lastResult when it is the first accepted fix or a more accurate one. A fix within
 * accuracyThreshold, or a second attempt, ends the round, while a weaker first fix switches to the
 * other provider when that provider is allowed. The idle flag limits each round to at most one
 * onLocated call.
 */
package attendance.location;

import app.util.StringUtils;

import android.content.Context;
import android.location.LocationManager;
import android.telephony.CellLocation;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.baidu.location.BDAbstractLocationListener;
import com.baidu.location.BDLocation;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

public class LocationTracker {

    /**
     * Set by onContextChanged and null until then; the step methods use it to build clients on a
     * provider switch, and it is also used for the analytics and mock checks.
     */
    private Context context;
    // 定时器
    private Timer timeoutTimer;
    // 超时时间 ms
    private int timeoutMs = 0;
    /**
     * Shared by all instances. A result whose accuracy is above it, or is 0 or less, does not end the
     * round on the first fix.
     */
    public static int accuracyThreshold = 150;
    /**
     * Counts listener callbacks in the current round. startLocating resets it to 0 and a provider
     * switch sets it to 1; once it reaches 2 or more, the next decision point ends the round.
     */
    private int attempts;

    // 百度定位监听器
    private BaiduListener baiduListener = null;
    // 百度定位客户端
    private LocationClient baiduClient = null;
    // 高德定位监听器
    private AmapListener amapListener = null;
    // 高德定位客户端
    public AMapLocationClient amapClient = null;
    // 高德定位客户端选项
    public AMapLocationClientOption amapOption = null;
    // 百度定位客户端选项
    public LocationClientOption baiduOption;

    /**
     * Selects the clients that startLocating, stopLocating and onContextChanged drive. The step
     * methods set these flags to true on a switch, and they stay set afterwards.
     */
    public boolean useBaidu = false;
    public boolean useAmap = false;

    /**
     * Decides whether baiduStep or amapStep may switch to that provider when the current fix is
     * not good enough.
     */
    public boolean amapAllowed = false;
    public boolean baiduAllowed = false;
    /**
     * False only while a round is open. Each place that delivers onLocated first checks it and
     * then sets it back to true.
     */
    private boolean idle = true;

    private LocationCallback callback = null;
    /**
     * Holds the best fix of the current round. It stays null until a fix is accepted and can still
     * be null when onLocated is called.
     */
    private LocationResult lastResult = null;
    /**
     * Gates the analytics events, together with attempts == 1 and the other provider being
     * allowed.
     */
    private boolean inForeground = false;


    /**
     * Prepares both option sets in high-accuracy continuous mode, each reporting every 2000 ms
     * with addresses. Amap runs with its cache and mock locations off, and Baidu uses gcj02
     * coordinates. No client exists yet. configureDefaults then makes Baidu the starting provider
     * with Amap allowed as fallback, while baiduAllowed stays false.
     */
    public LocationTracker(LocationCallback callback) {
        CellLocation.requestLocationUpdate();
        this.callback = callback;
        attempts = 0;

        amapOption = new AMapLocationClientOption();

        amapOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        amapOption.setNeedAddress(true);
        amapOption.setOnceLocation(false);
        amapOption.setWifiActiveScan(true);
        amapOption.setMockEnable(false);
        amapOption.setInterval(2000);
        amapOption.setLocationCacheEnable(false);



        baiduOption = new LocationClientOption();
        baiduOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        baiduOption.setCoorType("gcj02");
        baiduOption.setScanSpan(2000);
        baiduOption.setIsNeedAddress(true);
        baiduOption.setIsNeedLocationPoiList(true);
        configureDefaults();
    }

    private void stopBaiduClient() {
        if (baiduClient != null) {
            baiduClient.stop();
        }
    }

    private void stopAmapClient() {
        if (amapClient != null) {
            amapClient.stopLocation();
        }
    }

    /**
     * The field is nulled after cancelling because startLocating only schedules a timeout when
     * timeoutTimer is null.
     */
    private void cancelTimer() {
        if (timeoutTimer != null) {
            timeoutTimer.cancel();
            timeoutTimer = null;
        }
    }

    /**
     * Releases the Amap client and stops and drops the Baidu client, so a later initBaidu builds a
     * new Baidu client. Any pending timeout is cancelled.
     */
    public void destroy() {

        if (amapClient != null) {
            amapClient.onDestroy();
        }

        if (baiduClient != null) {
            baiduClient.stop();
            baiduClient = null;
        }
        cancelTimer();

    }

    /**
     * Must run before startLocating. It builds clients only for the providers flagged in use,
     * stores the context the step methods need later, and resets the round. Because idle becomes
     * true, fixes that arrive before the next startLocating are not reported.
     */
    public void onContextChanged(Context mContext) {
        if (useBaidu) {
            initBaidu(mContext);
        }

        if (useAmap) {
            initAmap(mContext);
        }
        this.context = mContext;
        attempts = 0;
        lastResult = null;
        idle = true;
    }

    /**
     * Creates the client only once but reapplies baiduOption and the listener on every call, so
     * option changes take effect at the next init. If construction fails, baiduClient stays null
     * and every later Baidu start or stop does nothing.
     */
    private void initBaidu(Context mContext) {
        if (baiduClient == null) {
            try {
                // Privacy consent is recorded before the client is constructed.
                LocationClient.setAgreePrivacy(true);
                baiduClient = new LocationClient(mContext.getApplicationContext());
            } catch (Exception e) {
                // 初始化失败时保持客户端为空
            }
        }

        if (baiduListener == null) {
            baiduListener = new BaiduListener();
        }
        if (baiduClient != null) {
            baiduClient.setLocOption(baiduOption);
            baiduClient.registerLocationListener(baiduListener);
        }
    }

    /**
     * The try covers creation and configuration alike, so any failure leaves Amap unconfigured and
     * the null checks in start and stop skip it.
     */
    private void initAmap(Context mContext) {
        if (amapListener == null) {
            amapListener = new AmapListener();
        }

        try {
            if (amapClient == null) {
                // Consent is recorded before the client is constructed.
                AMapLocationClient.updatePrivacyShow(mContext, true, true);
                AMapLocationClient.updatePrivacyAgree(mContext, true);
                amapClient = new AMapLocationClient(mContext);
            }
            amapClient.setLocationOption(amapOption);
            amapClient.setLocationListener(amapListener);
        } catch (Exception e) {
            // 初始化失败时忽略
        }

    }

    public void startAmapClient(){
        if (amapClient != null) {
            amapClient.startLocation();
        }
    }


    public void startBaiduClient(){

        if (baiduClient != null) {
            baiduClient.start();
        }
    }

    /**
     * Called by the Amap listener when its fix is rejected or not accurate enough. With fewer than
     * two attempts and Baidu allowed, it stops both clients and starts Baidu with attempts set to
     * 1, so the next Baidu callback brings it to 2 and ends the round. With two or more attempts
     * it ends the round and delivers lastResult, possibly null. Otherwise nothing changes and the
     * still-running continuous Amap client supplies the next fix.
     */
    private void baiduStep() {
        if (attempts < 2 && baiduAllowed) {
            useBaidu = true;
            stopBaiduClient();
            stopAmapClient();

            attempts = 1;
            initBaidu(context);
            startBaiduClient();

        } else if (attempts >= 2) {
            cancelTimer();
            stopBaiduClient();
            stopAmapClient();

            if (!idle) {
                idle = true;
                callback.onLocated(lastResult);
            }
        }

    }

    private class AmapListener implements AMapLocationListener {
        @Override
        public void onLocationChanged(AMapLocation amapLoc) {
            // Every callback counts toward the two-attempt limit, whether or not its fix is valid.
            attempts++;
            if (amapLoc != null) {
                double lat = Math.abs(amapLoc.getLatitude());
                double lon = Math.abs(amapLoc.getLongitude());
                // 经纬度接近 0 视为无效定位
                if (lon < 0.5 && lat < 0.5) {
                    // A near-zero fix counts twice, so any such fix ends the round. Example: on
                    // the first callback attempts goes 0, 1, 2, and onLocated receives a null
                    // lastResult.
                    attempts++;
                    if (attempts >= 2) {
                        cancelTimer();
                        stopAmapClient();
                        stopBaiduClient();
                        if (!idle) {
                            idle = true;
                            callback.onLocated(lastResult);
                        }
                    }
                    return;
                }
            }
            // A fix is accepted only with error code 0 and a fix time at most 300000 ms (5
            // minutes) before now. Rejected or stale fixes go to the else branch and then to
            // baiduStep.
            if (amapLoc != null && amapLoc.getErrorCode() == 0 && (System.currentTimeMillis() - amapLoc.getTime()) <= 5 * 60 * 1000) {

                // The first accepted fix is always taken; later ones only when getAccuracy() is
                // below lastResult.getAccuracy().
                if (lastResult == null || amapLoc.getAccuracy() < lastResult.getAccuracy()) {
                    lastResult = new LocationResult();
                    lastResult.setLatitude(amapLoc.getLatitude());
                    lastResult.setLongitude(amapLoc.getLongitude());
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                            "yyyy-MM-dd HH:mm:ss");

                    // The fix time is always rendered in GMT+8, whatever the device's own time
                    // zone is.
                    simpleDateFormat.setTimeZone(TimeZone.getTimeZone("GMT+8"));
                    String dateTimeString = simpleDateFormat.format(amapLoc.getTime());

                    lastResult.setTime(dateTimeString);

                    lastResult.setAddress(StringUtils.getAddress(amapLoc));
                    if (amapLoc.hasAccuracy()) {
                        lastResult.setAccuracy(amapLoc.getAccuracy());
                    }
                    // Only the gps provider string, in any letter case, counts as GPS; every other
                    // provider is recorded as network.
                    if (amapLoc.getProvider().equalsIgnoreCase(
                            LocationManager.GPS_PROVIDER)) {
                        lastResult.locType = LocationResult.TYPE_GPS;
                    } else {
                        lastResult.locType = LocationResult.TYPE_NETWORK;
                    }

                    lastResult.province = amapLoc.getProvince() == null ? "" : amapLoc
                            .getProvince();
                    lastResult.city = amapLoc.getCity() == null ? "" : amapLoc.getCity();
                    lastResult.cityCode = amapLoc.getCityCode() == null ? "" : amapLoc
                            .getCityCode();
                    lastResult.district = amapLoc.getDistrict() == null ? "" : amapLoc
                            .getDistrict();
                    lastResult.street = amapLoc.getStreet() != null ? amapLoc.getStreet()
                            : "";
                    lastResult.mock = AppStateUtil.isMockLocation(context);
                    lastResult.provider = LocationResult.PROVIDER_AMAP;


                }
                // Reads as (accuracy > 0 && accuracy <= accuracyThreshold) || attempts >= 2. lastResult is
                // non-null here, since it is set above when null.
                if (lastResult.getAccuracy() > 0 && lastResult.getAccuracy() <= accuracyThreshold || attempts >= 2) {
                    if (inForeground && attempts == 1) {
                        if (baiduAllowed) {
                            MobclickAgent.onEvent(context, "kaoqin_loc_g_suc");
                        }
                    }

                    // Both clients are stopped because after a switch either one may be running.
                    cancelTimer();
                    stopBaiduClient();
                    stopAmapClient();

                    // The idle check keeps a round that has already ended, for example by timeout,
                    // from reporting again.
                    if (!idle) {
                        idle = true;
                        callback.onLocated(lastResult);
                    }

                } else {
                    if (inForeground && attempts == 1) {
                        if (baiduAllowed) {
                            MobclickAgent.onEvent(context, "kaoqin_loc_g2b_acculow");
                        }
                    }
                    // Example with accuracyThreshold 150: a first Amap fix of 300 m leaves
                    // attempts at 1 and fails the check, so baiduStep switches to Baidu if
                    // allowed. A Baidu fix with a radius of 80 then brings attempts to 2, replaces
                    // lastResult and ends the round.
                    baiduStep();
                }
            } else {
                if (inForeground && attempts == 1) {
                    if (baiduAllowed) {
                        // Separates stale fixes from other failures in the analytics event.
                        if (amapLoc != null && (System.currentTimeMillis() - amapLoc.getTime()) > 5 * 60 * 1000) {
                            MobclickAgent.onEvent(context, "kaoqin_loc_g2b_timefail");
                        } else {
                            MobclickAgent.onEvent(context, "kaoqin_loc_g2b_fail");
                        }

                    }
                }
                baiduStep();
            }

        }


    }

    /**
     * Does for the Baidu listener what baiduStep does for Amap. It switches to Amap when attempts
     * is below 2 and amapAllowed is set, which configureDefaults does. It ends the round once two
     * attempts are used, and otherwise lets Baidu keep delivering fixes.
     */
    private void amapStep() {
        if (attempts < 2 && amapAllowed) {
            // Stays true after the round, so later startLocating, stopLocating and
            // onContextChanged calls also drive Amap.
            useAmap = true;
            stopAmapClient();
            stopBaiduClient();

            attempts = 1;
            initAmap(context);
            startAmapClient();

        } else if (attempts >= 2) {
            cancelTimer();

            stopAmapClient();
            stopBaiduClient();

            if (!idle) {
                idle = true;
                callback.onLocated(lastResult);
            }
        }
    }

    /**
     * Follows the same flow as AmapListener, with three differences: a fix is accepted by its
     * location type instead of its error code and age, its radius serves as the accuracy, and
     * fallbacks go through amapStep.
     */
    public class BaiduListener extends BDAbstractLocationListener {
        @Override
        public void onReceiveLocation(BDLocation baiduLoc) {
            attempts++;
            if (baiduLoc != null) {
                double lat = Math.abs(baiduLoc.getLatitude());
                double lon = Math.abs(baiduLoc.getLongitude());
                // 经纬度接近 0 视为无效定位
                if (lon < 0.5 && lat < 0.5) {
                    attempts++;
                    if (attempts >= 2) {
                        cancelTimer();
                        stopAmapClient();
                        stopBaiduClient();

                        if (!idle) {
                            idle = true;
                            callback.onLocated(lastResult);
                        }
                    }
                    return;
                }
            }
            // Only GPS and network fix types are accepted. Any other type, or a null fix, goes to
            // amapStep.
            if (baiduLoc != null
                    && (baiduLoc.getLocType() == BDLocation.TypeGpsLocation || baiduLoc
                    .getLocType() == BDLocation.TypeNetWorkLocation)) {
                // Same rule as Amap: the first accepted fix is kept, later ones only when
                // getRadius() is below lastResult.getAccuracy().
                if (lastResult == null
                        || baiduLoc.getRadius() < lastResult.getAccuracy()) {
                    lastResult = new LocationResult();
                    lastResult.setLatitude(baiduLoc.getLatitude());
                    lastResult.setLongitude(baiduLoc.getLongitude());

                    lastResult.setTime(StringUtils.formatLocationTime(baiduLoc.getTime()));

                    lastResult.setAddress(StringUtils.getAddress(baiduLoc));
                    if (baiduLoc.hasRadius()) {
                        lastResult.setAccuracy(baiduLoc.getRadius());
                    }
                    if (baiduLoc.getLocType() == BDLocation.TypeGpsLocation) {
                        lastResult.locType = LocationResult.TYPE_GPS;
                    } else {
                        lastResult.locType = LocationResult.TYPE_NETWORK;
                    }
                    lastResult.provider = LocationResult.PROVIDER_BAIDU;

                    lastResult.province = baiduLoc.getProvince() == null ? ""
                            : baiduLoc.getProvince();
                    lastResult.city = baiduLoc.getCity() == null ? "" : baiduLoc
                            .getCity();
                    lastResult.cityCode = baiduLoc.getCityCode() == null ? ""
                            : baiduLoc.getCityCode();
                    lastResult.district = baiduLoc.getDistrict() == null ? ""
                            : baiduLoc.getDistrict();
                    // The street number is appended directly to the street name, with no
                    // separator.
                    lastResult.street = (baiduLoc.getStreet() == null ? ""
                            : baiduLoc.getStreet())
                            + (baiduLoc.getStreetNumber() != null ? baiduLoc
                            .getStreetNumber() : "");
                    lastResult.mock = AppStateUtil.isMockLocation(context);

                }

                // Uses the same end rule as Amap: a radius within (0, accuracyThreshold] or a
                // second attempt.
                if (lastResult.getAccuracy() > 0 && lastResult.getAccuracy() <= accuracyThreshold || attempts >= 2) {
                    if (inForeground && attempts == 1) {
                        if (amapAllowed) {
                            MobclickAgent.onEvent(context, "kaoqin_loc_b_suc");
                        }
                    }
                    cancelTimer();
                    stopAmapClient();
                    stopBaiduClient();

                    if (!idle) {
                        idle = true;
                        callback.onLocated(lastResult);
                    }
                } else {
                    if (inForeground && attempts == 1) {
                        if (amapAllowed) {
                            MobclickAgent.onEvent(context, "kaoqin_loc_b2g_acculow");
                        }
                    }
                    amapStep();
                }
            } else {
                if (inForeground && attempts == 1) {
                    if (amapAllowed) {
                        MobclickAgent.onEvent(context, "kaoqin_loc_b2g_fail");
                    }
                }
                amapStep();
            }

        }
    }

    /**
     * Runs on the Timer's own thread. If onTimeout throws, the catch block still reports the
     * timeout to the callback.
     */
    private class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            try {
                onTimeout();
            } catch (Exception e) {
                if (callback != null) {
                    callback.onTimeOut();
                }
            }
        }
    }

    /**
     * Ends the round unconditionally. It stops both clients and sets idle so that late fixes
     * cannot trigger onLocated, then reports the timeout.
     */
    protected void onTimeout() {
        cancelTimer();
        stopBaiduClient();
        stopAmapClient();

        idle = true;
        if (callback != null) {
            callback.onTimeOut();
        }
    }

    /**
     * Leaves baiduAllowed and inForeground untouched. With these values a round starts on Baidu
     * and can fall back only to Amap.
     */
    public void configureDefaults() {

        useBaidu = true;
        useAmap = false;

        amapAllowed = true;
    }

    /**
     * Takes effect at the next startLocating; a value of 0 or less disables the timeout.
     */
    public void setTimeoutMs(int timeoutMs) {
        this.timeoutMs = timeoutMs;
    }

    /**
     * The round opens at the end of this method: attempts and lastResult are cleared and idle
     * becomes false, which allows onLocated.
     */
    public void startLocating() {
        if (useBaidu) {
            startBaiduClient();
        }

        if (useAmap) {
            startAmapClient();
        }

        try {
            // Failures of the cell refresh are ignored so that they cannot keep the round from
            // opening.
            CellLocation.requestLocationUpdate();
        } catch (Exception e) {
            // 忽略基站定位刷新失败
        }
        // Example: after setTimeoutMs(10000), one TimeoutTask is scheduled 10 s ahead. A second
        // startLocating before that task fires or is cancelled schedules nothing new.
        if (timeoutMs > 0 && timeoutTimer == null) {
            timeoutTimer = new Timer();
            timeoutTimer.schedule(new TimeoutTask(), timeoutMs);
        }
        attempts = 0;
        lastResult = null;
        idle = false;
    }

    /**
     * Stops only the clients flagged in use and closes the round without calling either callback
     * method.
     */
    public void stopLocating() {
        if (useBaidu) {
            stopBaiduClient();
        }
        if (useAmap) {
            stopAmapClient();
        }
        idle = true;
        cancelTimer();
    }

}
