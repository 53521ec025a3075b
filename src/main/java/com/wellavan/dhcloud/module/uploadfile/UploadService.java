/*
 * Uploads a queue of locally recorded files one at a time and removes the stored record of each
 * upload that succeeds. onCreate opens a Realm and loads pending items from UploadFileDao into
 * pendingItems. It then either starts the first upload or stops the service when nothing is
 * pending. startUpload hands one request to UploadExecutor along with UploadHandler, whose
 * response message calls advanceQueue to move to the next index until the list is exhausted.
 * pendingItems and uploadIndex are shared by the handler and the queue methods, and both queue
 * methods synchronize on the service.
 */
package com.wellavan.dhcloud.module.uploadfile;

import app.request.UploadExecutor;
import app.util.AppHelper;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.text.TextUtils;

import request.UploadRequest;

import response.UploadResponse;

import io.realm.Realm;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

import app.config.AppPaths;

import upload.UploadFileDao;
import upload.UploadFileItem;

public class UploadService extends Service {

    /**
     * Opened in onCreate and closed in onDestroy, so getRealm only returns an open instance
     * between those two calls.
     */
    private Realm realm;

    private UploadHandler handler;

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound; returning null refuses any bind request.
        return null;
    }

    public Realm getRealm() {
        return realm;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        realm = Realm.getInstance(UploadFileDao.realmConfig);
        handler = new UploadHandler(this);
        pendingItems.clear();
        // The queue is built only here, so items recorded while this instance is running are not
        // picked up by it.
        pendingItems.addAll(UploadFileDao.findPendingUploads(this));
        if (pendingItems.size() > 0) {
            startUpload();
        } else {
            stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        if (handler != null) {
            // Dropping queued messages and clearing the weak reference makes any response that
            // arrives after destruction return early in dispatchMessage.
            handler.removeCallbacksAndMessages(null);
            handler.serviceRef.clear();
            handler = null;
        }
        realm.close();
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Delegates to the default, so repeated start commands neither reload nor restart the
        // queue.
        return super.onStartCommand(intent, flags, startId);
    }

    private static class UploadHandler extends Handler {
        private static final int MSG_UPLOAD_RESPONSE = 12;

        /**
         * Weak so that a pending message does not keep a destroyed service alive.
         */
        private WeakReference<UploadService> serviceRef;

        private UploadHandler(UploadService service) {
            serviceRef = new WeakReference<>(service);
        }

        @Override
        public void dispatchMessage(Message message) {
            final UploadService service = serviceRef.get();
            if (service == null) {
                return;
            }
            switch (message.what) {
                case MSG_UPLOAD_RESPONSE:
                    UploadResponse response = (UploadResponse) message.obj;
                    // A null response is treated like any code other than "0": the item is skipped
                    // and its stored record stays in place.
                    String responseCode = response == null ? null : response.getCode();
                    if ("0".equals(responseCode)) {
                        // uploadIndex still points at the item that was sent, because advanceQueue
                        // runs only after this branch; readTenantId holds the local file path
                        // here, as in startUpload.
                        String imagePath = service.pendingItems.get(service.uploadIndex).readTenantId();
                        File file = new File(imagePath);
                        // Only files kept under the temporary directory are removed after upload
                        if (file.exists() && imagePath.contains(AppPaths.tempDir)) {
                            file.delete();
                        }
                        // Only a successful upload deletes the stored record by photo id.
                        UploadFileDao.deleteUploadedPhoto(service, service.pendingItems.get(service.uploadIndex).readPhotoId());
                        service.advanceQueue();
                    } else {
                        service.advanceQueue();
                    }
                    break;
                default:
                    break;
            }
        }

    }

    private synchronized void advanceQueue() {
        // Pre-increment: with three items, finishing index 2 makes it 3, which equals the size and
        // stops the service.
        if (++uploadIndex >= pendingItems.size()) {
            stopSelf();
        } else {
            startUpload();
        }
    }

    private synchronized void startUpload() {
        UploadFileItem currentItem = pendingItems.get(uploadIndex);
        String urlPath = currentItem.readRemoteUrl();
        // readThumbnailPath is used as the corp code, and AppHelper.getTenantId is the fallback
        // when it is empty.
        String corpCode = currentItem.readThumbnailPath();
        if (TextUtils.isEmpty(corpCode)) {
            corpCode = AppHelper.getTenantId();
        }

        // An item with an empty local path is skipped without sending a request.
        if (!TextUtils.isEmpty(currentItem.readTenantId())) {
            String filePathName = "";
            String fileLength = "";
            filePathName = currentItem.readTenantId();
            File file = new File(filePathName);
            // A missing file is also skipped, and consecutive skips recurse through advanceQueue
            // and startUpload on the same call stack.
            if (!file.exists()) {
                advanceQueue();
                return;
            }
            // The request's file name comes from readFilePath, while its length is measured from
            // the file at readTenantId.
            filePathName = currentItem.readFilePath();
            fileLength = String.valueOf(file.length());
            UploadRequest uploadRequest = new UploadRequest(handler, filePathName, fileLength, corpCode, urlPath, "uploadfile", currentItem.readTenantId());
            UploadExecutor.getInstance().upload(uploadRequest);
        } else {
            advanceQueue();
        }
    }

    /**
     * Index in pendingItems of the item in flight; it only grows.
     */
    private ArrayList<UploadFileItem> pendingItems = new ArrayList<>();
    private int uploadIndex = 0;

}
