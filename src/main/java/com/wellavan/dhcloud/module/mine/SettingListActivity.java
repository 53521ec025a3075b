/*
 * Routes each settings row to its screen. The phone row opens ModifyPhoneActivity, the password
 * and account rows open H5ContentActivity with a page URL built from the server URL and the stored
 * mobile, and the log row opens UploadLogActivity. The clear-cache row first asks for confirmation
 * in a two-button ConfirmDialog; then clearAppData wipes web view databases and directories,
 * cookies, web storage and the AppPaths directories. A single-button dialog then reports
 * completion, and its button restarts through ActivityStack.
 */
package com.wellavan.dhcloud.module.mine;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.tencent.smtt.sdk.WebStorage;
import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;
import com.wellavan.dhcloud.module.h5.H5ContentActivity;

import java.io.File;

import app.base.ActivityStack;
import app.config.AppPaths;
import app.util.AppHelper;
import app.util.CacheUtil;

public class SettingListActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImage;
    private RelativeLayout modifyPhoneLayout;
    private RelativeLayout modifyPwdLayout;
    private RelativeLayout cancelAccountLayout;
    private RelativeLayout uploadLogLayout;
    private RelativeLayout clearCacheLayout;

    /**
     * Both dialogs are kept in fields so their anonymous listeners can dismiss the dialog they
     * belong to.
     */
    private ConfirmDialog clearCacheDialog;
    private ConfirmDialog clearResultDialog;

    /**
     * Only the database deletion is inside try/catch. An exception thrown by any later step leaves
     * this method before the result dialog is built.
     */
    private void clearAppData() {
        try {
            deleteDatabase("webview.db");
            deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Builds three web view locations: webcache under the files dir, webviewCache under the
        // cache dir, and the directory returned by getDir("webview"), which creates that directory
        // if it is absent.
        File appCacheDir = new File(getFilesDir().getAbsolutePath() + "/webcache");
        System.out.println("appCacheDir path=" + appCacheDir.getAbsolutePath());

        File webviewCacheDir = new File(getCacheDir().getAbsolutePath() + "/webviewCache");
        System.out.println("webviewCacheDir path=" + webviewCacheDir.getAbsolutePath());

        //删除webview 缓存目录
        File webviewDir = getDir("webview", 0);
        // Each directory is checked with exists() before CacheUtil.deleteRecursively runs, so
        // missing locations are skipped without error.
        System.out.println("app_webviewDir path=" + webviewDir.getAbsolutePath());

        if (webviewCacheDir.exists()) {
            CacheUtil.deleteRecursively(webviewCacheDir);
        }

        if (appCacheDir.exists()) {
            CacheUtil.deleteRecursively(appCacheDir);
        }

        if (webviewDir.exists()) {
            CacheUtil.deleteRecursively(webviewDir);
        }

        // Cookies go after the directories, and web storage goes after the AppPaths directories,
        // before the result dialog is built.
        com.tencent.smtt.sdk.CookieManager.getInstance().removeAllCookies(null);

        // The two AppPaths directories are deleted the same way as the web view directories, each
        // only if it exists.
        File dir = new File(AppPaths.dataDir);
        if (dir.exists()) {
            CacheUtil.deleteRecursively(dir);
        }

        File cacheDir = new File(AppPaths.cacheDir);
        if (cacheDir.exists()) {
            CacheUtil.deleteRecursively(cacheDir);
        }

        // 清空X5应用缓存
        WebStorage.getInstance().deleteAllData();


        // Built only after every deletion step returns. Its single button3 dismisses it and
        // restarts from this activity through ActivityStack.
        clearResultDialog = new ConfirmDialog(this, "",
                getString(R.string.clear_ok), ConfirmDialog.TYPE_SINGLE,
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onClick(View view) {
                        if (view.getId() == R.id.button3) {
                            clearResultDialog.dismiss();
                            ActivityStack.getInstance().restart(SettingListActivity.this, false);
                        }
                    }
                });
        clearResultDialog.show();
    }

    private void showClearCacheDialog() {
        clearCacheDialog = new ConfirmDialog(this, "",
                getString(R.string.clear_cache_hint), ConfirmDialog.TYPE_DOUBLE,
                new ConfirmDialog.ConfirmDialogListener() {

                    @Override
                    public void onClick(View view) {

                        // button1 clears the data and then dismisses, so the confirmation dialog
                        // stays up until clearAppData returns; button2 only dismisses.
                        switch (view.getId()) {
                            case R.id.button1:
                                clearAppData();
                                clearCacheDialog.dismiss();
                                break;
                            case R.id.button2:
                                clearCacheDialog.dismiss();
                                break;
                        }
                    }
                });
        clearCacheDialog.setPositiveText(getString(R.string.ok));
        clearCacheDialog.setNegativeText(getString(R.string.cancel));
        clearCacheDialog.show();

    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_settinglist;
    }

    @Override
    public void initData() {

    }

    @Override
    public void initView() {
        backImage = findViewById(R.id.setting_img_back);
        backImage.setOnClickListener(this);

        modifyPhoneLayout = findViewById(R.id.setting_rlay_modifyphone);
        modifyPhoneLayout.setOnClickListener(this);

        modifyPwdLayout = findViewById(R.id.setting_rlay_modifypwd);
        modifyPwdLayout.setOnClickListener(this);

        cancelAccountLayout = findViewById(R.id.setting_rlay_cancelaccount);
        cancelAccountLayout.setOnClickListener(this);

        uploadLogLayout = findViewById(R.id.setting_rlay_uploadlog);
        uploadLogLayout.setOnClickListener(this);

        clearCacheLayout = findViewById(R.id.setting_rlay_clearcache);
        clearCacheLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.setting_img_back:
                finish();
                break;
            case R.id.setting_rlay_modifyphone: // 修改手机号
                startActivity(new Intent(SettingListActivity.this, ModifyPhoneActivity.class));
                // Every navigation from this screen applies the same slide animation right after
                // startActivity.
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.setting_rlay_modifypwd: // 修改密码
                Intent resetPwdIntent = new Intent(SettingListActivity.this, H5ContentActivity.class);
                // Both web rows append the stored mobile and the isFromApp=1 query to the server
                // URL and differ only in the page path.
                resetPwdIntent.putExtra("url", AppHelper.getServerUrl()+"/h5fw/#/_react_/loginReset/"+AppHelper.getMobile()+"?isFromApp=1");
                startActivity(resetPwdIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.setting_rlay_cancelaccount: // 注销账号
                Intent cancelAccountIntent = new Intent(SettingListActivity.this, H5ContentActivity.class);
                cancelAccountIntent.putExtra("url", AppHelper.getServerUrl()+"/h5fw/#/_react_/resetAccount/"+AppHelper.getMobile()+"?isFromApp=1");
                startActivity(cancelAccountIntent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.setting_rlay_uploadlog: // 上传日志
                startActivity(new Intent(SettingListActivity.this, UploadLogActivity.class));
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;
            case R.id.setting_rlay_clearcache: // 清除缓存
                showClearCacheDialog();
                break;
        }
    }

}
