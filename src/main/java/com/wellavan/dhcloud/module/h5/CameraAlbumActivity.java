/*
 * Shows the device's images in a grid, lets the user pick some, and reports the choice through an
 * EventBus ChooseImageResult before finishing. Startup runs permissionJudge, which checks storage
 * or media-image access by SDK level and then fills photoItems through loadAlbumPhotos.
 * CountHandler turns selection-count messages into the badge and the enabled state of the review
 * and confirm controls. Tapping a tile or the review text opens ImagePreviewActivity. Confirm
 * stores each selected image through UploadFileDao and posts target and source paths; back, a
 * refused permission or the dialog's second button post a result built with true.
 */
package com.wellavan.dhcloud.module.h5;

import android.Manifest;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ConfirmDialog;

import adapter.AlbumAdapter;
import org.greenrobot.eventbus.EventBus;
import app.media.ImageItem;
import preview.ImagePreviewParams;
import app.permission.OnPermissionGranted;
import app.permission.PermissionHelper;
import app.permission.PermissionRequest;
import app.jsbridge.result.ChooseImageResult;
import upload.UploadFileDao;
import upload.UploadFileItem;
import app.util.AppHelper;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 相册选择界面
 */
public class CameraAlbumActivity extends BaseActivity implements View.OnClickListener, PermissionHelper.PermissionCallbacks, PermissionHelper.PermissionRequestListener {
    /**
     * Loaded once in initView and replayed on countText every time the handler receives a count
     * message.
     */
    private Animation popAnimation;
    private TextView reviewText, confirmText, countText;
    private GridView gridView;
    private LinearLayout confirmLayout;
    private AlbumAdapter albumAdapter;
    /**
     * Replaced as a whole by loadAlbumPhotos; the item-click listener and the path lookups read
     * this field at call time, so they always see the latest list.
     */
    private ArrayList<ImageItem> photoItems = new ArrayList<ImageItem>();
    private int maxCount;   //最大可选数
    /**
     * Read from the "pwidth" extra, 0 when absent, and passed unchanged into the confirm result.
     */
    private int pageWidth;  //图片页面宽度
    private CountHandler countHandler;
    /**
     * Static nested class holding only a weak reference, so a queued message does not keep a
     * finished activity alive.
     */
    private static class CountHandler extends Handler {
        private WeakReference<CameraAlbumActivity> activityRef = null;
        private CountHandler(CameraAlbumActivity activity) {  //通过弱引用来避免内存泄露
            activityRef = new WeakReference<CameraAlbumActivity>(activity);
        }
        @Override
        public void dispatchMessage(Message msg) {
            // If the activity is already gone the message is dropped and no view is touched.
            CameraAlbumActivity curActivity = activityRef.get();
            if(curActivity == null) {
                return;
            }
            switch (msg.what) {
                // arg1 carries the current count: the badge is shown with it, the review and
                // confirm controls are enabled and the pop animation replays; arg1 = 3 shows "3".
                case 32769:
                    int count = msg.arg1;
                    curActivity.countText.setVisibility(View.VISIBLE);
                    curActivity.reviewText.setEnabled(true);
                    curActivity.confirmText.setEnabled(true);
                    curActivity.confirmLayout.setEnabled(true);
                    curActivity.countText.setText(count+"");
                    curActivity.countText.startAnimation(curActivity.popAnimation);
                    break;

                // Hides the badge and disables review, confirm text and confirm layout, so the
                // confirm click handler cannot fire.
                case 32770:
                    curActivity.countText.setVisibility(View.GONE);
                    curActivity.reviewText.setEnabled(false);
                    curActivity.confirmText.setEnabled(false);
                    curActivity.confirmLayout.setEnabled(false);
                    break;

                default:
                    break;
            }
        }
    }
    @Override
    public int getLayoutId() {
        return R.layout.activity_cameraalbum;
    }

    @Override
    public void initData() {
        // Taken from the "count" extra, 0 when absent, and handed to the AlbumAdapter constructor.
        maxCount = getIntent().getIntExtra("count", 0);
        pageWidth = getIntent().getIntExtra("pwidth", 0);
        // Starts empty so the grid shows nothing until loadAlbumPhotos runs after the permission
        // check.
        photoItems = new ArrayList<>();
        countHandler = new CountHandler(this);
    }

    @Override
    public void initView() {
        popAnimation = AnimationUtils.loadAnimation(this, R.anim.text_pop_anim);
        findViewById(R.id.cameraAlbum_iv_back).setOnClickListener(this);

        reviewText = (TextView)findViewById(R.id.cameraAlbum_text_review);
        reviewText.setOnClickListener(this);

        confirmLayout = (LinearLayout)findViewById(R.id.cameraAlbum_ll_confirm);
        confirmLayout.setOnClickListener(this);

        confirmText = (TextView)findViewById(R.id.cameraAlbum_text_confirm);
        countText = (TextView)findViewById(R.id.cameraAlbum_text_count);

        gridView = (GridView)findViewById(R.id.cameraAlbum_gridview);
        // countHandler goes to the adapter; nothing in this class itself sends messages to it.
        albumAdapter = new AlbumAdapter(this, maxCount, countHandler);
        albumAdapter.setImageItems(photoItems);
        gridView.setAdapter(albumAdapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int posi, long id) {
                // The preview receives every photo path in photoItems order, and posi indexes into
                // that same list, so it opens on the tapped tile.
                ImagePreviewParams params = new ImagePreviewParams();
                ArrayList<String> images = new ArrayList<String>();
                for (int i=0; i<photoItems.size(); i++) {
                    images.add(photoItems.get(i).getPath());
                }
                params.setUrls(images);
                params.setTitle("");
                params.setCurrentIndex(posi);
                Intent intent = new Intent(CameraAlbumActivity.this, ImagePreviewActivity.class);
                intent.putExtra("preview_data", params);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
            }
        });
    }

    @OnPermissionGranted(1)
    private void permissionJudge() {
        // Captured for the dialog lambda so its click is routed to handlePermissionDialogClick.
        final CameraAlbumActivity activity = this;
        int sdkVersion = Build.VERSION.SDK_INT;
        //Android 11、12要单独检测读取公有目录权限
        if (sdkVersion >=Build.VERSION_CODES.R && sdkVersion < Build.VERSION_CODES.TIRAMISU) {
            if (!Environment.isExternalStorageManager()) {
                ConfirmDialog fileDialog = new ConfirmDialog(CameraAlbumActivity.this,
                        getString(R.string.ZKGJ002419), getString(R.string.filesave_permission_hint), ConfirmDialog.TYPE_DOUBLE,
                        (v) -> activity.handlePermissionDialogClick(v));
                fileDialog.show();
            } else {
                loadAlbumPhotos();
            }
        } else {
            // Below API 30 WRITE_EXTERNAL_STORAGE is checked and requested; from API 33
            // READ_MEDIA_IMAGES is checked and requested. For example API 29 asks for
            // WRITE_EXTERNAL_STORAGE, API 34 for READ_MEDIA_IMAGES, both with request code 1 and
            // the storage rationale.
            String permission = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            if ((sdkVersion < Build.VERSION_CODES.TIRAMISU && PermissionHelper.hasPermissions(this,permission))
                    || (sdkVersion >= Build.VERSION_CODES.TIRAMISU
                    && PermissionHelper.hasPermissions(this,Manifest.permission.READ_MEDIA_IMAGES))) {
                loadAlbumPhotos();
            } else {
                //根据SDK版本申请不同的读取相册权限
                if (sdkVersion >= Build.VERSION_CODES.TIRAMISU) {
                    permission = Manifest.permission.READ_MEDIA_IMAGES;
                }
                PermissionHelper.requestPermissions(new PermissionRequest
                        .PermissionRequestBuilder(this, 1, permission)
                        .setRationale(R.string.storage_permission_hint)
                        .setTheme(R.style.PermissionAlertDialog)
                        .build());
            }
        }
    }

    /**
     * Uses albumAdapter, so it must run only after initView has created the adapter.
     */
    private void loadAlbumPhotos() {
        photoItems = AppHelper.queryImages(this);
        albumAdapter.setImageItems(photoItems);
        albumAdapter.notifyDataSetChanged();
    }

    /**
     * For each selected id a record gets the id, the source path found in photoItems, a file path
     * built from the id plus the source extension, and today's date as yyyyMMdd. For "/x/a.jpg"
     * the extension is ".jpg".
     */
    private void saveSelectedImages() {
        ArrayList<String> selectedImages = albumAdapter.getSelectedImages();
        if (selectedImages.size() > 0) {
            for (int i = 0; i< selectedImages.size(); i++) {
                UploadFileItem item = new UploadFileItem();
                item.writePhotoId(selectedImages.get(i));
                String original = AppHelper.findPathById(photoItems, selectedImages.get(i));
                item.writeTenantId(original);
                // The extension runs from the last dot of the source path to its end.
                String suffix = original.substring(original.lastIndexOf("."));
                item.writeFilePath(AppHelper.buildFileName(selectedImages.get(i), suffix));
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd", Locale.getDefault());
                long time = System.currentTimeMillis();
                String format = formatter.format(new Date(time));
                item.writeFileName(format);
                UploadFileDao.savePhoto(item);
            }
        }
    }

    /**
     * Builds names with the same buildFileName(id, suffix) call as saveSelectedImages, so the
     * posted targets match the saved file paths.
     */
    private ArrayList<String> buildTargetPaths(ArrayList<String> selectedImages) {
        ArrayList<String> outputNames = new ArrayList<>();
        if (selectedImages.size() > 0) {
            ArrayList<String> names = findPaths(selectedImages);
            for (int i=0; i<selectedImages.size(); i++) {
                // Pairs names.get(i) with selectedImages.get(i): one path per selected key, in
                // selection order.
                int sufStart = names.get(i).lastIndexOf(".");
                String suffix = names.get(i).substring(sufStart);
                outputNames.add(AppHelper.buildFileName(selectedImages.get(i), suffix));
            }
        }
        return outputNames;
    }

    /** 选中图片的路径, 与选择顺序一致 */
    private ArrayList<String> findPaths(ArrayList<String> selectedImages) {
        ArrayList<String> paths = new ArrayList<>();
        for (String id : selectedImages) {
            // Each id is looked up in the current photoItems.
            paths.add(AppHelper.findPathById(photoItems, id));
        }
        return paths;
    }


    @Override
    public void onClick(View v) {
        ChooseImageResult result;
        switch(v.getId()) {
            case R.id.cameraAlbum_iv_back:
                // Back posts a result built with true before finishing, the same exit used for
                // refused permissions.
                result = new ChooseImageResult(true);
                EventBus.getDefault().post(result);
                finish();
                break;

            case R.id.cameraAlbum_ll_confirm:
                // Saving happens before the result is posted; targets and sources come from
                // separate calls to getSelectedImages but follow the same selection order.
                saveSelectedImages();
                result = new ChooseImageResult(buildTargetPaths(albumAdapter.getSelectedImages()),
                        findPaths(albumAdapter.getSelectedImages()), pageWidth);
                EventBus.getDefault().post(result);
                finish();
                break;

            case R.id.cameraAlbum_text_review:
                ArrayList<String> selectedImages = albumAdapter.getSelectedImages();
                // Only selected images are previewed, starting at the first.
                ArrayList<String> names = AppHelper.filterPaths(photoItems, selectedImages);
                ImagePreviewParams params = new ImagePreviewParams();
                params.setUrls(names);
                params.setCurrentIndex(0);
                params.setTitle("");
                Intent intent = new Intent(this, ImagePreviewActivity.class);
                intent.putExtra("preview_data", params);
                startActivity(intent);
                overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);
                break;

            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs after super.onCreate on every creation, so the permission check repeats when the
        // activity is recreated.
        permissionJudge();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Hands the raw result to PermissionHelper with this activity as the callbacks receiver.
        PermissionHelper.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    /**
     * 相册权限申请成功
     */
    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {

    }

    /**
     * 无相册权限
     */
    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // A permanent denial ends the screen with a toast and a result built with true; any other
        // denial goes back through permissionJudge, which asks again.
        if (PermissionHelper.somePermissionPermanentlyDenied(this, perms)) {
            //必须权限不允许
            Toast.makeText(this, getString(R.string.storage_permission_hint),Toast.LENGTH_SHORT).show();
            ChooseImageResult result = new ChooseImageResult(true);
            EventBus.getDefault().post(result);
            finish();
        } else {
            permissionJudge();
        }
    }

    @Override
    public void onRationaleAccepted(int requestCode) {

    }

    /**
     * 取消权限申请或拒绝继续申请权限
     */
    @Override
    public void onRationaleDenied(int requestCode) {
        // Refusing the rationale ends the screen the same way as a permanent denial.
        Toast.makeText(this, getString(R.string.storage_permission_hint),Toast.LENGTH_SHORT).show();
        ChooseImageResult result = new ChooseImageResult(true);
        EventBus.getDefault().post(result);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 从"所有文件访问"设置页返回后重新检查权限并加载相册
        if (requestCode == 1) {
            // Code 1 is also used for the runtime request, but only the settings screen is started
            // for a result here; if access is still missing the dialog appears again.
            permissionJudge();
        }
    }

    /*处理权限对话框按钮点击事件*/
    private void handlePermissionDialogClick(View view) {
        // button1 opens the all-files access settings with code 1 so onActivityResult rechecks;
        // button2 posts the cancel result and finishes; any other view does nothing.
        if (view.getId() == R.id.button1) {
            //打开系统设置文件管理
            Intent intent = new Intent(Settings.ACTION_MANAGE_ALL_FILES_ACCESS_PERMISSION);
            startActivityForResult(intent, 1);
        } else if (view.getId() == R.id.button2) {
            //返回
            EventBus.getDefault().post(new ChooseImageResult(true));
            finish();
        }
    }
}
