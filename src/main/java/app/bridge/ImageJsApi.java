/*
 * Registers five image handlers on a bridge web view and carries out each one. Every handler first
 * passes JsAuthChecker.checkAuth, then parses the JSON request and replies through its JsCallback
 * with a JSON object whose errMsg reads "<api>:ok", "<api>:fail,..." or "<api>:cancel".
 * chooseImage writes its options into static fields, and the album and camera launchers read those
 * fields when they build their intents, so the setters must run before openAlbum or openCamera.
 * uploadImage and downloadImage do their network work on a new thread. They pass the result back
 * through a Handler built on the thread that ran the handler, and that Handler then replies and
 * hides the loading indicator. Local ids are resolved against AppPaths.imageDir.
 */
package app.bridge;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;

import com.wellavan.dhcloud.R;
import com.wellavan.dhcloud.app.BaseApplication;
import com.wellavan.dhcloud.common.base.BaseActivity;
import com.wellavan.dhcloud.common.view.ActionSheetDialog;
import com.wellavan.dhcloud.jsbridge.BridgeWebView;
import com.wellavan.dhcloud.module.h5.CameraAlbumActivity;
import com.wellavan.dhcloud.module.h5.CameraShootActivity;
import com.wellavan.dhcloud.module.h5.ImagePreviewActivity;
import com.wellavan.dhcloud.module.uploadfile.UploadService;

import app.request.HttpUtil;
import app.util.AppHelper;
import app.util.AppLogger;
import bridge.JsCallback;
import bridge.MessageHandler;
import watermark.WaterMarkParams;
import preview.ImagePreviewParams;
import app.config.AppPaths;
import upload.UploadFileDao;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 *    Image JS API 处理器
 *<p>
 *    处理以下 JS API：
 *    1. chooseImage (选择图片) - 从相册或拍照获取图片
 *    2. previewImage (预览图片) - 在应用内预览图片
 *    3. uploadImage (上传图片) - 上传本地图片到服务器
 *    4. downloadImage (下载图片) - 从服务器下载图片
 *    5. getLocalImgData (获取本地图片数据) - 获取本地图片的 base64 数据
 *     注意：
 *     previewImage 支持 localResource://imageId 格式的本地资源
 *</p>
 */
public class ImageJsApi {

    /**
     * Maximum number of images for the next pick. Each chooseImage call resets it to 9, the
     * request's count overwrites it, and it is read again when the user taps a sheet item.
     */
    private static int chooseCount;
    /**
     * True only when the request's isAI reads "1". It is sent to the camera activity as the isAiIV
     * extra.
     */
    private static boolean aiEnabled;
    /**
     * Raw direction text from the request. Only "2" turns the camera's verDetect extra into "1";
     * anything else, including empty, gives "0".
     */
    private static String direction;
    /**
     * Kept as the request's raw text and parsed only when an intent is built, with a default of 0.
     * An empty or non-numeric value therefore yields a pwidth of 0.
     */
    private static String maxCompressWidth;
    /**
     * Most recent album/camera chooser. It is static so the item listeners can close it, and each
     * chooseImage call that offers both sources replaces it.
     */
    static ActionSheetDialog actionSheet;

    static int getChooseCount() {
        return chooseCount;
    }

    static void setChooseCount(int count) {
        chooseCount = count;
    }

    static void setDirection(String dir) {
        direction = dir;
    }

    static void setAiEnabled(boolean enabled) {
        aiEnabled = enabled;
    }

    static void setMaxCompressWidth(String width) {
        maxCompressWidth = width;
    }

    /**
     * 生成缩略图 Base64
     * 将图片文件转换为 base64 字符串格式
     */
    static String toBase64Thumbnail(String path) {
        // Produces a small preview, not the full image: the bitmap is decoded toward a 50 dp by 50
        // dp target before it is encoded.
        return compressToBase64(path);
    }

    private static boolean isInsideImageDir(String path) {
        // Both paths are made canonical, which resolves "." and ".." segments and symbolic links,
        // before they are compared. Any IOException counts as outside the directory.
        try {
            String base = new File(AppPaths.imageDir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The base must be followed by a separator, so a sibling such as "imagesX" never
            // matches "images", and the directory itself is rejected. For example, base/../x.jpg
            // resolves outside the base and returns false.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private static String compressToBase64(String path) {
        // Requests a decode scaled toward 50 dp square, using the application context to convert
        // dp to pixels.
        Bitmap bitmap = AppHelper.decodeFileScaled(
                path,
                AppHelper.dpToPx(BaseApplication.getInstance(), 50.0F),
                AppHelper.dpToPx(BaseApplication.getInstance(), 50.0F)
        );
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first encoding is at full quality; the loop below runs only if this result is over
        // the size limit.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int quality = 60;
        // The size is measured in whole kilobytes. 102400 bytes gives 100 and stops the loop;
        // 103424 gives 101 and triggers a re-encode at 60, then 50, 40 and so on.
        while (baos.toByteArray().length / 1024 > 100) {
            // Clears the previous attempt so each pass measures only the new encoding.
            baos.reset();
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
        }
        byte[] bytes = baos.toByteArray();
        // Base64.DEFAULT inserts line breaks into the output, which getLocalImgData strips from
        // its reply.
        return Base64.encodeToString(bytes, Base64.DEFAULT);
    }

    /**
     * 打开相册选择图片
     */
    static void openAlbum(Activity activity, int count) {
        startAlbumActivity(activity, count);
    }

    /**
     * 打开相机拍摄图片
     */
    static void openCamera(Activity activity, int count, ArrayList watermarks, WaterMarkParams waterParam) {
        // The raw list passes straight to startCameraActivity's ArrayList<String> parameter;
        // dealImage fills it only with strings.
        startCameraActivity(activity, count, watermarks, waterParam);
    }

    /**
     * 注册图片相关的 JS Handler
     */
    public static void registerImageHandlers(final BaseActivity activity, BridgeWebView webView) {
        // Registration order does not matter: each handler runs its own authorization check and
        // parses its own request.
        registerChooseImageHandler(activity, webView);
        registerPreviewImageHandler(activity, webView);
        registerUploadImageHandler(activity, webView);
        registerDownloadImageHandler(activity, webView);
        registerGetLocalImgDataHandler(activity, webView);
    }

    // ==================== chooseImage ====================

    private static void registerChooseImageHandler(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("chooseImage", new MessageHandler() {
            @Override
            public void handleMessage(String data, final JsCallback callback) {
                // When the check fails, checkAuth has already sent the "fail,not auth" reply, so
                // returning is all that is left to do.
                if (!JsAuthChecker.checkAuth("chooseImage", callback)) return;
                // Kept on the activity for the eventual result. Within this handler, only a cancel
                // or a parse error replies directly.
                activity.chooseImageCallback = callback;
                // Defaults are restored first so options from an earlier call cannot carry over: 9
                // images, AI off, no direction and no width limit.
                setChooseCount(9);
                setAiEnabled(false);
                setDirection("");
                setMaxCompressWidth("");
                dealImage(activity, data, callback);
            }

            // Reads the options into the static fields and the local watermark data, then shows
            // the chooser or launches the album or camera according to sourceType.
            private void dealImage(final BaseActivity activity, String data, final JsCallback callback) {
                final ArrayList watermarks = new ArrayList();
                final WaterMarkParams waterParam = new WaterMarkParams();
                // Stays empty when sourceType is absent. An empty value matches none of the
                // branches at the end, so nothing opens and no reply is sent from here.
                String sourceTypes = "";
                try {
                    JSONObject muCotentJson = new JSONObject(data);
                    if (muCotentJson.has("sourceType")) {
                        // getString turns a non-string value into its JSON text. An array such as
                        // ["album","camera"] therefore becomes text containing both words, and the
                        // contains checks below still work.
                        sourceTypes = muCotentJson.getString("sourceType");
                    }
                    if (muCotentJson.has("sizeType")) {
                        muCotentJson.getString("sizeType");
                    }
                    if (muCotentJson.has("count")) {
                        // getInt accepts a number or a numeric string. Any other value throws
                        // JSONException, which ends in the fail reply below.
                        setChooseCount(muCotentJson.getInt("count"));
                    }
                    // Only the text "1" enables AI; a missing key gives "" and leaves it off.
                    setAiEnabled("1".equals(muCotentJson.optString("isAI", "")));
                    // Without a default, optString returns "" when the key is missing, which maps
                    // to verDetect "0".
                    setDirection(muCotentJson.optString("direction"));
                    setMaxCompressWidth(muCotentJson.optString("maxCompressWidth", ""));
                    // A watermark array replaces the single-watermark fields, which are then never
                    // read and stay at the WaterMarkParams defaults. If the array is empty,
                    // startCameraActivity falls back to that default waterParam.
                    if (muCotentJson.has("watermark")) {
                        JSONArray watermarkJson = muCotentJson.getJSONArray("watermark");
                        for (int i = 0; i < watermarkJson.length(); i++) {
                            watermarks.add(watermarkJson.getString(i));
                        }
                    } else {
                        // isNull is true both for a missing key and for JSON null, so either
                        // leaves isWaterMark false. Only the text "1" turns it on.
                        if (!muCotentJson.isNull("isWaterMark")) {
                            waterParam.isWaterMark = "1".equals(muCotentJson.getString("isWaterMark"));
                        } else {
                            waterParam.isWaterMark = false;
                        }
                        // A field that is absent or null leaves the matching WaterMarkParams value
                        // at its default.
                        if (!muCotentJson.isNull("orderNo")) {
                            waterParam.orderNo = muCotentJson.getString("orderNo");
                        }
                        if (!muCotentJson.isNull("cmLocation")) {
                            waterParam.cmLocation = muCotentJson.getString("cmLocation");
                        }
                        if (!muCotentJson.isNull("customerName")) {
                            waterParam.customerName = muCotentJson.getString("customerName");
                        }
                        if (!muCotentJson.isNull("submitName")) {
                            waterParam.submitName = muCotentJson.getString("submitName");
                        }
                    }
                    // When both sources are allowed, a bottom sheet defers the launch until the
                    // user taps; a single source launches at once.
                    if (sourceTypes.contains("album") && sourceTypes.contains("camera")) {
                        actionSheet = new ActionSheetDialog(activity);
                        actionSheet.setOnCancelListener(new ActionSheetDialog.OnCancelListener() {
                            @Override
                            public void onCancel() {

                                // Dismissing the sheet without a choice replies
                                // chooseImage:cancel. The callback stored on the activity is left
                                // in place.
                                if (callback != null) {
                                    JSONObject json = new JSONObject();
                                    try {
                                        json.put("errMsg", "chooseImage:cancel");
                                    } catch (JSONException e) {
                                    }
                                    callback.onCallBack(json.toString());

                                }
                            }
                        });

                        String nameCamera = activity.getString(R.string.get_from_take_photo);
                        String nameAlbum = activity.getString(R.string.get_from_album);

                        // Items are listed camera first, then album, matching the listener's
                        // onCameraClick and onAlbumClick.
                        actionSheet.setItems(new String[]{nameCamera, nameAlbum}, new ActionSheetDialog.ItemClickListener() {

                            @Override
                            public void onCameraClick() {
                                // chooseCount is read at tap time, so a chooseImage call made
                                // while this sheet is open would change the count used here.
                                openCamera(activity, getChooseCount(), watermarks, waterParam);
                                actionSheet.closeSheet();
                            }

                            @Override
                            public void onAlbumClick() {
                                openAlbum(activity, getChooseCount());
                                actionSheet.closeSheet();
                            }
                        });
                        // Anchored to the window's decor view at the bottom centre, with no
                        // offset.
                        actionSheet.showAtLocation(activity.getWindow()
                                .getDecorView(), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
                    } else if (sourceTypes.contains("album")) {//只从相册选择
                        openAlbum(activity, getChooseCount());
                    } else if (sourceTypes.contains("camera")) {//只用相机拍摄
                        openCamera(activity, getChooseCount(), watermarks, waterParam);
                    }
                } catch (JSONException e1) {
                    // Malformed JSON or a field of the wrong type replies fail, followed by the
                    // parser's message.
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "chooseImage:fail," + e1.getMessage());
                        } catch (JSONException e) {
                        }
                        callback.onCallBack(json.toString());
                    }
                }
            }

        });
    }

    // ==================== previewImage ====================

    private static void registerPreviewImageHandler(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("previewImage", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                if (!JsAuthChecker.checkAuth("previewImage", callback)) return;
                try {
                    JSONObject muContentObj = new JSONObject(data);
                    // getJSONArray throws when urls is missing or is not an array, which leads to
                    // the fail reply at the bottom.
                    JSONArray urlsArray = muContentObj.getJSONArray("urls");
                    // Optional. When it is empty, the preview opens at the first image.
                    String current = muContentObj.optString("current");

                    ImagePreviewParams imagePreviewParams = new ImagePreviewParams();
                    if (urlsArray != null && urlsArray.length() > 0) {
                        // Stays 0 when current is empty or matches no url. If current appears more
                        // than once, the last match wins: current "b" in [a, b, b] gives index 2.
                        int currentIndex = 0;
                        ArrayList<String> urls = new ArrayList<String>();
                        // 预览链接
                        for (int i = 0; i < urlsArray.length(); i++) {
                            String url = urlsArray.getString(i);
                            // The comparison uses the url as the caller sent it, before any
                            // rewriting below.
                            if (!TextUtils.isEmpty(current) && current.equals(url)) {
                                currentIndex = i;
                            }
                            if (url.toLowerCase().contains("localresource://imageid")) {
                                url = url.substring("localResource://imageId".length());
                                url = AppPaths.imageDir + url;
                                urls.add(url);
                            } else {
                                // Web addresses pass through unchanged; any other value is treated
                                // as a file name inside the image directory.
                                if (url.startsWith("http://") || url.startsWith("https://")) {
                                    urls.add(url);
                                } else {
                                    urls.add(AppPaths.imageDir + url);
                                }
                            }

                        }
                        imagePreviewParams.setUrls(urls);
                        // The raw current value is passed along with the index computed above.
                        imagePreviewParams.setCurrent(current);
                        imagePreviewParams.setCurrentIndex(currentIndex);
                        Intent intent = new Intent(activity, ImagePreviewActivity.class);
                        intent.putExtra("preview_data", imagePreviewParams);
                        activity.startActivity(intent);
                        // ok is reported as soon as the preview activity is started, not when the
                        // user closes it.
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errMsg", "previewImage:ok");
                            } catch (JSONException e) {
                            }
                            callback.onCallBack(json.toString());
                        }

                    } else {
                        if (callback != null) {
                            JSONObject json = new JSONObject();
                            try {
                                json.put("errMsg", "previewImage:fail,urls is empty");
                            } catch (JSONException e) {
                            }
                            callback.onCallBack(json.toString());
                        }
                    }
                } catch (JSONException e) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "previewImage:fail," + e.getMessage());
                        } catch (JSONException e2) {
                        }
                        callback.onCallBack(json.toString());
                    }
                }
            }
        });
    }

    // ==================== uploadImage ====================

    private static void registerUploadImageHandler(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("uploadImage", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                if (!JsAuthChecker.checkAuth("uploadImage", callback)) return;
                try {
                    JSONObject json = new JSONObject(data);

                    // Batch mode. The ids are queued in UploadFileDao, UploadService performs the
                    // uploads, and no reply is sent from this handler. The single-file fields
                    // below are ignored in this mode.
                    if (json.has("localIds")) {//处理批量上传状态
                        ArrayList<String> picIds = new ArrayList<>();

                        if (json.has("localIds")) {
                            JSONArray localIds = json.getJSONArray("localIds");
                            if (localIds != null && localIds.length() > 0) {
                                for (int i = 0; i < localIds.length(); i++) {
                                    String id = localIds.getString(i);
                                    // Each id is passed through AppHelper.extractFileTag before it
                                    // is stored, and the result is the key used in all three
                                    // UploadFileDao calls.
                                    id = AppHelper.extractFileTag(id);
                                    picIds.add(id);
                                }
                                //记录上传结果
                                UploadFileDao.markNeedUpload(picIds);
                            }
                        }
                        // uploadDir and tenantId are recorded only when at least one id was
                        // collected, and they apply to every id in the batch. tenantId is written
                        // through updateThumbnailPaths.
                        if (json.has("uploadDir")) {//记录上传目录
                            String url = json.getString("uploadDir");
                            if (picIds.size() > 0) {
                                UploadFileDao.updateRemoteUrls(picIds, url);
                            }
                        }
                        if (json.has("tenantId")) {//记录租户id
                            String tID = json.getString("tenantId");
                            if (picIds.size() > 0) {
                                UploadFileDao.updateThumbnailPaths(picIds, tID);
                            }

                        }
                        // The service is started even when the batch added no ids.
                        Intent intent = new Intent("android.intent.action.RUN");
                        intent.setClass(activity, UploadService.class);
                        activity.startService(intent);
                        return;

                    }

                    // optString gives "" when localId is missing, which makes the path the image
                    // directory itself. isFile then fails and the not-exist reply is sent.
                    String localId = json.optString("localId");

                    String fileName = json.optString("fileName");
                    //是否显示进度提示
                    final String isShowProgressTips = json.optString("isShowProgressTips");
                    final String path = AppPaths.imageDir + localId;
                    final File file = new File(path);
                    // All three conditions must hold. An id using ".." to climb out of the image
                    // directory fails the containment check and receives the same not-exist reply
                    // as a missing file.
                    if (file.exists() && file.isFile() && isInsideImageDir(path)) {
                        final HashMap<String, String> params = new HashMap<String, String>();
                        //计算上传路径参数
                        StringBuilder uploadDirTemp = new StringBuilder(json.optString("uploadDir", ""));
                        String tenantId = json.optString("tenantId", "");

                        String fileSize = String.valueOf(file.length());
                        // Four cases, decided by which of tenantId and uploadDir are given.
                        // Neither: uploads go to cache/ under tenant media. Directory only: the
                        // app's own tenant id is used. Tenant only: the request is rejected. Both:
                        // the values are kept as given. For example, uploadDir "photos" with no
                        // tenant becomes "photos/" plus AppHelper.getTenantId().
                        if (TextUtils.isEmpty(tenantId) && TextUtils.isEmpty(uploadDirTemp)) {
                            uploadDirTemp.delete(0,uploadDirTemp.length());
                            uploadDirTemp.append("cache/");
                            tenantId = "media";
                        } else if (TextUtils.isEmpty(tenantId) && !TextUtils.isEmpty(uploadDirTemp)) {
                            tenantId = AppHelper.getTenantId();
                            // A missing trailing slash is added once: "a" becomes "a/", while "a/"
                            // is left unchanged.
                            if (!uploadDirTemp.toString().endsWith("/")) {
                                uploadDirTemp.append("/");
                            }
                        } else if (!TextUtils.isEmpty(tenantId) && TextUtils.isEmpty(uploadDirTemp)) {
                            // A tenant without a directory is refused with fail, and nothing is
                            // uploaded.
                            if (callback != null) {
                                JSONObject json2 = new JSONObject();
                                try {
                                    json2.put("errMsg", "uploadImage:fail," + "非法上传文件");
                                    AppLogger.logError("uploadImage_fail,"+ "非法上传文件" + file.getName());
                                } catch (JSONException e2) {
                                }
                                callback.onCallBack(json2.toString());
                            }
                            return;
                        } else if (!TextUtils.isEmpty(tenantId) && !TextUtils.isEmpty(uploadDirTemp)) {
                            if (!uploadDirTemp.toString().endsWith("/")) {
                                uploadDirTemp.append("/");
                            }
                        }
                        String uploadDir = uploadDirTemp.toString();

                        // A fixed client code is sent with every single-file upload.
                        params.put("client_code", "dinghuo365");
                        params.put("uploadDir", uploadDir);
                        params.put("tenantId", tenantId);
                        params.put("userId", AppHelper.getTenantUid());
                        // The name sent to the server is the caller's fileName when one is given,
                        // otherwise the local file name. The multipart part always carries the
                        // local name.
                        params.put("fileName", TextUtils.isEmpty(fileName) ? file.getName() : fileName);
                        params.put("fileSize", fileSize);
                        // The signature is built from the local file name and its byte length,
                        // never from the caller's fileName.
                        String hashCode = AppHelper.buildSignature(file.getName(), file.length());
                        params.put("hashCode", hashCode);
                        AppLogger.logError("uploadImage_params,uploadDir:" + uploadDir + "&&tenantId:" + tenantId + "&&fileName:" + fileName + "&&realname:" + file.getName() + "&&fileSize:" + fileSize  + "hashCode:" + hashCode);
                        try {
                            // Every ext entry is copied in after the standard fields, so an ext
                            // key such as tenantId overwrites the computed value. A failure here
                            // is only printed, and the upload goes ahead.
                            JSONObject object = json.optJSONObject("ext");
                            if(object!=null) {
                                Iterator<String> it = object.keys();
                                while (it.hasNext()) {
                                    String key = it.next();
                                    params.put(key,object.getString(key));
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Bound to the thread that runs this handler and used to bring the
                        // worker's result back to it. Code 110 marks an upload result.
                        final Handler handler = new Handler(new Handler.Callback() {
                            @Override
                            public boolean handleMessage(Message msg) {
                                if (msg.what == 110) {
                                    if (callback != null) {
                                        try {
                                            JSONObject json = new JSONObject();
                                            String res = String.valueOf(msg.obj);
                                            // Only a response body of exactly "0" counts as
                                            // success. The empty string left by a failed request,
                                            // or any other body, yields fail.
                                            if ("0".equals(res)) {
                                                json.put("errMsg", "uploadImage:ok");
                                                AppLogger.logError("uploadImage_ok,realname:"+file.getName());
                                                // serverId echoes the caller's localId; nothing is
                                                // taken from the server response.
                                                json.put("serverId", localId);
                                                if (!TextUtils.isEmpty(fileName)) {
                                                    json.put("fileName", fileName);
                                                }
                                            } else {
                                                json.put("errMsg", "uploadImage:fail");
                                                AppLogger.logError("uploadImage_fail,realname:"+file.getName()+" strRsp:"+msg.obj);
                                            }
                                            callback.onCallBack(json.toString());
                                        } catch (Exception e2) {
                                            e2.printStackTrace();
                                        }
                                    }
                                    // Runs whether or not there is a callback, and whether or not
                                    // showLoading was ever called.
                                    activity.hideLoading();
                                }
                                return false;
                            }
                        });
                        new Thread() {
                            @Override
                            public void run() {
                                // Prepares a Looper for the worker thread. The result still
                                // travels through the handler bound to the original thread.
                                Looper.prepare();
                                // The indicator appears only for "1" and has to be posted to the
                                // UI thread.
                                if ("1".equals(isShowProgressTips)) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            activity.showLoading("");
                                        }

                                    });
                                }
                                String strRsp = "";
                                try {
                                    String uploadUrl = AppHelper.getUploadUrl();
                                    // The endpoint always ends in /fhUpload/. A base ending in
                                    // /api becomes /api/fhUpload/, and a base already ending in
                                    // /fhUpload/ is used as it is.
                                    if (!uploadUrl.endsWith("/fhUpload/")) {
                                        uploadUrl += "/fhUpload/";
                                    }
                                    // Sends empty headers and the form fields, with the file under
                                    // the part name uploadfile.
                                    strRsp = HttpUtil.uploadMultipart(uploadUrl, new HashMap<String, String>(), params,
                                            "uploadfile", path, file.getName());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    AppLogger.logError("uploadImage_fail,realname:"+file.getName()+" ex:"+e.getMessage());
                                }

                                // Sent even after an exception, with strRsp still empty, so the
                                // handler always replies.
                                Message msg = new Message();
                                msg.what = 110;
                                msg.obj = strRsp;
                                handler.sendMessage(msg);
                            }

                        }.start();
                    } else {
                        if (callback != null) {
                            JSONObject json2 = new JSONObject();
                            try {
                                json2.put("errMsg", "uploadImage:fail,localfile is not exist");
                                AppLogger.logError("uploadImage_fail,localfile is not exist");
                            } catch (JSONException e2) {
                            }
                            callback.onCallBack(json2.toString());
                        }
                    }
                } catch (JSONException ex) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "uploadImage_fail:" + ex.getMessage());
                            AppLogger.logError("uploadImage_fail,ex:" + ex.getMessage());
                        } catch (JSONException e) {
                        }
                        callback.onCallBack(json.toString());
                    }
                }
            }
        });
    }

    // ==================== downloadImage ====================

    private static void registerDownloadImageHandler(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("downloadImage", new MessageHandler() {
            @Override
            public void handleMessage(String data, final JsCallback callback) {
                if (!JsAuthChecker.checkAuth("downloadImage", callback)) return;
                try {
                    JSONObject json = new JSONObject(data);

                    // Required. A missing serverId throws and leads to the fail reply. The same
                    // value is passed directly to HttpUtil.getStream as the source.
                    final String serverId = json.getString("serverId");
                    final String isShowProgressTips = json.optString("isShowProgressTips");
                    // The local name is the md5 of serverId plus .jpg, so the same serverId always
                    // maps to the same file. Deleting any earlier copy first means that the
                    // existence check later reflects this download only.
                    final String filePath = AppPaths.imageDir + AppHelper.md5(serverId) + ".jpg";
                    if (new File(filePath).exists()) {
                        new File(filePath).delete();
                    }

                    final Handler handler = new Handler(new Handler.Callback() {
                        @Override
                        public boolean handleMessage(Message msg) {
                            if (msg.what == 111) {
                                if (callback != null) {
                                    try {
                                        JSONObject json = new JSONObject();
                                        File file = new File(filePath);
                                        // Success needs both the worker's "ok" and an existing
                                        // file. A write that threw partway leaves a file behind,
                                        // but strRsp then holds the exception message, so the
                                        // reply is fail.
                                        if (file.exists() && "ok".equals(String.valueOf(msg.obj))) {
                                            try {
                                                // Also adds the image to the system gallery and asks
                                                // the media scanner to index the file. Failures here
                                                // are swallowed and do not change the ok reply.
                                                MediaStore.Images.Media.insertImage(activity.getContentResolver(), filePath, file.getName(), "jsbridge");
                                                activity.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + filePath)));
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (Exception e1) {
                                            }
                                            json.put("errMsg", "downloadImage:ok");
                                            // localId is just the file name, which getLocalImgData
                                            // and uploadImage resolve against AppPaths.imageDir.
                                            json.put("localId", file.getName());
                                        } else {
                                            json.put("errMsg", "downloadImage:fail");
                                        }
                                        callback.onCallBack(json.toString());
                                    } catch (JSONException e2) {
                                    }
                                }
                                // Runs whether or not there is a callback.
                                activity.hideLoading();
                            }
                            return false;
                        }
                    });
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Looper.prepare();
                            if ("1".equals(isShowProgressTips)) {
                                activity.runOnUiThread(() -> activity.showLoading(""));
                            }
                            String strRsp = "";
                            try {
                                InputStream inputStream = HttpUtil.getStream(serverId, null);
                                // false means an existing file is overwritten rather than appended
                                // to.
                                FileOutputStream fout = new FileOutputStream(new File(filePath), false);
                                byte[] b = new byte[4096];
                                int i = 0;
                                while ((i = inputStream.read(b)) != -1) {
                                    fout.write(b, 0, i);
                                }
                                fout.close();
                                inputStream.close();
                                strRsp = "ok";
                            } catch (Exception ex) {
                                // The exception message becomes the result. Even a null message
                                // turns into "null" through String.valueOf, which is not "ok".
                                strRsp = ex.getMessage();
                            }
                            Message msg = new Message();
                            msg.what = 111;
                            msg.obj = strRsp;
                            handler.sendMessage(msg);
                        }
                    }).start();
                } catch (JSONException ex) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "downloadImage:fail," + ex.getMessage());
                        } catch (JSONException e) {
                        }
                        callback.onCallBack(json.toString());
                    }
                }
            }
        });
    }

    // ==================== getLocalImgData ====================

    private static void registerGetLocalImgDataHandler(final BaseActivity activity, BridgeWebView webView) {
        webView.registerHandler("getLocalImgData", new MessageHandler() {
            @Override
            public void handleMessage(String data, JsCallback callback) {
                if (!JsAuthChecker.checkAuth("getLocalImgData", callback)) return;
                try {
                    JSONObject json = new JSONObject(data);
                    String localId = json.optString("localId");
                    String path = AppPaths.imageDir + localId;
                    File file = new File(path);
                    // Uses the same three conditions as uploadImage, including the canonical
                    // containment check.
                    if (file.exists() && file.isFile() && isInsideImageDir(path)) {
                        if (callback != null) {
                            JSONObject json2 = new JSONObject();
                            try {
                                json2.put("errMsg", "getLocalImgData:ok");
                                // Returns the roughly 50 dp JPEG thumbnail under 100 KB as a data
                                // URL, not the original file bytes.
                                json2.put("localData", "data:image/jpeg;base64," + toBase64Thumbnail(path));
                            } catch (Exception e2) {
                            }
                            // First removes each escaped newline, the two characters backslash and
                            // n, then every remaining backslash. This drops the line breaks from
                            // Base64.DEFAULT and turns the escaped "\/" that JSONObject writes
                            // into "/".
                            callback.onCallBack(json2.toString().replace("\\n", "").replace("\\", ""));
                        }
                    } else {
                        if (callback != null) {
                            JSONObject json2 = new JSONObject();
                            try {
                                json2.put("errMsg", "getLocalImgData:fail,localfile is not exist");
                            } catch (JSONException e2) {
                            }
                            callback.onCallBack(json2.toString());
                        }
                    }
                } catch (JSONException ex) {
                    if (callback != null) {
                        JSONObject json = new JSONObject();
                        try {
                            json.put("errMsg", "getLocalImgData:fail," + ex.getMessage());
                        } catch (JSONException e) {
                        }
                        callback.onCallBack(json.toString());
                    }
                }
            }
        });
    }

    // ==================== 相册/相机启动 ====================

    private static void startAlbumActivity(Activity activity, int count) {
        Intent intent = new Intent(activity, CameraAlbumActivity.class);
        intent.putExtra("count", count);
        // Uses the maxCompressWidth stored by the last chooseImage; a blank or non-numeric value
        // gives 0.
        int pwidth = AppHelper.parseIntOrDefault(maxCompressWidth,0);
        intent.putExtra("pwidth",pwidth);
        activity.startActivity(intent);
    }

    /**
     * Sends at most one of the two watermark extras. A non-empty list wins, and an empty or null
     * list falls back to waterMarkParam.
     */
    private static void startCameraActivity(Activity activity, int count, ArrayList<String> watermarks, WaterMarkParams waterMarkParam) {
        Intent intent = new Intent(activity, CameraShootActivity.class);
        intent.putExtra("isAiIV", aiEnabled);
        intent.putExtra("count", count);
        int pwidth = AppHelper.parseIntOrDefault(maxCompressWidth,0);
        intent.putExtra("pwidth",pwidth);
        if (watermarks != null && watermarks.size() > 0) {
            intent.putExtra("waterparams", watermarks);
        } else if (waterMarkParam != null) {
            intent.putExtra("waterParam", waterMarkParam);
        }
        // direction "2" maps to "1"; every other value, including empty, maps to "0".
        intent.putExtra("verDetect", "2".equals(direction) ? "1" : "0");
        activity.startActivity(intent);
    }
}
