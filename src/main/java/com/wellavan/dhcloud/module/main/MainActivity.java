/*
 * Hosts the four bottom tabs (main page, sort, shopping cart, mine) as fragments that are all
 * added once and then shown or hidden, and routes network replies and app events to them. Requests
 * are built with the shared messageHandler and run on RetryRequestExecutor or PostRequestExecutor.
 * Their replies arrive as Messages whose what code selects a branch in MessageHandler, which
 * forwards the data to mainPageFragment or mineFragment. Public on...Loaded methods let other code
 * push main-page data through the activity, and EventBus subscribers react to supplier changes,
 * phone changes and scan results. initData and initView must set messageHandler and tabLayout
 * before onCreate builds the fragments and sends the version check; onResume then drives push
 * registration, settings, a 12-hour session check and the unread count.
 */
package com.wellavan.dhcloud.module.main;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.app.DHApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;
import com.wellavan.dhcloud.module.login.LoginActivity;
import com.wellavan.dhcloud.module.login.SelectSupplierActivity;
import com.wellavan.dhcloud.module.login.bean.MenuInfo;
import com.wellavan.dhcloud.module.login.bean.SelectedSupplier;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpLoginResponse;
import com.wellavan.dhcloud.module.login.http.responseModel.HttpSelectSupplierResponse;
import com.wellavan.dhcloud.module.main.bean.AssetItem;
import com.wellavan.dhcloud.module.main.bean.BannerItem;
import com.wellavan.dhcloud.module.main.bean.CustomTabEntity;
import com.wellavan.dhcloud.module.main.bean.HotProductItem;
import com.wellavan.dhcloud.module.main.bean.MjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.MzPromotionItem;
import com.wellavan.dhcloud.module.main.bean.NoticeItem;
import com.wellavan.dhcloud.module.main.bean.OnTabSelectListener;
import com.wellavan.dhcloud.module.main.bean.TabEntity;
import com.wellavan.dhcloud.module.main.bean.TjPromotionItem;
import com.wellavan.dhcloud.module.main.bean.ZhPromotionItem;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetBannerResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetRelStrategyResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpGetZbIndexListResponse;
import com.wellavan.dhcloud.module.main.http.responseModel.HttpSaveUserFieldResponse;
import com.wellavan.dhcloud.module.main.view.CommonTabLayout;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCertificationResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountDmsOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpCountOrderResponse;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpMyscoreInfo;
import com.wellavan.dhcloud.module.mine.http.responseModel.HttpPersonCertiResponse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.UUID;

import app.main.MainPageFragment;
import app.main.ShoppingCartFragment;
import app.main.SortFragment;
import app.main.MineFragment;

import app.keyvalue.KeyValueEntry;
import app.keyvalue.KeyValueStore;

import app.request.AvailableProductRequest;
import app.request.MessageTask;
import app.request.PersonalDataRequest;
import app.request.UnreadMessageRequest;

import app.request.BaseResponse;
import app.request.HttpUtil;
import app.request.PostRequestExecutor;
import app.request.RetryRequestExecutor;

import app.request.CertificationStatusRequest;
import app.request.GiftCardListRequest;
import app.request.MyScoreRequest;
import app.request.PersonCertiStatusRequest;
import app.request.SignInRequest;
import app.request.SignStatusRequest;

import app.jsbridge.result.MobileChangedEvent;
import app.jsbridge.result.ScanResultEvent;
import app.jsbridge.result.SupplierHolder;

import app.login.request.SelectSupplierRequest;
import app.login.request.SessionCheckRequest;
import app.login.request.VersionCheckRequest;

import app.push.DeviceTokenRequest;

import app.util.AppHelper;
import app.util.AppLogger;
import app.util.DelayedRunner;
import app.util.LoginUtil;
import app.util.StringUtils;

import app.util.Logger;
import app.util.RomDetector;

import app.pushsdk.PushManager;
import app.pushsdk.PushCallback;
import push.PushMessage;
import push.PushStatus;

import app.config.AppPaths;

import app.image.ImageLoader;

import okhttp3.Response;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class MainActivity extends BaseActivity {

    /**
     * Bottom tab bar, found in initView and filled by initTabs. It must be non-null before
     * initFragments calls setCurrentTab.
     */
    CommonTabLayout tabLayout;

    /**
     * Coupon popup overlay. onCouponLoaded shows it at most once per calendar day, and either of
     * its two click targets hides it.
     */
    RelativeLayout couponLayout;

    /**
     * Popup advert overlay. showPopAdvert toggles it, and tapping the advert or its cancel icon
     * hides it again.
     */
    RelativeLayout popAdvertLayout;

    ImageView popAdvertImage;

    /**
     * All four fragments sit in R.id.main_body at the same time; showTab shows one and hides the
     * rest, so each keeps its state across tab switches. Many methods dereference them without
     * null checks, relying on initFragments having run in onCreate.
     */
    private MainPageFragment mainPageFragment;

    private SortFragment sortFragment;

    private ShoppingCartFragment shoppingCartFragment;

    private MineFragment mineFragment;

    /**
     * Read from the "supplier_info" extra in initData and passed into the fragments' arguments
     * only when they are first created. Later code asks mainPageFragment.getSelectedSupplier()
     * instead.
     */
    private SelectedSupplier selectedSupplier;

    /**
     * Time of the last back press that showed the exit hint. It starts at 0, so the first press is
     * always more than 2000 ms later.
     */
    private long lastBackPressTime;

    /**
     * Created in initData. Every request made here receives it, and the download thread posts
     * progress through it.
     */
    public MessageHandler messageHandler;

    /**
     * Rebuilt each time checkUpgradeVersion finds a newer version. Its click listeners read this
     * field, so it is assigned before show is called.
     */
    private ConfirmDialog updateDialog;

    /**
     * Built once in initView. The login branch of MessageHandler sets its message and shows it,
     * and its button exits the app.
     */
    private ConfirmDialog exitDialog;

    /**
     * Shared by the lease-expiry hint in MessageHandler and by showMessageDialog. Each of them
     * builds a new dialog and overwrites this field.
     */
    private ConfirmDialog messageDialog;

    /**
     * Comes from the "messageId" launch extra. When it is non-empty, onCreate opens the message
     * detail page for it.
     */
    private String messageId;

    /**
     * Sent with every SignInRequest. It is replaced with a new random value whenever a sign-in
     * reply arrives (case 39), so each attempt after a reply carries a fresh value.
     */
    private String uuid = UUID.randomUUID().toString();

    /**
     * Marker searched for in scan results; the text after its first occurrence is treated as a QR
     * login id.
     */
    private String qrCodePrefix = "QRCODE_LOGIN:";

    /**
     * Tab labels in tab order 0..3, resolved through the application instance because field
     * initializers run while the activity object is being constructed. This array and the two icon
     * arrays are parallel: index i of each describes tab i, and showTab assumes the same order.
     */
    private String[] tabTitles = new String[]{
            BaseApplication.getInstance().getString(R.string.tab_main),
            BaseApplication.getInstance().getString(R.string.tab_sort),
            BaseApplication.getInstance().getString(R.string.tab_shoppingcart),
            BaseApplication.getInstance().getString(R.string.tab_mine)};

    private int[] tabIconsUnselected = new int[]{
            R.drawable.tab_main_unselect,
            R.drawable.tab_sort_unselect,
            R.drawable.tab_shoppingcart_unselect,
            R.drawable.tab_mine_unselect};

    private int[] tabIconsSelected = new int[]{
            R.drawable.tab_main_selected,
            R.drawable.tab_sort_selected,
            R.drawable.tab_shoppingcart_selected,
            R.drawable.tab_mine_selected};

    /**
     * Filled once by initTabs; another call would append a second set of entries.
     */
    private ArrayList<CustomTabEntity> tabEntities = new ArrayList<>();

    /**
     * Set only for the silent Wi-Fi download in checkUpgradeVersion. While it is true, the
     * download loop sends no progress messages.
     */
    private boolean downloadPending = false;

    /**
     * True when the activity was started with the "cachelogin" extra. While it is true, onResume
     * skips requestSettings and always runs a session check. The first successful login reply that
     * carries a supplier clears it and sends the deferred settings request.
     */
    private boolean cachedLogin = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The window flags are changed before super.onCreate, so the content draws under a
        // transparent status bar from the first layout pass.
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
        getWindow().setStatusBarColor(Color.TRANSPARENT);

        super.onCreate(savedInstanceState);

        // Paired with the unregister call in onDestroy, which matches the lifetime of the three
        // @Subscribe handlers at the end of the class.
        EventBus.getDefault().register(this);

        // Paired with unregisterTokenReceiver in onDestroy.
        registerTokenReceiver();

        // Resets the stored login error counter to zero every time the main screen is created.
        KeyValueStore.writeLong("login_errorcount", 0L);

        // Uses tabLayout from initView; the handler used just below comes from initData. Both must
        // therefore have run before this point.
        initFragments(savedInstanceState);

        VersionCheckRequest request = new VersionCheckRequest(messageHandler);
        RetryRequestExecutor.getInstance().execute(request);

        // Taken only when the launching intent carried a messageId; otherwise the activity just
        // stays on the main tab.
        if (!TextUtils.isEmpty(messageId)) {
            // 打开消息详情
            openMessageDetail();
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        unregisterTokenReceiver();
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes pick what to refresh on the main page: 20 reloads notices, 23 assets, 21
        // menus and 1002 the whole page. Code 22 starts a session check instead, and any other
        // code is ignored. The result code is never checked, so a cancelled child activity still
        // triggers the refresh.
        if (requestCode == 20) {
            mainPageFragment.refreshNotices();
        } else if (requestCode == 23) {
            mainPageFragment.refreshAssets();
        } else if (requestCode == 21) {
            mainPageFragment.refreshMenus();
        } else if (requestCode == 1002) {
            mainPageFragment.refreshPage();
        } else if (requestCode == 22) {
            SessionCheckRequest request = new SessionCheckRequest(messageHandler);
            RetryRequestExecutor.getInstance().execute(request);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // 注册推送
        if (!DHApplication.pushRegistered) {
            // Registration is retried on every resume until the registration reply (case 18) sets
            // DHApplication.pushRegistered. It is skipped entirely when the onlyxgpush string
            // resource is "true"; inside this branch the fourth argument therefore always
            // evaluates to false.
            if (!("true".equals(getString(R.string.onlyxgpush)))) {
                PushManager.register(MainActivity.this, true, AppPaths.logDir, "true".equals(getString(R.string.onlyxgpush)), pushCallback);
            }
        }

        // With a cached login, the settings request waits until the login reply in MessageHandler
        // confirms the session.
        if (!cachedLogin) {
            requestSettings();
        }

        long lastCheckTime = AppHelper.getLastSessionCheck();
        long currentTime = System.currentTimeMillis();

        // 超过12小时的操作
        if (cachedLogin || (lastCheckTime != 0) && (currentTime - lastCheckTime) > (1000 * 60 * 60 * 12)) {
            AppHelper.setLastSessionCheck(currentTime);

            SessionCheckRequest request = new SessionCheckRequest(messageHandler);
            RetryRequestExecutor.getInstance().execute(request);
        } else {
            // On the first resume no check time is stored yet, so the time is only recorded. The
            // 12-hour window starts now instead of triggering an immediate check.
            if (lastCheckTime == 0) {
                AppHelper.setLastSessionCheck(currentTime);
            }
        }

        // 请求消息未读数
        UnreadMessageRequest unreadRequest = new UnreadMessageRequest(messageHandler);
        // Sent on every resume, whatever the session check above decided.
        RetryRequestExecutor.getInstance().execute(unreadRequest);
    }

    /**
     * Static nested handler that holds the activity only through a WeakReference, so queued
     * replies do not keep a destroyed activity alive; once the activity is gone, messages are
     * dropped. Each branch casts msg.obj to the type it expects, so a sender must pair a what code
     * with the matching payload type.
     */
    public static class MessageHandler extends Handler {

        private WeakReference<MainActivity> activityRef;

        /**
         * Private, so only MainActivity creates it (in initData). The no-argument Handler
         * constructor binds it to the looper of the thread that constructs it.
         */
        private MessageHandler(MainActivity activity) {
            activityRef = new WeakReference<MainActivity>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            MainActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                // Login reply. Code "1" with success and a selected supplier re-selects that
                // supplier through SelectSupplierRequest. Success without supplier data logs out,
                // and failure logs out only when this is not a cached login. Any other code shows
                // the server message in exitDialog, whose button exits the app; an empty message
                // shows nothing.
                case 3:
                    HttpLoginResponse loginResponse = (HttpLoginResponse) msg.obj;

                    if (loginResponse != null) {
                        if ("1".equals(loginResponse.getCode())) {
                            if (loginResponse.isSuccess()) {
                                if ((loginResponse.getData() != null)
                                        && (loginResponse.getData().getSelectedSupplier() != null)) {
                                    // Clearing the flag here makes this the one place that sends
                                    // the deferred settings request, and stops onResume from
                                    // forcing session checks.
                                    if (activity.cachedLogin) {
                                        activity.cachedLogin = false;
                                        activity.requestSettings();
                                    }
                                    SelectedSupplier selectedSupplier = loginResponse.getData().getSelectedSupplier();
                                    SelectSupplierRequest request = new SelectSupplierRequest(activity.messageHandler,
                                            selectedSupplier.getCustomId(), selectedSupplier.getSupplierId(),
                                            selectedSupplier.getTenantId(), selectedSupplier.getType());
                                    RetryRequestExecutor.getInstance().execute(request);
                                } else {
                                    activity.logout();
                                }
                            } else if (!activity.cachedLogin) {
                                activity.logout();
                            }
                        } else {
                            String message = loginResponse.getMessage();
                            if (!TextUtils.isEmpty(message)) {
                                activity.exitDialog.setMessage(message);
                                activity.exitDialog.show();
                            }
                        }
                    }
                    break;

                // Order count replies (14 for the ERP count and 46 for the DMS count, per the log
                // text) go straight to mineFragment. A null reply or missing data is only logged.
                case 14:
                    HttpCountOrderResponse countOrderResponse = (HttpCountOrderResponse) msg.obj;
                    if ((countOrderResponse != null) && (countOrderResponse.getData() != null)) {
                        activity.mineFragment.showErpCounts(countOrderResponse.getData());
                    } else {
                        AppLogger.logError("MainActivity COUNT_ORDER_EVENT fail");
                    }
                    break;

                case 46:
                    HttpCountDmsOrderResponse countDmsOrderResponse = (HttpCountDmsOrderResponse) msg.obj;
                    if ((countDmsOrderResponse != null) && (countDmsOrderResponse.getData() != null)) {
                        activity.mineFragment.showDmsCounts(countDmsOrderResponse.getData());
                    } else {
                        AppLogger.logError("MainActivity COUNT_DMSORDER_EVENT fail");
                    }
                    break;

                // Progress from downloadRunnable. arg1 is a 0..100 percentage appended to the
                // updating label, for example the label followed by "42%".
                case 515:
                    activity.updateProgress(activity.getString(R.string.app_updating) + msg.arg1 + "%");
                    break;

                // Runs the upgrade check, which reads its values from AppHelper rather than from
                // msg.obj.
                case 13:
                    activity.checkUpgradeVersion();
                    break;

                // The sign status string goes to mineFragment unchanged; null is ignored.
                case 38:
                    String status = (String) msg.obj;
                    if (status != null) {
                        activity.mineFragment.setSignState(status);
                    }
                    break;

                // Sign-in reply. uuid is regenerated for any non-null reply, whether it succeeded
                // or not. Code "1" sets the sign state to "1"; otherwise a non-empty server
                // message is toasted.
                case 39:
                    BaseResponse baseResponse = (BaseResponse) msg.obj;
                    if (baseResponse != null) {
                        activity.uuid = UUID.randomUUID().toString();
                        if ("1".equals(baseResponse.getCode())) {
                            activity.mineFragment.setSignState("1");
                        } else {
                            if (!TextUtils.isEmpty(baseResponse.getMessage())) {
                                Toast.makeText(activity, baseResponse.getMessage(), Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    break;

                case 37:
                    boolean isShow = (boolean) msg.obj;
                    // The visibility flag from msg.obj goes to mineFragment as it is.
                    activity.mineFragment.setGiftCardVisible(isShow);
                    break;

                case 44:
                    Integer dwqsCount = (Integer) msg.obj;
                    // Only counts of zero or more are shown; a negative value leaves the display
                    // as it was.
                    if (dwqsCount >= 0) {
                        activity.mineFragment.showDwqsCount(dwqsCount);
                    }
                    break;

                case 41:
                    String billStatus = (String) msg.obj;
                    // Only the exact string "false" acts. It builds a single-button dialog with
                    // the lease-expiry hint, whose button3 opens SelectSupplierActivity marked
                    // fromMainExpires and finishes this activity. Any other value, including null,
                    // does nothing.
                    if ("false".equals(billStatus)) {
                        activity.messageDialog = new ConfirmDialog(activity, "", activity.getString(R.string.lease_expires_hint), ConfirmDialog.TYPE_SINGLE,
                                new ConfirmDialog.ConfirmDialogListener() {
                                    public void onClick(View v) {
                                        switch (v.getId()) {
                                            case R.id.button3:
                                                activity.messageDialog.dismiss();
                                                Intent intent = new Intent(activity, SelectSupplierActivity.class);
                                                intent.putExtra("from", SelectSupplierActivity.fromMainExpires);
                                                activity.startActivity(intent);
                                                activity.overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                                                activity.finish();
                                                break;

                                            default:
                                                break;
                                        }
                                    }
                                });

                        // A dialog is not shown while the activity is finishing, because its
                        // window would no longer be valid.
                        if (!activity.isFinishing()) {
                            if (!activity.messageDialog.isShowing()) {
                                activity.messageDialog.show();
                            }
                        }
                    }
                    break;

                case 32:
                    Integer unreadCount = (Integer) msg.obj;

                    // A positive count shows the main-page unread marker, and zero or below hides
                    // it. Null leaves the marker unchanged.
                    if (unreadCount != null) {
                        if (unreadCount > 0) {
                            activity.mainPageFragment.setUnreadVisible(true);
                        } else {
                            activity.mainPageFragment.setUnreadVisible(false);
                        }
                    }
                    break;

                case 24:
                    HttpMyscoreInfo httpMyscoreInfo = (HttpMyscoreInfo) msg.obj;
                    // Score, company-certification and person-certification replies are each shown
                    // only when the reply and, for the certifications, its data are present. The
                    // score additionally needs code "1".
                    if ((httpMyscoreInfo != null) && "1".equals(httpMyscoreInfo.getCode())) {
                        activity.mineFragment.showScore(httpMyscoreInfo);
                    }
                    break;

                case 25:
                    HttpCertificationResponse httpCertificationResponse = (HttpCertificationResponse) msg.obj;
                    if ((httpCertificationResponse != null) && (httpCertificationResponse.getData() != null)) {
                        activity.mineFragment.showCompanyCertState(httpCertificationResponse.getData());
                    }
                    break;

                case 34:
                    HttpPersonCertiResponse httpPersonCertiResponse = (HttpPersonCertiResponse) msg.obj;
                    if ((httpPersonCertiResponse != null) && (httpPersonCertiResponse.getData() != null)) {
                        activity.mineFragment.showPersonCertState(httpPersonCertiResponse.getData());
                    }
                    break;

                case 5:
                    // Supplier selection reply. The main page is rebuilt from the new supplier
                    // data only when AppHelper.isMenuNeedRefresh() is true; a missing reply is
                    // only logged.
                    HttpSelectSupplierResponse selectSupplierResponse = (HttpSelectSupplierResponse) msg.obj;
                    if ((selectSupplierResponse != null) && (selectSupplierResponse.getData() != null)) {
                        if (AppHelper.isMenuNeedRefresh()) {
                            activity.mainPageFragment.onSupplierChanged(selectSupplierResponse.getData());
                        }
                    } else {
                        AppLogger.logError("MainActivity SELECT_SUPPLIER_EVENT fail");
                    }
                    break;

                case 18:
                    BaseResponse resp = (BaseResponse) msg.obj;
                    // Unlike the other replies, success here is code "0". Setting
                    // DHApplication.pushRegistered stops onResume from registering again.
                    if (resp != null && "0".equals(resp.getCode())) {
                        // 推送注册成功
                        Logger.log("to send register req suc");
                        DHApplication.pushRegistered = true;
                    } else {
                        Logger.log("to send register req fail:" + (resp != null ? resp.getMessage() : ""));
                    }
                    break;

                default:
                    break;
            }
        }
    }

    /**
     * Callback passed to PushManager.register. Only onRegister takes action; the other methods
     * only log.
     */
    private PushCallback pushCallback = new PushCallback() {
        @Override
        public void onRegister(Context context, int errorCode, String registerID) {
            Logger.log("onRegister errorcode:" + errorCode + ";  registerID:" + registerID
                    + " romtype: " + RomDetector.getRomName());
            // On success, the register id and the numeric ROM type are sent to the server, and the
            // reply arrives on messageHandler as the registration result. A failure is only
            // logged, so the next onResume registers again.
            if (errorCode == PushStatus.SUCCESS) {
                DeviceTokenRequest request = new DeviceTokenRequest(messageHandler, String.valueOf(RomDetector.getRomType()), registerID);
                RetryRequestExecutor.getInstance().execute(request);
            }
        }

        @Override
        public void onUnRegister(Context context) {
            Logger.log("onUnRegister  romtype: " + RomDetector.getRomName());
        }

        @Override
        public void onMessage(Context context, PushMessage message) {
            Logger.log("onMessage: "  + message.toString());
        }

        @Override
        public void onMessageThrough(Context context, PushMessage message) {
            Logger.log("onMessageThrough:"  + message.toString());
        }

        @Override
        public void onMessageClicked(Context context, PushMessage message) {
            Logger.log("MessageClicked: "  + message.toString());
        }
    };

    /**
     * Downloads the upgrade package on the thread started by startUpgradeDownload. The target is
     * <external cache>/download/<clientVersion><last URL segment>; for example, version "2.1.0"
     * and a URL ending "/app.apk" give "2.1.0app.apk". Every path ends in onDownloadComplete,
     * called from the finally block.
     */
    Runnable downloadRunnable = new Runnable() {
        @Override
        public void run() {
            byte[] buffer = new byte[4096];
            int byteRead = 0;
            int totalSize = 0;
            int readSize = 0;
            String path = AppHelper.getClientUrl();
            String fileName = AppHelper.getClientVersion() + path.substring(path.lastIndexOf("/") + 1);
            String sdPath = BaseApplication.getInstance().getExternalCacheDir().getPath() + "/download/";
            File downloadDir = new File(sdPath);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            sdPath += "/" + fileName;

            InputStream inStream = null;
            FileOutputStream fs = null;
            try {
                Response response = HttpUtil.get(path);
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // OkHttp reports -1 here when the server sends no length, and the cast keeps
                    // -1.
                    totalSize = (int) response.body().contentLength();
                    File file = new File(sdPath);
                    // A file already on disk with exactly the expected length is kept. The return
                    // below still runs the finally block, so onDownloadComplete sees matching
                    // lengths and installs it without downloading again. Any other file is deleted
                    // and rewritten from the start, since append is false.
                    if (!file.exists() || (file.length() != totalSize)) {
                        file.delete();
                        inStream = response.body().byteStream();
                        fs = new FileOutputStream(new File(sdPath), false);
                        while ((byteRead = inStream.read(buffer)) != -1) {
                            readSize += byteRead;
                            fs.write(buffer, 0, byteRead);
                            // 后台静默下载时不刷新进度, 服务端未给出长度时也不刷新
                            if (!downloadPending && totalSize > 0) {
                                // 刷新下载进度
                                Message msg = messageHandler.obtainMessage();
                                msg.what = 515;
                                // The 100L makes the product a long, so large files do not
                                // overflow int: 30,000,000 bytes read times 100 is 3,000,000,000,
                                // which is above Integer.MAX_VALUE. Example: 2,048 of 8,192 bytes
                                // gives 25. One message is sent per buffer read of up to 4,096
                                // bytes.
                                msg.arg1 = (int) (readSize * 100L / totalSize);
                                messageHandler.sendMessage(msg);
                            }
                        }
                        fs.close();
                        inStream.close();
                        // With an unknown length (-1), the bytes actually read become the expected
                        // size, so a complete stream passes the length check in
                        // onDownloadComplete.
                        if (totalSize < 0) {
                            totalSize = readSize;
                        }
                    } else {
                        // 文件已经下载
                        return;
                    }
                } else {
                    // A non-200 reply leaves totalSize at 0, and the finally block still passes
                    // that value on.
                    AppLogger.logError("upgrade download fail");
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // The streams are closed again here to cover paths that threw before the explicit
                // close calls in the loop branch.
                if (fs != null)
                    try {
                        fs.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                if (inStream != null)
                    try {
                        inStream.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                // Runs on the download thread for every outcome, including the early return for an
                // already downloaded file.
                onDownloadComplete(totalSize, sdPath);
            }
        }
    };

    /**
     * After a restore, the fragment manager has already re-added the fragments, so they are looked
     * up by the same tags used when adding them; creating new ones would stack duplicates in
     * main_body. Otherwise all four are created and added in one transaction. Either way, the
     * first tab is shown afterwards.
     */
    private void initFragments(Bundle savedInstanceState) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        if (savedInstanceState != null) {
            mainPageFragment = (MainPageFragment) getSupportFragmentManager().findFragmentByTag("mainPageFragment");

            sortFragment = (SortFragment) getSupportFragmentManager().findFragmentByTag("sortFragment");

            shoppingCartFragment = (ShoppingCartFragment) getSupportFragmentManager().findFragmentByTag("shoppingCartFragment");

            mineFragment = (MineFragment) getSupportFragmentManager().findFragmentByTag("mineFragment");
        } else {
            mainPageFragment = new MainPageFragment();
            Bundle arguments = new Bundle();
            // The main page and mine fragments share this one Bundle, which carries the supplier
            // and the cached-login flag.
            arguments.putSerializable("supplier_info", selectedSupplier);
            arguments.putSerializable("cachelogin", cachedLogin);
            mainPageFragment.setArguments(arguments);

            sortFragment = new SortFragment();

            shoppingCartFragment = new ShoppingCartFragment();

            mineFragment = new MineFragment();
            mineFragment.setArguments(arguments);

            transaction.add(R.id.main_body, mainPageFragment, "mainPageFragment");
            transaction.add(R.id.main_body, sortFragment, "sortFragment");
            transaction.add(R.id.main_body, shoppingCartFragment, "shoppingCartFragment");
            transaction.add(R.id.main_body, mineFragment, "mineFragment");
        }

        // commit only schedules the transaction; the show/hide transaction queued by showTab runs
        // after it, in order.
        transaction.commit();

        showTab(0);
        tabLayout.setCurrentTab(0);
    }

    /**
     * Builds one TabEntity per index from the three parallel arrays. The positions the listener
     * reports are those indices and go straight to showTab.
     */
    private void initTabs() {
        for (int i = 0; i < tabTitles.length; i++) {
            tabEntities.add(new TabEntity(tabTitles[i], tabIconsSelected[i], tabIconsUnselected[i]));
        }

        tabLayout.setTabData(tabEntities);
        tabLayout.setTextSelectColor(Color.parseColor("#eb464a"));
        tabLayout.setTextUnselectColor(Color.parseColor("#666666"));
        tabLayout.setTextsize(10);
        tabLayout.setIconWidth(25);
        tabLayout.setIconHeight(25);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                showTab(position);
            }

            // Reselecting the tab that is already current does nothing.
            @Override
            public void onTabReselect(int position) {
            }
        });
    }

    /**
     * Each case shows one fragment, hides the other three, then runs that tab's refresh work.
     * commitAllowingStateLoss avoids the exception that commit throws after the state has been
     * saved; the change can then be lost if the activity is restored. An index outside 0..3 does
     * nothing.
     */
    private void showTab(int index) {
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

        switch (index) {
            case 0:
                transaction.show(mainPageFragment);
                transaction.hide(sortFragment);
                transaction.hide(shoppingCartFragment);
                transaction.hide(mineFragment);
                transaction.commitAllowingStateLoss();
                break;

            case 1:
                transaction.hide(mainPageFragment);
                transaction.show(sortFragment);
                transaction.hide(shoppingCartFragment);
                transaction.hide(mineFragment);
                transaction.commitAllowingStateLoss();
                sortFragment.refreshGoods();
                break;

            case 2:
                transaction.hide(mainPageFragment);
                transaction.hide(sortFragment);
                transaction.show(shoppingCartFragment);
                transaction.hide(mineFragment);
                transaction.commitAllowingStateLoss();
                shoppingCartFragment.refreshCartGoods();
                break;

            case 3:
                transaction.hide(mainPageFragment);
                transaction.hide(sortFragment);
                transaction.hide(shoppingCartFragment);
                transaction.show(mineFragment);
                transaction.commitAllowingStateLoss();
                // Opening the mine tab refreshes its visibility flags and sends several requests:
                // score, sign status, gift cards, certification as the menus allow, counts and
                // personal data. Their replies come back through messageHandler.
                mineFragment.updateErpVisibility();
                mineFragment.updateDwqsVisibility();

                // 查询积分
                requestScore();
                // 查询签到状态
                requestSignStatus();
                requestGiftCards();

                // 根据菜单设置，设置是否需要查询积分、查询企业认证状态、查询个人认证信息
                updateMenuPermissions();

                refreshMineData();
                requestPersonalData();
                mineFragment.refreshPhone();
                break;
            default:
                break;
        }
    }

    /**
     * Relative links are resolved against the server URL; for example, "/vue/page" becomes
     * getServerUrl() + "/vue/page". Absolute http and https links are used as they are. An empty
     * link opens nothing, but the popup is still hidden and the pop flag update is still sent.
     */
    private void onBannerClick(final BannerItem info, View v) {
        Intent intent = new Intent(context, H5ContentActivity.class);
        String clickUrl = StringUtils.formatUrl(info.getUrlDetail());
        if (!TextUtils.isEmpty(clickUrl)) {
            if (!clickUrl.startsWith("http://") && !clickUrl.startsWith("https://")) {
                clickUrl = AppHelper.getServerUrl() + clickUrl;
            }
            intent.putExtra("url", clickUrl);
            startActivity(intent);
            overridePendingTransition(R.anim.slide_right_in,
                    R.anim.slide_left_out);
        }
        popAdvertLayout.setVisibility(View.GONE);

        // 更新弹出标志位
        MessageTask messageTask = new MessageTask(messageHandler, info.getId(), info.getPop_type());
        // Sent through PostRequestExecutor rather than the retrying executor.
        PostRequestExecutor.getInstance().execute(messageTask);

    }

    /**
     * Its reply goes to messageHandler. onResume holds it back for a cached login until the login
     * reply arrives.
     */
    private void requestSettings() {
        // 查询app的可用项
        AvailableProductRequest request = new AvailableProductRequest(messageHandler);
        RetryRequestExecutor.getInstance().execute(request);
    }

    // 刷新主页面
    public void refreshMainPage() {
        mainPageFragment.refreshPage();
    }

    // 设置供应商的名称
    public void setSupplierInfo(String supplierName) {
        mainPageFragment.setSupplierName(supplierName);
    }

    public void onMenuLoaded(ArrayList<MenuInfo> dataList) {
        mainPageFragment.setMenus(dataList);
    }

    public void onNoticeLoaded(NoticeItem item) {
        mainPageFragment.setNotice(item);
    }

    public void onBannerLoaded(HttpGetBannerResponse.BannerInfo bannerInfo) {
        // Besides filling the banner, this decides whether the popup advert appears, using the
        // popAdvert item carried in the same response.
        mainPageFragment.setBanner(bannerInfo);

        // 显示弹出广告
        showPopAdvert(bannerInfo.getPopAdvert());
    }

    /**
     * Shows the coupon popup at most once per calendar day, keyed by the day-of-year string.
     * Example: on day 45, the first load with a positive count stores "45" and shows the popup,
     * and later loads that day skip straight to the count. A count of 0 on a new day hides the
     * popup without storing the day, so a later load the same day can still show it. The main-page
     * count is updated on every call.
     */
    public void onCouponLoaded(KeyValueEntry coupon) {
        String dateInfo = KeyValueStore.readString("dhcloud_coupon_date", "");
        if (!String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)).equals(dateInfo)) {
            if (coupon.getLongValue() > 0) {
                KeyValueStore.writeString("dhcloud_coupon_date", String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_YEAR)));
                String couponUrl = coupon.getStringValue();
                if (!TextUtils.isEmpty(couponUrl)) {
                    // Paths without a scheme are joined to the image base URL, adding a slash only
                    // when one is missing: "img/c.png" and "/img/c.png" both become getImageUrl()
                    // + "/img/c.png".
                    if (!couponUrl.startsWith("http://") && !couponUrl.startsWith("https://")) {
                        if (couponUrl.startsWith("/")) {
                            couponUrl = AppHelper.getImageUrl() + couponUrl;
                        } else {
                            couponUrl = AppHelper.getImageUrl() + "/" + couponUrl;
                        }
                    }
                    ImageView couponIv = (ImageView) this.findViewById(R.id.couponIv);
                    ImageLoader.with(context).load(couponUrl)
                            .placeholder(ContextCompat.getDrawable(context, R.drawable.coupon_totake))
                            .fitCenter().into(couponIv);
                }
                couponLayout.setVisibility(View.VISIBLE);
            } else {
                couponLayout.setVisibility(View.GONE);
            }
        }

        mainPageFragment.setCouponCount(coupon.getLongValue());
    }

    public void onZbIndexLoaded(HttpGetZbIndexListResponse.ZbIndexInfo zbIndexInfo) {
        mainPageFragment.setZbIndex(zbIndexInfo);
    }

    public void onZhPromotion(ZhPromotionItem item) {
        mainPageFragment.setZhPromotion(item);
    }

    public void onMjPromotion(MjPromotionItem item) {
        mainPageFragment.setMjPromotion(item);
    }

    public void onMzPromotion(MzPromotionItem item) {
        mainPageFragment.setMzPromotion(item);
    }

    public void onTjPromotion(TjPromotionItem item) {
        mainPageFragment.setTjPromotion(item);
    }

    public void onSaveUserField(HttpSaveUserFieldResponse response) {
        mainPageFragment.onSaveUserField(response);
    }

    public void onAssetsLoaded(ArrayList<AssetItem> dataList) {
        mainPageFragment.setAssets(dataList);
    }

    public void onHotProductLoaded(HotProductItem hotProductItem) {
        mainPageFragment.setHotProduct(hotProductItem);
    }

    public void onRelStrategyLoaded(HttpGetRelStrategyResponse.RelStrategyInfo relStrategyInfo) {
        mainPageFragment.setRelStrategy(relStrategyInfo);
    }

    public void onHotProductListLoaded(ArrayList<HotProductItem.Product> dataList) {
        mainPageFragment.setHotProductList(dataList);
    }

    /**
     * Uses the supplier currently held by mainPageFragment and the current uuid. The sign-in reply
     * regenerates uuid.
     */
    public void signIn() {
        SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();
        SignInRequest request = new SignInRequest(messageHandler, selectedSupplier.getCustomId(),
                selectedSupplier.getSupplierId(), uuid);
        RetryRequestExecutor.getInstance().execute(request);
    }

    public void onCountOrder(int orderCount) {
        mainPageFragment.setOrderCount(orderCount);
    }

    public void onCountDmsOrder(int orderCount) {
        mainPageFragment.setOrderCount(orderCount);
    }

    /**
     * From API 33, the flags overload registers the receiver as not exported, so only this app's
     * broadcasts of the action reach it. Older versions use the plain overload.
     */
    public void registerTokenReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("dhcloud_token_modify");
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(tokenModifyReceiver, filter, RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(tokenModifyReceiver, filter);
        }
    }

    /**
     * unregisterReceiver throws IllegalArgumentException for a receiver that is not registered.
     * Any exception is therefore swallowed, so onDestroy always goes on to super.onDestroy.
     */
    public void unregisterTokenReceiver() {
        try {
            MainActivity.this.unregisterReceiver(tokenModifyReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Tells the sort and cart fragments that the token changed. The null checks cover a broadcast
     * that arrives before initFragments has assigned them.
     */
    private BroadcastReceiver tokenModifyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("dhcloud_token_modify")) {
                if (sortFragment != null) {
                    sortFragment.onTokenModified();
                }
                if (shoppingCartFragment != null) {
                    shoppingCartFragment.onTokenModified();
                }
            }
        }
    };

    public void refreshMineData() {
        mineFragment.refreshCounts();
    }

    /**
     * 根据菜单设置，设置是否需要查询积分、查询企业认证状态、查询个人认证信息
     */
    public void updateMenuPermissions() {
        // Each section is looked up in the static menu map by its fixed menu id. It is shown, and
        // its status requested, only when that menu exists and its ops contain "VIEW". A missing
        // menu hides the section, and the null menuInfo is passed along as it is.
        MenuInfo menuInfo;
        // 企业认证
        menuInfo = SelectedSupplier.allMenusMap.get("8888811583329188999");
        if (menuInfo != null && menuInfo.getOps().contains("VIEW")) {
            mineFragment.setCompanyCertVisible(true, menuInfo);
            SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();

            CertificationStatusRequest certificationStatusRequest = new CertificationStatusRequest(messageHandler,
                    selectedSupplier.getCustomId(), selectedSupplier.getTenantUid());
            RetryRequestExecutor.getInstance().execute(certificationStatusRequest);
        } else {
            mineFragment.setCompanyCertVisible(false, menuInfo);
        }
        // 个人认证
        menuInfo = SelectedSupplier.allMenusMap.get("8888811583329199888");
        if (menuInfo != null && menuInfo.getOps().contains("VIEW")) {
            mineFragment.setPersonCertVisible(true, menuInfo);
            SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();

            PersonCertiStatusRequest personCertiStatusRequest = new PersonCertiStatusRequest(messageHandler,
                    selectedSupplier.getTenantUid());
            RetryRequestExecutor.getInstance().execute(personCertiStatusRequest);
        } else {
            mineFragment.setPersonCertVisible(false, menuInfo);
        }
    }

    /**
     * 查询签到状态
     */
    public void requestSignStatus() {
        // Needs mainPageFragment to already hold a selected supplier.
        SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();
        SignStatusRequest request = new SignStatusRequest(messageHandler, selectedSupplier.getCustomId());
        RetryRequestExecutor.getInstance().execute(request);
    }

    /**
     * 查询积分
     */
    public void requestScore() {
        MyScoreRequest request = new MyScoreRequest(messageHandler);
        RetryRequestExecutor.getInstance().execute(request);
    }

    public void requestGiftCards() {
        SelectedSupplier selectedSupplier = mainPageFragment.getSelectedSupplier();
        GiftCardListRequest request = new GiftCardListRequest(messageHandler, selectedSupplier.getCustomId(),
                selectedSupplier.getSupplierId(), selectedSupplier.getTenantId());
        // Gift cards go through PostRequestExecutor, while score and sign status use
        // RetryRequestExecutor.
        PostRequestExecutor.getInstance().execute(request);
    }

    /**
     * Acts only when the server-reported client version is non-empty and compareVersion ranks it
     * above the installed version. A forced upgrade sets DHApplication.forceUpgrade and shows a
     * single-button dialog that starts the download with progress. An optional upgrade downloads
     * silently on Wi-Fi; otherwise a two-button dialog lets the user start now or postpone.
     */
    private void checkUpgradeVersion() {
        String clientVersion = AppHelper.getClientVersion();
        String appVersion = AppHelper.getAppVersion();
        if (!TextUtils.isEmpty(clientVersion) && (AppHelper.compareVersion(clientVersion, appVersion) > 0)) {
            String msg = String.format(getString(R.string.res_msg_upgrade_version), clientVersion);
            if (AppHelper.isForceUpgrade()) {
                // 强制升级
                DHApplication.forceUpgrade = true;
                updateDialog = new ConfirmDialog(this, msg, AppHelper.getUpgradeMsg() + "\n", ConfirmDialog.TYPE_SINGLE,
                        new ConfirmDialog.ConfirmDialogListener() {
                            public void onClick(View v) {
                                updateDialog.dismiss();

                                showProgress(MainActivity.this.getString(R.string.app_updating));
                                startUpgradeDownload();
                            }
                        });
                updateDialog.setKeepOpen(true);
                updateDialog.setButtonColor(Color.parseColor("#EB464A"), R.id.button3);
                updateDialog.setButtonText(getString(R.string.res_msg_upgrade_now), R.id.button3);
                updateDialog.show();
            } else {
                // 非强制升级，如果是WiFi网络，后台静默下载，否则提示更新
                if (AppHelper.isWifiConnected(this)) {
                    // Silent download: no progress view is shown, and downloadPending suppresses
                    // the progress messages.
                    downloadPending = true;
                    startUpgradeDownload();
                } else {
                    updateDialog = new ConfirmDialog(this, msg, AppHelper.getUpgradeMsg() + "\n", ConfirmDialog.TYPE_DOUBLE,
                            new ConfirmDialog.ConfirmDialogListener() {
                                public void onClick(View v) {
                                    switch (v.getId()) {
                                        case R.id.button1:
                                            updateDialog.dismiss();

                                            showProgress(MainActivity.this.getString(R.string.app_updating));
                                            startUpgradeDownload();
                                            break;

                                        case R.id.button2:
                                            updateDialog.dismiss();
                                            break;

                                        default:
                                            break;
                                    }
                                }
                            });
                    updateDialog.setButtonColor(Color.parseColor("#666666"), R.id.button2);
                    updateDialog.setKeepOpen(true);
                    updateDialog.setButtonColor(Color.parseColor("#EB464A"), R.id.button1);
                    updateDialog.setPositiveText(getString(R.string.res_msg_upgrade_now));
                    updateDialog.setNegativeText(getString(R.string.res_msg_upgrade_later));
                    updateDialog.show();
                }
            }
        }
    }

    private void startUpgradeDownload() {
        // A missing download URL ends the upgrade without any message. Each call that passes this
        // check starts a new thread.
        if (TextUtils.isEmpty(AppHelper.getClientUrl())) {
            return;
        }
        new Thread(downloadRunnable).start();
    }

    /**
     * Installs only when the file length equals the expected size. A mismatch deletes the file, so
     * the next attempt downloads it again. The progress view is dismissed on every path. For a
     * forced upgrade, the process exits 500 ms after the installer is launched.
     */
    private void onDownloadComplete(int totalSize, String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            if (file.length() == totalSize) {
                AppHelper.installApk(this, filePath);
                dismissProgress();
                if (DHApplication.forceUpgrade) {
                    new DelayedRunner().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            System.exit(0);
                        }
                    }, 500);
                }
            } else {
                file.delete();
                dismissProgress();
            }
        } else {
            dismissProgress();
        }
    }

    public void requestPersonalData(){
        PersonalDataRequest request = new PersonalDataRequest(messageHandler);
        PostRequestExecutor.getInstance().execute(request);
    }

    /**
     * Clears the stored login info before opening LoginActivity, then finishes, so Back cannot
     * return here.
     */
    public void logout() {
        AppHelper.clearLoginInfo();

        Intent intent = new Intent(MainActivity.this, LoginActivity.class);
        MainActivity.this.startActivity(intent);
        MainActivity.this.finish();
    }

    /**
     * Opens the message detail page under the server URL. The t parameter is the current time in
     * milliseconds, so each opened URL is distinct.
     */
    public void openMessageDetail() {
        Intent intent = new Intent(this, H5ContentActivity.class);
        intent.putExtra("url", AppHelper.getServerUrl() + "/vue/message/messageDetail?isFromApp=1&id=" + messageId
                + "&t=" + new Date().getTime());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_right_in,
                R.anim.slide_left_out);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The first back press, or one more than 2000 ms after the last hint, shows the hint and
        // records the time. A second press within 2000 ms sends the HOME intent, moving the app to
        // the background without finishing this activity. The back key is always consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - lastBackPressTime) > 2000) {
                Toast.makeText(this, getString(R.string.to_back), Toast.LENGTH_SHORT).show();
                lastBackPressTime = System.currentTimeMillis();
            } else {
                Intent intent = new Intent("android.intent.action.MAIN");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.addCategory("android.intent.category.HOME");
                startActivity(intent);
            }
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_main;
    }

    @Override
    public void initData() {
        // Reads the launch extras. messageHandler is created here, so anything that sends requests
        // must run after initData.
        selectedSupplier = (SelectedSupplier) getIntent().getSerializableExtra("supplier_info");
        cachedLogin = getIntent().getBooleanExtra("cachelogin", false);
        if (cachedLogin) {
            DHApplication.freshLogin = false;
        }
        messageId = getIntent().getStringExtra("messageId");

        this.messageHandler = new MessageHandler(this);
    }

    @Override
    public void initView() {
        tabLayout = (CommonTabLayout) this.findViewById(R.id.main_tab_layout);

        couponLayout = (RelativeLayout) this.findViewById(R.id.couponRlay);
        // Tapping the coupon image hides the popup and opens the coupon page; the cancel icon only
        // hides it.
        this.findViewById(R.id.couponIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponLayout.setVisibility(View.GONE);
                LoginUtil.openCoupons(MainActivity.this);
            }
        });
        this.findViewById(R.id.cancleIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                couponLayout.setVisibility(View.GONE);
            }
        });

        popAdvertLayout = (RelativeLayout) this.findViewById(R.id.popAdvertRlay);
        popAdvertImage = (ImageView) this.findViewById(R.id.popAdvertIv);
        this.findViewById(R.id.popAdvertCancleIv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popAdvertLayout.setVisibility(View.GONE);
            }
        });

        // Runs here so the tab data exists before initFragments sets the current tab.
        initTabs();
        tabLayout.measure(0, 0);

        // Single-button dialog whose text is filled in later by the login reply. Its button exits
        // the whole app rather than just closing the dialog.
        exitDialog = new ConfirmDialog(this, "", ConfirmDialog.TYPE_SINGLE, new ConfirmDialog.ConfirmDialogListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.button3:
                        exitDialog.dismiss();
                        AppHelper.exitApp();
                        break;

                    default:
                        break;
                }

            }
        });
    }

    public void showPopAdvert(BannerItem item) {
        // The popup appears only for a non-null item with can_pop "1" and a non-empty detail link;
        // otherwise it is hidden. The cover is loaded with Glide, centre-cropped with 16 px
        // rounded corners, from the image base URL joined as in onCouponLoaded. Tapping it goes to
        // onBannerClick.
        if((item == null) || !("1".equals(item.getCan_pop())) || TextUtils.isEmpty(item.getUrlDetail())){
            popAdvertLayout.setVisibility(View.GONE);
        }else {
            RequestOptions options = new RequestOptions()
                    .transform(new CenterCrop(),
                            new RoundedCorners(16));

            String cover = item.getCover();
            String adUrl;
            if (!TextUtils.isEmpty(cover)) {
                if (cover.startsWith("/")) {
                    adUrl = AppHelper.getImageUrl() + cover;
                } else {
                    adUrl = AppHelper.getImageUrl() + "/" + cover;
                }
            } else {
                adUrl = AppHelper.getImageUrl() + "/" + cover;
            }

            Glide.with(this).load(adUrl).apply(options).into(popAdvertImage);
            popAdvertImage.setOnClickListener(v -> onBannerClick(item, v));
            popAdvertLayout.setVisibility(View.VISIBLE);
        }
    }

    public boolean isMainPageReady() {
        return mainPageFragment.isReady();
    }

    public void setMainPageKeyword(String keywords) {
        mainPageFragment.setKeyword(keywords);
    }

    public void onShopWindowLoaded(HotProductItem productItem) {
        mainPageFragment.setShopWindow(productItem);
    }

    /**
     * Each call builds a new single-button dialog and replaces messageDialog; its button only
     * dismisses it.
     */
    public void showMessageDialog(String message) {
        messageDialog = new ConfirmDialog(MainActivity.this, "", message, ConfirmDialog.TYPE_SINGLE,
                new ConfirmDialog.ConfirmDialogListener() {
                    public void onClick(View v) {
                        switch (v.getId()) {

                            case R.id.button3:
                                messageDialog.dismiss();
                                break;

                            default:
                                break;
                        }
                    }
                });
        messageDialog.show();

    }

    /**
     * Repeats the final steps of initFragments: show tab 0 and sync the tab bar, then reload the
     * page if asked.
     */
    public void switchToMain(boolean refresh) {
        showTab(0);
        tabLayout.setCurrentTab(0);
        if (refresh) {
            mainPageFragment.refreshPage();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(SupplierHolder responseEvent) {
        // In the foreground, stores the tenant ids and clears the stored coupon day, so the day
        // check in onCouponLoaded no longer matches and the popup can appear for the new supplier.
        // All four fragments are then reloaded. Otherwise AppHelper.openHome is asked to reopen
        // the home screen with that supplier.
        if (isForeground) {
            AppHelper.setTenantId(responseEvent.getSupplier().getTenantId());
            AppHelper.setTenantUid(responseEvent.getSupplier().getTenantUid());
            KeyValueStore.writeString("dhcloud_coupon_date", "");
            mainPageFragment.onSupplierChanged(responseEvent.getSupplier());
            sortFragment.reloadPage();
            shoppingCartFragment.reloadPage();
            mineFragment.setSupplier(responseEvent.getSupplier());
        } else {
            AppHelper.openHome(MainActivity.this, "", responseEvent.getSupplier());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MobileChangedEvent responseEvent) {
        // Only the mine tab shows the phone, so only it is refreshed.
        mineFragment.refreshPhone();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ScanResultEvent responseEvent) {
        String scanContent = responseEvent.getContent();   // 获取扫描到的值
        // Content containing the prefix is a QR login: the text after its first occurrence is
        // passed on, so "QRCODE_LOGIN:ab12" gives "ab12". Everything else goes to onScanResult.
        // The local uuid shadows the sign-in uuid field and leaves it unchanged.
        if (scanContent.contains(qrCodePrefix)) {
            int start = scanContent.indexOf(qrCodePrefix) + qrCodePrefix.length();
            String uuid = scanContent.substring(start);
            mainPageFragment.onQrLogin(uuid);
        } else {
            mainPageFragment.onScanResult(scanContent);
        }
    }

}
