/*
 * Shows the app's about page: the installed version, whether a newer one is advertised, agreement
 * and privacy links, and popups for dialing sales or support. A version check opens a confirm
 * dialog, and accepting it starts downloadTask on a background thread. That task streams the APK
 * into the external cache, posts percent progress through UpdateHandler to the progress display,
 * and always ends in verifyAndInstall. The hint version, URL and upgrade message all come from
 * AppHelper, so the label, the dialog and the download describe the same release.
 */
package com.wellavan.dhcloud.module.mine;

import app.request.HttpUtil;
import app.util.AppHelper;
import app.util.AppLogger;
import app.util.LoginUtil;
import app.util.PhoneUtil;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;

import okhttp3.Response;

public class AboutUsActivity extends BaseActivity implements View.OnClickListener {

    private TextView versionText;
    private RelativeLayout versionCheckLayout;
    private TextView versionValueText;
    private TextView isNewText;
    private RelativeLayout serviceAgreementLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout salesHotLineLayout;
    private RelativeLayout technicalSupportLayout;
    /**
     * Time of the last tap on version check; checkVersion compares against it to ignore taps
     * closer than two seconds apart.
     */
    private long lastCheckTime;
    /**
     * Replaced by every showContactPopup call, so the button listeners always dismiss the most
     * recently shown popup.
     */
    private PopupWindow popupWindow = null;
    /**
     * Counts taps on the logo; it wraps back to zero after every tenth tap.
     */
    private int logoTapCount = 0;
    private UpdateHandler updateHandler;
    /**
     * Held in a field so the dialog's own listener can dismiss it.
     */
    private ConfirmDialog upgradeDialog;

    @Override
    public int getLayoutId() {
        return R.layout.activity_aboutus;
    }

    @Override
    public void initData() {
        // Created here so downloadTask can post progress to it once a download starts.
        updateHandler = new UpdateHandler(this);
    }

    @Override
    public void initView() {
        ((ImageView) findViewById(R.id.aboutUs_img_logo)).setOnClickListener(this);
        ((ImageView) findViewById(R.id.aboutUs_img_back)).setOnClickListener(this);
        versionText = (TextView) findViewById(R.id.aboutUs_text_version);
        // Shown as the app name, three spaces, then "V" and the version, e.g. "V2.1.0".
        versionText.setText(getString(R.string.app_name_cn) + "   V" + AppHelper.getAppVersion());
        // 版本检查
        versionCheckLayout = (RelativeLayout) findViewById(R.id.aboutUs_rl_versionCheck);
        versionCheckLayout.setOnClickListener(this);
        versionValueText = (TextView) findViewById(R.id.aboutUs_text_versionValue);
        isNewText = (TextView) findViewById(R.id.aboutUs_text_isNew);
        // 服务协议
        serviceAgreementLayout = (RelativeLayout) findViewById(R.id.aboutUs_rl_serviceAgreement);
        serviceAgreementLayout.setOnClickListener(this);
        privacyLayout = (RelativeLayout) findViewById(R.id.aboutUs_rl_privacy);
        privacyLayout.setOnClickListener(this);
        // 销售热线
        salesHotLineLayout = (RelativeLayout) findViewById(R.id.aboutUs_rl_salesHotLine);
        salesHotLineLayout.setOnClickListener(this);
        // 技术支持
        technicalSupportLayout = (RelativeLayout) findViewById(R.id.aboutUs_rl_technicalSupport);
        technicalSupportLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aboutUs_img_back:
                finish();
                break;
            // 服务协议
            case R.id.aboutUs_rl_serviceAgreement:
                LoginUtil.openProtocol(this);
                break;
            case R.id.aboutUs_rl_privacy:
                LoginUtil.openPolicy(this);
                break;
            // 检查更新
            case R.id.aboutUs_rl_versionCheck:
                checkVersion();
                break;

            // 销售热线
            case R.id.aboutUs_rl_salesHotLine:
                showContactPopup(getString(R.string.mobile_sales_hot_line));
                break;
            // 技术支持
            case R.id.aboutUs_rl_technicalSupport:
                showContactPopup(getString(R.string.mobile_technical_support));
                break;
            case R.id.aboutUs_img_logo:
                // Every tenth tap shows the numeric version code and resets the count, so taps 10,
                // 20, 30 each show it.
                logoTapCount++;
                if (logoTapCount == 10) {
                    Toast.makeText(this, String.valueOf(AppHelper.getVersionCode()), Toast.LENGTH_SHORT).show();
                    logoTapCount = 0;
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Uses versionValueText and isNewText, which initView assigns, so those views must already
        // be bound when this runs after super.onCreate.
        refreshVersionInfo();
    }

    private void checkVersion() {
        long timeMillis = System.currentTimeMillis();
        // Each ignored tap also moves lastCheckTime forward, so taps at t, t+1500 and t+3000 run
        // the check only at t: the later taps are each under 2000 ms after the previous one.
        if (timeMillis - lastCheckTime < 2000) {
            lastCheckTime = System.currentTimeMillis();
            return;
        }
        lastCheckTime = System.currentTimeMillis();
        String newVersion = AppHelper.getHintVersion();
        String currentVersion = AppHelper.getAppVersion();
        // An upgrade is offered only when a hint version exists and compareVersion ranks it above
        // the installed version; otherwise the user gets the "no new version" toast.
        if (!TextUtils.isEmpty(newVersion) && AppHelper.compareVersion(newVersion, currentVersion) > 0) {
            String messageTitle = String.format(getString(R.string.res_msg_upgrade_version), newVersion);
            String updateMsg = AppHelper.getUpgradeMsg();
            upgradeDialog = new ConfirmDialog(this, messageTitle, updateMsg + "\n", ConfirmDialog.TYPE_DOUBLE,
                    new ConfirmDialog.ConfirmDialogListener() {
                        @Override
                        public void onClick(View view) {
                            switch (view.getId()) {
                                case R.id.button1:
                                    upgradeDialog.dismiss();
                                    // The progress display is shown before the thread starts, so
                                    // UpdateHandler's percent updates have a display to change.
                                    showProgress(getString(R.string.app_updating));
                                    startDownload();
                                    break;
                                case R.id.button2:
                                    upgradeDialog.dismiss();
                                    break;
                            }
                        }
                    });
            upgradeDialog.setButtonColor(Color.parseColor("#666666"), R.id.button2);
            upgradeDialog.setKeepOpen(false);
            upgradeDialog.setButtonColor(Color.parseColor("#EB464A"), R.id.button1);
            upgradeDialog.setPositiveText(getString(R.string.res_msg_upgrade_now));
            upgradeDialog.setNegativeText(getString(R.string.res_msg_upgrade_later));
            upgradeDialog.show();
        } else {
            Toast.makeText(this, getString(R.string.no_new_version), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Installs only when the file on disk has exactly the expected byte count; a short or
     * oversized file is deleted, so the next attempt downloads it again. The progress display is
     * dismissed on every path.
     */
    private void verifyAndInstall(int totalBytes, String newApk) {
        File file = new File(newApk);
        if (!file.exists()) {
            dismissProgress();
            return;
        }
        if (file.length() == totalBytes) {
            AppHelper.installApk(AboutUsActivity.this, newApk);
            dismissProgress();
        } else {
            file.delete();
            dismissProgress();
        }
    }

    /**
     * Runs off the main thread; its finally block always closes the streams and calls
     * verifyAndInstall, including after an early return or an exception.
     */
    Runnable downloadTask = new Runnable() {
        @Override
        public void run() {
            byte[] bytes = new byte[1024 * 4];
            int total = 0;
            FileOutputStream fos = null;
            InputStream is = null;

            String url = AppHelper.getHintUrl();
            String version = AppHelper.getHintVersion();
            // The version is put in front of the last URL segment, e.g. version "2.1.0" and
            // ".../app.apk" give "2.1.0app.apk", so files for different releases never share a
            // name.
            String fileName = version + url.substring(url.lastIndexOf("/") + 1);
            String saveDir = BaseApplication.getInstance().getExternalCacheDir().getPath() + "/download/";
            File downloadDir = new File(saveDir);
            if (!downloadDir.exists()) {
                downloadDir.mkdirs();
            }
            String newApk = saveDir + "/" + fileName;

            try {
                Response response = HttpUtil.get(url);
                if (response.code() != HttpURLConnection.HTTP_OK) {
                    AppLogger.logError("upgrade download fail");
                    return;
                }

                // OkHttp reports -1 when the server sends no length; the length check below then
                // fails and any old file is deleted.
                total = (int) response.body().contentLength();

                File file = new File(newApk);
                // A cached file of exactly the reported length is kept, and the finally block
                // installs it without downloading again.
                if (file.exists() && file.length() == total) {
                    // 文件已完整下载，由finally安装
                    return;
                } else {
                    file.delete();
                }

                is = response.body().byteStream();
                // Opened without append, so the file always restarts from empty.
                fos = new FileOutputStream(new File(newApk), false);
                int len;
                int sum = 0;

                while ((len = is.read(bytes)) != -1) {
                    fos.write(bytes, 0, len);
                    sum += len;
                    // 服务端未给出长度时不刷新进度
                    if (total > 0) {
                        // The multiply is done in long so large files don't overflow int:
                        // 2,048,000 of 4,096,000 bytes gives 50.
                        int progress = (int) (sum * 100L / total);
                        Message message = updateHandler.obtainMessage();
                        message.what = UpdateHandler.UPDATING;
                        message.arg1 = progress;
                        updateHandler.sendMessage(message);
                    }
                }
                fos.close();
                is.close();
                // With no reported length, the byte count actually read becomes the expected size,
                // so verifyAndInstall compares the file against itself.
                if (total < 0) {
                    total = sum;
                }

            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                try {
                    if (is != null) {
                        is.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
                verifyAndInstall(total, newApk);
            }
        }
    };

    private void startDownload() {
        String hintUrl = AppHelper.getHintUrl();
        // Without a hint URL no thread is started.
        if (TextUtils.isEmpty(hintUrl)) {
            return;
        }
        new Thread(downloadTask).start();
    }

    private void refreshVersionInfo() {
        String newVersion = AppHelper.getHintVersion();
        String currentVersion = AppHelper.getAppVersion();
        // Same comparison as checkVersion: the label reads "has new version" plus the hint version
        // and "!", and the "new" marker shows only when the hint version ranks higher.
        if (!TextUtils.isEmpty(newVersion) && AppHelper.compareVersion(newVersion, currentVersion) > 0) {
            String upgradeVersion = getString(R.string.has_new_version) + newVersion + "!";
            versionValueText.setText(upgradeVersion);
            isNewText.setVisibility(View.VISIBLE);
        } else {
            versionValueText.setText(currentVersion);
            isNewText.setVisibility(View.GONE);
        }
    }

    private void showContactPopup(final String phone) {
        // 实例化拨号弹窗
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = layoutInflater.inflate(R.layout.call_popupwindow, null);
        // Full-screen and focusable, with the whole window as its area, so the dial and cancel
        // buttons sit at the bottom over the page.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,
                true);

        // 设置popup的样式
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 设置popup可获取焦点
        popupWindow.setFocusable(true);
        // 防止虚拟软键盘被弹出菜单遮住
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        // 显示popup窗口位置
        popupWindow.showAtLocation((View) findViewById(R.id.activity_aboutUs), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL,
                0, 0);

        // 拨号
        Button call = (Button) view.findViewById(R.id.relation_button1);
        // Both buttons are checked for null, so a layout without one of them shows the popup
        // without that action.
        if (call != null) {
            call.setText(getString(R.string.call) + ": " + phone);
            call.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Dialing goes through PhoneUtil with the number shown on the button, then the
                    // popup closes.
                    PhoneUtil.callPhone(AboutUsActivity.this, phone);
                    popupWindow.dismiss();
                }
            });
        }

        // 取消
        Button cancel = (Button) view.findViewById(R.id.relation_button2);
        if (cancel != null) {
            cancel.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }
    }

    /**
     * Static with a weak reference so pending progress messages don't keep a finished activity
     * alive; once it is collected, messages are dropped.
     */
    private static class UpdateHandler extends Handler {
        /**
         * The message code for a progress update; arg1 carries the percent from 0 to 100.
         */
        private static final int UPDATING = 0x1001;
        private WeakReference<AboutUsActivity> activityRef;

        private UpdateHandler(AboutUsActivity activity) {
            this.activityRef = new WeakReference<>(activity);
        }

        @Override
        public void dispatchMessage(Message msg) {
            AboutUsActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }

            if (msg.what == UpdateHandler.UPDATING) {
                activity.updateProgress(activity.getString(R.string.app_updating) + msg.arg1 + "%");
            }
        }
    }
}
